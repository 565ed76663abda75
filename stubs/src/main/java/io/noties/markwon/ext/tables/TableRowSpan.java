// Stand-in for the markdown library's table-row span (the FluidMarkdown flavour, whose header flag is
// readable): a row of a rendered table.
package io.noties.markwon.ext.tables;

public class TableRowSpan {
    public final boolean header;

    public TableRowSpan(boolean header) {
        this.header = header;
    }
}
