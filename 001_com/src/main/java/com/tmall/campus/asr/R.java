package com.tmall.campus.asr;

public final class R {
}
