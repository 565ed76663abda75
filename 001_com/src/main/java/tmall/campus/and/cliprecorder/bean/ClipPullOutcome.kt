package tmall.campus.and.cliprecorder.bean

import java.io.File

/** 单次拉取的终态。*/
sealed interface ClipPullOutcome {
    /** 下载完成。[durationMs] 是下载耗时。*/
    data class Success(val file: File, val durationMs: Long) : ClipPullOutcome

    /** 被抢占，本次未完成下载。*/
    data object Preempted : ClipPullOutcome

    /** 文件不存在。*/
    data object NotExist : ClipPullOutcome

    /** 其它失败，[reason] 为失败原因。*/
    data class Failed(val reason: String) : ClipPullOutcome
}
