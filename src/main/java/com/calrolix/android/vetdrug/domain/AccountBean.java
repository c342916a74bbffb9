/*
 * Holds a reply made of a code string and a nested data object with isPay and uid strings, each
 * with a getter and setter; data is null until it is set.
 */
package com.calrolix.android.vetdrug.domain;

/**
 * Reply of the account lookup.
 */
public class AccountBean {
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
         * Kept as a string, not a boolean.
         */
        private String isPay;
        private String uid;

        public String getIsPay() {
            return isPay;
        }

        public void setIsPay(String isPay) {
            this.isPay = isPay;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
