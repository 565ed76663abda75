// Stand-in for the FluidMarkdown (AFM) library: callback for taps on markdown elements.
package com.fluid.afm.markdown;

public interface ElementClickEventCallback {
    void onElementClick(String type, String content);
}
