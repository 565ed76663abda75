/*
 * Keeps one trade-post draft in memory and also as JSON in KVPreferences, so it outlives the
 * process. applyDraft reads the memory copy first and falls back to parsing the stored JSON. In
 * both cases it prunes paidFiles in place to entries that still exist as a URI or a file path. A
 * logout handler, registered when the object is first used, wipes both copies through cleanDraft.
 * applyEditText restores the text with topic ranges colored.
 */
package com.tmall.campus.community.post

import android.content.Context
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import com.alibaba.fastjson.JSON
import com.taobao.login4android.broadcast.LoginAction
import com.tmall.campus.community.post.bean.SelectedTopic
import com.tmall.campus.community.post.bean.TradePostDraft
import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.kv.KVPreferences

object DraftManager {

    const val KEY_DRAFT = "trade_post_draft"

    @JvmField
    var postDraft: TradePostDraft? = null

    init {
        UserCenter.registerGlobalActionHandler { action, msg ->
            if (action == LoginAction.NOTIFY_LOGOUT) {
                //用户退出时
                cleanDraft()
            }
        }
    }

    fun keepDraft(draft: TradePostDraft) {
        postDraft = draft
        KVPreferences.put(KEY_DRAFT, JSON.toJSONString(draft))
    }

    fun applyDraft(context: Context): TradePostDraft? {
        var draft = postDraft?.apply {
            //已选文件校验真实性
            val filterFiles = arrayListOf<String>().apply {
                addAll(paidFiles ?: emptyList())
            }
            paidFiles?.clear()
            paidFiles?.addAll(filterValidFile(context, filterFiles))
        }
        if (draft == null) {
            try {
                // A draft loaded from storage is returned but not stored in postDraft, so later
                // calls parse it again. Parse errors are swallowed and yield null.
                draft = JSON.parseObject<TradePostDraft>(
                    KVPreferences.get(KEY_DRAFT, ""),
                    TradePostDraft::class.java
                )?.apply {
                    //已选文件校验真实性
                    val filterFiles = arrayListOf<String>().apply {
                        addAll(paidFiles ?: emptyList())
                    }
                    paidFiles?.clear()
                    paidFiles?.addAll(filterValidFile(context, filterFiles))
                }
            } catch (e: Exception) {
                //ignore
            }
        }
        return draft
    }

    fun filterValidFile(context: Context, files: List<String>): List<String> = arrayListOf<String>().apply {
        files.forEach {
            if (isFileValid(context, it)) {
                add(it)
            }
        }
    }

    fun isFileValid(context: Context, fileStr: String): Boolean {
        // Strings that parse as a URI are checked through the URI; anything else is treated as a
        // plain file path.
        return if (FileUtils.isStringAValidUri(fileStr)) {
            FileUtils.isUriExist(context, Uri.parse(fileStr))
        } else {
            FileUtils.isFilePathExist(fileStr)
        }
    }

    fun cleanDraft() {
        postDraft = null
        KVPreferences.remove(KEY_DRAFT)
    }

    fun applyEditText(content: String, topicList: List<SelectedTopic>?, editText: EditText) {
        if (topicList.isNullOrEmpty()) {
            editText.setText(content)
            return
        }
        var sb = SpannableStringBuilder(content)
        // setSpan throws when a topic's start or end falls outside the text or the two are
        // reversed. The catch then shows the plain text with no highlight.
        try {
            topicList.forEach {
                sb.setSpan(
                    ForegroundColorSpan(Resource.getColor(R.color.ct_ai_warning)),
                    it.indexTriple.first,
                    it.indexTriple.second,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            editText.setText(sb)
        } catch (e: Exception) {
            editText.setText(content)
        }
    }

}
