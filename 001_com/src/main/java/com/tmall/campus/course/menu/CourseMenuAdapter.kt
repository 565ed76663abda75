/*
 * Renders a list of CourseMenuBean rows into a RecyclerView, inflating item_home_menu for each row
 * and filling in its icon, title and unread badge. A click on a row's root goes to the single
 * listener set through setOnMenuClickListener, which receives the bound bean and its position. A
 * null list counts as empty, and updateSetStartTimeItem redraws only the semester-settings row
 * after its bean changes.
 */
package com.tmall.campus.course.menu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.course.R
import com.tmall.campus.ui.util.Resource

class CourseMenuAdapter(context: Context?, private val menuBeans: List<CourseMenuBean>?) :
    RecyclerView.Adapter<CourseMenuAdapter.MyCommentViewHolder>() {
    private val mInflater: LayoutInflater
    private var onMenuClickListener: ((CourseMenuBean, Int) -> Unit)? = null

    /**
     * Only one listener is held, so a later call replaces the earlier one; clicks made before any
     * call do nothing.
     */
    fun setOnMenuClickListener(listener: (CourseMenuBean, Int) -> Unit) {
        onMenuClickListener = listener
    }

    /**
     * Finds the first row whose title equals the semester-settings string and rebinds just that
     * row, so a changed isHasNew flag shows up; if no title matches, nothing is redrawn.
     */
    fun updateSetStartTimeItem() {
        menuBeans?.let { menuBeans ->
            val index = menuBeans.indexOfFirst {
                it.title == Resource.getString(R.string.semester_settings_menu_title)
            }
            if (index != -1) {
                notifyItemChanged(index)
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyCommentViewHolder {
        val view = mInflater.inflate(R.layout.item_home_menu, viewGroup, false)
        return MyCommentViewHolder(view)
    }

    override fun onBindViewHolder(myCommentViewHolder: MyCommentViewHolder, position: Int) {
        // The non-null assertion holds because getItemCount reports 0 for a null list, so no
        // binding is requested then.
        val bean = menuBeans!![position]
        myCommentViewHolder.menuIcon.setImageResource(bean.src)
        myCommentViewHolder.menuTitle.text = bean.title
        myCommentViewHolder.unRead.visibility = if (bean.isHasNew) View.VISIBLE else View.GONE
        myCommentViewHolder.leftMenuRoot.setOnClickListener {
            onMenuClickListener?.invoke(bean, position)
        }
    }

    override fun getItemCount(): Int {
        return menuBeans?.size ?: 0
    }

    inner class MyCommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var menuIcon: ImageView = itemView.findViewById<View>(R.id.menuIcon) as ImageView
        var menuTitle: TextView = itemView.findViewById<View>(R.id.menuTitle) as TextView
        var leftMenuRoot: LinearLayout =
            itemView.findViewById<View>(R.id.leftMenuRoot) as LinearLayout
        var unRead: View = itemView.findViewById(R.id.unRead)
    }

    init {
        mInflater = LayoutInflater.from(context)
    }
}
