/*
 * Backs key-value storage calls with MMKV string storage, using one MMKV instance per business ID.
 * Write, read and remove each get the instance through getKVInstance. Any exception they hit
 * becomes a "500" ErrorResult carrying the exception message or a fallback text, and success
 * carries a value with no error. Listing keys, clearing and both info queries are not implemented
 * and always return a "500" "not support" error.
 */
package com.tmall.campus.dx.impl

import com.alibaba.ability.env.IAbilityContext
import com.alibaba.ability.result.ErrorResult
import com.alibaba.ability.result.Result
import com.taobao.android.abilityidl.ability.AbsKVStorageAbility
import com.taobao.android.abilityidl.ability.KVStorageBizParam
import com.taobao.android.abilityidl.ability.KVStorageCurrentInfo
import com.taobao.android.abilityidl.ability.KVStorageCurrentInfoAndKeys
import com.taobao.android.abilityidl.ability.KVStorageReadParam
import com.taobao.android.abilityidl.ability.KVStorageWriteParam
import com.tencent.mmkv.MMKV

class KVStorageAbility : AbsKVStorageAbility() {

    /**
     * A blank bizID, including a whitespace-only one such as "  ", selects the default MMKV
     * instance, and any other ID opens the instance with that ID. The non-null assertions throw if
     * MMKV returns null, and the callers' catch blocks turn that into an error result.
     */
    fun getKVInstance(bizID: String): MMKV {
        return if (bizID.isBlank()) {
            MMKV.defaultMMKV()!!
        } else {
            MMKV.mmkvWithID(bizID)!!
        }
    }

    override fun setItem(
        context: IAbilityContext,
        params: KVStorageWriteParam
    ): Result<in Any, ErrorResult> {
        return try {
            getKVInstance(params.bizID).putString(params.key, params.value)
            // A new Any() serves as the success value because the write returns no data.
            Result(Any(), null)
        } catch (e: Exception) {
            Result(
                null,
                ErrorResult("500", e.message ?: "setItem failed")
            )
        }
    }

    override fun getItem(
        context: IAbilityContext,
        params: KVStorageReadParam
    ): Result<in String, ErrorResult> {
        return try {
            // A missing key yields an empty string rather than null, so a caller cannot tell an
            // absent key from one stored as empty.
            val result = getKVInstance(params.bizID).getString(params.key, "") ?: ""
            Result(result, null)
        } catch (e: Exception) {
            Result(
                null,
                ErrorResult("500", e.message ?: "getItem failed")
            )
        }
    }

    override fun removeItem(
        context: IAbilityContext,
        params: KVStorageReadParam
    ): Result<in Any, ErrorResult> {
        return try {
            getKVInstance(params.bizID).remove(params.key)
            Result(Any(), null)
        } catch (e: Exception) {
            Result(
                null,
                ErrorResult("500", e.message ?: "removeItem failed")
            )
        }
    }

    override fun getAllKeys(
        context: IAbilityContext,
        params: KVStorageBizParam
    ): Result<in List<String>, ErrorResult> {
        return Result(
            null,
            ErrorResult("500", "not support")
        )
    }

    override fun clear(
        context: IAbilityContext,
        params: KVStorageBizParam
    ): Result<in Any, ErrorResult> {
        return Result(
            null,
            ErrorResult("500", "not support")
        )
    }

    override fun getCurrentInfo(
        context: IAbilityContext,
        params: KVStorageBizParam
    ): Result<in KVStorageCurrentInfo, ErrorResult> {
        return Result(
            null,
            ErrorResult("500", "not support")
        )
    }

    override fun getCurrentInfoAndKeys(
        context: IAbilityContext,
        params: KVStorageBizParam
    ): Result<in KVStorageCurrentInfoAndKeys, ErrorResult> {
        return Result(
            null,
            ErrorResult("500", "not support")
        )
    }
}
