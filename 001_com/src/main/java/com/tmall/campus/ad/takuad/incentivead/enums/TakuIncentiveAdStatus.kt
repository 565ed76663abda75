package com.tmall.campus.ad.takuad.incentivead.enums

/**
 * Declaration order follows the numbering in the comments, so ordinal plus one gives that number.
 */
enum class TakuIncentiveAdStatus {
    LOADSUCCESS,        //1加载广告成功
    LOADFAILED,         //2加载广告失败
    VIDEOPLAYSTART,     //3视频开始播放
    VIDEOPLAYEND,       //4视频播放完毕
    VIDEOPLAYFAILED,    //5播放异常
    REWARD,             //6恭喜您获得一个奖励
    CLICK,              //7广告点击
    CLOSE               //8广告关闭
}
