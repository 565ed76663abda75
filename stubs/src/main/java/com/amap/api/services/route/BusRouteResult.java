// Stand-in for the AMap SDK (search services): transit routes (none are planned here).
package com.amap.api.services.route;

public class BusRouteResult extends RouteResult {
}
