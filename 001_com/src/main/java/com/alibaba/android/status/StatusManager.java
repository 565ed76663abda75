/*
 * Routes request status events from a CashierPresenter to pluggable handlers. Loading start and
 * finish, errors and empty results each go to their own handler, together with the presenter, its
 * context and a request type constant. Handlers can be swapped or set to null through the public
 * fields, and a null handler drops that event. The class also owns the payment agreement dialog,
 * built from the presenter's context, and forwards remind checks and show requests to it.
 */
package com.alibaba.android.status;

import com.alibaba.android.core.CashierPresenter;
import com.alibaba.android.status.defaultHandler.EmptyHandler;
import com.alibaba.android.status.defaultHandler.ErrorHandler;
import com.alibaba.android.status.defaultHandler.LoadingHandler;
import com.alibaba.android.widget.PayAggrementDialog;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * 状态管理器
 */
public class StatusManager {
    /**
     * Request type codes passed as the type argument to the handler callbacks.
     */
    public static final int TYPE_BUILD_ORDER_REQUEST    = 0x1;
    public static final int TYPE_ADJUST_ORDER_REQUEST   = 0x2;
    public static final int TYPE_CREATE_ORDER_REQUEST   = 0x3;
    public static final int TYPE_IMAGE_UPLOAD           = 0x4;

    public LoadingHandler mLoadingHandler;
    public IEmpty mEmptyHandler;
    public IError mErrorHandler;
    public CashierPresenter mPresenter;


    public PayAggrementDialog dialog;
    /**
     * This constructor leaves the presenter, dialog and handlers null. The loading and notify
     * methods then do nothing, and the agreement methods throw NullPointerException until those
     * fields are set.
     */
    public StatusManager() { }

    public StatusManager(CashierPresenter presenter) {
        mPresenter = presenter;
        // The presenter must be non-null, because its context is read at once to build the dialog.
        dialog = new PayAggrementDialog(mPresenter.getContext());
        setDefaultValues();
    }

    /**
     * Overwrites any custom handlers with the defaults.
     */
    public final void setDefaultValues() {
        mLoadingHandler = new LoadingHandler();
        mErrorHandler = new ErrorHandler();
        mEmptyHandler = new EmptyHandler();
    }

    /**
     * 显示loading控件
     * @param type 请求的类型
     */
    public void showLoading(int type) {
        if (mLoadingHandler != null) {
            // The presenter's context is read on each call, so mPresenter must be set whenever a
            // handler is present.
            mLoadingHandler.onShowLoading(mPresenter, mPresenter.getContext(), type);
        }
    }

    /**
     * 关闭loading控件
     * @param type 请求的类型
     */
    public void dismissLoading(int type) {
        if (mLoadingHandler != null) {
            mLoadingHandler.onFinishLoading(mPresenter, mPresenter.getContext(), type);
        }
    }

    /**
     * 接口出错回调方法
     * @param type 出错的接口的类型
     */
    public void notifyOnError(int type, MtopResponse mtopResponse) {
        if (mErrorHandler != null) {
            mErrorHandler.onError(mPresenter, mPresenter.getContext(), type, mtopResponse);
        }
    }

    /**
     * 出现空数据回调方法
     * @param type 出现空数据的接口类型
     */
    public void notifyOnEmpty(int type, MtopResponse mtopResponse) {
        if (mEmptyHandler != null) {
            mEmptyHandler.onEmpty(mPresenter, mPresenter.getContext(), type, mtopResponse);
        }
    }

    /**
     * 支付我方补充的协议展现
     * @param callback 监听页面状态的回调
     */
    public void showAggrementPayConfirm(AggrementCallback callback) {
        // setCallback returns the dialog itself, so show() is called on the same instance.
        dialog.setCallback(callback)
                .show();
    }

    /**
     * 返回是否需要拉起协议弹框
     * @return 是否需要拉起协议弹框
     */
    public boolean needRemind() {
        return dialog.needRemind();
    }
}
