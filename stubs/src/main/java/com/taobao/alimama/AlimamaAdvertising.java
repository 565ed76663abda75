// Stand-in for the Alimama advertising SDK: exposure and click tracking. No network: each report is
// kept in memory (getCommitted()) and written to the log.
package com.taobao.alimama;

import android.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Both tracking calls only append one text line to a shared in-memory list, which is also logged,
 * and return an empty string. getCommitted copies that list under the instance lock, so later
 * reports never show up in a copy already taken.
 */
public class AlimamaAdvertising {
    private static final AlimamaAdvertising INSTANCE = new AlimamaAdvertising();
    private final List<String> committed = new ArrayList<>();

    public static AlimamaAdvertising instance() {
        return INSTANCE;
    }

    public synchronized List<String> getCommitted() {
        return new ArrayList<>(committed);
    }

    synchronized void record(String line) {
        committed.add(line);
        Log.i("AlimamaAdvertising", line);
    }

    public String commitIfsArrayExposure(String reportConfigJSON, String pid, String namespace, Map<String, String> utArgs) {
        record("exposure " + reportConfigJSON + " pid=" + pid + " namespace=" + namespace + " ut=" + utArgs);
        return "";
    }

    public TanxClickArrayTrackingBuilder buildTanxClickArrayTracking(String reportConfigJSON) {
        return new TanxClickArrayTrackingBuilder(this, reportConfigJSON);
    }

    public static class TanxClickArrayTrackingBuilder {
        private final AlimamaAdvertising owner;
        private final String config;
        private String pid;
        private String namespace;
        private Map<String, String> utArgs = new HashMap<>();
        private Map<String, String> monitorArgs = new HashMap<>();

        TanxClickArrayTrackingBuilder(AlimamaAdvertising owner, String config) {
            this.owner = owner;
            this.config = config;
        }

        public TanxClickArrayTrackingBuilder withArgPid(String p) { pid = p; return this; }
        public TanxClickArrayTrackingBuilder withArgNamespace(String n) { namespace = n; return this; }
        public TanxClickArrayTrackingBuilder withUtArgs(Map<String, String> a) { utArgs = a; return this; }
        public TanxClickArrayTrackingBuilder withMonitorArgs(Map<String, String> a) { monitorArgs = a; return this; }

        public String commit() {
            owner.record("click " + config + " pid=" + pid + " namespace=" + namespace + " ut=" + utArgs + " monitor=" + monitorArgs);
            return "";
        }
    }
}
