package com.alibaba.ability.impl.localization;

public final class R {
}
