// Stand-in for the FluidMarkdown (AFM) library: paragraph style values (a chained setter each).
package com.fluid.afm.styles;

public class ParagraphStyle {
    public int fontColor;
    public float fontSize;
    public int lineHeight;
    public int paragraphSpacing;

    public ParagraphStyle fontColor(int color) { this.fontColor = color; return this; }

    public ParagraphStyle fontSize(float size) { this.fontSize = size; return this; }

    public ParagraphStyle lineHeight(int height) { this.lineHeight = height; return this; }

    public ParagraphStyle paragraphSpacing(int spacing) { this.paragraphSpacing = spacing; return this; }
}
