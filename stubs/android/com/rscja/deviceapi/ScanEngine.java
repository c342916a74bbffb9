package com.rscja.deviceapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the C600 handheld's built-in scan engine (a device): a read started with startRead
 * receives, on the main thread, the next code the scan window sees (deliver).
 */
public class ScanEngine {
    public interface ReadListener {
        void onRead(String data);
    }

    private static final ScanEngine instance = new ScanEngine();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean opened;
    private ReadListener pendingRead;

    public static ScanEngine getInstance() {
        return instance;
    }

    public synchronized boolean open(Context context) {
        opened = true;
        return true;
    }

    public synchronized void startRead(ReadListener listener) {
        if (opened) {
            pendingRead = listener;
        }
    }

    public synchronized void stopRead() {
        pendingRead = null;
    }

    /**
     * A code in the scan window: the started read, if any, gets it; false when no read was started.
     */
    public synchronized boolean deliver(final String data) {
        final ReadListener read = pendingRead;
        pendingRead = null;
        if (read == null) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                read.onRead(data);
            }
        });
        return true;
    }
}
