package com.alibaba.ability.impl.utils;

public final class R {
}
