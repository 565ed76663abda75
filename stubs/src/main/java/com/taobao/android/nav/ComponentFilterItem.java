// Stand-in for the Nav SDK: one component rule of a processor node; a component matches when both checks pass.
package com.taobao.android.nav;

public interface ComponentFilterItem {
    boolean packageNameFilter(String packageName);

    boolean classNameFilter(String className);
}
