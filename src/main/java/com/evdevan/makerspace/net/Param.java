package com.evdevan.makerspace.net;

/**
 * A form field sent beside the file of a multipart upload.
 */
public class Param {
    public String key;
    public String value;

    public Param(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
