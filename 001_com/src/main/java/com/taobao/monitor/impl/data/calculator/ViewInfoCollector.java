/*
 * Walks a view tree from a container and collects boxes for the coverage score. getAssortedView
 * recurses depth first: hidden or off-screen views are pruned with their subtrees, views tagged
 * under ViewToken.APM_VIEW_TOKEN are ignored or added whole, web views at full progress count as
 * one box, and other leaves are judged by isViewLoadFinish. Only views tagged invalid reach the
 * invalid list. The walk shares three pieces of state: the drawable set, which lets a Drawable
 * count once; the edit-focus flag; and rootView, which a tagged page-root view can replace.
 */
package com.taobao.monitor.impl.data.calculator;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.PictureDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.monitor.impl.data.DefaultWebView;
import com.taobao.monitor.impl.data.ViewUtils;
import com.taobao.monitor.impl.data.WebViewProxy;
import com.taobao.monitor.procedure.ViewToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ViewInfoCollector {

    public final View container;
    /**
     * Replaced when the walk meets a view tagged as a different page root; read back through
     * getRootView.
     */
    public View rootView;

    public boolean editFocus = false;
    /**
     * Drawables already credited during this walk; cleared by each collect call and by releaseRes.
     */
    public final HashSet<Drawable> drawableCache = new HashSet<>();

    public ViewInfoCollector(View container, View rootView) {
        this.container = container;
        this.rootView = rootView;
    }

    public boolean isEditFocus() {
        return editFocus;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Passes a null invalid list, so views tagged invalid_view are dropped by safeAdd.
     */
    public List<ViewInfo> collectValid() {
        drawableCache.clear();
        editFocus = false;

        List<ViewInfo> validViewInfoList = new ArrayList<>();
        getAssortedView(container, rootView, validViewInfoList, null);
        return validViewInfoList;
    }

    public void collectAssorted(List<ViewInfo> validList, List<ViewInfo> invalidList) {
        drawableCache.clear();
        editFocus = false;

        getAssortedView(container, rootView, validList, invalidList);
    }


    public void releaseRes() {
        drawableCache.clear();
    }

    /**
     * rootView is the parameter, not the field, so after a page-root switch the rest of the walk
     * still measures against the root that was passed in.
     */
    public final void getAssortedView(View currentView, View rootView, List<ViewInfo> validViewInfoList, List<ViewInfo> invalidViewInfoList) {
        if (!checkBasicViewInfo(currentView, rootView)) {
            return;
        }

        try {
            // 遇到标记为页面根视图的View时，切换根视图并停止遍历
            if (isPageRootViewChange(currentView, rootView)) {
                this.rootView = currentView;
                return;
            }

            // A tagged view ends the descent: it is either skipped or added as a single box, and
            // its children are never visited.
            Object tag = currentView.getTag(ViewToken.APM_VIEW_TOKEN);
            if (tag instanceof String) {
                if ("ignore_view".equals(tag)) {
                    return;
                }

                if ("valid_view".equals(tag)) {
                    safeAdd(validViewInfoList, ViewInfo.obtainWithCheck(currentView, rootView));
                    return;
                }

                if ("invalid_view".equals(tag)) {
                    safeAdd(invalidViewInfoList, ViewInfo.obtainWithCheck(currentView, rootView));
                    return;
                }
            }
        } catch (Exception e) {
            // 标记读取失败时按普通View继续处理
        }

        if (currentView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) currentView;

            // WebView单独判断
            if (isWebView(group) && isWebViewLoadFinish(group)) {
                safeAdd(validViewInfoList, ViewInfo.obtainWithCheck(currentView, rootView));
                return;
            }

            View[] childView = ViewUtils.getChildren(group);

            for (View child : childView) {
                if (child == null) {
                    // A null entry stops the loop, skipping the group's remaining children.
                    return;
                }
                getAssortedView(child, rootView, validViewInfoList, invalidViewInfoList);
            }
        } else {
            // One-element array through which isViewLoadFinish reports a focusable EditText.
            boolean[] out = new boolean[1];
            if (isViewLoadFinish(currentView, false, drawableCache, out)) {
                safeAdd(validViewInfoList, ViewInfo.obtainWithCheck(currentView, rootView));
            }
            // Set once any leaf reports a focusable edit field, and kept for the rest of the walk.
            editFocus |= out[0];
        }
    }


    public static boolean checkBasicViewInfo(View view, View rootView) {
        if (!ViewUtils.isInVisibleArea(view, rootView)) {
            return false;
        }

        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }

        return true;
    }

    public static boolean isPageRootViewChange(View view, View rootView) {
        Object tag = view.getTag(ViewToken.APM_PAGE_ROOT_VIEW);
        // The view already acting as root does not trigger a switch.
        return Boolean.TRUE.equals(tag) && rootView != view;
    }

    public static boolean isWebView(ViewGroup group) {
        return group instanceof WebView
            || WebViewProxy.INSTANCE.isWebView(group);
    }

    /**
     * Only a progress of exactly 100 counts; a web view still loading is walked like any other
     * group.
     */
    public static boolean isWebViewLoadFinish(ViewGroup group) {
        if (group instanceof WebView) {
            return DefaultWebView.INSTANCE.webViewProgress((WebView) group) == 100;
        }
        WebViewProxy webViewProxy = WebViewProxy.INSTANCE;
        if (webViewProxy.isWebView(group)) {
            return webViewProxy.webViewProgress(group) == 100;
        }
        return false;
    }

    /**
     * With ignoreBackground true, Buttons and the named text class are not accepted outright, the
     * background is not unwrapped, and a view of any other type returns true. A null out gets a
     * local array, so the edit flag is lost.
     */
    public static boolean isViewLoadFinish(View view, boolean ignoreBackground, HashSet<Drawable> drawableCache, boolean[] out) {
        if (out == null) {
            out = new boolean[1];
        }

        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();

            // Removes only one wrapper layer.
            if (drawable instanceof DrawableWrapper) {
                drawable = ((DrawableWrapper) drawable).getDrawable();
            }

            // A drawable already credited to another view fails here, and the background is tried
            // next.
            if (isValidDrawable(drawable) && !drawableCache.contains(drawable)) {
                drawableCache.add(drawable);
                return true;
            }

            Drawable background = view.getBackground();
            if (!ignoreBackground && background instanceof DrawableWrapper) {
                background = ((DrawableWrapper) background).getDrawable();
            }

            if (isValidDrawable(background)
                    && !drawableCache.contains(background)) {
                drawableCache.add(background);
                return true;
            }

            return false;
        }

        if (view instanceof TextView) {
            if (view instanceof EditText) {
                // Reports focusability through out[0] but counts the field as loaded either way.
                out[0] = view.isFocusable();

                // 编辑框作为一个特殊情况
                return true;
            } else if (!ignoreBackground && view instanceof Button) {
                // Button也是TextView的一种，直接认为是有效View
                return true;
            } else {
                // Plain text views count only when their text is non-empty.
                return !TextUtils.isEmpty(((TextView) view).getText().toString());
            }
        }

        if (!ignoreBackground && "com.taobao.android.dinamicx.view.DXNativeFastText".equals(view.getClass().getName())) {
            return true;
        }

        return ignoreBackground;
    }


    /**
     * Only these concrete types count as content; color or layer drawables, for example, do not.
     */
    public static boolean isValidDrawable(Drawable drawable) {
        return drawable instanceof BitmapDrawable
                || drawable instanceof NinePatchDrawable
                || drawable instanceof AnimationDrawable
                || drawable instanceof ShapeDrawable
                || drawable instanceof PictureDrawable;
    }

    /**
     * A null list discards the box, which has already been taken from the pool.
     */
    public final void safeAdd(List<ViewInfo> inValidViewInfoList, ViewInfo inValidView) {
        if (inValidViewInfoList != null) {
            inValidViewInfoList.add(inValidView);
        }
    }
}
