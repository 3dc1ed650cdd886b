/*
 * A request backed by a HashMap from string keys to values, with typed accessors for id, roomId
 * and uid stored under those key names. The setters skip nulls, so a key is absent rather than
 * mapped to null. The getters return null for a missing key and also for a value of another type.
 */
package com.galvavik.core.api.request;

import java.util.HashMap;

public class HashRequest extends HashMap<String, Object> implements Request {

    protected static final int DEFAULT_INITIAL_CAPACITY = 16;

    private static final long serialVersionUID = 7194864170181116245L;

    public HashRequest() {
        super(DEFAULT_INITIAL_CAPACITY);
    }

    public HashRequest(int initialCapacity) {
        super(initialCapacity);
    }

    public HashRequest(int initialCapacity,
                       Long id, Long roomId, Long uid) {
        super(initialCapacity);
        setId(id);
        setRoomId(roomId);
        setUid(uid);
    }

    public HashRequest(Long id, Long roomId, Long uid) {
        this(DEFAULT_INITIAL_CAPACITY, id, roomId, uid);
    }

    /**
     * clazz.cast throws ClassCastException on a type mismatch, which is caught; for example, "id"
     * holding Integer 5 makes getId return null.
     */
    private <T> T get(String key, Class<T> clazz) {
        try {
            return clazz.cast(get(key));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null never removes an existing entry: setId(null) after setId(7L) leaves 7.
     */
    private <T> void set(String key, T value) {
        if (value != null) {
            put(key, value);
        }
    }

    public Long getId() {
        return get("id", Long.class);
    }

    public Long getRoomId() {
        return get("roomId", Long.class);
    }

    public Long getUid() {
        return get("uid", Long.class);
    }

    public void setId(Long id) {
        set("id", id);
    }

    public void setRoomId(Long roomId) {
        set("roomId", roomId);
    }

    public void setUid(Long uid) {
        set("uid", uid);
    }

}
