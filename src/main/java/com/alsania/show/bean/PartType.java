/*
 * Maps a part name string to a constant by exact, case-sensitive match on the constant name; null
 * or unmatched names, such as "Icon", give Unknown.
 */
package com.alsania.show.bean;

import java.util.HashMap;
import java.util.Map;

public enum PartType {

    icon,
    text_up,
    text_down,
    background,
    Unknown;

    /**
     * Built once at class load, after all constants exist.
     */
    private static Map<String, PartType> nameLookup = buildNameLookup();

    public static PartType fromName(String name) {
        if (name == null) return Unknown;
        PartType type = nameLookup.get(name);
        return type != null ? type : Unknown;
    }

    private static Map<String, PartType> buildNameLookup() {
        Map<String, PartType> lookup = new HashMap<String, PartType>();
        for (PartType type : PartType.values()) {
            lookup.put(type.name(), type);
        }
        return lookup;
    }
}
