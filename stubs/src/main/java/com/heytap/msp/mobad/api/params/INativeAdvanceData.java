// Stand-in for the OPPO (HeyTap) ad SDK: a self-rendered native ad's data and binding.
package com.heytap.msp.mobad.api.params;

import android.content.Context;
import android.view.View;
import com.heytap.msp.mobad.api.ad.IBidding;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import java.util.List;

public interface INativeAdvanceData extends IBidding {
    String getTitle();

    String getDesc();

    String getClickBnText();

    /** 3 = icon-only, 6/7/8 = image, 13/16 = video, 15 = group image. */
    int getCreativeType();

    List<INativeAdFile> getIconFiles();

    List<INativeAdFile> getImgFiles();

    INativeAdFile getLogoFile();

    INativeAdvanceComplianceInfo getComplianceInfo();

    int getVideoDuration();

    boolean isAdValid();

    void setInteractListener(INativeAdvanceInteractListener listener);

    void bindToView(Context context, NativeAdvanceContainer container, List<View> clickViews, List<View> creativeViews);

    void bindToComplianceView(Context context, List<View> privacyViews, INativeComplianceListener privacyListener,
                              List<View> permissionViews, INativeComplianceListener permissionListener,
                              List<View> descViews, INativeComplianceListener descListener);

    void bindMediaView(Context context, MediaView mediaView, INativeAdvanceMediaListener listener);

    void release();
}
