package com.tmall.campus.ainote.guide

/**
 * 声明自身对应哪个 [AiRecordEntryGuide.Entry] 的宿主接口。
 */
interface TemplateGuideHost {

    /** 本 host 对应的引导条目。 */
    val guideEntry: AiRecordEntryGuide.Entry
}
