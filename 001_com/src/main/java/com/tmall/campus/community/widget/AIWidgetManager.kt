/*
 * Stores and refreshes the data behind a community widget: a pool of AI questions and one daily
 * fortune result, both kept as JSON strings in KVPreferences. The two network methods run on
 * Dispatchers.IO, POST a JSON body and return the raw response text. The request methods parse
 * that text, and requestAIQuestions also marks the day as fetched. The needToPull checks compare
 * today's GMT+8 date with a stored check date and clear the fetched flag when the day changes.
 * Question picks draw without replacement from a short copy and a long copy of the pool, and
 * refill from the full pool when a copy runs low.
 */
package com.tmall.campus.community.widget

import android.content.res.Configuration
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tmall.campus.community.widget.bean.AIFortuneInfo
import com.tmall.campus.community.widget.bean.AIFortuneRequest
import com.tmall.campus.community.widget.bean.AIQuestionInfo
import com.tmall.campus.route.LocalUrls
import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.kv.KVPreferences
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * AI社区小组件管理类
 */
object AIWidgetManager {
    const val TAG = "AIWidgetManager"
    /**
     * KEY_QUESTIONS holds the full pool; the short and long keys hold working copies that shrink
     * as pickQuestionRandomly and pickTwoQuestionsRandomly remove items.
     */
    const val KEY_QUESTIONS = "ai_questions"
    const val KEY_SHORT_AI_QUESTIONS = "short_ai_questions"
    const val KEY_LONG_AI_QUESTIONS = "long_ai_questions"
    /**
     * Read once, when the object is first accessed, so later changes returned by LocalUrls are not
     * seen here.
     */
    val API_QUERY_RESOURCE = LocalUrls.getResourceQueryUrl()
    const val PARAM_RESOURCE_ID = "id"

    val API_FORTUNE_DATA = "${LocalUrls.CAMPUS_CONTENT_HOST}/ai/fortunetelling/today_fate"
    const val PARAM_PROVINCE = "province"
    const val PARAM_CITY = "city"
    const val PARAM_AREA = "area"
    const val PARAM_GENDER = "gender"
    const val PARAM_BIRTHDAY = "birthday"
    const val PARAM_BAZI = "baZi"
    const val KEY_AI_FORTUNE_DATA = "ai_fortune_telling_result"
    const val KEY_AI_FORTUNE_REQUEST = "ai_fortune_request_params"
    /**
     * The check-date keys store the last "yyyy-MM-dd" seen in GMT+8, and the matching
     * today-fetched flag is valid only for that date.
     */
    const val KEY_AI_QUESTION_CHECK_DATE = "ai_question_check_date"
    const val KEY_AI_FORTUNE_CHECK_DATE = "ai_fortune_check_date"
    const val KEY_AI_QUESTION_TODAY_FETCHED = "ai_question_today_fetched"
    const val KEY_AI_FORTUNE_TODAY_FETCHED = "ai_fortune_today_fetched"

    val dp17 = Resource.getDimens(R.dimen.dp_17)

    const val ACTION_BACKGROUND_REFRESH = "com.tmall.campus.community.widget.ACTION_BACKGROUND_UPDATE"

    const val ACTION_UI_MODE_CHANGE = "com.tmall.campus.community.widget.ACTION_UI_MODE_CHANGE"

    /**
     * 是否需要拉取过数据
     */
    fun needToPullQuestions(): Boolean {
        // An empty or unreadable pool forces a pull whatever the daily flag says.
        val questions = parseAIQuestions(KEY_QUESTIONS)
        if (questions.isEmpty()) return true
        val kvPreferences = KVPreferences
        val dateAccessed = kvPreferences.get(KEY_AI_QUESTION_CHECK_DATE, "")
        // The day is formatted in GMT+8, so it rolls over at 16:00 UTC: 16:30 UTC is already 00:30
        // of the next day here.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT+08")
        val dateNow = simpleDateFormat.format(Date(System.currentTimeMillis()))
        // The first call on a new day records the date and clears the flag, so this returns true
        // until a fetch sets the flag again.
        if (dateNow != dateAccessed) {
            kvPreferences.put(KEY_AI_QUESTION_CHECK_DATE, dateNow)
            kvPreferences.put(KEY_AI_QUESTION_TODAY_FETCHED, false)
        }
        return !kvPreferences.get(KEY_AI_QUESTION_TODAY_FETCHED, false)
    }

    /**
     * 是否需要拉取过数据
     */
    fun needToPullFortuneData(): Boolean {
        // 拉取的时候判断需用参数是上传了可用参数
        getFortuneRequestParam() ?: return false
        // 存储中是否存在AI回答数据
        getAIFortuneDataFromStorage() ?: return true
        // Only reached when valid request params and a stored result both exist: missing params
        // give false and a missing result gives true.
        val kvPreferences = KVPreferences
        val dateAccessed = kvPreferences.get(KEY_AI_FORTUNE_CHECK_DATE, "")
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT+08")
        val dateNow = simpleDateFormat.format(Date(System.currentTimeMillis()))
        if (dateNow != dateAccessed) {
            kvPreferences.put(KEY_AI_FORTUNE_CHECK_DATE, dateNow)
            kvPreferences.put(KEY_AI_FORTUNE_TODAY_FETCHED, false)
        }
        return !kvPreferences.get(KEY_AI_FORTUNE_TODAY_FETCHED, false)
    }

    /**
     * 保存问题数据
     */
    fun saveQuestionDataToStorage(data: List<String>) {
        // All three keys get the same list, so each save restarts both working copies from the
        // full new pool.
        KVPreferences.let {
            it.put(KEY_QUESTIONS, JSON.toJSONString(data))
            it.put(KEY_SHORT_AI_QUESTIONS, JSON.toJSONString(data))
            it.put(KEY_LONG_AI_QUESTIONS, JSON.toJSONString(data))
        }
    }

    /**
     * AI算命数据存储
     */
    fun saveAIFortuneDataToStorage(data: AIFortuneInfo?) {
        // A null result is ignored, so the previously stored fortune stays in place.
        data ?: return
        KVPreferences.put(KEY_AI_FORTUNE_DATA, JSON.toJSONString(data))
    }

    /**
     * 读取存储的AI算命数据
     */
    fun getAIFortuneDataFromStorage(): AIFortuneInfo? {
        // A blank or malformed stored value yields null, which needToPullFortuneData treats as
        // needing a pull.
        try {
            val data = KVPreferences.get(KEY_AI_FORTUNE_DATA, "")
            if(data.isNullOrBlank()) return null
            return JSON.parseObject(data, AIFortuneInfo::class.java)
        } catch (_: Exception) { }
        return null
    }

    /**
     * 随机抽取一条
     */
    fun pickQuestionRandomly(): String? {
        try {
            var list = parseAIQuestions(KEY_SHORT_AI_QUESTIONS).toMutableList()
            var question: String
            if (list.isNotEmpty()) {
                // The picked item is removed and the remainder written back, so no question
                // repeats until the short copy is used up.
                question = list.removeAt(list.indices.random())
                KVPreferences.put(KEY_SHORT_AI_QUESTIONS, JSON.toJSONString(list))
            } else {
                // 从全部问题中重新抽取
                list = parseAIQuestions(KEY_QUESTIONS).toMutableList()
                // If the full pool is empty as well, random() on an empty range throws; the catch
                // turns that into a null return.
                question = list.removeAt(list.indices.random())
                KVPreferences.put(KEY_SHORT_AI_QUESTIONS, JSON.toJSONString(list))
            }
            return question
        } catch (_: Exception) { }
        return null
    }

    /**
     * 随机抽取两条
     */
    fun pickTwoQuestionsRandomly(): Pair<String, String>? {
        try {
            var list = parseAIQuestions(KEY_LONG_AI_QUESTIONS).toMutableList()
            val pair: Pair<String, String>
            // More than two items must remain, so a copy with exactly two left is refilled. With a
            // pool of 6: first call 6→4, second call 4→2, and the third call refills from the full
            // 6 and leaves 4.
            if (list.size > 2) {
                // The second index is drawn after the first removal, so the pair holds two
                // different list positions.
                pair = Pair(
                    list.removeAt(list.indices.random()),
                    list.removeAt(list.indices.random())
                )
                KVPreferences.put(KEY_LONG_AI_QUESTIONS, JSON.toJSONString(list))
            } else {
                // 从全部问题中重新抽取
                list = parseAIQuestions(KEY_QUESTIONS).toMutableList()
                // A full pool with fewer than two items throws here, and the catch makes the
                // method return null.
                pair = Pair(
                    list.removeAt(list.indices.random()),
                    list.removeAt(list.indices.random())
                )
                KVPreferences.put(KEY_LONG_AI_QUESTIONS, JSON.toJSONString(list))
            }
            return pair
        } catch (_: Exception) { }
        return null
    }

    /**
     * A missing, blank or malformed value all give an empty list, and callers cannot tell these
     * cases apart.
     */
    fun parseAIQuestions(key: String): List<String> {
        try {
            val data = KVPreferences.get(key, "")
            if(data.isNullOrBlank()) return emptyList()
            return JSON.parseArray(data, String::class.java)
        } catch (_: Exception) { }
        return emptyList()
    }

    /**
     * 请求AI问题
     */
    suspend fun requestAIQuestions(): List<String> {
        val response = getAIQuestions()
        // An empty body means a non-200 response or a failed request in getAIQuestions.
        if(response.isBlank()) return emptyList()

        try {
            val aiQuestions = JSON.parseObject(response, AIQuestionInfo::class.java)
            // planData is itself a JSON string, so it is parsed a second time to reach the
            // questions text.
            val questions = JSON.parseObject(aiQuestions?.data?.planData, AIQuestionInfo.AIQuestions::class.java)
            questions?.questions?.let {
                // The questions text is one newline-separated string. Kotlin's split returns at
                // least one element, so the flag is set whenever questions is non-null. The list
                // is not saved here; saveQuestionDataToStorage does that.
                return it.split("\n").also {
                    if(it.isNotEmpty())
                        KVPreferences.put(KEY_AI_QUESTION_TODAY_FETCHED, true)
                }
            }
        } catch (e: Exception) { }
        return emptyList()
    }

    /**
     * 发送查询AI问题请求
     */
    suspend fun getAIQuestions(): String {
        return withContext(Dispatchers.IO) {
            var line: String?
            var reader: BufferedReader? = null
            var conn: HttpURLConnection? = null
            val result = StringBuilder()

            try {
                // Each call opens a fresh connection, and the finally block always releases it.
                conn = URL(API_QUERY_RESOURCE).openConnection() as HttpURLConnection
                conn.apply {
                    requestMethod = "POST"
                    setRequestProperty("Content-Type", "application/json")
                    // The 5000 ms limit applies to connecting only.
                    connectTimeout = 5000
                    // The body is a single-field JSON object whose resource id depends on
                    // AppInfo.getEnv().
                    outputStream.write(JSONObject().also {
                        it[PARAM_RESOURCE_ID] = if(AppInfo.getEnv() == 0) 2295 else 2236
                    }.toString().toByteArray())
                    outputStream.flush()
                    outputStream.close()
                }

                // Reading responseCode sends the request if it has not gone yet and waits for the
                // status line.
                val responseCode = conn.responseCode
                WidgetLogger.report(TAG, "getAIQuestions", responseCode.toString())
                // A non-200 status returns an empty string without reading the body.
                if (responseCode != 200) {
                    return@withContext result.toString()
                }
                reader = BufferedReader(InputStreamReader(conn.inputStream))
                // readLine drops line terminators, so a multi-line body is joined without
                // newlines, which JSON parsing tolerates.
                while (reader.readLine().also { line = it } != null) {
                    result.append(line)
                }
            } catch (e: Exception) {
                // If reading fails partway, the text read so far is still returned after logging.
                WidgetLogger.reportError(TAG, "getAIQuestions", "exception: ${e.message}")
            } finally {
                reader?.close()
                conn?.disconnect()
            }
            return@withContext result.toString()
        }
    }

    /**
     * 读取并校验算命请求参数
     */
    fun getFortuneRequestParam(): AIFortuneRequest? {
        try {
            val data = KVPreferences.get(KEY_AI_FORTUNE_REQUEST, "")
            if (data.isNullOrBlank()) return null
            val fortuneRequest = JSON.parseObject(data, AIFortuneRequest::class.java)
            // Every field must be present. Blank strings, an empty baZi list, an empty daYunList
            // or a null qiYun all reject the stored params.
            if (fortuneRequest.province.isNullOrBlank()
                || fortuneRequest.city.isNullOrBlank()
                || fortuneRequest.area.isNullOrBlank()
                || fortuneRequest.birthday.isNullOrBlank()
                || fortuneRequest.gender.isNullOrBlank()
                || fortuneRequest.baZi?.baZi.isNullOrEmpty()
                || fortuneRequest.baZi?.daYunList.isNullOrEmpty()
                || fortuneRequest.baZi?.qiYun == null) {
                // Returning null here makes needToPullFortuneData return false and makes
                // getAIFortune skip the request.
                return null
            }
            return fortuneRequest
        } catch (_: Exception) { }
        return null
    }

    /**
     * 请求AI算命结果
     */
    suspend fun requestAIFortune(): AIFortuneInfo? {
        val response = getAIFortune()
        // Covers both a null response (no valid params) and an empty one (failed or non-200
        // request).
        if(response.isNullOrBlank()) return null
        try {
            val fortuneInfo = JSON.parseObject(response, AIFortuneInfo::class.java)
            // Both the auspicious and inauspicious activity lists must be non-empty, so a partial
            // answer is discarded.
            if (fortuneInfo?.data?.inauspiciousActivities.isNullOrEmpty()
                || fortuneInfo?.data?.auspiciousActivities.isNullOrEmpty())
                return null
            return fortuneInfo
        } catch (e: Exception) { }
        return null
    }

    /**
     * 请求算命结果
     */
    suspend fun getAIFortune(): String? {
        return withContext(Dispatchers.IO) {
            var reader: BufferedReader? = null
            var conn: HttpURLConnection? = null
            val result = StringBuilder()
            // The params are re-validated on the IO thread, and no connection is opened when they
            // are invalid.
            val request = getFortuneRequestParam() ?: return@withContext null
            try {
                val url = URL(API_FORTUNE_DATA)
                conn = url.openConnection() as HttpURLConnection
                conn.apply {
                    requestMethod = "POST"
                    setRequestProperty("Content-Type", "application/json")
                    connectTimeout = 5000
                    outputStream.write(JSONObject().also {
                        it[PARAM_PROVINCE] = request.province
                        it[PARAM_CITY] = request.city
                        it[PARAM_AREA] = request.area
                        it[PARAM_GENDER] = request.gender
                        it[PARAM_BIRTHDAY] = request.birthday
                        // baZi is serialized to a JSON string and placed as a string value inside
                        // the outer object, not as a nested object.
                        it[PARAM_BAZI] = JSON.toJSONString(request.baZi)
                    }.toString().toByteArray())
                    outputStream.flush()
                    outputStream.close()
                }

                val responseCode = conn.responseCode
                WidgetLogger.report(TAG, "getAIFortune", responseCode.toString(), conn.responseMessage)
                // A non-200 status gives an empty string rather than null; requestAIFortune
                // handles both the same way.
                if (responseCode != 200) {  // 非正常返回
                    return@withContext result.toString()
                }
                reader = BufferedReader(InputStreamReader(conn.inputStream))
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    result.append(line)
                }
            } catch (e: Exception) {
                WidgetLogger.reportError(TAG, "getAIFortune", "exception: ${e.message}")
            } finally {
                reader?.close()
                conn?.disconnect()
            }
            return@withContext result.toString()
        }
    }

    /**
     * 判断当前模式为深色
     */
    fun isSystemDarkMode(): Boolean {
        // A stored UI mode is read, with UI_MODE_NIGHT_NO as the default, so light mode is assumed
        // until a value is saved.
        val currentUiMode = KVPreferences.get<Int>(KEY_SYSTEM_UI_MODE, Configuration.UI_MODE_NIGHT_NO)
        return currentUiMode == Configuration.UI_MODE_NIGHT_YES
    }
    const val KEY_SYSTEM_UI_MODE = "system_ui_mode"
}
