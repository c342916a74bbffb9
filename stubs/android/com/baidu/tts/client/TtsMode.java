package com.baidu.tts.client;

/**
 * Stand-in for the Baidu TTS SDK (not served): where speech is made.
 */
public enum TtsMode {
    ONLINE,
    MIX
}
