/*
 * JT/T 809 protocol versions with the id string given by getId; the tree test matches these ids
 * against a monitor's deviceType.
 */
package com.zw.platform.domain.enmu;

/**
 * JT/T 809协议版本
 */
public enum Jtt809Protocol {

    /**
     * JT/T809-2011
     */
    JTT_809_2011("100"),
    /**
     * JT/T809-2019
     */
    JTT_809_2019("1011");

    private final String id;

    Jtt809Protocol(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
