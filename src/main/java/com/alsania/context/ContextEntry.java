/*
 * Holds one named map of string keys and values; ContextStack keeps one per screen and merges
 * them.
 */
package com.alsania.context;

import java.util.HashMap;

public class ContextEntry {
    private String name;
    private HashMap<String, String> values;

    public void setName(String s) {
        name = s;
    }

    public String getName() {
        return name;
    }

    public void setValues(HashMap<String, String> map) {
        values = map;
    }

    public HashMap<String, String> getValues() {
        return values;
    }
}
