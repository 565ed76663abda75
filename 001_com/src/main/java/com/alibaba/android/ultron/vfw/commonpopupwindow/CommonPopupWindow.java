/*
 * Builds a bottom-sheet popup around an UltronInstance. The constructor creates the instance,
 * builds a full-screen FrameLayout holding a dimmed backdrop and a panel, hands the panel's
 * header, list and footer to the instance, then wires the tap and back-key handlers and prepares
 * the fade and slide animations. Content arrives through renderRequestData or renderData, which
 * delegate to the instance. show lazily creates the PopupWindow, applies an optional WindowConfig
 * and plays the enter animations. dismiss records the confirm flag and plays the exit animations;
 * the end of the backdrop fade closes the window, whose dismiss listener reports the flag, so
 * dismiss relies on show having run first.
 */
package com.alibaba.android.ultron.vfw.commonpopupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.ultron.vfw.R;
import com.alibaba.android.ultron.vfw.instance.UltronInstance;
import com.alibaba.android.ultron.vfw.instance.UltronInstanceConfig;
import com.alibaba.android.ultron.vfw.popupwindow.PopupRecyclerViewLayoutManager;
import com.alibaba.android.ultron.vfw.util.ViewUtil;
import com.alibaba.fastjson.JSONObject;
import com.taobao.android.ultron.common.utils.UnifyLog;
import com.taobao.android.ultron.datamodel.IDMContext;
import com.taobao.android.ultron.datamodel.IDMRequester;
import com.taobao.android.ultron.datamodel.IRequestCallback;

import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Ultron通用气泡
 */
public class CommonPopupWindow {
  public static final String TAG = "CommonPopupWindow";
  
  public static final int ALPHA_ANIMATION_TIME = 200;

  /**
   * Fraction of screen height used for the panel. It is read once in initViews when the popup is
   * built, so changing it only affects popups built afterwards; show compares against it to decide
   * whether a WindowConfig height overrides the panel size.
   */
  public static float DEFAULT_HEIGHT_RATIO = 0.6f;

  public final Context context;
  public final UltronInstance ultronInstance;

  /**
   * Stays null until the first show call, which creates it; later shows reuse it.
   */
  public PopupWindow mPopupWindow;

  public View mBgdView;
  public ImageView mCloseView;
  /**
   * mContentView | mRealView | mRecyclerView
   */
  public FrameLayout mContentView;
  public RelativeLayout mRealView;

  public LinearLayout mHeaderView, mFooterView;

  public RecyclerView mRecyclerView;

  public AlphaAnimation mAlphaAnimationIn;
  public AlphaAnimation mAlphaAnimationOut;
  public TranslateAnimation mTranslateAnimationIn;
  public TranslateAnimation mTranslateAnimationOut;

  public interface OnCancelListener {
    void onCancel(boolean confirm);
  }

  /**
   * Called from the PopupWindow's dismiss listener with the value of mConfirmed recorded by the
   * last dismiss call.
   */
  public OnCancelListener mOnCancelListener;

  public boolean mConfirmed = false;

  /**
   * Settings read by show each time it runs. A field left at its default leaves that part of the
   * popup as it was. For example, the transparent color defaults are skipped because show only
   * applies negative color ints.
   */
  public static class WindowConfig {
    public static final String KEY_TOP_RADIUS = "popupWindowTopRadius";
    public static final String KEY_BOTTOM_RADIUS = "popupWindowBottomRadius";

    public int bgColor = Color.TRANSPARENT;
    public int windowColor = Color.TRANSPARENT;

    public float topCornersRadius;
    public float bottomCornersRadius;

    /**
     * A ratio of screen height, not pixels; 0 keeps the current panel height.
     */
    public float windowHeight;

    /**
     * Passed to showAtLocation as the gravity; the default 0 is also what show uses when no config
     * is given.
     */
    public int gravity;

    public Drawable closeDrawable;

    public void setWindowHeight(float windowHeight) {
      this.windowHeight = windowHeight;
    }

    public void setGlobalBackgroundColor(@ColorInt int bgColor) {
      this.bgColor = bgColor;
    }

    public void setWindowBackgroundColor(@ColorInt int windowColor) {
      this.windowColor = windowColor;
    }

    public void setWindowCornerRadius(float topCornersRadius, float bottomCornersRadius) {
      this.topCornersRadius = topCornersRadius;
      this.bottomCornersRadius = bottomCornersRadius;
    }

    public void setShowLocation(int gravity) {
      this.gravity = gravity;
    }

    public void setCloseImage(Drawable closeDrawable) {
      this.closeDrawable = closeDrawable;
    }
  }

  public CommonPopupWindow(Context context) {
    this(context, new UltronInstanceConfig());
  }

  /**
   * initViews must run before bindKeyListeners and show, because they attach to the views it
   * creates. Putting the popup into the instance's extra map under TAG makes it reachable from
   * anything that holds the instance.
   */
  public CommonPopupWindow(Context context, UltronInstanceConfig config) {
    this.context = context;
    ultronInstance = UltronInstance.createUltronInstance(config, context);

    initViews(context);
    bindKeyListeners();
    initAnimation();

    getUltronInstance().getExtraMap().put(TAG, this);
  }

  /**
   * 发起请求并渲染，请求期间显示加载中
   */
  public void renderRequestData(IDMRequester requester, IRequestCallback requestCallback) {
    // The loading indicator stays up until the wrapper below hides it in either its error or its
    // success branch. Only after that is the caller's callback invoked, and only if it is
    // non-null.
    getUltronInstance().showLoading("正在加载");

    IRequestCallback callbackWrapper = new IRequestCallback() {
      @Override
      public void onError(int requestType, MtopResponse mtopResponse, Object errorData,
                          boolean isExpiration, Map<String, ?> extraProperties) {
        getUltronInstance().hideLoading();
        if (requestCallback != null) {
          requestCallback.onError(requestType, mtopResponse, errorData, isExpiration, extraProperties);
        }
      }

      @Override
      public void onSuccess(int requestType, MtopResponse mtopResponse, Object ultron,
                            IDMContext idmContext, Map<String, ?> extraProperties) {
        getUltronInstance().hideLoading();
        if (requestCallback != null) {
          requestCallback.onSuccess(requestType, mtopResponse, ultron, idmContext, extraProperties);
        }
      }
    };

    getUltronInstance().renderRequestData(requester, null, callbackWrapper, null);
  }
  
  /**
   * 直接渲染已有数据
   */
  public void renderData(JSONObject ultron, UltronInstance.IProcessor processor) {
    getUltronInstance().renderData(ultron, processor);
  }

  public final void initViews(Context context) {
    mContentView = new FrameLayout(context);

    mBgdView = new View(context);
    mBgdView.setBackgroundColor(Color.parseColor("#7F000000"));

    mContentView.addView(mBgdView);

    // Inflated against mContentView without attaching, then added below with explicit
    // bottom-gravity params. Making it clickable lets the panel consume taps, so they never reach
    // the backdrop's dismiss listener underneath.
    mRealView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.ultron_popop_window, mContentView, false);
    mRealView.setClickable(true);

    mHeaderView = mRealView.findViewById(R.id.ultron_popup_header_view);
    mRecyclerView = mRealView.findViewById(R.id.ultron_popup_recycler_view);
    mRecyclerView.setLayoutManager(new PopupRecyclerViewLayoutManager(context, RecyclerView.VERTICAL, false));
    mFooterView = mRealView.findViewById(R.id.ultron_popup_footer_view);

    mCloseView = mRealView.findViewById(R.id.ultron_popup_close_button);

    // For example, a 2000 px screen with the 0.6 ratio gives a 1200 px panel anchored to the
    // bottom.
    int height = (int) (ViewUtil.getScreenHeight(context) * DEFAULT_HEIGHT_RATIO);
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM);
    mContentView.addView(mRealView, layoutParams);

    // Focus is required so the KEY_BACK listener set in bindKeyListeners receives key events.
    mContentView.setFocusable(true);
    mContentView.setFocusableInTouchMode(true);
    
    getUltronInstance().initView(mHeaderView, mRecyclerView, mFooterView);
  }

  /**
   * All four animations run for ALPHA_ANIMATION_TIME (200 ms). Only the fade-out has a listener,
   * and its end closes the window, so the slide-out and fade-out finish on screen before the popup
   * disappears.
   */
  public final void initAnimation() {
    mAlphaAnimationIn = new AlphaAnimation(0, 1);
    mAlphaAnimationIn.setDuration(ALPHA_ANIMATION_TIME);

    mAlphaAnimationOut = new AlphaAnimation(1, 0);
    mAlphaAnimationOut.setDuration(ALPHA_ANIMATION_TIME);
    mAlphaAnimationOut.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        mPopupWindow.dismiss();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });

    // Slides the panel from one full panel height below its final place up into position. The out
    // animation reverses this, from 0 down to 1.
    mTranslateAnimationIn = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    mTranslateAnimationIn.setDuration(ALPHA_ANIMATION_TIME);

    mTranslateAnimationOut = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
    mTranslateAnimationOut.setDuration(ALPHA_ANIMATION_TIME);
  }

  public final void bindKeyListeners() {
    //COMMENT 点击背景外，popupWindow消失
    mBgdView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //防止快速多次点击
        mBgdView.setEnabled(false);
        dismiss(false);
      }
    });

    //COMMENT mContentView为整个FrameLayout，为了相应KEY_BACK事件
    mContentView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Once the exit fade has started, further back presses do not restart it. Returning false
        // leaves the event to other handlers.
        if (keyCode == KeyEvent.KEYCODE_BACK && mPopupWindow.isShowing()
            && !mAlphaAnimationOut.hasStarted()) {
          dismiss(false);
        }
        return false;
      }
    });
  }

  /**
   * Any Throwable raised while configuring or showing is caught and only its message logged, so a
   * failed show leaves the popup hidden without throwing to the caller.
   */
  public void show(WindowConfig windowConfig) {
    try {
      if (mPopupWindow == null) {
        mPopupWindow = new PopupWindow(context);

        // A transparent background drawable, so only the views inside mContentView are visible.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));

        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // Lets the window resize when the soft keyboard opens.
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
      }

      //show-config
      if (windowConfig != null) {
        // Color ints are negative only when the alpha byte is 0x80 or higher. The transparent
        // default 0 is therefore skipped, and the backdrop keeps its initial dim color or one set
        // by an earlier show.
        if (windowConfig.bgColor < 0) {
          mBgdView.setBackgroundColor(windowConfig.bgColor);
        }

        // When the ratio is 0 or equals the default, the panel keeps whatever height it already
        // has, including one set by an earlier show.
        if (windowConfig.windowHeight > 0
            && windowConfig.windowHeight != DEFAULT_HEIGHT_RATIO) {
          FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRealView.getLayoutParams();
          params.height = (int) (ViewUtil.getScreenHeight(context) * windowConfig.windowHeight);
          mRealView.setLayoutParams(params);
        }

        // Showing the close button requires an image. Without one the button is hidden, and with a
        // null config its visibility is left untouched.
        if (windowConfig.closeDrawable != null) {
          mCloseView.setVisibility(View.VISIBLE);
          mCloseView.setContentDescription("关闭");
          mCloseView.setImageDrawable(windowConfig.closeDrawable);

          mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dismiss(false);
            }
          });
        } else {
          mCloseView.setVisibility(View.GONE);
        }

        // Same negative-int rule as bgColor. When it applies, the panel gets a color drawable with
        // separate top and bottom corner radii from the config.
        if (windowConfig.windowColor < 0) {
          GradientDrawable gradientDrawable = ViewUtil.getGradientDrawable(
              windowConfig.windowColor, windowConfig.topCornersRadius, windowConfig.bottomCornersRadius);
          mRealView.setBackgroundDrawable(gradientDrawable);
        }
      }

      mBgdView.setEnabled(true);

      mPopupWindow.setContentView(mContentView);
      // Replaced on every show. It reports whichever confirm flag dismiss stored before the exit
      // animation closed the window.
      mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
          if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(mConfirmed);
          }
        }
      });

      mBgdView.startAnimation(mAlphaAnimationIn);
      mRealView.startAnimation(mTranslateAnimationIn);

      // With no config the gravity is 0, matching WindowConfig's default.
      mPopupWindow.showAtLocation(mContentView, windowConfig != null ? windowConfig.gravity : 0, 0, 0);
    } catch (Throwable throwable) {
      UnifyLog.e(TAG, throwable.getMessage());
    }
  }

  /**
   * The flag is stored before the animations start because the window closes only when the
   * fade-out ends, and the dismiss listener reads the flag at that point.
   */
  public void dismiss(boolean confirmed) {
    mConfirmed = confirmed;

    mBgdView.startAnimation(mAlphaAnimationOut);
    mRealView.startAnimation(mTranslateAnimationOut);
  }

  public void setOnCancelListener(OnCancelListener onCancelListener) {
    mOnCancelListener = onCancelListener;
  }

  public boolean isShowing() {
    // False before the first show, since the window does not exist yet.
    return mPopupWindow != null && mPopupWindow.isShowing();
  }

  public UltronInstance getUltronInstance() {
    return ultronInstance;
  }

}
