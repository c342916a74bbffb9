/*
 * Holds a reply code string and a nested data object with an int count of days.
 */
package com.calrolix.android.vetdrug.domain;

/**
 * Reply of the trial-days service.
 */
public class TryBean {
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * A primitive int, so it reads 0 until set rather than null.
         */
        private int days;

        public int getDays() {
            return days;
        }

        public void setDays(int days) {
            this.days = days;
        }
    }
}
