package com.tmall.campus.community.portrait.bean

/**
 * Tasks move from waiting to executing, then end as SUCCESS or FAILED.
 */
enum class TaskProcessState {
    WAITING_EXECUTE,    //队列中，待执行
    EXECUTING,      //执行中
    SUCCESS,    //成功申请到
    FAILED    //申请失败
}
