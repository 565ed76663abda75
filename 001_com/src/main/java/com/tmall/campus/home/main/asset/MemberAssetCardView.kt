/*
 * A ConstraintLayout card with a member header above a row of equal-width asset columns. It shows
 * three states: skeleton columns while loading, a retry panel on error, and rendered data.
 * showLoading, showError and setData each set isLoading, isError and hasRenderedData, and the
 * throttled card click reads these flags to decide between doing nothing, retrying and opening the
 * card. setData applies the theme, rebuilds the columns from the supported items, and blurs and
 * masks them when the user is not logged in. Every colour goes through parseColor, so a missing or
 * malformed value falls back to a built-in default.
 */
package com.tmall.campus.home.main.asset

import android.content.Context
import android.graphics.Color
import android.graphics.RenderEffect
import android.graphics.Shader
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.home.R
import com.tmall.campus.ui.R as UiR
import com.tmall.campus.home.main.bean.AssetData
import com.tmall.campus.home.main.bean.AssetItem
import com.tmall.campus.home.main.bean.AssetTheme
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.GlideCircleBorderTransform
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.user.UserCenter

/**
 * 我的资产卡片：头部（头像 / 标题 / 角标 / 箭头）+ 资产列。
 *
 * - 配色由 [AssetData.theme] 驱动，缺省或非法时走内置默认色；
 * - 资产列仅渲染 [AssetItem.isSupported] 的项：有 iconUrl 的以图标渲染，否则以文本渲染（钱包列金额补符号并缩字）；
 * - 未登录时资产列模糊并盖遮罩；API 31 及以上用 RenderEffect 模糊，以下仅用更不透明的遮罩。
 */
class MemberAssetCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : ConstraintLayout(context, attrs, defStyle) {

    // 先加载布局，下面的 findViewById 才能取到子 View
    init {
        // attachToRoot is true, so the layout's children become direct children of this card
        // rather than being wrapped in another root.
        LayoutInflater.from(context).inflate(R.layout.view_member_asset_card, this, true)
    }

    private val ivLeading: ImageView = findViewById(R.id.iv_member_leading)
    private val tvTitle: TextView = findViewById(R.id.tv_member_title)
    private val ivBadge: ImageView = findViewById(R.id.iv_member_badge)
    private val ivArrow: ImageView = findViewById(R.id.iv_member_arrow)
    private val vInner: View = findViewById(R.id.v_member_inner)
    private val llColumns: LinearLayout = findViewById(R.id.ll_member_columns)
    private val vMask: View = findViewById(R.id.v_member_mask)
    private val tvMaskTip: TextView = findViewById(R.id.tv_member_mask_tip)
    private val llError: LinearLayout = findViewById(R.id.ll_member_error)

    /**
     * At most one of these flags is true, because each public state method sets both of them.
     */
    private var isLoading = false
    private var isError = false

    /**
     * 是否已渲染过真实数据。
     * 加载中时据此决定是否回写默认头部与主题；异常态会将其重置（详见 [showLoading] / [showError]）。
     */
    private var hasRenderedData = false

    /**
     * Called with the AssetItem of the tapped column; a null callback makes column taps do
     * nothing.
     */
    var onAssetClick: ((AssetItem) -> Unit)? = null
    var onCardClick: (() -> Unit)? = null
    var onRetryClick: (() -> Unit)? = null

    init {
        // A tap on the card is ignored while loading, calls onRetryClick in the error state, and
        // otherwise calls onCardClick.
        setOnThrottleClickListener {
            if (isLoading) return@setOnThrottleClickListener
            if (isError) onRetryClick?.invoke() else onCardClick?.invoke()
        }
    }

    /**
     * 钱包列缩字：文本宽度超出 [tvValue] 可用内容宽（width - padding）时，字号降到 sp_12。
     *
     * - 已布局（`isLaidOut && !isLayoutRequested`）：立即量测并应用；
     * - 未布局：监听 `OnLayoutChange`，布局完成后量测并应用，随即移除监听。
     */
    private fun shrinkWalletIfOverflow(tvValue: TextView) {
        // A TextView inflated just now in renderAssets has not been laid out, so its width is
        // still zero; in that case the check waits for the listener below.
        if (tvValue.isLaidOut && !tvValue.isLayoutRequested) {
            val contentWidth = tvValue.width - tvValue.paddingLeft - tvValue.paddingRight
            // Example: width 100px with 8px padding on each side leaves 84px; a desired text width
            // of 90px exceeds that, so the size drops to sp_12. A width of zero or less never
            // shrinks the text.
            if (contentWidth > 0 && Layout.getDesiredWidth(tvValue.text, tvValue.paint) > contentWidth) {
                tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, Resource.getDimens(UiR.dimen.sp_12))
            }
            return
        }
        tvValue.addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
            ) {
                // The listener removes itself before measuring, so the shrink is checked only
                // once. Later layouts never shrink or restore the size again.
                v.removeOnLayoutChangeListener(this)
                val contentWidth = tvValue.width - tvValue.paddingLeft - tvValue.paddingRight
                if (contentWidth > 0 && Layout.getDesiredWidth(tvValue.text, tvValue.paint) > contentWidth) {
                    tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, Resource.getDimens(UiR.dimen.sp_12))
                }
            }
        })
    }

    /** 加载中：显示骨架列 */
    fun showLoading() {
        isError = false
        isLoading = true
        // When data has already been shown, a refresh keeps the current header and colours and
        // replaces only the columns with skeletons.
        if (!hasRenderedData) {
            // 仅在未渲染过真实数据时置默认头部与默认配色
            showDefaultHeader()
            applyTheme(null)
        }
        // This resets the blur, alpha and mask that a logged-out setData may have left, so the
        // skeleton is shown clear.
        clearBlur()
        llColumns.alpha = 1f
        vMask.gone()
        tvMaskTip.gone()
        llError.gone()
        renderSkeleton()
    }

    /** 异常态 */
    fun showError() {
        isLoading = false
        isError = true
        // 重置标记，下次加载中回到默认态
        hasRenderedData = false
        showDefaultHeader()
        // 复位到默认配色，避免残留上次下发的颜色
        applyTheme(null)
        // 异常态不展示资产列（含骨架）
        llColumns.removeAllViews()
        llColumns.alpha = 1f
        clearBlur()
        vMask.gone()
        tvMaskTip.gone()
        // With isError set, the next card tap is sent to onRetryClick.
        llError.visible()
    }

    /** 默认头部（加载中 / 异常共用）：默认头像 + 「升级会员」文案 + 默认灰色箭头 */
    private fun showDefaultHeader() {
        ivLeading.setImageResource(UiR.drawable.ic_avatar)
        tvTitle.text = Resource.getString(R.string.personal_assets_upgrade_member)
        ivBadge.gone()
        ivArrow.visible()
        ivArrow.setImageResource(UiR.drawable.ic_right_grayarrow)
    }

    /** 骨架列：按 [SKELETON_LABELS] 逐列显示标签占位，等宽横排 */
    private fun renderSkeleton() {
        llColumns.removeAllViews()
        // There are always three placeholder columns in SKELETON_LABELS order, however many items
        // the real data will have.
        SKELETON_LABELS.forEach { labelRes ->
            val col = LayoutInflater.from(context)
                .inflate(R.layout.item_asset_skeleton_column, llColumns, false)
            col.findViewById<TextView>(R.id.tv_skeleton_label).setText(labelRes)
            // A width of 0 with weight 1 gives every column the same share of the row.
            llColumns.addView(col, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        }
    }

    /**
     * 渲染真实数据。
     * - 头像取 [UserCenter.getAvatarUrl]，为空或空白时用 [UserCenter.getDefaultAvatar]，带白色圆形描边；
     * - 标题、角标、箭头取下发值，角标缺省隐藏，箭头缺省用默认灰色箭头；
     * - 配色取 [AssetData.theme]，资产列见 [renderAssets]；
     * - 未登录时资产列降低不透明度、模糊并显示遮罩与提示。
     */
    fun setData(data: AssetData) {
        isLoading = false
        isError = false
        llError.gone()
        // Set before rendering, so a later showLoading keeps this header instead of the default
        // one.
        hasRenderedData = true

        // A blank URL counts as missing, so the default avatar is used for both null and
        // whitespace-only values.
        val avatar = UserCenter.getAvatarUrl()?.takeIf { it.isNotBlank() }
            ?: UserCenter.getDefaultAvatar()
        // The avatar gets a circular crop with a white border dp_0_5 wide.
        ivLeading.load(avatar, transformation = GlideCircleBorderTransform(Resource.getDimens(UiR.dimen.dp_0_5), Color.WHITE))

        // 标题取下发文案；尾部角标按下发渲染，缺省隐藏
        tvTitle.text = data.headerText ?: ""
        if (data.headerSuffixIcon.isNullOrBlank()) ivBadge.gone() else {
            ivBadge.visible()
            ivBadge.load(data.headerSuffixIcon)
        }
        // 下发箭头优先，无则用默认灰色箭头
        ivArrow.visible()
        // A blank headerArrow falls back to the local grey arrow resource; otherwise the arrow
        // image is loaded from the given URL.
        if (data.headerArrow.isNullOrBlank()) ivArrow.setImageResource(UiR.drawable.ic_right_grayarrow)
        else ivArrow.load(data.headerArrow)

        applyTheme(data.theme)
        renderAssets(data)

        // 已登录直接展示资产列；未登录时模糊并显示遮罩与提示
        if (UserCenter.isLoginSync()) {
            llColumns.alpha = 1f
            clearBlur()
            vMask.gone()
            tvMaskTip.gone()
        } else {
            llColumns.alpha = 0.64f
            applyBlur()
            vMask.visible()
            tvMaskTip.visible()
        }
    }

    /** 模糊资产列：API 31 及以上用 RenderEffect 并配半透明遮罩，以下仅用更不透明的遮罩。 */
    private fun applyBlur() {
        // RenderEffect and setRenderEffect exist only from API 31 (S).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            llColumns.setRenderEffect(RenderEffect.createBlurEffect(BLUR_RADIUS_PX, BLUR_RADIUS_PX, Shader.TileMode.CLAMP))
            // The blur hides most of the detail, so the mask drawable used with it is lighter than
            // the fallback one.
            vMask.setBackgroundResource(R.drawable.bg_80ffffff_corner_12)
        } else {
            // Without blur, the denser mask drawable alone has to hide the column content.
            vMask.setBackgroundResource(R.drawable.bg_faffffff_corner_12)
        }
    }

    private fun clearBlur() {
        // Below API 31, applyBlur never set an effect, so there is nothing to clear. Callers hide
        // vMask themselves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            llColumns.setRenderEffect(null)
        }
    }

    /**
     * 应用主题配色，缺省或非法时走默认色：
     * - 卡片背景：[AssetTheme.borderColor] 纯色，dp_12 圆角；
     * - [vInner]：[AssetTheme.assetListBgColor] 铺底，dp_12 圆角，1px [AssetTheme.borderColor] 描边；
     * - 标题文字色：[AssetTheme.headerTextColor]。
     */
    private fun applyTheme(theme: AssetTheme?) {
        // The border colour is used both as the card fill and as the inner panel's stroke, so one
        // value frames the list.
        val border = parseColor(theme?.borderColor, "#FFF8ED")
        val listBg = parseColor(theme?.assetListBgColor, "#FFFFFF")
        val radius = Resource.getDimens(UiR.dimen.dp_12)
        background = GradientDrawable().apply {
            setColor(border)
            cornerRadius = radius
        }
        vInner.background = GradientDrawable().apply {
            setColor(listBg)
            cornerRadius = radius
            // The stroke width is 1 in raw pixels, not dp, so it stays one pixel thick on every
            // screen density.
            setStroke(1, border)
        }
        tvTitle.setTextColor(parseColor(theme?.headerTextColor, "#4A3523"))
    }

    /**
     * 按下发 [AssetData.assetList] 渲染资产列（等宽横排），跳过不支持的项。
     * 有 iconUrl 的列显示图标、隐藏文本；否则显示文本，钱包列经 [buildWalletText] 处理并在溢出时缩字。
     * 文字色取 [AssetData.theme] 的 assetTextColor / assetTitleColor，缺省走默认色。点击回调 [onAssetClick]。
     */
    private fun renderAssets(data: AssetData) {
        llColumns.removeAllViews()
        val textColor = parseColor(data.theme?.assetTextColor, "#694433")
        // The eight-digit default is in #AARRGGBB form, so the label colour carries an alpha
        // component.
        val titleColor = parseColor(data.theme?.assetTitleColor, "#A6694433")
        // A null assetList leaves the row empty. Unsupported items are dropped before inflating,
        // so the remaining columns close up and share the width.
        data.assetList?.filter { it.isSupported() }?.forEach { item ->
            val col = LayoutInflater.from(context)
                .inflate(R.layout.item_asset_column, llColumns, false)
            val ivAssetIcon = col.findViewById<ImageView>(R.id.iv_asset_icon)
            val tvValue = col.findViewById<TextView>(R.id.tv_asset_value)
            val tvLabel = col.findViewById<TextView>(R.id.tv_asset_label)
            val icon = item.iconUrl
            // A column shows either a remote icon or text, never both; an icon URL that is present
            // but blank also falls through to text.
            if (icon.isNullOrBlank()) {
                ivAssetIcon.gone()
                tvValue.visible()
                val valueText = when (item.assetType) {
                    "wallet" -> buildWalletText(item.assetText)
                    else -> item.assetText.orEmpty()
                }
                tvValue.text = valueText
                // Only wallet values are checked for overflow; other text keeps its layout size.
                if (item.assetType == "wallet") shrinkWalletIfOverflow(tvValue)
            } else {
                ivAssetIcon.visible()
                ivAssetIcon.load(icon)
                tvValue.gone()
            }
            // The text colour is applied even when tvValue is hidden, so the column's styling is
            // the same whichever way it renders.
            tvValue.setTextColor(textColor)
            tvLabel.text = item.title.orEmpty()
            tvLabel.setTextColor(titleColor)
            col.setOnThrottleClickListener { onAssetClick?.invoke(item) }
            llColumns.addView(col, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        }
    }

    /** 钱包金额：未以 ¥ / ￥ 开头时补 ¥；符号与小数部分用 sp_12 小字号。 */
    private fun buildWalletText(walletAmount: String?): CharSequence {
        // A blank amount yields empty text, so no currency symbol is shown on its own.
        if (walletAmount.isNullOrBlank()) return ""
        // Both the half-width and full-width yen signs are accepted as an existing prefix and kept
        // unchanged; any other text gets the half-width sign added in front.
        val normalized = if (walletAmount.startsWith("\u00a5") ||
            walletAmount.startsWith("\uffe5")
        ) {
            walletAmount
        } else {
            "\u00a5$walletAmount"
        }
        val spannable = SpannableString(normalized)
        // AbsoluteSizeSpan takes whole pixels here, so the dimension is truncated to an Int.
        val smallSize = Resource.getDimens(UiR.dimen.sp_12).toInt()
        // The range 0 to 1 always covers the currency symbol, whether it was already there or
        // added above.
        spannable.setSpan(AbsoluteSizeSpan(smallSize), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val dotIndex = normalized.indexOf('.')
        // Example: "12.50" becomes "¥12.50"; the dot is at index 3, so ".50" is made small and
        // "12" keeps the full size. "¥100" has no dot, so only the symbol is small. Index 0 is
        // always the symbol, so a dot there is not possible.
        if (dotIndex > 0) {
            spannable.setSpan(
                AbsoluteSizeSpan(smallSize),
                dotIndex,
                normalized.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannable
    }

    /** 安全解色：null / 空白 / 非法格式走默认色，不抛。 */
    private fun parseColor(value: String?, default: String): Int {
        // A null, blank or malformed value returns the parsed default and never throws; the
        // default string itself is assumed to parse.
        return value?.takeIf { it.isNotBlank() }?.let {
            runCatching { Color.parseColor(it) }.getOrElse { Color.parseColor(default) }
        } ?: Color.parseColor(default)
    }

    companion object {
        /**
         * The array order sets the left-to-right order of the skeleton labels.
         */
        private val SKELETON_LABELS = intArrayOf(
            R.string.flower_farm_title,
            R.string.personal_assets_coupon,
            R.string.personal_assets_wallet,
        )
        // 模糊半径 6dp
        private val BLUR_RADIUS_PX = Resource.getDimens(UiR.dimen.dp_6)
    }
}
