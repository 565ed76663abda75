package com.alibaba.ability.impl.uttracker;

public final class R {
}
