// Stand-in for the OPPO (HeyTap) ad SDK: the solid "Ad" view every format serves, and main-thread posting (no network).
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class Placeholder {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Placeholder() {
    }

    public static FrameLayout view(Context context) {
        FrameLayout box = new FrameLayout(context);
        box.setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
        TextView word = new TextView(context);
        word.setText("Ad");
        box.addView(word, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        return box;
    }

    public static TextView button(Context context, String text) {
        TextView b = new TextView(context);
        b.setText(text);
        b.setPadding(24, 24, 24, 24);
        return b;
    }

    public static FrameLayout.LayoutParams corner() {
        return new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END);
    }

    public static void post(Runnable r) { MAIN.post(r); }

    public static void postDelayed(Runnable r, long ms) { MAIN.postDelayed(r, ms); }

    public static void detach(View v) {
        if (v != null && v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
    }
}
