/*
 * Starts the app as its launcher would and prints what a user would meet. It resolves the
 * manifest's launcher activity, builds it on a device with 100 MB free and location on, and prints
 * its view tree and the messages of any shown dialogs. It then runs every queued task, including
 * delayed ones, and prints the intent handed to the SDK along with its extras. It borrows
 * setDevice and startedIntent from SplashActivityTest.
 */
package com.rentatix.template;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a phone user would, under Robolectric: the manifest's launcher activity on a
 * device with storage, free space and location, run through its splash. Run it by name:
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogActivity.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		SplashActivityTest.setDevice(Environment.MEDIA_MOUNTED, 100 * 1024 * 1024, true);
		Context app = RuntimeEnvironment.getApplication();
		// If no activity in the manifest is marked as the launcher, this is null and the next line
		// throws.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws if the launcher class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		System.out.println("Screen of " + launcher.getName() + ":");
		printView(activity.findViewById(android.R.id.content), "  ");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The cast assumes that every shown dialog is an AlertDialog.
			System.out.println("  dialog: " + shadowOf((AlertDialog)dialog).getMessage());
		}

		// run the splash through
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		// Delayed tasks have already run, so the splash's wait has passed, and this polls for up
		// to 5 s.
		Intent sdk = SplashActivityTest.startedIntent(activity, 5000);
		System.out.println("Handed to the SDK: " + sdk);
		// sdk is null when nothing started, so it is checked before its extras are read.
		if (sdk != null && sdk.getExtras() != null) {
			for (String key : sdk.getExtras().keySet()) {
				System.out.println("  " + key + " = " + sdk.getExtras().get(key));
			}
		}
	}

	private static void printView(View view, String indent) {
		// getResourceEntryName throws for an id that has no resource entry; views without an id
		// print no name.
		String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
		String shown = view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
		System.out.println(indent + view.getClass().getSimpleName() + id + " (" + shown + ")");
		// Walks the tree depth-first, adding two spaces of indent for each level.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printView(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
