// Stand-in for the Mega ability framework (kept beside the repo's own pieces of it, which it uses): holds the host's ability hub.
package com.alibaba.ability.hub;

public class AbilityHubStorage {
    private static volatile IAbilityHub hub;

    public static void setAbilityHub(IAbilityHub h) {
        hub = h;
    }

    public static IAbilityHub getAbilityHub() {
        return hub;
    }
}
