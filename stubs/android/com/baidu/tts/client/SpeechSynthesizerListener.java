package com.baidu.tts.client;

/**
 * Stand-in for the Baidu TTS SDK (not served): what the engine reports while speaking.
 */
public interface SpeechSynthesizerListener {
    void onSpeechStart(String utteranceId);

    void onSpeechFinish(String utteranceId);

    void onError(String utteranceId, String error);
}
