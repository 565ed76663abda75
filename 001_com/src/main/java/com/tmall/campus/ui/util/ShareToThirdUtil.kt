/*
 * Opens one of three other apps, either by naming an explicit launcher component or by asking the
 * package manager for that app's launch intent, and shows a toast when starting it fails. Each
 * pair of package and launch constants feeds one explicit-component method, while the
 * ByPackageName variants use only the package constant. No method returns a result. Any exception
 * thrown while starting ends in the catch block, which fills the shared failure-tip string with
 * that app's title.
 */
package com.tmall.campus.ui.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent

import com.tmall.campus.ui.R
import com.tmall.campus.utils.ToastUtils

/**
 * 通过包名跳转到其他应用
 */
object ShareToThirdUtil {

    /**
     * Package names: the ByPackageName methods use these alone, while the explicit methods pair
     * each one with the launch class below.
     */
    const val QQ_PACKAGE_NAME = "com.tencent.mobileqq"
    const val WEIBO_PACKAGE_NAME = "com.sina.weibo"
    const val WECHAT_PACKAGE_NAME = "com.tencent.mm"

    /**
     * Fully qualified activity classes inside those packages. If one no longer matches the
     * installed app, startActivity throws and the user only sees the failure toast.
     */
    const val QQ_LAUNCH_NAME = "com.tencent.mobileqq.activity.SplashActivity"
    const val WEIBO_LAUNCH_NAME = "com.sina.weibo.SplashActivity"
    const val WECHAT_LAUNCH_NAME = "com.tencent.mm.ui.LauncherUI"

    fun shareToWeChat(context: Context) {
        try {
            val intent = Intent()
            val cmp = ComponentName(WECHAT_PACKAGE_NAME, WECHAT_LAUNCH_NAME)
            intent.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            // NEW_TASK lets a non-activity context, such as the application context, start the
            // activity; without it that start would throw.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.component = cmp
            context.startActivity(intent)
        } catch (e: Exception) {
            // The failure tip is a format string that takes the target app's title as its
            // argument, so the methods differ only in which title resource they pass.
            val tips = String.format(Resource.getString(R.string.share_failed_tip), Resource.getString(R.string.share_title_wx))
            ToastUtils.showToast(tips)
        }
    }

    fun shareToQQ(context: Context) {
        try {
            val intent = Intent()
            val cmp = ComponentName(QQ_PACKAGE_NAME, QQ_LAUNCH_NAME)
            intent.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.component = cmp
            context.startActivity(intent)
        } catch (e: Exception) {
            val tips = String.format(Resource.getString(R.string.share_failed_tip), Resource.getString(R.string.share_title_qq))
            ToastUtils.showToast(tips)
        }
    }

    fun shareToWeiBo(context: Context) {
        try {
            val intent = Intent()
            val cmp = ComponentName(WEIBO_PACKAGE_NAME, WEIBO_LAUNCH_NAME)
            intent.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.component = cmp
            context.startActivity(intent)
        } catch (e: Exception) {
            val tips = String.format(Resource.getString(R.string.share_failed_tip), Resource.getString(R.string.share_title_weibo))
            ToastUtils.showToast(tips)
        }
    }

    fun shareToWeChatByPackageName(context: Context) {
        try {
            val packageManager = context.packageManager
            // Unlike the explicit variant, this resolves whatever launcher entry the installed app
            // declares, so it keeps working if the launch class changes.
            val intent = packageManager.getLaunchIntentForPackage(WECHAT_PACKAGE_NAME)
            context.startActivity(intent)
        } catch (e: Exception) {
            val tips = String.format(Resource.getString(R.string.share_failed_tip), Resource.getString(R.string.share_title_wx))
            ToastUtils.showToast(tips)
        }
    }

    fun shareToQQByPackageName(context: Context) {
        try {
            val packageManager = context.packageManager
            val intent = packageManager.getLaunchIntentForPackage(QQ_PACKAGE_NAME)
            context.startActivity(intent)
        } catch (e: Exception) {
            val tips = String.format(Resource.getString(R.string.share_failed_tip), Resource.getString(R.string.share_title_qq))
            ToastUtils.showToast(tips)
        }
    }

    fun shareToWeiBoByPackageName(context: Context) {
        try {
            val packageManager = context.packageManager
            val intent = packageManager.getLaunchIntentForPackage(WEIBO_PACKAGE_NAME)
            context.startActivity(intent)
        } catch (e: Exception) {
            val tips = String.format(Resource.getString(R.string.share_failed_tip), Resource.getString(R.string.share_title_weibo))
            ToastUtils.showToast(tips)
        }
    }

}
