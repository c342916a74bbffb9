/*
 * Keeps the base logging and also posts each engine message to the handler given at construction,
 * or only logs when that handler is null.
 */
package com.calrolix.android.vetdrug.util.control.listener;

import android.os.Handler;
import android.os.Message;

import com.calrolix.android.vetdrug.util.control.MainHandlerConstant;

/**
 * Hands what the speech engine reports to the screen's handler.
 */
public class UiMessageListener extends MySpeechSynthesizerListener {
    private final Handler mainHandler;

    public UiMessageListener(Handler handler) {
        this.mainHandler = handler;
    }

    @Override
    protected void sendMessage(String message) {
        super.sendMessage(message);
        if (mainHandler != null) {
            // The message's what is PRINT and its obj is the text, so the receiving handler must
            // check what to tell these apart from INIT_SUCCESS.
            mainHandler.sendMessage(Message.obtain(mainHandler, MainHandlerConstant.PRINT, message));
        }
    }
}
