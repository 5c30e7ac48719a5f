// Stand-in for the Rentatix SDK, which cannot be had: only what SplashActivity uses. The engine's
// camera and native parts are not rebuilt, so codes 3, 4, 5 and 7 are never reported.
package com.rentatix.rentatix;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

import com.rentatix.rentatix.application.RentatixSetupCallback;

/**
 * Starts the Rentatix SDK engine before its screen opens.
 */
public class RentatixIntentFactory {
	/**
	 * Below this much free external storage the SDK cannot start.
	 */
	private static final long REQUIRED_SPACE_BYTES = 10L * 1024 * 1024;
	/**
	 * Below this much free external storage the user is warned.
	 */
	private static final long COMFORTABLE_SPACE_BYTES = 50L * 1024 * 1024;
	private static final int ERROR_NO_STORAGE = 1;
	private static final int ERROR_NO_SPACE = 2;
	private static final int WARNING_LOW_SPACE = 101;
	private static final int WARNING_NO_LOCATION = 102;

	/**
	 * Checks the device and reports to the callback on the main thread, warnings before the result.
	 */
	public static void startRentatixPreload(final Context context, Intent launchIntent,
			final RentatixSetupCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				LocationManager location = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
				if (!location.isProviderEnabled(LocationManager.GPS_PROVIDER)
						&& !location.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					callback.onLoadWarning(WARNING_NO_LOCATION);
				}

				if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					callback.onLoadFail(ERROR_NO_STORAGE);
					return;
				}
				long freeBytes = new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
				if (freeBytes < REQUIRED_SPACE_BYTES) {
					callback.onLoadFail(ERROR_NO_SPACE);
					return;
				}
				if (freeBytes < COMFORTABLE_SPACE_BYTES) {
					callback.onLoadWarning(WARNING_LOW_SPACE);
				}
				callback.onLoaded();
			}
		});
	}
}
