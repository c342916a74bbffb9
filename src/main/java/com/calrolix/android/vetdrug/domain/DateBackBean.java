/*
 * The outer class has no fields of its own; the event's time, name and type are strings with
 * getters and setters in the nested DataBean.
 */
package com.calrolix.android.vetdrug.domain;

/**
 * One event of a code's trace.
 */
public class DateBackBean {
    public static class DataBean {
        /**
         * Stored as text; nothing here parses it as a date.
         */
        private String time;
        private String name;
        private String type;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
