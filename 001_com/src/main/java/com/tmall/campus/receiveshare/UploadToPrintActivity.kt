/*
 * Takes a file shared into the app and runs it through an upload-to-print flow held in
 * UploadToPrintViewModel, showing each PrintState on screen. initData reads the shared Uri and
 * starts the view model, or sets FailFileError when no Uri is present. startWork observes the
 * state and picks one of three outcomes: progress text in the content layout, an error view, or
 * opening the print list page on success. refresh re-runs the step that matches the current retry
 * state.
 */
package com.tmall.campus.receiveshare

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.tmall.campus.imageloader.load
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.utils.extensions.launch

class UploadToPrintActivity : BaseActivity() {

    private val viewModel: UploadToPrintViewModel by lazy {
        ViewModelProvider(this).get(UploadToPrintViewModel::class.java)
    }

    private val iv by lazy { findViewById<ImageView>(R.id.iv) }
    private val tv by lazy { findViewById<TextView>(R.id.tv) }
    private val ll by lazy { findViewById<View>(R.id.ll) }

    override fun getLayoutId() = R.layout.activity_upload_to_print

    override fun initData() {
        super.initData()
        // The file arrives as a Uri under Intent.EXTRA_STREAM; when it is absent, nothing is
        // started and the screen goes straight to the file error state.
        val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        if (uri == null) {
            viewModel.state.value = PrintState.FailFileError
            return
        }
        launch {
            viewModel.start(uri)
        }
    }

    override fun initView() {
        super.initView()
        iv.load(R.drawable.print_upload)
        setRetryText(getString(com.tmall.campus.ui.R.string.trailing_load_retry))
    }

    override fun startWork() {
        super.startWork()
        viewModel.state.observe(this) {
            when (it) {
                // All four progress states share one layout and differ only in the state's own
                // text.
                PrintState.PreCheck, PrintState.Upload, PrintState.Encode, PrintState.AddToList -> {
                    ll.visible()
                    hideErrorView()
                    tv.text = it.text
                }

                PrintState.Success -> {
                    ll.visible()
                    hideErrorView()
                    // On Success the print list page is opened and this activity finishes, so it
                    // does not stay on the back stack.
                    gotoPrintList()
                }

                PrintState.PreCheckRetry,
                PrintState.UploadRetry,
                PrintState.EncodeRetry,
                PrintState.AddToListRetry -> {
                    ll.gone()
                    // Retry states pass true as the last showErrorView argument, while the Fail
                    // states below pass false.
                    showErrorView(R.drawable.ic_upload_fail, null, it.text, true)
                }

                PrintState.FailFileError,
                PrintState.FailFileOversize,
                PrintState.FailSpaceNotEnough,
                PrintState.FailFileInvalid,
                PrintState.FailNotSelectCampus,
                PrintState.Fail,
                -> {
                    ll.gone()
                    showErrorView(R.drawable.ic_upload_fail, null, it.text, false)
                }
            }
        }
    }

    private fun gotoPrintList() {
        openWebViewUrl(viewModel.getPrintListUrl())
        finish()
    }

    override suspend fun refresh(force: Boolean) {
        launch {
            // Each retry state resumes only its failed step; for example, UploadRetry calls upload
            // and skips preCheck. Any other state starts again from preCheck.
            when (viewModel.state.value) {
                PrintState.PreCheckRetry -> {
                    viewModel.preCheck()
                }
                PrintState.UploadRetry -> {
                    viewModel.upload()
                }
                PrintState.EncodeRetry -> {
                    viewModel.startEncode()
                }
                PrintState.AddToListRetry -> {
                    viewModel.addToPrintList()
                }
                else -> {
                    viewModel.preCheck()
                }
            }
        }
    }


    override fun getTrackPageName(): Nothing? {
        return null
    }
}
