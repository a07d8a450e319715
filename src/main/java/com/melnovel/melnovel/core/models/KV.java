package com.melnovel.melnovel.core.models;

/**
 * A key and its label, published as JSON.
 */
public class KV {
    public final String key;

    public final String value;

    public KV(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
