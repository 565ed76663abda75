// Stand-in for the WindVane SDK: warm-up of the engine ahead of the first page; the system engine needs none.
package android.taobao.windvane.startup;

import android.content.Context;

public class PrestartUpProxy {
    public static void startupAsync(Context context) {
    }
}
