/*
 * Writes one TaoLog.Logi line under "O2OAdSdk" that marks a named step, with the thread name, a
 * fixed version string, the last logged-in user and the comma-joined arguments.
 */
package com.o2o.ad.utils;

import android.text.TextUtils;

import com.taobao.alimama.services.BaseServices;
import com.taobao.alimama.services.IBaseService;
import com.taobao.alimama.services.ILoginInfoService;
import com.taobao.alimama.services.LoginInfo;
import com.taobao.muniontaobaosdk.util.TaoLog;

public final class KeySteps {
	
	public static void mark (String step, String... args) {
		ILoginInfoService loginService = (ILoginInfoService) BaseServices.instance().getService(IBaseService.Names.SERVICE_LOGIN.name());
		LoginInfo loginInfo = loginService.getLastLoginUserInfo();
		String nickname = "";
		String userId = "";
		// If there is no login info, or it is not valid, both user fields stay empty and the line
		// is still written.
		if (loginInfo != null && loginInfo.isValid()) {
			nickname = loginInfo.nickname;
			userId = loginInfo.userId;
		}
		
		String format = "[step=%s,th=%s,ver=%s,user=%s,uid=%s] args: %s";
		
		TaoLog.Logi("O2OAdSdk", String.format(format, step, Thread.currentThread().getName(), "5.15.37", nickname, userId,
				TextUtils.join(",", args)));
		
	}

}
