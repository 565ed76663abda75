/*
 * Builds print-service requests. Each suspend method packs its arguments into a JSONObject with
 * the fixed isv and businessType values, turns it into a string and sends it through the one
 * shared PrintApiService request under its own requestType. Each result is null when request
 * returns null. Otherwise it is whatever executeImpl gives back, a type not declared here.
 */
package com.tmall.campus.receiveshare.api

import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.executeImpl
import org.json.JSONObject

object PrintApiRepository {

    /**
     * Created once, when the object is first accessed, and shared by every method below.
     */
    private val printApiService = APICenter.get().create(PrintApiService::class.java)

    /**
     * 检查文件是否具备直接打印能力
     */
    suspend fun checkFile(md5: String?, name: String?, campusAreaCode: String?) =
        printApiService.request("FILE_CHECK", JSONObject().apply {
            // org.json drops a key whose put value is null, so null arguments are simply left out
            // of the JSON.
            put("md5", md5)
            put("name", name)
            put("campusAreaCode", campusAreaCode)
            put("isv", "ZHAI_YIN")
            put("businessType", "PRINTER")
        }.toString())?.executeImpl()

    /**
     * 获取OSS上传凭证
     */
    suspend fun getOssToken() = printApiService.request("OSS_UPLOAD_CONFIG_GET", JSONObject().apply {
        put("fileType", "USER_FILE_DIR")
        put("isv", "ZHAI_YIN")
        put("businessType", "PRINTER")
    }.toString())?.executeImpl()

    /**
     * 获取打印key/获取已有key 推给isv继续打印
     */
    suspend fun encode(md5: String?, name: String?, campusAreaCode: String?, isImage: Boolean?) =
        printApiService.request("OSS_KEY_GIVE_ISV", JSONObject().apply {
            put("md5", md5)
            put("name", name)
            put("campusAreaCode", campusAreaCode)
            put("medium", "A4")
            // 图片资源使用 SHRINK 裁剪方式
            if (isImage ?: false){
                put("cropping","SHRINK")
            }
            put("isv", "ZHAI_YIN")
            put("businessType", "PRINTER")
        }.toString())?.executeImpl()

    /**
     * 完成询问转换结果
     */
    suspend fun askEncodeSuc(md5: String?, campusAreaCode: String?,isImage:Boolean) =
        printApiService.request("PREVIEW_JPG_GET", JSONObject().apply {
            put("md5", md5)
            // page and layout are fixed at 1 and go out as JSON numbers, not strings.
            put("page", 1)
            put("layout", 1)
            put("campusAreaCode", campusAreaCode)
            put("medium", "A4")
            if (isImage){
                put("cropping","SHRINK")
            }
            put("isv", "ZHAI_YIN")
            put("businessType", "PRINTER")
        }.toString())?.executeImpl()

    /**
     * 添加到打印列表
     */
    suspend fun addToPrintList(md5: String?, name: String?, campusAreaCode: String?) =
        printApiService.request("SAVE_PRINT_LIST_GET", JSONObject().apply {
            // Here md5 is sent under the key fileId rather than md5, unlike the other requests.
            put("fileId", md5)
            put("name", name)
            put("source", "upload")
            put("campusAreaCode", campusAreaCode)
            put("medium", "A4")
            put("isv", "ZHAI_YIN")
            put("businessType", "PRINTER")
        }.toString())?.executeImpl()

}
