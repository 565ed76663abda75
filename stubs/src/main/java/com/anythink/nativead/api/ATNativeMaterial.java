// Stand-in for the Taku (TopOn) mediation SDK: the material of a native ad: the placeholder's title "Ad", a short text and a solid media view.
package com.anythink.nativead.api;

import android.view.View;
import android.view.ViewGroup;
import com.anythink.core.api.ATAdAppInfo;
import com.anythink.core.api.ATPlaceholder;
import java.util.Collections;
import java.util.List;

public class ATNativeMaterial {
    private final int width;
    private final int height;

    public ATNativeMaterial(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public String getTitle() { return "Ad"; }
    public String getDescriptionText() { return "Placeholder ad"; }
    /** "2" = image ad. */
    public String getAdType() { return "2"; }
    public String getIconImageUrl() { return null; }
    public String getMainImageUrl() { return null; }
    public List<String> getImageUrlList() { return Collections.emptyList(); }
    /** 0 = plain (no app download, no deep link). */
    public int getNativeAdInteractionType() { return 0; }
    public ATAdAppInfo getAdAppInfo() { return null; }

    /** A solid "Ad" view sized like the given parent (first argument), else like the requested size. */
    public View getAdMediaView(Object... args) {
        ViewGroup parent = args != null && args.length > 0 && args[0] instanceof ViewGroup ? (ViewGroup) args[0] : null;
        if (parent == null) throw new IllegalArgumentException("parent required");
        return ATPlaceholder.create(parent.getContext(), parent.getWidth() > 0 ? parent.getWidth() : width,
                parent.getHeight() > 0 ? parent.getHeight() : height);
    }
}
