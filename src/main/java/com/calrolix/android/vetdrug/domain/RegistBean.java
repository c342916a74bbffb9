package com.calrolix.android.vetdrug.domain;

/**
 * Reply of the account registration.
 */
public class RegistBean {
    /**
     * The result code as text, not a number.
     */
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
