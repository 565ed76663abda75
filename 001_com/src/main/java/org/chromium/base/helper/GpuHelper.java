/*
 * Exposes the once-computed external-OES sampler support flag; the first call triggers the check.
 */
package org.chromium.base.helper;

public class GpuHelper {

    public static final String TAG = "GpuHelper";

    public static boolean checkSupportSamplerExternalOES() {
        return GpuHelper$LazyCheckSupportSamplerExternalOE.sSupport;
    }
}
