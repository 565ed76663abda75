/*
 * Runs after each mtop response to record one statistics entry. It gathers the request headers and
 * data, the response headers and body, and a map of timing figures, and logs them in one
 * Logger.info call. It then passes the same values to MTOPApiOnceFetcher and always returns the
 * continue command.
 */
package com.tmall.campus.launcher.mtop

import com.tmall.campus.baseapi.mtop.MTOPApiOnceFetcher
import com.tmall.campus.logger.Logger
import mtopsdk.framework.domain.MtopContext
import mtopsdk.framework.filter.IAfterFilter
import mtopsdk.mtop.util.MtopStatistics

class MtopStatisticsFilter: IAfterFilter {

    companion object {
        const val FILTER_NAME = "MTOP_STATS"
        const val CONTINUE_CMD = "CONTINUE"
        const val TAG = "MtopStatisticsFilter"
        const val MODULE_MTOP = "Mtop"
        const val POINT_STATISTICS = "Statistics"
    }

    override fun doAfter(mtopContext: MtopContext?): String {
        Logger.d(TAG, mtopContext?.mtopRequest?.apiName.toString())
        val requestProperty = mtopContext?.networkRequest?.headers
        val requestData = mtopContext?.mtopRequest?.data
        val responseHeader = mtopContext?.networkResponse?.headers
        // A missing body becomes an empty string, and the bytes are decoded with Kotlin's default
        // UTF-8.
        val responseData = String(mtopContext?.mtopResponse?.bytedata?: ByteArray(0))
        val isApiSuccess = mtopContext?.mtopResponse?.isApiSuccess?: false
        // Each toString turns a null value into the text "null" rather than failing.
        Logger.info(MODULE_MTOP, POINT_STATISTICS, isApiSuccess, mtopContext?.mtopRequest?.apiName.toString(), requestProperty.toString(), requestData.toString(), responseHeader.toString(), responseData, transferStatData(mtopContext?.stats).toString())
        MTOPApiOnceFetcher.process(mtopContext?.mtopRequest?.apiName, requestProperty, requestData, responseHeader, responseData)
        return CONTINUE_CMD
    }

    override fun getName(): String {
        return FILTER_NAME
    }

    fun transferStatData(statistics: MtopStatistics?): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        // Null statistics yield an empty map, which logs as {}.
        statistics ?: return map
        map["api"] = statistics.apiKey
        map["ret"] = statistics.retCode
        map["statusCode"] = statistics.statusCode
        map["domain"] = statistics.domain
        map["serverTraceId"] = statistics.eagleEyeTraceId
        map["totalTime"] = statistics.totalTime
        // serverRT and ip_port come from networkStats and are added only when it exists. The other
        // keys are always present, possibly with null values.
        statistics.networkStats?.let {
            map["serverRT"] = it.serverRT
        }
        map["networkExeTime"] = statistics.netTotalTime
        map["signTime"] = statistics.computeSignTime
        statistics.networkStats?.let {
            map["ip_port"] = it.ip_port
        }
        return map
    }
}
