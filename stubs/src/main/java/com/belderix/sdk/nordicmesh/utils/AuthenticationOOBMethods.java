// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): the provisioning authentication methods.
package com.belderix.sdk.nordicmesh.utils;

public enum AuthenticationOOBMethods {
    NO_OOB_AUTHENTICATION,
    STATIC_OOB_AUTHENTICATION,
    OUTPUT_OOB_AUTHENTICATION,
    INPUT_OOB_AUTHENTICATION
}
