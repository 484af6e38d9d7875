/*
 * Checks the rules under the camera screens, using CameraJobsTest's helpers. These cover the crop
 * ratio for each device orientation fed in through a shadow accelerometer, and the left-right
 * placement of a marked scene for the back and front cameras. They also cover the order of the
 * flash and timer modes and recovery after a refused shot. Scenes are image files handed to
 * ShadowCameraDevice, and results are read as pixels of the done view's photo or of the album
 * button. retake returns the screen to previewing between shots.
 */
package com.velvoro.module.camera;

import static com.velvoro.module.DeviceRule.await;
import static com.velvoro.module.camera.CameraJobsTest.controller;
import static com.velvoro.module.camera.CameraJobsTest.openCamera;
import static com.velvoro.module.camera.CameraJobsTest.previewing;
import static com.velvoro.module.camera.CameraJobsTest.shoot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.velvoro.module.DeviceRule;
import com.velvoro.module.camera.view.AutoFocusView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import host.ShadowCameraDevice;
import photo.editor.pro.selfie.R;

/**
 * The rules the camera's jobs rest on: the crop to the chosen ratio at each turn of the device,
 * the front camera's upright mirrored photo, and the flash and timer steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraRulesTest {
    @Rule
    public DeviceRule device = new DeviceRule();

    @Test
    public void theShotIsCroppedToTheRatioAtEveryTurnOfTheDevice() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's sensor manager offers no accelerometer by default; adding one before
        // openCamera lets the camera find it when it opens.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Activity camera = openCamera();
        // gravity as the accelerometer reads it when the device is upright, then turned a quarter
        // clockwise (its top to the right: 90), upside down (180) and a quarter the other way (270)
        float[][] gravity = {{0, 9.8f, 0}, {-9.8f, 0, 0}, {0, -9.8f, 0}, {9.8f, 0, 0}};
        camera.findViewById(R.id.ibtn_size_mode).performClick(); // 1:1
        for (int turn = 0; turn < 4; turn++) {
            // The event reaches the listeners registered on the shadow manager, so the shot after
            // it is taken at that orientation.
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(gravity[turn]).build());
            View shot = shoot(camera);
            assertEquals("turn " + turn, 1f, CameraJobsTest.ratioOf(shot), 0.01f);
            // The retake brings the preview back so the next turn can shoot.
            retake(camera, shot);
        }
        // 3:4 with the device turned a quarter gives a landscape 4:3 photo
        camera.findViewById(R.id.ibtn_size_mode).performClick(); // full
        camera.findViewById(R.id.ibtn_size_mode).performClick(); // 3:4
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(gravity[1]).build());
        // A quarter turn swaps the sides: 3:4 becomes width 4 over height 3, about 1.333.
        assertEquals(4f / 3f, CameraJobsTest.ratioOf(shoot(camera)), 0.01f);
    }

    @Test
    public void theFrontCameraShotIsUprightAndMirroredLikeItsPreview() throws Exception {
        // a scene marked at the left of its top half
        File scene = new File(device.picture.getParentFile(), "marked.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.YELLOW);
        // clipRect limits the next fill to the left 100 by top 200 pixels, a third of the width
        // and half of the height.
        canvas.clipRect(0, 0, 100, 200);
        canvas.drawColor(Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(scene)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This replaces the yellow picture for this test only, since DeviceRule's before() sets
        // the picture again for each test.
        ShadowCameraDevice.setPictureFile(scene);
        Activity camera = openCamera();

        View shot = shoot(camera);
        // Back camera: the mark stays at the left, as in the scene.
        assertMarkAt(CameraJobsTest.bitmapOf(shot.findViewById(R.id.photo_view)), true);
        retake(camera, shot);

        camera.findViewById(R.id.ibtn_rotate_camera).performClick();
        await(() -> previewing(camera) && controller(camera).isFrontCamera());
        shot = shoot(camera);
        // Front camera: the mark moves to the right, a left-right flip, while staying at the top.
        assertMarkAt(CameraJobsTest.bitmapOf(shot.findViewById(R.id.photo_view)), false);
        retake(camera, shot);

        // with a beauty level the shot comes from the renderer's frame: mirrored the same way
        camera.findViewById(R.id.ibtn_beauty).performClick();
        camera.findViewById(R.id.level_1).performClick();
        // The back press closes the beauty panel before the shot.
        camera.onBackPressed();
        shot = shoot(camera);
        assertMarkAt(CameraJobsTest.bitmapOf(shot.findViewById(R.id.photo_view)), false);

        // saved, the shot shows on the album button the same way round
        shot.findViewById(R.id.ibtn_save).performClick();
        View album = camera.findViewById(R.id.ibtn_album);
        // The album button is drawn into a bitmap of its own size, which needs it to have a
        // non-zero laid-out width and height.
        Bitmap button = Bitmap.createBitmap(album.getWidth(), album.getHeight(), Bitmap.Config.ARGB_8888);
        album.draw(new Canvas(button));
        // Probes 30% down at 30% and 75% across: the mirrored mark fills the right third, so the
        // left probe reads yellow and the right one black.
        int y = button.getHeight() * 3 / 10;
        assertEquals(Color.YELLOW, opaque(button.getPixel(button.getWidth() * 3 / 10, y)));
        assertEquals(Color.BLACK, opaque(button.getPixel(button.getWidth() * 3 / 4, y)));
    }

    @Test
    public void flashAndTimerButtonsStepThroughTheirModes() throws Exception {
        Activity camera = openCamera();
        ImageView flash = camera.findViewById(R.id.ibtn_flash);
        // Four modes cycle off, auto, on, torch; seven taps go round once and three more, so the
        // level is (i + 1) mod 4, and the fifth tap (i = 4) gives 1, auto.
        String[] flashSteps = {"auto", "on", "torch", "off", "auto", "on", "torch"};
        for (int i = 0; i < flashSteps.length; i++) {
            flash.performClick();
            assertEquals((i + 1) % 4, flash.getDrawable().getLevel());
            String expected = flashSteps[i];
            // The camera parameters may change after the icon does, hence the await.
            await(() -> expected.equals(controller(camera).getCamera().getParameters().getFlashMode()));
        }
        ImageView timer = camera.findViewById(R.id.ibtn_timer);
        // Four taps take the timer through levels 1, 2 and 3 and back to 0.
        for (int step : new int[]{1, 2, 3, 0}) {
            timer.performClick();
            assertEquals(step, timer.getDrawable().getLevel());
        }

        // the torch is not turned on again by a new start: it comes back as off
        Activity again = openCamera();
        // Flash was left at torch (level 3); the new screen must show level 0.
        assertEquals(0, ((ImageView) again.findViewById(R.id.ibtn_flash)).getDrawable().getLevel());
        await(() -> "off".equals(controller(again).getCamera().getParameters().getFlashMode()));
    }

    @Test
    public void aFailedShotLeavesTheShutterWorkingAndTheFocusRingGoesWhenFocusEnds() throws Exception {
        Activity camera = openCamera();
        // the device refuses a picture while no preview runs
        controller(camera).stopPreview();
        camera.findViewById(R.id.ibtn_take_photo).performClick();
        // The failure is shown as a toast, so await polls until one appears.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The loading animation must be hidden again after the refused shot.
        assertEquals(View.GONE, camera.findViewById(R.id.loading_animation).getVisibility());
        controller(camera).startPreview();
        // A shot after the preview restarts shows the shutter still responds.
        shoot(camera);

        AutoFocusView focus = camera.findViewById(R.id.auto_focus_view);
        focus.showFocus(40, 40);
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the flag after the idle isolates the redraw that onFocusFinished causes.
        shadowOf(focus).clearWasInvalidated();
        focus.onFocusFinished();
        shadowOf(Looper.getMainLooper()).idle();
        // An invalidate after focus ends means the view asked to redraw once the ring is gone.
        assertTrue(shadowOf(focus).wasInvalidated());
    }

    /** Close on the done screen, confirmed: the preview runs again. */
    static void retake(Activity camera, View shot) throws Exception {
        shot.findViewById(R.id.ibtn_close).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's dismissal and the retake it triggers.
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> previewing(camera));
    }

    /** The black mark lies in the top corner on the left (or on the right) side of the photo. */
    static void assertMarkAt(Bitmap photo, boolean left) {
        // Probes 5% in from the top and from each side; for a 300x400 photo y = 20, near = 15 and
        // far = 284.
        int y = photo.getHeight() / 20;
        int near = photo.getWidth() / 20;
        int far = photo.getWidth() - 1 - near;
        assertEquals(left ? Color.BLACK : Color.YELLOW, opaque(photo.getPixel(near, y)));
        assertEquals(left ? Color.YELLOW : Color.BLACK, opaque(photo.getPixel(far, y)));
        // The bottom-left corner must be yellow, which rules out a vertical flip.
        assertTrue(opaque(photo.getPixel(near, photo.getHeight() - 1 - y)) == Color.YELLOW);
    }

    /** The pixel rounded to black or yellow, the scene's two colours. */
    private static int opaque(int pixel) {
        // Only the red channel is compared: yellow has red 255 and black has 0, so 128 splits
        // them, and the result has full alpha like the Color constants it is compared with.
        return Color.red(pixel) > 128 ? Color.YELLOW : Color.BLACK;
    }
}
