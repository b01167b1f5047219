/*
 * Stand-in for the Baidu location SDK's address of a fix: the address line that the platform's
 * Geocoder gives for it, or null when it gives none.
 */
package com.baidu.location;

public class Address {

    public final String address;

    Address(String address) {
        this.address = address;
    }
}
