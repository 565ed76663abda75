/*
 * Shows one photo-solve record as a list of messages. initData puts the "id" extra into the view
 * model. startWork and refresh then show loading and call getDetail. The observer set up in
 * initView either fills the adapter or clears it and shows an error view. Tapping an item's image
 * opens a preview of that single picture.
 */
package com.tmall.campus.messager.photosolve

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.didi.drouter.annotation.Router
import com.tmall.campus.apicenter.enableRetry
import com.tmall.campus.apicenter.getErrorIcon
import com.tmall.campus.apicenter.getErrorMsg
import com.tmall.campus.apicenter.getErrorTip
import com.tmall.campus.messager.R
import com.tmall.campus.photoselector.PhotoPreviewUtil
import com.chad.library.adapter4.QuickAdapterHelper
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers

@Router(path = "/photoSolve/detail")
class PhotoSolveDetailActivity : BaseActivity() {

    private val rv by lazy { findViewById<RecyclerView>(R.id.rv) }
    val viewModel by lazy { ViewModelProvider(this)[PhotoSolveDetailViewModel::class.java] }
    private val adapter = PhotoSolveMessageAdapter()

    override fun getLayoutId() = R.layout.activity_photo_solve_detail

    override fun getTrackPageName() = "page_photosolve_detail"

    override fun initView() {
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = QuickAdapterHelper.Builder(adapter)
            .build()
            .adapter
        adapter.addOnItemChildClickListener(R.id.iv) { _, _, pos ->

            val image =
                adapter.getItem(pos)?.localImagePath ?: adapter.getItem(pos)?.image ?: return@addOnItemChildClickListener

            PhotoPreviewUtil.previewPicture(
                this,
                0,
                listOf(image),
                false
            )

        }

        initObserver()
    }

    private fun initObserver() {
        viewModel.result.observe(this) {
            if (it?.isSuccessful() == true) {
                hideLoading()
                // Null entries are dropped before the list is submitted, so every row has data.
                adapter.submitList(it.data?.result?.filterNotNull())
            } else {
                // A failed response with a null code changes nothing: the old list and the loading
                // state both stay.
                it?.code?.also { code ->
                    adapter.submitList(null)
                    showErrorView(code.getErrorIcon(), code.getErrorMsg(), code.getErrorTip(), code.enableRetry())
                }
            }
        }
    }

    override fun initData() {
        // A missing or non-numeric extra falls back to id 0.
        viewModel.id = intent.getStringExtra("id")?.toLongOrNull() ?: 0
    }

    override fun startWork() {
        showLoading()
        viewModel.getDetail()
    }

    override suspend fun refresh(force: Boolean) {
        super.refresh(force)
        launch(Dispatchers.Main) {
            showLoading()
            viewModel.getDetail()
        }
    }

    fun gotoBottom() {
        // With fewer than two items nothing scrolls. It also returns early when the last row has
        // no laid-out view, since its height is needed for the offset.
        if (adapter.itemCount - 1 > 0) rv.layoutManager?.apply {
            val lm = this as? LinearLayoutManager ?: return
            val v = lm.findViewByPosition(adapter.itemCount - 1) ?: return
            // The offset puts the last row's bottom at the list's bottom: with a list 1000 high
            // and a row 200 high, the row's top lands at 800.
            lm.scrollToPositionWithOffset(adapter.itemCount - 1, rv.height - v.height)
        }
    }

}
