/*
 * Shows a list of member-benefit images as square cells, sized by one of two formulas depending on
 * a seckill flag. setData replaces the whole list and redraws it. setExistSecKill only stores the
 * flag without notifying, so it must be called before rows are bound (for example before setData)
 * to change their size. On bind, each row loads its cover image, forwards its jumpUrl to
 * onItemClickListener on a throttled click, and registers click and exposure logging under the
 * member-benefits block.
 */
package com.tmall.campus.home.main.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.tmall.campus.home.main.bean.MemberBenefitsResourceCode.MemberBenefitsInfo
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.R
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.BeanUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.utils.DeviceUtils

class NewMemberBenefitsAdapter : RecyclerView.Adapter<NewMemberBenefitsAdapter.ViewHolder>() {

    private val data = mutableListOf<MemberBenefitsInfo>()

    private var isSecKill:Boolean = false
    var onItemClickListener: ((jumpUrl: String) -> Unit)? = null

    private val margin6 = Resource.getDimens(R.dimen.dp_6)

    private val margin24 = Resource.getDimens(R.dimen.dp_24)

    /**
     * Half of the screen width left after one 24dp and one 6dp margin. It is lazy, so it is
     * computed once, on the first seckill bind. For example, with a 1080px screen, 72px and 18px
     * give (1080-72-18)/2 = 495.
     */
    private val benefitsWidth by lazy { (DeviceUtils.getScreenWidth() - margin24 - margin6) / 2 }

    fun setData(data: List<MemberBenefitsInfo>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_new_member_benefits, parent, false)
        return ViewHolder(view)
    }

    /**
     * The click lambda and exposure tag capture this bind-time position.
     */
    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val info = data[position]
        if (!isSecKill){
            showMemberBenefits(holder)
        }else{
            showMemberAndSecKill(holder)
        }
        val coverUrl = info.coverUrl
        // Clearing the view when there is no cover stops a recycled cell from still showing the
        // previous row's image.
        if (coverUrl != null) {
            holder.ivContent.load(coverUrl)
        } else {
            Glide.with(holder.ivContent).clear(holder.ivContent)
        }

        // With a null jumpUrl the callback is skipped, but the click is still logged.
        holder.itemView.setOnThrottleClickListener {
            info.jumpUrl?.let { jumpUrl ->
                onItemClickListener?.invoke(jumpUrl)
            }
            Logger.viewClick(
                "Page_Home",
                BlockEnum.MEMBER_BENEFITS.block,
                UTDataUtil.getArgsData(position,data)
            )
        }
        Logger.bindExposureTag(
            holder.itemView,
            BlockEnum.MEMBER_BENEFITS.block,
            "tmindex" + position,
            BeanUtils.beanToMap(info)
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    private fun showMemberBenefits(holder: ViewHolder){
        val layoutParams = holder.ivContent.layoutParams
        // Fits four squares across: the screen minus two 24dp edges and five 6dp gaps, divided by
        // 4. For example, (1080-144-90)/4 = 211.5, rounded down to 211px.
        val size = ((DeviceUtils.getScreenWidth() - margin24 * 2 - margin6 * 5) / 4).toInt()
        layoutParams.height = size
        layoutParams.width = size
        holder.ivContent.layoutParams = layoutParams
    }

    private fun showMemberAndSecKill(holder: ViewHolder){
        val layoutParams = holder.ivContent.layoutParams
        // Fits two squares in the half-width benefitsWidth area. Continuing the example:
        // (495-72-54)/2 = 184.5, rounded down to 184px.
        val size = ((benefitsWidth - margin24 - margin6 * 3) / 2).toInt()
        layoutParams.height = size
        layoutParams.width = size
        holder.ivContent.layoutParams = layoutParams
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivContent: ImageView = itemView.findViewById(R.id.iv_benefits)
    }

    /**
     * Calls no notify method, so rows already on screen keep their old size until they are
     * rebound.
     */
    fun setExistSecKill(isSecKill:Boolean){
        this.isSecKill =  isSecKill
    }

}
