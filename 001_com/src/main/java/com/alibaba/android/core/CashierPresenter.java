/*
 * Drives a cashier screen. setUp builds the data, view and status managers from a CashierConfig,
 * copies the request parameters into an ApiSetting and registers an alarm monitor. build hides the
 * error view, sends the request through the data manager and shows loading. Its callback dismisses
 * loading and then shows the error view, reports an empty response, or rebuilds all components
 * from the data source. Activity results go to both the base class and the data manager. setUp and
 * setCashierErrorView must both run before build.
 */
package com.alibaba.android.core;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.android.dinamicx.DXDataParserHaloTheme;
import com.alibaba.android.events.CashierOpenPopupWindowSubscriber;
import com.alibaba.android.events.SelectAndAsyncSubscriber;
import com.alibaba.android.events.SelectArrayAndAsyncSubscriber;
import com.alibaba.android.events.SelectIndexOfArraySubscriber;
import com.alibaba.android.events.ShowMorePaymentSubscriber;
import com.alibaba.android.events.ShowPriceDetailSubscriber;
import com.alibaba.android.events.SubmitSubscriber;
import com.alibaba.android.halo.monitor.MonitorFactory;
import com.alibaba.android.halo.monitor.bean.ModuleInfo;
import com.alibaba.android.status.StatusManager;
import com.alibaba.android.ultron.trade.data.request.ApiSetting;
import com.alibaba.android.ultron.trade.data.request.Request;
import com.alibaba.android.ultron.trade.presenter.BasePresenter;
import com.alibaba.android.ultron.trade.utils.TraceInfoUtils;
import com.alibaba.android.utils.CashierAlarmMonitor;
import com.alibaba.android.widget.CashierBundleLineViewHolder;
import com.alibaba.android.widget.DXHaloHtmlViewWidgetNode;
import com.taobao.android.ultron.datamodel.AbsRequestCallback;
import com.taobao.android.ultron.datamodel.IDMContext;

import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

public class CashierPresenter extends BasePresenter {

    public static final String TAG = "CashierPresenter";
    /**
     * Kept for the data manager, the request parameters and the monitor setup, all of which take
     * the activity.
     */
    public Activity activity;

    /**
     * Assigned in setUp; it is either the one supplied by the config or a new one bound to this
     * presenter.
     */
    public StatusManager mStatusManager;

    /**
     * Must be set through setCashierErrorView before build, which changes its visibility with no
     * null check.
     */
    public RelativeLayout cashierErrorView;

    /**
     * 用户配置数据
     */
    public CashierConfig cashierConfig;

    public CashierDataManager mDataManager;
    public CashierViewManager mViewManager;

    public StatusManager getStatusManager() {
        return mStatusManager;
    }

    public CashierPresenter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Order matters here. Both managers exist before init receives them, and initReqParams fills
     * cashierConfig.reqParams before setApiSetting copies them into the request. The status
     * manager and the monitor come last, and cashierConfig must not be null.
     */
    public void setUp(CashierConfig cashierConfig) {
        this.cashierConfig = cashierConfig;
        // create data manager
        mDataManager = createDataManager();
        // create view manager to wrap up the view rendering
        mViewManager = createViewManager();
        init(mDataManager, mViewManager);

        // add extra properties
        this.cashierConfig.initReqParams(activity);
        setApiSetting();


        // create status manager
        mStatusManager = createStatusManager();

        // set Monitor
        initMonitor();
    }

    /**
     * Sets up the monitor factory for the activity and builds a non-debug alarm monitor tagged
     * with the config's bizCode. The monitor reports remotely only when commitArmsToRemote is set,
     * and it is registered under the same "rear_cashier" key used in its module info.
     */
    public final void initMonitor() {
        MonitorFactory.setUp(activity);
        CashierAlarmMonitor cashierAlarmMonitor = new CashierAlarmMonitor();
        cashierAlarmMonitor.setDebug(false)
                .setCommitToRemote(cashierConfig.commitArmsToRemote)
                .setUp(new ModuleInfo(
                        "halo-trade-sdk",
                        "rear_cashier",
                        "3.1.5",
                        cashierConfig.bizCode,
                        "cashier",
                        ""
                ));

        MonitorFactory.register("rear_cashier", cashierAlarmMonitor);
        setTimeProfileListener(cashierAlarmMonitor);
    }

    public final void setTimeProfileListener(CashierAlarmMonitor cashierAlarmMonitor) {
    }


    /**
     * Before setUp has created the data manager this only logs and drops the listener, so call it
     * after setUp.
     */
    public void setResponseProcessListener(CashierDataManager.ResponseProcessListener listener) {
        if (null == mDataManager) {
            Log.d(TAG, "请先进行setUp");
            return;
        }
        mDataManager.setResponseProcessListener(listener);

    }

    /**
     * Adds the cashier subscribers under their event names. openPopupWindow uses replaceSubscriber
     * instead of addSubscriber so the cashier subscriber takes that event name's slot.
     */
    @Override
    public void initEventSubscriber() {
        super.initEventSubscriber();
        // register subscriber
        mTradeEventHandler.addSubscriber("selectAndAsync", new SelectAndAsyncSubscriber());
        mTradeEventHandler.addSubscriber("showMorePayment", new ShowMorePaymentSubscriber());
        mTradeEventHandler.addSubscriber("submit", new SubmitSubscriber());
        mTradeEventHandler.addSubscriber("showPriceDetail", new ShowPriceDetailSubscriber());
        mTradeEventHandler.addSubscriber("selectArrayAndAsync", new SelectArrayAndAsyncSubscriber());
        mTradeEventHandler.addSubscriber("selectIndexOfArray", new SelectIndexOfArraySubscriber());

        //外部重写openPopupWindow
        mTradeEventHandler.replaceSubscriber("openPopupWindow", new CashierOpenPopupWindowSubscriber());
    }


    /**
     * Reads mViewManager and cashierConfig.theme, so both must be set before this runs; setUp
     * assigns them ahead of init. The theme parser and the HTML view widget are registered under
     * fixed numeric keys.
     */
    @Override
    public void registerDinamicXParser() {
        super.registerDinamicXParser();

        this.registerViewHolderCreator("bundleLine", CashierBundleLineViewHolder::new);

        this.mViewManager.v3RegisterDinamicXParser(-1680736961695715936L, new DXDataParserHaloTheme(this.getContext(), this.cashierConfig.theme));
        //web的容器
        this.mViewManager.v3RegisterDinamicXView(7021935364608586944L, new DXHaloHtmlViewWidgetNode());
    }


    /**
     * create data manager, can be overridden when inheriting
     *
     * @return
     */
    public CashierDataManager createDataManager() {
        return new CashierDataManager(activity, this);
    }

    /**
     * create view manager, can be overridden when inheriting
     *
     * @return
     */
    public CashierViewManager createViewManager() {
        return new CashierViewManager(this);
    }

    /**
     * A status manager supplied in the config takes precedence; otherwise a default one bound to
     * this presenter is created.
     */
    public StatusManager createStatusManager() {
        if (cashierConfig.statusManager != null) {
            return cashierConfig.statusManager;
        }
        return new StatusManager(this);
    }

    @Override
    public String getModuleName() {
        return "purchase";
    }

    /**
     * set API Setting
     */
    public void setApiSetting() {
        ApiSetting apiSetting = ApiSetting.newInstance();
        //构造请求参数
        apiSetting.setBuildOrder(Request.newInstance()
                .appendParams(this.cashierConfig.reqParams)
        );
        mDataManager.setApiSetting(apiSetting);
    }

    //重载
    public void setApiSetting(ApiSetting apiSetting) {
        mDataManager.setApiSetting(apiSetting);
    }

    public CashierConfig getCashierConfig() {
        return cashierConfig;
    }

    /**
     * use data manager to build new data and rebuild
     * 使用数据管理器加载数据
     */
    public void build() {
        //请求前先隐藏error view
        cashierErrorView.setVisibility(View.GONE);
        // Both callbacks dismiss loading type 1, the same type that is shown after the request is
        // issued.
        mDataManager.build(new AbsRequestCallback() {
            @Override
            public void onError(int requestType, MtopResponse response, Object mtopBaseType, boolean isExpired, Map<String, ?> dataParams) {
                mStatusManager.dismissLoading(1);
                //显示自己的error view
                cashierErrorView.setVisibility(View.VISIBLE);
                //原始的提示没有去掉
                if (response == null) return;
                mStatusManager.notifyOnError(1, response);
            }

            @Override
            public void onSuccess(int requestType, MtopResponse response, Object mtopBaseType, IDMContext idmContext, Map<String, ?> dataParams) {
                mStatusManager.dismissLoading(1);
                // A null response ends here with loading dismissed, but with neither a rebuild nor
                // an empty state.
                if (response == null) return;
                byte[] bytes = response.getBytedata();
                TraceInfoUtils.getTraceIds(response);
                // A response whose byte data is null or has length 0 is reported as empty instead
                // of being rebuilt.
                if (bytes == null || bytes.length == 0) {
                    mStatusManager.notifyOnEmpty(1, response);
                    return;
                }
                // rebuild所有组件
                rebuild(mDataManager.getDataSource());
            }
        });

        mStatusManager.showLoading(1);
    }


    public void setCashierErrorView(RelativeLayout cashierErrorView) {
        this.cashierErrorView = cashierErrorView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after the base handling so the data manager also sees every activity result.
        mDataManager.onActivityResult(requestCode, resultCode, data);
    }
}
