/*
 * Resets the selection record of one tab header in a DinamicX view. onExecuteWithData walks from
 * the ability context to the root widget and looks up the widget whose user id is given under
 * "tabHeaderUserId". If that widget is a DXTabHeaderLayoutWidgetNode, it calls resetHasSelectedMap
 * on it. Each failed check returns an error result with code 30009 instead of throwing, and
 * success returns a finished result. The nested Builder ignores its argument and creates a new
 * instance on each build call.
 */
package com.taobao.android.tbabilitykit.dx.tabheader;

import android.text.TextUtils;

import com.taobao.android.abilitykit.AKAbilityError;
import com.taobao.android.abilitykit.AKAbilityErrorResult;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKIAbilityCallback;
import com.taobao.android.abilitykit.AKIBuilderAbility;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.eventchain.DXUIAbilityRuntimeContext;
import com.taobao.android.dinamicx.widget.DXTabHeaderLayoutWidgetNode;
import com.taobao.android.dinamicx.widget.DXWidgetNode;

public class TabHeaderResetFirstInitMapAbility extends AKBaseAbility<DXUIAbilityRuntimeContext> {

    public static final String TABHEADERCHANGEINDEX = "-6873884806982712110";

    public static final String TABHEADERRESETFIRSTINITMAP = "6003934660255001687";


    /**
     * Every failure path below reports this one code, so callers can tell the failures apart only
     * by the message text.
     */
    public static final int ABILITY_ERROR_RECYCLER_SCROLL_TO_POSITION = 30009;

    @Override
    public AKAbilityExecuteResult onExecuteWithData(AKBaseAbilityData abilityData, DXUIAbilityRuntimeContext abilityContext, AKIAbilityCallback abilityCallback) {
        // The lookup starts from the root view's runtime context rather than the ability's own, so
        // the search begins at the root widget.
        DXRuntimeContext rootViewContext = abilityContext.getDXRootViewRuntimeContext();
        if (rootViewContext == null) {
            return new AKAbilityErrorResult(new AKAbilityError(ABILITY_ERROR_RECYCLER_SCROLL_TO_POSITION, "rootViewContext为空"), true);
        }
        DXWidgetNode rootWidget = rootViewContext.getWidgetNode();
        if (rootWidget == null) {
            return new AKAbilityErrorResult(new AKAbilityError(ABILITY_ERROR_RECYCLER_SCROLL_TO_POSITION, "rootWidget为空"), true);
        }
        String userId = abilityData.getString("tabHeaderUserId");
        if (TextUtils.isEmpty(userId)) {
            return new AKAbilityErrorResult(new AKAbilityError(ABILITY_ERROR_RECYCLER_SCROLL_TO_POSITION, "userId为空"), true);
        }
        DXWidgetNode targetWidget = rootWidget.queryWidgetNodeByUserId(userId);
        // instanceof also rejects a null lookup result, so a missing id and a widget of another
        // type both end in this error.
        if (!(targetWidget instanceof DXTabHeaderLayoutWidgetNode)) {
            return new AKAbilityErrorResult(new AKAbilityError(ABILITY_ERROR_RECYCLER_SCROLL_TO_POSITION, "查找tabheader出错"), true);
        }
        ((DXTabHeaderLayoutWidgetNode) targetWidget).resetHasSelectedMap();
        return new AKAbilityFinishedResult();
    }

    public static class Builder implements AKIBuilderAbility {

        @Override
        public TabHeaderResetFirstInitMapAbility build(Object kitCreateParams) {
            return new TabHeaderResetFirstInitMapAbility();
        }
    }
}
