package com.alibaba.ability.impl.user;

public final class R {
}
