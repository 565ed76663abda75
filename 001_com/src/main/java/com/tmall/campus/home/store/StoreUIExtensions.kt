/*
 * Formats store prices and promotion tags on TextViews by giving parts of a string different text
 * sizes. handlePriceUI and handleCouponValueUI choose the sizes and the cut points: one cut after
 * the first character, or a second cut at the first dot. They pass these to
 * splitDifferentSizeByIndex or splitDifferentSizeByIndexList, which build a SpannableString and
 * set it as the text. initOperationText styles a tag from a PromotionDesc on a rounded, coloured
 * background.
 */
package com.tmall.campus.home.store

import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.widget.TextView

import com.tmall.campus.ui.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.utils.extensions.correctDp

/**
 * These top-level values are computed once, when this file's class is first used, from dimension
 * resources or correctDp conversions.
 */
val margin0_5 = Resource.getDimens(R.dimen.dp_0_5)
val margin1 = Resource.getDimens(R.dimen.dp_1)
val margin2 = 2.correctDp
val margin4 = 4.correctDp
val margin5 = 5.correctDp
val margin6 = 6.correctDp
val margin7_5 = 7.5f.correctDp
val margin8 = Resource.getDimens(R.dimen.dp_8)
val margin8_5 = Resource.getDimens(R.dimen.dp_8_5)
val margin9_5 = 9.5f.correctDp
val margin12 = Resource.getDimens(R.dimen.dp_12)
val margin16 = Resource.getDimens(R.dimen.dp_16)
val margin13_5 = 13.5f.correctDp
val margin20 = 20.correctDp
val margin24 = Resource.getDimens(R.dimen.dp_24)
val margin25 = 25.correctDp
val margin28 = 28.correctDp
val margin32 = 32.correctDp
val margin40 = 40.correctDp
val margin50 = 50.correctDp
val margin68 = Resource.getDimens(R.dimen.dp_68)
val margin75 = Resource.getDimens(R.dimen.dp_75)
val margin78 = Resource.getDimens(R.dimen.dp_78)
val margin101 = 101.correctDp
val margin113 = Resource.getDimens(R.dimen.dp_113)
val margin120 = 120.correctDp
val margin250 = 250.correctDp

fun TextView.splitDifferentSizeByIndex(
    beforeSize: Int, afterSize: Int, splitIndex: Int, wholeText: String, needBoldStyle: Boolean
) {
    // A cut past the end returns without changing the text. A negative cut passes this check,
    // makes setSpan throw, and the catch leaves the old text in place.
    if (wholeText.length < splitIndex) {
        return
    }
    try {
        val ssb = SpannableString(wholeText)
        // For example, a cut of 1 on a five-character text gives [0,1) at beforeSize and [1,5) at
        // afterSize.
        ssb.setSpan(
            AbsoluteSizeSpan(beforeSize),
            0,
            splitIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        ) // beforeSize

        ssb.setSpan(
            AbsoluteSizeSpan(afterSize),
            splitIndex,
            wholeText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        if (needBoldStyle) {
            // The bold span starts at 1, so the leading character (the currency sign in the price
            // helpers) stays regular weight.
            ssb.setSpan(StyleSpan(Typeface.BOLD), 1, wholeText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        text = ssb
    } catch (e: Exception) {
    }
}

fun TextView.splitDifferentSizeByIndexList(
    textSizeList: List<Int>,
    indexList: List<Int>,
    wholeText: String,
    needBoldStyle: Boolean
) {
    // Each segment needs one size, and n cuts make n+1 segments. Only the last cut is checked
    // against the text length.
    if (textSizeList.size != indexList.size + 1) {
        return
    }
    if (wholeText.length < indexList[indexList.size - 1]) {
        return
    }
    try {
        val ssb = SpannableString(wholeText)
        var spanStart = 0
        textSizeList.forEachIndexed { index, textSize ->
            val splitIndex = if (index == textSizeList.size - 1) wholeText.length else indexList[index]
            // An indexOfFirst miss (-1) in the list skips that span, but spanStart still moves to -1
            // below, so the next setSpan throws and the catch leaves the text unchanged.
            if (splitIndex == -1) return@forEachIndexed
            // Trace with cuts [1,4] on seven characters: the spans are [0,1), then [1,4), then the
            // last segment from 4 to the end at 7.
            ssb.setSpan(AbsoluteSizeSpan(textSize), spanStart, splitIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The last segment has no cut after it, so indexList is not read for that pass.
            if (index == textSizeList.size - 1) return@forEachIndexed
            spanStart = indexList[index]
        }
        if (needBoldStyle) {
            ssb.setSpan(StyleSpan(Typeface.BOLD), 1, wholeText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        text = ssb
    } catch (e: Exception) {
        e.message
    }
}

/**
 * Returns true only when there is a dot and at least three characters before the first dot:
 * "123.4" gives true, while "12.5" and "1234" give false.
 */
fun integerMoreThanThreeDigits(price: String): Boolean {
    val integer = price.split(".")
    if (integer.size <= 1) {
        return false
    }
    return integer[0].length >= 3
}

fun TextView.handleCouponValueUI(
    price: String,
    needBoldStyle: Boolean = false
) {
    // The price goes through a string resource and is read back, so the cut points refer to the
    // formatted text.
    text = Resource.getString(com.tmall.campus.home.R.string.store_membership_origin_price, price)
    val result = text.toString()

    val index = result.indexOfFirst { it == '.' }
    // With no dot, the first character is 14sp and the rest is 20sp. With a dot, the text up to
    // the dot is 20sp and the dot and decimals are 14sp.
    if (index == -1) {
        splitDifferentSizeByIndex(
            Resource.getSpDimens(R.dimen.sp_14).toInt(),
            Resource.getSpDimens(R.dimen.sp_20).toInt(),
            1,
            result,
            needBoldStyle
        )
        return
    }
    val textSizeList = listOf(
        Resource.getSpDimens(R.dimen.sp_14).toInt(),
        Resource.getSpDimens(R.dimen.sp_20).toInt(),
        Resource.getSpDimens(R.dimen.sp_14).toInt(),
    )
    splitDifferentSizeByIndexList(
        textSizeList,
        listOf(1, result.indexOfFirst { it == '.' }),
        result,
        needBoldStyle
    )

}

fun TextView.initOperationText(promotionDesc: StoreOperateResourceCode.PromotionDesc?) {
    // A null value hides the view. A blank description leaves the view visible with its earlier
    // text and background.
    promotionDesc ?: return run {
        gone()
    }
    this.visible()
    if (promotionDesc.description.isNullOrBlank()) {
        return
    }
    val radius = Resource.getDimens(R.dimen.dp_2)
    // The eight radii are the x and y radius for each of the four corners. The null inset gives a
    // filled rectangle.
    val shapeDrawable = ShapeDrawable(
        RoundRectShape(
            floatArrayOf(
                radius, radius, radius, radius, radius, radius, radius, radius
            ), null, null
        )
    )

    shapeDrawable.paint.color = Resource.safeParseColor(promotionDesc.bgColorHex)
    background = shapeDrawable
    text = promotionDesc.description
    setTextColor(Resource.safeParseColor(promotionDesc.fontColorHex))
}

fun TextView.handlePriceUI(price: String, needBoldStyle: Boolean = true) {
    // The spans use the view's current text, so callers set the text before calling this. The
    // digit check uses price instead.
    val result = text.toString()

    // With three or more integer digits and a decimal part, only the text between the first
    // character and the dot is 12sp. Otherwise everything after the first character is 12sp.
    if (integerMoreThanThreeDigits(price)) {
        val textSizeList = listOf(
            Resource.getSpDimens(R.dimen.sp_8).toInt(),
            Resource.getSpDimens(R.dimen.sp_12).toInt(),
            Resource.getSpDimens(R.dimen.sp_8).toInt(),
        )
        splitDifferentSizeByIndexList(
            textSizeList,
            listOf(1, result.indexOfFirst { it == '.' }),
            result,
            needBoldStyle
        )
        return
    }
    splitDifferentSizeByIndex(
        Resource.getSpDimens(R.dimen.sp_8).toInt(),
        Resource.getSpDimens(R.dimen.sp_12).toInt(),
        1,
        result,
        needBoldStyle
    )
}
