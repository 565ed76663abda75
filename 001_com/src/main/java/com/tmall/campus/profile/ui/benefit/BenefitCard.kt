/*
 * Renders the member-benefit card on the profile page. bindData fills the campus name and the
 * savings line and passes the benefit data to the embedded scroll view. It then picks one of three
 * styles from UserCenter state: verified student, authed but not student-verified, or not authed,
 * each with its own background, member icon and auth button. The auth button's label and icon come
 * from the student auth status and, for users who are not authed, also from the senior-student
 * status. Taps on the auth button and the auth check inside the scroll view run the same
 * onAuthClickListener.
 */
package com.tmall.campus.profile.ui.benefit

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.profile.R
import com.tmall.campus.profile.bean.ProfileFrameworkV2Info
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.enums.AuthStatus
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.extensions.setBoldKeyword

/**
 * 会员权益卡片
 */
class BenefitCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Assigning this also installs it as the scroll view's onAuthCheck, so both entry points run
     * one callback. The auth button click ignores its Boolean result.
     */
    var onAuthClickListener: (() -> Boolean)? = null
        set(value) {
            field = value
            benefitScrollView.onAuthCheck = value
        }

    init {
        // The layout must be inflated before the views below are looked up
        LayoutInflater.from(context).inflate(R.layout.benefit_card, this, true)
    }

    /**
     * Property initializers and init blocks run in textual order, so these lookups run after the
     * first init has inflated the layout and before the second init wires the click.
     */
    private val ivMember: ImageView = findViewById(R.id.iv_member)
    private val tvCampus: TextView = findViewById(R.id.tv_campus)
    private val tvSave: TextView = findViewById(R.id.tv_save)
    private val llAuth: LinearLayout = findViewById(R.id.ll_auth)
    private val ivAuthIcon: ImageView = findViewById(R.id.iv_auth_icon)
    private val tvAuth: TextView = findViewById(R.id.tv_auth)
    private val ivBgWidget: View = findViewById(R.id.iv_bg_widget)
    private val benefitScrollView: BenefitCardScrollView = findViewById(R.id.benefit_scroll_view)
    private val ivAuthTriple: ImageView = findViewById(R.id.iv_auth_triple)

    init {
        // Lets child views draw outside this card's bounds and over its padding.
        clipChildren = false
        clipToPadding = false

        llAuth.setOnThrottleClickListener {
            onAuthClickListener?.invoke()
        }
    }

    fun bindData(
        campusName: String?, saveAmount: String?, memberBenefit: ProfileFrameworkV2Info.MemberBenefitV2
    ) {
        with(tvCampus) {
            text = campusName
        }

        // Null or non-numeric amounts count as 0.0. For example, "12.5" shows the line, while "0",
        // "-3" or "abc" hide it.
        val amount = saveAmount?.toDoubleOrNull() ?: 0.0
        if (amount > 0) {
            tvSave.visible()
            tvSave.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_yellow_light, 0, 0, 0)
            tvSave.text = context.getString(R.string.save_money, saveAmount)
            // The raw saveAmount string is passed, not the parsed double, so "12.50" stays "12.50"
            // rather than becoming "12.5".
            tvSave.setBoldKeyword(saveAmount ?: "")
        } else {
            // The leading drawable is set or cleared in each branch, so a reused card never keeps
            // the icon from an earlier bind.
            tvSave.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            tvSave.gone()
        }

        // 权益信息设置
        benefitScrollView.setMemberBenefitData(memberBenefit)

        // 学生信息设置
        if (UserCenter.isStudentOrSeniorAuthed()) {
            // 大学生会员特殊样式与逻辑
            ivBgWidget.visible()
            // 处理背景渐变
            setBackgroundResource(R.drawable.bg_rec_ff4669_ff738e)
            // This visibility block runs after the savings block: an authed student keeps its
            // savings line, and a non-authed user never sees tvSave, even when the amount is above 0.
            if (UserCenter.isStudentAuthSuccess()) {
                tvCampus.visible()
                llAuth.gone()
                ivAuthTriple.gone()
                ivMember.setImageResource(R.drawable.ic_student_member)
            } else {
                // Authed but not student-verified: the auth button is shown in the collage style
                // and is labelled from the student status alone.
                tvCampus.gone()
                tvSave.gone()
                llAuth.visible()
                ivAuthTriple.visible()
                ivMember.setImageResource(R.drawable.ic_pre_student_member)
                llAuth.setBackgroundResource(R.drawable.bg_auth_collage_btn)
                ivAuthTriple.setImageResource(R.drawable.ic_auth_collage_triple)
                val studentAuthStatus = UserCenter.getStudentAuthStatus()
                // Any status outside the four listed values is shown as under review.
                when (studentAuthStatus) {
                    AuthStatus.NOT_AUTHENTICATE.value -> {
                        tvAuth.text = context.getString(R.string.college_auth)
                        // Resource id 0 clears the icon, so the not-authenticated label shows
                        // without one.
                        ivAuthIcon.setImageResource(0)
                    }
                    AuthStatus.UNDER_REVIEW.value -> {
                        tvAuth.text = context.getString(R.string.authing)
                        ivAuthIcon.setImageResource(R.drawable.ic_gold_time)
                    }
                    AuthStatus.AUTHENTICATE_FAILED.value -> {
                        tvAuth.text = context.getString(R.string.not_pass)
                        ivAuthIcon.setImageResource(R.drawable.ic_gold_x)
                    }
                    AuthStatus.AUTH_EXPIRE.value -> {
                        tvAuth.text = context.getString(R.string.over_auth)
                        ivAuthIcon.setImageResource(R.drawable.ic_gold_info)
                    }
                    else -> {
                        tvAuth.text = context.getString(R.string.authing)
                        ivAuthIcon.setImageResource(R.drawable.ic_gold_time)
                    }
                }
            }
        } else {
            // Not authed at all: grey style, and the label combines the student and senior-student
            // statuses.
            ivBgWidget.gone()
            tvCampus.gone()
            tvSave.gone()
            llAuth.visible()
            ivAuthTriple.visible()
            ivMember.setImageResource(R.drawable.ic_not_student_member)
            // Button background and triangle drawables are set here and in the other unverified
            // branch, because both branches share these views with different resources.
            llAuth.setBackgroundResource(R.drawable.bg_auth_btn)
            ivAuthTriple.setImageResource(R.drawable.ic_auth_triple)
            // 处理背景渐变
            setBackgroundResource(R.drawable.bg_rec_ffa3a7b3_to_ff7b859b)


            val studentAuthStatus = UserCenter.getStudentAuthStatus()
            // When the student status is not started, the senior status picks the label outright.
            // When it is failed or expired, a senior UNDER_REVIEW overrides it. For example,
            // student FAILED with senior UNDER_REVIEW shows the under-review label with the time
            // icon.
            if (studentAuthStatus == AuthStatus.NOT_AUTHENTICATE.value) {
                val seniorStudentAuthStatus = UserCenter.getSeniorStudentAuthStatus()
                if (seniorStudentAuthStatus == AuthStatus.NOT_AUTHENTICATE.value) {
                    tvAuth.text = context.getString(R.string.auth_now)
                    ivAuthIcon.setImageResource(0)
                } else if (seniorStudentAuthStatus == AuthStatus.UNDER_REVIEW.value) {
                    tvAuth.text = context.getString(R.string.authing)
                    ivAuthIcon.setImageResource(R.drawable.ic_gold_time)
                } else if (seniorStudentAuthStatus == AuthStatus.AUTHENTICATE_FAILED.value) {
                    tvAuth.text = context.getString(R.string.not_pass)
                    ivAuthIcon.setImageResource(R.drawable.ic_gold_x)
                } else if (seniorStudentAuthStatus == AuthStatus.AUTH_EXPIRE.value) {
                    tvAuth.text = context.getString(R.string.over_auth)
                    ivAuthIcon.setImageResource(R.drawable.ic_gold_info)
                } else {
                    tvAuth.text = context.getString(R.string.authing)
                    ivAuthIcon.setImageResource(R.drawable.ic_gold_time)
                }
            } else if (studentAuthStatus == AuthStatus.UNDER_REVIEW.value) {
                // A student review in progress wins whatever the senior status is.
                tvAuth.text = context.getString(R.string.authing)
                ivAuthIcon.setImageResource(R.drawable.ic_gold_time)
            } else if (studentAuthStatus == AuthStatus.AUTHENTICATE_FAILED.value) {
                val seniorStudentAuthStatus = UserCenter.getSeniorStudentAuthStatus()
                if (seniorStudentAuthStatus == AuthStatus.UNDER_REVIEW.value) {
                    tvAuth.text = context.getString(R.string.authing)
                    ivAuthIcon.setImageResource(R.drawable.ic_gold_time)
                } else {
                    tvAuth.text = context.getString(R.string.not_pass)
                    ivAuthIcon.setImageResource(R.drawable.ic_gold_x)
                }
            } else if (studentAuthStatus == AuthStatus.AUTH_EXPIRE.value) {
                val seniorStudentAuthStatus = UserCenter.getSeniorStudentAuthStatus()
                if (seniorStudentAuthStatus == AuthStatus.UNDER_REVIEW.value) {
                    tvAuth.text = context.getString(R.string.authing)
                    ivAuthIcon.setImageResource(R.drawable.ic_gold_time)
                } else {
                    tvAuth.text = context.getString(R.string.over_auth)
                    ivAuthIcon.setImageResource(R.drawable.ic_gold_info)
                }
            } else {
                // Unknown student statuses fall back to the under-review label, as in the
                // authed-but-unverified branch.
                tvAuth.text = context.getString(R.string.authing)
                ivAuthIcon.setImageResource(R.drawable.ic_gold_time)
            }
        }
    }
}
