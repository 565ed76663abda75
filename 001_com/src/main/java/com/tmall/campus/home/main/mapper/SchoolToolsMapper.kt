/*
 * Turns school-tool groups into two lists: a left list with one title per group, and a right list
 * in which each group adds a title row and then one row per tool. dataFilter pulls the groups out
 * of the nested response and drops those with no tools. Right-side rows carry the group's input
 * position as their tag.
 */
package com.tmall.campus.home.main.mapper

import com.tmall.campus.ui.bean.SchoolToolsLeftInfo
import com.tmall.campus.ui.bean.SchoolToolsResourceCode
import com.tmall.campus.ui.bean.SchoolToolsRightInfo

object SchoolToolsMapper {

    fun transformLeftData(list: List<SchoolToolsResourceCode.SchoolToolsInfo?>): List<SchoolToolsLeftInfo> {
        return ArrayList<SchoolToolsLeftInfo>().apply {
            list.forEach {
                it?.run {
                    // Null groups are skipped, so the left list can be shorter than the input.
                    this@apply.add(SchoolToolsLeftInfo(title = name))
                }
            }
        }
    }

    fun transformRightData(list: List<SchoolToolsResourceCode.SchoolToolsInfo?>): List<SchoolToolsRightInfo> {
        return ArrayList<SchoolToolsRightInfo>().apply {
            // The tag is the index in the input list, and null entries count toward it. For
            // example, [A, null, B] tags B's rows "2".
            list.forEachIndexed { index, schoolToolsInfo ->
                schoolToolsInfo?.run {
                    this@apply.add(SchoolToolsRightInfo(title = name, iconUrl = null, name = name, jumpUrl = null, type = TYPE_TITLE, tag = index.toString()))
                    schoolToolsInfo.list?.forEach {detail ->
                        detail?.run {
                            this@apply.add(SchoolToolsRightInfo(
                                    name = schoolToolsInfo.name,
                                    iconUrl = iconUrl,
                                    title = detail.name,
                                    jumpUrl = jumpUrl,
                                    type = TYPE_TOOLS_DETAIL,
                                    tag = index.toString()
                            ))
                        }
                    }
                }
            }
        }
    }

    fun dataFilter(data: SchoolToolsResourceCode): List<SchoolToolsResourceCode.SchoolToolsInfo?>? {
        val result = data.resultValue?.data?.schoolTools?.data?.data
        // `== true` treats a null group or a null tool list as empty, so both are removed. A null
        // anywhere in the chain above returns null, not an empty list.
        return result?.filter { it?.list?.isNotEmpty() == true }
    }

    const val TYPE_TITLE = 1

    const val TYPE_TOOLS_DETAIL = 2
}
