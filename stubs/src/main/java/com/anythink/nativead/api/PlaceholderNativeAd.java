// Stand-in for the Taku (TopOn) mediation SDK: the SDK's own fill when no network adapter is configured: title "Ad", a short text and a
// solid media view of the requested size; prepare() wires the click views and reports the impression.
package com.anythink.nativead.api;

import android.view.View;
import android.view.ViewGroup;
import com.anythink.core.api.ATPlaceholder;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

public class PlaceholderNativeAd extends CustomNativeAd {
    private final int width;
    private final int height;

    public PlaceholderNativeAd(int width, int height) {
        this.width = width;
        this.height = height;
        setTitle("Ad");
        setDescriptionText("Placeholder ad");
        mAdSourceType = "2";
    }

    @Override
    public View getAdMediaView(Object... args) {
        ViewGroup parent = args != null && args.length > 0 && args[0] instanceof ViewGroup ? (ViewGroup) args[0] : null;
        if (parent == null) return null;
        return ATPlaceholder.create(parent.getContext(), parent.getWidth() > 0 ? parent.getWidth() : width,
                parent.getHeight() > 0 ? parent.getHeight() : height);
    }

    @Override
    public void prepare(View view, ATNativePrepareInfo info) {
        if (info != null && info.getClickViewList() != null) {
            for (View v : info.getClickViewList()) {
                v.setOnClickListener(c -> notifyAdClicked());
            }
        }
        ATPlaceholder.post(this::notifyAdImpression);
    }
}
