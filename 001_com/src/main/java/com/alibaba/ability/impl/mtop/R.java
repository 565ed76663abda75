package com.alibaba.ability.impl.mtop;

public final class R {
}
