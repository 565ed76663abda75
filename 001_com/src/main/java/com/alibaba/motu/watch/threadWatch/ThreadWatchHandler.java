/*
 * Builds a handler from an Android context and a watch config, reading only the config's beta
 * flag.
 */
package com.alibaba.motu.watch.threadWatch;

import android.content.Context;

import com.alibaba.motu.watch.WatchConfig;

public class ThreadWatchHandler {

	public ThreadWatchHandler(Context context, WatchConfig userConfig) {
		boolean isBetaVersion = userConfig.isBetaVersion;
	}

}
