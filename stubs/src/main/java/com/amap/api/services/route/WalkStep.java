// Stand-in for the AMap SDK (search services): a walking step.
package com.amap.api.services.route;

public class WalkStep extends RouteStep {
}
