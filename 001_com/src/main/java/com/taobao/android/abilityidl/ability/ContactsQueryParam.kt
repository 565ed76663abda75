/*
 * Holds the optional name and phone filters for a contacts query, read from a raw params map.
 */
package com.taobao.android.abilityidl.ability

import com.alibaba.ability.MegaUtils

class ContactsQueryParam {
    @JvmField
    var queryName: String? = null

    @JvmField
    var queryPhone: String? = null

    constructor()
    /**
     * A key missing from the map leaves that field null.
     */
    constructor(map: Map<String, Any?>?) {
        queryName = MegaUtils.getStringValueOrDefault(map, "queryName", null)
        queryPhone = MegaUtils.getStringValueOrDefault(map, "queryPhone", null)
    }
}
