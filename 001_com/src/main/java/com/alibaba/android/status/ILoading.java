package com.alibaba.android.status;

import android.content.Context;

import com.alibaba.android.core.CashierPresenter;

/**
 * loading状态的接口处理
 */
public interface ILoading {
	/**
	 * Show and finish are matched by the same type, so implementations can track each request type
	 * separately.
	 */
	void onShowLoading(CashierPresenter presenter, Context context, int type);
	void onFinishLoading(CashierPresenter presenter, Context context, int type);
}
