/*
 * Title bar for the scan screen that inflates its own layout, listens to its album and back image
 * buttons itself, and forwards each tap to one registered listener.
 */
package com.tmall.campus.scancode.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tmall.campus.scancode.R;

public class ScanTitleBar extends RelativeLayout implements View.OnClickListener {
    public ImageView mAlbumBtn;
    public ImageView mBack;

    public interface OnScanTitleBarClickListener {
        void onAlbumClicked();

        void onBackClick();


    }
    public OnScanTitleBarClickListener mOnScanTitleBarClickListener;

    public ScanTitleBar(Context context) {
        // Chains to the two-argument constructor with no attributes, so both construction paths
        // run init.
        this(context, null);
    }

    public ScanTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Being final keeps subclasses from overriding a method the constructor calls; passing true
     * attaches the inflated views to this layout, so findViewById finds the buttons right after.
     */
    public final void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.title_bar_scan, this, true);
        mAlbumBtn = (ImageView) findViewById(R.id.btn_album);
        mAlbumBtn.setOnClickListener(this);
        mBack = (ImageView) findViewById(R.id.scan_back);
        mBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Taps are dispatched by view id; with no listener set, clicks are ignored.
        int viewId = v.getId();
        if (viewId == R.id.btn_album) {
            if (mOnScanTitleBarClickListener != null) {
                mOnScanTitleBarClickListener.onAlbumClicked();
            }
        } else if (viewId == R.id.scan_back) {
            if (mOnScanTitleBarClickListener != null) {
                mOnScanTitleBarClickListener.onBackClick();
            }
        }
    }

    public void setOnScanTitleBarClickListener(OnScanTitleBarClickListener onScanTitleBarClickListener) {
        this.mOnScanTitleBarClickListener = onScanTitleBarClickListener;
    }

}
