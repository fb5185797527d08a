/*
 * Shows a camera preview and ties the camera to the surface lifecycle: surfaceCreated opens a
 * camera, attaches a per-frame callback and sets the rotation, surfaceChanged sets focus and
 * display orientation and starts the preview, and surfaceDestroyed stops and releases it. Every
 * frame is written to a cache file and triggers a repaint that draws a text label over the view.
 * FlashmodeChange acts on whichever camera is open at the time.
 */
package com.solviria.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A basic Camera preview class */
class Preview extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Rotation value that surfaceCreated turns into 270 degrees; it is compared against the
     * rotation passed to the constructor.
     */
    public static final int AW85_WATCH_ROTATION = 4;

    private final static Logger log = LoggerFactory.getLogger(Preview.class);

    SurfaceHolder mHolder;
    public Camera camera;
    /**
     * 0 selects camera id 1; any other value selects id 0.
     */
    private int  CameraSide;
    /**
     * Used only for the degree table in surfaceCreated; surfaceChanged reads the live display
     * rotation instead.
     */
    private int  Rotation;
    /**
     * Id of the camera that actually opened, which differs from the requested one after the
     * fallback; setCameraDisplayOrientation needs it to read the matching CameraInfo.
     */
    private int  openedCameraId;

    private Context context;

    private SharedPreferences Prefs ;

    Preview(Context context,int CameraSide,int Rotation) {
        super(context);

        this.context=context ;
        this.CameraSide=CameraSide ;
        this.Rotation=Rotation ;


        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }



    /**
     * Runs before surfaceChanged, so the camera, the frame callback and the rotation are in place
     * before the preview is started.
     */
    public void surfaceCreated(SurfaceHolder holder) {

        int cameraID=0 ;
        if (this.CameraSide==0)
        {
            cameraID=1 ;
        }

        // If the requested camera fails to open, camera 0 is tried; if that also fails the method
        // returns with nothing set, and later calls on camera end in their catch blocks.
        try {
            camera = Camera.open(cameraID);
            openedCameraId = cameraID;
        }catch (Exception e)
        {
            try {
                camera = Camera.open(0);
                openedCameraId = 0;
            }catch (Exception e1)
            {
                return;
            }
        }

            try {

                camera.setPreviewDisplay(holder);
                // Each frame's bytes overwrite the same preview.jpg in the external cache dir;
                // invalidate() then schedules draw(), so the overlay is repainted once per frame.
                camera.setPreviewCallback(new Camera.PreviewCallback() {
                    // Called for each frame previewed
                    public void onPreviewFrame(byte[] data, Camera camera) {

                        {
                            FileOutputStream outputStream = null;

                            try {
                                String h = context.getExternalCacheDir().getAbsolutePath() + File.separator;
                                File file = new File(h, "preview.jpg");
                                outputStream = new FileOutputStream(file);
                                outputStream.write(data);
                                outputStream.close();

                            } catch (FileNotFoundException e) {
                                log.error("ContentValues", "surfaceCreated:1", e);
                            } catch (IOException e) {
                                log.error("ContentValues", "surfaceCreated:2", e);
                            } catch (Throwable t) {
                                throw t;
                            }
                        }
                        Preview.this.invalidate();
                    }
                });

            } catch (IOException e) {
                 log.error("ContentValues surfaceCreated - error:" + Log.getStackTraceString(e));
            }

         // ROTATION_0 gives 90, ROTATION_90 gives 0, ROTATION_180 gives 180 and
         // AW85_WATCH_ROTATION gives 270; any other value, including Surface.ROTATION_270, leaves
         // 0.
         int Degree=0 ;

         if (this.Rotation == Surface.ROTATION_0 ) {
             Degree = 90;
         } else if (this.Rotation== Surface.ROTATION_90){
             Degree = 0;
         } else if (this.Rotation==Surface.ROTATION_180) {
             Degree = 180;
         } else if (this.Rotation== AW85_WATCH_ROTATION) {
             Degree = 270;
         }

        log.debug(" DebugMessage"," Rotation- "+Rotation+" degree - "+Degree);
        // surfaceChanged later replaces this display orientation, but the setRotation value stays
        // in the parameters and sets the rotation applied to captured JPEG pictures.
        camera.setDisplayOrientation(Degree);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(Degree);
        camera.setParameters(parameters);

    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        try{
            // The frame callback is detached before release, so no further frames reach the file
            // writer; any exception here is swallowed.
            camera.stopPreview();
            camera.setPreviewCallback(null);
            if (camera != null) {
                camera.release();
            }
        }catch (Exception e)
        {

        }

    }

    /**
     * Continuous-picture focus is set only when the camera lists it; any exception, including one
     * from an unopened camera, is swallowed and the preview stays stopped.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            Log.d("","focusModes="+focusModes);
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

            }

            camera.setParameters(parameters);
            setCameraDisplayOrientation(getContext(),camera);

            camera.startPreview();
        } catch(Exception e){
        }

    }

    /**
     * Uses the info of the opened camera. A front camera with sensor 270 at ROTATION_0 gives
     * (270+0)%360=270, mirrored to 90. A back camera with sensor 90 at ROTATION_270 gives
     * (90-270+360)%360=180.
     */
    private void setCameraDisplayOrientation(Context mContext, Camera mCamera) {

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(openedCameraId, info);

        int rotation = 0;
        // Display rotation becomes degrees; ROTATION_0 and any unlisted value stay 0.
        switch (getDeviceCurrentOrientation(mContext)) {
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
        }

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + rotation) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - rotation + 360) % 360;
        }
        mCamera.setDisplayOrientation(result);
    }

    private int getDeviceCurrentOrientation(Context mContext){
        WindowManager windowManager =  (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Returns a Surface.ROTATION_* constant, not degrees.
        int orientation = display.getRotation();
        Log.d("Utils", "Current orientation = " + orientation);
        return orientation;
    }

    /**
     * 0 selects off, 1 selects on and any other value selects auto; the preview is restarted
     * afterwards, and failures are swallowed.
     */
    public void FlashmodeChange(int flash)
    {

        try {

            Camera.Parameters parameters = camera.getParameters();

            String value="auto" ;
            if (flash==0) value="off" ;
            if (flash==1) value="on" ;
            parameters.setFlashMode(value);

            camera.setParameters(parameters);
            camera.startPreview();


        }catch (Exception e)
        {

        }

    }



    public void draw(Canvas canvas)
    {
        try {
            super.draw(canvas);
            Paint p= new Paint(Color.RED);
            // The text starts at the canvas centre because the Paint keeps its default left
            // alignment.
            canvas.drawText("PREVIEW", canvas.getWidth()/2, canvas.getHeight()/2, p);
        }catch(Exception e)
        {

        }
    }




}
