/*
 * Handles the empty-result case by showing a fixed short toast; it does not read the presenter,
 * code or response arguments.
 */
package com.alibaba.android.status.defaultHandler;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.android.core.CashierPresenter;
import com.alibaba.android.status.IEmpty;

import mtopsdk.mtop.domain.MtopResponse;

public class EmptyHandler implements IEmpty {

    @Override
    public void onEmpty(CashierPresenter presenter, Context context, int code, MtopResponse response) {
        Toast.makeText(context, "服务异常,请稍后重试!", Toast.LENGTH_SHORT).show();
    }

}
