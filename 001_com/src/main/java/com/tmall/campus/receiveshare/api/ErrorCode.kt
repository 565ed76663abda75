/*
 * Recognises four fixed server error codes.
 */
package com.tmall.campus.receiveshare.api

object ErrorCode {

    private const val CAMPUS_AREA_CODE_NULL = "CAMPUS_AREA_CODE_NULL"
    private const val SERVICE_NOT_OPEN = "SERVICE_NOT_OPEN"
    private const val MULTIPLE_RELATIONSHIP = "MULTIPLE_RELATIONSHIP"
    private const val ISV_CAMPUS_ID_NOT_EXITS = "ISV_CAMPUS_ID_NOT_EXITS"


    /**
     * True only on an exact match with one of the four constants; null or any other string gives
     * false.
     */
    fun useServerTip(code: String?): Boolean {
        return code == CAMPUS_AREA_CODE_NULL || code == SERVICE_NOT_OPEN || code == MULTIPLE_RELATIONSHIP || code == ISV_CAMPUS_ID_NOT_EXITS
    }

}
