/*
 * Shows a full-screen alert while the watch is paging the phone. It wakes the screen over the lock
 * screen and plays the default ringtone, then closes itself after 15 seconds or when the finish
 * view is tapped, stopping the sound and sending Watch_SDK an intent with the stop-paging extra. A
 * registered receiver watches one broadcast action: data starting with "81 00 00" closes the alert
 * at once, and data starting with "81 00 01" restarts the 15-second countdown. The player, the
 * timer and the wake lock are shared by onCreate, the click handler, the timer tasks, the receiver
 * and onDestroy.
 */
package com.solviria.notification;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.solviria.sdk.R;
import com.solviria.sdk.oem.Watch_SDK;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PagingDialog extends Activity {
    private static final Logger log = LoggerFactory.getLogger(PagingDialog.class);
    /**
     * Prefixes every slf4j error line written by this activity, so log entries from the different
     * exit paths can be told apart.
     */
    private final String TAG = PagingDialog.class.getSimpleName();
    private TextView DialogSentence, DialogFinish;
    /**
     * Null when MediaPlayer.create fails, which is why every path that stops the sound checks it
     * first.
     */
    private MediaPlayer player;
    /**
     * Holds the pending auto-close task; the receiver can replace it with a new Timer, so
     * onDestroy cancels whichever instance is current.
     */
    private Timer MusicTimer;
    private KeyguardManager keyguardManager;
    /**
     * Acquired once in wakeDevice and released by whichever exit path first finds it held; the
     * isHeld checks keep the later paths from releasing it a second time.
     */
    private PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before the layout is set. onCreate is on the UI thread, so runOnUiThread inside
        // wakeDevice applies the window flags immediately rather than queueing them.
        wakeDevice();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paging);
        DialogSentence = (TextView) findViewById(R.id.analog_watch_paging_text);
        String Text = "Watch is paging phone!";
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Only the language part of the default locale is compared, so any language other than fr,
        // de, it or nl keeps the English sentence.
        if (Locale.getDefault().getLanguage().equals("fr")) {
            Text = "Montre recherche le téléphone!";
        } else if (Locale.getDefault().getLanguage().equals("de")) {
            Text = "Uhr sucht Telefon!";
        } else if (Locale.getDefault().getLanguage().equals("it")) {
            Text = "SmartWatch sta cercando il suo telefono!";
        } else if (Locale.getDefault().getLanguage().equals("nl")) {
            Text = "Horloge roept de telefoon op!";
        }

        DialogSentence.setText(Text);
        // Touches outside the dialog window are ignored, so the alert ends only by the finish
        // view, the timer, the receiver or the back key.
        setFinishOnTouchOutside(false);
        InitComp();

        // Paired with BroadcastUnRegister in onDestroy; the receiver stays active for the whole
        // life of the activity.
        BroadcastRegister();
        // If no player can be built for the default ringtone, create returns null; the alert then
        // stays silent but still closes on the same timer.
        player = MediaPlayer.create(this, Settings.System.DEFAULT_RINGTONE_URI);
        if (player != null) {
            player.start();

        }
        MusicTimer = new Timer();

        // The task runs on the Timer's own background thread 15000 ms after scheduling. Stopping
        // the sound and notifying Watch_SDK sit in separate try blocks, so an exception while
        // stopping the player does not skip the stop-paging intent or finish().
        MusicTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (player != null) {
                        player.stop();
                        player.release();
                    }
                } catch (Exception e) {
                    log.error(TAG + " onCreate MusicTimer TimerTask - error:" + e.getMessage() + ", " + e.getCause());
                }
                try {
                    Intent intent = new Intent(PagingDialog.this, Watch_SDK.class);
                    intent.putExtra("Analog_Watch_Stop_Paging_Phone", true);
                    startService(intent);
                    finish();
                    Log.d("DebugMessage", "Re-enable");

                    // Released here so the screen can turn off once the alert closes; onDestroy
                    // repeats the check and does nothing when the lock is no longer held.
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                } catch (Exception e) {
                    log.error(TAG + " onCreate MusicTimer TimerTask - error:" + e.getMessage() + ", " + e.getCause());
                }
            }
        }, 15000);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * FULL_WAKE_LOCK combined with ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time.
     * acquire() has no timeout, so the lock stays held until one of the exit paths releases it.
     */
    public void wakeDevice() {
        /**
         * We have to wake the android device up and tell it to show on top of locked screen.
         */
        try {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
            wakeLock.acquire();
        } catch (Exception e) {
            log.error(TAG + " wakeDevice - error:" + e.getMessage() + ", " + e.getCause());
        }

        // Kept in its own try block so a failure to create or acquire the wake lock does not stop
        // the window flags from being applied.
        try {
            this.keyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
            Log.d("DebugMessage", "Once");

            this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // These flags let the window appear over the lock screen, dismiss the
                        // keyguard, turn the screen on and keep it on while the activity is shown.
                        PagingDialog.this.getWindow().addFlags(
                                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } catch (Exception e) {
                        log.error(TAG + " wakeDevice runOnUiThread - error:" + e.getMessage() + ", " + e.getCause());
                    }

                }
            });

        } catch (Exception e) {
            log.error(TAG + " wakeDevice - error:" + e.getMessage() + ", " + e.getCause());
        }
    }

    @Override
    protected void onDestroy() {
        // Cleanup is split into two try blocks. If stopping the player throws, the first block
        // skips its wake lock release, but the second block still cancels the timer, unregisters
        // the receiver and releases the lock.
        try {
            if (player != null) {
                player.stop();
                player.release();
            }
            Log.d("DebugMessage", "Re-enable");
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {

        }
        try {
            // Cancelling stops any pending task from calling startService or finish after the
            // activity is gone.
            MusicTimer.cancel();
            BroadcastUnRegister();
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * On API 33 and above the exported flag is passed explicitly so broadcasts from other
     * processes still reach the receiver; older versions use the two-argument overload.
     */
    private void BroadcastRegister() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), RECEIVER_EXPORTED);
        } else {
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        }
    }

    private void BroadcastUnRegister() {
        unregisterReceiver(mGattUpdateReceiver);

    }

    /**
     * The single action added here is the same string the receiver compares against, so no other
     * broadcast reaches the handling logic.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.WristBand.Watch_DATA.LAT");
        return intentFilter;
    }

    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {

        }
    };

    /**
     * The click handler repeats the timer task's steps on the UI thread. The pending timer is left
     * running, and onDestroy cancels it after finish().
     */
    private void InitComp() {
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
                    Intent intent = new Intent(PagingDialog.this, Watch_SDK.class);
                    intent.putExtra("Analog_Watch_Stop_Paging_Phone", true);
                    startService(intent);
                    finish();
                    Log.d("DebugMessage", "Re-enable");
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                } catch (Exception e) {
                    log.error(TAG + " InitComp DialogFinish - error:" + e.getMessage() + ", " + e.getCause());
                }

            }
        });
    }

    /**
     * onReceive runs on the main thread, so it does not overlap with onCreate or the click
     * handler. It can still overlap with a Timer task running in the background.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.example.bluetooth.le.WristBand.Watch_DATA.LAT".equals(action)) {
                // The payload is treated as text and matched only by its leading prefix.
                String data = intent.getStringExtra("DATA_RECEIVED");
                // This branch cancels the timer and closes without sending the stop-paging intent
                // to Watch_SDK. The wake lock is left for onDestroy to release.
                if (data.startsWith("81 00 00")) {
                    try {
                        if (player != null) {
                            player.stop();
                            player.release();
                        }
                    } catch (Exception e) {
                        log.error(TAG + " mGattUpdateReceiver onReceive - error:" + e.getMessage() + ", " + e.getCause());
                    }

                    MusicTimer.cancel();
                    finish();
                } else if (data.startsWith("81 00 01")) {
                    // A cancelled Timer cannot take new tasks, so a fresh one is created. The
                    // ringtone keeps playing, and the deadline moves to 15 s from this broadcast:
                    // one arriving 10 s after start moves the close to about 25 s after start.
                    MusicTimer.cancel();
                    MusicTimer = new Timer();
                    MusicTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                if (player != null) {
                                    player.stop();
                                    player.release();
                                }
                            } catch (Exception e) {
                                log.error(TAG + " mGattUpdateReceiver onReceive MusicTimer - error:" + e.getMessage() + ", " + e.getCause());
                            }
                            try {
                                Intent intent = new Intent(PagingDialog.this, Watch_SDK.class);
                                intent.putExtra("Analog_Watch_Stop_Paging_Phone", true);
                                startService(intent);
                                finish();
                                Log.d("DebugMessage", "Re-enable");
                                if (wakeLock.isHeld()) {
                                    wakeLock.release();
                                }
                            } catch (Exception e) {
                                log.error(TAG + " mGattUpdateReceiver onReceive MusicTimer - error:" + e.getMessage() + ", " + e.getCause());
                            }
                        }
                    }, 15000);
                }
            }
        }
    };
}
