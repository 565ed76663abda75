// Stand-in for the UBiX ("UMN") ad SDK: native material of the placeholder ad: title "Ad", a short text and a solid media view.
package com.zaltelio.adtype.nativead.api;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

public class UMNNativeMaterial {
    static final int COLOR = Color.rgb(0xDD, 0xDD, 0xDD);
    private final int width;
    private final int height;

    public UMNNativeMaterial(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public String getTitle() { return "Ad"; }
    public String getDescriptionText() { return "Placeholder ad"; }
    /** "2" = image ad ("1" would be video). */
    public String getAdType() { return "2"; }
    public String getIconImageUrl() { return null; }
    public String getMainImageUrl() { return null; }
    public List<String> getImageUrlList() { return new ArrayList<>(); }
    public int getNativeAdInteractionType() { return 0; }
    public UMNDownloadAppInfo getDownloadAppinfo() { return null; }

    /** A solid "Ad" view sized like the parent, else like the requested size. */
    public View getAdMediaView(ViewGroup parent) {
        FrameLayout box = new FrameLayout(parent.getContext());
        box.setBackgroundColor(COLOR);
        TextView word = new TextView(parent.getContext());
        word.setText("Ad");
        box.addView(word, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        int w = parent.getWidth() > 0 ? parent.getWidth() : width;
        int h = parent.getHeight() > 0 ? parent.getHeight() : height;
        box.setLayoutParams(new ViewGroup.LayoutParams(w > 0 ? w : ViewGroup.LayoutParams.MATCH_PARENT,
                h > 0 ? h : ViewGroup.LayoutParams.MATCH_PARENT));
        return box;
    }
}
