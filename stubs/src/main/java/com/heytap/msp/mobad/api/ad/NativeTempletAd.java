// Stand-in for the OPPO (HeyTap) ad SDK: template native loader: serves one placeholder view at once; render() reports it rendered, the
// first draw reports the show, tap = click, "x" = close.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.heytap.msp.mobad.api.listener.INativeTempletAdListener;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.heytap.msp.mobad.api.params.NativeAdSize;
import java.util.ArrayList;
import java.util.List;

public class NativeTempletAd {
    private final Context context;
    private final String posId;
    private final NativeAdSize size;
    private final INativeTempletAdListener listener;
    private boolean destroyed;

    public NativeTempletAd(Context context, String posId, NativeAdSize size, INativeTempletAdListener listener) {
        this.context = context;
        this.posId = posId;
        this.size = size;
        this.listener = listener;
    }

    public void loadAd() {
        Placeholder.post(() -> {
            if (destroyed || listener == null) return;
            // An empty id is the only failure here, and any other id gets one placeholder view,
            // while the real SDK requests ads for that position.
            if (posId == null || posId.isEmpty()) {
                listener.onAdFailed(new NativeAdError(-1, "empty pos id"));
                return;
            }
            List<INativeTempletAdView> list = new ArrayList<>();
            list.add(new AdView());
            listener.onAdSuccess(list);
        });
    }

    public void destroyAd() { destroyed = true; }

    private final class AdView extends BiddingState implements INativeTempletAdView {
        private FrameLayout view;

        public View getAdView() { return view; }

        public void render() {
            float d = context.getResources().getDisplayMetrics().density;
            final FrameLayout v = Placeholder.view(context);
            v.setLayoutParams(new ViewGroup.LayoutParams(size != null && size.widthInDp > 0 ? Math.round(size.widthInDp * d) : -1,
                    size != null && size.heightInDp > 0 ? Math.round(size.heightInDp * d) : -2));
            v.setOnClickListener(c -> { if (listener != null) listener.onAdClick(this); });
            TextView close = Placeholder.button(context, "x");
            close.setOnClickListener(c -> {
                Placeholder.detach(v);
                if (listener != null) listener.onAdClose(this);
            });
            v.addView(close, Placeholder.corner());
            v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                public void onViewAttachedToWindow(View x) { if (listener != null) listener.onAdShow(AdView.this); }
                public void onViewDetachedFromWindow(View x) { }
            });
            view = v;
            Placeholder.post(() -> { if (listener != null) listener.onRenderSuccess(this); });
        }

        public void destroy() {
            Placeholder.detach(view);
            view = null;
        }
    }
}
