/*
 * Holds a scanned item's code, name, permit code, company and phone as strings, plus a checked
 * flag. Implementing Serializable lets it be passed in Intent extras.
 */
package com.calrolix.android.vetdrug.domain;

import java.io.Serializable;

/**
 * One scanned drug: the trace code and the fields printed beside it.
 */
public class DrugBean implements Serializable {
    private String code;
    private String name;
    private String permitCode;
    private String company;
    private String phone;
    /**
     * Selection state kept on the object itself; it is false until set and is saved along with the
     * other fields when serialized.
     */
    private boolean checked;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPermitCode() {
        return permitCode;
    }

    public void setPermitCode(String permitCode) {
        this.permitCode = permitCode;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
