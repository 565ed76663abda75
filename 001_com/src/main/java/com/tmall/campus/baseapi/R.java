package com.tmall.campus.baseapi;

public final class R {
}
