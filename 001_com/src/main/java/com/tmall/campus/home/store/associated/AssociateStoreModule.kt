/*
 * Builds a vertical section of associated stores. setData keeps the bean, binds an exposure tag
 * for the JOINT_STORE block and calls updateView. updateView clears all children, then adds in
 * order a header label, up to four item views for stores that pass isStoreValid, and a "more" view
 * when further valid stores remain. Each setData therefore rebuilds the whole section instead of
 * updating views in place.
 */
package com.tmall.campus.home.store.associated

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.tmall.campus.home.store.margin12
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.BeanUtils

class AssociateStoreModule @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * This stays null until setData is called; an updateView before that adds only the label.
     */
    private var data: AssociatedStoreList.AssociatedStore? = null

    init {
        orientation = VERTICAL
    }

    fun setData(data: AssociatedStoreList.AssociatedStore) {
        this.data = data
        Logger.bindExposureTag(
            this,
            BlockEnum.JOINT_STORE.block,
            "0",
            BeanUtils.beanListToMap(data)
        )
        updateView()
    }

    fun updateView() {
        // Clearing first stops repeated calls from stacking duplicate labels and store rows.
        removeAllViews()
        addAssociateLabel()
        addAssociateStores()
    }

    fun addAssociateLabel() {
        val label = AssociateStoreLabel(context)
        addView(label)
    }

    fun addAssociateStores() {
        val validAssociateStores: MutableList<AssociatedStoreList.AssociatedStoreInfo> = mutableListOf()
        // Null entries and stores that fail isStoreValid are dropped before counting, so the
        // four-row limit and the "more" check count valid stores only. Example: six entries, one
        // null and one with a blank storeName, leave four valid stores, which gives four rows and
        // no "more" view.
        data?.storeList
            ?.filterNotNull()
            ?.forEach {
                if (isStoreValid(it)) {
                    validAssociateStores.add(it)
                }
            }
        // At most four stores are shown; a "more" entry follows when there are further ones
        validAssociateStores.take(4).forEachIndexed { index, associateStoreInfo ->
            val associateStoreItemView = AssociateStoreItemView(context)
            associateStoreItemView.setData(associateStoreInfo)
            val layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                // The first row sits directly under the label; each later row gets a margin12 gap
                // above it.
                if (index != 0) {
                    topMargin = margin12.toInt()
                }
                leftMargin = margin12.toInt()
                rightMargin = margin12.toInt()
            }
            associateStoreItemView.layoutParams = layoutParams
            addView(associateStoreItemView)
        }
        if (validAssociateStores.size > 4) {
            addMoreStoreView()
        }
    }

    /**
     * A store needs a non-blank id, a non-blank name and a non-empty item list. A null store
     * fails, because each safe call yields null, which counts as blank or empty.
     */
    fun isStoreValid(data: AssociatedStoreList.AssociatedStoreInfo?) =
        !data?.storeId.isNullOrBlank() && !data?.itemList.isNullOrEmpty() && !data?.storeName.isNullOrBlank()


    fun addMoreStoreView() {
        // Without a jumpUrl the "more" view is still added, but no data is set on it, so a tap
        // neither opens nor logs anything.
        MoreAssociateStoreView(context).apply {
            val jump = data?.jumpUrl
            if (jump != null) {
                setData(jump)
            }
            this@AssociateStoreModule.addView(this)
        }
    }
}
