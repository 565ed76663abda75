/*
 * Handles the delete confirmation result: only a true result starts a coroutine from the dialog on
 * the Main dispatcher that deletes the comment by its numeric id.
 */
package com.tmall.campus.community.post.ui

import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers

private class DeleteConfirmCallback(
    private val dialog: NormalConfirmDialog,
    private val commentId: String,
    private val view: CommentItemView
) : (Boolean) -> Unit {
    override fun invoke(confirmed: Boolean) {
        if (confirmed) {
            dialog.launch(Dispatchers.Main) {
                // A non-numeric id such as "abc" becomes null and nothing is deleted, while "42"
                // calls doDelete(42L).
                commentId.toLongOrNull()?.let(view::doDelete)
            }
        }
    }
}
