/*
 * An emoji panel that inserts expressions into bound edit texts as "[name]" text covered by an
 * image span. bindEditText gives each EditText a watcher that re-renders bracketed tokens typed or
 * pasted near a change through ExpressionManager.replaceText. Pager fragments and the recent strip
 * both call fill, and fill, the delete button and the watcher all share editTextWatcherMap, where
 * the focused field wins and otherwise the first bound one is used. The show and hide methods
 * switch the pager area rlBoard and the recent strip rvRecentBoard, and the pager area's height
 * follows the keyboard height.
 */
package com.tmall.campus.ui.expression

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.graphics.drawable.toDrawable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.getHostActivity
import com.tmall.campus.ui.visible
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.expression.bean.Expression
import com.tmall.campus.ui.expression.bean.ExpressionPackage
import com.tmall.campus.ui.widget.CenterImageSpan
import com.tmall.campus.utils.BaseSoftKeyBoardHelper
import com.tmall.campus.utils.extensions.getCurrentFragment

class ExpressionBoard @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
): FrameLayout(context, attrs, defStyle), BaseQuickAdapter.OnItemClickListener<Expression> {

    companion object {
        const val TAG = "ExpressionBoard"
        /**
         * LOOK_LENGTH has two uses: how far the watcher scans on each side of a change for
         * brackets, and the size the recent strip is topped up to.
         */
        const val LOOK_LENGTH = 10
    }

    /**
     * mutableMapOf keeps insertion order, so "first" in this map means the earliest bound field.
     */
    private val editTextWatcherMap = mutableMapOf<EditText, TextWatcher>()
    private lateinit var tabLayout: ExpressionTabLayout
    private lateinit var vp: ViewPager2
    private lateinit var adapter: FragmentAdapter
    private var packageList: List<ExpressionPackage>? = null
    private lateinit var ivDelete: ImageView
    private lateinit var rlBoard: RelativeLayout
    private lateinit var rvRecentBoard: RecyclerView
    private var recentBoardAdapter: ExpressionAdapter? = null
    /**
     * When this is false, showRecentBoard does nothing.
     */
    var haveRecentBoard: Boolean = false
    /**
     * Each fragment copies this value when it is created, so a later change reaches only fragments
     * created afterwards.
     */
    var previewWebp = false

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val root = LayoutInflater.from(context).inflate(R.layout.layout_emoji_board, this, true)
        tabLayout = root.findViewById(R.id.tab_layout)
        vp = root.findViewById(R.id.vp)
        ivDelete = root.findViewById(R.id.iv_delete)
        rlBoard = root.findViewById(R.id.rl_board)
        rvRecentBoard = root.findViewById(R.id.rv_recent_board)

        // Without a FragmentActivity host, setup stops here: the pager adapter, the recent
        // adapter, the tabs and the delete listener are never set.
        val activity = root.getHostActivity() as? FragmentActivity ?: return
        adapter = FragmentAdapter(activity)
        vp.adapter = adapter
        val defaultPackage = ExpressionManager.getDefaultPackage()
        recentBoardAdapter = ExpressionAdapter(defaultPackage, true)
        rvRecentBoard.adapter = recentBoardAdapter
        rvRecentBoard.layoutManager = RecentlyLayoutManager(context)
        recentBoardAdapter?.setOnItemClickListener(this)
        // FragmentAdapter reads packageList each time it is asked, so the list must be stored
        // before the tabs are attached to the pager.
        setPackageList(ExpressionManager.packageList)
        tabLayout.setUpWithViewPager2(vp)

        // Send a delete key to the focused (or first) bound edit text without triggering its watcher
        ivDelete.setOnClickListener {
            val et = editTextWatcherMap.keys.firstOrNull { it.isFocused } ?: editTextWatcherMap.keys.firstOrNull()
            et?.removeTextChangedListener(editTextWatcherMap[et])
            et?.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
            et?.addTextChangedListener(editTextWatcherMap[et])
        }
    }

    private fun setPackageList(tabContents: List<ExpressionPackage>) {
        this.packageList = tabContents
        tabLayout.setTabContentList(tabContents)
    }

    /**
     * A field must be bound here before fill or the delete button can target it.
     */
    fun bindEditText(et: EditText) {
        val tw = object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A count of zero means text was only removed, so there is no new text to render.
                if (count == 0) return
                // The watcher detaches itself so that the edits from replaceText and setSelection
                // do not call it again.
                et.removeTextChangedListener(this)
                try {
                    // Widen the changed range to the surrounding [name] tokens before re-rendering it
                    val selectionEnd = et.selectionEnd
                    // Example: in "ab[ok]" with "[ok]" just pasted (start 2, count 4), the
                    // backward scan covers indices 0 to 2 and finds '[' at 2, so begin is 2.
                    val search1Begin = kotlin.math.max(0, start - LOOK_LENGTH)
                    val search1End = start
                    // Scanning from start backwards finds the closest bracket first. A '[' starts
                    // the range at that token, and a ']' before start starts it just after the
                    // token that ends there; a ']' typed at start closes the token, so the scan
                    // goes on to its '['.
                    val begin = (search1Begin..search1End).reversed().firstNotNullOfOrNull {
                        when {
                            s?.getOrNull(it) == '[' -> it
                            s?.getOrNull(it) == ']' && it < start -> it + 1
                            else -> null
                        }
                    } ?: start
                    // The forward scan starts at the last inserted character. A '[' there ends the
                    // range before it, so a token just opened is left for later; a ']' is
                    // included. Continuing the example, it scans index 5 only, finds ']', and end
                    // is 6.
                    val search2Begin = start + count - 1
                    val search2End = kotlin.math.min(s?.length ?: 0, start + count + LOOK_LENGTH)
                    // If no bracket lies within LOOK_LENGTH, end falls back to start + count, the
                    // end of the inserted text.
                    val end = (search2Begin until search2End).firstNotNullOfOrNull {
                        when {
                            s?.getOrNull(it) == '[' -> it
                            s?.getOrNull(it) == ']' -> it + 1
                            else -> null
                        }
                    } ?: start + count
                    // Example: typing a lone '[' at start gives begin = start and end = start, so
                    // nothing is replaced until the token is closed.
                    if (begin < end) ExpressionManager.replaceText(et, begin, end, et.text.subSequence(begin, end))
                    // Puts the caret back where it was after the change, because replaceText may
                    // move it.
                    et.setSelection(selectionEnd)
                } catch (e: Exception) {
                    Logger.e(TAG, "replaceText error ${e.message}")
                }
                // The watcher is re-attached even when the replacement failed, so later changes
                // are still rendered.
                et.addTextChangedListener(this)
            }
        }
        editTextWatcherMap[et] = tw
        et.addTextChangedListener(tw)
    }

    /**
     * Builds one ExpressionFragment per package, and has no pages while packageList is null. Only
     * the activity constructor is used here.
     */
    inner class FragmentAdapter: FragmentStateAdapter {

        constructor(activity: FragmentActivity) : super(activity)
        constructor(fragment: Fragment) : super(fragment)
        constructor(fragmentManager: FragmentManager, lifecycle: Lifecycle) : super(
            fragmentManager,
            lifecycle
        )

        override fun getItemCount(): Int {
            return packageList?.size ?: 0
        }

        override fun createFragment(position: Int): ExpressionFragment {
            return ExpressionFragment.newInstance(packageList?.getOrNull(position)).apply {
                // Selections in any page go to fill, so they land in whichever bound field is
                // focused.
                onSelect = { expression, pkg ->
                    fill(expression, pkg)
                }
                previewWebp = this@ExpressionBoard.previewWebp
            }
        }
    }

    /**
     * Shows the pager area at once, hides the recent strip and refreshes the recent row of the
     * current page.
     */
    fun show() {
        visible()
        setBoardHeight()
        rlBoard.visible()
        rvRecentBoard.gone()
        updateRecentExpression()
    }

    private val animatePeriod = 100L

    /**
     * The grow animation runs only when the pager area was gone and has a positive height. Because
     * setBoardHeight runs first, h is the keyboard height.
     */
    fun animateShow() {
        visible()
        setBoardHeight()
        if (rlBoard.visibility == View.GONE) {
            val h = rlBoard.layoutParams.height
            if (h > 0) {
                ValueAnimator.ofInt(0, h).apply {
                    duration = animatePeriod
                    addUpdateListener {
                        // Example: with h = 800, a fraction of 0.25 sets the height to 200.
                        rlBoard.layoutParams.height = (h * it.animatedFraction).toInt()
                        // Assigning the same params object again makes the view lay itself out
                        // with the new height.
                        rlBoard.layoutParams = rlBoard.layoutParams
                    }
                }.start()
            }
        }
        rlBoard.visible()
        rvRecentBoard.gone()
        updateRecentExpression()
    }

    /**
     * Hides only the pager area; this view stays visible, so isShowingBoard then returns false.
     */
    fun hide() {
        rlBoard.gone()
    }

    /**
     * Shrinks the pager area to zero, then hides it. With no positive height, it is hidden at
     * once.
     */
    fun animateHide() {
        val h = rlBoard.layoutParams.height
        if (rlBoard.visibility == View.VISIBLE) {
            if (h > 0) {
                ValueAnimator.ofInt(h, 0).apply {
                    duration = animatePeriod
                    addUpdateListener {
                        rlBoard.layoutParams.height = (h * (1 - it.animatedFraction)).toInt()
                        rlBoard.layoutParams = rlBoard.layoutParams
                    }
                    addListener(object: AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            rlBoard.gone()
                            // Puts back the full height after hiding, so the next animateShow has
                            // a target to grow to.
                            rlBoard.layoutParams.height = h
                            rlBoard.layoutParams = rlBoard.layoutParams
                        }
                    })
                }.start()
            } else {
                rlBoard.gone()
            }
        }
    }

    /**
     * All recent items are kept, then the strip is topped up from the default package in order,
     * skipping duplicates, until it holds LOOK_LENGTH items. Example: 3 recents get 7 more.
     */
    fun showRecentBoard() {
        if (haveRecentBoard) {
            val recentList = mutableListOf<Expression>()
            try {
                val defaultPackage = ExpressionManager.getDefaultPackage()
                recentList.addAll(defaultPackage?.getRecentList()?.toList() ?: listOf())
                if (recentList.size < LOOK_LENGTH && defaultPackage != null) {
                    defaultPackage.expressionList?.forEach {
                        if (it != null && !recentList.contains(it) && recentList.size < LOOK_LENGTH) {
                            recentList.add(it)
                        }
                    }
                }
            } catch (e: Exception) {
                // After a failure, whatever was collected so far is still submitted.
                e.printStackTrace()
            }
            recentBoardAdapter?.submitList(recentList)
            rvRecentBoard.visible()
            rlBoard.gone()
        }
    }

    fun hideRecentBoard() {
        rvRecentBoard.gone()
    }

    /**
     * The recent strip does not count as showing the board.
     */
    fun isShowingBoard(): Boolean {
        return (visibility == View.VISIBLE) && (rlBoard.visibility == View.VISIBLE)
    }

    /**
     * Only the page now on screen is refreshed, and only with a FragmentActivity host.
     */
    private fun updateRecentExpression() {
        val activity = this.getHostActivity() as? FragmentActivity
        if (activity != null) {
            (vp.getCurrentFragment(activity.supportFragmentManager) as? ExpressionFragment)?.apply {
                updateRecentExpression()
            }
        }
    }

    /**
     * A keyboard height of zero or less leaves the current height as it is.
     */
    fun setBoardHeight() {
        val height = BaseSoftKeyBoardHelper.keyboardHeight
        if (height > 0) {
            val layoutParam = rlBoard.layoutParams
            if (layoutParam.height != height) {
                layoutParam.height = height
                rlBoard.layoutParams = layoutParam
            }
        }
    }

    /**
     * Does nothing without a package code, an expression name and a bound field, or when the cover
     * file cannot be decoded. The span covers "[name]", so the text keeps the name while the image
     * shows.
     */
    fun fill(expression: Expression, expressionPackage: ExpressionPackage) {
        val et = editTextWatcherMap.keys.firstOrNull { it.isFocused } ?: editTextWatcherMap.keys.firstOrNull()
        if (expressionPackage.code.isNullOrEmpty() || expression.name.isNullOrEmpty() || et == null) return
        val emojiName = "[${expression.name}]"
        val bitmap = BitmapFactory.decodeFile(expression.coverPath)
        if (bitmap != null) {
            try {
                // The image is a square 1.3 times the text size; for example, 40 px text gives a
                // 52 px image.
                val emojiHeight = (et.textSize * 1.3).toInt()
                val emojiBitmap = Bitmap.createScaledBitmap(bitmap, emojiHeight, emojiHeight, true)
                val drawable = emojiBitmap.toDrawable(resources)
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                val span = CenterImageSpan(drawable)
                val spannableContent = SpannableString(emojiName).apply {
                    setSpan(span, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                val begin = et.selectionStart
                val end = et.selectionEnd
                // The bound watcher stays attached here, so this insertion also goes through its
                // onTextChanged.
                et.text.replace(begin, end, spannableContent)
                if (!et.hasFocus()) et.requestFocus()
                // The caret moves to just after the inserted token.
                et.setSelection(begin + spannableContent.length)
            } catch (e: Exception) {
                Logger.e(TAG, "fill error: ${e.message}")
            }
        }
    }

    /**
     * Clicks on the recent strip fill from the default package and record the expression as
     * recent, which happens only when a default package exists.
     */
    override fun onClick(adapter: BaseQuickAdapter<Expression, *>, view: View, position: Int) {
        val expression = adapter.getItem(position)
        if (expression != null) {
            val defaultPackage = ExpressionManager.getDefaultPackage()
            if (defaultPackage != null) {
                fill(expression, defaultPackage)
                defaultPackage.addRecent(expression)
            }
        }
    }
}
