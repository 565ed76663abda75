/*
 * Registers the host app's activity routes with the DRouter store. Each entry maps a key made of
 * "@@$$" plus the route path to metadata that names the target activity by its class-name string.
 * Some routes carry an array of interceptor classes, each of which InterceptorLoader registers
 * with its flag false. The rest pass null in that position.
 */
package com.didi.drouter.loader.host;

import com.didi.drouter.store.MetaLoader;
import com.didi.drouter.store.RouterMeta;
import com.tmall.campus.assistant.session.interceptor.AISessionInterceptor;
import com.tmall.campus.community.post.LocalStudentAuthInterceptor;
import com.tmall.campus.messager.ChatDetailsInterceptor;
import com.tmall.campus.user.intercepter.LocalLoginInterceptor;
import com.tmall.campus.user.intercepter.LocalTBBindInterceptor;
import com.tmall.campus.user.intercepter.TBTrustLoginInterceptor;

import java.util.Map;

/**
 * Targets are given as class-name strings rather than class literals. This class therefore
 * compiles without the activity classes, and a renamed or moved activity is not caught at compile
 * time.
 */
public class RouterLoader extends MetaLoader {

    /**
     * Each key is "@@$$" followed by the path exactly as passed in the third argument, so the two
     * must be edited together. A repeated key would replace the earlier entry; every key here is
     * distinct. All entries share the empty scheme and host and the trailing null, 0, 0 and false.
     */
    @Override
    public void load(Map metaMap) {
        // The interceptor array is null, so no route-specific interceptor runs before this history
        // screen opens.
        metaMap.put("@@$$/ai/assistant/history",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/ai/assistant/history", "com.tmall.campus.assistant.session.history.HistoryActivity",null, null, null, 0, 0, false));

        // Detail and list pages of the same feature each need their own entry, because each path
        // gets its own key and target activity.
        metaMap.put("@@$$/aiPortrait/detail",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/aiPortrait/detail", "com.tmall.campus.community.portrait.ui.AIRealDetailActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/aiPortrait/list",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/aiPortrait/list", "com.tmall.campus.community.portrait.ui.AIPhotoListActivity",null, null, null, 0, 0, false));

        // Interceptors run in array order here: LocalLoginInterceptor (value 4 in
        // InterceptorLoader), then AISessionInterceptor (value 1).
        metaMap.put("@@$$/aiassistant/chat",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/aiassistant/chat", "com.tmall.campus.assistant.chat.AIChatActivity",null, new Class[]{LocalLoginInterceptor.class, AISessionInterceptor.class, }, null, 0, 0, false));

        metaMap.put("@@$$/base/EmbedWebViewActivity",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/base/EmbedWebViewActivity", "com.tmall.campus.webview.base.EmbedWebViewActivity",null, null, null, 0, 0, false));

        // The cashier route is guarded only by TBTrustLoginInterceptor, while /cashier/success and
        // /pay/success carry no interceptor.
        metaMap.put("@@$$/base/cashier",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/base/cashier", "com.tmall.campus.cashier.CashierActivity",null, new Class[]{TBTrustLoginInterceptor.class, }, null, 0, 0, false));

        metaMap.put("@@$$/cashier/success",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/cashier/success", "com.tmall.campus.cashier.PaySuccessActivity",null, null, null, 0, 0, false));

        // ChatDetailsInterceptor guards this route, /chat/details and /community/message. The
        // customer-service list, chat list and system message routes have no guard.
        metaMap.put("@@$$/chat/customerServiceDetails",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/chat/customerServiceDetails", "com.tmall.campus.messager.service.CustomerServiceChatActivity",null, new Class[]{ChatDetailsInterceptor.class, }, null, 0, 0, false));

        metaMap.put("@@$$/chat/customerServiceList",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/chat/customerServiceList", "com.tmall.campus.messager.service.CustomerServiceSessionActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/chat/details",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/chat/details", "com.tmall.campus.messager.chat.NormalChatActivity",null, new Class[]{ChatDetailsInterceptor.class, }, null, 0, 0, false));

        metaMap.put("@@$$/chat/list",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/chat/list", "com.tmall.campus.messager.session.SessionActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/chat/system",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/chat/system", "com.tmall.campus.messager.system.SystemMessageActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/community/followFans",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/community/followFans", "com.tmall.campus.community.community.ui.FollowFansActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/community/hotTopic",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/community/hotTopic", "com.tmall.campus.community.topic.hot.HotTopicActivity",null, null, null, 0, 0, false));

        // This route sits under community but reuses ChatDetailsInterceptor.
        // MessageDetailsInterceptor is named by no route in this loader.
        metaMap.put("@@$$/community/message",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/community/message", "com.tmall.campus.community.message.InteractiveActivity",null, new Class[]{ChatDetailsInterceptor.class, }, null, 0, 0, false));

        // The four course routes open without any route-specific interceptor.
        metaMap.put("@@$$/course/home",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/course/home", "com.tmall.campus.course.CourseHomeActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/course/preview",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/course/preview", "com.tmall.campus.course.preview.CoursePreviewActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/course/timeTable",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/course/timeTable", "com.tmall.campus.course.timetable.TimeTableActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/course/timeTableSetting",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/course/timeTableSetting", "com.tmall.campus.course.timetable.TimeTableSettingActivity",null, null, null, 0, 0, false));

        // The bare /dx path is its own key and targets a different activity from /dx/dxPreview.
        metaMap.put("@@$$/dx",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/dx", "com.tmall.campus.dx.base.SingleDxActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/dx/dxPreview",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/dx/dxPreview", "com.tmall.campus.dx.base.DxPreviewActivity",null, null, null, 0, 0, false));

        // This route carries no interceptor, even though InterceptorLoader registers
        // ElemeLoginInterceptor with the flag true.
        metaMap.put("@@$$/eleme/auth",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/eleme/auth", "com.tmall.campus.user.ui.ElemeAuthActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/jumpLanding/updateGuide",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/jumpLanding/updateGuide", "com.tmall.campus.bizwebview.ui.UrlDispatchLandingActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/main/allQuickLink",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/main/allQuickLink", "com.tmall.campus.home.main.ui.AllQuickLinkActivity",null, null, null, 0, 0, false));

        // Both splash routes, hot and normal, map to launcher activities and have no interceptors.
        metaMap.put("@@$$/main/hotSplash",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/main/hotSplash", "com.tmall.campus.launcher.HotSplashActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/main/page",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/main/page", "com.tmall.campus.and.main.MainActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/main/splash",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/main/splash", "com.tmall.campus.launcher.SplashActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/map/search",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/map/search", "com.tmall.campus.map.ui.MapSearchActivity",null, null, null, 0, 0, false));

        // Member payment needs only LocalLoginInterceptor, which InterceptorLoader gives the value
        // 4.
        metaMap.put("@@$$/member/pay",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/member/pay", "com.tmall.campus.members.MemberActivity",null, new Class[]{LocalLoginInterceptor.class, }, null, 0, 0, false));

        // /ai/bookkeeping is guarded by LocalLoginInterceptor, while the manual-input bill route
        // that follows has no guard.
        metaMap.put("@@$$/ai/bookkeeping",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/ai/bookkeeping", "com.tmall.campus.bill.home.BillHomeActivity",null, new Class[]{LocalLoginInterceptor.class, }, null, 0, 0, false));

        metaMap.put("@@$$aiBookkeeping/input",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","aiBookkeeping/input", "com.tmall.campus.bill.manual.ManualBillActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/nfc/readWaterCardCode",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/nfc/readWaterCardCode", "com.tmall.campus.nfc.NfcReadWaterCardCodeActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/notification/settings",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/notification/settings", "com.tmall.campus.profile.ui.notification.NotificationSettingsActivity",null, null, null, 0, 0, false));

        // /pay/success opens the member order detail screen, not PaySuccessActivity, which is
        // reached through /cashier/success.
        metaMap.put("@@$$/pay/success",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/pay/success", "com.tmall.campus.members.orderstatus.OrderDetailActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/photoSolve/detail",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/photoSolve/detail", "com.tmall.campus.messager.photosolve.PhotoSolveDetailActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/photoSolve/history",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/photoSolve/history", "com.tmall.campus.messager.photosolve.PhotoSolveListActivity",null, null, null, 0, 0, false));

        // The three photoSolve routes open the page, history and detail screens, and none of them
        // is guarded.
        metaMap.put("@@$$/photoSolve/page",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/photoSolve/page", "com.tmall.campus.messager.photosolve.PhotoSolveActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/post/detail",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/post/detail", "com.tmall.campus.community.post.ui.PostDetailActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/post/search",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/post/search", "com.tmall.campus.community.topic.detail.PostSearchActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/profile/settings",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/profile/settings", "com.tmall.campus.profile.ui.SettingsActivity",null, null, null, 0, 0, false));

        // The array holds LocalLoginInterceptor, LocalTBBindInterceptor and
        // LocalStudentAuthInterceptor, whose values in InterceptorLoader are 4, 3 and 2.
        // /publish/tradePost repeats the same array, so both must be edited to keep their chains
        // the same.
        metaMap.put("@@$$/publish/post",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/publish/post", "com.tmall.campus.community.post.ui.PostActivity",null, new Class[]{LocalLoginInterceptor.class, LocalTBBindInterceptor.class, LocalStudentAuthInterceptor.class, }, null, 0, 0, false));

        metaMap.put("@@$$/publish/tradePost",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/publish/tradePost", "com.tmall.campus.community.post.ui.SecondHandTradePostActivity",null, new Class[]{LocalLoginInterceptor.class, LocalTBBindInterceptor.class, LocalStudentAuthInterceptor.class, }, null, 0, 0, false));

        metaMap.put("@@$$/school/choose",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/school/choose", "com.tmall.campus.school.ui.ChooseCampusActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/school/tools",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/school/tools", "com.tmall.campus.home.main.ui.SchoolToolsActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/search/commodity",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/search/commodity", "com.tmall.campus.home.commodity.ui.CommoditySearchActivity",null, null, null, 0, 0, false));

        // /system/web and /web/open both target web screens, but through different classes:
        // NativeWebActivity and CampusWebActivity.
        metaMap.put("@@$$/system/web",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/system/web", "com.tmall.campus.bizwebview.ui.NativeWebActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/tools/scan",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/tools/scan", "com.tmall.campus.scancode.activity.ToolsCaptureActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/topic/detail",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/topic/detail", "com.tmall.campus.community.topic.detail.TopicDetailActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/unionpay/auth",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/unionpay/auth", "com.tmall.campus.members.unionpay.UnionPayAuthActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/user/profile",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/user/profile", "com.tmall.campus.profile.ui.profilepost.ProfilePostActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/votetopic/detail",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/votetopic/detail", "com.tmall.campus.community.topic.detail.VoteTopicDetailActivity",null, null, null, 0, 0, false));

        metaMap.put("@@$$/web/open",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/web/open", "com.tmall.campus.bizwebview.ui.CampusWebActivity",null, null, null, 0, 0, false));

        // This is the last route. The method only fills the passed map and returns nothing, so
        // callers see these routes only through that map.
        metaMap.put("@@$$/weex/open",
            RouterMeta.build(RouterMeta.ACTIVITY)
                .assembleRouter("", "","/weex/open", "com.tmall.campus.weex2.WeexActivity",null, null, null, 0, 0, false));

    }
}
