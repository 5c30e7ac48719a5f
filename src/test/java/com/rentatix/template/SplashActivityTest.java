/*
 * Drives SplashActivity under Robolectric against a faked device (storage state, free space,
 * location providers) and checks when and whether it starts the SDK's launch intent. Each test
 * calls setDevice before building the activity, because the preload reads the device when its
 * posted task runs. It then moves the main looper's clock and polls with startedIntent, since the
 * start arrives from another thread. Dialogs are read from ShadowDialog in the order they were
 * shown, and clickOk presses the positive button and then drains the looper.
 */
package com.rentatix.template;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;

import com.rentatix.rentatix.RentatixCustomIntentFactory;
import com.rentatix.skinned.luminous.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogActivity.class)
public class SplashActivityTest {
	/**
	 * 100 * MB is 104857600, which still fits the int that setDevice takes; 20 * MB lies between
	 * the preload's 10 MB minimum and its 50 MB warning level.
	 */
	private static final int MB = 1024 * 1024;

	@Test
	public void launchesTheSdkAfterTheSplash() throws Exception {
		// 100 MB with location on passes every preload check, so no dialog is expected.
		setDevice(Environment.MEDIA_MOUNTED, 100 * MB, true);
		// The time is taken before setup, because creating and showing the activity moves the
		// looper clock.
		long created = SystemClock.uptimeMillis();
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingIcon).getVisibility());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());

		// showing the screen moves the clock on, so the wait is counted from onCreate
		ShadowLooper.idleMainLooper(created + 3999 - SystemClock.uptimeMillis(), MILLISECONDS);
		// At 3999 ms after creation nothing has started; the 300 ms poll gives the starting thread
		// time to report.
		assertNull(startedIntent(activity, 300));
		// One more millisecond reaches 4000 ms, which is the point where the launch is expected.
		ShadowLooper.idleMainLooper(1, MILLISECONDS);
		Intent intent = startedIntent(activity, 5000);
		assertNotNull(intent);
		assertEquals(RentatixCustomIntentFactory.ACTION_MAIN, intent.getAction());
		// Both extras must equal the app's own string resources.
		assertEquals(activity.getString(R.string.userAgentTag), intent.getStringExtra(RentatixCustomIntentFactory.EXTRA_USER_AGENT));
		assertEquals(activity.getString(R.string.appVersion), intent.getStringExtra(RentatixCustomIntentFactory.EXTRA_APP_VERSION));
	}

	@Test
	public void warningsHoldTheLaunchUntilEachIsAccepted() throws Exception {
		// Location off gives warning 102 first and 20 MB gives warning 101 after it, so the two
		// dialogs come in that order.
		setDevice(Environment.MEDIA_MOUNTED, 20 * MB, false);
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		assertEquals(2, shown.size());
		AlertDialog location = (AlertDialog)shown.get(0);
		AlertDialog lowSpace = (AlertDialog)shown.get(1);
		assertEquals(activity.getString(R.string.rentatix_noLocationWarning), shadowOf(location).getMessage().toString());
		assertEquals(activity.getString(R.string.rentatix_lowSDCardSpaceError), shadowOf(lowSpace).getMessage().toString());
		assertTrue(location.isShowing() && lowSpace.isShowing());

		// Open warnings hold the launch even after the 4000 ms wait.
		ShadowLooper.idleMainLooper(4000, MILLISECONDS);
		assertNull(startedIntent(activity, 300));
		clickOk(location);
		assertNull(startedIntent(activity, 300));
		clickOk(lowSpace);
		assertNotNull(startedIntent(activity, 5000));
	}

	@Test
	public void backOnADialogActsAsOk() throws Exception {
		// With location on, only the low-space warning is shown, so it is the latest dialog.
		setDevice(Environment.MEDIA_MOUNTED, 20 * MB, true);
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowLooper.idleMainLooper(4000, MILLISECONDS);
		ShadowDialog.getLatestDialog().onBackPressed();
		ShadowLooper.idleMainLooper();
		assertNotNull(startedIntent(activity, 5000));

		// Removed storage makes the preload fail with code 1 before any space check, so the only
		// dialog is the error.
		setDevice(Environment.MEDIA_REMOVED, 0, true);
		activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowDialog.getLatestDialog().onBackPressed();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void storageErrorEndsTheSplash() throws Exception {
		// Location off still reports warning 102 before the storage failure, which explains the
		// two dialogs.
		setDevice(Environment.MEDIA_REMOVED, 0, false);
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		assertEquals(2, shown.size());
		// the location warning came first and is hidden under the error
		assertEquals(View.GONE, shown.get(0).getWindow().getDecorView().getVisibility());
		AlertDialog error = (AlertDialog)shown.get(1);
		assertTrue(error.isShowing());
		assertEquals(activity.getString(R.string.rentatix_sdCardError), shadowOf(error).getMessage().toString());

		clickOk(error);
		// The activity finishes as soon as OK is pressed, and no launch follows even after 4000
		// ms.
		assertTrue(activity.isFinishing());
		ShadowLooper.idleMainLooper(4000, MILLISECONDS);
		assertNull(startedIntent(activity, 300));
	}

	@Test
	public void leavingTheSplashEndsIt() throws Exception {
		setDevice(Environment.MEDIA_MOUNTED, 100 * MB, true);
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		assertFalse(controller.get().isFinishing());
		controller.pause();
		// Pausing alone marks the activity as finishing.
		assertTrue(controller.get().isFinishing());
		ShadowLooper.idleMainLooper(4000, MILLISECONDS);
		assertNull(startedIntent(controller.get(), 300));
	}

	/**
	 * Sets the external storage, its free space and both location providers.
	 */
	static void setDevice(String storageState, int freeBytes, boolean location) {
		ShadowEnvironment.setExternalStorageState(storageState);
		// Integer division drops any partial block, and 0 bytes gives 0 blocks.
		int blocks = freeBytes / ShadowStatFs.BLOCK_SIZE;
		// Total, free and available blocks are all set to the same count, so any of them gives the
		// same size.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
		LocationManager manager = (LocationManager)RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Both providers get the same value, because the preload warns only when both are off.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, location);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, location);
	}

	/**
	 * The splash starts the SDK from its own thread, so this waits up to timeoutMs for it.
	 */
	static Intent startedIntent(Activity activity, long timeoutMs) throws InterruptedException {
		// The deadline uses the wall clock, not the looper clock, because the starting thread runs
		// in real time.
		long end = System.currentTimeMillis() + timeoutMs;
		// Each read takes the intent off Robolectric's queue, so a later call sees only intents
		// started after it.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		while (intent == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			intent = shadowOf(activity).getNextStartedActivity();
		}
		// Returns null when nothing started before the deadline.
		return intent;
	}

	private static void clickOk(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Draining the looper lets the work that the click posted run before the next assertion.
		ShadowLooper.idleMainLooper();
	}
}
