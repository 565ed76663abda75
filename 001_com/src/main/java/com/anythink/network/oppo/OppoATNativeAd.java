/*
 * Adapts one loaded heytap native ad data object to the mediation framework's self-rendered native
 * ad. The constructor copies title, text, images, logo and compliance info into the inherited
 * fields. The host then calls getCustomAdContainer to get the container and prepare to bind click,
 * compliance and media views, and impression, click and video events come back through the notify
 * methods. mediaView, created only for some creative types, is shared by prepare, the view-walking
 * helpers and getAdMediaView. destroy releases the container, ad and data and nulls them, after
 * which isValid, getVideoDuration and prepare fall back to their null branches.
 */
package com.anythink.network.oppo;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.nativead.api.ATNativePrepareExInfo;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceComplianceInfo;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.INativeComplianceListener;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OppoATNativeAd extends CustomNativeAd {
    public static final String TAG = "OppoATNativeAd";

    public Context context;
    public String placementId;
    public INativeAdvanceData adData;
    public NativeAdvanceAd nativeAd;
    public NativeAdvanceContainer adContainer;
    public MediaView mediaView;

    public OppoATNativeAd(Context context, String placementId, INativeAdvanceData adData, NativeAdvanceAd nativeAd,
                          Map<String, Object> localExtras) {
        this.context = context;
        this.placementId = placementId;
        this.adData = adData;
        this.nativeAd = nativeAd;
        // All fields must be assigned before this call, since fillAdData reads adData and needs
        // context to build the MediaView.
        fillAdData();
    }

    /**
     * Creative type 3 takes only the first icon URL. Any other type collects every non-null file
     * with a non-empty URL, in order, and uses the first as the main image, so files [null, a, ""]
     * give the list [a] and main image a. Nothing is set when no URL survives.
     */
    private void fillAdData() {
        this.setTitle(adData.getTitle());
        this.setDescriptionText(adData.getDesc());
        this.setCallToActionText(adData.getClickBnText());

        if (adData.getCreativeType() == 3) {
            List<INativeAdFile> iconFiles = adData.getIconFiles();
            if (iconFiles != null && !iconFiles.isEmpty() && iconFiles.get(0) != null) {
                this.setIconImageUrl(iconFiles.get(0).getUrl());
            }
        } else {
            List<INativeAdFile> imgFiles = adData.getImgFiles();
            if (imgFiles != null && !imgFiles.isEmpty()) {
                List<String> imageList = new ArrayList<>();
                for (INativeAdFile file : imgFiles) {
                    if (file != null && !TextUtils.isEmpty(file.getUrl())) {
                        imageList.add(file.getUrl());
                    }
                }
                if (!imageList.isEmpty()) {
                    this.setImageUrlList(imageList);
                    this.setMainImageUrl(imageList.get(0));
                }
            }
        }

        // The logo URL becomes the ad choice icon, and compliance info is wrapped so the framework
        // can show download app details.
        if (adData.getLogoFile() != null) {
            this.setAdChoiceIconUrl(adData.getLogoFile().getUrl());
        }
        INativeAdvanceComplianceInfo complianceInfo = adData.getComplianceInfo();
        if (complianceInfo != null) {
            this.setAdAppInfo(new OppoATDownloadAppInfo(complianceInfo));
        }

        // Only types 13 and 16 get a MediaView, which later makes prepare bind video callbacks and
        // getAdMediaView return non-null. Type 15 only sets the source type, and other types leave
        // both unchanged.
        switch (adData.getCreativeType()) {
            case 13:
            case 16:
                // 这两种类型带媒体视图
                mAdSourceType = "1";
                mediaView = new MediaView(context);
                break;
            case 15:
                mAdSourceType = "2";
                break;
            default:
                break;
        }
    }

    @Override
    public double getVideoDuration() {
        // adData is null after destroy, so 0 is reported then.
        if (adData == null) {
            return 0;
        }
        // The raw duration is divided by 1000, so 15000 reports 15.0.
        return (double) adData.getVideoDuration() / 1000.0f;
    }

    @Override
    public boolean isValid() {
        // Validity depends on the SDK's own check and turns false once destroy has nulled adData.
        return adData != null && adData.isAdValid();
    }

    @Override
    public boolean isNativeExpress() {
        return false;
    }

    @Override
    public void prepare(View view, ATNativePrepareInfo nativePrepareInfo) {
        if (adData == null) {
            return;
        }
        // The listener is set before binding so that impressions and clicks raised by the bound
        // views reach notifyAdImpression and notifyAdClicked. Errors are ignored.
        adData.setInteractListener(new INativeAdvanceInteractListener() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onShow() {
                notifyAdImpression();
            }

            @Override
            public void onClick() {
                notifyAdClicked();
            }
        });

        // 广告渲染
        List<View> clickViewList = nativePrepareInfo.getClickViewList();
        // Without caller-supplied click views, every leaf view under the root is made clickable.
        if (clickViewList == null || clickViewList.isEmpty()) {
            clickViewList = new ArrayList<>();
            collectClickViews(view, clickViewList);
        }

        // Creative click views come only from the extended prepare info, and a null list is
        // replaced by an empty one, so the SDK receives a list either way.
        List<View> creativeClickViewList = new ArrayList<>();
        if (nativePrepareInfo instanceof ATNativePrepareExInfo) {
            List<View> currClickViewList = (((ATNativePrepareExInfo) nativePrepareInfo).getCreativeClickViewList());
            creativeClickViewList = currClickViewList == null ? creativeClickViewList : currClickViewList;
        }
        // adContainer is the container last created by getCustomAdContainer. If that method was
        // not called first, null is passed here.
        adData.bindToView(context, adContainer, clickViewList, creativeClickViewList);

        // Each compliance list stays empty unless the extended info supplies a non-empty list. The
        // three listeners ignore close and click.
        INativeAdvanceComplianceInfo complianceInfo = adData.getComplianceInfo();
        if (complianceInfo != null) {
            List<View> privacyList = new ArrayList<>();
            List<View> permissionList = new ArrayList<>();
            List<View> complianceDescList = new ArrayList<>();
            if (nativePrepareInfo instanceof ATNativePrepareExInfo) {
                List<View> currPrivacyList = ((ATNativePrepareExInfo) nativePrepareInfo).getPrivacyClickViewList();
                List<View> currPermissionList = ((ATNativePrepareExInfo) nativePrepareInfo).getPermissionClickViewList();
                List<View> appInfoClickViewList = ((ATNativePrepareExInfo) nativePrepareInfo).getAppInfoClickViewList();
                if (currPrivacyList != null && !currPrivacyList.isEmpty()) {
                    privacyList.addAll(currPrivacyList);
                }
                if (currPermissionList != null && !currPermissionList.isEmpty()) {
                    permissionList.addAll(currPermissionList);
                }
                if (appInfoClickViewList != null && !appInfoClickViewList.isEmpty()) {
                    complianceDescList.addAll(appInfoClickViewList);
                }
            }

            adData.bindToComplianceView(context,
                    privacyList,
                    new INativeComplianceListener() {
                        @Override
                        public void onClose() {
                        }

                        @Override
                        public void onClick(View view) {
                        }
                    },
                    permissionList,
                    new INativeComplianceListener() {
                        @Override
                        public void onClose() {
                        }

                        @Override
                        public void onClick(View view) {
                        }
                    },
                    complianceDescList,
                    new INativeComplianceListener() {
                        @Override
                        public void onClose() {
                        }

                        @Override
                        public void onClick(View view) {
                        }
                    }
            );
        }

        // Only creative types that got a MediaView forward video start, completion and error. The
        // int error code is turned into a string, so 2 becomes "2".
        if (mediaView != null) {
            adData.bindMediaView(context, mediaView, new INativeAdvanceMediaListener() {
                @Override
                public void onVideoPlayComplete() {
                    notifyAdVideoEnd();
                }

                @Override
                public void onVideoPlayError(int code, String msg) {
                    notifyAdVideoVideoPlayFail(code + "", msg);
                }

                @Override
                public void onVideoPlayStart() {
                    notifyAdVideoStart();
                }
            });
        }
    }

    /**
     * 绑定组件信息
     */
    private void bindComplianceViews(ATNativePrepareInfo nativePrepareInfo) {

        // Builds the same three lists as the compliance step of prepare and binds them with no-op
        // listeners, without first checking getComplianceInfo.
        List<View> privacyList = new ArrayList<>();
        List<View> permissionList = new ArrayList<>();
        List<View> complianceDescList = new ArrayList<>();
        if (nativePrepareInfo instanceof ATNativePrepareExInfo) {
            List<View> currPrivacyList = ((ATNativePrepareExInfo) nativePrepareInfo).getPrivacyClickViewList();
            List<View> currPermissionList = ((ATNativePrepareExInfo) nativePrepareInfo).getPermissionClickViewList();
            List<View> appInfoClickViewList = ((ATNativePrepareExInfo) nativePrepareInfo).getAppInfoClickViewList();
            if (currPrivacyList != null && !currPrivacyList.isEmpty()) {
                privacyList.addAll(currPrivacyList);
            }
            if (currPermissionList != null && !currPermissionList.isEmpty()) {
                permissionList.addAll(currPermissionList);
            }
            if (appInfoClickViewList != null && !appInfoClickViewList.isEmpty()) {
                complianceDescList.addAll(appInfoClickViewList);
            }
        }

        adData.bindToComplianceView(context,
                privacyList,
                new INativeComplianceListener() {
                    @Override
                    public void onClose() {
                    }

                    @Override
                    public void onClick(View view) {
                    }
                },
                permissionList,
                new INativeComplianceListener() {
                    @Override
                    public void onClose() {
                    }

                    @Override
                    public void onClick(View view) {
                    }
                },
                complianceDescList,
                new INativeComplianceListener() {
                    @Override
                    public void onClose() {
                    }

                    @Override
                    public void onClick(View view) {
                    }
                }

        );
    }

    /**
     * Depth-first walk that adds leaf views in layout order. The mediaView is added whole instead
     * of being descended into, and an empty ViewGroup adds nothing. A root holding a TextView and
     * a group of two ImageViews yields those three leaves.
     */
    private void collectClickViews(View view, List<View> list) {
        if (view instanceof ViewGroup && view != mediaView) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectClickViews(group.getChildAt(i), list);
            }
        } else {
            list.add(view);
        }
    }

    @Override
    public View getAdMediaView(Object... objects) {
        return mediaView;
    }

    /**
     * Each call makes a new container and replaces the field, so prepare binds whichever container
     * this method returned last.
     */
    @Override
    public ViewGroup getCustomAdContainer() {
        adContainer = new NativeAdvanceContainer(context);
        return adContainer;
    }

    @Override
    public void clear(View view) {
        clearClickListeners(view);
    }

    /**
     * Walks the tree like collectClickViews. Each leaf, including the mediaView as a whole, loses
     * its click listener and clickability, while the groups themselves are left untouched.
     */
    private void clearClickListeners(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup && view != mediaView) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                clearClickListeners(group.getChildAt(i));
            }
        } else {
            view.setOnClickListener(null);
            view.setClickable(false);
        }
    }

    /**
     * Clears the container's children, destroys the SDK ad and releases the data. Each field is
     * nulled, so a second call skips them. mediaView is kept.
     */
    @Override
    public void destroy() {
        context = null;
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        adContainer = null;
        if (nativeAd != null) {
            nativeAd.destroyAd();
            nativeAd = null;
        }

        if (adData != null) {
            adData.release();
            adData = null;
        }

    }


}
