/*
 * Wraps a nullable address-and-RSSI result handler as a plain function type for callers.
 */
package com.belderix.sdk.mesh.mesh

// Forwards the (address, rssi) result to the given callback.
internal class ReadRemoteRssiCallback(
    private val resultPair: ((pairAddressRssi: Pair<String, Int>?) -> Unit)
) : (Pair<String, Int>?) -> Unit {
    override fun invoke(pair: Pair<String, Int>?) {
        resultPair(pair)
    }
}
