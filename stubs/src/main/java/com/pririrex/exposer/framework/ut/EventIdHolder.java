// Stand-in for the ad exposure-monitor SDK (pririrex exposer): the tracking event id in use (0 until the host sets one).
package com.pririrex.exposer.framework.ut;

public class EventIdHolder {
    private static int eventId;

    public static int getEventId() {
        return eventId;
    }

    public static void setEventId(int id) {
        eventId = id;
    }
}
