/*
 * Arranges children left to right in rows, starting a new row when the next child's
 * margin-inclusive width would exceed the padded width or, when the max_width attribute is set,
 * maxWidth. onMeasure walks the children to find the widest row and the sum of row heights, and
 * uses them unless the spec is EXACTLY. onLayout repeats the wrapping on the measured sizes,
 * rebuilds mAllViews and mLineHeight row by row, then places each child from the top-left padding.
 * Every child must carry MarginLayoutParams, which the layout-params overrides guarantee.
 */
package com.tmall.campus.ui.widget.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.tmall.campus.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义流式布局
 */
public class FlowLayout extends ViewGroup {

    /**
     * Sentinel meaning no maximum row width; initTypedArray's default of -1 equals it, so a
     * missing max_width attribute disables the cap.
     */
    public final static int MAX_WIDTH = -1;

    public int maxWidth = MAX_WIDTH;

    /**
     * 根据行存储所有的view
     */
    public final List<List<View>> mAllViews = new ArrayList<List<View>>();
    /**
     * 记录每一行的高度
     */
    public final List<Integer> mLineHeight = new ArrayList<Integer>();

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTypedArray(context, attrs);
    }

    public final void initTypedArray(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        // getDimension yields pixels as a float; the int cast truncates, e.g. 120.7 becomes 120.
        maxWidth = (int) a.getDimension(R.styleable.FlowLayout_max_width, -1);
        a.recycle();
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context) {
        this(context, null);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int height = 0;
        int width = 0;

        int lineWidth = 0;
        int lineHeight = 0;

        int cCount = getChildCount();

        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            // measureChild subtracts only this layout's padding from the specs, so margins are
            // added separately on the next lines.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child
                    .getLayoutParams();

            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin
                    + lp.bottomMargin;

            boolean newLine = false;

            // 1.当前行宽加上子View宽度 大于 可用宽度，则换行
            // 2.设置了最大宽度时，当前行宽加上子View宽度 大于 最大宽度，则换行
            if (maxWidth == MAX_WIDTH) {
                // Example: sizeWidth 300 with padding 10 on each side leaves 280; lineWidth 200
                // plus a 100-wide child gives 300 > 280, so the child opens a new row.
                if (lineWidth + childWidth > sizeWidth - getPaddingLeft() -
                        getPaddingRight()) {
                    newLine = true;
                }
            } else {
                if (lineWidth + childWidth > sizeWidth - getPaddingLeft() -
                        getPaddingRight() || lineWidth + childWidth > maxWidth) {
                    newLine = true;
                }
            }
            if (newLine) {
                //记录 之前 行宽中 最宽的值
                if (maxWidth == MAX_WIDTH) {
                    width = Math.max(width, lineWidth);
                } else {
                    // The finished row's width is capped at maxWidth before it competes for the
                    // widest row.
                    width = Math.max(width, Math.min(lineWidth, maxWidth));
                }
                height += lineHeight;

                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                if (maxWidth == MAX_WIDTH) {
                    lineWidth += childWidth;
                } else {
                    // Accumulated row width is clamped to maxWidth, so width never exceeds the
                    // cap.
                    lineWidth = Math.min(lineWidth + childWidth, maxWidth);
                }
                lineHeight = Math.max(lineHeight, childHeight);
            }

            // The last child has no later child to close its row, so its row is folded into width
            // and height here; with no children the loop never runs and both stay 0.
            if (i == cCount - 1) {
                if (maxWidth == MAX_WIDTH) {
                    width = Math.max(lineWidth, width);
                } else {
                    width = Math.min(Math.max(lineWidth, width), maxWidth);

                }
                height += lineHeight;
            }
        }

        // An EXACTLY spec keeps the given size; otherwise the content size plus padding is
        // reported, without clamping to the spec size.
        setMeasuredDimension(
                (modeWidth == MeasureSpec.EXACTLY) ? sizeWidth : width + getPaddingLeft() + getPaddingRight(),
                (modeHeight == MeasureSpec.EXACTLY) ? sizeHeight : height + getPaddingTop() + getPaddingBottom());

    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Row lists are rebuilt on every layout pass, so stale rows from a previous pass are
        // discarded first.
        mAllViews.clear();
        mLineHeight.clear();

        // Wrapping uses the width actually assigned to this view, which equals sizeWidth when the
        // spec was EXACTLY.
        int width = getWidth();

        int lineWidth = 0;
        int lineHeight = 0;

        List<View> lineViews = new ArrayList<View>();
        int cCount = getChildCount();

        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child
                    .getLayoutParams();

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Wrapping here uses the laid-out width minus padding and, when set, maxWidth, so rows
            // break at the same children as in onMeasure.
            if (childWidth + lineWidth + lp.leftMargin + lp.rightMargin > width
                    - getPaddingLeft() - getPaddingRight()
                    || (maxWidth != MAX_WIDTH
                    && childWidth + lineWidth + lp.leftMargin + lp.rightMargin > maxWidth)) {
                // If the very first child already overflows, an empty row with height 0 is stored;
                // it takes no vertical space.
                mLineHeight.add(lineHeight);
                mAllViews.add(lineViews);
                lineWidth = 0;
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
                lineViews = new ArrayList<View>();
            }
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin
                    + lp.bottomMargin);
            lineViews.add(child);
        }
        //记录最后一行
        mLineHeight.add(lineHeight);
        mAllViews.add(lineViews);


        int left = getPaddingLeft();
        int top = getPaddingTop();

        int lineNum = mAllViews.size();

        for (int i = 0; i < lineNum; i++) {
            // 每一行
            lineViews = mAllViews.get(i);
            lineHeight = mLineHeight.get(i);

            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);
                // GONE children still counted toward row breaks in the first pass but are not
                // positioned here.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                MarginLayoutParams lp = (MarginLayoutParams) child
                        .getLayoutParams();

                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();

                child.layout(lc, tc, rc, bc);

                // The horizontal cursor advances past the child and both its margins, matching the
                // width used when wrapping.
                left += child.getMeasuredWidth() + lp.leftMargin
                        + lp.rightMargin;
            }
            left = getPaddingLeft();
            // Row height already includes vertical margins, so the next row starts directly below
            // the tallest child plus its margins.
            top += lineHeight;
        }

    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Rejecting other params makes ViewGroup convert them through generateLayoutParams(p), so
        // the MarginLayoutParams casts in onMeasure and onLayout hold.
        return p instanceof MarginLayoutParams;
    }

}
