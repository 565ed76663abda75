// Stand-in for the FluidMarkdown (AFM) library: heading style values (a chained setter each).
package com.fluid.afm.styles;

public class TitleStyle {
    public float fontSize;
    public int sizeType;
    public int paragraphSpacingBefore;
    public int paragraphSpacing;
    public int barColor;
    public int barWidth;
    public int barCornerRadius;
    public int barMarginEnd;
    public int backgroundColor;
    public int backgroundCornerRadius;
    public int backgroundPaddingHorizontal;
    public int backgroundPaddingVertical;
    public boolean backgroundFullWidth;
    private final ParagraphStyle paragraph = new ParagraphStyle();

    public static TitleStyle create(float fontSize) {
        TitleStyle style = new TitleStyle();
        style.fontSize = fontSize;
        return style;
    }

    public ParagraphStyle paragraph() { return paragraph; }

    public TitleStyle sizeType(int type) { sizeType = type; return this; }

    public TitleStyle paragraphSpacingBefore(int v) { paragraphSpacingBefore = v; return this; }

    public TitleStyle paragraphSpacing(int v) { paragraphSpacing = v; return this; }

    public TitleStyle barColor(int v) { barColor = v; return this; }

    public TitleStyle barWidth(int v) { barWidth = v; return this; }

    public TitleStyle barCornerRadius(int v) { barCornerRadius = v; return this; }

    public TitleStyle barMarginEnd(int v) { barMarginEnd = v; return this; }

    public TitleStyle backgroundColor(int v) { backgroundColor = v; return this; }

    public TitleStyle backgroundCornerRadius(int v) { backgroundCornerRadius = v; return this; }

    public TitleStyle backgroundPaddingHorizontal(int v) { backgroundPaddingHorizontal = v; return this; }

    public TitleStyle backgroundPaddingVertical(int v) { backgroundPaddingVertical = v; return this; }

    public TitleStyle backgroundFullWidth(boolean v) { backgroundFullWidth = v; return this; }
}
