/*
 * Shows up to three avatar images side by side from a list of RankInfo entries, each loaded with a
 * placeholder and a circular transform with a thin white border. The three ImageViews are bound
 * once during construction, and setAvatar then picks how many stay visible from the list size and
 * loads the first entries into them in order. Hidden slots use GONE, so they take no space in the
 * layout.
 */
package com.tmall.campus.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.R
import com.tmall.campus.ui.bean.RankInfo
import com.tmall.campus.ui.util.GlideCircleBorderTransform
import com.tmall.campus.ui.util.Resource

/**
 * 最多展示三个头像
 */
class TripleAvatarView
/**
 * JvmOverloads generates the one-, two- and three-argument constructors needed when the view is
 * created from code or inflated from XML.
 */
@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
):FrameLayout(context, attrs, defStyle) {

    // Slot references filled by initView, in display order; they stay null only if the layout
    // lacks the matching id, and every use goes through a safe call.
    var iv1: ImageView? = null
    var iv2: ImageView? = null
    var iv3: ImageView? = null

    // Runs during construction, so the three slots are bound before any caller can reach
    // setAvatar.
    init {
        initView(context)
    }

    fun initView(context: Context) {
        // Attaching to this FrameLayout returns the FrameLayout itself, so the lookups below
        // search the freshly inflated children.
        val view = LayoutInflater.from(context).inflate(R.layout.view_triple_avatar, this,true)
        iv1 = view.findViewById(R.id.iv1)
        iv2 = view.findViewById(R.id.iv2)
        iv3 = view.findViewById(R.id.iv3)
    }

    // Entry i goes into slot i+1. A list of n entries shows min(n, 3) slots and hides the rest.
    fun setAvatar(avatarUrl: List<RankInfo>) {
        // An empty list hides all three slots and loads nothing.
        if(avatarUrl.isEmpty()){
            iv1?.visibility = View.GONE
            iv2?.visibility = View.GONE
            iv3?.visibility = View.GONE
        }else if(avatarUrl.size == 1){
            iv1?.visibility = View.VISIBLE
            iv2?.visibility = View.GONE
            iv3?.visibility = View.GONE
            // A null avatarUrl is passed to load as an empty string, so the placeholder setup
            // still applies.
            iv1?.load(avatarUrl[0].avatarUrl?:"",
                placeHolder = R.drawable.avatar_placeholder,
                transformation = GlideCircleBorderTransform(
                    borderWidth = Resource.getDimens(R.dimen.dp_0_5),
                    borderColor = Color.WHITE
                )
            )
        }else if(avatarUrl.size == 2){
            iv1?.visibility = View.VISIBLE
            iv2?.visibility = View.VISIBLE
            iv3?.visibility = View.GONE
            iv1?.load(avatarUrl[0].avatarUrl?:"",
                placeHolder = R.drawable.avatar_placeholder,
                transformation = GlideCircleBorderTransform(
                    borderWidth = Resource.getDimens(R.dimen.dp_0_5),
                    borderColor = Color.WHITE
                )
            )

            iv2?.load(avatarUrl[1].avatarUrl?:"",
                placeHolder = R.drawable.avatar_placeholder,
                transformation = GlideCircleBorderTransform(
                    borderWidth = Resource.getDimens(R.dimen.dp_0_5),
                    borderColor = Color.WHITE
                )
            )
        }else {
            // This branch covers three or more entries; only indexes 0 to 2 are read, so a list of
            // five shows the first three and ignores the last two.
            iv1?.visibility = View.VISIBLE
            iv2?.visibility = View.VISIBLE
            iv3?.visibility = View.VISIBLE
            iv1?.load(avatarUrl[0].avatarUrl?:"",
                placeHolder = R.drawable.avatar_placeholder,
                transformation = GlideCircleBorderTransform(
                    borderWidth = Resource.getDimens(R.dimen.dp_0_5),
                    borderColor = Color.WHITE
                )
            )

            iv2?.load(avatarUrl[1].avatarUrl?:"",
                placeHolder = R.drawable.avatar_placeholder,
                transformation = GlideCircleBorderTransform(
                    borderWidth = Resource.getDimens(R.dimen.dp_0_5),
                    borderColor = Color.WHITE
                )
            )

            iv3?.load(avatarUrl[2].avatarUrl?:"",
                placeHolder = R.drawable.avatar_placeholder,
                transformation = GlideCircleBorderTransform(
                    borderWidth = Resource.getDimens(R.dimen.dp_0_5),
                    borderColor = Color.WHITE
                )
            )
        }
    }
}
