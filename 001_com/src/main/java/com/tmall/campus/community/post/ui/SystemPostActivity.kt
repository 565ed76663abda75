package com.tmall.campus.community.post.ui

import android.content.Context
import android.content.Intent
import android.widget.CheckBox
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.post.PublishType
import com.tmall.campus.community.post.adapter.SystemPostAdapter
import com.tmall.campus.community.post.bean.PostTemplate
import com.tmall.campus.community.post.bean.SystemPostRequest
import com.tmall.campus.community.post.config.PublishConfig
import com.tmall.campus.community.publish.AsyncPublishHelper
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.setOnThrottleClickListener

/** Template post: the user picks one of the template's system categories and posts it. */
class SystemPostActivity : BaseActivity() {
    private var selected: PostTemplate.SystemCategory? = null

    override fun getLayoutId() = R.layout.activity_system_post

    override fun getTrackPageName() = "Page_post_random"

    override fun initView() {
        val adapter = SystemPostAdapter(this).apply { onItemSelected = { selected = it } }
        findViewById<RecyclerView>(R.id.rv_system_post).apply {
            layoutManager = GridLayoutManager(context, 3)
            this.adapter = adapter
        }
        adapter.setData(PostUtils.getPostTemplate()?.systemPublishTemplate?.systemCategoryList?.filterNotNull().orEmpty())
        findViewById<android.view.View>(R.id.btn_post).setOnThrottleClickListener {
            val templateId = selected?.id ?: return@setOnThrottleClickListener
            val sameSchool = findViewById<CheckBox>(R.id.cb_same_school_visible).isChecked
            val config = intent.getParcelableExtra<PublishConfig>(KEY_CONFIG)
            AsyncPublishHelper.publishPost(PublishType.SYSTEM_POST,
                SystemPostRequest(1, templateId, SchoolUtils.campusId?.toLongOrNull(), sameSchool, config?.serverExtra))
            finish()
        }
    }

    companion object {
        private const val KEY_CONFIG = "publish_config"

        fun start(context: Context, config: PublishConfig?) {
            context.startActivity(Intent(context, SystemPostActivity::class.java).putExtra(KEY_CONFIG, config))
        }
    }
}
