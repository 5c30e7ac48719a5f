package com.rentatix.template;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.rentatix.rentatix.RentatixCustomIntentFactory;
import com.rentatix.rentatix.RentatixIntentFactory;
import com.rentatix.skinned.luminous.R;
import com.rentatix.rentatix.application.RentatixSetupCallback;
import com.rentatix.rentatix.exceptions.RentatixLaunchException;

import java.util.concurrent.Semaphore;

/**
 * This is a simple splash activity that shows video and starts up the Rentatix
 * service while in the background.
 * 
 * The video should be a raw resource named "custom_splash_video".
 *
 */
public class SplashActivity extends Activity {
	private static final long SPLASH_NO_VID_DURATION_MS = 4000;
	/**
	 * With a video, the loading icon shows for 4000 / 2 = 2000 ms before playback starts.
	 */
	private static final long SPLASH_WITH_VID_DURATION_MS = SPLASH_NO_VID_DURATION_MS / 2;
	private static final int ERROR_DIALOG = 1001;
	private static final int NO_LOCATION_SERVICES_DIALOG = 1003;
	private static final int LOW_SPACE_DIALOG = 1004;
	private static final String ERROR_MSG_KEY = "msg";
	/**
	 * Starts with no permits; the launch runnable needs three before it can start the Rentatix
	 * intent.
	 */
	private final Semaphore intentSemaphore = new Semaphore(0);
	private VideoView splashVideo;
	private Intent rentatixIntent;
	private Dialog locationDialog;
	private Dialog lowSpaceDialog;
	private Dialog highPriorityDialog; // this is the dialog that should be shown over any others
	private Thread setupThread; // waits for the permits and starts the Rentatix intent

	private final Runnable setupCompleteRunable = new Runnable() {
		@Override
		public void run() {
			try {
				// Blocks until three permits arrive: one from the splash timing (video end or the
				// no-video delay) and one each for the low-space and location checks. It runs on
				// its own thread so the UI thread never waits here.
				intentSemaphore.acquire(3);
				//we've been granted permission to start this
				startActivity(rentatixIntent);
			} catch (InterruptedException e) {
				//the splash ended before the launch was permitted
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//hide the status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.launchsplash);
		final ProgressBar loadingIcon = findViewById(R.id.loadingIcon);
		loadingIcon.setIndeterminate(true);

		//start the Rentatix SDK setup
		doBackgroundSetup();

		final Resources res = getResources();
		int videoId = res.getIdentifier("custom_splash_video", "raw", getPackageName());
		// getIdentifier returns 0 when no such raw resource is packaged.
		if (videoId != 0) {
			//Good we've got a video
			splashVideo = findViewById(R.id.rentatix_videoView);
			String path = "android.resource://" + getPackageName() + "/" + videoId;
			Uri videoUri = Uri.parse(path);
			splashVideo.setVideoURI(videoUri);
			splashVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.stop();
					// The video's end supplies the splash permit.
					intentSemaphore.release();
				}
			});

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					//Show the video start the splash screen content
					loadingIcon.setVisibility(View.GONE);
					splashVideo.setVisibility(View.VISIBLE);
					splashVideo.start();
				}
			}, SPLASH_WITH_VID_DURATION_MS);
		} else {
			//There's no video so just wait until the delay is hit
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Without a video, the splash permit comes after 4000 ms.
					intentSemaphore.release();
				}
			}, SPLASH_NO_VID_DURATION_MS);
		}
	}

	private void doBackgroundSetup() {
		// Discards leftover permits so the count starts from zero before the waiting thread is
		// started.
		intentSemaphore.drainPermits();
		RentatixSetupCallback setupCallback = new RentatixSetupCallback() {
			@Override
			public void onLoaded() {
				//if we've loaded successfully and not warned about anything else
				if (lowSpaceDialog == null) {
					intentSemaphore.release();
				}
				if (locationDialog == null) {
					intentSemaphore.release();
				}
			}	
			@Override
			public void onLoadWarning(int warningcode) {
				//If we've warned, pop up a dialog. Only show these dialogs if there is no error
				if(highPriorityDialog == null || !highPriorityDialog.isShowing()) {
					switch (warningcode) {
					case 101: // low space
						showDialog(LOW_SPACE_DIALOG);
						break;
					case 102: // no location services
						//show a warning dialog
						showDialog(NO_LOCATION_SERVICES_DIALOG);
						break;
					}
				}
			}

			@Override
			public void onLoadFail(int errorCode) {
				final Bundle msgBundle = new Bundle();

				switch (errorCode) {
				case 1: // SD card error
					msgBundle.putInt(ERROR_MSG_KEY, R.string.rentatix_sdCardError);
					break;
				case 2: // insufficient SD card space
					msgBundle.putInt(ERROR_MSG_KEY, R.string.rentatix_noSDCardSpaceError);
					break;
				case 3: // unsupported preview size
					msgBundle.putInt(ERROR_MSG_KEY, R.string.rentatix_noPreviewSizeError);
					break;
				case 4: // camera busy
					msgBundle.putInt(ERROR_MSG_KEY, R.string.rentatix_cameraBeingUsedError);
					break;
				case 5: // native library error
					msgBundle.putInt(ERROR_MSG_KEY, R.string.rentatix_nativeCodeError);
					break;
				// A cancel ends the splash without showing any dialog.
				case 7: // canceled
					finish();
					return;
				default:
					msgBundle.putInt(ERROR_MSG_KEY, R.string.rentatix_error_dialog);
					break;
				}

				// Playback stops and the video is hidden so the error dialog is not shown over a
				// running video.
				if (splashVideo != null) {
					if (splashVideo.isPlaying()) {
						splashVideo.stopPlayback();
					}
					splashVideo.setVisibility(View.GONE);
				}
				showDialog(ERROR_DIALOG, msgBundle);
			}
		};

		try {
			final Resources res = getResources();
			int keyResource = res.getIdentifier("rentatix_key", "raw", getPackageName());
			if(keyResource != 0) {
				rentatixIntent = RentatixCustomIntentFactory.getRentatixLaunchIntent(this, 
						res.getString(R.string.userAgentTag),
						res.getString(R.string.appVersion), keyResource);
			} else {
				rentatixIntent = RentatixCustomIntentFactory.getRentatixLaunchIntent(this, 
						res.getString(R.string.userAgentTag),
						res.getString(R.string.appVersion));
			}
		} catch (RentatixLaunchException e) {
			// Without a launch intent there is nothing to start, so the preload and the waiting
			// thread are never begun.
			finish();
			return;
		}

		//start the preload to initialize the Rentatix SDK engine.
		RentatixIntentFactory.startRentatixPreload(getApplicationContext(), rentatixIntent, setupCallback);
		setupThread = new Thread(setupCompleteRunable);
		setupThread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending permits are dropped only when the activity is really finishing.
		if(isFinishing()) {
			intentSemaphore.drainPermits();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		if (id == ERROR_DIALOG) {
			final int msgId = args.getInt(ERROR_MSG_KEY);
			dialog = new AlertDialog.Builder(this)
			.setCancelable(true)
			.setMessage(msgId)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			// Back or a touch outside counts as OK.
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			}).create();

		} else if (id == NO_LOCATION_SERVICES_DIALOG) {
			// Each warning dialog is built once and kept. A non-null field tells onLoaded that
			// this check's permit must come from its OK button or its cancel.
			if (locationDialog == null) {
				locationDialog  = new AlertDialog.Builder(this)
				.setCancelable(true)
				.setMessage(R.string.rentatix_noLocationWarning)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						intentSemaphore.release();
					}
				})
				// Back or a touch outside counts as OK.
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						intentSemaphore.release();
					}
				}).create();
			}
			dialog = locationDialog;
		} else if (id == LOW_SPACE_DIALOG) {
			if (lowSpaceDialog == null) {
				lowSpaceDialog  = new AlertDialog.Builder(this)
				.setCancelable(true)
				.setMessage(R.string.rentatix_lowSDCardSpaceError)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						intentSemaphore.release();
					}
				})
				// Back or a touch outside counts as OK.
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						intentSemaphore.release();
					}
				}).create();
			}
			dialog = lowSpaceDialog;
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		if (id == ERROR_DIALOG) {
			//hide the low space dialog if we're showing it.
			if (lowSpaceDialog != null && lowSpaceDialog.isShowing()) {
				lowSpaceDialog.hide();
			}
			//hide the location dialog if we're showing it
			if (locationDialog != null && locationDialog.isShowing()) {
				locationDialog.hide();
			}
			// Recording the error dialog lets onLoadWarning suppress later warnings.
			highPriorityDialog = dialog;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		final VideoView v = findViewById(R.id.rentatix_videoView);
		if (v.isPlaying()) {
			v.stopPlayback();
		}
		// Leaving the splash in any way ends it; it is never resumed.
		if (!isFinishing()) {
			finish();
		}
		// The launch must not follow the user elsewhere, so the waiting thread is ended too.
		setupThread.interrupt();
	}
}
