package com.tmall.campus.im;

public final class R {
}
