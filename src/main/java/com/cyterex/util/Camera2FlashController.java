/*
 * Turns the flash of the first back-facing camera that reports a flash into a torch through the
 * camera2 API. setTorch stores the wanted state and calls updateSession, which takes one step per
 * call: open the device, build a capture session on an off-screen SurfaceTexture, or send a single
 * capture request with FLASH_MODE_TORCH. The open and configure callbacks run on a shared
 * background handler and chain on to the next step. When the torch is off, updateSession closes
 * the device and closeDevice drops the session, request and surfaces. torchOn and available are
 * guarded by the instance lock.
 */
package com.cyterex.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Size;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class Camera2FlashController extends FlashController {

    /**
     * Fetched once in the constructor; every lookup, open and callback registration here goes
     * through it.
     */
    private final CameraManager cameraManager;

    /**
     * Set in onOpened and cleared by closeDevice; while null, the next torch-on step is
     * openDevice.
     */
    CameraDevice cameraDevice;
    /**
     * Set in onConfigured; while cameraDevice exists but this is null, updateSession creates a
     * session instead of sending a request.
     */
    CameraCaptureSession captureSession;

    /**
     * Off-screen frame target made for each session; released together with previewSurface in
     * closeDevice.
     */
    private SurfaceTexture surfaceTexture;

    private Surface previewSurface;
    /**
     * Non-null once startFlashCapture has built a builder for the current device; closeDevice
     * clears it so the next device gets a fresh builder.
     */
    private CaptureRequest initialRequest;
    private CaptureRequest request;
    /**
     * Kept after the first capture and reused for later ones; refresh reads its FLASH_MODE to
     * decide whether to close the device.
     */
    private CaptureRequest.Builder requestBuilder;

    /**
     * Wanted torch state; onOpened reads it to drop a device that finished opening after the torch
     * was switched off.
     */
    private boolean torchOn;
    boolean available;
    /**
     * Only events for cameraId change available, and each write takes the controller lock, the
     * same lock setTorch holds.
     */
    private final CameraManager.AvailabilityCallback availabilityCallback = new CameraManager.AvailabilityCallback() {
        private void setAvailable(boolean z) {
            synchronized (Camera2FlashController.this) {
                available = z;
            }
        }

        @Override
        public final void onCameraAvailable(String str) {
            if (str.equals(cameraId)) {
                setAvailable(true);
            }
        }

        @Override
        public final void onCameraUnavailable(String s) {
            if (s.equals(cameraId)) {
                setAvailable(false);
            }
        }
    };

    /**
     * Static, so one background thread serves all instances; created lazily by ensureHandler and
     * passed to every camera2 call here.
     */
    private static Handler cameraHandler;

    /**
     * Chosen by registerCallbacks; stays null when no back camera with a flash is found, and then
     * no availability callback is registered.
     */
    String cameraId;

    public Camera2FlashController(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // Also picks cameraId and starts the handler thread when such a camera exists.
        registerCallbacks();
    }

    /**
     * Used by failure callbacks: clears torchOn under the lock, then calls updateSession(true)
     * outside it, which closes the device if one is open.
     */
    static void releaseFromCallback(Camera2FlashController c1) {
        synchronized (c1) {
            c1.torchOn = false;
        }
        c1.updateSession(true);
    }

    /**
     * Starts the handler thread only on the first call; later calls reuse it.
     */
    private synchronized void ensureHandler() {
        if (cameraHandler == null) {
            HandlerThread thread = new HandlerThread(
                    "FlashManager2",
                    Process.THREAD_PRIORITY_BACKGROUND
            );
            thread.start();
            cameraHandler = new Handler(thread.getLooper());
        }
    }

    /**
     * Scans ids in the order the manager lists them and returns the first whose
     * FLASH_INFO_AVAILABLE is true and whose lens faces back. Returns null when none matches or
     * when any lookup throws, since the exception ends the whole scan.
     */
    private String findFlashCameraId() {
        try {
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(id);
                Boolean available = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if (available != null
                        && available
                        && facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    return id;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes each size that is larger than the running choice in width or in height, so the result
     * depends on list order: 1920x1080, 1280x720, 1080x1920 yields 1080x1920, as the second is
     * skipped and the third is taller. A CameraAccessException leaves sizes null, which ends in
     * the IllegalStateException below.
     */
    public final Size chooseOutputSize(String cameraId) {
        Size[] sizes = null;
        try {
            StreamConfigurationMap map = cameraManager.getCameraCharacteristics(cameraId)
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            sizes = map.getOutputSizes(SurfaceTexture.class);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        if (sizes == null || sizes.length == 0) {
            throw new IllegalStateException(
                    "Camera " + cameraId + "doesn't support any outputSize.");
        }

        Size chosen = sizes[0];
        for (Size s : sizes) {
            if (chosen.getWidth() >= s.getWidth() && chosen.getHeight() >= s.getHeight()) {
                continue;
            }
            chosen = s;
        }
        return chosen;
    }

    @Override
    public final synchronized void setTorch(boolean torchOn) {
        // Only a change of state reaches updateSession, so repeated calls with the same value do
        // nothing.
        if (this.torchOn != torchOn) {
            this.torchOn = torchOn;
            updateSession(false);
        }
    }

    @Override
    public final synchronized void refresh() {
        if (requestBuilder != null) {
            // A last request with flash off means turnOff ran; the device is then closed to free
            // the camera.
            if (requestBuilder.get(CaptureRequest.FLASH_MODE) == CameraMetadata.FLASH_MODE_OFF) {
                updateSession(true);
            }
        }
    }

    /**
     * Reads torchOn under the lock, then acts outside it. With the torch wanted and ignoreTorch
     * false it runs one step: open the device if none, else create a session if none, else send
     * the torch request. Otherwise it closes any open device. Exceptions are printed and
     * swallowed.
     */
    public final void updateSession(boolean ignoreTorch) {
        try {
            Integer result = null;
            synchronized (this) {
                if (torchOn && !ignoreTorch) {
                    result = 1;
                }
            }
            if (result != null) {
                if (cameraDevice == null) {
                    openDevice();
                } else if (captureSession == null) {
                    createCaptureSession();
                } else {
                    startFlashCapture();
                }
            } else if (cameraDevice != null) {
                // The device is closed here first because closeDevice only clears fields and
                // releases the surfaces.
                cameraDevice.close();
                closeDevice();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void createCaptureSession() {
        // The texture is sized to the chosen output size so the session has a stream to configure.
        surfaceTexture = new SurfaceTexture(0, false);
        // The camera is looked up again here rather than read from cameraId.
        Size outputSize = chooseOutputSize(findFlashCameraId());
        surfaceTexture.setDefaultBufferSize(
                outputSize.getWidth(),
                outputSize.getHeight());
        previewSurface = new Surface(surfaceTexture);

        List surfaces = new ArrayList(1);
        surfaces.add(previewSurface);
        try {
            cameraDevice.createCaptureSession(
                    surfaces,
                    new CameraCaptureSession.StateCallback() {
                        public final void onConfigureFailed(
                                CameraCaptureSession session) {
                            // Treats the failure as fatal only if no session is stored yet or the
                            // failed one is current, so a stale session's callback leaves the live
                            // one alone.
                            if (captureSession == null || captureSession == session) {
                                releaseFromCallback(Camera2FlashController.this);
                            }
                        }

                        public final void onConfigured(CameraCaptureSession session) {
                            // Stored before startFlashCapture because that method sends its
                            // request through this field.
                            captureSession = session;
                            try {
                                startFlashCapture();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    cameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    final void startFlashCapture() {
        try {
            // First capture on this device: build a preview-template request with the torch flag,
            // targeting the off-screen surface.
            if (initialRequest == null) {
                requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                requestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
                requestBuilder.addTarget(previewSurface);
                request = requestBuilder.build();
                // A single capture, not a repeating request, carries the torch flag.
                captureSession.capture(request, null, cameraHandler);
                initialRequest = request;
            } else {
                // Later captures reuse the same builder, so a flash-off mode left on it by turnOff
                // is overwritten with torch here.
                requestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
                requestBuilder.addTarget(previewSurface);
                request = requestBuilder.build();
                captureSession.capture(request, null, cameraHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void closeDevice() {
        // Clears every per-device field so the next updateSession starts again from openDevice;
        // callers close the device itself before calling this.
        cameraDevice = null;
        captureSession = null;
        initialRequest = null;
        // Both surfaces are created together in createCaptureSession, so a non-null previewSurface
        // implies a texture to release.
        if (previewSurface != null) {
            previewSurface.release();
            surfaceTexture.release();
        }
        previewSurface = null;
        surfaceTexture = null;
    }

    @Override
    public final synchronized void release() {
        // ignoreTorch true makes updateSession close the device even if torchOn is still set.
        updateSession(true);
    }

    @Override
    public final synchronized void turnOff() {
        // Sends a flash-off request on the existing session and leaves the device open; a later
        // refresh then sees FLASH_MODE_OFF and closes it. With no builder or session yet the call
        // throws, which is printed and ignored.
        torchOn = false;
        try {
            requestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
            requestBuilder.addTarget(previewSurface);
            request = requestBuilder.build();
            captureSession.capture(request, null, cameraHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void registerCallbacks() {
        try {
            // Any Throwable from the lookup or registration is swallowed, which can leave cameraId
            // null.
            cameraId = findFlashCameraId();
            if (cameraId != null) {
                ensureHandler();
                cameraManager.registerAvailabilityCallback(availabilityCallback, cameraHandler);
            }
        } catch (Throwable ignore) {
        }
    }

    public final void openDevice() {
        try {
            // Opens the id found by a fresh scan, with the callbacks below run on cameraHandler; a
            // missing camera permission arrives as the SecurityException caught below.
            cameraManager.openCamera(findFlashCameraId(),
                    new CameraDevice.StateCallback() {
                        public final void onDisconnected(CameraDevice camera) {
                            // Only the stored device is handled, so a disconnect of a device
                            // already dropped does nothing.
                            if (cameraDevice == camera) {
                                camera.close();
                                closeDevice();
                            }
                        }

                        public final void onError(CameraDevice camera, int error) {
                            // A null cameraDevice covers errors on an open that never reached
                            // onOpened.
                            if (camera == cameraDevice
                                    || cameraDevice == null) {
                                releaseFromCallback(Camera2FlashController.this);
                            }
                        }

                        public final void onOpened(CameraDevice camera) {
                            synchronized (Camera2FlashController.this) {
                                // The torch was switched off while the device was opening, so it
                                // is closed without being stored.
                                if (!torchOn) {
                                    camera.close();
                                    return;
                                }
                            }
                            cameraDevice = camera;
                            try {
                                // Chains straight into session creation; onConfigured then sends
                                // the torch request.
                                if (captureSession == null) {
                                    createCaptureSession();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    cameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
