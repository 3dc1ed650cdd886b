/*
 * Getters only: no method here sets id or url, so they hold 0 and null unless filled from outside
 * the class.
 */
package com.alsania.domain.resource;

/**
 * An entry of the pc resource list "res", looked up by its id: an AR effect and the address of its pack.
 */
public class Myotee {

    private int id;//资源ID
    private String url;//资源包地址

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
