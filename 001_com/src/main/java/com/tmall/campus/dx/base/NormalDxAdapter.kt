/*
 * Shows a JSON array of sections in a RecyclerView, each rendered by DinamicX from the template
 * described in its "template" object. setData copies the sections and calls buildViewTypes, which
 * fetches each distinct template once and maps positions to integer view types. onCreateViewHolder
 * turns a type back into a template to create the view, and onBindViewHolder renders that
 * position's JSON into it. Positions whose template is absent or could not be fetched get type -1,
 * which yields an empty placeholder view that binding skips.
 */
package com.tmall.campus.dx.base

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.taobao.android.dinamicx.DXRootView
import com.taobao.android.dinamicx.DinamicXEngine
import com.taobao.android.dinamicx.template.download.DXTemplateItem
import com.tmall.campus.logger.Logger

class NormalDxAdapter(
    private val mContext: Context, private val engine: DinamicXEngine
) : RecyclerView.Adapter<NormalDxAdapter.ViewHolder>() {

    companion object {
        const val TAG = "NormalDxAdapter"
    }

    // 数据源
    private val data = JSONArray()

    // view 类型记录, key=templateIdentifier, value=viewType
    private var viewTypeCounter: Int = 0
    /**
     * Maps a template identifier to its view type, so sections that share a template reuse one
     * type. type2Template is the reverse lookup used when creating views.
     */
    private val template2Type = HashMap<String, Int>()
    private val position2Type = HashMap<Int, Int>()
    private val type2Template = HashMap<Int, DXTemplateItem>()


    private var isPrefetch = false

    /**
     * Must be set before setData, because prefetching happens inside buildViewTypes.
     */
    fun setPrefetch(isPrefetch: Boolean) {
        this.isPrefetch = isPrefetch
    }


    fun setData(dxSections: JSONArray?) {
        if (dxSections == null) {
            return
        }
        data.clear()
        data.addAll(dxSections)
        buildViewTypes(dxSections)
        notifyDataSetChanged()
    }

    /**
     * Type numbers start at 1 because the counter is incremented before use, and -1 is reserved
     * for no template. For sections using templates A, B, A, the positions get types 1, 2, 1.
     */
    fun buildViewTypes(dxSections: JSONArray) {
        var prefetchDataAllTime = 0L
        val buildViewTypesStart = System.nanoTime()
        for (index in 0 until dxSections.size) {
            val dxItem = DXTemplateItem()
            val dxSection = dxSections.getJSONObject(index)
            if (isPrefetch) {
                val prefetchDataStart = System.nanoTime()
                engine.prefetchTemplate(mContext, dxSection, dxItem, index)
                prefetchDataAllTime += (System.nanoTime() - prefetchDataStart)
            }
            val templateJsonObject = dxSection["template"]
            // 寻找DX控件的模版信息
            if (templateJsonObject !is JSONObject) {
                // A section with no template object gets no entry, so getItemViewType falls back
                // to -1 for it.
                continue
            }
            dxItem.version = templateJsonObject.getString("version").toLong()
            dxItem.name = templateJsonObject.getString("name")
            dxItem.templateUrl = templateJsonObject.getString("url")
            val templateIdentifier = dxItem.identifier
            if (template2Type.containsKey(templateIdentifier)) {
                position2Type[index] = template2Type[templateIdentifier] ?: -1
            } else {
                // The item returned by fetchTemplate can carry a different identifier from the
                // requested one. Its identifier is checked again before a new type is created.
                val uniqueIdentifier = engine.fetchTemplate(dxItem)
                if (uniqueIdentifier == null) {

                    position2Type[index] = -1
                } else if (template2Type.containsKey(uniqueIdentifier.identifier)) {
                    // 如果发现有其他item先创建使用了该模板, 则直接使用已经创建的template
                    position2Type[index] = template2Type[uniqueIdentifier.identifier] ?: -1
                } else {
                    viewTypeCounter++
                    template2Type[uniqueIdentifier.identifier] = viewTypeCounter
                    // 建立模版和item的关系
                    type2Template[viewTypeCounter] = uniqueIdentifier
                    position2Type[index] = viewTypeCounter
                }
            }
        }
        val buildViewTypesTime = System.nanoTime() - buildViewTypesStart
        Logger.i(TAG, "buildViewTypes time=${buildViewTypesTime}")
        Logger.i(TAG, "prefetchDataAllTime=${prefetchDataAllTime}")
    }


    override fun getItemViewType(position: Int): Int {
        return position2Type[position] ?: -1
    }

    /**
     * Only the identifier-to-type entry is dropped, so the next buildViewTypes calls fetchTemplate
     * again for that template. type2Template keeps the old type.
     */
    fun removeTemplate2Type(templateIdentifier: String) {
        template2Type.remove(templateIdentifier)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // 创建viewHolder的时候传递模版
        if (viewType == -1) {
            val itemView = View(mContext)
            return ViewHolder(itemView, null)
        }
        val dxTemplateItem = type2Template[viewType]
        if (dxTemplateItem == null) {
            val itemView = View(mContext)
            return ViewHolder(itemView, null)
        }
        val createView = engine.createView(mContext, dxTemplateItem)
        return ViewHolder(createView.result, dxTemplateItem)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder.dxTemplateItem == null) {
            // no template found.
            return
        }
        // Views built from a template are cast to DXRootView here, which relies on createView
        // returning one.
        engine.renderTemplate(holder.itemView as DXRootView, data.getJSONObject(position))
    }

    override fun getItemCount() = data.size


    class ViewHolder(itemView: View, var dxTemplateItem: DXTemplateItem?) :
        RecyclerView.ViewHolder(itemView)
}
