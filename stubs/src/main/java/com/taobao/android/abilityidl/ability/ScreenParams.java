// Stand-in for the Mega ability IDL (generated ability types): a typed value of a screen ability call: keep the screen
// on, a brightness (0 to 1), capture allowed, an orientation ("portrait", "landscape" or "auto").
package com.taobao.android.abilityidl.ability;

public class ScreenParams implements com.alibaba.ability.result.IAbilityResult {
    public Boolean keepOn;
    public Float brightness;
    public Boolean enabled;
    public String orientation;

    public ScreenParams() {
    }
}
