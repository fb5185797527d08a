/*
 * Base activity for a camera that takes pictures when a broadcast arrives. The subclass shown sets
 * currentActivity, Prefs and the content view, then calls wakeDevice, setBroadcastReceiver, loadUI
 * and setCameraTimeOut. loadUI builds a Preview for the camera side stored in Prefs, and wires
 * buttons that switch the side and cycle the flash mode. Each broadcast of the watched action
 * takes a picture, blinks the preview layout and restarts a three-minute timer that finishes the
 * activity. jpegCallback saves each JPEG and restarts the preview one second later on the main
 * looper. onDestroy cancels the pending restart and the timer, and unregisters the receiver.
 */
package com.solviria.camera;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.solviria.sdk.R;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseCamera extends Activity {

	/**
	 * Set by the subclass to itself. loadUI uses its main looper and cameraOperationCompleted
	 * finishes it, so it must be set before either runs.
	 */
	protected BaseCamera currentActivity;
	protected PowerManager.WakeLock wakeLock;
	protected final Logger log = LoggerFactory.getLogger("api_log");

	/**
	 * Replaced by a new Preview each time the camera side changes; the receiver and the flash
	 * button use whichever one is current.
	 */
	private Preview preview;
	/**
	 * Holds Device_Camera_Side and Device_Camera_Flash. It must be assigned before loadUI or
	 * setCameraRotationBaseOnDisplay runs, since both read it.
	 */
	protected SharedPreferences Prefs;

	private Display display;
	/**
	 * Preview rotation code from 0 to 4, computed by setCameraRotationBaseOnDisplay and passed to
	 * each new Preview.
	 */
	private int Rotation;

	private Timer CameraTimer;
	private BroadcastReceiver mGattUpdateReceiver;

	private KeyguardManager keyguardManager;
	protected String TAG = "BaseCamera";
	/**
	 * Overwritten by loadUI with the screen name, and used as the file name prefix of saved
	 * pictures.
	 */
	protected String capturedImagePrefixName = "WatchCamera";
	private ImageView Camera_Change, Camera_Flash;

	/**
	 * Main-looper handler created in loadUI; if it is still null, restartCameraPreviewHandler
	 * throws and only logs the error.
	 */
	Handler refreshHandler;
	Runnable runnableRefreshHandler;
	private RelativeLayout LayoutPreview;

	/**
	 * Cancels any pending restart first, so repeated captures leave a single startPreview pending,
	 * due 1000 ms after the latest save. The Runnable is built once and reused because
	 * removeCallbacks matches it by identity.
	 */
	private void restartCameraPreviewHandler() {
		try {
			cancelCameraPreviewHandler("restartCameraPreviewHandler");
			if (runnableRefreshHandler == null) {
				runnableRefreshHandler = new Runnable() {
					@Override
					public void run() {
						try {
							if (preview != null && preview.camera != null) {
								preview.camera.startPreview();
							}
						}catch (Exception e){
							log.error(TAG + " restartCameraPreviewHandler preview.camera.startPreview - error:", e.getMessage() + ", " + e.getCause());
						}
					}
				};
			}
			refreshHandler.postDelayed(runnableRefreshHandler, 1000);
		}catch (Exception e){
			log.error(TAG + " restartCameraPreviewHandler - error:", e.getMessage() + ", " + e.getCause());
		}
	}

	private void cancelCameraPreviewHandler(String from) {
		try {
			if (refreshHandler != null) {
				refreshHandler.removeCallbacks(runnableRefreshHandler);
			}
		}catch (Exception e){
			log.error(TAG + " "+from+" cancelCameraPreviewHandler - error:", e.getMessage() + ", " + e.getCause());
		}
	}

	protected void wakeDevice() {

		log.debug(TAG + " : wakeDevice() => camera");
		try {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. The acquire and
			// immediate release below only wake the device; the window flags added later keep the
			// screen on.
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
		} catch (Exception e) {
			log.error(TAG + " wakeDevice - error:" + e.getMessage() + ", " + e.getCause());
		}

		acquireWakeLock("wakeDevice");
		releaseWakeLock("wakeDevice");


		try {
			log.debug(TAG + " : wakeDevice() => camera AlreadyCreate" + AlreadyCreate);
			// AlreadyCreate lets the window flags be added at most once per instance; they are
			// posted to the UI thread so they can be applied from any caller thread.
			if (!AlreadyCreate) {
				AlreadyCreate = true;
				keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
						}catch (Exception e){
							log.error(TAG + " wakeDevice add flag on window - error:"+ e.getMessage() + ", " + e.getCause());
						}
					}
				});
			}
		} catch (Exception e) {
			log.error(TAG + " wakeDevice keyguardManager - error:" + e.getMessage() + ", " + e.getCause());
		}
	}

	protected void setCameraRotationBaseOnDisplay(String from) {

		try {
			display = getWindowManager().getDefaultDisplay();
			Rotation = display.getRotation();

			int orientation = getResources().getConfiguration().orientation;
			int rotation = this.getWindowManager().getDefaultDisplay().getRotation();

			// Maps orientation plus display rotation to a code. Landscape at ROTATION_0 or
			// ROTATION_90 gives 1, portrait at ROTATION_0 or ROTATION_90 gives 0, and landscape at
			// ROTATION_180 or ROTATION_270 gives 2. Anything else, such as portrait at
			// ROTATION_180, gives 3.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)) {
				Rotation = 1;
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)) {
				Rotation = 0;
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE && (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270)) {
				Rotation = 2;
			} else {
				Rotation = 3;
			}

			// For the front camera on this one model, the code is forced to 4, whatever was
			// computed above.
			if (android.os.Build.MODEL.equalsIgnoreCase("Nexus 5X") && Prefs.getInt("Device_Camera_Side", 1) == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				Rotation = 4;
			}

			HMLogger.writeDetailLogs(currentActivity, TAG + " " + from + " setCameraRotationBaseOnDisplay ", "orientation:" + orientation + ", rotation:" + rotation + ", Build.MODEL:" + android.os.Build.MODEL + ", Camera Preview Rotation:" + Rotation, 1, true);

		}catch (Exception e){
			log.error(TAG + " "+from+" setCameraRotationBaseOnDisplay - error:"+ e.getMessage() + ", " + e.getCause());
		}
	}

	protected void loadUI(String ScreenName) {

		try {
			log.debug(TAG + " : loadUI => camera");

			this.capturedImagePrefixName = ScreenName;

			// Requires currentActivity and the content view to be set already, since this handler
			// and every findViewById below depend on them.
			refreshHandler = new Handler(currentActivity.getMainLooper());
			LayoutPreview = (RelativeLayout) findViewById(R.id.parentPreview);

			// Rotation must be computed before the Preview is built, because its value is passed
			// to the constructor.
			setCameraRotationBaseOnDisplay("loadUI");

			preview = new Preview(this, Prefs.getInt("Device_Camera_Side", Camera.CameraInfo.CAMERA_FACING_FRONT), Rotation);
			((FrameLayout) findViewById(R.id.preview)).addView(preview);

			//Change Camera Facing
			Camera_Change = (ImageView) findViewById(R.id.change_camera);
			Camera_Flash = (ImageView) findViewById(R.id.change_flash);

			Camera_Change.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					log.debug(TAG + " : loadUI => camera Camera_Change click");
					// Toggles the stored side: any value other than back becomes back, and back
					// becomes front. The old preview view is then removed, and a new one is built
					// for the new side with a freshly computed rotation.
					Prefs.edit().putInt("Device_Camera_Side", Prefs.getInt("Device_Camera_Side", Camera.CameraInfo.CAMERA_FACING_FRONT) != Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT).apply();

					setCameraRotationBaseOnDisplay("Camera_Change");

					((FrameLayout) findViewById(R.id.preview)).removeAllViews();
					preview = new Preview(currentActivity, Prefs.getInt("Device_Camera_Side", Camera.CameraInfo.CAMERA_FACING_BACK), Rotation);
					((FrameLayout) findViewById(R.id.preview)).addView(preview);


				}
			});

			// Flash setting: 0 = off, 1 = on, 2 = auto
			if (Prefs.getInt("Device_Camera_Flash", 0) == 0) {
				Camera_Flash.setBackgroundResource(R.drawable.flash_no);
			} else if (Prefs.getInt("Device_Camera_Flash", 0) == 1) {
				Camera_Flash.setBackgroundResource(R.drawable.flash_yes);
			} else {
				Camera_Flash.setBackgroundResource(R.drawable.flash_auto);
			}

			Camera_Flash.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					log.debug(TAG + " : loadUI => camera Camera_Change Camera_Flash");
					// Cycles the stored mode from 0 to 1 to 2 and back to 0, updates the icon to
					// match, then passes the new value to the current preview.
					if (Prefs.getInt("Device_Camera_Flash", 0) == 0) {
						Prefs.edit().putInt("Device_Camera_Flash", 1).apply();
						Camera_Flash.setBackgroundResource(R.drawable.flash_yes);
					} else if (Prefs.getInt("Device_Camera_Flash", 0) == 1) {
						Prefs.edit().putInt("Device_Camera_Flash", 2).apply();
						Camera_Flash.setBackgroundResource(R.drawable.flash_auto);
					} else {
						Prefs.edit().putInt("Device_Camera_Flash", 0).apply();
						Camera_Flash.setBackgroundResource(R.drawable.flash_no);
					}
					preview.FlashmodeChange(Prefs.getInt("Device_Camera_Flash", 0));
				}
			});
		}catch(Exception e){
			log.error(TAG + " loadUI - error:"+ e.getMessage() + ", " + e.getCause());
		}
	}

	/**
	 * Cancels any running timer and schedules a new one, so each call moves the finish to 180000
	 * ms (three minutes) from now. The receiver calls it after every capture attempt.
	 */
	protected void setCameraTimeOut(final String from) {
		try {
			cancelCameraTimer(from + " setCameraTimeOut");
			// A fresh Timer is needed each time because a cancelled java.util.Timer cannot
			// schedule again.
			CameraTimer = new Timer();
			CameraTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's background thread, not the UI thread.
					cameraOperationCompleted(from);
				}
			}, 180000L);
		}catch (Exception e){
			log.error(TAG + " setCameraTimeOut - error:"+ e.getMessage() + ", " + e.getCause());
		}
	}

	/**
	 * Nulling the field after cancel and purge lets later calls see that no timer is running.
	 */
	private void cancelCameraTimer(String from){
		try {
			if (CameraTimer != null) {
				CameraTimer.cancel();
				CameraTimer.purge();
				CameraTimer = null;
			}
		}catch (Exception e){
			log.error(TAG + " "+from+" cancelCameraTimer - error:"+ e.getMessage() + ", " + e.getCause());
		}
	}

	/**
	 * Finishes the activity and releases the wake lock if it is still held.
	 */
	private void cameraOperationCompleted(String from){
		try{
			currentActivity.finish();
			releaseWakeLock(from +" cameraOperationCompleted");
		}catch(Exception e) {
			log.error(TAG + " "+from+" cameraOperationCompleted - error:" + e.getMessage() + ", " + e.getCause());
		}
	}

	/**
	 * Builds a content URI for the saved file through FileProvider under this authority;
	 * jpegCallback sends it in the media scan broadcast.
	 */
	public Uri getUri(File f) {
		return FileProvider.getUriForFile(
				currentActivity,
				"com.obbetia.connect.healthmanager.fileprovider",
				f);
	}

	/**
	 * No-op shutter and raw callbacks, passed to takePicture alongside jpegCallback.
	 */
	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
		}
	};

	Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	/**
	 * Guards the window setup in wakeDevice; that is the only place it is read.
	 */
	private boolean AlreadyCreate = false;

	/**
	 * Prefers the first external media directory and falls back to the app's external files
	 * directory. If both are null, the result is /WatchPhoto at the filesystem root; a media
	 * directory /x/y gives /x/y/WatchPhoto.
	 */
	private String getImagePath(){
		File directoryPath;
		directoryPath = getExternalFilesDir(null);
		try {
			File[] dirs = getExternalMediaDirs();
				if (dirs != null && dirs.length > 0) {
					directoryPath = dirs[0];
				}
		}catch(Exception e){
			log.error(TAG + " getImagePath - error:"+ e.getMessage() + ", " + e.getCause());
		}
		return directoryPath != null ? (directoryPath.getAbsolutePath() + File.separator + "WatchPhoto"): (File.separator + "WatchPhoto");
	}

	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			FileOutputStream outStream = null;
			String result;
			File file;
			String directoryPath = getImagePath();
			try {
				// mkdir creates only the last path level and returns false if it already exists. A
				// failure here is only logged, and the write below still runs.
				file = new File(directoryPath);
				file.mkdir();
			} catch (Exception e) {
				log.error(TAG + " jpegCallback directory - error:", e.getMessage() + ", " + e.getCause());
			}
			try {
				Calendar c = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
				String formattedDate = df.format(c.getTime());

				// The name is the prefix, an underscore, a 14-digit local timestamp and .jpg. Two
				// captures in the same second get the same name, and the second overwrites the
				// first.
				result = directoryPath + File.separator + capturedImagePrefixName + "_" + formattedDate + ".jpg";

				outStream = new FileOutputStream(result);
				outStream.write(data);
				outStream.close();

				file = new File(result);
				ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
				// Only when the written orientation tag reads 6 and the stored side is back is the
				// tag rewritten to 8 and saved into the file. Other values, and the front camera,
				// are left as written.
				if ("6".equalsIgnoreCase(exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION))) {
					if (Prefs.getInt("Device_Camera_Side", Camera.CameraInfo.CAMERA_FACING_BACK) == Camera.CameraInfo.CAMERA_FACING_BACK) {
						exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, "8");
						exifInterface.saveAttributes();
					}
				}

				// Asks the media scanner to index the new file through its content URI.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, getUri(file));
				sendBroadcast(intent);

			} catch (FileNotFoundException fileNotFound) {
				log.error(TAG + " jpegCallback AsyncTaskSavedData Insert/Update Record - FileNotFoundException error:", fileNotFound.getMessage() + ", " + fileNotFound.getCause());

			} catch (IOException IOException) {
				log.error(TAG + " jpegCallback AsyncTaskSavedData Insert/Update Record - IOException error:", IOException.getMessage() + ", " + IOException.getCause());

			} catch (Exception IOException) {
				log.error(TAG + " jpegCallback AsyncTaskSavedData Insert/Update Record - IOException error:", IOException.getMessage() + ", " + IOException.getCause());

			} finally {
				try {
					if (outStream != null) {
						outStream.close();
					}
				} catch (Exception e) {
					log.error(TAG + " jpegCallback AsyncTaskSavedData outStream close - error:", e.getMessage() + ", " + e.getCause());
				}
			}
			// Runs after every capture, whether or not saving succeeded, so the preview comes back
			// one second later.
			restartCameraPreviewHandler();
		}
	};

	/**
	 * Returns a new bitmap rotated by degree, with filtering. For 90 or 270 degrees, the width and
	 * height are swapped in the result.
	 */
	public Bitmap rotate(Bitmap bitmap, int degree) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix mtx = new Matrix();
		mtx.setRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
	}

	/**
	 * Fades the layout background from transparent to black in 100 ms, then reverses once, giving
	 * a 200 ms flash as feedback for a capture.
	 */
	private void manageBlinkEffect(RelativeLayout LayoutPreview) {
		try {
			ObjectAnimator anim = ObjectAnimator.ofInt(LayoutPreview, "backgroundColor", Color.TRANSPARENT, Color.BLACK);
			anim.setDuration(100);
			anim.setEvaluator(new ArgbEvaluator());
			anim.setRepeatMode(ValueAnimator.REVERSE);
			anim.setRepeatCount(1);
			anim.start();
		}catch(Exception e) {
			log.error(TAG + " manageBlinkEffect - error:" + e.getMessage() + ", " + e.getCause());
		}
	}

	/**
	 * Registers a receiver for one action. Each matching broadcast, with the action compared
	 * ignoring case, takes a picture, blinks the layout and resets the timeout.
	 */
	protected void setBroadcastReceiver(final String broadcastReceiverWatchAction) {
		try {

			log.debug(TAG + " : wakeDevice() => camera setBroadcastReceiver--broadcastReceiverWatchAction --" + broadcastReceiverWatchAction);

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(broadcastReceiverWatchAction);
			mGattUpdateReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					log.debug(TAG + " : wakeDevice() => camera setBroadcastReceiver--onReceive --" + intent.getAction());

					if (intent == null || intent.getAction() == null) {
						return;
					}
					if (broadcastReceiverWatchAction.equalsIgnoreCase(intent.getAction()))
					{
						try {
							// Uses the current preview's camera. If the preview or the camera is
							// missing, the exception is logged and no picture is taken, but the
							// timeout below is still reset.
							preview.camera.takePicture(shutterCallback, rawCallback, jpegCallback);
							LayoutPreview.clearAnimation();
							manageBlinkEffect(LayoutPreview);
						} catch (Exception e) {
							log.error(TAG + " mGattUpdateReceiver takePicture - error:" + e.getMessage() + ", " + e.getCause());
						}
						setCameraTimeOut("mGattUpdateReceiver");
					}
				}
			};
			log.debug(TAG + " : wakeDevice() => camera setBroadcastReceiver--registerReceiver action--" + broadcastReceiverWatchAction);
			// RECEIVER_NOT_EXPORTED exists from API 33; older versions register with the app's signature permission to stay not exported.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(mGattUpdateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(mGattUpdateReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
			}
		}catch(Exception e) {
			log.error(TAG + " setBroadcastReceiver - error:" + e.getMessage() + ", " + e.getCause());
		}
	}

	/**
	 * Checks isHeld, so calls from onPause, onBackPressed and cameraOperationCompleted after an
	 * earlier release do nothing.
	 */
	private void releaseWakeLock(String from) {
		try {
			log.debug(TAG + " : " + "wakeDevice() => camera releaseWakeLock" + from + "--wakeLock --" + wakeLock);
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		}catch(Exception e) {
			log.error(TAG + " "+from+" releaseWakeLock - error:" + e.getMessage() + ", " + e.getCause());
		}
	}

	/**
	 * Acquires with no timeout, so the lock stays held until releaseWakeLock runs.
	 */
	private void acquireWakeLock(String from) {
		try {
			log.debug(TAG + " : wakeDevice() => camera acquireWakeLock" + from + "--wakeLock --" + wakeLock);
			if (wakeLock != null) {
				wakeLock.acquire();
			}
		}catch(Exception e) {
			log.error(TAG + " "+from+" acquireWakeLock - error:" + e.getMessage() + ", " + e.getCause());
		}
	}

	@Override
	protected void onPause() {
		releaseWakeLock("onPause");
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		releaseWakeLock("onBackPressed");
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Cancels the pending preview restart and the timeout so neither runs after the activity
		// is destroyed. The receiver is unregistered only if setBroadcastReceiver created it.
		cancelCameraPreviewHandler("onDestroy");
		cancelCameraTimer("onDestroy");
		if (mGattUpdateReceiver != null) {
			unregisterReceiver(mGattUpdateReceiver);
		}
		super.onDestroy();
	}
}
