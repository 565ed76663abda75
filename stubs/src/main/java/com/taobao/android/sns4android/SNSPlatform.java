// Stand-in for the social sign-in SDK (sns4android): platforms.
package com.taobao.android.sns4android;

public enum SNSPlatform {
    PLATFORM_TAOBAO, PLATFORM_ALIPAY, PLATFORM_WEIXIN, PLATFORM_QQ, PLATFORM_WEIBO
}
