// Stand-in for the AMap SDK (search services): the points of interest that searches answer from.
// They are read from <amap.data.dir>/pois.json (system property, default ../stubs/data/amap): a JSON
// array of {"id","title","snippet","latitude","longitude","typeCode","cityName","adName"}.
// No file means no points.
package com.amap.api.services.core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class LocalPoiStore {

    private LocalPoiStore() {
    }

    public static File dataDir() {
        return new File(System.getProperty("amap.data.dir", "../stubs/data/amap"));
    }

    public static List<PoiItem> load() {
        List<PoiItem> items = new ArrayList<>();
        File file = new File(dataDir(), "pois.json");
        if (!file.isFile()) return items;
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                PoiItem item = new PoiItem(o.optString("id", String.valueOf(i)),
                        new LatLonPoint(o.optDouble("latitude"), o.optDouble("longitude")),
                        o.optString("title"), o.optString("snippet"));
                item.setTypeCode(o.optString("typeCode", ""));
                item.setCityName(o.optString("cityName", ""));
                item.setAdName(o.optString("adName", ""));
                items.add(item);
            }
        } catch (Exception e) {
            // A read or parse error drops every point already read, so searches then find nothing
            // and still report success.
            items.clear();
        }
        return items;
    }

    /** Metres between two points (great circle). */
    public static int distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1, dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Haversine formula with the mean Earth radius in metres, rounded to whole metres.
        return (int) Math.round(2 * 6371008.8 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h)));
    }

    /** Keyword (in title or snippet), type-code prefix and city filters; an empty filter matches all. */
    public static boolean matches(PoiItem item, String keyword, String typeCode, String city) {
        if (keyword != null && !keyword.isEmpty()) {
            String text = item.getTitle() + " " + item.getSnippet();
            if (!text.contains(keyword)) return false;
        }
        if (typeCode != null && !typeCode.isEmpty()) {
            boolean any = false;
            for (String code : typeCode.split("\\|")) {
                if (!code.isEmpty() && item.getTypeCode() != null && item.getTypeCode().startsWith(code)) any = true;
            }
            if (!any) return false;
        }
        return city == null || city.isEmpty() || city.equals(item.getCityName()) || city.equals(item.getAdName());
    }
}
