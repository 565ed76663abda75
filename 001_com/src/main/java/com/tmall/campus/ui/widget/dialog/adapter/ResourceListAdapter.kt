/*
 * Binds a list of resource entries to download rows, showing each entry's name, size and file-type
 * icon, and reports the tapped file name to the callback passed in. The adapter reads the list it
 * was constructed with, so the item count and the bound rows follow that list by position.
 */
package com.tmall.campus.ui.widget.dialog.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.ui.R
import com.tmall.campus.ui.widget.dialog.bean.ResourceInfo
import com.tmall.campus.utils.FileTypeUtils

class ResourceListAdapter(
    private val resourceList: List<ResourceInfo>,
    private val onItemClickListener: (String) -> Unit
) : RecyclerView.Adapter<ResourceListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_download_resource, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(resourceList[position])
    }

    override fun getItemCount(): Int = resourceList.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivFileIcon: ImageView = itemView.findViewById(R.id.iv_file_icon)
        private val tvFileName: TextView = itemView.findViewById(R.id.tv_file_name)
        private val tvFileSize: TextView = itemView.findViewById(R.id.tv_file_size)

        fun bind(resource: ResourceInfo) {
            // 空或空白时显示空字符串
            tvFileName.text = resource.fileName?.takeUnless { it.isBlank() } ?: ""
            tvFileSize.text = resource.fileSize?.takeUnless { it.isBlank() } ?: ""
            // The click handler is replaced on each bind, so a recycled row reports the entry it
            // currently shows. Entries with a null name ignore taps, while a blank but non-null
            // name is still passed on.
            itemView.setOnClickListener {
                resource.fileName?.let {
                    onItemClickListener(it)
                }
            }
            // 按文件类型设置图标，无文件名时用未知图标
            resource.fileName?.let {
                // A blank name still goes to FileTypeUtils, and only a null name falls through to
                // the unknown icon.
                ivFileIcon.setImageResource(FileTypeUtils.getFileTypeIcon(it))
            } ?: run {
                ivFileIcon.setImageResource(com.tmall.campus.utils.R.drawable.ic_file_unknown)
            }
        }
    }
}
