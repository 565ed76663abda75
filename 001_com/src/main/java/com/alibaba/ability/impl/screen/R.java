package com.alibaba.ability.impl.screen;

public final class R {
}
