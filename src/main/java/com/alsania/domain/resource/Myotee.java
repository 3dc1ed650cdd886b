package com.alsania.domain.resource;

/**
 * An entry of the pc resource list "res", looked up by its id.
 */
public class Myotee {

    private int id;//资源ID

    public int getId() {
        return id;
    }
}
