/*
 * Handles picking an instalment option in a purchase popup. It reads the array field name, option
 * index and flag name from extra parameters 1 to 3. If the picked option is unavailable, it only
 * shows a toast. Otherwise it makes the option exclusive within its array, writes this component's
 * amounts and sums the amounts of every instalment-detail component into the submit component. It
 * then enables or disables the options of components that have no instalment chosen, according to
 * the remaining quota, and refreshes the popup. The totals are instance state, so they must be
 * reset before summing and summed before the availability check reads them.
 */
package com.alibaba.android.events;

import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.android.ultron.trade.event.BaseSubscriber;
import com.alibaba.android.ultron.trade.event.base.TradeEvent;
import com.alibaba.android.ultron.vfw.popupwindow.PopupWindowManager;
import com.alibaba.android.utils.SuperClassReflectionUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.android.ultron.datamodel.imp.DMComponent;
import com.taobao.android.ultron.datamodel.imp.DMContext;

import java.text.DecimalFormat;
import java.util.Map;

//按照分期方式找到与之同级的分期方式，其他置为false，将当前的分期方式取反
public class SelectIndexOfArraySubscriber extends BaseSubscriber {

    public static final String TAG = "selectIndexOfArray";
    public String arrayKey;
    public int index;
    public String key;

    /**
     * These running totals are filled by calculateAllComponentInstalment and read by
     * checkOtherComponentAvailable within one event.
     */
    public float totalInstalmentsAmount = 0.0f;
    public float totalCommissionAmount = 0.0f;
    public float currentInstalmentsQuota = 0.0f;

    /**
     * A single Toast is reused, so repeated taps update one message instead of stacking new ones.
     */
    public Toast toast;

    @Override
    public void onHandleEvent(TradeEvent event) {
        arrayKey = (String) getExtraParams(1);
        index = Integer.parseInt((String) getExtraParams(2));
        key = (String) getExtraParams(3);

        JSONArray tmpArray = mEvent.getComponent().getFields().getJSONArray(arrayKey);
        JSONObject currentOption = mEvent.getComponent().getFields().getJSONArray(arrayKey).getJSONObject(index);

        // For an unavailable option, only the toast is shown and no field changes.
        if (!checkInstalmentAvailable(currentOption)){
            if (toast == null){
                toast = Toast.makeText(mContext,"",Toast.LENGTH_SHORT);
            }
            toast.setText("剩余分期额度不足，不能使用分期");
            toast.show();
            return;
        }

        if (toast != null){
            // A valid choice hides any warning still on screen.
            toast.cancel();
        }

        // Without this reset, sums from earlier events would be added to the new ones.
        clearTmpData();

        setInstalmentSelected(tmpArray,currentOption);

        calculateComponentInstalment(currentOption);

        calculateAllComponentInstalment();

        checkOtherComponentAvailable();

        refreshComponents();
    }

    public final void clearTmpData(){
        totalInstalmentsAmount = 0.0f;
        totalCommissionAmount = 0.0f;
        currentInstalmentsQuota = 0.0f;
    }

    public final boolean checkInstalmentAvailable(JSONObject instalmentObj){
        // An option without an "available" field counts as available.
        return instalmentObj.getBoolean("available") == null ?
                true : instalmentObj.getBoolean("available");
    }

    public final void setInstalmentSelected(JSONArray tmpArray,JSONObject currentOption){
        // The current state is read before the loop below overwrites every option's flag.
        boolean currentStatus = tmpArray.getJSONObject(index).getBoolean(key);
        for (JSONObject otherOptions : (Iterable<JSONObject>) (Iterable) tmpArray) {
            otherOptions.put(key,false);
        }
        // Unlike the string values used by other subscribers, a real boolean is stored here.
        currentOption.put(key,!currentStatus);
    }

    public final void calculateComponentInstalment(JSONObject currentOption){
        JSONObject currentSubmitOption = mEvent.getComponent().getFields();
        // A selected option copies its totals into the component; a deselected one resets both
        // amounts to "0.00".
        if (currentOption.getBoolean(key)){
            currentSubmitOption.put("instalmentsAmount",currentOption.getString("totalInstalmentsAmount"));
            currentSubmitOption.put("commissionAmount",currentOption.getString("totalCommissionAmount"));
        } else {
            currentSubmitOption.put("instalmentsAmount","0.00");
            currentSubmitOption.put("commissionAmount","0.00");
        }
    }

    public final void calculateAllComponentInstalment(){
        JSONObject instalmentsSubmitProperties = new JSONObject();
        // Each rendered instalment-detail component adds its amounts; getFloatValue gives 0 for a
        // missing field. For example, amounts of 100 and 50.5 sum to 150.5 and are written as
        // "150.50".
        for (Map.Entry<String, DMComponent> item : ((DMContext) mIDMContext).getRenderComponentMap().entrySet()) {
            if (isInstalmentsDetail(item.getValue())){
                totalInstalmentsAmount += item.getValue().getFields().getFloatValue("instalmentsAmount");
                totalCommissionAmount += item.getValue().getFields().getFloatValue("commissionAmount");
            }
            if (isInstalmentsSubmit(item.getValue())){
                // The quota and the totals both go to the submit component's fields object.
                instalmentsSubmitProperties = item.getValue().getFields();
                currentInstalmentsQuota = instalmentsSubmitProperties.getFloatValue("currentInstalmentsQuota");
            }
        }
        instalmentsSubmitProperties.put("totalInstalmentsAmount",stringFormat(totalInstalmentsAmount));
        instalmentsSubmitProperties.put("totalInstalmentsCommissionAmount",stringFormat(totalCommissionAmount));
    }

    public final void checkOtherComponentAvailable(){
        for (Map.Entry<String, DMComponent> item : ((DMContext) mIDMContext).getRenderComponentMap().entrySet()) {
            if (isInstalmentsDetail(item.getValue())){
                JSONObject tmpFields = item.getValue().getFields();
                // Only components with no instalment chosen are re-evaluated. For example, with a
                // quota of 1000, a sum of 800 and a first option of 300, 1100 exceeds 1000, so all
                // of that component's options are made unavailable.
                if (tmpFields.getFloatValue("instalmentsAmount") == 0.0f){
                    // The same arrayKey from this event is used for every detail component, and
                    // the first option's total is the value checked against the quota.
                    float tmpInstalmentsAmount = tmpFields.getJSONArray(arrayKey).getJSONObject(0).getFloatValue("totalInstalmentsAmount");
                    if (currentInstalmentsQuota < tmpInstalmentsAmount + totalInstalmentsAmount){
                        setAvailable(tmpFields.getJSONArray(arrayKey),false);
                    } else {
                        setAvailable(tmpFields.getJSONArray(arrayKey),true);
                    }
                }
            }
        }
    }

    public final void setAvailable(JSONArray array,boolean available){
        for (JSONObject arrayItem : (Iterable<JSONObject>) (Iterable) array) {
            arrayItem.put("available",available);
        }
    }

    public void refreshComponents(){
        // The container is refreshed first; the popup footer is then rebuilt by reading the view
        // manager's mPopupWindowManager field and calling its rebuildFooter method with no
        // arguments.
        mPresenter.getViewManager().refreshCurrentContainer();
        // 通过反射重建弹窗的Footer
        PopupWindowManager manager = (PopupWindowManager) SuperClassReflectionUtils.getFieldValue(mPresenter.getViewManager(), "mPopupWindowManager");
        SuperClassReflectionUtils.invokeMethod(manager, "rebuildFooter", null, null);
    }

    public final boolean isInstalmentsDetail(DMComponent tmpComponent){
        return TextUtils.equals("dinamicx$designpluspurchasepopupinstalmentsdetail",tmpComponent.getType());
    }

    public final boolean isInstalmentsSubmit(DMComponent tmpComponent){
        return TextUtils.equals("dinamicx$designpluspurchasepopupinstalmentssubmit",tmpComponent.getType());
    }

    public final String stringFormat(float value){
        // "#0.00" keeps two decimals and at least one integer digit: 0 becomes "0.00" and 150.5
        // becomes "150.50".
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        return decimalFormat.format(value);
    }
}
