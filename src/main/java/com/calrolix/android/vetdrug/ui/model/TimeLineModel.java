/*
 * An immutable value that holds one event's date, message and type strings and its OrderStatus
 * exactly as given. All four fields are final, set once by the constructor with no null checks,
 * and only read through the getters.
 */
package com.calrolix.android.vetdrug.ui.model;

/**
 * One event on the trace timeline.
 */
public class TimeLineModel {
    private final String date;
    private final String message;
    private final String type;
    private final OrderStatus status;

    public TimeLineModel(String date, String message, String type, OrderStatus status) {
        this.date = date;
        this.message = message;
        this.type = type;
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public OrderStatus getStatus() {
        return status;
    }
}
