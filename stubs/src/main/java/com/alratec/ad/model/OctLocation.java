// Stand-in for the Octopus ad SDK: a location handed to the SDK.
package com.alratec.ad.model;

public class OctLocation {
    private final double latitude;
    private final double longitude;

    public OctLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
}
