// Stand-in for the DRouter library: the outcome of one route request.
package com.didi.drouter.router;

public class Result {
    private final Request request;
    boolean activityStarted;
    String reason;

    Result(Request request) {
        this.request = request;
    }

    public boolean isActivityStarted() {
        return activityStarted;
    }

    public Request getRequest() {
        return request;
    }

    public String getReason() {
        return reason;
    }
}
