/*
 * Configures the shared SpeechSynthesizer from an InitConfig in the constructor and keeps it only
 * if initTts returns 0. speak, pause, resume and stop then pass straight through to the engine, or
 * return -1 while there is no engine. release frees the engine and drops the reference, after
 * which every call returns -1.
 */
package com.calrolix.android.vetdrug.util.control;

import android.content.Context;
import android.os.Handler;

import com.baidu.tts.client.SpeechSynthesizer;

import java.util.Map;

/**
 * Starts the speech engine from an InitConfig and speaks through it.
 */
public class MySyntherizer {
    /**
     * Null until init succeeds and again after release; each method tests it before use.
     */
    protected SpeechSynthesizer mSpeechSynthesizer;
    protected Handler mainHandler;

    public MySyntherizer(Context context, InitConfig config, Handler mainHandler) {
        this.mainHandler = mainHandler;
        SpeechSynthesizer synthesizer = SpeechSynthesizer.getInstance();
        synthesizer.setContext(context);
        synthesizer.setSpeechSynthesizerListener(config.getListener());
        synthesizer.setAppId(config.getAppId());
        synthesizer.setApiKey(config.getAppKey(), config.getSecretKey());
        for (Map.Entry<String, String> param : config.getParams().entrySet()) {
            synthesizer.setParam(param.getKey(), param.getValue());
        }
        // Context, listener, credentials and parameters are all set before initTts so the engine
        // starts with them. On a nonzero result the field stays null and no message is sent.
        if (synthesizer.initTts(config.getTtsMode()) == 0) {
            mSpeechSynthesizer = synthesizer;
            if (mainHandler != null) {
                // INIT_SUCCESS is sent only on success, so a handler waiting for it hears nothing
                // when init fails.
                mainHandler.sendEmptyMessage(MainHandlerConstant.INIT_SUCCESS);
            }
        }
    }

    public int speak(String text) {
        return mSpeechSynthesizer == null ? -1 : mSpeechSynthesizer.speak(text);
    }

    public int pause() {
        return mSpeechSynthesizer == null ? -1 : mSpeechSynthesizer.pause();
    }

    public int resume() {
        return mSpeechSynthesizer == null ? -1 : mSpeechSynthesizer.resume();
    }

    public int stop() {
        return mSpeechSynthesizer == null ? -1 : mSpeechSynthesizer.stop();
    }

    public void release() {
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.release();
            mSpeechSynthesizer = null;
        }
    }
}
