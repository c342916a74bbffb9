/*
 * A single layout direction value, vertical, with no alternatives.
 */
package com.calrolix.android.vetdrug.ui.model;

public enum Orientation {
    VERTICAL
}
