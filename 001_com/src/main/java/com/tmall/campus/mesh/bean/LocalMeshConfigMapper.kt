/*
 * Converts a parsed MeshConfig into a LocalMeshConfig, dropping null entries from the net key and
 * node lists and reducing each net key's app keys to their key strings; the provisioner and mesh
 * id are not carried over.
 */
package com.tmall.campus.mesh.bean

import com.tmall.campus.utils.BaseMapper

class LocalMeshConfigMapper : BaseMapper<LocalMeshConfig, MeshConfig>() {

    override fun transform(data: MeshConfig, index: Int): LocalMeshConfig {
        return LocalMeshConfig(
            transformLocalNetKeys(data.netKeys?.filterNotNull()),
            transformNodes(data.nodes?.filterNotNull())
        )
    }

    fun transformNodes(nodes: List<MeshConfig.Nodes>?): List<LocalMeshConfig.Nodes>? {
        return nodes?.map {
            LocalMeshConfig.Nodes(
                it.appKeys,
                it.unicastAddress,
                it.uuid,
                it.deviceKey,
                it.groupAdds
            )
        }
    }

    fun transformLocalNetKeys(netKeys: List<MeshConfig.NetKey>?): List<LocalMeshConfig.LocalNetKey>? {
        return netKeys?.map {
            val key = it.key
            // Null AppKey entries stay as null positions instead of being dropped, so the list
            // keeps the source's size and order.
            val appKeys = it.appKeys?.mapNotNull { appKey -> appKey?.key }
            val iVIndex = it.IVIndex
            LocalMeshConfig.LocalNetKey(key, appKeys, iVIndex)
        }
    }

}
