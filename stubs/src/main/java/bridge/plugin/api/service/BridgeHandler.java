// Stand-in for the dynamic JS-bridge plugin framework: a handler class that a BridgeProvider names
// for a bridge name.
package bridge.plugin.api.service;

public interface BridgeHandler {
}
