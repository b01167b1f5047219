/*
 * Stand-in for the Baidu location SDK's fix: a position that the platform's LocationManager
 * knows, with the city and address that the platform's Geocoder gives for it.
 */
package com.baidu.location;

public class BDLocation {

    /** Fix from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** Fix from any other provider. */
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final int locType;
    private final String city;
    private final Address address;

    BDLocation(double latitude, double longitude, int locType, String city, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
        this.city = city;
        this.address = new Address(address);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    public String getCity() {
        return city;
    }

    public Address getAddress() {
        return address;
    }
}
