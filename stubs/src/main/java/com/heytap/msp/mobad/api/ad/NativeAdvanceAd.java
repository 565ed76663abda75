// Stand-in for the OPPO (HeyTap) ad SDK: self-rendered native loader: serves one placeholder data set at once (title "Ad", image creative
// without files); bindToView() wires the click views and reports the show.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.view.View;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceComplianceInfo;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.INativeComplianceListener;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeAdvanceAd {
    private final String posId;
    private final INativeAdvanceLoadListener listener;
    private boolean destroyed;

    public NativeAdvanceAd(Context context, String posId, INativeAdvanceLoadListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Any position id, even an empty one, gets one placeholder here and never reaches onAdFailed,
     * while the real SDK requests ads for the id.
     */
    public void loadAd() {
        Placeholder.post(() -> {
            if (destroyed || listener == null) return;
            List<INativeAdvanceData> list = new ArrayList<>();
            list.add(new Data());
            listener.onAdSuccess(list);
        });
    }

    public void destroyAd() { destroyed = true; }

    private final class Data extends BiddingState implements INativeAdvanceData {
        private INativeAdvanceInteractListener interact;
        private boolean released;

        public String getTitle() { return "Ad"; }
        public String getDesc() { return "Placeholder ad"; }
        public String getClickBnText() { return "View"; }
        public int getCreativeType() { return 6; }
        public List<INativeAdFile> getIconFiles() { return Collections.emptyList(); }
        public List<INativeAdFile> getImgFiles() { return Collections.emptyList(); }
        public INativeAdFile getLogoFile() { return null; }
        public INativeAdvanceComplianceInfo getComplianceInfo() { return null; }
        public int getVideoDuration() { return 0; }
        public boolean isAdValid() { return !released && !destroyed; }
        public void setInteractListener(INativeAdvanceInteractListener l) { interact = l; }

        public void bindToView(Context context, NativeAdvanceContainer container, List<View> clickViews, List<View> creativeViews) {
            List<View> all = new ArrayList<>();
            if (clickViews != null) all.addAll(clickViews);
            if (creativeViews != null) all.addAll(creativeViews);
            for (View v : all) v.setOnClickListener(c -> { if (interact != null) interact.onClick(); });
            Placeholder.post(() -> { if (interact != null && isAdValid()) interact.onShow(); });
        }

        /**
         * Empty here, so these views get no handlers and the compliance listeners are never
         * called, while the real SDK wires these views.
         */
        public void bindToComplianceView(Context context, List<View> privacyViews, INativeComplianceListener privacyListener,
                                         List<View> permissionViews, INativeComplianceListener permissionListener,
                                         List<View> descViews, INativeComplianceListener descListener) {
        }

        public void bindMediaView(Context context, MediaView mediaView, INativeAdvanceMediaListener l) {
            if (l != null) l.onVideoPlayError(-1, "placeholder ad has no video");
        }

        public void release() { released = true; }

        @Override
        public String toString() { return "OppoPlaceholderNative{" + posId + "}"; }
    }
}
