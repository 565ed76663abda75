// Stand-in for the Beizi ad SDK: a location handed to the SDK.
package com.beizi.ad.model;

public class BeiZiLocation {
    private final double latitude;
    private final double longitude;

    public BeiZiLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
}
