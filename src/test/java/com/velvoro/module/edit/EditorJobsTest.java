/*
 * Runs the photo editor end to end under Robolectric with native graphics. Each test starts on the
 * home screen, follows a home button into the gallery, taps the first photo and lands in the
 * editor. It then opens a tool through the two bars, works the tool's controls, confirms with that
 * bar's OK and saves. The JPEG path reaches the share screen in its intent, and that file is
 * decoded and compared with the source bitmap kept in `photo`. The pixel readers at the end only
 * make sense on the stripes drawn in givePhoto, where green jumps between 0 and 255 every 4
 * pixels.
 */
package com.velvoro.module.edit;

import static com.velvoro.module.DeviceRule.drag;
import static com.velvoro.module.DeviceRule.find;
import static com.velvoro.module.DeviceRule.idle;
import static com.velvoro.module.DeviceRule.photoGrid;
import static com.velvoro.module.DeviceRule.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.media.ExifInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvoro.module.DeviceRule;
import com.velvoro.module.edit.activity.EditPhotoActivity;
import com.velvoro.module.edit.bean.MediaBean;
import com.velvoro.module.gallery.activity.GalleryActivity;
import com.velvoro.module.main.activity.MainActivity;
import com.velvoro.module.share.activity.ShareActivity;
import com.velvoro.module.store.LocalResManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import host.MediaStoreProvider;
import photo.editor.pro.selfie.R;
import unnamed.MediaLoader;
import unnamed.ShareDialog;

/**
 * The editor's jobs, each reached as a user does: the home's Edit or Body button, the gallery, a
 * tap on the photo given here, then taps on the editor's bars and the tools' own controls. Each
 * tool's result is read from the JPEG that Save writes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobsTest {
    @Rule
    public DeviceRule device = new DeviceRule();

    /** The photo: black and white stripes 4 px wide, a red 30 px mark in its top-left corner. */
    private static final int W = 240;
    private static final int H = 180;
    /**
     * Kept after givePhoto so results are compared with the exact pixels drawn, not with the JPEG
     * on disk, which carries compression noise.
     */
    private Bitmap photo;

    // Positions on the bars, in the order they show.
    private static final int MAIN_EDIT = 1;
    private static final int EDIT_ADJUST = 0;
    private static final int EDIT_TEXT = 1;
    private static final int EDIT_CROP = 2;
    private static final int EDIT_MOSAIC = 3;
    private static final int EDIT_BLUR = 4;
    private static final int EDIT_ROTATE = 5;
    /**
     * The sticker package id used both to build the gallery's router link and to remove any
     * installed copy before the download test.
     */
    private static final String HEARTS = "photo.editor.pro.selfie.sticker.hearts";

    /**
     * Runs before each test: draws the stripes and the mark, writes them as a quality-95 JPEG
     * under the Edit folder of a new temp directory, and hands that directory to
     * MediaStoreProvider.setRoot. Every test then taps the gallery grid's first item, expecting
     * this file.
     */
    @Before
    public void givePhoto() throws Exception {
        photo = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        // x steps by 8 and each rect is 4 wide, so columns 0-3 are black, 4-7 stay white, and so
        // on; the Paint still has its default black colour here.
        for (int x = 0; x < W; x += 8) {
            canvas.drawRect(x, 0, x + 4, H, paint);
        }
        // Drawn after the stripes so the 30x30 top-left corner is solid red; the crop and rotate
        // checks look for it near (10,10) or (H-10,10).
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 30, 30, paint);
        File root = Files.createTempDirectory("edit-photos").toFile();
        File file = new File(root, "Edit/stripes.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 still adds small colour errors, which is why the checks use thresholds
            // (isRed, count's 40 per channel, detail tolerances) rather than exact colours.
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        MediaStoreProvider.setRoot(root);
    }

    @Test
    public void cropCutsThePhotoToTheBoxMovedOverIt() throws Exception {
        EditPhotoActivity editor = openEditor(R.id.btn_edit);
        openTool(editor, EDIT_CROP);
        tapItem(editor, R.id.crop_bar_rv, 1); // 1:1
        View cropView = layer(editor);
        // Drags from the box's centre to the view's left edge at the same height. On a 240x180
        // photo a 1:1 box is at most 180 square, so only a move all the way left puts it over the
        // red corner.
        drag(cropView, cropView.getWidth() / 2f, cropView.getHeight() / 2f, 0, cropView.getHeight() / 2f);
        ok(editor, R.id.crop_bar);

        Bitmap saved = BitmapFactory.decodeFile(save(editor).path);
        // 180x180: the largest square, its side equal to the photo's height.
        assertEquals(H, saved.getWidth());
        assertEquals(H, saved.getHeight());
        // (10,10) falls inside the 30 px mark only if the box reached photo x 0.
        assertTrue("the box was moved onto the marked corner", isRed(saved.getPixel(10, 10)));
    }

    @Test
    public void rotatedPhotoSavesAsJpegWithExifThatTheGalleryListsAndShares() throws Exception {
        EditPhotoActivity editor = openEditor(R.id.btn_edit);
        // The save button starts disabled; save() later asserts that confirming the turn enabled
        // it.
        assertFalse("nothing to save yet", editor.findViewById(R.id.edit_top_bar_save).isEnabled());
        openTool(editor, EDIT_ROTATE);
        tapItem(editor, R.id.rotate_bar_rv, 1); // right
        ok(editor, R.id.rotate_bar);

        MediaBean bean = save(editor);
        Bitmap saved = BitmapFactory.decodeFile(bean.path);
        // A quarter turn right swaps the sides, so 240x180 becomes 180x240, and the top-left mark
        // moves to the top right, around (H-10, 10).
        assertEquals(H, saved.getWidth());
        assertEquals(W, saved.getHeight());
        assertTrue("the mark turned to the top right", isRed(saved.getPixel(H - 10, 10)));
        assertFalse(isRed(saved.getPixel(10, 10)));
        ExifInterface exif = new ExifInterface(bean.path);
        // The EXIF size must match the turned pixels, the date must be in EXIF's yyyy:MM:dd
        // HH:mm:ss form, and the software tag must carry the app's name.
        assertEquals(String.valueOf(H), exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
        assertEquals(String.valueOf(W), exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
        assertTrue(exif.getAttribute(ExifInterface.TAG_DATETIME).matches("\\d{4}:\\d\\d:\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(editor.getString(R.string.app_name), exif.getAttribute(ExifInterface.TAG_SOFTWARE));
        boolean listed = false;
        // The loop ORs every comparison, so one matching path anywhere in the list is enough.
        for (MediaBean media : MediaLoader.loadMedia(editor, null)) {
            listed |= bean.path.equals(media.path);
        }
        assertTrue("the gallery lists the saved photo", listed);
    }

    @Test
    public void textIsDrawnInTheChosenColour() throws Exception {
        EditPhotoActivity editor = openEditor(R.id.btn_edit);
        openTool(editor, EDIT_TEXT);
        // Opening the text tool shows an input dialog first, taken here as the latest dialog.
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        find(input.getWindow().getDecorView(), EditText.class).setText("Hi");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        tapItem(editor, R.id.text_color_rv, 4); // #42A5F5
        ok(editor, R.id.text_choose_bar);

        Bitmap saved = BitmapFactory.decodeFile(save(editor).path);
        // More than 100 pixels within 40 per channel of the chosen blue, with none in the source
        // stripes, shows that the colour came from the text.
        assertTrue("blue text", count(saved, 0xFF42A5F5) > 100);
        assertEquals(0, count(photo, 0xFF42A5F5));
    }

    @Test
    public void mosaicPixelatesTheStrokeAndUndoRedoStepThroughIt() throws Exception {
        EditPhotoActivity editor = openEditor(R.id.btn_edit);
        openTool(editor, EDIT_MOSAIC);
        // For the mosaic tool the layer is an ImageView whose drawable holds the bitmap that
        // strokes paint into.
        ImageView mosaic = (ImageView) layer(editor);
        float y = mosaic.getHeight() / 2f;
        // A horizontal stroke over the middle 80% of the view at its centre height, read back at
        // photo row H/2.
        drag(mosaic, mosaic.getWidth() * 0.1f, y, mosaic.getWidth() * 0.9f, y);
        // Only this one bitmap is read again after undo and redo, so the test relies on those
        // steps changing it in place.
        Bitmap painted = ((BitmapDrawable) mosaic.getDrawable()).getBitmap();
        float strokeDetail = detail(painted, H / 2);
        // On the stripes the mean green step along a row is about 255/4 ≈ 64; pixelation must
        // bring it below half of that.
        assertTrue(strokeDetail < detail(photo, H / 2) / 2);

        View history = editor.findViewById(R.id.history_layout);
        ((ViewGroup) history).getChildAt(0).performClick(); // undo
        // After undo the row's detail is back to the source's within 20. The gap comes from the
        // loaded JPEG differing slightly from `photo`.
        assertEquals(detail(photo, H / 2), detail(painted, H / 2), 20);
        // With the only step undone, undo has nothing left and is disabled.
        assertFalse(((ViewGroup) history).getChildAt(0).isEnabled());
        ((ViewGroup) history).getChildAt(1).performClick(); // redo
        // Redo reapplies the same stroke, so the detail returns to within 1 of the painted value.
        assertEquals(strokeDetail, detail(painted, H / 2), 1);
        ok(editor, R.id.view_mosaic_bar);

        Bitmap saved = BitmapFactory.decodeFile(save(editor).path);
        assertTrue("pixelated along the stroke", detail(saved, H / 2) < detail(photo, H / 2) / 2);
        // Row 35 lies 5 px below the red mark and well above the stroke, so its detail may differ
        // only by JPEG noise.
        assertEquals("untouched above it", detail(photo, 5 + 30), detail(saved, 5 + 30), 25);
    }

    @Test
    public void blurSoftensThePhotoOutsideTheFocusCircle() throws Exception {
        EditPhotoActivity editor = openEditor(R.id.btn_edit);
        openTool(editor, EDIT_BLUR);
        SeekBar strength = find(editor.findViewById(R.id.view_blur_bar), SeekBar.class);
        // Slides the strength bar to its full length.
        slide(strength, 1f);
        ok(editor, R.id.view_blur_bar);

        Bitmap saved = BitmapFactory.decodeFile(save(editor).path);
        // Over the row's centre, from W/2-20 to W/2+20, the stripes stay as detailed as the
        // source; the test expects the focus circle there.
        assertEquals("sharp in the focus", detail(photo, H / 2), detail(saved, H / 2, W / 2 - 20, W / 2 + 20), 25);
        // Row H-5, far from the centre, must lose at least two thirds of its detail.
        assertTrue("blurred at the bottom", detail(saved, H - 5) < detail(photo, H - 5) / 3);
    }

    @Test
    public void adjustShowsTheValueOfTheChangedChannelOnly() throws Exception {
        EditPhotoActivity editor = openEditor(R.id.btn_edit);
        openTool(editor, EDIT_ADJUST);
        // The guide popup is tapped away only when it is showing, so the test works whether or not
        // it appears.
        PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (guide != null && guide.isShowing()) {
            guide.getContentView().performClick();
        }
        RecyclerView channels = editor.findViewById(R.id.adjust_bar_rv);
        DeviceRule.layout(channels); // the seek bar shows again once the guide is gone
        slide(find(editor.findViewById(R.id.adjust_bar), SeekBar.class), 1f); // brightness
        // Lays out again so the channel rows' value labels reflect the slide.
        DeviceRule.layout(channels);
        // Only channel 0's label shows, with 100 at full slide; channel 1 stays INVISIBLE, which
        // still takes its space.
        assertEquals(View.VISIBLE, value(channels, 0).getVisibility());
        assertEquals("100", value(channels, 0).getText().toString());
        assertEquals(View.INVISIBLE, value(channels, 1).getVisibility());
    }

    @Test
    public void bodyBreastSwellsTheCirclesWithUndoAndRedo() throws Exception {
        EditPhotoActivity editor = openEditor(R.id.btn_body);
        tapItem(editor, R.id.beauty_bar_rv, 0); // breast
        // One second of looper time for the body tool and its guide to appear.
        pass(1000);
        PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (guide != null && guide.isShowing()) {
            guide.getContentView().performClick();
        }
        SeekBar seekBar = find(editor.findViewById(R.id.view_beauty_bar), SeekBar.class);
        // A full slide records a step, which is why undo is enabled next.
        slide(seekBar, 1f);
        View history = editor.findViewById(R.id.history_layout);
        assertTrue(((ViewGroup) history).getChildAt(0).isEnabled());
        ((ViewGroup) history).getChildAt(0).performClick(); // undo
        assertTrue(((ViewGroup) history).getChildAt(1).isEnabled());
        ((ViewGroup) history).getChildAt(1).performClick(); // redo
        ok(editor, R.id.view_beauty_bar);

        Bitmap saved = BitmapFactory.decodeFile(save(editor).path);
        // cy = round(0.42 × 180) = 76. The left circle's centre x is round(0.38 × 240) = 91, and
        // 15 px either side of it are compared.
        int cy = Math.round(0.42f * H);
        assertTrue("the left circle swelled", difference(saved, photo, cy, Math.round(0.38f * W) - 15, Math.round(0.38f * W) + 15) > 40);
        // Row 170 between x 40 and 200 may differ by JPEG noise only.
        assertTrue("elsewhere as it was", difference(saved, photo, H - 10, 40, W - 40) < 15);
    }

    @Test
    public void stickerPackageDownloadsFromTheLinkAndItsStickerIsPlaced() throws Exception {
        // Not installed yet (the home of an earlier test in this JVM may have fetched it).
        LocalResManager.getInstance().deleteSticker(LocalResManager.getInstance().getSticker(HEARTS));
        // Keeps the current network info so it can be restored after the offline attempt; null
        // makes the app see no connection.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // The package manager resolving the router link to GalleryActivity shows that the manifest
        // takes the link.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(GalleryActivity.buildRouterUrl(R.id.sticker_choose_bar, HEARTS)));
        assertEquals(GalleryActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // The gallery is started with the link as its intent; the editor reached from it is
        // expected to show the sticker pages in a pager.
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class, link).setup().get();
        EditPhotoActivity editor = pickPhoto(gallery);
        ViewPager pages = editor.findViewById(R.id.view_pager);
        find(page(pages), TextView.class).performClick(); // offline: a harmless mistake
        assertEquals(editor.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());

        // Restores the saved network so the second tap can download.
        shadowOf(network).setActiveNetworkInfo(connected);
        find(page(pages), TextView.class).performClick();
        final RecyclerView[] grid = new RecyclerView[1];
        // Polls until the shown page holds a grid, so the stickers are listed. The one-element
        // array lets the lambda hand the grid out.
        DeviceRule.await(() -> (grid[0] = find(page(pages), RecyclerView.class)) != null);
        idle();
        grid[0].findViewHolderForAdapterPosition(0).itemView.performClick();
        ok(editor, R.id.sticker_choose_bar);

        Bitmap saved = BitmapFactory.decodeFile(save(editor).path);
        int centre = saved.getPixel(W / 2, H / 2);
        // The first sticker is expected at the centre: red above 200 and green below 150, with the
        // pixel's hex as the failure message.
        assertTrue(Integer.toHexString(centre), Color.red(centre) > 200 && Color.green(centre) < 150);
    }

    @Test
    public void backDropsTheToolAndCloseAsksOnlyAfterAnEdit() throws Exception {
        EditPhotoActivity editor = openEditor(R.id.btn_edit);
        openTool(editor, EDIT_ROTATE);
        tapItem(editor, R.id.rotate_bar_rv, 1);
        // The bar's back, not its OK, drops the pending turn.
        editor.findViewById(R.id.rotate_bar).findViewById(R.id.edit_bottom_bar_back).performClick();
        pass(1000);
        Bitmap shown = shown(editor);
        // The shown photo is still W wide, so the turn was dropped, and save stays disabled.
        assertEquals(W, shown.getWidth());
        assertFalse(editor.findViewById(R.id.edit_top_bar_save).isEnabled());

        openTool(editor, EDIT_ROTATE);
        tapItem(editor, R.id.rotate_bar_rv, 1);
        ok(editor, R.id.rotate_bar);
        // After a confirmed edit the top bar's back asks first.
        editor.findViewById(R.id.edit_top_bar_back).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Declining keeps the editor open; accepting on the second try finishes it.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(editor.isFinishing());
        editor.findViewById(R.id.edit_top_bar_back).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
    }

    // --- the user's way through the screens

    private EditPhotoActivity openEditor(int homeButton) throws Exception {
        // setup() creates, starts and resumes the home. DeviceRule.next(home) is taken as the
        // activity the button started.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(homeButton).performClick();
        return pickPhoto(DeviceRule.next(home));
    }

    private static EditPhotoActivity pickPhoto(Activity gallery) throws Exception {
        // One-element array because the lambda may only assign through an effectively final local;
        // await repeats until photoGrid finds the grid.
        final RecyclerView[] grid = new RecyclerView[1];
        DeviceRule.await(() -> (grid[0] = photoGrid(gallery.getWindow().getDecorView())) != null);
        idle();
        grid[0].findViewHolderForAdapterPosition(0).itemView.performClick();
        EditPhotoActivity editor = (EditPhotoActivity) DeviceRule.next(gallery);
        // One second of main-looper time for the editor to load and show the photo.
        pass(1000);
        return editor;
    }

    /** The main bar's Edit item, then a tool on the second bar. */
    private static void openTool(Activity editor, int tool) {
        // Both bars are tapped in order, since the second bar's tools show only after the main
        // bar's Edit item.
        tapItem(editor, R.id.edit_bar_rv, MAIN_EDIT);
        tapItem(editor, R.id.edit_second_bar_rv, tool);
        pass(1000);
    }

    /**
     * Each tool bar has its own OK with the same id, so the search starts from the given bar; one
     * second then lets its close run.
     */
    private static void ok(Activity editor, int bar) {
        editor.findViewById(bar).findViewById(R.id.edit_bottom_bar_ok).performClick();
        pass(1000);
    }

    /** Taps Save, lets the saved notice close by itself and returns the photo the share screen got. */
    private static MediaBean save(Activity editor) throws Exception {
        View save = editor.findViewById(R.id.edit_top_bar_save);
        assertTrue("save enabled", save.isEnabled());
        save.performClick();
        // Waits for the ShareDialog, then runs 1.5 s so the saved notice closes by itself before
        // the share activity is read.
        DeviceRule.await(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        pass(1500);
        Activity share = DeviceRule.next(editor);
        assertTrue(String.valueOf(share), share instanceof ShareActivity);
        assertFalse(share.isFinishing());
        // The saved photo arrives as the media_bean extra; its path is what the tests decode.
        MediaBean bean = share.getIntent().getParcelableExtra("media_bean");
        assertNotNull(bean);
        return bean;
    }

    /** The tool's layer over the photo. */
    private static View layer(Activity editor) {
        // The placeholder's first child is the open tool's view.
        ViewGroup placeholder = editor.findViewById(R.id.edit_content_placeholder);
        View layer = placeholder.getChildAt(0);
        // the crop view sits in a plain frame
        return layer.getClass() == FrameLayout.class ? ((FrameLayout) layer).getChildAt(0) : layer;
    }

    /** The value label of an adjust channel. */
    private static TextView value(RecyclerView channels, int position) {
        // The row must be laid out, because findViewHolderForAdapterPosition returns null
        // otherwise; the adjust test lays out the list before reading.
        return channels.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_value);
    }

    private static Bitmap shown(Activity editor) {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.image_view)).getDrawable()).getBitmap();
    }

    /** Drags the seek bar's thumb from its start to the given part of its length. */
    private static void slide(SeekBar seekBar, float part) {
        float start = seekBar.getPaddingLeft();
        // The track runs between the paddings. For example, width 300, padding 16 each side and
        // part 1 end at 16 + 268 = 284.
        float end = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * part;
        drag(seekBar, start, seekBar.getHeight() / 2f, end, seekBar.getHeight() / 2f);
    }

    private static void pass(long millis) {
        // Moves the main looper's clock forward, running posted and delayed work due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The page the pager shows. */
    private static View page(ViewPager pager) {
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager lays pages side by side, and the one shown has its left equal to the
            // pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    // --- reading pictures

    private static boolean isRed(int color) {
        // The limits allow JPEG noise but reject both stripes, since white has green 255 and black
        // has red 0.
        return Color.red(color) > 200 && Color.green(color) < 80 && Color.blue(color) < 80;
    }

    /** Pixels within 40 of the colour in each channel. */
    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                // Each channel must be within 40; for 0xFF42A5F5 that means red 27-105, green
                // 126-204, blue 206-255.
                if (Math.abs(Color.red(c) - Color.red(color)) < 40 && Math.abs(Color.green(c) - Color.green(color)) < 40
                        && Math.abs(Color.blue(c) - Color.blue(color)) < 40) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Mean step in green between neighbours along a row: high on the stripes, low where smoothed. */
    private static float detail(Bitmap bitmap, int y) {
        // Skips 40 px at each side. On the stripes the result is about 64, and smoothing drives it
        // toward 0.
        return detail(bitmap, y, 40, bitmap.getWidth() - 40);
    }

    private static float detail(Bitmap bitmap, int y, int from, int to) {
        float sum = 0;
        for (int x = from; x < to - 1; x++) {
            sum += Math.abs(Color.green(bitmap.getPixel(x + 1, y)) - Color.green(bitmap.getPixel(x, y)));
        }
        // Divides by the number of neighbour pairs: for 40..200 that is 159.
        return sum / (to - 1 - from);
    }

    /** Mean difference in green between two pictures along part of a row. */
    private static float difference(Bitmap a, Bitmap b, int y, int from, int to) {
        float sum = 0;
        for (int x = from; x < to; x++) {
            sum += Math.abs(Color.green(a.getPixel(x, y)) - Color.green(b.getPixel(x, y)));
        }
        // Averaged over to-from pixels; the body test reads 30 of them around the circle's centre.
        return sum / (to - from);
    }
}
