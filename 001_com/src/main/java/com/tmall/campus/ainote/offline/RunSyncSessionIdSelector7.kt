/*
 * Same mapping as the other selector: it returns the clip's session id as a CharSequence.
 */
package com.tmall.campus.ainote.offline

import tmall.campus.and.cliprecorder.bean.ClipRecordFile

internal object RunSyncSessionIdSelector7 : (ClipRecordFile) -> CharSequence {
    override fun invoke(clip: ClipRecordFile): CharSequence = clip.sessionId
}
