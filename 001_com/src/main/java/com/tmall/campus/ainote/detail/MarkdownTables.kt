/*
 * Finds pipe-delimited table blocks in markdown text and returns the raw text of a given table
 * row.
 */
package com.tmall.campus.ainote.detail

/**
 * 从 markdown 中切出连续表格块。
 */
object MarkdownTables {

    /**
     * Matches a line that starts and ends with a pipe, then separator lines made of pipes, colons,
     * dashes and spaces, then any following piped data lines.
     */
    private val TABLE_REGEX = Regex(
        "\\|[^\\n]*\\|(\\n\\|[:\\s\\-|]*\\|)+\\n(\\|[^\\n]*\\|\\n?)*"
    )

    /**
     * 返回按出现顺序排列的表格。每张表是 trim 后按行切分的列表（首行表头，第二行分隔行，余下为数据行）。
     */
    fun split(markdown: String): List<List<String>> =
        TABLE_REGEX.findAll(markdown).map {
            it.value.trim().lines()
        }.toList()

    /**
     * 取表 table 中第 rowIndex 行的原始文本。
     * rowIndex=0 时返回表头+分隔行；rowIndex>=1 时返回第 rowIndex 个数据行。
     */
    fun rowText(table: List<String>?, rowIndex: Int): String? {
        if (table == null) return null
        if (rowIndex == 0) {
            return table.getOrNull(0)?.let { header ->
                table.getOrNull(1)?.let { sep -> "$header\n$sep" } ?: header
            }
        }
        // Index 1 holds the separator line, so data row n is at n + 1. For example, rowIndex 1
        // maps to table[2]. Any index out of range returns null.
        return table.getOrNull(rowIndex + 1)
    }
}
