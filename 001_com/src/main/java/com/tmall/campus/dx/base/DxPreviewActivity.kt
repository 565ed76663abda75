/*
 * Preview screen that downloads a JSON array of entries from a URL, shows them in a RecyclerView
 * through NormalDxAdapter and fetches each entry's template with its own DinamicX engine. initData
 * takes the URL from the intent. initView builds the engine and adapter, registers a listener that
 * re-binds the list when templates arrive and a tap handler that toasts its arguments, then starts
 * the download. Data is bound twice: once right after parsing, and again when the engine reports
 * finished templates.
 */
package com.tmall.campus.dx.base

import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.didi.drouter.annotation.Router
import com.taobao.android.dinamic.tempate.DTemplateManager
import com.taobao.android.dinamicx.DXAbsEventHandler
import com.taobao.android.dinamicx.DXEngineConfig
import com.taobao.android.dinamicx.DXRuntimeContext
import com.taobao.android.dinamicx.DinamicXEngine
import com.taobao.android.dinamicx.expression.event.DXEvent
import com.taobao.android.dinamicx.monitor.DXAppMonitor
import com.taobao.android.dinamicx.template.download.DXTemplateItem
import com.tmall.campus.dx.R
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.utils.extensions.launch

@Router(path = "/dx/dxPreview")
class DxPreviewActivity : BaseActivity() {
    companion object {
        const val DX_EVENT_TCTAP = 19617645772065L
    }

    /**
     * Stays empty unless initData found a non-blank "previewUrl" extra before downLoadData reads
     * it.
     */
    private var dataUrl: String = ""
    /**
     * Parsed rows, shared by the download, downLoadTemplate and the notification listener; null
     * until a download parses.
     */
    private var jsonArray: JSONArray? = null
    private var isRefreshIng = false
    private lateinit var engine: DinamicXEngine
    private var cacheStrategy: DTemplateManager.CacheStrategy? = null
    val templateRecyclerView: RecyclerView by lazy { findViewById(R.id.rv_template) }

    /**
     * Assigned in initView before the listener or the download can use it.
     */
    private lateinit var templateAdapter: NormalDxAdapter

    override fun getTrackPageName(): String? = null

    override fun getLayoutId() = R.layout.activity_dx_preview

    override fun initView() {
        val config = DXEngineConfig.Builder("campus")
            .withDowngradeType(2)
            .build()
        engine = DinamicXEngine(config)
        templateRecyclerView.layoutManager = LinearLayoutManager(this)
        templateAdapter = NormalDxAdapter(this, engine)
        templateRecyclerView.adapter = templateAdapter

        // Re-binds only when the result carries update requests or finished items; for requests
        // with reason 1000 the adapter first drops its template-to-type entry for that identifier,
        // then the whole jsonArray is set again so rows use the new templates.
        engine.registerNotificationListener { result ->
            if (result.templateUpdateRequestList.size > 0 || result.finishedTemplateItems.size > 0) {
                for (request in result.templateUpdateRequestList) {
                    if (request.reason == 1000) {
                        //清除Adapter列表所占用的模版
                        val identifier = request.item.identifier
                        templateAdapter.removeTemplate2Type(identifier)
                    }
                }
                templateAdapter.setData(jsonArray)
            }
        }

        engine.registerEventHandler(
            DX_EVENT_TCTAP,
            object : DXAbsEventHandler() {
                override fun handleEvent(
                    event: DXEvent,
                    args: Array<out Any?>?,
                    runtimeContext: DXRuntimeContext
                ) {
                    // Joins arguments with a trailing comma, e.g. "a" and 2 give "a,2,"; with null
                    // args argsText stays null and the toast shows "null".
                    var argsText: String? = null
                    args?.forEach {
                        argsText = (argsText ?: "") + "$it,"
                    }
                    Toast.makeText(this@DxPreviewActivity, "收到点击参数为：$argsText", Toast.LENGTH_LONG).show()
                }
            }
        )

        //设置缓存策略
        cacheStrategy = DTemplateManager.CacheStrategy.STRATEGY_DEFAULT
        // The cache strategy is set for module "campus", the same name given to the engine config.
        DTemplateManager.templateManagerWithModule("campus")
            .setCacheStrategy(cacheStrategy)

        DXAppMonitor.setMonitorLevel(1)
        downLoadData()
    }

    override fun initData() {
        val url = intent.getStringExtra("previewUrl")
        if (!url.isNullOrBlank()) {
            dataUrl = url
        }
    }

    fun downLoadData() {
        try {
            showLoading()
            // Loading is hidden once the coroutine finishes; exceptions thrown inside the coroutine
            // are not caught by this try.
            launch {
                try {
                    val dataStr = downloadMockData(dataUrl)
                    jsonArray = JSON.parseArray(dataStr)
                    // Rows are shown at once; they are bound again when the listener sees the
                    // downloaded templates.
                    templateAdapter.setData(jsonArray)
                    downLoadTemplate()
                } finally {
                    hideLoading()
                }
            }
        } catch (throwable: Throwable) {
            Logger.e(
                "DX",
                "downLoadData error $dataUrl, ${throwable.message}"
            )
            hideLoading()
        }
    }

    //下载template
    fun downLoadTemplate() {
        // Nothing to fetch until a download has parsed data.
        if (jsonArray == null) {
            return
        }
        val list = mutableListOf<DXTemplateItem>()
        jsonArray?.forEach {
            // Each element must be a JSONObject, or the cast throws.
            list.add(getDinamicTemplate(it as JSONObject))
        }
        Logger.e("DX", "downLoadTemplate")
        engine.downLoadTemplates(list) //下载template
    }

    //组装DXTemplateItem
    private fun getDinamicTemplate(jsonObject: JSONObject): DXTemplateItem {
        val templateItem = DXTemplateItem()
        // Expects each row as {"template": {"name", "version", "url"}}; the version string is
        // parsed to a Long, e.g. "12" gives 12, and a non-numeric version throws.
        val templateJson = jsonObject.getJSONObject("template")
        templateItem.name = templateJson.getString("name")
        templateItem.version =templateJson.getString("version").toLong()
        templateItem.templateUrl = templateJson.getString("url")
        return templateItem
    }
}
