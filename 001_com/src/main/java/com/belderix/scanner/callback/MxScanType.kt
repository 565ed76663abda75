package com.belderix.scanner.callback

/** What an advertisement was taken for: an unprovisioned node, a mesh proxy, a vendor (MX) device, or anything else. */
enum class MxScanType {
    PROVISIONING,
    PROXY,
    MX,
    OTHER,
}
