/*
 * Shows up to five attached post files, given as file paths or content URIs, in a RecyclerView.
 * addData runs on the main dispatcher. It drops new entries once the limit is reached, or when
 * their display name is already in fileNameSet. For URIs it requests a persistable grant, then
 * appends the entry and notifies the view. Each bound row shows a name and a type icon, reports
 * count changes through onFileSizeChanged, and its delete button removes the entry from both data
 * and fileNameSet, which must stay in step.
 */
package com.tmall.campus.community.post.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.community.R
import com.tmall.campus.community.post.PostFileUtils
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch

import java.io.File

import kotlinx.coroutines.Dispatchers

class PostFileAdapter(
    val context: Context,
    val goodsTitle: String = ""
) : RecyclerView.Adapter<PostFileAdapter.ViewHolder>() {

    /**
     * Count last reported by bindView, so onFileSizeChanged fires only when the count differs;
     * reset to 0 on emptying so the next add reports again.
     */
    private var lastItemCount: Int = 0

    var onFileSizeChanged : ((size: Int) -> Unit)? = null

    val data = mutableListOf<String>()

    val fileNameSet = mutableSetOf<String>()

    fun addData(data: String) {
        launch(context, Dispatchers.Main) {
            // With five entries already present, a sixth is dropped without any message.
            if (this@PostFileAdapter.data.size >= MAX_FILE_SIZE) {
                return@launch
            }
            var fileName: String? = if (!FileUtils.isStringAValidUri(data)) {
                File(data).name
            } else {
                try{
                   // Any failure is ignored; the name is still read and the entry still added.
                   AppInfo.getAppContext().contentResolver.takePersistableUriPermission(
                        Uri.parse(data),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                }catch (e: Exception){

                }
                FileUtils.getFileNameFromUri(context, Uri.parse(data))
            }
            // Duplicates are judged by display name only, so same-named files from different
            // folders are rejected.
            if(fileNameSet.contains(fileName)){
                ToastUtils.showToast(Resource.getString(R.string.second_file_duplicate))
                return@launch
            }

            // A null name is not recorded, so entries without a name are never treated as
            // duplicates.
            fileName?.let{ fileNameSet.add(it)}
            this@PostFileAdapter.data.add(data)
            notifyItemInserted(this@PostFileAdapter.data.size - 1)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostFileAdapter.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_post_file, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: PostFileAdapter.ViewHolder, position: Int) {
        holder.bindView(position)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val flDelete: FrameLayout = itemView.findViewById(R.id.fl_delete_file)
        private val tvFileName: TextView = itemView.findViewById(R.id.tv_file_name)
        private val ivFileIcon: ImageView = itemView.findViewById(R.id.iv_file_icon)
        fun bindView(position: Int) {
            launch(context, Dispatchers.Main) {
                val file = data[position]
                if(lastItemCount != itemCount){
                    onFileSizeChanged?.invoke(itemCount)
                    lastItemCount = itemCount
                }
                val fileName = showFile(file)
                flDelete.setOnThrottleClickListener {
                    // Uses the position captured at bind time.
                    data.removeAt(position)
                    // The name returned by showFile must equal the one stored in addData for this
                    // removal to allow re-adding.
                    fileNameSet.remove(fileName)
                    onFileSizeChanged?.invoke(itemCount)
                    if(itemCount == 0){
                        lastItemCount = 0
                    }
                    notifyItemRemoved(position)
                    // Rebinds every row so each delete listener captures its current position.
                    notifyDataSetChanged()
                }
            }
        }


        suspend fun showFile(file: String): String {
            // if file is Uri change file name
            if (!FileUtils.isStringAValidUri(file)) {
                try {
                    tvFileName.text = File(file).name
                } catch (e: Exception) {
                    // goodsTitle is shown if reading the path's name throws.
                    tvFileName.text = goodsTitle
                }
            } else {
                tvFileName.text = FileUtils.getFileNameFromUri(context, Uri.parse(file))
            }
            ivFileIcon.setImageResource(PostFileUtils.getFileTypeIcon(context, file))
            // The displayed text serves as the key for removal from fileNameSet.
            return tvFileName.text.toString()
        }

 

    }

    companion object {
        const val MAX_FILE_SIZE = 5
    }
}
