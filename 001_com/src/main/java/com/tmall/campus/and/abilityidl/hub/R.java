package com.tmall.campus.and.abilityidl.hub;

public final class R {
}
