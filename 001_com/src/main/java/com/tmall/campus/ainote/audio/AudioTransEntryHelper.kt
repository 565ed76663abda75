/*
 * Starts an audio transcription recording, either from the phone or tied to a connected recording
 * device, and every successful path ends by routing to the recording page with a bundle that
 * describes the created task. Each entry first checks for an active session. It then picks a
 * template (the default, or one from a dialog), checks a precondition such as record-audio
 * permission or the device's own recording state, and creates the task through the activity-scoped
 * AINoteViewModel. All work runs in the activity's lifecycleScope, and steps that resume after a
 * suspension check again that the activity is not finishing and its fragment state is not saved
 * before showing dialogs. If the server reports that a streaming task already exists, a conflict
 * dialog decides between retrying and ending that task.
 */
package com.tmall.campus.ainote.audio

import android.app.Activity
import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import com.tmall.campus.ainote.AINoteViewModel
import com.tmall.campus.ainote.CreateTaskResult
import com.tmall.campus.ainote.R
import com.tmall.campus.ainote.TemplateSelectDialog
import com.tmall.campus.ainote.api.AINoteRepository
import com.tmall.campus.ainote.bean.BoundDeviceInfo
import com.tmall.campus.ainote.bean.NoteTransTask
import com.tmall.campus.ainote.device.BoundDeviceStore
import com.tmall.campus.permission.PermissionManager
import com.tmall.campus.permission.PermissionState
import com.tmall.campus.permission.RTPermissions
import com.tmall.campus.route.JumpPathUtils
import com.tmall.campus.route.Router
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.utils.ToastUtils
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import tmall.campus.and.cliprecorder.ClipLogger
import tmall.campus.and.cliprecorder.UteClipManager

/**
 * 音频转写入口处理工具
 * 统一处理发起音频转写的逻辑。
 */
object AudioTransEntryHelper {

    /**
     * 统一入口（自动判断设备/手机发起方式）
     *
     * - 设备已连接：走 [launchDeviceRecord]
     * - 设备未连接：走 [launchWithTemplate]
     */
    fun launchAuto(activity: FragmentActivity, courseName: String? = null) {
        // The connection check runs on Dispatchers.IO, so the branch below runs back on the
        // lifecycleScope's main dispatcher, and the whole coroutine is cancelled if the activity
        // is destroyed.
        activity.lifecycleScope.launch {
            val isConnected = withContext(Dispatchers.IO) {
                UteClipManager.isConnected()
            }
            // 异步等待期间 Activity/FragmentManager 可能已销毁，态非法
            if (activity.isFinishing || activity.supportFragmentManager.isStateSaved) return@launch
            if (isConnected) {
                // 设备已连接：走设备录音入口
                val deviceAddress = BoundDeviceStore.get()?.sn
                launchDeviceRecord(activity, deviceAddress, courseName)
            } else {
                launchWithTemplate(activity, courseName)
            }
        }
    }

    /**
     * 手机发起（展示模板选择弹层）
     *
     * @param activity       触发场景的 FragmentActivity
     * @param courseName     课程名称或会议名称（可选）
     */
    fun launchWithTemplate(activity: FragmentActivity, courseName: String?) {
        // An active session takes priority over a new start: the user goes straight to the
        // recording page and no template, permission or task step runs.
        if (AudioTransRepository.isSessionActive()) {
            Router.navigation(activity, "/ainote/recording")
            return
        }
        // 可跳过模板选择时，直接使用默认模板
        val viewModel = ViewModelProvider(activity)[AINoteViewModel::class.java]
        if (viewModel.shouldSkipTemplateSelect()) {
            checkPermissionAndCreate(activity, courseName, viewModel.defaultTemplateId, viewModel.defaultTemplateName)
            return
        }
        // Creation waits for the dialog's confirm callback; only the confirm listener is wired, so
        // closing the dialog any other way starts nothing.
        val dialog = TemplateSelectDialog()
        dialog
            .setOnConfirmListener { templateId, templateName ->
                checkPermissionAndCreate(activity, courseName, templateId, templateName)
            }
            .show(activity.supportFragmentManager, "template_select")
    }

    // ──────────────── Device 录音发起 ────────────────

    /**
     * 设备发起：先并行查询设备录音态，再选模板并创建任务
     *
     * @param activity       触发场景的 FragmentActivity
     */
    fun launchDeviceRecord(
        activity: FragmentActivity,
        deviceAddress: String?,
        courseName: String?
    ) {
        // The log is written before the active-session check, so attempts that get redirected are
        // also recorded, together with the session flag.
        ClipLogger.report("record", "入口-手机发起", "mac=${deviceAddress.orEmpty()}", "sessionActive=${AudioTransRepository.isSessionActive()}")
        if (AudioTransRepository.isSessionActive()) {
            Router.navigation(activity, "/ainote/recording")
            return
        }
        // 与模板选择框并行发起录音态查询，查询失败按未录音处理
        val deviceRecordingDeferred: Deferred<Boolean> = activity.lifecycleScope.async {
            // Any exception from isDeviceRecording yields false, so a failing query lets creation
            // go ahead as if the device were idle.
            runCatching { UteClipManager.isDeviceRecording() }.getOrDefault(false)
        }
        selectTemplateAndCreate(activity, deviceAddress, courseName, deviceRecordingDeferred)
    }

    /** 选择模板（可跳过时用默认模板）后检查设备录音态再创建任务 */
    fun selectTemplateAndCreate(
        activity: FragmentActivity,
        deviceAddress: String?,
        courseName: String?,
        deviceRecordingDeferred: Deferred<Boolean>
    ) {
        // The skip rule is the same as in launchWithTemplate, but confirming goes through the
        // device-recording check instead of checkPermissionAndCreate.
        val viewModel = ViewModelProvider(activity)[AINoteViewModel::class.java]
        if (viewModel.shouldSkipTemplateSelect()) {
            checkDeviceRecordingThenCreate(activity, deviceAddress, courseName, viewModel.defaultTemplateId, viewModel.defaultTemplateName, deviceRecordingDeferred)
            return
        }
        TemplateSelectDialog()
            .setOnConfirmListener { templateId, templateName ->
                checkDeviceRecordingThenCreate(activity, deviceAddress, courseName, templateId, templateName, deviceRecordingDeferred)
            }
            .show(activity.supportFragmentManager, "template_select")
    }

    /**
     * 复用并行发起的 [deviceRecordingDeferred]，
     * 录音中阻断弹窗，否则创建任务并跳转
     */
    fun checkDeviceRecordingThenCreate(
        activity: FragmentActivity,
        deviceAddress: String?,
        courseName: String?,
        templateId: Long?,
        templateName: String?,
        deviceRecordingDeferred: Deferred<Boolean>
    ) {
        activity.lifecycleScope.launch {
            // When the activity is not a BaseActivity, the cast gives null and the wait happens
            // without any loading indicator.
            val isDeviceRecording = awaitDeviceRecording(activity as? BaseActivity, deviceRecordingDeferred)
            // The await may have suspended for up to DEVICE_STATE_CHECK_TIMEOUT_MS, so the
            // activity state is checked again before any dialog or navigation.
            if (activity.isFinishing || activity.supportFragmentManager.isStateSaved) return@launch
            if (isDeviceRecording) {
                showDeviceRecordingDialog(activity, deviceAddress, courseName, templateId, templateName)
            } else {
                // Source DEVICE makes createTaskAndNavigate attach the bound device's template
                // code and sn, and add source "device" to the bundle.
                createTaskAndNavigate(activity, courseName, templateId, templateName, RecordSource.DEVICE, deviceAddress)
            }
        }
    }

    /**
     * 拿并行发起的录音态查询结果，未完成时显示加载；
     * 超时按非设备录音放行
     */
    suspend fun awaitDeviceRecording(baseActivity: BaseActivity?, deferred: Deferred<Boolean>): Boolean {
        // A query that has already finished returns at once without showing the loading indicator,
        // since await on a completed Deferred does not suspend.
        if (deferred.isCompleted) return deferred.await()
        return try {
            baseActivity?.showLoading(bgColor = android.R.color.transparent)
            // Example: if the query finishes after 800 ms, its value is returned; if it is still
            // pending at 1500 ms, withTimeoutOrNull gives null, a warning is logged, and ?: false
            // treats the device as not recording.
            withTimeoutOrNull(DEVICE_STATE_CHECK_TIMEOUT_MS) { deferred.await() }.also {
                if (it == null) ClipLogger.reportWarn("record", "入口-设备录音态查询超时放行", "timeoutMs=$DEVICE_STATE_CHECK_TIMEOUT_MS")
            } ?: false
        } finally {
            // Because hideLoading sits in finally, it runs even when the await is cancelled along
            // with the activity's scope, so every showLoading is paired with a hide.
            baseActivity?.hideLoading()
        }
    }

    /** 设备录音中：确认后停止设备录音再创建任务 */
    fun showDeviceRecordingDialog(
        activity: FragmentActivity,
        deviceAddress: String?,
        courseName: String?,
        templateId: Long?,
        templateName: String?
    ) {
        ClipLogger.reportWarn("record", "入口-设备正在离线录音")
        // The warning is logged before the state check, so it is reported even when the dialog is
        // then skipped.
        if (activity.isFinishing || activity.supportFragmentManager.isStateSaved) return
        NormalConfirmDialog.newInstance(
            Resource.getString(R.string.note_device_recording_title),
            Resource.getString(R.string.note_device_recording_content),
            Resource.getString(com.tmall.campus.ui.R.string.confirm),
            Resource.getString(com.tmall.campus.ui.R.string.btn_negative_text)
        ).apply { setContentGravity(Gravity.START) }
            .setOnDismissListener { isConfirm ->
                if (!isConfirm) {
                    ClipLogger.report("record", "入口-放弃发起保留设备离线录音")
                    return@setOnDismissListener
                }
                // Confirming first stops the device recording; a task is created only after
                // stopDeviceRecordAndAwait reports success.
                stopDeviceRecordThenCreate(activity, deviceAddress, courseName, templateId, templateName)
            }
            .show(activity.supportFragmentManager, null)
    }

    /** 结束设备录音并等待结果（加载占位），成功后创建任务 */
    fun stopDeviceRecordThenCreate(
        activity: FragmentActivity,
        deviceAddress: String?,
        courseName: String?,
        templateId: Long?,
        templateName: String?
    ) {
        val baseActivity = activity as? BaseActivity
        activity.lifecycleScope.launch {
            // The try/finally hides the loading indicator whether stopDeviceRecordAndAwait returns
            // or throws; an exception still leaves the coroutine after hideLoading runs.
            val stopped = try {
                baseActivity?.showLoading(bgColor = android.R.color.transparent)
                UteClipManager.stopDeviceRecordAndAwait()
            } finally {
                baseActivity?.hideLoading()
            }
            if (activity.isFinishing || activity.supportFragmentManager.isStateSaved) return@launch
            // A false result ends the flow with a toast and no task.
            if (!stopped) {
                ToastUtils.showToast(Resource.getString(R.string.note_device_stop_record_failed))
                return@launch
            }
            createTaskAndNavigate(activity, courseName, templateId, templateName, RecordSource.DEVICE, deviceAddress)
        }
    }

    /**
     * 由设备发起录音：以默认模板和绑定设备信息静默建任务并跳转录音页。
     */
    fun launchFromDeviceRecord(activity: FragmentActivity, sessionId: String?) {
        ClipLogger.report("record", "入口-设备发起", "sessionId=${sessionId.orEmpty()}", "sessionActive=${AudioTransRepository.isSessionActive()}")
        // This is the same active-session redirect as on the phone path; sessionId is not passed
        // to the existing recording page.
        if (AudioTransRepository.isSessionActive()) {
            Router.navigation(activity, "/ainote/recording")
            return
        }
        // This flow never shows a template dialog or checks permission: it always uses the view
        // model's default template and the bound device's template code and sn.
        val viewModel = ViewModelProvider(activity)[AINoteViewModel::class.java]
        val baseActivity = activity as? BaseActivity
        activity.lifecycleScope.launch {
            try {
                baseActivity?.showLoading()
                val boundDevice = BoundDeviceStore.get()
                val templateId = viewModel.defaultTemplateId
                // groupName is null here, so the recording page only gets task.groupName;
                // navigateTo, by contrast, falls back to the course name.
                when (val result = viewModel.createTransTask(
                    groupName = null,
                    templateId = templateId,
                    templateCode = boundDevice?.templateCode,
                    deviceSn = boundDevice?.sn
                )) {
                    is CreateTaskResult.Success -> navigateFromDevice(activity, result.task, viewModel.defaultTemplateName, sessionId)
                    // 已有进行中任务：提示用户
                    is CreateTaskResult.StreamingExist -> {
                        ClipLogger.reportError("record", "入口-建任务失败", "reason=已有进行中任务", "existingNoteId=${result.existingNoteId}")
                        // The conflict dialog here only offers to end the existing task; it never
                        // force-creates, unlike showConflictDialog.
                        showDeviceRecordConflictDialog(activity, result.existingNoteId)
                    }

                    is CreateTaskResult.Failed -> {
                        ClipLogger.reportError("record", "入口-建任务失败", "reason=接口失败")
                        ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast))
                    }
                }
            } finally {
                // hideLoading runs after navigation or after the dialog is shown, and also when
                // createTransTask throws.
                baseActivity?.hideLoading()
            }
        }
    }

    /** 设备发起时已有进行中任务：确认后结束已有任务。 */
    fun showDeviceRecordConflictDialog(activity: FragmentActivity, existingNoteId: Long) {
        // If the activity is finishing or its state is saved, the prompt is dropped and the
        // existing task is left untouched.
        if (activity.isFinishing || activity.supportFragmentManager.isStateSaved) return
        NormalConfirmDialog.newInstance(
            Resource.getString(R.string.audio_trans_conflict_title),
            Resource.getString(R.string.audio_trans_device_conflict_content),
            Resource.getString(com.tmall.campus.ui.R.string.confirm),
            null
        ).apply { setContentGravity(Gravity.START) }
            .setOnDismissListener { isConfirm ->
                if (isConfirm) endExistingTask(activity, existingNoteId, null)
            }
            .show(activity.supportFragmentManager, null)
    }

    /** 设备静默发起：跳录音页，来源标 device */
    fun navigateFromDevice(activity: FragmentActivity, task: NoteTransTask, templateName: String?, sessionId: String?) {
        val meetingUrl = task.meetingJoinUrl
        // noteId arrives as a string: toLongOrNull turns "123" into 123L and a non-numeric value
        // such as "abc" into null, which stops navigation below.
        val noteId = task.noteId?.toLongOrNull()
        if (meetingUrl.isNullOrEmpty() || noteId == null) {
            ClipLogger.reportError("record", "入口-建任务失败", "reason=缺少会议地址或noteId")
            ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast))
            return
        }
        // Besides the fields navigateTo passes, this bundle always carries source "device", the
        // sessionId and device_initiated = true, but no device_address.
        val bundle = bundleOf(
            "meeting_url" to meetingUrl,
            "note_id" to noteId,
            "group_name" to task.groupName,
            "template_name" to templateName,
            "source" to "device",
            "session_id" to sessionId,
            "device_initiated" to true
        )
        ClipLogger.report("record", "入口-设备发起跳转", "noteId=$noteId", "sessionId=${sessionId.orEmpty()}")
        Router.navigation(activity, "/ainote/recording", bundle)
    }

    /** Device 来源返回绑定设备信息，Phone 来源为 null */
    fun boundDeviceFor(source: RecordSource): BoundDeviceInfo? =
        if (source == RecordSource.DEVICE) BoundDeviceStore.get() else null

    /**
     * 检查录音权限，根据状态决定后续操作。
     *
     * - ALLOWED → 直接创建任务并跳转
     * - UNKNOWN → 申请权限，授权则创建任务并跳转
     * - DENY → 弹出 NormalConfirmDialog 引导用户去系统设置页授权
     *
     * @param activity       触发场景的 FragmentActivity
     * @param courseName     课程名称或会议名称
     * @param templateId     模板 ID
     * @param templateName   模板名称
     */
    fun checkPermissionAndCreate(
        activity: FragmentActivity,
        courseName: String?,
        templateId: Long?,
        templateName: String?
    ) {
        // The state is read for the permissions that PermissionManager lists for recording audio;
        // each branch either creates the task or stops without creating one.
        when (RTPermissions.getPermissionState(activity, PermissionManager.recordAudioPermissions)) {
            PermissionState.ALLOWED -> createTaskAndNavigate(activity, courseName, templateId, templateName)
            // If the user refuses in the system prompt, the flow ends silently with no guide
            // dialog; only a DENY state that already exists shows the guide.
            PermissionState.UNKNOWN -> RTPermissions.requestRecordAudio { isAllowed ->
                if (isAllowed) {
                    createTaskAndNavigate(activity, courseName, templateId, templateName)
                }
            }
            PermissionState.DENY -> showDenyGuideDialog(activity)
        }
    }

    /**
     * 显示权限拒绝引导对话框，引导用户去系统设置页开启录音权限。
     *
     * 弹窗取消无操作。
     */
    fun showDenyGuideDialog(activity: Activity) {
        // Activities that are not AppCompatActivity return without showing anything, because the
        // dialog needs a supportFragmentManager.
        val fragmentManager = (activity as? AppCompatActivity)?.supportFragmentManager ?: return
        NormalConfirmDialog.newInstance(
            Resource.getString(com.tmall.campus.permission.R.string.audio_guide_title),
            Resource.getString(com.tmall.campus.permission.R.string.permission_record_audio_content)
        ).setOnDismissListener { isConfirm ->
            if (isConfirm) {
                JumpPathUtils.openSettings(activity)
            }
        }.show(fragmentManager, "audio_record_permission")
    }

    /**
     * 创建音频转写任务并跳转到录音页
     *
     * @param courseName     课程名称或会议名称
     * @param templateId     模板 ID
     * @param templateName   模板名称
     */
    fun createTaskAndNavigate(
        activity: FragmentActivity,
        courseName: String?,
        templateId: Long?,
        templateName: String? = null,
        source: RecordSource = RecordSource.PHONE,
        deviceAddress: String? = null
    ) {
        // The phone, device-check and stop-then-create paths all use this method; source and
        // deviceAddress default to PHONE and null, so phone callers pass only the template.
        val viewModel = ViewModelProvider(activity)[AINoteViewModel::class.java]
        val baseActivity = activity as? BaseActivity
        activity.lifecycleScope.launch {
            try {
                baseActivity?.showLoading()
                // boundDeviceFor returns null for PHONE, so phone tasks are created with null
                // templateCode and deviceSn even when a device is bound.
                val boundDevice = boundDeviceFor(source)
                when (val result = viewModel.createTransTask(
                    groupName = courseName,
                    templateId = templateId,
                    templateCode = boundDevice?.templateCode,
                    deviceSn = boundDevice?.sn
                )) {
                    is CreateTaskResult.Success -> {
                        navigateTo(activity, result.task, courseName, templateName, source, deviceAddress)
                    }
                    is CreateTaskResult.StreamingExist -> {
                        // The original course name, template, source and device address are
                        // carried into the dialog, so a forced retry rebuilds the same request.
                        showConflictDialog(activity, result.existingNoteId, courseName, templateId, templateName, source, deviceAddress)
                    }
                    is CreateTaskResult.Failed -> {
                        // Only failures from the device source are logged to ClipLogger; both
                        // sources show the same server-error toast.
                        if (source == RecordSource.DEVICE) ClipLogger.reportError("record", "入口-建任务失败", "reason=接口失败")
                        ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast))
                    }
                }
            } finally {
                baseActivity?.hideLoading()
            }
        }
    }

    /** 录音中冲突确认弹窗：继续=强制创建跳转，取消=结束已有任务 */
    fun showConflictDialog(
        activity: FragmentActivity,
        existingNoteId: Long,
        groupName: String?,
        templateId: Long?,
        templateName: String?,
        source: RecordSource,
        deviceAddress: String?
    ) {
        if (activity.isFinishing || activity.supportFragmentManager.isStateSaved) return
        // Any dismissal leads to a server call: confirming retries creation, and every other
        // dismissal ends the existing task.
        NormalConfirmDialog.newInstance(
            Resource.getString(R.string.audio_trans_conflict_title),
            Resource.getString(R.string.audio_trans_conflict_content),
            Resource.getString(R.string.audio_trans_conflict_confirm),
            Resource.getString(com.tmall.campus.ui.R.string.btn_negative_text)
        ).apply { setContentGravity(Gravity.START) }
            .setOnDismissListener { isConfirm ->
                if (isConfirm) {
                    // Confirming passes existingNoteId to forceCreateTransTask, so the retry names
                    // the conflicting task alongside the new request.
                    forceCreateAndNavigate(activity, existingNoteId, groupName, templateId, templateName, source, deviceAddress)
                } else {
                    // Cancelling does not start a new recording; it only ends the existing task,
                    // passing the course name as its group name.
                    endExistingTask(activity, existingNoteId, groupName)
                }
            }
            .show(activity.supportFragmentManager, null)
    }

    /** 强制创建：带上已有任务 ID 重新创建任务并跳转 */
    fun forceCreateAndNavigate(
        activity: FragmentActivity,
        existingNoteId: Long,
        courseName: String?,
        templateId: Long?,
        templateName: String?,
        source: RecordSource,
        deviceAddress: String?
    ) {
        val viewModel = ViewModelProvider(activity)[AINoteViewModel::class.java]
        val baseActivity = activity as? BaseActivity
        activity.lifecycleScope.launch {
            try {
                baseActivity?.showLoading()
                val boundDevice = boundDeviceFor(source)
                // Only Success is handled specially: a StreamingExist or Failed result from a
                // forced create both show the server-error toast, so the conflict dialog never
                // reopens.
                when (val result = viewModel.forceCreateTransTask(
                    existingNoteId = existingNoteId,
                    groupName = courseName,
                    templateId = templateId,
                    templateCode = boundDevice?.templateCode,
                    deviceSn = boundDevice?.sn
                )) {
                    is CreateTaskResult.Success -> {
                        navigateTo(activity, result.task, courseName, templateName, source, deviceAddress)
                    }
                    else -> ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast))
                }
            } finally {
                baseActivity?.hideLoading()
            }
        }
    }

    /** 结束已有录音任务，不进入新录音 */
    fun endExistingTask(activity: FragmentActivity, existingNoteId: Long, groupName: String?) {
        activity.lifecycleScope.launch {
            // This is launched without showing loading, and the result of endAudioTransTask is not
            // read.
            AINoteRepository.endAudioTransTask(existingNoteId, 0L, groupName)
        }
    }

    /** 跳转到语音转写录音页 */
    fun navigateTo(
        activity: FragmentActivity,
        task: NoteTransTask,
        groupName: String?,
        templateName: String?,
        source: RecordSource,
        deviceAddress: String?
    ) {
        val meetingUrl = task.meetingJoinUrl
        // This is the same check as in navigateFromDevice: a null or empty meeting URL, or a
        // noteId that is not numeric, stops here with a toast.
        val noteId = task.noteId?.toLongOrNull()
        if (meetingUrl.isNullOrEmpty() || noteId == null) {
            if (source == RecordSource.DEVICE) ClipLogger.reportError("record", "入口-建任务失败", "reason=缺少会议地址或noteId")
            ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast))
            return
        }
        // group_name prefers the server's task.groupName and falls back to the caller's value; for
        // example, a task with a null groupName and courseName "Math" yields "Math".
        val bundle = bundleOf(
            "meeting_url" to meetingUrl,
            "note_id" to noteId,
            "group_name" to (task.groupName ?: groupName),
            "template_name" to templateName
        )
        // Only tasks from the device source get the source and device_address keys; on phone
        // navigation both keys are absent from the bundle.
        if (source == RecordSource.DEVICE) {
            bundle.putString("source", "device")
            bundle.putString("device_address", deviceAddress)
        }
        Router.navigation(activity, "/ainote/recording", bundle)
    }

    /** 设备录音态查询超时（ms）：超时按非设备录音处理 */
    private const val DEVICE_STATE_CHECK_TIMEOUT_MS = 1500L
}
