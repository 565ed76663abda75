package com.tmall.campus.constants;

public final class R {
}
