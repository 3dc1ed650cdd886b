/*
 * Converts by a JSON round trip: the map is written to JSON text and read back as an instance of
 * clazz.
 */
package com.alsania.show.rsparser;

import com.galvavik.core.util.JsonUtil;

import java.util.Map;

/**
 * Turns one row of a resource list (a map of field values) into its bean.
 */
public class MessageDataParse {

    public static <T> T of(Map<String, Object> data, Class<T> clazz) {
        return JsonUtil.fromJson(JsonUtil.toJson(data), clazz);
    }
}
