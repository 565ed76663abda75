// Stand-in for the dynamic JS-bridge plugin framework: a provider (a service declared in the
// manifest with the action BridgeProviders.ACTION) that names the handler class of a bridge name.
package bridge.plugin.api.service;

public interface BridgeProvider {
    Class<? extends BridgeHandler> getBridgeClass(String name);
}
