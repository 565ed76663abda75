package com.alibaba.ability;

public final class R {
}
