package com.cyterex.clean.locker.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.View;

import com.cyterex.clean.locker.service.LockService;

/**
 * Takes the intruder photo with the front camera while the lock screen is shown. The preview
 * goes to an off-screen texture, so no view is needed. Every failure is ignored.
 */
public class CameraManager2 {

    private final Context context;
    private final String packageName;
    private Camera camera;
    private SurfaceTexture texture;

    /**
     * @param rootView     the lock view (not drawn on)
     * @param launchIntent LockService's intent; it names the locked app
     */
    public CameraManager2(Context context, View rootView, Intent launchIntent) {
        this.context = context.getApplicationContext();
        this.packageName = launchIntent == null ? null : launchIntent.getStringExtra(LockService.extraTargetPackage);
    }

    /**
     * Opens the front camera and starts its preview.
     */
    public synchronized void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            int front = -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    front = i;
                    break;
                }
            }
            if (front < 0) {
                return;
            }
            camera = Camera.open(front);
            texture = new SurfaceTexture(0);
            camera.setPreviewTexture(texture);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            release();
        }
    }

    /**
     * Takes a JPEG and saves it through PictureSaver, opening the camera first if needed.
     */
    public synchronized void takePicture() {
        openCamera();
        if (camera == null) {
            return;
        }
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    if (data != null) {
                        PictureSaver.save(context, data, packageName);
                    }
                    release();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            release();
        }
    }

    public synchronized void release() {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera = null;
        }
        if (texture != null) {
            texture.release();
            texture = null;
        }
    }
}
