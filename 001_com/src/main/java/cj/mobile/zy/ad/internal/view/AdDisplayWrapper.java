/*
 * Wraps an AdDisplayable with a timeout and a visibility flag so it can be passed around as an
 * AdContainer. getView asks the wrapped displayable on each call and returns null when no
 * displayable was given.
 */
package cj.mobile.zy.ad.internal.view;

import android.view.View;

public class AdDisplayWrapper implements AdContainer {
    public long timeoutMillis;
    public boolean visible;
    public AdDisplayable displayable;

    public AdDisplayWrapper(AdDisplayable adDisplayable, Long timeoutMillis, boolean visible) {
        // The Long is unboxed here, so a null timeout throws NullPointerException.
        this.timeoutMillis = timeoutMillis;
        displayable = adDisplayable;
        this.visible = visible;
    }

    @Override
    public long getTimeoutMillis() {
        return this.timeoutMillis;
    }

    @Override
    public boolean isVisible() {
        return this.visible;
    }

    @Override
    public View getView() {
        return displayable == null ? null : displayable.getView();
    }

}
