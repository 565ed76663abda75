/*
 * RecyclerView adapter that shows a list of image URLs, one ImageView per row, and reports taps by
 * adapter position. setData replaces the whole list and rebinds every row. Binding loads each
 * non-blank URL into the row's image. The tap handler is attached once per holder when it is
 * created, and it reads the holder's position at tap time.
 */
package com.tmall.campus.photoselector

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.imageloader.load

class PhotoAdapter : RecyclerView.Adapter<PhotoAdapter.ViewHolder>() {

    private val data: MutableList<String> = mutableListOf()
    var onItemPreviewClickListener: ((Int) -> Unit)? = null

    fun setData(data: List<String>) {
        this.data.clear()
        this.data.addAll(data)
        // Full refresh with no item-level diff, so every visible row rebinds.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_photo, parent, false)
        val viewHolder = ViewHolder(v)
        itemClickEvent(viewHolder)
        return viewHolder
    }


    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val url = data[position]
        // Blank entries are not loaded.
        if (url.isNotBlank()) {
            holder.ivPhoto.load(url)
        }
    }

    fun itemClickEvent(holder: ViewHolder) {
        holder.itemView.setOnClickListener {
            // adapterPosition is read when the tap happens, not when the holder is bound. It can
            // be RecyclerView.NO_POSITION (-1) while the item is being removed, and the listener
            // receives that value as it is.
            onItemPreviewClickListener?.invoke(holder.adapterPosition)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Same effect as assigning onItemPreviewClickListener directly; passing null removes the
     * handler.
     */
    fun setOnItemPreviewPhotoClickListener(listener: ((Int) -> Unit)?) {
        onItemPreviewClickListener = listener
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivPhoto: ImageView = itemView.findViewById(R.id.iv_photo)
    }
}
