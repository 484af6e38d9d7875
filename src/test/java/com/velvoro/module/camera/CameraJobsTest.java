/*
 * Drives the camera screens end to end under Robolectric, starting from the home's Camera button
 * or from a capture intent and going through the clicks a user would make. The helpers at the
 * bottom do the device's part. showPreview reports the preview surface as created to CameraView,
 * previewing reads ShadowCameraDevice's state, and shoot presses the shutter and waits for the
 * done view. The checks read bitmaps out of ImageViews and read CameraView's GPUImage by
 * reflection to see which filters reach the renderer. CameraRulesTest imports these package-level
 * helpers, so changing their signatures affects both classes.
 */
package com.velvoro.module.camera;

import static com.velvoro.module.DeviceRule.await;
import static com.velvoro.module.DeviceRule.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.library.gpuimage.GPUImage;
import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.GPUImageFilterGroup;
import com.velvoro.module.DeviceRule;
import com.velvoro.module.camera.activity.PreviewActivity;
import com.velvoro.module.camera.view.CameraView;
import com.velvoro.module.edit.activity.EditPhotoActivity;
import com.velvoro.module.edit.activity.PreviewPictureActivity;
import com.velvoro.module.edit.bean.MediaBean;
import com.velvoro.module.main.activity.MainActivity;
import com.velvoro.module.share.activity.ShareActivity;
import com.velvoro.module.store.LocalResManager;
import com.velvoro.module.store.activity.StoreActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import host.ShadowCameraDevice;
import photo.editor.pro.selfie.R;
import unnamed.CameraController;
import unnamed.ExtraFilter;
import unnamed.PluginFilter;

/**
 * The camera's jobs, each from the home's Camera button (or the system's image-capture intent),
 * through the taps a user makes, on the stand-in camera that sees device.picture (yellow).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraJobsTest {
    /**
     * The rule's before() runs ahead of each test, so the media folder, the camera picture and the
     * server are new every time.
     */
    @Rule
    public DeviceRule device = new DeviceRule();

    @Test
    public void captureAt3to4And1to1SavesThePhotoWithExifAndShowsItInTheShareScreen() throws Exception {
        // The public Pictures folder where the save button puts its files; the test counts the
        // files in it.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Selfie Camera");
        float[] ratios = {3f / 4f, 1f};
        // sizeTaps also indexes ratios: with no tap the size stays at its starting 3:4, and with
        // one tap it becomes 1:1.
        for (int sizeTaps = 0; sizeTaps < ratios.length; sizeTaps++) {
            PreviewActivity camera = openCamera();
            for (int i = 0; i < sizeTaps; i++) {
                camera.findViewById(R.id.ibtn_size_mode).performClick();
            }
            View done = shoot(camera);
            done.findViewById(R.id.ibtn_save).performClick();
            ShareActivity share = (ShareActivity) DeviceRule.next(camera);

            Bitmap shown = bitmapOf(share.findViewById(R.id.share_photo));
            // Width over height: 3:4 is 0.75 and 1:1 is 1.0, with 0.01 allowed for pixel rounding.
            assertEquals(ratios[sizeTaps], shown.getWidth() / (float) shown.getHeight(), 0.01f);
            assertYellow(shown);
            File[] saved = folder.listFiles();
            // The folder keeps its files between passes within the test, so after pass n it holds
            // n + 1 photos.
            assertEquals(sizeTaps + 1, saved.length);
            // Collections.max compares Files by path name, and the names carry the capture time,
            // so the maximum is the newest save.
            File photo = Collections.max(Arrays.asList(saved)); // IMG_<time>.jpg
            Bitmap file = BitmapFactory.decodeFile(photo.getPath());
            assertEquals(ratios[sizeTaps], file.getWidth() / (float) file.getHeight(), 0.01f);
            ExifInterface exif = new ExifInterface(photo.getPath());
            // The test requires the EXIF size tags to match the decoded file, that is, the cropped
            // size that was saved.
            assertEquals(file.getWidth(), exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));
            assertEquals(file.getHeight(), exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0));
            assertNotNull(exif.getAttribute(ExifInterface.TAG_DATETIME));
            // Sharing is checked only in the first pass; the second pass goes straight to the
            // album button.
            if (sizeTaps == 0) {
                share.findViewById(R.id.share_btn).performClick();
                Intent sheet = shadowOf(share).getNextStartedActivity();
                // Share opens a chooser; the actual send intent is wrapped in EXTRA_INTENT and
                // carries the file as EXTRA_STREAM.
                assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
                Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
                assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
                share.findViewById(R.id.share_home).performClick();
                // next() consumes the home intent the share screen started; the camera object
                // stays in use below even after home is shown.
                assertTrue(DeviceRule.next(share) instanceof MainActivity);
            }
            // back on the camera, the album button opens the photo just taken
            camera.findViewById(R.id.ibtn_album).performClick();
            PreviewPictureActivity viewer = (PreviewPictureActivity) DeviceRule.next(camera);
            // The viewer's key_media_bean extra must hold the path of the newest save, which ties
            // the album button to the last shot.
            assertEquals(photo.getPath(), ((MediaBean) viewer.getIntent().getParcelableExtra("key_media_bean")).path);
        }
    }

    @Test
    public void editOpensThePhotoEditorWithTheShot() throws Exception {
        PreviewActivity camera = openCamera();
        View done = shoot(camera);
        done.findViewById(R.id.ibtn_edit).performClick();
        EditPhotoActivity editor = (EditPhotoActivity) DeviceRule.next(camera);

        // Checked first, so a screen that closes itself on start fails here rather than at the
        // bitmap read.
        assertFalse(editor.isFinishing());
        Bitmap shown = bitmapOf(editor.findViewById(R.id.image_view));
        assertEquals(3f / 4f, shown.getWidth() / (float) shown.getHeight(), 0.01f);
        assertYellow(shown);
    }

    @Test
    public void closeAsksThenRetakes() throws Exception {
        PreviewActivity camera = openCamera();
        View done = shoot(camera);

        // "No" keeps the shot on screen
        done.findViewById(R.id.ibtn_close).performClick();
        // ShadowAlertDialog keeps the most recently shown dialog, so no search of the view tree is
        // needed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button click posts the dialog's dismissal and handler, and idling runs them before
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, done.getVisibility());

        done.findViewById(R.id.ibtn_close).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, done.getVisibility());
        // After Yes the done view hides at once, but the preview may come back later, so await
        // polls previewing.
        await(() -> previewing(camera));
        // A second shot shows the retake left the shutter working.
        assertEquals(View.VISIBLE, shoot(camera).getVisibility());
    }

    @Test
    public void anImageCaptureIntentGetsTheJpegAtItsOutputAndOk() throws Exception {
        // The output file sits beside device.picture, outside the media folder, so the count check
        // below sees only the original three photos.
        File out = new File(device.picture.getParentFile(), "answer.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        // Resolving the implicit intent shows the manifest declares the capture action on
        // PreviewActivity.
        String answerer = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(PreviewActivity.class.getName(), answerer);
        // Built directly with the capture intent rather than through the home button, the way
        // another app would start it.
        PreviewActivity camera = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        showPreview(camera);

        camera.findViewById(R.id.ibtn_take_photo).performClick();
        // The screen answers the caller by finishing itself, so await polls until isFinishing is
        // true.
        await(camera::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Bitmap photo = BitmapFactory.decodeFile(out.getPath());
        assertEquals(3f / 4f, photo.getWidth() / (float) photo.getHeight(), 0.01f);
        assertYellow(photo);
        // The thumbnail in the result's data extra must be 128 px wide; its height is not checked.
        Bitmap thumbnail = shadowOf(camera).getResultIntent().getParcelableExtra("data");
        assertEquals(128, thumbnail.getWidth());
        // the caller's file is the only copy: the media store keeps its three photos
        try (Cursor photos = camera.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // Three: the red, green and blue photos DeviceRule wrote.
            assertEquals(3, photos.getCount());
        }
    }

    @Test
    public void theTimerCountsDownBeforeTheShot() throws Exception {
        PreviewActivity camera = openCamera();
        camera.findViewById(R.id.ibtn_timer).performClick(); // off -> 3 s
        View done = camera.findViewById(R.id.camera_done_view);
        TextView toast = camera.findViewById(R.id.camera_bg_toast);

        camera.findViewById(R.id.ibtn_take_photo).performClick();
        // idle runs only what is due now, so the first tick shows 3s; idleFor then moves the
        // looper clock forward one second to reach 2s.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3s", toast.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2s", toast.getText().toString());
        // a second tap while counting down starts no second countdown
        camera.findViewById(R.id.ibtn_take_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // It still reads 2s with no clock advance, which shows the second tap did not restart the
        // count.
        assertEquals("2s", toast.getText().toString());
        assertEquals(View.GONE, done.getVisibility());

        // Three more seconds covers the remaining 2 s, after which the toast hides; the done view
        // follows once the capture finishes, hence the await.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, toast.getVisibility());
        await(() -> done.getVisibility() == View.VISIBLE);
    }

    @Test
    public void flipFlashAndRatioPersistAcrossRestarts() throws Exception {
        PreviewActivity camera = openCamera();
        ImageView flash = camera.findViewById(R.id.ibtn_flash);
        flash.performClick(); // off -> auto
        camera.findViewById(R.id.ibtn_size_mode).performClick(); // 3:4 -> 1:1
        camera.findViewById(R.id.ibtn_rotate_camera).performClick();
        // await waits until the controller reports the front camera and its preview is running
        // again.
        await(() -> previewing(camera) && controller(camera).isFrontCamera());
        // the front camera has no flash: a tap there changes nothing
        flash.performClick();
        // On the front camera the flash icon reads level 0, although it was at 1 (auto) on the
        // back camera before the switch.
        assertEquals(0, flash.getDrawable().getLevel());
        camera.findViewById(R.id.ibtn_close).performClick();
        // Closing with no shot finishes the screen at once; no dialog asks.
        assertTrue(camera.isFinishing());

        PreviewActivity again = openCamera();
        // The new screen starts on the front camera, so the choice of camera was kept.
        assertTrue(controller(again).isFrontCamera());
        // Level 1 is the 1:1 size chosen before closing.
        assertEquals(1, ((ImageView) again.findViewById(R.id.ibtn_size_mode)).getDrawable().getLevel());
        again.findViewById(R.id.ibtn_rotate_camera).performClick();
        await(() -> previewing(again) && !controller(again).isFrontCamera());
        // Back on the rear camera the icon returns to auto (level 1); the camera parameters follow
        // later, hence the await below.
        assertEquals(1, ((ImageView) again.findViewById(R.id.ibtn_flash)).getDrawable().getLevel());
        await(() -> "auto".equals(controller(again).getCamera().getParameters().getFlashMode()));
        // The shot confirms that the restored 1:1 ratio reaches the capture.
        assertEquals(1f, ratioOf(shoot(again)), 0.01f);
    }

    @Test
    public void aFilterItsStrengthAndABeautyLevelReachTheRenderer() throws Exception {
        // The package is installed before the camera opens, so the filter list built at start can
        // include it.
        assertTrue(LocalResManager.getInstance().addRes(LocalResManager.ResType.FILTER,
                new File("target/packages/photo.editor.pro.selfie.filter.warm").getAbsolutePath()));
        PreviewActivity camera = openCamera();

        camera.findViewById(R.id.ibtn_filter).performClick();
        RecyclerView filters = camera.findViewById(R.id.rv_filter_content);
        // Layout binds the filter rows; without it findViewHolderForAdapterPosition returns null.
        layOut(camera);
        filters.findViewHolderForAdapterPosition(1).itemView.performClick();
        camera.onBackPressed(); // closes the panel
        camera.findViewById(R.id.ibtn_beauty).performClick();
        camera.findViewById(R.id.level_2).performClick();

        // The renderer gets a filter group, and both the chosen filter and the beauty filter must
        // be in it before their values are read.
        await(() -> filter(camera, PluginFilter.class) != null && filter(camera, ExtraFilter.class) != null);
        // The beauty button level_2 must reach the renderer as ExtraFilter level 2.
        assertEquals(2, filter(camera, ExtraFilter.class).getLevel());
        PluginFilter chosen = filter(camera, PluginFilter.class);

        // a second tap on the chosen filter opens its strength slider
        camera.onBackPressed();
        camera.findViewById(R.id.ibtn_filter).performClick();
        layOut(camera);
        filters.findViewHolderForAdapterPosition(1).itemView.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Cloned so the full-strength values stay fixed while the slider changes the filter.
        float[] full = chosen.getColorMatrix().clone();
        SeekBar strength = find(popup.getContentView(), SeekBar.class);
        strength.setProgress(0);
        float[] identity = new android.graphics.ColorMatrix().getArray();
        // Strength 0 must yield the identity matrix, meaning no colour change; a new ColorMatrix
        // starts as identity.
        assertArrayEquals(identity, chosen.getColorMatrix(), 0.001f);
        strength.setProgress(100);
        // At 100 the matrix returns to full strength, so the slider scales between identity and
        // the filter's own matrix.
        assertArrayEquals(full, chosen.getColorMatrix(), 0.001f);
        // the shot is taken from the renderer
        popup.dismiss();
        // 3:4, because this test made no size tap.
        assertEquals(3f / 4f, ratioOf(shoot(camera)), 0.01f);
    }

    @Test
    public void theFilterStoreEntryOpensTheStoresFilterTab() throws Exception {
        PreviewActivity camera = openCamera();
        camera.findViewById(R.id.ibtn_filter).performClick();
        camera.findViewById(R.id.store_img).performClick();
        // The store icon in the filter panel opens the store; its pages come from StandInServer,
        // hence the await on the adapter.
        StoreActivity store = (StoreActivity) DeviceRule.next(camera);

        ViewPager pages = store.findViewById(R.id.view_pager);
        await(() -> pages.getAdapter() != null && pages.getAdapter().getCount() > 1);
        // The extra idle lets the store move to the requested tab after its pages load.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Filters", pages.getAdapter().getPageTitle(pages.getCurrentItem()).toString());
    }

    // --- the device's part and the checks ---

    /** The home's Camera button, then the preview as the system shows it. */
    static PreviewActivity openCamera() throws Exception {
        // Each call builds a new home, so a test can open the camera again to check what is kept
        // across restarts.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_camera).performClick();
        PreviewActivity camera = (PreviewActivity) DeviceRule.next(home);
        showPreview(camera);
        return camera;
    }

    /**
     * Robolectric makes no preview surface: the window's surface is reported created to the
     * preview's listener, as the system does once the window shows.
     */
    static void showPreview(Activity camera) throws Exception {
        SurfaceView view = camera.findViewById(R.id.gl_surface_view);
        SurfaceHolder holder = view.getHolder();
        // Only CameraView's listener is called, so other callbacks registered on the fake holder
        // are not triggered.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            if (callback instanceof CameraView) {
                callback.surfaceCreated(holder);
            }
        }
        // The camera opens only after the surface is reported, so this awaits until the device
        // reports a running preview.
        await(() -> previewing(camera));
    }

    static CameraController controller(Activity camera) {
        return ((CameraView) camera.findViewById(R.id.camera_view)).getCameraController();
    }

    static boolean previewing(Activity camera) {
        CameraController controller = controller(camera);
        // A null controller or camera means the device is not open yet; Shadow.extract reaches the
        // ShadowCameraDevice that tracks whether the preview runs.
        return controller != null && controller.getCamera() != null
                && ((ShadowCameraDevice) Shadow.extract(controller.getCamera())).isPreviewing();
    }

    /** Taps the shutter and waits for the done screen. */
    static View shoot(Activity camera) throws Exception {
        camera.findViewById(R.id.ibtn_take_photo).performClick();
        View done = camera.findViewById(R.id.camera_done_view);
        await(() -> done.getVisibility() == View.VISIBLE);
        // The done view is returned so callers can press its save, edit or close buttons.
        return done;
    }

    static float ratioOf(View done) {
        Bitmap shot = bitmapOf(done.findViewById(R.id.photo_view));
        return shot.getWidth() / (float) shot.getHeight();
    }

    static Bitmap bitmapOf(View view) {
        // The casts assume an ImageView that holds a BitmapDrawable; any other view or drawable
        // throws ClassCastException.
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    static void assertYellow(Bitmap bitmap) {
        // Only the centre pixel is tested, and the thresholds allow JPEG drift from pure yellow
        // (red and green 255, blue 0); the hex string shows the pixel in the failure message.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) < 80);
    }

    static void layOut(Activity activity) {
        // Idling first applies pending view changes, such as a panel just opened, before
        // measuring.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The decor view's current size is reused, so a window that was never laid out would
        // measure at 0 x 0.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
    }

    /** The renderer's filter of the type, from the chain the preview was last given. */
    static <T extends GPUImageFilter> T filter(Activity camera, Class<T> type) throws Exception {
        // gpuImage is a private field of CameraView, so it is read by reflection.
        Field field = CameraView.class.getDeclaredField("gpuImage");
        field.setAccessible(true);
        GPUImageFilter current = ((GPUImage) field.get(camera.findViewById(R.id.camera_view))).getFilter();
        // A single filter rather than a group means no chain has been built yet; callers poll
        // inside await until one appears.
        if (!(current instanceof GPUImageFilterGroup)) {
            return null;
        }
        // The first filter of the requested type in the merged list is returned.
        for (GPUImageFilter filter : ((GPUImageFilterGroup) current).getMergedFilters()) {
            if (type.isInstance(filter)) {
                return type.cast(filter);
            }
        }
        return null;
    }
}
