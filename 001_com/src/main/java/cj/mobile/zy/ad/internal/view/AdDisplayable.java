/*
 * Contract for a displayed ad: its view, creative size and refresh interval, plus hooks for
 * destroy, lifecycle events and video playback.
 */
package cj.mobile.zy.ad.internal.view;

import android.view.View;

public interface AdDisplayable {
    View getView();

    int getRefreshInterval();

    int getCreativeWidth();

    int getCreativeHeight();

    void destroy();

    void onResume();

    void onPause();

    void onDestroy();

    void playVideo();

    boolean isSplashAd();

}
