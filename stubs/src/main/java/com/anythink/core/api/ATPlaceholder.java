// Stand-in for the Taku (TopOn) mediation SDK: builds the plain placeholder ad view (a solid view with the word "Ad") that every format serves; no network.
package com.anythink.core.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class ATPlaceholder {
    public static final int COLOR = Color.rgb(0xDD, 0xDD, 0xDD);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ATPlaceholder() {
    }

    /** A solid view of the asked size (MATCH_PARENT when a size is not positive) showing "Ad". */
    public static FrameLayout create(Context context, int width, int height) {
        FrameLayout box = new FrameLayout(context);
        box.setBackgroundColor(COLOR);
        box.setContentDescription("Ad");
        TextView word = new TextView(context);
        word.setText("Ad");
        word.setTextColor(Color.DKGRAY);
        box.addView(word, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        box.setLayoutParams(new ViewGroup.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT));
        return box;
    }

    /** A small "x" button placed in the top right corner of an overlay. */
    public static TextView closeButton(Context context, String text) {
        TextView close = new TextView(context);
        close.setText(text);
        close.setTextColor(Color.DKGRAY);
        close.setPadding(24, 24, 24, 24);
        return close;
    }

    public static FrameLayout.LayoutParams corner() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
    }

    /** SDK callbacks arrive on the main thread, after the call that asked for them returns. */
    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static void postDelayed(Runnable r, long ms) {
        MAIN.postDelayed(r, ms);
    }

    public static void detach(View v) {
        if (v != null && v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    /** Puts a full-screen placeholder over the activity's content; returns it (null without a content view). */
    public static FrameLayout overlay(android.app.Activity activity) {
        if (activity == null) return null;
        View content = activity.findViewById(android.R.id.content);
        if (!(content instanceof ViewGroup)) return null;
        FrameLayout ad = create(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ViewGroup) content).addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return ad;
    }
}
