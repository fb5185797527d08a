/*
 * A full-screen alert activity that wakes the display, shows itself over the lock screen and loops
 * through the default ringtone once. It runs until an in-process broadcast with action
 * "stopSearchAS99" arrives, then stops the sound, finishes and releases its wake lock. The
 * MediaPlayer and wake lock are created in onCreate and wakeDevice and released in
 * closeAS99PagingDialog or onDestroy. The receiver is registered in InitComp and unregistered in
 * onDestroy.
 */
package com.dalnenor.bleapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AS99PagingDialog extends Activity {
    private static String TAG = AS99PagingDialog.class.getSimpleName();
    private MediaPlayer player;
    private PowerManager.WakeLock wakeLock;
    /**
     * Shared logger named "api_log"; only the close path logs errors.
     */
    private final Logger log = LoggerFactory.getLogger("api_log");
    private TextView DialogSentence;
    private RelativeLayout rlSearchingSmartPhone;
    private LocalBroadcastManager localBroadcastManager;
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int i) {
        }
    };

    /**
     * wakeDevice runs before super.onCreate so the wake lock is taken and window flags are added
     * before the layout is set. runOnUiThread executes at once when called on the UI thread, as
     * onCreate is.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        wakeDevice();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paging_as99);

        DialogSentence = findViewById(R.id.analog_watch_paging_text);
        rlSearchingSmartPhone = findViewById(R.id.rlSearchingSmartPhone);

        DialogSentence.setText(getResources().getString(R.string.watch_paging_text));
        DialogSentence.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444));
        rlSearchingSmartPhone.setBackgroundColor(getResources().getColor(R.color.white));

        // Touches outside the window do not close it; the stop broadcast or back press must end
        // it.
        this.setFinishOnTouchOutside(false);
        // Registers the stop receiver before the ringtone starts, so a stop broadcast can end
        // playback.
        InitComp();
        // MediaPlayer.create returns null when no player can be prepared for the ringtone URI,
        // hence the check before start.
        player = MediaPlayer.create(this, Settings.System.DEFAULT_RINGTONE_URI);

        if (player != null) {
            player.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void wakeDevice() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen fully lit and ACQUIRE_CAUSES_WAKEUP turns it on
        // at acquire time.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        try {
            // Acquired with no timeout, so it stays held until released in onDestroy or
            // closeAS99PagingDialog; an exception here is swallowed and the dialog continues
            // without the lock.
            wakeLock.acquire();
        } catch (Exception e) {}

        // Turn the screen on and show the dialog above the lock screen
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses the keyguard, turns and keeps the screen on, and lets the window show
                // above the lock screen.
                int flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
                getWindow().addFlags(flags);
            }
        });
    }

    /**
     * Stops and releases the player and the wake lock, ignoring any exception, then unregisters
     * the receiver that InitComp registered.
     */
    @Override
    protected void onDestroy() {
        try{
            if (player != null) {
                player.stop();
                player.release();
            }
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }catch (Exception e){}

        try {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {}
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(broadcastReceiverStopSearch);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Stops and releases the player first, then calls finish and releases the wake lock. Each step
     * has its own try so a failure in one still lets the other run, with the error logged.
     */
    private void closeAS99PagingDialog(){
        try {
            if (player != null) {
                player.stop();
                player.release();
            }
        } catch (Exception e) {
            log.error(TAG + " closeAS99PagingDialog - error:" + e.getMessage()+ ", "+e.getCause());
        }
        try {
            finish();
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            log.error(TAG + " closeAS99PagingDialog - error:" + e.getMessage()+ ", "+e.getCause());
        }
    }

    /**
     * Closes the dialog only for the "stopSearchAS99" action, the single action InitComp adds to
     * its filter.
     */
    BroadcastReceiver broadcastReceiverStopSearch = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("stopSearchAS99")){
                closeAS99PagingDialog();
            }
        }
    };

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent inside this app process reach the
     * receiver.
     */
    private void InitComp(){
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("stopSearchAS99");
        localBroadcastManager.registerReceiver(broadcastReceiverStopSearch,intentFilter);
    }

}
