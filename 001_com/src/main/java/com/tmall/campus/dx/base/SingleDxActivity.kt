/*
 * Renders one DinamicX template, with data supplied by a subclass, into the container the subclass
 * provides. onCreate shows loading, builds the engine with a download listener, then loads the
 * response on a coroutine. parseDx switches to the main thread and either submits the template and
 * data or shows an error view built from the error code. The last submitted pair is stored, so
 * when the engine reports that matching template as downloaded, the listener renders it again.
 * refresh repeats the load path.
 */
package com.tmall.campus.dx.base

import android.os.Bundle
import android.view.ViewGroup

import com.alibaba.fastjson.JSONObject
import com.didi.drouter.annotation.Router
import com.taobao.android.dinamic.tempate.DTemplateManager
import com.taobao.android.dinamicx.DXEngineConfig
import com.taobao.android.dinamicx.DinamicXEngine
import com.taobao.android.dinamicx.monitor.DXAppMonitor
import com.taobao.android.dinamicx.notification.DXNotificationResult
import com.taobao.android.dinamicx.template.download.DXTemplateItem
import com.tmall.campus.apicenter.bean.ErrorCode
import com.tmall.campus.apicenter.enableRetry
import com.tmall.campus.apicenter.getErrorIcon
import com.tmall.campus.apicenter.getErrorMsg
import com.tmall.campus.apicenter.getErrorTip
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.utils.extensions.launch

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 单模板渲染
 */
@Router(path = "/dx")
abstract class SingleDxActivity : BaseActivity() {

    private lateinit var engine: DinamicXEngine

    /**
     * Set by submitTemplateAndData and read by notificationListener, so that a finished download
     * can re-render with the latest data.
     */
    private var targetTemplate: DXTemplateItem? = null
    private var targetData: JSONObject? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoading()
        createEngine()

        // Failures from loading or parsing are logged and shown as the common error view.
        launch {
            try {
                getDxResponse().parseDx()
            } catch (e: Exception) {
                Logger.error("DX", "parseDx: ${e.message}")
                // Any failure becomes a response with only an UNKNOWN code, so the error branch of
                // parseDx runs.
                DxResponse(null, null, ErrorCode.UNKNOWN).parseDx()
            }
        }
    }

    abstract suspend fun getDxResponse(): DxResponse

    private suspend fun DxResponse.parseDx() = withContext(Dispatchers.Main) {
        // Template and data must both be present; otherwise, with a null errCode, loading is
        // hidden and no error view appears.
        if (template != null && template.isValidTarget() && data != null) {
            submitTemplateAndData(template, data)
            hideLoading()
        } else {
            hideLoading()
            errCode?.run {
                showErrorView(
                    errCode.getErrorIcon(),
                    errCode.getErrorMsg(),
                    errCode.getErrorTip(),
                    errCode.enableRetry()
                )
            }
        }
    }

    abstract fun getContainer(): ViewGroup

    /**
     * 创建引擎
     */
    private fun createEngine() {
        // Named in the engine, the template manager and the companion, so all three share the same
        // business key.
        val config =
            DXEngineConfig.Builder(BIZ).withDowngradeType(2)
                .build() //降级策略

        engine = DinamicXEngine(config)
        engine.registerNotificationListener(notificationListener)

        DTemplateManager.templateManagerWithModule(BIZ)
            .setCacheStrategy(DTemplateManager.CacheStrategy.STRATEGY_DEFAULT)

        DXAppMonitor.setMonitorLevel(1)

    }

    // 监听模板下载结束，模板下载受模板缓存策略影响
    private val notificationListener: (DXNotificationResult) -> Unit = {
        if (!isFinishing && !isDestroyed) {
            // Finished items are matched by equality against the last submitted template;
            // downloads of other templates are ignored.
            it.finishedTemplateItems.find { template ->
                template == targetTemplate
            }?.apply {
                targetData?.let { data -> submitTemplateAndData(this, data) }
            }
        }
    }

    /**
     * 提交模板和数据
     */
    private fun submitTemplateAndData(targetTemplate: DXTemplateItem, data: JSONObject) {
        this.targetTemplate = targetTemplate
        this.targetData = data

        val template: DXTemplateItem? = engine.fetchTemplate(targetTemplate)
        // With no local copy, a download starts and rendering waits for the listener to call back
        // here.
        if (template == null) {
            engine.downLoadTemplates(listOf<DXTemplateItem>(targetTemplate))
            return
        }

        // An older local copy is rendered now while the newer one downloads; the listener then
        // renders again with it.
        if (template.version < targetTemplate.version) {
            engine.downLoadTemplates(listOf<DXTemplateItem>(targetTemplate))
        }

        // If view creation fails, the container keeps its previous content.
        val rootView = engine.createView(this, template).result ?: return
        val renderResult = engine.renderTemplate(rootView, data)

        getContainer().run {
            removeAllViews()
            val layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            // A null render result returns after the container has already been emptied.
            addView(renderResult.result ?: return, layoutParams)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        engine.onDestroy()
        engine.unRegisterNotificationListener(notificationListener)
    }

    /**
     * Unlike onCreate, exceptions here are not caught and reach the caller.
     */
    override suspend fun refresh(force: Boolean) {
        showLoading()
        getDxResponse().parseDx()
    }

    companion object {
        private const val BIZ = "campus"
    }
}
