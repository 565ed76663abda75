package com.alibaba.android.intl.privacy;

public final class R {
}
