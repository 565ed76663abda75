package com.tmall.campus.and.abilityidl;

public final class R {
}
