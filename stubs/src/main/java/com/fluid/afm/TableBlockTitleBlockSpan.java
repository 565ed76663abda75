// Stand-in for the FluidMarkdown (AFM) library: span marking the title bar above a table.
package com.fluid.afm;

public class TableBlockTitleBlockSpan {
}
