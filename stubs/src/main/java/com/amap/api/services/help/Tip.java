// Stand-in for the AMap SDK (search services): one input suggestion.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {
    private String name;
    private String address;
    private String district;
    private String poiID;
    private LatLonPoint point;

    public String getName() { return name; }
    public void setName(String n) { name = n; }
    public String getAddress() { return address; }
    public void setAddress(String a) { address = a; }
    public String getDistrict() { return district; }
    public void setDistrict(String d) { district = d; }
    public String getPoiID() { return poiID; }
    public void setID(String id) { poiID = id; }
    public LatLonPoint getPoint() { return point; }
    public void setPostion(LatLonPoint p) { point = p; }

    @Override
    public String toString() {
        return name;
    }
}
