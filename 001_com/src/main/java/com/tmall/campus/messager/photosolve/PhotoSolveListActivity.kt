/*
 * Builds the DinamicX response for the photo-solve history screen from the first page of records.
 * On success it takes the template name, version and URL from the response, or defaults when they
 * are missing. It then turns the response data into a generic JSON object. On failure it returns
 * only the error code.
 */
package com.tmall.campus.messager.photosolve

import android.view.ViewGroup
import com.alibaba.fastjson.JSON
import com.didi.drouter.annotation.Router
import com.taobao.android.dinamicx.template.download.DXTemplateItem
import com.tmall.campus.dx.base.DxResponse
import com.tmall.campus.dx.base.SingleDxActivity
import com.tmall.campus.logger.Logger
import com.tmall.campus.messager.R
import com.tmall.campus.messager.photosolve.bean.PhotoSolveConversion
import com.tmall.campus.messager.photosolve.bean.PhotoSolveRepository

@Router(path = "/photoSolve/history")
class PhotoSolveListActivity : SingleDxActivity() {

    val vg by lazy { findViewById<ViewGroup>(R.id.container) }
    override fun getContainer(): ViewGroup = vg

    override fun getLayoutId(): Int = R.layout.activity_photo_solve_list

    override fun getTrackPageName(): String = "page_photosolve_history"

    override suspend fun getDxResponse(): DxResponse {
        // Only page 1 with 10 records is requested here.
        val result = PhotoSolveRepository.getList(1, 10)
        return if (result?.isSuccessful() == true) {
            val data = DXTemplateItem().apply {
                name = result.data?.templateName ?: "ai_questions_history"
                version = result.data?.templateVersion ?: 4
                templateUrl = result.data?.templateUrl ?:
                        "https://cdn.example/l_pub/ai_questions_history/1743396855587/ai_questions_history.zip"
            }
            // If building the JSON throws, the error is logged and the template is still returned,
            // with null data.
            val temp = try {
                // An empty list gets a single item flagged as empty
                if (result.data?.data?.isEmpty() == true) {
                    // The placeholder is added to the response's own list, so it is part of the
                    // serialized JSON.
                    result.data?.data?.add(
                        PhotoSolveConversion(null, null, null, null, null, null, null).apply {
                            isEmpty = true
                        }
                    )
                }
                // Serializing and then parsing again turns the typed data into the generic JSON
                // object that DxResponse takes.
                JSON.parseObject(JSON.toJSONString(result.data))
            } catch (e: Exception) {
                Logger.error("DX", "parseDx: ${e.message}")
                null
            }
            DxResponse(data, temp)
        } else {
            // When result itself is null, the code passed here is null too.
            DxResponse(null, null, result?.code)
        }
    }

}
