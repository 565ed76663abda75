/*
 * Resolves theme values for DinamicX expressions from a JSON asset that is parsed once, when the
 * parser is constructed. Each constructor loads the asset, either the default file or a given
 * path, into fusionTheme. evalWithArgs turns its first argument into a dotted key path, and
 * getValueByKeys walks nested objects along that path to read the last segment as a string. When
 * nothing is found, the optional second argument is returned instead.
 */
package com.alibaba.android.dinamicx;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.utils.AssetsUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.parser.DXAbsDinamicDataParser;

public class DXDataParserHaloTheme extends DXAbsDinamicDataParser {

    public JSONObject fusionTheme;
    public static final long DX_PARSER_HALOTHEME = -1680736961695715936L;
    public static final String DEFAULT_KEY = "Core";
    public static final String FILE_PATH = "fusion-theme.json";

    public DXDataParserHaloTheme(Context context) {
        super();
        // fusionTheme is filled only here, so every later evalWithArgs call reads the same parsed
        // tree.
        fusionTheme = JSON.parseObject(AssetsUtil.getTemplate(context, FILE_PATH));
    }

    public DXDataParserHaloTheme(Context context, String path) {
        super();
        if (TextUtils.isEmpty(path)) {
            path = FILE_PATH;
        }
        fusionTheme = JSON.parseObject(AssetsUtil.getTemplate(context, path));
    }

    @Override
    public Object evalWithArgs(Object[] args, DXRuntimeContext runtimectx) {
        if (args == null || args.length == 0) {
            return null;
        }
        try {
            String key = args[0].toString();
            String defaultDxColor = "";
            if (args.length > 1) {
                defaultDxColor = args[1].toString();
            }
            // A bare key is placed under the default section: "primaryColor" becomes
            // "Core.primaryColor", while "Brand.primaryColor" is kept as written.
            if (!key.contains(".")) {
                key = DEFAULT_KEY + "." + key;
            }
            String tvs = getValueByKeys(fusionTheme, key, String.class);
            // A missing or empty value returns the second argument, or "" when only one argument
            // was passed.
            if (TextUtils.isEmpty(tvs)) {
                return defaultDxColor;
            } else {
                return tvs;
            }
        } catch (Exception e) {
            // Any failure, such as a null first argument, yields null rather than the fallback.
            return null;
        }
    }

    public final <T> T getValueByKeys(JSONObject jsonObject, String keys, Class<T> type) {
        // For example, "Core.primaryColor" splits into ["Core", "primaryColor"]; the loop steps
        // into "Core" and reads "primaryColor" as type. A missing intermediate object makes the
        // next call fail, which is caught and returns null.
        String[] keyList = keys.split("\\.");
        try {
            for (int i = 0; i < keyList.length; i++) {
                if (i == keyList.length - 1) {
                    return jsonObject.getObject(keyList[i], type);
                } else {
                    jsonObject = jsonObject.getJSONObject(keyList[i]);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
