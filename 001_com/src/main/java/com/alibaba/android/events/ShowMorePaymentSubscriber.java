/*
 * Expands the collapsed payment method list. It finds the root of the payment container by a
 * partial match on component map keys and marks every component under that root, except the
 * triggering "show more" component, as normal. The last of those is given bottom corners, and the
 * trigger itself is hidden. Only these components are re-rendered.
 */
package com.alibaba.android.events;

import android.text.TextUtils;

import com.alibaba.android.ultron.trade.event.BaseSubscriber;
import com.alibaba.android.ultron.trade.event.base.TradeEvent;
import com.taobao.android.ultron.common.model.IDMComponent;
import com.taobao.android.ultron.datamodel.imp.DMComponent;
import com.taobao.android.ultron.datamodel.imp.DMContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShowMorePaymentSubscriber extends BaseSubscriber {

    public static final String TAG = "showMorePayment";

    @Override
    public void onHandleEvent(TradeEvent event) {
        List<IDMComponent> currentListComponents = new ArrayList<>();
        String cashierContainerRootName = getCashierContainerRootName();
        if (TextUtils.isEmpty(cashierContainerRootName)) {
            // If no container root matches, nothing changes.
            return;
        }
        List<IDMComponent> paymentList = mPresenter.getDataManager().getDataContext().getComponentsByRoot(cashierContainerRootName);
        for (IDMComponent component : mPresenter.getDataManager().getDataContext().getComponents()) {
            for (IDMComponent payment : paymentList) {
                // A component is kept when its key appears among the root's children and differs
                // from the trigger's key; listing order follows getComponents().
                if (TextUtils.equals(component.getKey(), payment.getKey()) && !TextUtils.equals(component.getKey(), mComponent.getKey())) {
                    component.getData().put("status", "normal");
                    currentListComponents.add(component);
                }
            }
        }

        if (currentListComponents.size() > 0) {
            // Only the last shown payment gets cornerType "bottom", because it now closes the
            // list.
            currentListComponents.get(currentListComponents.size() - 1).getFields().put("cornerType", "bottom");
        }

        mComponent.getData().put("status", "hidden");
        mComponent.getFields().put("showStatus", "hidden");
        // The trigger is added to the list so that its hidden state is re-rendered too.
        currentListComponents.add(mComponent);
        mPresenter.getViewManager().getViewEngine().refreshComponents(currentListComponents);
    }

    public String getCashierContainerRootName(){
        // 按名称模糊匹配出收银台支付方式所在容器的根组件
        return getLikeByMap(((DMContext) mPresenter.getDataManager().getDataContext()).getComponentMap(), "precashierBlock", "paymentMethodListContainer");
    }

    /**
     * Returns the component key of the first map entry whose key contains any of the given
     * fragments, trying the fragments in order for each entry. The map's iteration order decides
     * ties, and null is returned when nothing matches.
     */
    public static String getLikeByMap(Map<String,DMComponent> map, String... keys) {
        for (Map.Entry<String, DMComponent> stringDMComponentEntry : ((Map<String, DMComponent>)map).entrySet()) {
            for (String keyChild : keys) {
                if (stringDMComponentEntry.getKey().contains(keyChild)) {
                    return stringDMComponentEntry.getValue().getKey();
                }
            }
        }
        return null;
    }
}
