package com.alibaba.ability.utimpl;

public final class R {
}
