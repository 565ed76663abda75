// Stand-in for the real-person verification (RP) SDK: the handler class of the "RP" JS bridge
// (its page actions are not called here; a verification goes through RPSDK).
package sdk.security.internal.bridge.plugin;

import bridge.plugin.api.service.BridgeHandler;

public class RpBridgeHandler implements BridgeHandler {
}
