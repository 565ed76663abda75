/*
 * Modal loading dialog showing a spinner image that rotates about its center over a mostly opaque
 * background.
 */
package cj.mobile.loading;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cj.ad.R;

public class LoadingDialog extends Dialog {
    /**
     * 进度的imageView
     */
    public ImageView spinner;

    /**
     * 背景
     */
    public View backgroundView;

    /**
     * 构造方法.
     */
    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.CJStyle_Dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views exist only after setContentView, so the lookups below must follow it.
        setContentView(R.layout.ly_dialog_loading);
        setCanceledOnTouchOutside(false);

        spinner = (ImageView) findViewById(R.id.iv_loading);
        backgroundView = findViewById(R.id.v_bg);
        // Alpha 230 of 255 leaves the background about 90 percent opaque.
        backgroundView.getBackground().setAlpha(230);

        RotateAnimation anim = new RotateAnimation(0.0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1000);
        // One turn per second, repeated 100 times after the first, so the spin stops after 101
        // turns, about 101 seconds.
        anim.setRepeatCount(100);
        spinner.startAnimation(anim);
    }

}
