/*
 * Stores a fragment and a note, so a later (Boolean) -> Unit result can start the deletion; false
 * changes nothing.
 */
package com.tmall.campus.profile.ui.profilepost

import com.tmall.campus.ainote.bean.AINoteItem

/**
 * 个人页笔记删除回调，参数为 true 时交由 [ProfileNoteFragment] 删除该笔记。
 */
internal class ProfileNoteDeleteCallback(
    private val fragment: ProfileNoteFragment,
    private val item: AINoteItem
) : (Boolean) -> Unit {

    override fun invoke(confirmed: Boolean) {
        if (confirmed) {
            fragment.performDeleteNote(item)
        }
    }
}
