/*
 * Single-method callback through which a String result is handed back.
 */
package com.calrolix.android.vetdrug.interfaces;

public interface GetString {
    void getString(String s);
}
