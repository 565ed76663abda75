/*
 * Orders sessions by descending localRank, then descending topRank, then newest modifyTime first;
 * for example, a praise session (10) precedes any user session (0) whatever its topRank.
 */
package com.tmall.campus.messager.session.bean

import java.util.Comparator

class SessionSort : Comparator<SessionInfo> {
    override fun compare(o1: SessionInfo, o2: SessionInfo): Int {
        return when {
            o1.origin.localRank() != o2.origin.localRank() -> {
                o2.origin.localRank().compareTo(o1.origin.localRank())
            }

            o1.origin.topRank != o2.origin.topRank -> {
                o2.origin.topRank.compareTo(o1.origin.topRank)
            }

            else -> o2.origin.modifyTime.compareTo(o1.origin.modifyTime)
        }
    }
}
