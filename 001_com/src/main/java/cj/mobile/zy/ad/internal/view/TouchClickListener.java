/*
 * Turns a view's raw touch events into click reports that carry press and release screen
 * coordinates plus the view's size. ACTION_DOWN records the press time and position and opens a
 * pending tap, ACTION_MOVE cancels it once the finger travels more than 15 dp, and ACTION_UP
 * reports through reportClick if the release came within 1000 ms. With triggerOnDown set, the
 * first gesture is reported on press and later gestures on release, which the released flag
 * tracks. One ClickPosition instance is overwritten and handed to the listener for every report.
 */
package cj.mobile.zy.ad.internal.view;

import android.annotation.SuppressLint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import cj.mobile.ad.internal.AdConfig;
import cj.mobile.zy.ad.model.ClickPosition;

/**
 * Reports the click position of a view when a touch counts as a tap.
 */
public class TouchClickListener implements View.OnTouchListener {

    public final OnClickPositionListener listener;
    public final ClickPosition position;
    public final boolean triggerOnDown;
    /**
     * Becomes true after the first ACTION_UP and is never reset, so with triggerOnDown only the
     * very first press is reported on down.
     */
    public boolean released = false;
    public long pressTime;
    /**
     * View-local coordinates used only for the movement threshold, while the raw screen
     * coordinates go into position.
     */
    public float downX;
    public float downY;
    public boolean tapPending;

    public TouchClickListener(boolean triggerOnDown, OnClickPositionListener listener) {
        this.triggerOnDown = triggerOnDown;
        this.listener = listener;
        // Type 1 marks an ordinary click; because this one object is mutated on every report, a
        // listener that keeps it will see later values.
        this.position = new ClickPosition(1);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();
                position.setClickDownX(event.getRawX());
                position.setClickDownY(event.getRawY());

                tapPending = true;
                // the first click may be reported on press, before any release was seen
                if (triggerOnDown && !released) {
                    // When reported on press, the "up" coordinates are read from this down event,
                    // so they equal the down coordinates.
                    reportClick(v, event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (tapPending) {
                    float moveDp = distanceDp(downX, downY, event.getX(), event.getY());
                    // Example: at density 3, a 45 px move is exactly 15 dp and still counts as a
                    // tap, while 46 px is about 15.3 dp and cancels it.
                    if (moveDp > 15) {
                        // moved too far, no longer a tap
                        tapPending = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Measured from the latest press, so a 999 ms hold still reports and a 1000 ms
                // hold does not.
                boolean releasedInTime = System.currentTimeMillis() - pressTime < 1000;
                if (releasedInTime && tapPending && (!triggerOnDown || released)) {
                    reportClick(v, event);
                }
                // Set after the check so that in triggerOnDown mode the first release is not
                // reported a second time.
                released = true;
                break;
        }
        // Consuming every event keeps MOVE and UP coming to this listener for the rest of the
        // gesture.
        return true;
    }

    public final void reportClick(View v, MotionEvent event) {
        if (listener != null) {
            position.setClickUpX(event.getRawX());
            position.setClickUpY(event.getRawY());
            position.setContainerW(v.getWidth());
            position.setContainerH(v.getHeight());
            listener.onClick(v, position);
        }
    }

    /**
     * Euclidean distance in pixels, converted to dp; for example (0,0) to (30,40) is 50 px, or 25
     * dp at density 2.
     */
    public static float distanceDp(float xDown, float yDown, float xUp, float yUp) {
        float distance = (float) Math.sqrt((xDown - xUp) * (xDown - xUp) + (yDown - yUp) * (yDown - yUp));
        return pxToDp(distance);
    }

    /**
     * Divides by the density from AdConfig's shared display metrics, so the result follows that
     * object's screen rather than the touched view's.
     */
    public static float pxToDp(float pxValue) {
        DisplayMetrics metrics = AdConfig.getInstance().getDisplayMetrics();
        return pxValue / metrics.density;
    }

    public interface OnClickPositionListener {
        void onClick(View v, ClickPosition position);
    }
}
