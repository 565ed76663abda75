// Stand-in for the maker's vendor-push assist SDK: one callback per vendor channel.
package org.android.agoo.assist;

import android.content.Context;

public interface AssistCallback {
    void onRegisterXiaomi(Context context, String id, String key);

    void onRegisterHuawei(Context context, String id);

    void onRegisterHonor(Context context);

    void onRegisterFlyme(Context context, String id, String key);

    void onRegisterOppo(Context context, String key, String secret);

    void onRegisterVivo(Context context);
}
