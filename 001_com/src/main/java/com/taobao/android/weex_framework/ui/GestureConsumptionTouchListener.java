/*
 * Holds back a gesture's touch events until a consumer decides whether it takes the gesture, then
 * routes the events accordingly. While the gesture is undecided, onTouch buffers copies.
 * onGestureState then either replays the buffer to the consumption view (not consumed) or sends
 * that view a cancel (consumed). Later events of a gesture that was not consumed go to the
 * consumption view, after one synthetic cancel to the touched view. setInterceptView must be given
 * a MUSTouchInterceptWrapperView before any decision, since touch on it is switched off around
 * each forward.
 */
package com.taobao.android.weex_framework.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GestureConsumptionTouchListener implements View.OnTouchListener, GestureStateListener {

  private WeakReference<View> mGestureConsumptionView;
  private boolean hasDispatchCancel = true;
  private boolean jumpCancelEventForOnce = false;
  private boolean hasSetConsumed = false;
  private boolean interceptor = false;
  private boolean consumed;
  private GestureStateListener mGestureStateListener;
  private MUSTouchInterceptWrapperView mWrapperView;
  private ArrayList<MotionEvent> motionEvents = new ArrayList<>();

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (mGestureConsumptionView == null) {
      return false;
    }
    // Each new gesture reopens buffering and stops intercepting.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      hasSetConsumed = false;
      interceptor = false;
    }

    if (!hasSetConsumed) {
      motionEvents.add(MotionEvent.obtain(event));
    } else if (!consumed) {
      // Sent once per gesture that was not consumed; dispatching it back through v re-enters this
      // method, and the check below recognizes it.
      if (!hasDispatchCancel) {
        hasDispatchCancel = true;
        MotionEvent ev = MotionEvent.obtain(event);
        ev.setAction(MotionEvent.ACTION_CANCEL);
        jumpCancelEventForOnce = true;
        v.dispatchTouchEvent(ev);
        ev.recycle();
      }
      // That re-entrant cancel returns false so v handles it, and from then on onTouch returns
      // true, which keeps later events from v.
      if (jumpCancelEventForOnce && event.getAction() == MotionEvent.ACTION_CANCEL){
        jumpCancelEventForOnce = false;
        interceptor = true;
        return false;
      }
      MotionEvent copy = MotionEvent.obtain(event);
      try {
        // Disabled so the wrapper refuses any dispatch that reaches it while the copy is
        // forwarded.
        mWrapperView.setTouchDisabled(true);
        this.dispatchTouchEventForView(copy);
      } finally {
        mWrapperView.setTouchDisabled(false);
        copy.recycle();
      }
    }
    if (event.getAction() == MotionEvent.ACTION_UP ||
            event.getAction() == MotionEvent.ACTION_CANCEL) {
      // if a gesture has finished, we reset it for the next one.
      hasDispatchCancel = true;
    }
    return interceptor;
  }

  private boolean dispatchTouchEventForView(MotionEvent ev) {
    WeakReference<View> gestureConsumptionView = mGestureConsumptionView;
    if (gestureConsumptionView != null) {
      View view = gestureConsumptionView.get();
      if (view != null) {
        return view.dispatchTouchEvent(ev);
      }
    }
    return false;
  }

  public void setGestureConsumptionView(WeakReference<View> gestureConsumptionView) {
    this.mGestureConsumptionView = gestureConsumptionView;
    this.reset();
  }

  private void reset() {
    for (MotionEvent event : motionEvents) {
      event.recycle();
    }
    motionEvents.clear();
    hasDispatchCancel = true;
    jumpCancelEventForOnce = false;
    hasSetConsumed = false;
  }

  public void setGestureStateListener(GestureStateListener listener) {
    mGestureStateListener = listener;
  }

  @Override
  public void onGestureState(boolean consumed) {
    GestureStateListener listener = mGestureStateListener;
    if (listener != null) {
      listener.onGestureState(consumed);
    }
    if (mGestureConsumptionView == null) {
      return;
    }

    // Marks the gesture decided even if the referenced view has been collected.
    hasSetConsumed = true;
    try {
      mWrapperView.setTouchDisabled(true);
      if (!consumed) {
        WeakReference<View> gestureConsumptionView = mGestureConsumptionView;
        if (gestureConsumptionView != null) {
          View view = gestureConsumptionView.get();
          if (view != null) {
            for (MotionEvent event : motionEvents) {
              view.dispatchTouchEvent(event);
            }
          }
        }
        hasDispatchCancel = false;
      } else {
        // Only a cancel built from the first buffered event reaches the consumption view; nothing
        // is sent if no event was buffered.
        if (motionEvents.size() > 0) {
          MotionEvent motionEvent = motionEvents.get(0);
          motionEvent.setAction(MotionEvent.ACTION_CANCEL);
          dispatchTouchEventForView(motionEvent);
        }
      }
    } finally {
      mWrapperView.setTouchDisabled(false);
    }
    // The buffered copies were obtained in onTouch, so they are recycled and cleared here on
    // either path.
    for (MotionEvent event : motionEvents) {
      event.recycle();
    }
    motionEvents.clear();
    this.consumed = consumed;
  }

  public void setInterceptView(ViewGroup decorView) {
    mWrapperView = (MUSTouchInterceptWrapperView) decorView;
  }

  public static void preloadClass() {

  }
}
