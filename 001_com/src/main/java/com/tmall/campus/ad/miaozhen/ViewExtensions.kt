/*
 * Reports ad exposures and clicks, but only when the caller passes the flag string "true". Each
 * report goes to both the tracker and the manager when both identifiers are present. Otherwise the
 * missing identifiers are logged instead.
 */
package com.tmall.campus.ad.miaozhen

fun reportMiaoZhenExposure(eventId:Int, sourceData:String, activityId: String?, spid: String?, isReport:String?){
    // Only the exact lowercase "true" passes this check, so null, "TRUE" or "1" return without
    // reporting anything.
    if (isReport?.toBooleanStrictOrNull() != true){
        return
    }
    if (!activityId.isNullOrBlank() && !spid.isNullOrBlank()) {
        MiaozhenTracker.exposure(eventId, activityId, sourceData)
        MiaoZhenManager.reportExposure(activityId, spid)

    } else {
        MiaozhenTracker.noAdvertiseIdentifier(
           "sourceData:${sourceData},spid:$spid,caid:$activityId"
        )
    }
}

fun reportMiaoZhenClick(eventId:Int, sourceData:String, activityId: String?, spid: String?, isReport:String?){
    if (isReport?.toBooleanStrictOrNull() != true){
        return
    }
    if (!activityId.isNullOrBlank() && !spid.isNullOrBlank()) {
        MiaozhenTracker.click(eventId, activityId, sourceData)
        MiaoZhenManager.reportClick(activityId, spid)

    } else {
        MiaozhenTracker.noAdvertiseIdentifier(
            "sourceData:${sourceData},spid:$spid,caid:$activityId"
        )
    }
}
