// Stand-in for the Mega ability framework: host switches.
package com.alibaba.ability.inject;

public interface ISwitcher {
    boolean isConnectedAppDevTools();
}
