// Stand-in for the UTE nadal BLE SDK: the switch-state marker annotation (0 = off, 1 = on).
package com.yc.nadalsdk.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SwitchState {
}
