// Stand-in for the Mega ability IDL (kept beside the repo's own IDL pieces, which it uses): the typed base of the KVStorageAbility implementation.
package com.taobao.android.abilityidl.ability;

import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.Result;
import com.taobao.android.abilityidl.AbsAbilityLifecycle;
import com.taobao.android.abilityidl.callback.IAbilityCallback;

/**
 * Declares the synchronous contract of a storage ability and has no logic of its own. Each
 * operation takes the calling IAbilityContext and one parameter object, then returns its answer
 * directly as a Result whose error side is ErrorResult, with no callback. Writes take a
 * KVStorageWriteParam. Single-key reads and removals take a KVStorageReadParam. The remaining
 * operations take a KVStorageBizParam.
 */
public abstract class AbsKVStorageAbility extends AbsAbilityLifecycle {
    public abstract Result<?, ErrorResult> setItem(IAbilityContext context, KVStorageWriteParam params);

    public abstract Result<?, ErrorResult> getItem(IAbilityContext context, KVStorageReadParam params);

    public abstract Result<?, ErrorResult> removeItem(IAbilityContext context, KVStorageReadParam params);

    public abstract Result<?, ErrorResult> getAllKeys(IAbilityContext context, KVStorageBizParam params);

    public abstract Result<?, ErrorResult> clear(IAbilityContext context, KVStorageBizParam params);

    public abstract Result<?, ErrorResult> getCurrentInfo(IAbilityContext context, KVStorageBizParam params);

    public abstract Result<?, ErrorResult> getCurrentInfoAndKeys(IAbilityContext context, KVStorageBizParam params);

}
