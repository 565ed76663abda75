package com.tmall.campus.ainote;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tmall.campus.home.HomeTestSupport;

import static org.junit.Assert.assertTrue;

/** What the AI-note tests share: whether a view got room on screen, and a finger's tap on it. */
public final class NoteTestSupport {
    private NoteTestSupport() {
    }

    /** Whether view is shown with room after the layout pass (a row or button with no size gives its user nothing). */
    public static boolean laidOut(View view) {
        return view != null && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }

    /** Taps the middle of view as a finger would: the touch goes to its window's root, which hands it to whatever lies there. */
    public static void tap(View view) {
        assertTrue("no room to tap: " + view, laidOut(view));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        HomeTestSupport.step();
    }
}
