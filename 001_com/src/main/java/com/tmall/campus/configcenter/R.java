package com.tmall.campus.configcenter;

public final class R {
}
