/*
 * Shows a camera preview in a SurfaceView, with the surface callbacks driving the camera's
 * lifecycle through the shared camera field. surfaceCreated opens a camera, attaches a per-frame
 * callback and applies a rotation chosen from the constructor's value. surfaceChanged sets focus,
 * recomputes display orientation from the current display rotation and starts the preview.
 * surfaceDestroyed stops and releases the camera. Each preview frame is written to a fixed file
 * and triggers a redraw, and draw overlays a centered label. Several methods swallow every
 * exception.
 */
package com.dalnenor.bleapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"deprecation", "unused"})
class Preview extends SurfaceView implements SurfaceHolder.Callback {

	// Rotation value outside the Surface constants 0–3, handled as its own case in surfaceCreated,
	// where it maps to 270 degrees.
	public static final int AW85_WATCH_ROTATION = 4;
	// Null until surfaceCreated opens a camera, and stays null if both open attempts fail.
	public Camera camera;
	SurfaceHolder mHolder;
	private int Rotation;
	private int CameraSide;
	// Index actually opened, used by setCameraDisplayOrientation to read that camera's CameraInfo.
	private int cameraId;
	private SharedPreferences Prefs;
    private final Logger log = LoggerFactory.getLogger("Preview");

    Preview(Context context, int CameraSide, int Rotation) {
		super(context);

		this.CameraSide = CameraSide;
		this.Rotation = Rotation;

		mHolder = getHolder();
		mHolder.addCallback(this);
		// Needed on older Android versions for camera preview surfaces, and deprecated on newer
		// ones.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// CameraSide 0 selects index 1 and any other value index 0. If that open throws, index 0
		// is tried, and a second failure returns with no camera.
		int camIndex = CameraSide==0 ? 1 : 0;

		try {
			camera = Camera.open(camIndex);
			cameraId = camIndex;
		} catch (Exception e) {
			try {
				camera = Camera.open(0);
				cameraId = 0;
			} catch(Exception ee) {
				return;
			}
		}

		try {
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(new Camera.PreviewCallback() {

                @Override
                public void onPreviewFrame(byte[] arg0, Camera arg1) {
                    FileOutputStream outStream = null;
                    try {
                        // Write to SD Card
                        outStream = new FileOutputStream(String.format("/sdcard/preview.jpg"));
                        outStream.write(arg0);
                        outStream.close();


                    } catch (FileNotFoundException e) {
                        log.error("ContentValues", "surfaceCreated:1",e);
                    } catch (IOException e) {
                        log.error("ContentValues", "surfaceCreated:2",e);
                    }

                    // Requests a redraw so draw repaints the overlay after each frame.
                    Preview.this.invalidate();

                }


			});
		} catch (IOException e) {
			log.error("ContentValues surfaceCreated - error:" + Log.getStackTraceString(e));
		}

		int rotDegree = 0;

		// Example: ROTATION_0 gives 90 and ROTATION_90 gives 0. Values not listed, such as
		// ROTATION_270, keep 0.
		switch (Rotation) {
			case Surface.ROTATION_0:
				rotDegree = 90;
				break;
			case Surface.ROTATION_90:
				rotDegree = 0;
				break;
			case Surface.ROTATION_180:
				rotDegree = 180;
				break;
			case AW85_WATCH_ROTATION:
				rotDegree = 270;
				break;
		}

		log.debug( " DebugMessage", " Rotation- "+Rotation+" degree - "+rotDegree);
		camera.setDisplayOrientation(rotDegree);
		Camera.Parameters parameters = camera.getParameters();
		// Sets the rotation recorded for captured pictures, separately from the on-screen
		// orientation set above.
		parameters.setRotation(rotDegree);
		camera.setParameters(parameters);
	}
    // Returns the default display's rotation constant, 0 to 3.
    public static int getDeviceCurrentOrientation(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        int result = wm.getDefaultDisplay().getRotation();
        Log.d("Utils","Current orientation = "+result);
        return result;
    }
    public void setCameraDisplayOrientation(Context context, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch(getDeviceCurrentOrientation(context)) {
            case Surface.ROTATION_0:
                degrees=0;
                break;
            case Surface.ROTATION_90:
                degrees=90;
                break;
            case Surface.ROTATION_180:
                degrees=180;
                break;
            case Surface.ROTATION_270:
                degrees=270;
                break;
        }

        int result;
        // Example: a front camera with orientation 270 at ROTATION_0 gives 270, then (360-270)%360
        // = 90. A back camera with orientation 90 at ROTATION_90 gives (90-90+360)%360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }

        camera.setDisplayOrientation(result);
    }
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			// The preview is stopped and the callback cleared before release, so no frames arrive
			// after release. Any failure is ignored.
			camera.stopPreview();
			camera.setPreviewCallback(null);
			if (camera != null) {
				camera.release();
			}
		} catch(Exception e) {

		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		try{
			Camera.Parameters parameters = camera.getParameters();

			List<String> FocusModes = parameters.getSupportedFocusModes();

			Log.d("", "focusModes=" + FocusModes);

			// Continuous-picture focus is set only if supported; otherwise the camera's current
			// mode stays.
			if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}

			camera.setParameters(parameters);
			// Overrides the display orientation that surfaceCreated set from the constructor's
			// rotation.
			setCameraDisplayOrientation(getContext(), camera);

			camera.startPreview();
		} catch(Exception e) {

		}
	}

	// Mode 0 turns flash off, 1 on, and any other value selects auto. The preview is restarted
	// after the parameters are applied.
	public void FlashmodeChange(int mode){
		try {
			Camera.Parameters cp = camera.getParameters();
			if (mode == 0)
				cp.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			else if (mode == 1)
				cp.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			else
				cp.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);

			camera.setParameters(cp);
			camera.startPreview();
		} catch(Exception e) {

		}
	}

	public void draw(Canvas canvas) {
		try {
			// Draws the surface normally, then the label at the canvas center; drawing errors are
			// ignored.
			super.draw(canvas);
			Paint p = new Paint(Color.RED);

			canvas.drawText("PREVIEW", canvas.getWidth() / 2, canvas.getHeight() / 2, p);
		} catch(Exception e) {

		}
	}
}
