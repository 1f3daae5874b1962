/*
 * Drives the torch through the older android.hardware.Camera API. openCameraWithTorch opens the
 * default camera once, gives it an off-screen preview texture, sets FLASH_MODE_TORCH and starts
 * preview; later calls reuse the open camera and cached parameters. turnOff sets the flash off,
 * refresh releases the camera when the cached mode is off, and release frees it.
 */
package com.cyterex.util;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;

public final class LegacyFlashController extends FlashController {

    private Camera camera = null;

    private Camera.Parameters cameraParameters;

    /**
     * Does nothing when no camera is open; nulls the field so the next openCameraWithTorch opens a
     * new one.
     */
    private void releaseCamera() {
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final synchronized void setTorch(boolean z) {
        // The argument is not read: every call turns the torch on, and turnOff is the way to
        // switch it off.
        openCameraWithTorch();
    }

    @Override
    public final synchronized void refresh() {
        releaseIfFlashOff();
    }

    public final void releaseIfFlashOff() {
        // Checks the cached parameters, not the camera, so it sees the mode last set by this
        // class.
        if (cameraParameters != null && cameraParameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
            releaseCamera();
        }
    }

    public final void closeCamera() {
        releaseCamera();
    }

    public final void turnOffAndRelease() {
        try {
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParameters);
            // On API 21 and up the camera is also released; below that it stays open with flash
            // off until refresh or release.
            if (Build.VERSION.SDK_INT >= 21) {
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final synchronized void release() {
        closeCamera();
    }

    @Override
    public final synchronized void turnOff() {
        turnOffAndRelease();
    }

    public final void openCameraWithTorch() {
        try {
            if (camera == null) {
                camera = Camera.open();
                if (Build.VERSION.SDK_INT >= 11) {
                    camera.setPreviewTexture(new SurfaceTexture(1));
                }
                cameraParameters = camera.getParameters();
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParameters);
                camera.startPreview();
                return;
            }
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParameters);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
