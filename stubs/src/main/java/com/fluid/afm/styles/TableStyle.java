// Stand-in for the FluidMarkdown (AFM) library: table style values.
package com.fluid.afm.styles;

public class TableStyle {
    private int titleBarHeight;

    public int titleBarHeight() { return titleBarHeight; }

    public TableStyle titleBarHeight(int height) { titleBarHeight = height; return this; }
}
