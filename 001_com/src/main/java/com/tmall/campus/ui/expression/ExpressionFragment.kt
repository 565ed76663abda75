/*
 * Shows one expression package as two eight-column grids: a recent row capped at eight items and a
 * full list. Tapping an item picks it, and long-pressing previews it. newInstance puts the package
 * into the fragment arguments, and initData reads it back; the lazy adapters capture whatever
 * package is set when they are first used. A tap forwards the item and package to onSelect and
 * records the item as recent, and onResume redraws the recent row. A long press opens a popup
 * preview, which onTouch closes when the finger lifts or the gesture is cancelled.
 */
package com.tmall.campus.ui.expression

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.expression.bean.Expression
import com.tmall.campus.ui.expression.bean.ExpressionPackage
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.DeviceUtils
import java.io.File
import kotlin.math.min

class ExpressionFragment : BaseFragment(),
    BaseQuickAdapter.OnItemClickListener<Expression>, BaseQuickAdapter.OnItemLongClickListener<Expression>,
    View.OnTouchListener {

    private lateinit var rvRecent: RecyclerView
    private lateinit var rvAll: RecyclerView
    private lateinit var tvRecent: TextView
    private var expressPackage: ExpressionPackage? = null
    /**
     * Receives the tapped expression together with its package.
     */
    var onSelect: ((Expression, ExpressionPackage) -> Unit)? = null
    /**
     * When true, the preview loads originPath through Glide with a cross-fade; otherwise it loads
     * coverPath.
     */
    var previewWebp = false
    private var popupWindow: PopupWindow? = null

    /**
     * Built from expressPackage as it is at first access, so touching either adapter before
     * initData leaves it holding null.
     */
    val recentAdapter by lazy {
        ExpressionAdapter(expressPackage)
    }
    val allAdapter by lazy {
        ExpressionAdapter(expressPackage)
    }

    override fun getFragmentLayoutId() = R.layout.fragment_expression

    override fun initData() {
        expressPackage = arguments?.getSerializable(KEY_DATA) as? ExpressionPackage
    }

    override fun initView(contentView: View) {
        rvRecent = contentView.findViewById(R.id.rv_recent)
        rvAll = contentView.findViewById(R.id.rv_all)
        tvRecent = contentView.findViewById(R.id.tv_recent)
        // The span of 8 must match the position % 8 column test in onLongClick.
        rvRecent.layoutManager = GridLayoutManager(contentView.context, 8)
        recentAdapter.setOnItemClickListener(this)
        recentAdapter.setOnItemLongClickListener(this)
        recentAdapter.setOnItemTouchListener(this)
        rvRecent.adapter = recentAdapter
        rvAll.layoutManager = GridLayoutManager(contentView.context, 8)
        allAdapter.setOnItemClickListener(this)
        allAdapter.setOnItemLongClickListener(this)
        allAdapter.setOnItemTouchListener(this)
        rvAll.adapter = allAdapter
        showExpression()
    }

    fun updateRecentExpression() {
        val recent = expressPackage?.getRecentList()
        // For example, 12 recent items show the first 8; an empty or missing list clears the grid
        // and hides the header.
        if (recent != null && recent.size() > 0) {
            val data = recent.toList()
            recentAdapter.submitList(data.subList(0, min(data.size, 8)))
            tvRecent.visible()
        } else {
            recentAdapter.submitList(null)
            tvRecent.gone()
        }
    }

    override fun onResume() {
        super.onResume()
        updateRecentExpression()
    }

    fun showExpression() {
        val data = arrayListOf<Expression>()
        expressPackage?.expressionList?.forEach {
            // Null entries and unnamed entries are skipped, so adapter positions count only named
            // expressions.
            if (it?.name != null) data.add(it)
        }
        allAdapter.submitList(data)
    }

    override fun onClick(adapter: BaseQuickAdapter<Expression, *>, view: View, position: Int) {
        val item = adapter.getItem(position) ?: return
        // If onSelect is null, the package argument is never evaluated and addRecent still runs;
        // if the package is null, the method returns before anything is recorded.
        onSelect?.invoke(item, expressPackage ?: return)
        // The recent grid is not redrawn here; updateRecentExpression does that, for example from
        // onResume.
        expressPackage?.addRecent(item)

    }

    override fun onLongClick(adapter: BaseQuickAdapter<Expression, *>, view: View, position: Int): Boolean {
        val item = adapter.getItem(position) ?: return false
        val iv: ImageView
        val tv: TextView
        val width = Resource.getDimens(R.dimen.dp_95).toInt()
        val height = Resource.getDimens(R.dimen.dp_124).toInt()

        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // Places the popup top height + 75 px above the cell's on-screen top.
        val y = location[1] - height - 75
        // Preview bubble is anchored differently for the first, last and middle grid columns
        val x = when (position % 8) {
            0 -> {
                val previewView = layoutInflater.inflate(R.layout.layout_expression_pre_left, null)
                iv = previewView.findViewById(R.id.iv)
                tv = previewView.findViewById(R.id.tv)
                // First column: the popup is pinned near the left screen edge, whatever the cell's
                // x.
                Resource.getDimens(R.dimen.dp_6).toInt() - 70
            }
            7 -> {
                val previewView = layoutInflater.inflate(R.layout.layout_expression_pre_right, null)
                iv = previewView.findViewById(R.id.iv)
                tv = previewView.findViewById(R.id.tv)
                // Last column: the popup's right edge is aligned to the screen width.
                DeviceUtils.getScreenWidth() - width - 70
            }
            else -> {
                val previewView = layoutInflater.inflate(R.layout.layout_expression_pre_mid, null)
                iv = previewView.findViewById(R.id.iv)
                tv = previewView.findViewById(R.id.tv)
                // Centres the popup over the cell; with cell x 400, cell width 90 and popup width
                // 285, x = 400 + 45 - 142 - 66 = 237.
                location[0] + view.width / 2 - width / 2 - 66
            }
        }

        if (previewWebp) {
            Glide.with(iv.context).asDrawable().load(File(item.originPath))
                .transition(DrawableTransitionOptions.withCrossFade()).into(iv)
        } else {
            iv.load(File(item.coverPath))
        }
        tv.text = item.name

        // The inflated layout has no parent, so rootView is its own root and becomes the popup
        // content.
        popupWindow = PopupWindow(iv.rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        popupWindow?.isOutsideTouchable = true
        // With clipping off, x and y values off-screen are not pulled back inside the screen
        // bounds.
        popupWindow?.isClippingEnabled = false
        popupWindow?.showAtLocation(view, Gravity.NO_GRAVITY, x, y)
        return true
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Consumes the event only when a visible popup is dismissed; otherwise returns false so
        // normal click handling continues.
        if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) {
            popupWindow?.let {
                if (it.isShowing) {
                    it.dismiss()
                    return true
                }
            }
        }
        return false
    }

    override fun getPageName() = null

    companion object {
        /**
         * Bundle key shared by newInstance and initData.
         */
        const val KEY_DATA = "data"
        fun newInstance(expressPackage: ExpressionPackage?): ExpressionFragment {
            val fragment = ExpressionFragment()
            val bundle = Bundle()
            bundle.putSerializable(KEY_DATA, expressPackage)
            fragment.arguments = bundle
            return fragment
        }
    }
}
