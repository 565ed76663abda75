// Stand-in for the OPPO (HeyTap) ad SDK: rewarded video: loads the placeholder at once; showAd() covers the resumed activity
// (tracked through the application's lifecycle callbacks; the real SDK opens its own screen) with a solid "Ad" view; after
// PLAY_MS the play completes and the reward is given, then "x" closes. Tap = click.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;
import java.lang.ref.WeakReference;

public class RewardVideoAd extends BiddingState {
    public static final long PLAY_MS = 1000L;
    private static WeakReference<Activity> showActivity = new WeakReference<>(null);
    private final Context context;
    private final String posId;
    private IRewardVideoAdListener listener;
    private boolean ready;

    public RewardVideoAd(Context context, String posId, IRewardVideoAdListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
        if (context instanceof Activity) showActivity = new WeakReference<>((Activity) context);
        track(context);
    }

    private static boolean tracking;

    private static void track(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        if (tracking || !(app instanceof android.app.Application)) return;
        tracking = true;
        ((android.app.Application) app).registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, android.os.Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { showActivity = new WeakReference<>(a); }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) { }
            public void onActivityDestroyed(Activity a) { if (showActivity.get() == a) showActivity = new WeakReference<>(null); }
        });
    }

    /**
     * The params and the position id are ignored here and every load succeeds, while the real SDK
     * requests a video for the position.
     */
    public void loadAd(RewardVideoAdParams params) {
        Placeholder.post(() -> {
            if (listener == null) return;
            ready = true;
            listener.onAdSuccess();
        });
    }

    public boolean isReady() { return ready; }

    public void showAd() {
        Activity activity = context instanceof Activity ? (Activity) context : showActivity.get();
        View content = activity == null ? null : activity.findViewById(android.R.id.content);
        if (!ready || !(content instanceof ViewGroup)) {
            if (listener != null) listener.onVideoPlayError("no activity to show in");
            return;
        }
        ready = false;
        final ViewGroup root = (ViewGroup) content;
        final FrameLayout v = Placeholder.view(activity);
        final long start = System.currentTimeMillis();
        v.setOnClickListener(c -> { if (listener != null) listener.onAdClick(System.currentTimeMillis() - start); });
        root.addView(v, new ViewGroup.LayoutParams(-1, -1));
        if (listener != null) listener.onVideoPlayStart();
        Placeholder.postDelayed(() -> {
            if (listener != null) {
                listener.onVideoPlayComplete();
                listener.onReward();
            }
            TextView close = Placeholder.button(activity, "x");
            close.setOnClickListener(c -> {
                Placeholder.detach(v);
                if (listener != null) listener.onVideoPlayClose(System.currentTimeMillis() - start);
            });
            v.addView(close, Placeholder.corner());
        }, PLAY_MS);
    }

    public void destroyAd() { listener = null; }
}
