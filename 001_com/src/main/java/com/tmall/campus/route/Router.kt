/*
 * Wraps DRouter navigation. Each navigation overload drops a null or blank path, passes it through
 * three string rewrites, then starts the route with its extras and reports failures through
 * RouteTracker. The rewrites run in a fixed order: member tab first, then the legacy profile-post
 * path, then the community page. Starting uses the caller's Activity when one is given, and the
 * application from AppInfo otherwise, including for a null context.
 */
package com.tmall.campus.route

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.didi.drouter.api.DRouter
import com.tmall.campus.utils.AppInfo

/**
 *  对DRouter进行封装
 *
 */
object Router {

    const val ACTIVITY_START_FAILED = "activity started failed"
    /**
     * 跳转
     *
     * @param path 路由
     * @param pair 跳转参数
     */
    fun navigation(context: Context?, path: String?, vararg pair: Pair<String, String>) {
        if (path.isNullOrBlank()) return
        // Order matters here. handleCommunityPageRoute runs last, so a "/community/page" path
        // becomes MAIN_ACTIVITY with tab=community only after handleMemberRoute has run, and it is
        // never checked for the member tab.
        val finalPath = handleCommunityPageRoute(
            handleProfilePostRoute(
                handleMemberRoute(path)
            )
        )
        try {
            val contextWrapper = (context as? Activity) ?: AppInfo.getApplication()
            DRouter.build(finalPath).apply {
                for (p in pair) {
                    putExtra(p.first, p.second)
                }
            }.start(contextWrapper) { result ->
                if (!result.isActivityStarted) {
                    RouteTracker.reportError(finalPath, ACTIVITY_START_FAILED)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // e.message can be null, and toString then reports it as "null".
            RouteTracker.reportError(finalPath, e.message.toString())
        }
    }

    /**
     * 跳转
     *
     * @param path 路由
     * @param bundle 跳转传递参数
     */
    fun navigation(context: Context?, path: String?, bundle: Bundle) {
        if (path.isNullOrBlank()) return
        val finalPath = handleCommunityPageRoute(
            handleProfilePostRoute(
                handleMemberRoute(path)
            )
        )
        try {
            val contextWrapper = context as? Activity ?: AppInfo.getApplication()
            DRouter.build(finalPath)
                .putExtras(bundle)
                .start(contextWrapper) { result ->
                    if (!result.isActivityStarted) {
                        RouteTracker.reportError(finalPath, ACTIVITY_START_FAILED)
                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
            RouteTracker.reportError(finalPath, e.message.toString())
        }
    }

    fun handleMemberRoute(path: String): String {
        return if (path.contains(RoutePath.MAIN_ACTIVITY)) {
            val uri = Uri.parse(path)
            val tab = uri.getQueryParameter(RoutePath.PARAM_TAB)
            if (tab == RoutePath.PARAM_MEMBER_CODE && MainTabConfigUtils.mainTabConfig()) {
                path.replace(RoutePath.MAIN_ACTIVITY, RoutePath.MEMBER_ACTIVITY)
            } else {
                path
            }
        } else {
            path
        }
    }

    fun handleProfilePostRoute(path: String): String {
        return if (path.contains(RoutePath.OLD_PROFILE_POST) && path.contains(RoutePath.OLD_KEY_HOMEPAGE_HAVANAID)) {
            // Example: "/profile/post?homepageHavanaId=7" becomes "/user/profile?uid=7", and both
            // replacements apply to every occurrence.
            path.replace(RoutePath.OLD_PROFILE_POST, RoutePath.PROFILE_POST)
                .replace(RoutePath.OLD_KEY_HOMEPAGE_HAVANAID, RoutePath.KEY_HOMEPAGE_HAVANAID)
        } else {
            path
        }
    }

    fun handleCommunityPageRoute(path: String): String {
        return try {
            if (path.contains(RoutePath.COMMUNITY_PAGE)) {
                val replace = path.replace(RoutePath.COMMUNITY_PAGE, RoutePath.MAIN_ACTIVITY)
                // appendQueryParameter adds tab=community even when a tab is already present, so
                // "/community/page?tab=x" ends up with both values. Any exception returns the path
                // unchanged.
                Uri.parse(replace).buildUpon()
                    .appendQueryParameter(RoutePath.PARAM_TAB, RoutePath.PARAM_COMMUNITY)
                    .build().toString()
            } else {
                path
            }
        } catch (e: Exception) {
            path
        }
    }
}
