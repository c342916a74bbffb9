/*
 * The two states a TimeLineModel event's status can take.
 */
package com.calrolix.android.vetdrug.ui.model;

public enum OrderStatus {
    ACTIVE,
    INACTIVE
}
