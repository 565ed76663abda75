package com.alibaba.ability.impl.telephone;

public final class R {
}
