package com.tmall.campus.course.base.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: the centre row is the selected one, rows above and below fade
 * out when "atmospheric" is on. Dragging scrolls the wheel and lets go on the nearest row, which
 * is then reported to the OnItemSelectedListener.
 */
public class WheelPicker extends View implements IDebug {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<?> data = new ArrayList<>();
    private OnItemSelectedListener onItemSelectedListener;
    private int selectedItemPosition;
    private int currentItemPosition;
    private int visibleItemCount = 5;
    private int itemSpace;
    private int itemTextColor = Color.GRAY;
    private int selectedItemTextColor = Color.BLACK;
    private float itemTextSize;
    private boolean atmospheric;
    private boolean cyclic;
    private boolean debug;

    private float lastY;
    private float scrollOffset;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        itemSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setDebug(boolean enabled) {
        debug = enabled;
    }

    public List<?> getData() {
        return data;
    }

    public void setData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        if (selectedItemPosition >= this.data.size()) {
            selectedItemPosition = Math.max(0, this.data.size() - 1);
        }
        currentItemPosition = selectedItemPosition;
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setSelectedItemPosition(int position) {
        int max = Math.max(0, data.size() - 1);
        position = Math.max(0, Math.min(position, max));
        selectedItemPosition = position;
        currentItemPosition = position;
        scrollOffset = 0;
        invalidate();
    }

    /** Same as setSelectedItemPosition(int); the wheel moves there at once either way. */
    public void setSelectedItemPosition(int position, boolean animated) {
        setSelectedItemPosition(position);
    }

    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public int getVisibleItemCount() {
        return visibleItemCount;
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = Math.max(1, count | 1);
        requestLayout();
    }

    public int getItemSpace() {
        return itemSpace;
    }

    public void setItemSpace(int space) {
        itemSpace = space;
        requestLayout();
        invalidate();
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        invalidate();
    }

    public void setItemTextSize(int size) {
        itemTextSize = size;
        requestLayout();
        invalidate();
    }

    public boolean isAtmospheric() {
        return atmospheric;
    }

    public void setAtmospheric(boolean atmospheric) {
        this.atmospheric = atmospheric;
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    private float itemHeight() {
        paint.setTextSize(itemTextSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (fm.bottom - fm.top) + itemSpace;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedHeight = (int) (itemHeight() * visibleItemCount) + getPaddingTop() + getPaddingBottom();
        int wantedWidth = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    private int normalize(int position) {
        int size = data.size();
        if (size == 0) return -1;
        if (cyclic) return ((position % size) + size) % size;
        return position < 0 || position >= size ? -1 : position;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data.isEmpty()) return;
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        int half = visibleItemCount / 2 + 1;
        paint.setTextSize(itemTextSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = -half; i <= half; i++) {
            int index = normalize(currentItemPosition + i);
            if (index < 0) continue;
            float y = centerY + i * h + scrollOffset;
            float distance = Math.abs(y - centerY) / (h * half);
            paint.setColor(i == 0 && Math.abs(scrollOffset) < h / 2 ? selectedItemTextColor : itemTextColor);
            paint.setAlpha(atmospheric ? (int) (255 * Math.max(0.15f, 1f - distance)) : 255);
            canvas.drawText(String.valueOf(data.get(index)), x, y - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) return super.onTouchEvent(event);
        float h = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                while (scrollOffset > h / 2 && canMove(-1)) {
                    scrollOffset -= h;
                    currentItemPosition = normalize(currentItemPosition - 1);
                }
                while (scrollOffset < -h / 2 && canMove(1)) {
                    scrollOffset += h;
                    currentItemPosition = normalize(currentItemPosition + 1);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrollOffset = 0;
                selectedItemPosition = currentItemPosition;
                invalidate();
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(this, data.get(currentItemPosition), currentItemPosition);
                }
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private boolean canMove(int step) {
        return cyclic || normalize(currentItemPosition + step) >= 0;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
