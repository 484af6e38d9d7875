/*
 * Robolectric tests that drive the collage engine directly: the static table of layouts, a
 * CollageLayout set up in a real Activity window with solid-colour photos, the controller's ratio,
 * border and round settings, touch handling reported through CollageListener, and
 * TemplateLayoutConverter turning package numbers into a layout. Every test starts from collage(),
 * which sets border 25 and layout mode 1 and measures at 1000x800. After any controller change
 * that moves cells, measure() must run again before getAllChildRect is read. Listener callbacks
 * append to events, and take() drains it so each assertion sees only what happened since the last
 * take. Native graphics mode makes getPixel read really drawn colours.
 */
package com.velvoro.module.collage;

import static com.velvoro.module.DeviceRule.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velvoro.module.collage.bean.CollageRatio;
import com.velvoro.module.collage.bean.CollageTemplate;
import com.velvoro.module.collage.view.CollageLayout;
import com.velvoro.module.collage.view.CollageListener;
import com.velvoro.module.collage.view.CollageView;
import com.velvoro.module.edit.bean.MediaBean;
import com.velvoro.module.template.bean.TemplatePackageDataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.CollageController;
import unnamed.CollageTemplates;
import unnamed.LayoutMetrics;
import unnamed.PluginContext;
import unnamed.TemplateLayoutConverter;

/**
 * The collage engine's rules: the layouts' cells, where the cells land for a ratio, border and
 * corner sizes, hit-testing and swapping cells, and a template package turned into a layout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageEngineTest {
    /**
     * Filled by the listener built in collage() and emptied by take(); JUnit makes a new test
     * instance per test method, so events never carry over between tests.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void everyLayoutTilesTheCollageWithOneCellPerPhoto() {
        for (int n = 1; n <= 12; n++) {
            List<CollageTemplate> layouts = CollageTemplates.templatesBySize.get(n);
            assertNotNull("layouts for " + n, layouts);
            for (int i = 0; i < layouts.size(); i++) {
                CollageTemplate layout = layouts.get(i);
                // Names follow count_index, so the first layout for three photos must be named
                // "3_0".
                assertEquals(n + "_" + i, layout.name);
                assertEquals(layout.name, n, layout.getPathCount());
                // every point of the collage lies in exactly one cell
                for (int gx = 0; gx < 60; gx++) {
                    for (int gy = 0; gy < 60; gy++) {
                        // Samples a 60x60 grid at the centre of each square, e.g. gx = 0 gives x =
                        // 0.5 / 60 ≈ 0.0083, so no sample sits on 0 or 1. Cells are treated as
                        // half-open, so a point on a shared edge counts for only one of them; a
                        // gap between cells gives 0 hits and an overlap gives 2.
                        float x = (gx + 0.5f) / 60;
                        float y = (gy + 0.5f) / 60;
                        int hits = 0;
                        for (int k = 0; k < n; k++) {
                            RectF cell = layout.getPathItem(k);
                            if (x >= cell.left && x < cell.right && y >= cell.top && y < cell.bottom) {
                                hits++;
                            }
                        }
                        assertEquals(layout.name + " at " + x + "," + y, 1, hits);
                    }
                }
            }
        }
        assertNull(CollageTemplates.templatesBySize.get(13));
    }

    @Test
    public void cellsFollowRatioBorderAndRoundSizes() {
        // As the rects below show, this layout's cell 0 is the left half, cell 1 the right top and
        // cell 2 the right bottom.
        CollageLayout layout = collage(CollageTemplates.templatesBySize.get(3).get(0), Color.RED, Color.GREEN, Color.BLUE);
        CollageController controller = layout.getCollageController();
        // the ratio button steps through the presets and wraps round
        CollageRatio ratio = CollageRatio.Presets.DEFAULT;
        List<String> names = new ArrayList<>();
        // Six names from DEFAULT cover the five presets, and the sixth proves next() wraps from
        // 16:9 back to 1:1.
        for (int i = 0; i < 6; i++) {
            names.add(ratio.name);
            ratio = CollageRatio.next(ratio);
        }
        assertEquals(Arrays.asList("1:1", "3:4", "4:3", "9:16", "16:9", "1:1"), names);

        // no border: the collage is the largest rect of the ratio, centred; cells are its fractions
        controller.setBorderSize(0);
        // At 1:1 in a 1000x800 view the height limits the square to 800x800, centred at left (1000
        // - 800) / 2 = 100. The left half is then x 100..500, and cell 2 is x 500..900, y
        // 400..800.
        measure(layout, 1000, 800);
        assertEquals(new RectF(100, 0, 500, 800), layout.getAllChildRect().get(0));
        assertEquals(new RectF(500, 400, 900, 800), layout.getAllChildRect().get(2));
        controller.setRatio(CollageRatio.next(CollageRatio.Presets.DEFAULT)); // 3:4
        // At 3:4 the height still limits: width 800 * 3 / 4 = 600, left (1000 - 600) / 2 = 200, so
        // the left half is 200..500.
        measure(layout, 1000, 800);
        assertEquals(new RectF(200, 0, 500, 800), layout.getAllChildRect().get(0));
        // The saved bitmap's size follows the ratio, not the view: 1200 by 1600 for 3:4 even
        // though the view is 1000x800.
        assertEquals(1200, layout.getCollageBitmap().getWidth());
        assertEquals(1600, layout.getCollageBitmap().getHeight());
        controller.setRatio(new CollageRatio(16f / 9, "16:9", 0));
        // At 16:9 the width limits: height 1000 * 9 / 16 = 562.5, top (800 - 562.5) / 2 = 118.75,
        // bottom 681.25. The middle line is at 400, so cell 2 spans y 400..681.25, and round()
        // turns it into 681.
        measure(layout, 1000, 800);
        assertEquals(new RectF(500, 400, 1000, 681), round(layout.getAllChildRect().get(2)));

        // border 25 of 1000 of the short side: the whole gap at the collage's edges, half of it on
        // each side of a line between cells
        controller.setRatio(CollageRatio.Presets.DEFAULT);
        controller.setBorderSize(25);
        measure(layout, 1000, 800);
        // 25 / 1000 of the short side 800 gives 20 px of spacing.
        assertEquals(20, controller.getSpacing(800, 800), 0);
        // Cell 0: left 100 + 20 = 120, top 20, bottom 800 - 20 = 780, right 500 - 20 / 2 = 490.
        // Cell 1: left 500 + 10 = 510, right 900 - 20 = 880, bottom 400 - 10 = 390.
        assertEquals(new RectF(120, 20, 490, 780), layout.getAllChildRect().get(0));
        assertEquals(new RectF(510, 20, 880, 390), layout.getAllChildRect().get(1));
        Bitmap out = layout.getCollageBitmap();
        // getPixel takes bitmap coordinates, not view ones. Here (800, 20) lies in the top border,
        // (1200, 800) on the horizontal gap between cells 1 and 2, and (1200, 400) inside cell 1.
        assertEquals(Color.WHITE, out.getPixel(800, 20));   // the outer border
        assertEquals(Color.WHITE, out.getPixel(1200, 800)); // the gap between right cells
        assertEquals(Color.GREEN, out.getPixel(1200, 400));

        // round 50: corners of radius 2 * 50 / 1000 of the short side show the background
        controller.setBorderSize(0);
        controller.setRoundSize(50);
        // 2 * 50 / 1000 * 1600 = 160.
        assertEquals(160, controller.getCornerRadius(1600, 1600), 0);
        out = layout.getCollageBitmap();
        // (2, 2) is cut off by cell 0's rounded corner and shows the white background. (80, 800)
        // sits on the same left edge but halfway down, away from any corner, so rounding leaves it
        // red.
        assertEquals(Color.WHITE, out.getPixel(2, 2));
        assertEquals(Color.RED, out.getPixel(80, 800));
        assertEquals(Color.RED, out.getPixel(400, 800));
    }

    @Test
    public void tapsHitCellsAndSwapPhotos() {
        CollageLayout layout = collage(CollageTemplates.templatesBySize.get(3).get(0), Color.RED, Color.GREEN, Color.BLUE);
        CollageController controller = layout.getCollageController();
        MediaBean first = controller.getMediaBean(0);

        // outside the collage and in the border gap between cells: no cell
        tap(layout, 50, 400);
        tap(layout, 500, 150);
        assertEquals(Arrays.asList("blank", "blank"), take());
        // a cell; again: unselected
        tap(layout, 300, 400);
        tap(layout, 300, 400);
        assertEquals(Arrays.asList("selected 0", "unselected"), take());

        // swap: the selected cell's photo changes places with the next tapped cell's
        tap(layout, 300, 400);
        layout.startSwap();
        tap(layout, 700, 600);
        assertEquals(Arrays.asList("selected 0", "swapped 0-2", "selected 2"), take());
        // The same MediaBean object moves, not a copy with equal fields.
        assertSame(first, controller.getMediaBean(2));
        Bitmap out = layout.getCollageBitmap();
        // In the bitmap, cell 0 now shows blue and the right bottom cell shows red.
        assertEquals(Color.BLUE, out.getPixel(400, 800));
        assertEquals(Color.RED, out.getPixel(1200, 1200));
        // This tap unselects cell 2, and take() throws the event away so the next block starts
        // clean.
        tap(layout, 700, 600);
        take();

        // a long press lifts a cell; dropped on another cell the two swap
        long time = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300, 400, 0));
        // Idling the main looper for a second lets the long-press timer fire between DOWN and
        // MOVE, which produces "lifted 0".
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 1100, MotionEvent.ACTION_MOVE, 700, 200, 0));
        // The UP over the right top cell swaps 0 and 1 and then calls onDragCancel, recorded as
        // "dropped"; no "dragged" event comes in this sequence.
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 1200, MotionEvent.ACTION_UP, 700, 200, 0));
        assertEquals(Arrays.asList("lifted 0", "swapped 0-1", "dropped"), take());
        assertEquals(Color.GREEN, layout.getCollageBitmap().getPixel(400, 800));
        assertEquals(Color.BLUE, layout.getCollageBitmap().getPixel(1200, 400));

        // with no cell selected, the handle in the middle of a line between cells moves the line
        time = SystemClock.uptimeMillis();
        // (500, 400) is the middle of the vertical line between the left cell and the right cells,
        // where the move handle sits.
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 500, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 540, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 580, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, 580, 400, 0));
        // The cells are read only after a new measure; the 80 px drag moves cell 0's right edge
        // from 490 to 570 and the right cells' left edge from 510 to 590, keeping the 20 px gap.
        measure(layout, 1000, 800);
        assertEquals(new RectF(120, 20, 570, 780), layout.getAllChildRect().get(0));
        assertEquals(590, layout.getAllChildRect().get(1).left, 0);
        assertEquals(590, layout.getAllChildRect().get(2).left, 0);
        // The shared template in CollageTemplates still ends its first cell at 0.5, so the drag
        // does not change the table.
        assertEquals(0.5f, CollageTemplates.templatesBySize.get(3).get(0).getPathItem(0).right, 0);
        // Moving a line sends no listener events.
        assertEquals(Arrays.asList(), take());
    }

    @Test
    public void templatePackageConvertsToItsCellsAndSize() throws Exception {
        // a package as the store's download leaves it (built from stubs/server-data by the build)
        PluginContext trio = new PluginContext("target/packages/photo.editor.pro.selfie.template.trio");
        // The package is read from the build's output folder, and its id becomes the layout's
        // name.
        CollageTemplate layout = TemplateLayoutConverter.convert(new TemplatePackageDataBean(trio, "Trio"));
        assertEquals("photo.editor.pro.selfie.template.trio", layout.name);
        assertEquals(3, layout.getPathCount());
        // Cell 1's fractions come straight from the package: left, top, right, bottom as parts of
        // its width and height.
        assertEquals(new RectF(0.05f, 0.52f, 0.48f, 0.95f), layout.getPathItem(1));

        // the offset (template pixels) shrinks each cell on every side
        CollageTemplate inset = TemplateLayoutConverter.convert(new TemplatePackageDataBean(
                metrics(2, 6, 0.05, 0.05, 0.95, 0.48, 0.05, 0.52, 0.95, 0.95), "Duo"));
        // Offset 6 on a 600x800 template: left 0.05 + 6 / 600 = 0.06, top 0.05 + 6 / 800 = 0.0575,
        // and cell 1's bottom 0.95 - 0.0075 = 0.9425.
        assertEquals(0.06f, inset.getPathItem(0).left, 1e-5);
        assertEquals(0.0575f, inset.getPathItem(0).top, 1e-5);
        assertEquals(0.9425f, inset.getPathItem(1).bottom, 1e-5);
        // no package, or numbers that do not make one cell per photo: no layout
        assertNull(TemplateLayoutConverter.convert(new TemplatePackageDataBean(null, "none")));
        // The count says three photos, but only four numbers (one cell) are given, so no layout is
        // made.
        assertNull(TemplateLayoutConverter.convert(new TemplatePackageDataBean(
                metrics(3, 0, 0.05, 0.05, 0.95, 0.48), "short")));

        // at the package's size, the cover under the photos
        CollageLayout collage = collage(layout, Color.RED, Color.GREEN, Color.BLUE);
        CollageController controller = collage.getCollageController();
        // Mode 0 with border 0 and setRatioSize(600, 800) makes the output exactly the package's
        // pixels, while the view is measured at 900x800.
        controller.setLayoutMode(0);
        controller.setBorderSize(0);
        controller.setRatio(new CollageRatio(600f / 800, "600:800", 0));
        controller.setRatioSize(600, 800);
        Bitmap cover = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.MAGENTA);
        controller.setCoverBitmap(cover);
        measure(collage, 900, 800);
        Bitmap out = collage.getCollageBitmap();
        assertEquals(600, out.getWidth());
        assertEquals(800, out.getHeight());
        // (5, 5) and (300, 400) lie outside every cell (cell 0 ends at y 0.48 * 800 = 384 and cell
        // 1 starts at 0.52 * 800 = 416), so the magenta cover shows there.
        assertEquals(Color.MAGENTA, out.getPixel(5, 5));
        assertEquals(Color.MAGENTA, out.getPixel(300, 400));
        assertEquals(Color.RED, out.getPixel(300, 200));
        // Cell 1 spans x 30..288 and y 416..760 in pixels, so (150, 600) lands inside it.
        assertEquals(Color.GREEN, out.getPixel(150, 600));
        assertEquals(Color.BLUE, out.getPixel(450, 600));
    }

    // region Helpers
    /** A collage laid out at 1000x800 in a screen, one photo of each colour, the taps recorded. */
    private CollageLayout collage(CollageTemplate template, int... colors) {
        // setup() takes the Activity through its start so it has a window to hold the layout.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        CollageLayout layout = new CollageLayout(screen);
        screen.setContentView(layout, new android.view.ViewGroup.LayoutParams(1000, 800));
        // Each callback becomes a short string for take(); onDragMove records nothing, so moves do
        // not flood events.
        layout.setCollageListener(new CollageListener() {
            public void onLongPressStart(CollageView view, float x, float y, float offsetX, float offsetY) {
                events.add("lifted " + view.getIndex());
            }

            public void onDragStart(CollageView view, float x, float y) {
                events.add("dragged " + view.getIndex());
            }

            public void onDragMove(float x, float y) {
            }

            public void onChildSelected(CollageView view) {
                events.add("selected " + view.getIndex());
            }

            public void onChildUnselected() {
                events.add("unselected");
            }

            public void onDragCancel() {
                events.add("dropped");
            }

            public void onDragRestore() {
                events.add("restored");
            }

            public void onBlankClick() {
                events.add("blank");
            }

            public void onChildSwapped(int from, int to) {
                events.add("swapped " + from + "-" + to);
            }
        });
        CollageController controller = layout.getCollageController();
        // White background and border 25 give the defaults the engine tests assume: 20 px spacing
        // in a 1000x800 view.
        controller.setBackgroundColor(Color.WHITE);
        controller.setBorderSize(25);
        controller.setLayoutMode(1);
        controller.setLayout(template);
        List<MediaBean> beans = new ArrayList<>();
        List<Bitmap> bitmaps = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            MediaBean bean = new MediaBean();
            bean.uri = Uri.parse("content://media/external/images/media/" + i);
            bean.path = "/photos/" + i + ".jpg";
            beans.add(bean);
            // Each photo is a 40x30 bitmap of one solid colour, so any pixel sampled inside a cell
            // shows that colour however the photo is scaled or cropped.
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            bitmaps.add(bitmap);
        }
        controller.setMediaList(beans);
        controller.setBitmaps(bitmaps);
        // Measuring here gives getAllChildRect real values before the test starts.
        measure(layout, 1000, 800);
        return layout;
    }

    private static void measure(View view, int width, int height) {
        // Exact specs fix the view at the given size, and layout at the origin makes view and cell
        // coordinates the same.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private List<String> take() {
        // Copies before clearing, so the returned list is not emptied by later events.
        List<String> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    private static RectF round(RectF rect) {
        // Rounding each edge makes the fractional 16:9 rect comparable with whole numbers, e.g.
        // 681.25 becomes 681.
        return new RectF(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
    }

    /** A template package's numbers: photo count, offset, then left, top, right, bottom per cell. */
    private static LayoutMetrics metrics(int count, int offset, double... cells) {
        // Boxes the doubles because LayoutMetrics hands out Double[]; the template size is fixed
        // at 600x800, which the offset tests divide by.
        Double[] factors = new Double[cells.length];
        for (int i = 0; i < cells.length; i++) {
            factors[i] = cells[i];
        }
        return new LayoutMetrics() {
            public int getWidth() { return 600; }
            public int getHeight() { return 800; }
            public Double[] getScaleFactors() { return factors; }
            public int getPictureCount() { return count; }
            public int getIndex() { return 0; }
            public int getOffset() { return offset; }
            public int getIconRes() { return 0; }
            public String getForeground() { return null; }
            public String getBackground() { return null; }
            public String getId() { return "photo.editor.pro.selfie.template.test"; }
            public boolean isValid() { return true; }
            public Integer getRank() { return 1; }
        };
    }
    // endregion
}
