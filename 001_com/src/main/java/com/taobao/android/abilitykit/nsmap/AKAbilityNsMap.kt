/*
 * Module-internal singleton subclass of a_2, typed for AKIBuilderAbility<Any>.
 */
package com.taobao.android.abilitykit.nsmap

import com.taobao.android.abilitykit.AKIBuilderAbility
import f.c.a.h.a_2

internal object AKAbilityNsMap: a_2<AKIBuilderAbility<Any>>()
