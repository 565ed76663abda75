package com.tmall.campus.route;

public final class R {
}
