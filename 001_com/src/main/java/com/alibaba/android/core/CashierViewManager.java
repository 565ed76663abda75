/*
 * Renders the cashier body in a vertical RecyclerView and shows component lists in a bottom popup.
 * The list form of showPopup processes the components with DataParse, sorts them into header, body
 * and footer lists by position, and passes the resulting DataSource to the second form. That form
 * builds a WindowConfig from the event model's css and options, the bodyBgColor field and the
 * theme's radius values, then shows it through a new PopupWindowManager.
 */
package com.alibaba.android.core;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.R;
import com.alibaba.android.ultron.trade.event.model.OpenPopupWindowEventModel;
import com.alibaba.android.ultron.trade.presenter.BaseViewManager;
import com.alibaba.android.ultron.trade.theme.ThemeManager;
import com.alibaba.android.ultron.trade.utils.SizeUtils;
import com.alibaba.android.ultron.trade.utils.TypeConvertUtils;
import com.alibaba.android.ultron.vfw.adapter.RecyclerViewAdapter;
import com.alibaba.android.ultron.vfw.core.DataSource;
import com.alibaba.android.ultron.vfw.popupwindow.PopupWindowManager;
import com.alibaba.android.utils.DataParse;
import com.alibaba.android.utils.SuperClassReflectionUtils;
import com.taobao.android.ultron.common.model.IDMComponent;
import com.taobao.android.ultron.datamodel.imp.ParseModule;

import java.util.ArrayList;
import java.util.List;

public class CashierViewManager extends BaseViewManager {
    public RecyclerView mRecyclerView;
    public CashierPresenter ratePresenter;
    public LinearLayout mTopView;
    public LinearLayout mBottomView;
    /**
     * A value of 0 means unset. Any nonzero color overrides the popup body background set from
     * css.
     */
    public int bodyBgColor;

    /**
     * Takes the presenter's context, which later supplies drawables and converts dp sizes for
     * popups.
     */
    public CashierViewManager(CashierPresenter ratePresenter) {
        super(ratePresenter);
        this.ratePresenter = ratePresenter;
        mContext = ratePresenter.getContext();
        setBizName("evaluation");
    }

    @Override
    public void initView(LinearLayout mTopView, @NonNull RecyclerView mRecyclerView, LinearLayout mBottomView) {
        super.initView(mTopView, mRecyclerView, mBottomView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        this.mRecyclerView = mRecyclerView;
        this.mTopView = mTopView;
        this.mBottomView = mBottomView;

        bindViewTree(mTopView, mRecyclerView, mBottomView);
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(mViewEngine);
        setAdapter(adapter);
    }

    @Override
    public void showPopup(List<IDMComponent> components, OpenPopupWindowEventModel eventModel, PopupWindowManager.OnCancelListener cancelListener) {
        // A null or empty list shows nothing.
        if (components != null && !components.isEmpty()) {
            List<IDMComponent> headerList = new ArrayList<>();
            List<IDMComponent> bodyList = new ArrayList<>();
            List<IDMComponent> footerList = new ArrayList<>();
            List<IDMComponent> processedComponents = DataParse.splitAndProcessComponent(components, this.mContext);

            for (IDMComponent component : processedComponents) {
                // Any position other than footer or header, including a missing one, goes to the
                // body list.
                String position = ParseModule.getComponentPosition(component);
                if ("footer".equals(position)) {
                    footerList.add(component);
                } else if ("header".equals(position)) {
                    headerList.add(component);
                } else {
                    bodyList.add(component);
                }
            }

            DataSource dataSource = new DataSource();
            dataSource.setBodyList(bodyList);
            dataSource.setHeaderList(headerList);
            dataSource.setFooterList(footerList);
            this.showPopup(dataSource, eventModel, cancelListener);
        }
    }

    @Override
    public void showPopup(DataSource dataSource, OpenPopupWindowEventModel openPopupWindowEventModel, PopupWindowManager.OnCancelListener onCancelListener) {
        // A null data source shows nothing. A null event model is replaced by an empty one, so the
        // no-css and no-options defaults below apply.
        if (dataSource == null) {
            return;
        }
        if (openPopupWindowEventModel == null) {
            openPopupWindowEventModel = new OpenPopupWindowEventModel();
        }
        // Each popup gets a new manager, which replaces the one held from the previous call.
        mPopupWindowManager = new PopupWindowManager(mViewEngine);
        mPopupWindowManager.setDataSource(dataSource);
        PopupWindowManager.WindowConfig windowConfig = new PopupWindowManager.WindowConfig();
        windowConfig.setWindowBackgroundColor(Color.WHITE);
        OpenPopupWindowEventModel.Css css = openPopupWindowEventModel.getCss();
        // With css, a height string that parses as a float sets the window height; for example
        // "0.8" gives 0.8f. Null or non-numeric text leaves the height unset. The body background
        // then defaults to #F4F4F4. Without css the height is 0.6f and no body color is set here.
        if (css != null) {
            String windowHeight = css.getHeight();
            try {
                float windowHeightF = Float.parseFloat(windowHeight);
                windowConfig.setWindowHeight(windowHeightF);
            } catch (Exception e) {
                // ignore
            }
            // 缺省的Body区域的背景
            int colorMy = Color.parseColor("#F4F4F4");
            setWindowConfigBodyBgColor(windowConfig, colorMy);
        } else {
            windowConfig.setWindowHeight(0.6f);
        }

        OpenPopupWindowEventModel.Options options = openPopupWindowEventModel.getOptions();
        // Without options the close button is always shown; with options it is shown only when
        // needCloseButton is exactly "true".
        if (options != null) {
            String needCloseButton = options.getNeedCloseButton();
            if ("true".equals(needCloseButton)) {
                windowConfig.setCloseImage(mContext.getResources().getDrawable(R.drawable.popup_close_btn));
            }
        } else {
            windowConfig.setCloseImage(mContext.getResources().getDrawable(R.drawable.popup_close_btn));
        }

        // Body区域背景： bodyBgColor优先-> css -> default
        if (bodyBgColor != 0) {
            setWindowConfigBodyBgColor(windowConfig, bodyBgColor);
        }

        windowConfig.setShowLocation(Gravity.BOTTOM);
        ThemeManager themeManager = mPresenter.getThemeManager();
        int topRadius = 0;
        int bottomRadius;
        // Each radius comes from the first theme value and is treated as dp; a missing or empty
        // list leaves 0. For example, "12" becomes 12 and is converted to pixels by dp2px below.
        List<String> popupWindowTopRadius = themeManager.getThemeValue("popupWindowTopRadius");
        if (popupWindowTopRadius != null && popupWindowTopRadius.size() > 0) {
            topRadius = TypeConvertUtils.string2int(popupWindowTopRadius.get(0));
        }
        bottomRadius = 0;
        List<String> popupWindowBottomRadius = themeManager.getThemeValue("popupWindowBottomRadius");
        if (popupWindowBottomRadius != null && popupWindowBottomRadius.size() > 0) {
            bottomRadius = TypeConvertUtils.string2int(popupWindowBottomRadius.get(0));
        }

        windowConfig.setWindowCornerRadius(SizeUtils.dp2px(mContext, topRadius), SizeUtils.dp2px(mContext, bottomRadius));

        mPopupWindowManager.show(windowConfig);
        // The cancel listener is attached only after the window is shown.
        mPopupWindowManager.setOnCancelListener(onCancelListener);
    }

    /**
     * Calls setBodyBgColor by reflection with the parameter type Integer, so the color is boxed.
     * Only a method declared with an Integer parameter matches this lookup.
     */
    public final void setWindowConfigBodyBgColor(PopupWindowManager.WindowConfig windowConfig, @ColorInt int color) {
        SuperClassReflectionUtils.invokeMethod(windowConfig, "setBodyBgColor", new Class[] {Integer.class}, new Object[] {color});
    }

    public int getBodyBgColor() {
        return bodyBgColor;
    }

    public void setBodyBgColor(int bodyBgColor) {
        this.bodyBgColor = bodyBgColor;
    }
}
