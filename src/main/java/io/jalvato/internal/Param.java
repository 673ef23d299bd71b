/*
 * A HashMap with chainable setters, so request bodies are built in one expression and turned into
 * JSON text; key order is not fixed.
 */
package io.jalvato.internal;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Key/value data of a request. Nested Params and Lists become JSON objects and arrays.
 */
public class Param extends HashMap<String, Object> {

    /**
     * Returns the map itself instead of the old value, which allows chaining but drops what was
     * replaced.
     */
    @Override
    public Param put(String key, Object value) {
        super.put(key, value);
        return this;
    }

    /**
     * Like put, but a null value is left out.
     */
    public Param maybePut(String key, Object value) {
        if (value != null) {
            super.put(key, value);
        }
        return this;
    }

    public String toJson() {
        return new JSONObject(this).toString();
    }
}
