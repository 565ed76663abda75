/*
 * Loads the remote "SoPatch" config namespace through OrangeConfig, feeds each update into
 * Switcher and copies every key and value into the "AdaLace" SharedPreferences file. init reads
 * the cached configs first and then registers an OrangeListener. On each callback the listener
 * re-reads the whole namespace and ignores the map it was handed. TBSoPatchLauncher.initPart1
 * later reads NEED_SO_PATCH from the same preferences file, so a switch change takes effect at the
 * next start.
 */
package com.taobao.android.sopatch.tb.env;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.android.sopatch.common.Global;
import com.taobao.android.sopatch.common.Switcher;
import com.taobao.android.sopatch.logger.Logger;
import com.taobao.orange.OConfigListener;
import com.taobao.orange.OrangeConfig;

import java.util.Map;

public class SoPatchOrangeLauncher {

    private static final String TAG = "SoPatchOrangeLauncher";
    private static final String ORANGE_NAMESPACE = "SoPatch";

    /**
     * 监听orange事件
     */
    public void init() {
        OrangeConfig configCenter = OrangeConfig.getInstance();
        //先获取缓存中的数据
        configCenter.getConfigs(ORANGE_NAMESPACE);
        //再注册监听
        configCenter.registerListener(new String[]{ORANGE_NAMESPACE}, new OrangeListener(), true);
    }

    public static class OrangeListener implements OConfigListener {
        private OrangeListener() {
        }

        @Override
        public void onConfigUpdate(String groupName, Map<String, String> configs) {
            // 始终从orange读取SoPatch命名空间的最新配置
            Map<String, String> latest = OrangeConfig.getInstance().getConfigs(ORANGE_NAMESPACE);
            // A null or empty result is dropped, so Switcher and the stored preferences are left
            // as they were.
            if (latest != null && latest.size() > 0) {
                onUpdate(latest);
            }
        }

        /**
         * A ClassCastException from Switcher.update is only logged, so the values are still
         * written to the preferences.
         */
        private void onUpdate(Map<String, String> configs) {
            try {
                Switcher.update(configs);
                Logger.d("orange",configs);
            } catch (ClassCastException e) {
                Logger.throwException(e);
            }

            // The context comes from Global, which TBSoPatchLauncher.initPart1 sets before this
            // listener is registered.
            Context context = Global.instance().context();
            SharedPreferences sp = context.getSharedPreferences("AdaLace", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            for (Map.Entry<String, String> entry : configs.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                try {
                    editor.putString(key, value);
                } catch (Exception e) {
                    Logger.throwException(e);
                }
            }
            // apply commits all entries in one batch and writes to disk in the background.
            editor.apply();
        }
    }

}
