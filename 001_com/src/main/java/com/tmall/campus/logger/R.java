package com.tmall.campus.logger;

public final class R {
}
