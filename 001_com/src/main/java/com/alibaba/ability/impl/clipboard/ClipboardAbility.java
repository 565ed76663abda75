// Stand-in for the Mega ability SDK's clipboard ability ("clipboard" in the ability map; kept beside the repo's own
// ability pieces, which it implements): set {text} puts plain text on the system clipboard, get answers {text}.
package com.alibaba.ability.impl.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.alibaba.ability.IAbility;
import com.alibaba.ability.MegaUtils;
import com.alibaba.ability.callback.AbilityCallback;
import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.ExecuteResult;
import com.alibaba.ability.result.FinishResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state: each call looks up the clipboard again, so one instance can serve any page.
 */
public class ClipboardAbility implements IAbility {

    @Override
    public ExecuteResult execute(String api, IAbilityContext context, Map<String, Object> params, AbilityCallback callback) {
        // The env's context is preferred; the app context is used when the call has no context or
        // its env has none.
        Context app = context != null && context.getAbilityEnv().getContext() != null
                ? context.getAbilityEnv().getContext() : MegaUtils.getAppContext();
        ClipboardManager clipboard = app == null ? null : (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // With no context or no clipboard service, a 500 is answered before the API name is
        // checked.
        if (clipboard == null) {
            return new ErrorResult("500", "no clipboard");
        }
        switch (api) {
            case "set":
                String text = MegaUtils.getStringValueOrDefault(params, "text", null);
                // Only a null text is rejected here. What counts as present is decided by
                // getStringValueOrDefault.
                if (text == null) {
                    return ErrorResult.StandardError.paramsInvalid("text is required");
                }
                clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
                return new FinishResult();
            case "get":
                ClipData clip = clipboard.getPrimaryClip();
                // Only the first clip item is read, and coerceToText also turns URI or intent
                // items into text. An empty or absent clip answers text as an empty string rather
                // than an error.
                CharSequence value = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).coerceToText(app);
                Map<String, Object> data = new HashMap<>();
                data.put("text", value == null ? "" : value.toString());
                return new FinishResult(data);
            default:
                return ErrorResult.StandardError.apiNotFound(api);
        }
    }
}
