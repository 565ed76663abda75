package com.alibaba.android.status;

import android.content.Context;

import com.alibaba.android.core.CashierPresenter;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * This callback handles an empty response for the given request type constant from StatusManager.
 */
public interface IEmpty {
	void onEmpty(CashierPresenter presenter, Context context, int type, MtopResponse mtopResponse);
}
