package com.alibaba.ability.impl;

public final class R {
}
