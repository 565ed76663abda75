// Stand-in for the WindVane SDK: the host's A/B feature switches.
package android.taobao.windvane.export.adapter;

import android.content.Context;

public interface IABFeatureAdapter {
    boolean isFeatureOpened(Context context, String name);

    boolean isBizOpen(Context context, String bizName);
}
