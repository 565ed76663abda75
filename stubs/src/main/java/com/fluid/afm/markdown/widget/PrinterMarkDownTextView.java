// Stand-in for the FluidMarkdown (AFM) library: a TextView that shows markdown as plain text (heading,
// emphasis, code and link markers removed; list items and line breaks kept).
package com.fluid.afm.markdown.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fluid.afm.styles.MarkdownStyles;

public class PrinterMarkDownTextView extends TextView {
    private MarkdownStyles styles = MarkdownStyles.getDefaultStyles();
    private String markdown = "";

    public PrinterMarkDownTextView(Context context) {
        super(context);
    }

    public PrinterMarkDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(MarkdownStyles styles, Object config) {
        if (styles != null) this.styles = styles;
    }

    public void setMarkdownText(String text) {
        markdown = text == null ? "" : text;
        // Only plain text is shown and the styles are never applied, whereas FluidMarkdown renders
        // the markdown as styled text.
        setText(toPlain(markdown));
    }

    public String getMarkdownText() {
        return markdown;
    }

    static String toPlain(String md) {
        StringBuilder out = new StringBuilder();
        for (String line : md.split("\n", -1)) {
            String l = line.replaceFirst("^\\s{0,3}#{1,6}\\s+", "").replaceFirst("^\\s*>\\s?", "");
            l = l.replaceAll("!?\\[([^\\]]*)\\]\\([^)]*\\)", "$1");
            l = l.replaceAll("(\\*\\*|__|~~|`)", "");
            if (out.length() > 0) out.append('\n');
            out.append(l);
        }
        return out.toString();
    }

    public PrinterMarkDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(MarkdownStyles styles, com.fluid.afm.markdown.ElementClickEventCallback callback) {
        init(styles, (Object) callback);
    }

    /** The markdown source last set. */
    public String getOriginText() {
        return markdown;
    }

    public void setMinHeightLockEnabled(boolean enabled) {
    }
}
