/*
 * Turns raw touches on a view into tap and long-press events for a DXRecyclerLayout. onTouch hands
 * every MotionEvent to a GestureDetector. The detector's callbacks post a DXEvent to whichever
 * layout is set when they fire, and do nothing while it is null. setRecyclerLayout can swap the
 * target later.
 */
package com.taobao.android.dinamicx.widget.recycler;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.taobao.android.dinamicx.DinamicXEngine;
import com.taobao.android.dinamicx.expression.event.DXEvent;
import com.taobao.android.dinamicx.widget.DXRecyclerLayout;

public class DXRecyclerLayoutOnTouchListener implements View.OnTouchListener {

    GestureDetector gestureDetector;

    {
        // Instance initializers run before the constructor body, so recyclerLayout is still null
        // here. The callbacks read the field only when a gesture fires.
        gestureDetector = new GestureDetector(DinamicXEngine.getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (recyclerLayout != null ) {

                    // 点击事件
                    recyclerLayout.postEvent(new DXEvent(18903999933159L));

                }

                // SimpleOnGestureListener returns false by default.
                return super.onSingleTapUp(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (recyclerLayout != null) {

                    // 长按事件
                    recyclerLayout.postEvent(new DXEvent(-6544685697300501093L));

                }

            }
        });
    }

    private DXRecyclerLayout recyclerLayout;

    public DXRecyclerLayoutOnTouchListener(DXRecyclerLayout recyclerLayout) {
        this.recyclerLayout = recyclerLayout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        gestureDetector.onTouchEvent(event);


        // Returning false leaves the event unconsumed, so the view's own touch handling still runs
        // after the detector has seen it.
        return false;
    }

    public void setRecyclerLayout(DXRecyclerLayout recyclerLayout) {
        this.recyclerLayout = recyclerLayout;
    }
}
