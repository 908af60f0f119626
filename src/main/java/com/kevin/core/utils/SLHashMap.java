package com.kevin.core.utils;

import java.util.HashMap;

/**
 * A HashMap that goes into a Bundle as a Serializable (web page headers and cookies).
 */
public class SLHashMap<K, V> extends HashMap<K, V> {
    private static final long serialVersionUID = 1L;

    /**
     * A plain HashMap copy of the entries.
     */
    public HashMap<K, V> toHashMap() {
        return new HashMap<>(this);
    }
}
