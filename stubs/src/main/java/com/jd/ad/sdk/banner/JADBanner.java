// Stand-in for the JD (Jingmei) ad SDK: banner. Loading renders a solid "Ad" view of the slot's size with an "x" (no network):
// exposure when it is attached to a window, click on a tap, close on "x".
package com.jd.ad.sdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.jd.ad.sdk.dl.model.JADSlot;

public class JADBanner {
    private final Context context;
    private final JADSlot slot;
    private JADBannerListener listener;

    public JADBanner(Context context, JADSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    /**
     * Only a missing slot or an empty slot id fails here, with code -1; any other id succeeds on
     * the next main-loop turn, while the real SDK asks its servers and can fail for other reasons.
     */
    public void loadAd(JADBannerListener l) {
        listener = l;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (slot == null || slot.slotId == null || slot.slotId.isEmpty()) {
                listener.onLoadFailure(-1, "empty slot id");
                return;
            }
            listener.onLoadSuccess();
            listener.onRenderSuccess(render());
        });
    }

    private View render() {
        FrameLayout box = new FrameLayout(context);
        box.setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
        box.setMinimumHeight((int) slot.height);
        TextView word = new TextView(context);
        word.setText("Ad");
        box.addView(word, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        box.setOnClickListener(v -> { if (listener != null) listener.onClick(); });
        if (!slot.closeButtonHidden) {
            TextView close = new TextView(context);
            close.setText("x");
            close.setPadding(24, 24, 24, 24);
            close.setOnClickListener(v -> {
                if (box.getParent() instanceof ViewGroup) ((ViewGroup) box.getParent()).removeView(box);
                if (listener != null) listener.onClose();
            });
            box.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        }
        box.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            public void onViewAttachedToWindow(View v) { if (listener != null) listener.onExposure(); }
            public void onViewDetachedFromWindow(View v) { }
        });
        return box;
    }

    public Extra getExtra() { return new Extra(); }

    public void destroy() { listener = null; }

    /** Bid information of the served ad (the placeholder bids 0). */
    public static class Extra {
        public int getPrice() { return 0; }
    }
}
