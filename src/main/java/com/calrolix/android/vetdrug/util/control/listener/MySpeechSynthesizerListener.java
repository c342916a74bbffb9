/*
 * Turns the engine's start, finish and error callbacks into one-line messages that carry the
 * utterance id. All three go through sendMessage, which logs them at info level under the Speech
 * tag.
 */
package com.calrolix.android.vetdrug.util.control.listener;

import android.util.Log;

import com.baidu.tts.client.SpeechSynthesizerListener;

/**
 * Logs what the speech engine reports.
 */
public class MySpeechSynthesizerListener implements SpeechSynthesizerListener {
    private static final String TAG = "Speech";

    @Override
    public void onSpeechStart(String utteranceId) {
        sendMessage("speech start " + utteranceId);
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        sendMessage("speech finish " + utteranceId);
    }

    @Override
    public void onError(String utteranceId, String error) {
        sendMessage("speech error " + utteranceId + ": " + error);
    }

    /**
     * This is the single hook subclasses override to route every message elsewhere;
     * UiMessageListener calls super first, so logging is kept.
     */
    protected void sendMessage(String message) {
        Log.i(TAG, message);
    }
}
