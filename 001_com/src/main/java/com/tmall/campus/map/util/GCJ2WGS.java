/*
 * Converts a GCJ-02 latitude and longitude to an approximate WGS-84 point in one step. delta
 * evaluates two polynomial-and-sine series on the point shifted by (105, 35), turns their results
 * into degree offsets using A and EE, and subtracts them. The class holds no state, and the two
 * series methods are public and can be called alone.
 */
package com.tmall.campus.map.util;

import java.util.HashMap;

public class GCJ2WGS {

    private static final double PI = 3.14159265358979324;
    private static final double A = 6378245.0;
    private static final double EE = 0.006693421622965943;

    // Removes the GCJ-02 offset from a coordinate, giving an approximate WGS-84 one.
    public static HashMap<String, Double> delta(double lat, double lon) {
        // Both series take x as longitude minus 105 and y as latitude minus 35, in that order.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Dividing by the parallel's radius, A / sqrt(1 - EE sin²lat) times cos(lat), and
        // multiplying by 180 / PI turns this offset into degrees.
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        // The literal equals A * (1 - EE), so dividing it by magic * sqrtMagic gives the meridian
        // radius used for the latitude offset.
        dLat = (dLat * 180.0) / (6335552.717000426 / (magic * sqrtMagic) * PI);
        // The offset is computed at the input point and subtracted only once, so the result is
        // approximate.
        double mgLat = lat - dLat;
        double mgLon = lon - dLon;
        HashMap<String, Double> locations = new HashMap<>();
        locations.put("latitude", mgLat);
        locations.put("longitude", mgLon);
        return locations;
    }

    public static double transformLon(double x, double y) {
        // Taking the absolute value first keeps the square root defined for points west of 105,
        // where x is negative.
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }

    public static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320.0 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }
}
