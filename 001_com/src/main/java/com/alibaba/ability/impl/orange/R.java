package com.alibaba.ability.impl.orange;

public final class R {
}
