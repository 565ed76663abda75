// Stand-in for the DinamicX card renderer: an event a card raises (tap and the like).
package com.taobao.android.dinamicx.expression.event;

public class DXEvent {
    private final long eventId;

    public DXEvent(long eventId) {
        this.eventId = eventId;
    }

    public long getEventId() {
        return eventId;
    }
}
