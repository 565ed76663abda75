/*
 * Handles rewarded video callbacks for a CJVideoContentActivity: shows the ad once loaded if the
 * activity asks for that, restarts the activity's countdown and forwards each reward, and closes
 * the loading dialog when the ad shows or fails.
 */
package cj.mobile.videoreward;

import android.widget.Toast;

import cj.mobile.content.videoContent.CJVideoContentActivity;
import cj.mobile.listener.CJRewardListener;
import cj.mobile.loading.LoadingDialog;
import cj.mobile.util.Logger2;

/**
 * 激励视频监听类，处理广告加载和观看的相关回调
 */
public class VideoRewardListener implements CJRewardListener {
    public final CJVideoContentActivity activity;
    public final LoadingDialog loadingDialog; // 加载对话框

    public VideoRewardListener(CJVideoContentActivity activity, LoadingDialog loadingDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onLoad() {
        // 广告加载完成
        if (activity.showOnLoad) {
            CJVideoContentActivity.setAdLoading(activity, false);
            activity.rewardVideo.showAd(activity.context);
        }
    }

    @Override
    public void onVideoStart() {
        // 视频开始播放
    }

    @Override
    public void onReward(String s) {
        // 满足激励条件
        activity.rewardCount++;
        // The countdown restarts from rewardSeconds, so 30 gives 30000 ms and the text shows "30",
        // and the reward button is disabled.
        activity.countdownMillis = activity.rewardSeconds * 1000;
        activity.countdownText.setText(activity.countdownMillis / 1000 + "");
        activity.rewardButton.setEnabled(false);

        // The reward is also forwarded to the global listener held by Logger2, if one is set.
        CJRewardListener rewardListener = Logger2.rewardListener;
        if (rewardListener != null) {
            rewardListener.onReward(s);
        }
    }

    @Override
    public void onVideoEnd() {
        // 视频播放结束
    }

    @Override
    public void onClick() {
        // 广告点击
    }

    @Override
    public void onShow() {
        // 广告开始展示
        loadingDialog.dismiss();
    }

    @Override
    public void onClose() {
        // 广告关闭
    }

    @Override
    public void onError(String code, String message) {
        // 广告加载失败
        loadingDialog.dismiss();
        Toast.makeText(activity.context, "暂无广告，请稍后再试~", Toast.LENGTH_SHORT).show();
    }
}
