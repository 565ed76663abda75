/*
 * Only when the app is debuggable, this switches a static boolean named sForceDownloadRefresh on a
 * class found by name at runtime. It shows a short toast with the new value and returns that text.
 * Otherwise it returns an empty string.
 */
package com.taobao.android.ultron.common.utils;

import android.content.Context;
import android.widget.Toast;

import com.taobao.android.ultron.utils.DebugUtils;

import java.lang.reflect.Field;

public class ContainerSwitchUtils {

    public static String toggleContainerDownloadSwitch(Context context, boolean on) {
        String result = "";
        if (DebugUtils.isDebuggable(context)) {
            try {
                String className = "f.c.c.l.g.m.a";
                Class<?> targetClass = Class.forName(className);   // 使用类的全限定名
                Field field = targetClass.getDeclaredField("sForceDownloadRefresh"); // 获取指定名字的成员变量
                field.setAccessible(true);  // 设置该变量为可读取
                // The null target works only because the field is static. A non-boolean or
                // instance field throws and lands in the catch below.
                field.setBoolean(null, on);  // 通过反射修改值
                result = "downloadRefresh开关" + on;
                Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // A failure before the result text is set leaves it empty, so callers can tell the
                // switch did not change.
                e.printStackTrace();
            }
        }
        return result;
    }
}
