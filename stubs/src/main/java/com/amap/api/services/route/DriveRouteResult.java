// Stand-in for the AMap SDK (search services): driving routes (none are planned here).
package com.amap.api.services.route;

public class DriveRouteResult extends RouteResult {
}
