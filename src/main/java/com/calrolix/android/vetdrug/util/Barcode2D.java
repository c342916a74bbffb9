package com.calrolix.android.vetdrug.util;

import android.content.Context;

import com.rscja.deviceapi.ScanEngine;

/**
 * The C600's built-in 2D scanner. open and startScan each start a read; what is read goes to the
 * IBarcodeResult given to open.
 */
public class Barcode2D {
    private final ScanEngine engine = ScanEngine.getInstance();
    private IBarcodeResult result;

    public Barcode2D(Context context) {
    }

    public void open(Context context, IBarcodeResult result) {
        this.result = result;
        // A read starts only when the engine opens. A failed open leaves the callback stored but
        // no read running.
        if (engine.open(context)) {
            startScan(context);
        }
    }

    public void startScan(Context context) {
        engine.startRead(new ScanEngine.ReadListener() {
            @Override
            public void onRead(String data) {
                // A read that arrives before open stored a callback is dropped.
                if (result != null) {
                    result.getBarcode(data);
                }
            }
        });
    }

    public void stopScan(Context context) {
        engine.stopRead();
    }
}
