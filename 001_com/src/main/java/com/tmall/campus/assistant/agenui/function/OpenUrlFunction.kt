/*
 * Opens either an inline HTML page or a url for an AgenUI call, and html wins when both are
 * non-empty. HTML is saved to a file in the app cache, and its file uri, tagged with
 * zoomEnable=true, is routed to the /web/open page. A url goes through the shared openPage helper
 * on the application context. Any exception from parsing, writing or routing becomes an error
 * result that carries the stack trace.
 */
package com.tmall.campus.assistant.agenui.function

import android.content.Context
import android.net.Uri
import android.util.Log
import com.alibaba.fastjson.JSON
import com.amap.agenui.function.FunctionCallContext
import com.amap.agenui.function.FunctionConfig
import com.amap.agenui.function.FunctionResult
import com.amap.agenui.function.IFunction
import com.didi.drouter.api.DRouter
import com.tmall.campus.route.openPage
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.AppLifecycle
import java.io.File

/**
 * `openUrl` 打开链接或 HTML 预览。两种入参，优先级 `html > url > 报错`：
 * 1. `html`：把字符串写入 `cacheDir/agen_preview.html` 后转 `file://` + `zoomEnable=true`
 *    交给 [DRouter] 渲染；失败时由 try 捕获并返回错误。
 * 2. `url`：直接交给全局 [openPage] 打开。
 */
class OpenUrlFunction : IFunction {

    override fun execute(context: FunctionCallContext?, jsonString: String?): FunctionResult = try {
        val obj = jsonString?.let(JSON::parseObject)

        // 优先级：html > url > 报错。
        val html = obj?.getString("html")
        // An empty html string is treated as absent and falls through to the url check.
        if (!html.isNullOrEmpty()) {
            previewHtml(html)
        } else {
            val url = obj?.getString("url")
            if (url.isNullOrEmpty()) {
                FunctionResult.createError("Missing required parameter: url or html")
            } else {
                AppInfo.getAppContext().openPage(url)
                FunctionResult.createSuccess(null)
            }
        }
    } catch (e: Exception) {
        FunctionResult.createError(Log.getStackTraceString(e))
    }

    /**
     * 把 [html] 落地到应用的私有 cacheDir，再用 `/web/open` 路由以 `zoomEnable=true`
     * 参数渲染。
     *
     * 文件名固定为 `agen_preview.html`，每次预览覆盖写入。
     */
    private fun previewHtml(html: String): FunctionResult {
        val file = File(AppInfo.application.cacheDir, "agen_preview.html")
        file.writeText(html, Charsets.UTF_8)

        val url = Uri.fromFile(file)
            .buildUpon()
            .appendQueryParameter("zoomEnable", "true")
            .build()
            .toString()

        // 优先使用栈顶 Activity，无 Activity 时退回应用 context。
        val ctx: Context = AppLifecycle.getTopActivity() ?: AppInfo.getAppContext()
        DRouter.build("/web/open")
            .putExtra("url", url)
            .start(ctx)

        // Success means the route was started, not that the page finished loading.
        return FunctionResult.createSuccess(null)
    }

    override fun getConfig(): FunctionConfig = FunctionConfig("openUrl")
}
