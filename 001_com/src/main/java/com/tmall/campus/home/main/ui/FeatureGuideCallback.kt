/*
 * Callback taking a boolean: on false it opens the campus chooser, but only while the dialog
 * fragment still has a context.
 */
package com.tmall.campus.home.main.ui

import com.tmall.campus.school.ui.ChooseCampusActivity

internal class FeatureGuideCallback(private val fragment: CampusGuideDialogFragment) : (Boolean) -> Unit {
    override fun invoke(booleanResult: Boolean) {
        if (booleanResult) {
            return
        }
        //跳转选择学校页
        fragment.context?.let {
            ChooseCampusActivity.start(it)
        }
    }
}
