/*
 * Flips hiddenPromotionList on the triggering component and re-renders only that component, so the
 * price detail list shows or hides.
 */
package com.alibaba.android.events;

import com.alibaba.android.ultron.trade.event.BaseSubscriber;
import com.alibaba.android.ultron.trade.event.base.TradeEvent;
import com.taobao.android.ultron.common.model.IDMComponent;

import java.util.ArrayList;
import java.util.List;

public class ShowPriceDetailSubscriber extends BaseSubscriber {

    public static final String TAG = "showPriceDetail";

    @Override
    public void onHandleEvent(TradeEvent event) {
        List<IDMComponent> currentListComponents = new ArrayList<>();
        boolean hiddenPromotionList = mComponent.getFields().getBoolean("hiddenPromotionList");
        // The flipped value is stored as a string: a current true becomes "false".
        mComponent.getFields().put("hiddenPromotionList", ""+!hiddenPromotionList);
        currentListComponents.add(mComponent);
        mPresenter.getViewManager().getViewEngine().refreshComponents(currentListComponents);
    }
}
