/*
 * Drives the torch screen in two ways. In the first, a back camera with a flash is seeded and the
 * running service's toolbar button is broadcast, which opens TorchActivity. The test then polls
 * the torch controller's last capture request until its flash mode reads torch, then off, and the
 * saved is_torch_on preference follows each change. In the second, with no flash feature, the same
 * screen button instead sets full window brightness and a background colour, and a second press
 * restores both. A reflective reader reaches private fields, and each test closes the service and
 * every started screen.
 */
package com.cyterex.clean.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Looper;
import android.util.Size;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.TorchActivity;
import com.cyterex.clean.service.MainService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Torch: the flash through the camera from the toolbar button, or the lit screen without a flash. */
@RunWith(RobolectricTestRunner.class)
public class TorchTest {

    private final Context app = Privacy.app();
    private ServiceController<MainService> mainService;

    @After
    public void close() {
        // Only the flash test starts the service, so this is null after the screen-only test.
        if (mainService != null) {
            mainService.destroy();
        }
        AppStart.closeAll();
    }

    private static Object field(Object owner, String name) throws Exception {
        // Starts at the runtime class and climbs through each superclass, so a private field
        // declared in a parent is found too. The first class that declares the name wins, and a
        // name found in no class ends in NoSuchFieldException.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The flash mode of the last request the torch controller sent to the camera. */
    private static Integer sentFlashMode(TorchActivity torch) throws Exception {
        // Reads the activity's torchController, then that object's request. Before any request is
        // sent this returns null, so the callers' equality checks stay false rather than throw.
        CaptureRequest request = (CaptureRequest) field(field(torch, "torchController"), "request");
        return request == null ? null : request.get(CaptureRequest.FLASH_MODE);
    }

    @Test
    public void toolbarButtonTurnsTheFlashOnAndTheTorchButtonOff() throws Exception {
        // Both camera features are declared so the app takes the flash path; the second test turns
        // the flash feature off to get the lit screen.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // One back-facing camera with a flash and a single 640x480 output size, registered under
        // id "0", is the only camera the controller can find.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder
                .newBuilder().addOutputSize(ImageFormat.PRIVATE, new Size(640, 480)).build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);

        // the running service's toolbar notification: its flashlight button
        mainService = AppStart.mainService();
        // The broadcast's ButtonId extra carries the button's view id. Idling the main looper lets
        // the receiver run and start the activity.
        app.sendBroadcast(new Intent("com.notifications.intent.action.ButtonClick").putExtra("ButtonId", R.id.rz));
        shadowOf(Looper.getMainLooper()).idle();
        // The activity the receiver asked for is taken from the application's queue of started
        // activities and brought up.
        final TorchActivity torch = AppStart.start(null, shadowOf(ApplicationEx.getInstance()).getNextStartedActivity());
        // The capture request can arrive after the activity is up, so the test waits until its
        // flash mode reads torch.
        Privacy.await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Integer.valueOf(CaptureRequest.FLASH_MODE_TORCH).equals(sentFlashMode(torch));
            }
        });
        assertTrue(ApplicationEx.getPrefs(app).getBoolean("is_torch_on", false));

        // The screen's button sends the off request and clears the preference.
        torch.findViewById(R.id.px).performClick();
        Privacy.await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Integer.valueOf(CaptureRequest.FLASH_MODE_OFF).equals(sentFlashMode(torch));
            }
        });
        assertFalse(ApplicationEx.getPrefs(app).getBoolean("is_torch_on", false));
    }

    @Test
    public void withoutAFlashTheScreenIsLitInstead() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        TorchActivity torch = AppStart.start(null, new Intent(app, TorchActivity.class));
        torch.findViewById(R.id.px).performClick();
        // Brightness 1.0 is full; the second press sets -1, which tells the window to use the
        // system brightness again.
        assertEquals(1.0f, torch.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(torch.getResources().getColor(R.color.ez),
                ((ColorDrawable) torch.findViewById(R.id.pw).getBackground()).getColor());
        torch.findViewById(R.id.px).performClick();
        assertEquals(-1f, torch.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(torch.getResources().getColor(R.color.ev),
                ((ColorDrawable) torch.findViewById(R.id.pw).getBackground()).getColor());
    }
}
