/*
 * Registers twelve routing interceptors with the DRouter store, keyed by each interceptor's class.
 * Each entry pairs the class with a proxy instance and three settings. Every interceptor class
 * that RouterLoader attaches to a route is registered here with the boolean set to false. None of
 * those registered with true is named by any route there.
 */
package com.didi.drouter.loader.host;

import com.didi.drouter.proxy.com_tmall_campus_assistant_session_interceptor_AISessionInterceptor;
import com.didi.drouter.proxy.com_tmall_campus_community_message_MessageDetailsInterceptor;
import com.didi.drouter.proxy.com_tmall_campus_community_post_LocalStudentAuthInterceptor;
import com.didi.drouter.proxy.com_tmall_campus_messager_ChatDetailsInterceptor;
import com.didi.drouter.proxy.com_tmall_campus_user_intercepter_ElemeLoginInterceptor;
import com.didi.drouter.proxy.com_tmall_campus_user_intercepter_LocalLoginInterceptor;
import com.didi.drouter.proxy.com_tmall_campus_user_intercepter_LocalTBBindInterceptor;
import com.didi.drouter.proxy.com_tmall_campus_user_intercepter_LoginInterceptor;
import com.didi.drouter.proxy.com_tmall_campus_user_intercepter_StudentAuthInterceptor;
import com.didi.drouter.proxy.com_tmall_campus_user_intercepter_TBBindInterceptor;
import com.didi.drouter.proxy.com_tmall_campus_user_intercepter_TBTrustLoginInterceptor;
import com.didi.drouter.proxy.com_tmall_campus_user_intercepter_ThirdServiceInterceptor;
import com.didi.drouter.store.MetaLoader;
import com.didi.drouter.store.RouterMeta;
import com.tmall.campus.assistant.session.interceptor.AISessionInterceptor;
import com.tmall.campus.community.message.MessageDetailsInterceptor;
import com.tmall.campus.community.post.LocalStudentAuthInterceptor;
import com.tmall.campus.messager.ChatDetailsInterceptor;
import com.tmall.campus.user.intercepter.ElemeLoginInterceptor;
import com.tmall.campus.user.intercepter.LocalLoginInterceptor;
import com.tmall.campus.user.intercepter.LocalTBBindInterceptor;
import com.tmall.campus.user.intercepter.LoginInterceptor;
import com.tmall.campus.user.intercepter.StudentAuthInterceptor;
import com.tmall.campus.user.intercepter.TBBindInterceptor;
import com.tmall.campus.user.intercepter.TBTrustLoginInterceptor;
import com.tmall.campus.user.intercepter.ThirdServiceInterceptor;

import java.util.Map;

public class InterceptorLoader extends MetaLoader {

    /**
     * Each put uses the interceptor class as its key, so a second entry for the same class would
     * replace the first; all twelve keys here differ. Each call to load builds new proxy
     * instances.
     */
    @Override
    public void load(Map metaMap) {
        // The arguments after the proxy follow the library's order of priority, global flag and
        // cache mode. Every entry here passes 0 for the last one.
        metaMap.put(AISessionInterceptor.class,
            RouterMeta.build(RouterMeta.INTERCEPTOR)
                .assembleInterceptor(AISessionInterceptor.class, new com_tmall_campus_assistant_session_interceptor_AISessionInterceptor(), 1, false, 0));

        // This interceptor is registered with the flag false, but no route in RouterLoader lists
        // it.
        metaMap.put(MessageDetailsInterceptor.class,
            RouterMeta.build(RouterMeta.INTERCEPTOR)
                .assembleInterceptor(MessageDetailsInterceptor.class, new com_tmall_campus_community_message_MessageDetailsInterceptor(), 1, false, 0));

        // It shares the value 2 with StudentAuthInterceptor and TBTrustLoginInterceptor. The two
        // publish routes list it last, after the interceptors with 4 and 3.
        metaMap.put(LocalStudentAuthInterceptor.class,
            RouterMeta.build(RouterMeta.INTERCEPTOR)
                .assembleInterceptor(LocalStudentAuthInterceptor.class, new com_tmall_campus_community_post_LocalStudentAuthInterceptor(), 2, false, 0));

        metaMap.put(ChatDetailsInterceptor.class,
            RouterMeta.build(RouterMeta.INTERCEPTOR)
                .assembleInterceptor(ChatDetailsInterceptor.class, new com_tmall_campus_messager_ChatDetailsInterceptor(), 1, false, 0));

        // This is the first entry with the flag true. No interceptor with true appears in any
        // route's interceptor array in RouterLoader.
        metaMap.put(ElemeLoginInterceptor.class,
            RouterMeta.build(RouterMeta.INTERCEPTOR)
                .assembleInterceptor(ElemeLoginInterceptor.class, new com_tmall_campus_user_intercepter_ElemeLoginInterceptor(), 1, true, 0));

        // It has the highest value used here, 4, shared with LoginInterceptor. Every route in
        // RouterLoader that uses it lists it first.
        metaMap.put(LocalLoginInterceptor.class,
            RouterMeta.build(RouterMeta.INTERCEPTOR)
                .assembleInterceptor(LocalLoginInterceptor.class, new com_tmall_campus_user_intercepter_LocalLoginInterceptor(), 4, false, 0));

        // The value 3 puts it between the login pair at 4 and the student-auth pair at 2, which
        // matches its middle position in the publish routes' arrays.
        metaMap.put(LocalTBBindInterceptor.class,
            RouterMeta.build(RouterMeta.INTERCEPTOR)
                .assembleInterceptor(LocalTBBindInterceptor.class, new com_tmall_campus_user_intercepter_LocalTBBindInterceptor(), 3, false, 0));

        // It has the same value, 4, as LocalLoginInterceptor, but its flag is true.
        metaMap.put(LoginInterceptor.class,
            RouterMeta.build(RouterMeta.INTERCEPTOR)
                .assembleInterceptor(LoginInterceptor.class, new com_tmall_campus_user_intercepter_LoginInterceptor(), 4, true, 0));

        metaMap.put(StudentAuthInterceptor.class,
            RouterMeta.build(RouterMeta.INTERCEPTOR)
                .assembleInterceptor(StudentAuthInterceptor.class, new com_tmall_campus_user_intercepter_StudentAuthInterceptor(), 2, true, 0));

        metaMap.put(TBBindInterceptor.class,
            RouterMeta.build(RouterMeta.INTERCEPTOR)
                .assembleInterceptor(TBBindInterceptor.class, new com_tmall_campus_user_intercepter_TBBindInterceptor(), 3, true, 0));

        metaMap.put(TBTrustLoginInterceptor.class,
            RouterMeta.build(RouterMeta.INTERCEPTOR)
                .assembleInterceptor(TBTrustLoginInterceptor.class, new com_tmall_campus_user_intercepter_TBTrustLoginInterceptor(), 2, false, 0));

        // The value 1 is the lowest used here. It is shared with AISessionInterceptor,
        // MessageDetailsInterceptor, ChatDetailsInterceptor and ElemeLoginInterceptor.
        metaMap.put(ThirdServiceInterceptor.class,
            RouterMeta.build(RouterMeta.INTERCEPTOR)
                .assembleInterceptor(ThirdServiceInterceptor.class, new com_tmall_campus_user_intercepter_ThirdServiceInterceptor(), 1, true, 0));

    }
}
