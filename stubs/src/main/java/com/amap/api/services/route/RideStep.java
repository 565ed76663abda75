// Stand-in for the AMap SDK (search services): a riding step.
package com.amap.api.services.route;

public class RideStep extends RouteStep {
}
