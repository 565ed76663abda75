/*
 * Updates a gift ranking locally after the signed-in user gives flowers. updateLocalData adds
 * flowerCount to the user's entry or appends a new entry for them, sorts the list, then transform
 * trims or pads it to RETAIN_COUNT.
 */
package com.tmall.campus.community.post.bean

import com.tmall.campus.ui.bean.RankInfo
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.DecryptUtil

object PostGiftRankInfoMapper {

    const val RETAIN_COUNT = 4

    // Trims or pads with null placeholders so the result always has RETAIN_COUNT entries
    fun transform(list: List<RankInfo?>): List<RankInfo?> {
        return if (list.size > RETAIN_COUNT) {
            list.take(RETAIN_COUNT)
        } else if (list.size < RETAIN_COUNT) {
            list + List(RETAIN_COUNT - list.size) { null }
        } else {
            list
        }
    }

    fun updateLocalData(from: List<RankInfo?>?, flowerCount: Int): List<RankInfo?> {
        val localTime = System.currentTimeMillis()
        val uid = UserCenter.UIDSync
        val eUid = DecryptUtil.encryptUserId(uid)

        val currentList: List<RankInfo?> = from ?: emptyList()

        val updatedListRaw: MutableList<RankInfo?>
        // Entries are matched by the encrypted user id, not the raw UID.
        val current = currentList.firstOrNull { it?.userId == eUid }
        if (current != null) {
            // A missing or non-numeric point counts as 0, so point "12" plus 3 flowers gives "15".
            val newPointStr = (((current.point?.toIntOrNull() ?: 0)) + flowerCount).toString()
            val modified = current.copy(lastGiveTime = localTime.toString(), point = newPointStr)
            // Drops every entry for this user, then appends the single updated one.
            updatedListRaw = (currentList.filter { it?.userId != eUid } + modified).toMutableList()
        } else {
            val new = RankInfo(
                null,
                UserCenter.avatarUrl,
                null,
                UserCenter.nickName,
                null,
                localTime.toString(),
                flowerCount.toString(),
                null,
                null,
                null,
                eUid
            )
            updatedListRaw = (currentList + new).toMutableList()
        }

        // 排序
        val comparator: Comparator<RankInfo?> = compareByDescending<RankInfo?> { it?.point?.toIntOrNull() ?: 0 }
            .thenBy { it?.lastGiveTime?.toLongOrNull() ?: Long.MAX_VALUE }

        // Higher points come first; equal points put the earlier lastGiveTime first and unparsable
        // times last.
        updatedListRaw.sortWith(comparator)

        // Only the top four remain, so a user entry ranked fifth is dropped.
        return transform(updatedListRaw)
    }
}
