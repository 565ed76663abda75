// Stand-in for the Umbrella business-monitor SDK: a dimension key of a logged event.
package com.alibaba.android.umbrella.link.export;

public class UMDimKey {
}
