package com.alibaba.ability.impl.akhub;

public final class R {
}
