// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): 16-bit mesh addresses: formatting and the lowest unicast address given to a new node.
package com.belderix.sdk.nordicmesh.utils;

import java.util.Locale;

public final class MeshAddress {
    /** Lowest unicast address a node may be given; the page's bridge resets it before provisioning. */
    public static int DEFAULT_UNICASET_ADDRESS = 1;

    private MeshAddress() {
    }

    /** Four upper-case hex digits, e.g. 16 -> "0010". */
    public static String formatAddress(int address) {
        return String.format(Locale.US, "%04X", address & 0xFFFF);
    }

    public static boolean isValidUnicastAddress(int address) {
        return address >= 0x0001 && address <= 0x7FFF;
    }

    public static boolean isValidGroupAddress(int address) {
        return address >= 0xC000 && address <= 0xFEFF;
    }
}
