/*
 * Sends ad events through the user-track service from BaseServices, with the arguments joined by
 * commas and a fixed sdkversion field appended.
 */
package com.o2o.ad.utils;

import android.text.TextUtils;

import com.taobao.alimama.services.BaseServices;

public class UserTrackLogs {
	
	public static void trackAdLog (String api, String... params){
		trackLog(9004, api, "", "", joinArgs(params));
	}
	
	public static String joinArgs (String... args) {
		// Null or zero arguments give an empty string.
		if (args != null && args.length > 0) {
			return TextUtils.join(",", args);
		} else {
			return "";
		}
	}

	public static void trackLog (int eventId, String api, String pageName,
			String detail, String joinedArgs) {
		BaseServices.instance().getUserTrackService().track("O2OAdSDK", eventId, api, pageName,
				detail, String.format("sdkversion=%s", "5.15.37"), joinedArgs);
	}
	

}
