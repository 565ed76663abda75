/*
 * Callback that AIPhotoManager.updateTaskState calls with updated task details.
 */
package com.tmall.campus.community.portrait

import com.tmall.campus.community.portrait.bean.AIPhotoDetailResource

interface OnTaskStateListener {
    /**任务状态变更*/
    fun onTaskStateChanged(taskInfo: AIPhotoDetailResource.AIPhotoDetailInfo)
}
