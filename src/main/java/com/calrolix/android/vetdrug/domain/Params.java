package com.calrolix.android.vetdrug.domain;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one HTTP request, in the order they were added.
 */
public class Params {
    /**
     * Keeps insertion order. Adding an existing key replaces its value but keeps its first
     * position.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();

    public static Params createParams() {
        return new Params();
    }

    public Params add(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /**
     * The parameters as text, for the log.
     */
    public String getParams() {
        return params.toString();
    }

    /**
     * The live map: changes made through it change these parameters.
     */
    public Map<String, Object> getHashMp() {
        return params;
    }
}
