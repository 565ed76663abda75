// Stand-in for the Mega ability framework (kept beside the repo's own pieces of it, which it uses): holds the host's middleware hub.
package com.alibaba.ability.middleware;

public class MiddlewareHubStorage {
    private static volatile IMiddlewareHub hub;

    public static void setMiddlewareHub(IMiddlewareHub h) {
        hub = h;
    }

    public static IMiddlewareHub getMiddlewareHub() {
        return hub;
    }
}
