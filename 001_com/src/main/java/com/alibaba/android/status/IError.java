package com.alibaba.android.status;

import android.content.Context;

import com.alibaba.android.core.CashierPresenter;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * This callback handles a failed response for the given request type constant from StatusManager.
 */
public interface IError {
	void onError(CashierPresenter presenter, Context context, int type, MtopResponse mtopResponse);
}
