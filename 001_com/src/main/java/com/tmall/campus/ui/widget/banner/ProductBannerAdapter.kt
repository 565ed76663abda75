/*
 * Turns a list of banner entries into full-size image pages for a looping carousel. With more than
 * one entry, the item count adds loopPadding extra positions, while getRealCount reports only the
 * data size. View types come from ViewTypeResolver, using the position and the data size. bindData
 * loads each image, makes a click forward the jump URL to jumpUrlListener and record a click
 * event, and registers exposure tracking.
 */
package com.tmall.campus.ui.widget.banner

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.tmall.campus.image.load
import com.tmall.campus.track.Tracker
import com.tmall.campus.ui.base.BaseRecyclerAdapter
import com.tmall.campus.ui.bean.BannerResourceCode
import com.tmall.campus.ui.enum_.BlockEnum
import com.tmall.campus.util.banner.ExposureParams
import com.tmall.campus.util.banner.ParamsBuilder
import com.tmall.campus.util.banner.ViewTypeResolver
import com.tmall.campus.util.setClick
import e.f.a.c.d.a.i

class ProductBannerAdapter : BaseRecyclerAdapter<BannerResourceCode.BannerInfo>() {

    // Extra items added around the real data so the banner can loop
    val loopPadding: Int = 2
    /**
     * Set by the owner to receive the jump URL; when null, a click is still tracked but leads
     * nowhere.
     */
    var jumpUrlListener: ((String) -> Unit)? = null

    override fun getRealCount(): Int {
        return data.size
    }

    override fun getItemCount(): Int {
        // Padding applies only with two or more entries: 3 entries give 5 positions, while 1 entry
        // gives 1, so a single banner never loops.
        return if (data.size > 1) {
            data.size + loopPadding
        } else {
            data.size
        }
    }

    override fun getViewType(position: Int): Int {
        return ViewTypeResolver.resolve(position, data.size)
    }


    override fun createItemView(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): View {
        // Every view type gets the same bare ImageView, built in code.
        val imageView = ImageView(parent.context)
        imageView.apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        return imageView
    }


    override fun bindData(itemView: View, item: BannerResourceCode.BannerInfo, viewType: Int, position: Int) {
        // When backGroudImg is null the view is cleared, so it does not keep whatever it showed
        // before.
        if (item.backGroudImg == null) {
            (itemView as? ImageView)?.let { Glide.with(it).clear(it) }
        }
        item.backGroudImg?.let { url ->
            (itemView as? ImageView)?.apply {
                load(url, transformation = i())
            }
        }

        // A null jumpUrl skips the listener, but the click is still tracked.
        itemView.setClick {
            item.jumpUrl?.apply {
                jumpUrlListener?.invoke(this)
            }
            Tracker.trackClick(
                pageName = "Page_Home",
                blockName = BlockEnum.BRANDBANNER.block,
                params = ParamsBuilder.build(
                    viewType = getViewType(position),
                    product = item
                )
            )
        }
        // The exposure key joins "tmindex" with the view type, so view type 2 gives "tmindex2".
        Tracker.trackExposure(itemView, BlockEnum.BRANDBANNER.block, "tmindex${getViewType(position)}", ExposureParams.of(item))
    }
}
