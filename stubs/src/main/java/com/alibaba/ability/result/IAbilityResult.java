// Stand-in for the Mega ability framework: marker of a typed result object.
package com.alibaba.ability.result;

public interface IAbilityResult {
}
