/*
 * Shows a full-screen alert that wakes the device, appears over the lock screen and plays the
 * default ringtone. wakeDevice runs before super.onCreate, so the wake lock and window flags are
 * in place before the layout is filled and the sound starts. Tapping OK, or a timer firing after
 * 15 seconds, stops the player and starts AS87Service with the boolean extra
 * as87_Stop_Paging_Phone set to true. The same step then finishes the activity and releases the
 * wake lock. onDestroy repeats the player and wake lock cleanup and cancels the timer.
 */
package com.dalnenor.bleapi;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PagingDialog extends Activity {

	private final Logger log = LoggerFactory.getLogger("api_log");
	private final String TAG = "PagingDialog";

	private TextView DialogSentence;
	private RelativeLayout rlSearchingSmartPhone;
	private TextView DialogFinish;
	private Timer MusicTimer;

	private MediaPlayer player;
	private Button analog_watch_paging_finish;
	private PowerManager.WakeLock wakeLock;
	private KeyguardManager keyguardManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		wakeDevice();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paging);

		log.debug(TAG + " onCreate");

		DialogSentence = (TextView) findViewById(R.id.analog_watch_paging_text);
		analog_watch_paging_finish = (Button) findViewById(R.id.analog_watch_paging_finish);

		rlSearchingSmartPhone = (RelativeLayout)findViewById(R.id.rlSearchingSmartPhone);

		DialogSentence.setText(getResources().getString(
				R.string.watch_paging_text));
		DialogSentence.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444));
		analog_watch_paging_finish.setText(getResources().getString(
				R.string.Common_btn_Ok));
		analog_watch_paging_finish.setTextColor(getResources().getColor(R.color.white));
		analog_watch_paging_finish.setBackgroundColor(getResources().getColor(R.color.tabnavi_highlighted_O));
		rlSearchingSmartPhone.setBackgroundColor(getResources().getColor(R.color.white));

		// A touch outside the window doesn't dismiss it, so the alert ends through OK, back, or
		// the timer.
		setFinishOnTouchOutside(false);
		InitComp();

		// MediaPlayer.create returns null when the ringtone can't be prepared, so every later use
		// of player checks for null first.
		player = MediaPlayer.create(this, Settings.System.DEFAULT_RINGTONE_URI);

		if (player != null) {
			player.start();
		}

		MusicTimer = new Timer();

		// stop ringing and paging after 15 seconds
		MusicTimer.schedule(new TimerTask() {

			@Override
			public void run() {

				try {
					if (player != null) {
						player.stop();
						player.release();
					}
				} catch (Exception e) {
					log.error(TAG + " onCreate MusicTimer - error:" + e.getMessage() + ", " + e.getCause());
				}
				try {
					Intent service = new Intent(PagingDialog.this, AS87Service.class);
					service.putExtra("as87_Stop_Paging_Phone", true);
					startService(service);
					finish();
					if (wakeLock.isHeld()) {
						wakeLock.release();
					}
				} catch (Exception e) {
					log.error(TAG + " onCreate MusicTimer - error:" + e.getMessage() + ", " + e.getCause());
				}
			}
		}, 5000 * 3);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void wakeDevice() {
		try {
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on as soon as the lock is
			// acquired. The lock has no timeout and is held until one of the release paths runs.
			wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
			wakeLock.acquire();
		} catch (Exception e) {
			log.error(TAG + " wakeDevice - error:" + e.getMessage() + ", " + e.getCause());
		}
		try {
			keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

			// onCreate already runs on the UI thread, so runOnUiThread applies these flags at
			// once, before the content view is set.
			PagingDialog.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					try {
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
					} catch (Exception e) {
						log.error(TAG + " wakeDevice - error:" + e.getMessage() + ", " + e.getCause());
					}
				}
			});
		} catch (Exception e) {
			log.error(TAG + " wakeDevice - error:" + e.getMessage() + ", " + e.getCause());
		}
	}

	@Override
	protected void onDestroy() {
		try {
			if (player != null) {
				player.stop();
				player.release();
			}
			// The timer or OK path may already have released the player. Calling stop on it then
			// throws and skips this release, so the second block releases the wake lock again.
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		} catch (Exception e) {
			log.error(TAG + " onDestroy - error:" + e.getMessage() + ", " + e.getCause());
		}
		try {
			// Cancelling the timer keeps the 15-second task from running after the activity is
			// gone.
			MusicTimer.cancel();
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		} catch (Exception e) {
			// ignored
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void InitComp() {
		// Looks up the same view as analog_watch_paging_finish and uses the Button through its
		// TextView type.
		DialogFinish = (TextView) findViewById(R.id.analog_watch_paging_finish);

		DialogFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (player != null) {
						player.stop();
						player.release();
					}
				} catch (Exception e) {
					log.error(TAG + " InitComp DialogFinish - error:" + e.getMessage() + ", " + e.getCause());
				}
				try {
					Intent service = new Intent(PagingDialog.this, AS87Service.class);
					service.putExtra("as87_Stop_Paging_Phone", true);
					startService(service);
					finish();
					if (wakeLock.isHeld()) {
						wakeLock.release();
					}
				} catch (Exception e) {
					log.error(TAG + " InitComp DialogFinish - error:" + e.getMessage() + ", " + e.getCause());
				}
			}
		});

	}

	AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {

		}
	};
}
