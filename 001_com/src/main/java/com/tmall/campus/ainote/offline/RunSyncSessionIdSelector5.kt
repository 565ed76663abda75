/*
 * Maps a clip record file to its session id for use as a selector function.
 */
package com.tmall.campus.ainote.offline

import tmall.campus.and.cliprecorder.bean.ClipRecordFile

internal object RunSyncSessionIdSelector5 : (ClipRecordFile) -> CharSequence {
    override fun invoke(clip: ClipRecordFile): CharSequence = clip.sessionId
}
