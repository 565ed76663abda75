/*
 * Hosts a CustomPostFragment for a single hot topic, along with a back button, an AI switch and a
 * flash animation that plays once. The topic arrives as a Parcelable intent extra put there by
 * start. initData reads it into hotTopic, and initView then binds the views, adds the fragment
 * with that topic as its argument, wires the clicks and starts the animation. The fragment only
 * receives the topic if initData has run before initView. Tapping the switch calls onSwitchAi on
 * every CustomPostFragment that the fragment manager holds.
 */
package com.tmall.campus.community.topic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.community.R
import com.tmall.campus.community.post.ui.CustomPostFragment
import com.tmall.campus.community.topic.bean.HotTopic
import com.tmall.campus.ui.base.BaseActivity
import common.lib.core.view.PagUtils
import common.lib.core.view.ViewUtils
import common.lib.core.community.PageTracker
import common.lib.core.community.post.page.PostPageListener
import org.libpag.PAGView

class TopicPostActivity : BaseActivity() {

    private var hotTopic: HotTopic? = null

    private lateinit var customPostFragment: CustomPostFragment

    override fun getLayoutId(): Int = R.layout.activity_topic_post

    override fun initData() {
        if (intent.hasExtra(TOPIC_KEY)) {
            val topic = intent.getParcelableExtra<Parcelable?>(TOPIC_KEY)
            // A missing or non-HotTopic extra leaves hotTopic null, and the fragment then gets an
            // empty Bundle.
            if (topic is HotTopic) {
                hotTopic = topic
            }
        }
    }

    override fun initView() {
        flContainer = findViewById(R.id.fl_container)
        switchAiLayout = findViewById(R.id.cl_switch_ai)
        pagFlash = findViewById(R.id.pag_ai_flash)
        backLayout = findViewById(R.id.ll_back)

        // The AI switch stays visible only when PageTracker reports that AI is enabled.
        if (!PageTracker.isAiEnabled()) {
            ViewUtils.hide(switchAiLayout)
        }

        addPostFragment()
        initListeners()
        setupFlashAnimation()
    }

    private fun addPostFragment() {
        val args = Bundle().apply {
            hotTopic?.let {
                putParcelable("arg_topics", it)
            }
        }
        customPostFragment = CustomPostFragment().apply {
            arguments = args
        }
        supportFragmentManager.beginTransaction().apply {
            add(R.id.fl_container, customPostFragment)
            commit()
        }
    }

    private fun initListeners() {
        ViewUtils.setOnClick(backLayout) {
            finish()
        }
        ViewUtils.setOnClick(switchAiLayout) {
            refreshPostFragments()
        }
    }

    private fun refreshPostFragments() {
        // Iterates over all attached fragments rather than the stored customPostFragment field,
        // and casts each CustomPostFragment to PostPageListener.
        for (fragment in supportFragmentManager.fragments) {
            if (fragment is CustomPostFragment) {
                (fragment as PostPageListener).onSwitchAi()
            }
        }
    }

    private fun setupFlashAnimation() {
        pagFlash.setPath("assets://pag/AI_slogan_flash.pag")
        pagFlash.setRepeatCount(1)
        PagUtils.play(pagFlash)
    }

    companion object {
        private const val TOPIC_KEY = "key_post_topic"

        fun start(context: Context, hotTopic: HotTopic?) {
            val intent = Intent(context, TopicPostActivity::class.java)
            // A null topic adds no extra, so the hasExtra check in initData fails.
            if (hotTopic != null) {
                intent.putExtra(TOPIC_KEY, hotTopic)
            }
            context.startActivity(intent)
        }
    }

    override fun getPageName(): String? {
        return null
    }
    private lateinit var flContainer: FrameLayout
    private lateinit var switchAiLayout: ConstraintLayout
    private lateinit var pagFlash: PAGView
    private lateinit var backLayout: LinearLayout
}
