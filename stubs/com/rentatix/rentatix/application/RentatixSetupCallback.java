// Stand-in for the Rentatix SDK, which cannot be had: only what SplashActivity uses.
package com.rentatix.rentatix.application;

/**
 * Hears how the Rentatix SDK's preload went. Each call comes on the main thread.
 */
public interface RentatixSetupCallback {
	/**
	 * The SDK is ready to start.
	 */
	void onLoaded();

	/**
	 * The SDK can start, but the user should know of a problem (101 low space, 102 no location).
	 */
	void onLoadWarning(int warningCode);

	/**
	 * The SDK cannot start (1 no storage, 2 no space; 3, 4, 5 camera and native code; 7 canceled).
	 */
	void onLoadFail(int errorCode);
}
