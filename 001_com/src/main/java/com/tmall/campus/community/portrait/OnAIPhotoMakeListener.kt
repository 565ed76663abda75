/*
 * Callback through which AIPhotoManager.updatePortraitState reports changes in the making state.
 */
package com.tmall.campus.community.portrait

import com.tmall.campus.community.portrait.bean.AIPhotoMakingState

interface OnAIPhotoMakeListener {

    fun onProcessChanged(state: AIPhotoMakingState)
}
