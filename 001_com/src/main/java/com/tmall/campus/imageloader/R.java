package com.tmall.campus.imageloader;

public final class R {
}
