package com.tmall.campus.doorlock;

public final class R {
}
