/*
 * Holds one recorded track: a long timestamp, a type string, a total distance and an ordered list
 * of latitude/longitude points. Gson maps the fields and the nested PointBean items by their keys.
 * totalDistance is stored as given and is never computed from the points here.
 */
package com.yc.nadalsdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TrackNavigationRecordBean {
    /**
     * timestamp
     */
    @SerializedName("timestamp")
    private long timestamp;

    /**
     * type
     */
    @SerializedName("type")
    private String type;

    /**
     * 点坐标总距离
     */
    @SerializedName("totalDistance")
    private double totalDistance;

    /**
     * 点坐标列表
     */
    @SerializedName("points")
    private List<PointBean> points = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so callers can add points to it directly. The list starts
     * empty, but after setPoints(null) this returns null.
     */
    public List<PointBean> getPoints() {
        return  points;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPoints(List<PointBean> points) {
        this.points = points;
    }


    /**
     * Each point holds only a latitude and a longitude as doubles, with no range check on either.
     */
    public static class PointBean {
        /**
         * lat
         */
        @SerializedName("lat")
        private double lat;

        /**
         * lon
         */
        @SerializedName("lon")
        private double lon;

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLon() {
            return lon;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }
    }
}
