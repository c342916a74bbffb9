package com.calrolix.android.vetdrug.util;

/**
 * Receives what the built-in scanner read.
 */
public interface IBarcodeResult {
    /**
     * Called from the engine's read listener with the raw text read.
     */
    void getBarcode(String barcode);
}
