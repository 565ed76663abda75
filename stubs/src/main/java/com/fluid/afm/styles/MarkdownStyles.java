// Stand-in for the FluidMarkdown (AFM) library: markdown styles (only the defaults).
package com.fluid.afm.styles;

public class MarkdownStyles {
    public float headingScale = 1.2f;

    public static MarkdownStyles getDefaultStyles() {
        return new MarkdownStyles();
    }

    private ParagraphStyle paragraphStyle = new ParagraphStyle();
    private final TitleStyle[] titleStyles = new TitleStyle[6];
    private final TableStyle tableStyle = new TableStyle();

    public MarkdownStyles paragraphStyle(ParagraphStyle style) {
        if (style != null) paragraphStyle = style;
        return this;
    }

    public ParagraphStyle paragraphStyle() {
        return paragraphStyle;
    }

    public MarkdownStyles setTitleStyle(int level, TitleStyle style) {
        if (level >= 0 && level < titleStyles.length) titleStyles[level] = style;
        return this;
    }

    public TitleStyle getTitleStyle(int level) {
        return level >= 0 && level < titleStyles.length ? titleStyles[level] : null;
    }

    public TableStyle tableStyle() {
        return tableStyle;
    }
}
