// Stand-in for the Umbrella business-monitor SDK: the reference (trace) context of a logged event.
package com.alibaba.android.umbrella.link;

public class UMRefContext {
}
