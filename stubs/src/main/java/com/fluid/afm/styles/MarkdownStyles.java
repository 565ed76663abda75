// Stand-in for the FluidMarkdown (AFM) library: markdown styles (only the defaults).
package com.fluid.afm.styles;

public class MarkdownStyles {
    public float headingScale = 1.2f;

    public static MarkdownStyles getDefaultStyles() {
        return new MarkdownStyles();
    }
}
