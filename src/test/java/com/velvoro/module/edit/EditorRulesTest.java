/*
 * Checks the editor's tool views one at a time, outside the editor, inside a bare Activity. show()
 * puts each view in a 300x300 frame. Two synthetic pictures carry the checks: coordinates() stores
 * each pixel's position in its red and green channels, so a crop tells where it was cut, and
 * stripes() has 4 px black and white columns whose loss shows smoothing. Touches are given in view
 * pixels, and view (x, y) maps to photo (x/1.5, (y-75)/1.5). The last test instead runs home,
 * gallery and editor on an unreadable file.
 */
package com.velvoro.module.edit;

import static com.velvoro.module.DeviceRule.drag;
import static com.velvoro.module.DeviceRule.idle;
import static com.velvoro.module.DeviceRule.photoGrid;
import static com.velvoro.module.DeviceRule.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvoro.module.DeviceRule;
import com.velvoro.module.edit.adapter.SelectableListAdapter;
import com.velvoro.module.edit.adapter.SelectableListAdapter.ListItem;
import com.velvoro.module.edit.utils.AsyncTask;
import com.velvoro.module.edit.view.BlurView;
import com.velvoro.module.edit.view.CropView;
import com.velvoro.module.edit.view.EditBottomBarTwoTitleView;
import com.velvoro.module.edit.view.HistoryView;
import com.velvoro.module.edit.view.beauty.BeautyView;
import com.velvoro.module.edit.view.mosaic.MosaicView;
import com.velvoro.module.main.activity.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import host.MediaStoreProvider;
import photo.editor.pro.selfie.R;

/**
 * The rules the editor's tools rest on, on a 200x100 picture shown in a 300x300 view (so the
 * photo fills x 0..300, y 75..225 at 1.5 view pixels a photo pixel), and the editor's error path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorRulesTest {
    @Rule
    public DeviceRule device = new DeviceRule();

    /**
     * Serves as the context for every view and as the window that show() fills.
     */
    private Activity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void cropBoxStaysOnThePhotoAboveItsMinimumAndAtItsRatio() {
        CropView crop = show(new CropView(host));
        crop.setImageBitmap(coordinates());
        // A square ratio on 200x100 gives a 100x100 box centred at photo x 50.
        crop.setAspectRatio(1f);
        assertCrop(crop, 50, 0, 100, 100); // the largest square, centred
        // Drags from the view's centre far to the left; the box stops at photo x 0.
        drag(crop, 150, 150, -1000, 150);
        assertCrop(crop, 0, 0, 100, 100); // moved no further than the photo's edge
        // With the box at photo (0,0, 100x100), view (150,225) is its bottom-right corner; pulling
        // it in by 20 and 25 must still leave a square.
        drag(crop, 150, 225, 130, 200);
        Bitmap square = crop.getCroppedImage();
        assertEquals(square.getWidth(), square.getHeight(), 1); // a corner keeps the ratio

        crop.setAspectRatio(0f);
        // With ratio 0 (free), dragging from the photo's bottom-right corner to its top-left tries
        // to shrink the box to nothing.
        drag(crop, 300, 225, 0, 75);
        assertCrop(crop, 0, 0, 32, 32); // 48 dp at least, 48 / 1.5 photo pixels
        // Takes the smallest box's corner at view (48, 123) and drags far beyond the view; the box
        // is clamped to the whole photo.
        drag(crop, 32 * 1.5f, 75 + 32 * 1.5f, 1000, 1000);
        assertCrop(crop, 0, 0, 200, 100); // no bigger than the photo
    }

    @Test
    public void historyStepsBackAndForthAndANewStepDropsTheRedo() {
        Bitmap photo = coordinates();
        MosaicView mosaic = show(new MosaicView(host));
        // The history view is never shown; only its undo (child 0) and redo (child 1) states and
        // clicks are used.
        HistoryView history = new HistoryView(host);
        mosaic.setSrcBitmap(photo);
        mosaic.setHistoryView(history);
        View undo = history.getChildAt(0);
        View redo = history.getChildAt(1);
        assertFalse(undo.isEnabled());
        assertFalse(redo.isEnabled());
        Bitmap shown = ((BitmapDrawable) mosaic.getDrawable()).getBitmap();

        stroke(mosaic, 105); // photo row 20
        stroke(mosaic, 195); // photo row 80
        undo.performClick();
        // Undoing the row 80 stroke leaves row 20 painted.
        assertTrue(painted(shown, photo, 20));
        assertFalse(painted(shown, photo, 80));
        assertTrue(redo.isEnabled());
        redo.performClick();
        assertTrue(painted(shown, photo, 80));
        assertFalse(redo.isEnabled());

        undo.performClick();
        stroke(mosaic, 150); // photo row 50, after an undo
        assertFalse("the undone step is gone", redo.isEnabled());
        undo.performClick();
        undo.performClick();
        // The steps are now rows 20 and 50, so two undos return exactly to the source, and nothing
        // is left to undo.
        assertTrue(shown.sameAs(photo));
        assertFalse(undo.isEnabled());

        // The beauty view uses the same history view, so its steps drive the same buttons.
        BeautyView body = show(new BeautyView(host));
        body.setSource(stripes(), BeautyView.BeautyType.REFINE);
        body.setHistoryView(history);
        SeekBar seekBar = new SeekBar(host);
        seekBar.setMax(100);
        release(body, seekBar, 50); // slim's middle changes nothing: no step
        assertFalse(undo.isEnabled());
        // A full slim slide does count as a step.
        release(body, seekBar, 100);
        assertTrue(undo.isEnabled());
        assertEquals("back to the middle after a step", 50, seekBar.getProgress());
    }

    @Test
    public void mosaicPaintsOnlyUnderTheBrushAndInsideTheAllowedRects() {
        Bitmap photo = coordinates();
        MosaicView mosaic = show(new MosaicView(host));
        mosaic.setSrcBitmap(photo);
        tap(mosaic, 150, 150); // photo (100, 50); a 16 dp brush is 10.7 photo pixels
        Bitmap shown = ((BitmapDrawable) mosaic.getDrawable()).getBitmap();
        int changed = 0;
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                boolean same = shown.getPixel(x, y) == photo.getPixel(x, y);
                // Pixel centres more than 11 photo pixels from (100,50) must be untouched; 11 is
                // the 10.7 px radius plus a margin.
                if (Math.hypot(x + 0.5 - 100, y + 0.5 - 50) > 11) {
                    assertTrue("outside the brush at " + x + "," + y, same);
                } else if (!same) {
                    changed++;
                }
            }
        }
        // The circle covers about π × 10.7² ≈ 360 pixels, so more than 250 changed means most of
        // it.
        assertTrue("most of the brush's circle: " + changed, changed > 250);

        // Starts again on a fresh source, then allows painting only within view x 0..150, the
        // photo's left half.
        mosaic.setSrcBitmap(photo);
        mosaic.setChildRects(Collections.singletonList(new RectF(0, 0, 150, 300))); // the left half
        stroke(mosaic, 150);
        shown = ((BitmapDrawable) mosaic.getDrawable()).getBitmap();
        // Inside the rect most of row 50 from x 10 to 95 changes, while the right 100 columns stay
        // exactly as the source.
        assertTrue(painted(shown, photo, 50, 10, 95));
        assertTrue(Bitmap.createBitmap(shown, 100, 0, 100, 100).sameAs(Bitmap.createBitmap(photo, 100, 0, 100, 100)));
    }

    @Test
    public void blurKeepsTheFocusSharpAndBlursBeyondIt() {
        Bitmap photo = stripes();
        BlurView blur = show(new BlurView(host));
        blur.setImage(photo);
        // The default mode is the circle, expected around the centre.
        Bitmap circular = blur.getBlurBitmap();
        assertFalse("inside the circle", smoothed(circular, 50, 82, 118));
        assertTrue("beyond 1.5 times its radius", smoothed(circular, 50, 5, 45));

        // In linear mode a horizontal band is kept sharp: row 30 stays striped while rows 5 and 95
        // blur.
        blur.setBlurMode(BlurView.BlurMode.LINEAR);
        Bitmap linear = blur.getBlurBitmap();
        assertFalse("inside the band", smoothed(linear, 30, 5, 195));
        assertTrue("above the band", smoothed(linear, 5, 5, 195));
        assertTrue("below the band", smoothed(linear, 95, 5, 195));

        // Strength 0 must return the source pixels unchanged.
        blur.setStrength(0);
        assertTrue(blur.getBlurBitmap().sameAs(photo));
        blur.setStrength(250); // beyond the bar: as strong as 100
        Bitmap strongest = blur.getBlurBitmap();
        blur.setStrength(100);
        assertTrue(strongest.sameAs(blur.getBlurBitmap()));
    }

    @Test
    public void reshapesStayWithinTheirLimits() {
        Bitmap photo = stripes();
        SeekBar seekBar = new SeekBar(host);
        seekBar.setMax(100);
        BeautyView body = show(new BeautyView(host));

        // Full busty strength may change pixels only inside the two circles.
        body.setSource(photo, BeautyView.BeautyType.BUSTY);
        release(body, seekBar, 100);
        Bitmap busty = body.getBeautyBitmap();
        int inside = 0;
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                // circles of radius 10 around (76, 42) and (124, 42)
                boolean out = Math.hypot(x - 76, y - 42) >= 10 && Math.hypot(x - 124, y - 42) >= 10;
                if (out) {
                    assertEquals("outside the circles at " + x + "," + y, photo.getPixel(x, y), busty.getPixel(x, y));
                } else if (photo.getPixel(x, y) != busty.getPixel(x, y)) {
                    inside++;
                }
            }
        }
        assertTrue(inside > 20);

        body = show(new BeautyView(host));
        // Full slim keeps the width at 200 and both outer columns unchanged.
        body.setSource(photo, BeautyView.BeautyType.REFINE);
        release(body, seekBar, 100);
        Bitmap slim = body.getBeautyBitmap();
        assertEquals(200, slim.getWidth());
        for (int y = 0; y < 100; y++) {
            assertEquals("left edge stays", photo.getPixel(0, y), slim.getPixel(0, y));
            assertEquals("right edge stays", photo.getPixel(199, y), slim.getPixel(199, y));
        }

        body = show(new BeautyView(host));
        body.setSource(photo, BeautyView.BeautyType.LEGGY);
        release(body, seekBar, 100);
        // 40 rows × 1.3 = 52, 12 more than before: 100 + 12 = 112.
        assertEquals("the legs' band (0.4 of the height) 1.3 times as tall", 112, body.getBeautyBitmap().getHeight());
        // Rows 0 to 54 are unchanged, so the stretched band lies below them.
        assertTrue(Bitmap.createBitmap(body.getBeautyBitmap(), 0, 0, 200, 55)
                .sameAs(Bitmap.createBitmap(photo, 0, 0, 200, 55)));
        body = show(new BeautyView(host));
        body.setSource(photo, BeautyView.BeautyType.LEGGY);
        release(body, seekBar, 0);
        // 40 rows × 0.7 = 28, 12 fewer: 100 - 12 = 88.
        assertEquals("0.7 times as tall at the least", 88, body.getBeautyBitmap().getHeight());
        // A new setSource of the same type is expected to hand back the new bitmap itself, without
        // the earlier slide applied.
        Bitmap next = stripes();
        body.setSource(next, BeautyView.BeautyType.LEGGY);
        assertSame("a new photo of the same type is the one edited", next, body.getBeautyBitmap());
    }

    @Test
    public void aListResetToNoneSelectsAgainAndATwoTitleBarShowsItsTitles() {
        SelectableListAdapter<ListItem> list = new SelectableListAdapter<>(host, R.layout.item_rv_adjust_bar,
                new ArrayList<>(Arrays.asList(new ListItem(), new ListItem())), 1);
        // resetSelection(-1) leaves no item selected.
        list.resetSelection(-1);
        assertNull(list.getSelectedItem());
        list.setSelectedPosition(1);
        assertTrue(list.getSelectedItem().selected);

        // Attributes built in code: a title count of 2 and a platform string array as the titles;
        // the second title must be the array's second entry.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.titleCount, "2")
                .addAttribute(R.attr.titles, "@android:array/phoneTypes").build();
        ViewGroup center = new EditBottomBarTwoTitleView(host, attrs).findViewById(R.id.center_container);
        ViewGroup titles = (ViewGroup) center.getChildAt(0);
        assertEquals(2, titles.getChildCount());
        assertEquals(host.getResources().getTextArray(android.R.array.phoneTypes)[1],
                ((TextView) titles.getChildAt(1)).getText());
    }

    @Test
    public void aNewTaskIsNotCancelled() {
        // An anonymous subclass of the module's own AsyncTask, never executed.
        assertFalse(new AsyncTask<Void, Void, Void>() { }.isCancelled());
    }

    @Test
    public void aPhotoThatCannotBeReadClosesTheEditor() throws Exception {
        File root = Files.createTempDirectory("edit-broken").toFile();
        File broken = new File(root, "Edit/broken.jpg");
        broken.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Bytes that no image decoder reads, written under the Edit folder the gallery root
            // points to.
            out.write("not a picture".getBytes("UTF-8"));
        }
        MediaStoreProvider.setRoot(root);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_edit).performClick();
        Activity gallery = DeviceRule.next(home);
        final RecyclerView[] grid = new RecyclerView[1];
        DeviceRule.await(() -> (grid[0] = photoGrid(gallery.getWindow().getDecorView())) != null);
        idle();
        grid[0].findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity editor = DeviceRule.next(gallery);
        // When the photo cannot be read, the editor is already finishing as soon as it is created.
        assertTrue(editor.isFinishing());
    }

    // --- helpers

    private <T extends View> T show(T view) {
        // Fixed 300x300 layout params keep the 1.5 scale and the 75 px top offset that the touch
        // coordinates rely on.
        FrameLayout root = new FrameLayout(host);
        root.addView(view, new FrameLayout.LayoutParams(300, 300));
        host.setContentView(root);
        idle();
        return view;
    }

    /** Each pixel tells where it is: red = x, green = 2 y. */
    private static Bitmap coordinates() {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                // x up to 199 fits in red and 2y up to 198 fits in green, so no value is clipped.
                bitmap.setPixel(x, y, Color.rgb(x, 2 * y, 0));
            }
        }
        return bitmap;
    }

    /** Black and white stripes 4 pixels wide. */
    private static Bitmap stripes() {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                bitmap.setPixel(x, y, x / 4 % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    private static void assertCrop(CropView crop, int left, int top, int width, int height) {
        Bitmap cropped = crop.getCroppedImage();
        assertEquals("width", width, cropped.getWidth(), 1);
        assertEquals("height", height, cropped.getHeight(), 1);
        assertEquals("left", left, Color.red(cropped.getPixel(0, 0)), 1);
        // Green holds 2y, so halving it gives the top row; the tolerance of 1 allows for rounding
        // at the box edge.
        assertEquals("top", top, Color.green(cropped.getPixel(0, 0)) / 2, 1);
    }

    /** Most of a row (or part of it) differs from the photo. */
    private static boolean painted(Bitmap shown, Bitmap photo, int y) {
        return painted(shown, photo, y, 10, 190);
    }

    private static boolean painted(Bitmap shown, Bitmap photo, int y, int from, int to) {
        int changed = 0;
        for (int x = from; x < to; x++) {
            if (shown.getPixel(x, y) != photo.getPixel(x, y)) {
                changed++;
            }
        }
        // More than half of the compared pixels must differ exactly from the source.
        return changed > (to - from) / 2;
    }

    /** Most neighbours along part of a row have (nearly) the same colour: the stripes are gone there. */
    private static boolean smoothed(Bitmap bitmap, int y, int from, int to) {
        int sharpSteps = 0;
        for (int x = from; x < to; x++) {
            // Stripes flip every 4 px, so a sharp span of n pixels has about n/4 jumps. Smoothed
            // means fewer than half of that; over 40 px that is under 5.
            if (Math.abs(Color.green(bitmap.getPixel(x + 1, y)) - Color.green(bitmap.getPixel(x, y))) > 200) {
                sharpSteps++;
            }
        }
        // the stripes change colour every 4 pixels
        return sharpSteps < (to - from) / 4 / 2;
    }

    /** The seek bar dragged to progress and let go, as the bar passes it on. */
    private static void release(BeautyView body, SeekBar seekBar, int progress) {
        // Calls the listener methods in the order a real drag would, with fromUser true, then
        // idles the looper for the view's work.
        body.onStartTrackingTouch(seekBar);
        seekBar.setProgress(progress);
        body.onProgressChanged(seekBar, progress, true);
        body.onStopTrackingTouch(seekBar);
        idle();
    }

    private static void stroke(View view, float y) {
        // Goes from view x 10 to 290, about photo x 7 to 193, along one row.
        drag(view, 10, y, 290, y);
    }
}
