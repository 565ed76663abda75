/*
 * Handles the import-options tap. During AI processing it shows a wait toast. Otherwise it starts
 * a photo import, first asking for confirmation when courses already exist. The confirm dialog's
 * dismiss callback launches the import inside the fragment's lifecycle scope.
 */
package com.tmall.campus.course.home

import androidx.lifecycle.lifecycleScope

import com.tmall.campus.course.R
import com.tmall.campus.course.base.utils.CourseToast
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog

import kotlinx.coroutines.launch

internal class ImportOptionsAction(
    private val fragment: CourseFragment
) : () -> Unit {
    override fun invoke() {
        val currentState = fragment.importView.currentState
        val hasData = fragment.viewModel.courseData.isNotEmpty()

        // AI processing takes priority: the wait toast shows even when courses exist, and the
        // overwrite confirmation appears only when no processing is running.
        if (currentState == AIImportingView.ImportState.AI_PROCESSING) {
            CourseToast.showToast(Resource.getString(R.string.ai_processing_please_wait))
        } else if (hasData) {
            val dialog = NormalConfirmDialog.newInstance(
                Resource.getString(R.string.warm_tips_title),
                Resource.getString(R.string.course_import_confirmation_with_existing)
            )
            // The import runs only when the dialog is dismissed with confirmation. It is launched
            // in lifecycleScope, so it is cancelled along with the fragment's lifecycle.
            dialog.setOnDismissListener { confirmed ->
                if (confirmed) {
                    fragment.lifecycleScope.launch {
                        fragment.handlePhotoImport(false)
                    }
                }
            }
            // Uses a null tag and the child fragment manager, so the dialog belongs to this
            // fragment.
            dialog.show(fragment.childFragmentManager, null)
        } else {
            fragment.handlePhotoImport(false)
        }
    }
}
