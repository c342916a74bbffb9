package com.calrolix.android.vetdrug.domain;

/**
 * A reply body and the id of the request that brought it.
 */
public class HttpBean {
    /**
     * Public and mutable; the id tells which request this reply belongs to.
     */
    public int id;
    public String response;

    public HttpBean(int id, String response) {
        this.id = id;
        this.response = response;
    }
}
