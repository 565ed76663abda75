/*
 * Keeps the loaded expression packages and turns bracketed codes such as "[name]" in text into
 * inline images. Assigning packageList stamps each expression with its package code and rebuilds a
 * per-package name lookup, which getExpressionByName searches. replaceText builds a
 * SpannableString whose matched codes get square image spans sized from the view's text size,
 * trying four bundled PNGs before package covers read from file paths. replaceSingleExpression
 * instead shows one code as a Glide-loaded image in an ImageView, and setExpressionText runs
 * filterInvisibleText before replaceText so configured forbidden text is removed first.
 */
package com.tmall.campus.ui.expression

import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.ui.R
import com.tmall.campus.ui.expression.bean.Expression
import com.tmall.campus.ui.expression.bean.ExpressionPackage
import com.tmall.campus.ui.expression.bean.RecentlyList
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.widget.CenterImageSpan
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.kv.KVPreferences
import java.util.regex.Pattern

object ExpressionManager {

    /**
     * 禁止输入的内容
     */
    private val FORBIDDEN_PATTERN = ConfigUtils.readStringConfig("forbid_text_pattern", "").toRegex()
    const val DEFAULT_PACKAGE = "default"

    /**
     * 匹配表达式名字的正则表达式，去掉[]以读取表情包
     */
    const val PATTERN = "\\[(?!\\[)([^\\[\\]]+)(?<!\\])\\]"

    val expressionPath = "${AppInfo.application.filesDir.path}/expression"
    /**
     * Package code to (expression name to expression), filled only by the packageList setter and
     * holding only expressions with a non-empty name and cover.
     */
    private var expressionMap: HashMap<String, HashMap<String, Expression>> = HashMap()

    @Volatile
    var packageList: List<ExpressionPackage> = ArrayList()
        set(value) {
            // First pass copies the package code onto every expression of a package whose code is
            // not blank, so expressions know their package before the lookup maps are built.
            value.forEach { ep ->
                val code = ep.code
                if (!code.isNullOrBlank()) {
                    ep.expressionList?.forEach { expression ->
                        expression?.packageCode = code
                    }
                }
            }
            field = value
            value.forEach { ep ->
                val code = ep.code
                if (!code.isNullOrBlank()) {
                    // Within one package a repeated name keeps the last expression with that name.
                    val map = HashMap<String, Expression>()
                    ep.expressionList?.forEach { expression ->
                        if (expression != null
                            && expression.name.isNullOrEmpty().not()
                            && expression.cover.isNullOrEmpty().not()
                        ) {
                            map[expression.name.toString()] = expression
                        }

                    }
                    expressionMap[code] = map
                }
            }
        }

    /**
     * RECENT_SIZE is the capacity of a new RecentlyList; LINE_COUNT is how many recent items
     * RecentlyLayoutManager fits across the screen.
     */
    const val RECENT_SIZE = 10
    const val LINE_COUNT = 8
    /**
     * Image side is textSize times this, e.g. 40 px text gives 52 px images.
     */
    const val IMAGE_SIZE_SCALE = 1.3
    /**
     * Joined with the package code through a string template, so a null code gives the key
     * "recent_list_null".
     */
    const val KEY_RECENT_LIST = "recent_list_"

    @Volatile
    var canUse = false

    /**
     * Built-in names used by replaceSingleExpression, looked up before any package.
     */
    private var quickWebpMap: Map<String, Int> = mapOf(
        Pair(KEY_HUHU, R.drawable.wp_huhu),
        Pair(KEY_POKE_FACE, R.drawable.wp_poke_face),
        Pair(KEY_STICK_YOU, R.drawable.wp_stick_you),
        Pair(KEY_MUYU, R.drawable.wp_muyu)
    )

    /**
     * Built-in names used by the span-building replaceText, looked up before any package.
     */
    private var quickPngMap: Map<String, Int> = mapOf(
        Pair(KEY_HUHU, R.drawable.ic_emoji_huhu),
        Pair(KEY_POKE_FACE, R.drawable.ic_emoji_poke_face),
        Pair(KEY_STICK_YOU, R.drawable.ic_emoji_stick_you),
        Pair(KEY_MUYU, R.drawable.ic_emoji_muyu)
    )

    /**
     * Names are stored without brackets because lookups use the code with its brackets already
     * stripped.
     */
    const val KEY_HUHU = "呼呼"
    const val KEY_POKE_FACE = "戳一戳"
    const val KEY_STICK_YOU = "贴贴"
    const val KEY_MUYU = "功德+1"

    /**
     * Returns the first package whose code is DEFAULT_PACKAGE, or null.
     */
    fun getDefaultPackage(): ExpressionPackage? {
        return packageList.firstOrNull { it.code == DEFAULT_PACKAGE }
    }

    fun getPackage(code: String?): ExpressionPackage? {
        return packageList.firstOrNull { it.code == code }
    }

    /**
     * Returns the first hit while iterating a HashMap, so when two packages share a name the order
     * of packages in the map decides which one is returned; null if no package has it.
     */
    fun getExpressionByName(name: String): Expression? {
        var result: Expression? = null
        for ((_, expressionMap) in expressionMap) {
            if (expressionMap.containsKey(name)) {
                result = expressionMap[name]
                break
            }
        }
        return result
    }

    /**
     * A missing value reads as an empty string; a null parse result or any parse exception gives a
     * new empty RecentlyList of RECENT_SIZE.
     */
    fun getRecentlyListFromKV(code: String?): RecentlyList<Expression> {
        val json = KVPreferences.get("$KEY_RECENT_LIST$code", "")
        return try {
            JSON.parseObject(
                json,
                object : TypeReference<RecentlyList<Expression>>() {}) ?: RecentlyList(
                RECENT_SIZE
            )
        } catch (e: java.lang.Exception) {
            RecentlyList(
                RECENT_SIZE
            )
        }
    }

    /**
     * True only when the whole text is one code: "[smile]" is true, while "a[smile]" or "[smile] "
     * are false.
     */
    fun isSingleExpression(text: String?): Boolean {
        if (text.isNullOrBlank()) return false
        return Pattern.compile(PATTERN).matcher(text).run {
            matches() &&
                    start() == 0 &&
                    end() == text.length
        }
    }

    fun replaceText(tv: TextView, text: CharSequence?) {
        if (text.isNullOrBlank()) {
            tv.text = text
        } else {
            tv.text = replaceText(text, (tv.textSize * IMAGE_SIZE_SCALE).toInt())
        }
    }


    /**
     * Swaps the range [left, right) of the editable for the spanned version of text; blank text or
     * an empty or reversed range changes nothing.
     */
    fun replaceText(et: EditText, left: Int, right: Int, text: CharSequence?) {
        if (text.isNullOrBlank()) return
        if (left >= right) return
        replaceText(text, (et.textSize * IMAGE_SIZE_SCALE).toInt()).also {
            et.text.replace(left, right, it)
        }
    }

    /**
     * The raw text is set first so that every fallback path just makes the TextView visible again.
     */
    fun replaceSingleExpression(tv: TextView, iv: ImageView, text: String?) {
        tv.text = text
        if (text.isNullOrBlank()) {
            tv.visible()
            iv.gone()
            return
        }
        try {
            var key = Pattern.compile(PATTERN).matcher(text).run {
                // Only the first code found is shown; with no match group() throws, and the catch
                // below leaves the text visible.
                find()
                group()
            }
            key = key.substring(1, key.length - 1)
            val resId = quickWebpMap[key]
            if (resId != null) {
                Glide.with(iv.context)
                    .asDrawable()
                    .load(resId)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(iv)
                iv.visible()
                tv.gone()
            } else {
                // A package expression is loaded from its originPath, while the inline spans use
                // coverPath.
                val expression = getExpressionByName(key)
                if (expression == null) {
                    tv.visible()
                    iv.gone()
                } else {
                    Glide.with(iv.context)
                        .asDrawable()
                        .load(expression.originPath)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(iv)
                    iv.visible()
                    tv.gone()
                }
            }

        } catch (e: Exception) {
            tv.visible()
            iv.gone()
            e.printStackTrace()
        }
    }

    /**
     * Each match gets a span over the whole "[name]" run, so the image is drawn instead of the
     * code while the characters stay in the string. Unknown names, failed drawables or missing
     * files leave the code as text. Blank input, including whitespace only, returns an empty
     * string, and an exception stops the loop while keeping spans already set.
     */
    fun replaceText(text: CharSequence?, lineHeight: Int): SpannableString {
        if (text.isNullOrBlank()) {
            return SpannableString("")
        }
        val spannableString = SpannableString(text)
        try {
            Pattern.compile(PATTERN).matcher(text).run {
                while (find()) {
                    var key = group()
                    key = key.substring(1, key.length - 1)
                    val start = start()
                    val end = end()

                    val resId = quickPngMap[key]
                    if (resId != null) {
                        val drawable: Drawable? =
                            Resource.getDrawable(resId)
                        if (drawable != null) {
                            drawable.setBounds(0, 0, lineHeight, lineHeight)
                            spannableString.setSpan(
                                CenterImageSpan(drawable),
                                start,
                                end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }

                    } else {

                        val expression = getExpressionByName(key)
                        if (expression != null) {
                            val drawable: Drawable? = Drawable.createFromPath(expression.coverPath)
                            if (drawable != null) {
                                drawable.setBounds(0, 0, lineHeight, lineHeight)
                                spannableString.setSpan(
                                    CenterImageSpan(drawable),
                                    start,
                                    end,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }
                        }

                    }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return spannableString
    }

    /**
     * Plain text has each match replaced by one space and comes back as a String. Spanned text has
     * matches deleted through a SpannableStringBuilder so existing spans survive; index counts
     * characters already deleted to shift later matches, e.g. "ab##cd##" with "#+" deletes [2,4),
     * index becomes 2, then [4,6), leaving "abcd". Empty matches fail start < end and are skipped;
     * on any exception the result is the space-replaced String.
     */
    fun filterInvisibleText(text: CharSequence?): CharSequence? {
        if (text.isNullOrEmpty() || FORBIDDEN_PATTERN.pattern.isEmpty()) return text
        return when {
            text !is Spannable -> {
                FORBIDDEN_PATTERN.replace(text, " ")
            }
            else -> {
                try {
                    val builder = SpannableStringBuilder(text)
                    var index = 0
                    FORBIDDEN_PATTERN.findAll(text).forEach {
                        val start = it.range.start - index
                        val end = it.range.endInclusive + 1 - index
                        if (start >= 0 && end <= builder.length && start < end) {
                            builder.delete(start, end)
                            index += it.value.length
                        }
                    }
                    builder
                } catch (e: Exception) {
                    FORBIDDEN_PATTERN.replace(text, " ")
                }
            }
        }
    }
}

/**
 * Filtering runs first so forbidden text is gone before spans are placed.
 */
fun TextView.setExpressionText(text: CharSequence?) {
    ExpressionManager.replaceText(this, ExpressionManager.filterInvisibleText(text))
}

/** Shows [text] in [textView] with its expression codes drawn as images. */
@JvmName("setExpressionTextOn")
fun setExpressionText(textView: TextView, text: CharSequence?) = textView.setExpressionText(text)
