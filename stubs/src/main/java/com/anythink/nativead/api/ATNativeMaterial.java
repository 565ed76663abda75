// Stand-in for the Taku (TopOn) mediation SDK: the material of a native ad, as the app reads it.
package com.anythink.nativead.api;

import android.view.View;
import com.anythink.core.api.ATAdAppInfo;
import java.util.List;

public interface ATNativeMaterial {
    String getTitle();

    String getDescriptionText();

    /** "1" = video, "2" = image. */
    String getAdType();

    String getIconImageUrl();

    String getMainImageUrl();

    List<String> getImageUrlList();

    /** 1 = app download, 2 = open a page, 0 = unknown. */
    int getNativeAdInteractionType();

    ATAdAppInfo getAdAppInfo();

    View getAdMediaView(Object... args);
}
