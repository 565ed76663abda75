/*
 * Acts as a MeshState callback. On SUCCESS it makes the given network key the one in use and
 * reports true with a fixed message. On any other state it reports false with the state's msg, and
 * a null callback is skipped.
 */
package com.tmall.campus.mesh

import com.belderix.sdk.mesh.MXMesh
import com.belderix.sdk.mesh.bean.MeshState
import com.tmall.campus.logger.Logger

@Suppress("ClassName")
/**
 * 确保 NetworkKey 存在的回调
 */
internal class EnsureNetworkKeyExistsCallback(
    private val networkKey: String,
    private val callback: ((Boolean, String) -> Unit)?,
) : (MeshState) -> Unit {
    override fun invoke(state: MeshState) {
        when (state) {
            MeshState.SUCCESS -> {
                // The key is set as in use only on SUCCESS.
                MXMesh.setUseNetworkKey(networkKey)
                Logger.d(TAG, "NetworkKey 创建并设置成功: $networkKey")
                callback?.invoke(true, "NetworkKey created successfully")
            }

            else -> {
                Logger.e(TAG, "NetworkKey 创建失败: ${state.msg}")
                callback?.invoke(false, state.msg)
            }
        }
    }

    private companion object {
        private const val TAG = "MeshProvisionHelper"
    }
}
