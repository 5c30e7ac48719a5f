// Stand-in for the Rentatix SDK, which cannot be had: only what SplashActivity uses.
package com.rentatix.rentatix;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rentatix.rentatix.exceptions.RentatixLaunchException;

/**
 * Makes the intent that opens the Rentatix SDK's main screen.
 */
public class RentatixCustomIntentFactory {
	public static final String ACTION_MAIN = "com.rentatix.rentatix.action.MAIN";
	public static final String EXTRA_USER_AGENT = "com.rentatix.rentatix.userAgent";
	public static final String EXTRA_APP_VERSION = "com.rentatix.rentatix.appVersion";
	public static final String EXTRA_KEY_RESOURCE = "com.rentatix.rentatix.keyResource";

	public static Intent getRentatixLaunchIntent(Context context, String userAgent, String appVersion)
			throws RentatixLaunchException {
		// the SDK cannot name the app without both
		if (TextUtils.isEmpty(userAgent)) {
			throw new RentatixLaunchException("No user agent tag");
		}
		if (TextUtils.isEmpty(appVersion)) {
			throw new RentatixLaunchException("No app version");
		}
		return new Intent(ACTION_MAIN)
		.setPackage(context.getPackageName())
		.putExtra(EXTRA_USER_AGENT, userAgent)
		.putExtra(EXTRA_APP_VERSION, appVersion);
	}

	public static Intent getRentatixLaunchIntent(Context context, String userAgent, String appVersion,
			int keyResource) throws RentatixLaunchException {
		return getRentatixLaunchIntent(context, userAgent, appVersion)
		.putExtra(EXTRA_KEY_RESOURCE, keyResource);
	}
}
