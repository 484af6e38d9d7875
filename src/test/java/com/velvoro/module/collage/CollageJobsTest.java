/*
 * End-to-end Robolectric tests that start at MainActivity and click through real screens.
 * DeviceRule.next follows each started activity, while idle and await let background work such as
 * loading, downloading and saving finish. Gallery photos are picked by position, and each one's
 * colour is read from its file name. The collage tests share openCollage, which picks the grid's
 * first three photos and waits until the editor's last bitmap has loaded; results are checked on
 * getCollageBitmap or on the JPEG that save() finds. Colours are compared with a tolerance because
 * JPEG encoding shifts them.
 */
package com.velvoro.module.collage;

import static com.velvoro.module.DeviceRule.idle;
import static com.velvoro.module.DeviceRule.photoGrid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.support.media.ExifInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.velvoro.module.DeviceRule;
import com.velvoro.module.collage.activity.CollageActivity;
import com.velvoro.module.collage.view.CollageLayout;
import com.velvoro.module.edit.bean.MediaBean;
import com.velvoro.module.gallery.activity.GalleryActivity;
import com.velvoro.module.main.activity.MainActivity;
import com.velvoro.module.share.activity.ShareActivity;
import com.velvoro.module.store.LocalResManager;
import com.velvoro.module.store.activity.StoreActivity;
import com.velvoro.module.store.activity.TemplateDetailActivity;
import com.velvoro.module.template.activity.TemplateActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import photo.editor.pro.selfie.R;
import unnamed.MediaAdapter;

/**
 * The collage and template jobs, reached from the home as a user reaches them: the collage editor
 * through the gallery's collage picking, the template editor through the store's templates tab, a
 * template's detail page, its download and Apply, then the gallery's template picking.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageJobsTest {
    /**
     * Gives each test a fresh device setup, including the gallery's photos and the helpers
     * imported from DeviceRule.
     */
    @Rule
    public DeviceRule device = new DeviceRule();

    @Test
    public void collageOfThreePhotosSavesJpegInChosenLayoutRatioAndBorder() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Integer> colors = new ArrayList<>();
        CollageActivity collage = openCollage(home, colors);

        // layouts for three photos: the third is three columns; the ratio steps 1:1 -> 3:4
        tapItem(collage.findViewById(R.id.collage_template_recycler_view), 2);
        // One click steps the ratio from 1:1 to 3:4, which sets the 1200x1600 size checked below.
        collage.findViewById(R.id.ratio).performClick();
        // the bottom bar's second entry is the border bar; the border slider moved to 50
        tapItem(collage.findViewById(R.id.edit_bar_rv), 1);
        ((SeekBar) collage.findViewById(R.id.border_seek_bar)).setProgress(50);
        // Lets the border change reach the collage before saving.
        idle();

        File jpeg = save(collage);
        Bitmap out = BitmapFactory.decodeFile(jpeg.getAbsolutePath());
        assertEquals(1200, out.getWidth());
        assertEquals(1600, out.getHeight());
        // border 50 = 50/1000 of the short side: 60 px round the collage, 30 px each side of a gap
        assertColor(Color.WHITE, out.getPixel(30, 800));
        // 50 / 1000 of the short side 1200 is 60 px, so x = 30 is in the outer border. The checks
        // at x = 200, 600 and 1000 fall inside the three columns, and x = 400 falls in the first
        // gap.
        assertColor(colors.get(0), out.getPixel(200, 800));
        assertColor(Color.WHITE, out.getPixel(400, 800));
        assertColor(colors.get(1), out.getPixel(600, 800));
        assertColor(colors.get(2), out.getPixel(1000, 800));
        assertColor(Color.WHITE, out.getPixel(600, 30));
        // The saved file carries EXIF width and date tags, read back with the support
        // ExifInterface.
        ExifInterface exif = new ExifInterface(jpeg.getAbsolutePath());
        assertEquals("1200", exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
        assertNotNull(exif.getAttribute(ExifInterface.TAG_DATETIME));
        // the "saved" dialog closes by itself and the share screen opens with the picture
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The share screen is the next activity after the two-second wait, and it receives the
        // saved path in the media_bean extra.
        Activity share = DeviceRule.next(collage);
        assertTrue(share instanceof ShareActivity);
        assertEquals(jpeg.getAbsolutePath(), ((MediaBean) share.getIntent().getParcelableExtra("media_bean")).path);
    }

    @Test
    public void swapAndReplaceChangeWhichPhotoIsWhere() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Integer> colors = new ArrayList<>();
        CollageActivity collage = openCollage(home, colors);
        CollageLayout layout = collage.findViewById(R.id.collage_view);
        // first layout for three: the left half, the right top, the right bottom
        List<RectF> cells = layout.getAllChildRect();

        // Taps the centre of cell 0 so the cell is selected, which shows the edit menu.
        tap(layout, cells.get(0));
        assertEquals(View.VISIBLE, collage.findViewById(R.id.edit_menu).getVisibility());
        collage.findViewById(R.id.menu_swap).performClick();
        // After the swap, cell 0 shows the third photo's colour and cell 2 the first's.
        tap(layout, cells.get(2));
        assertCells(layout, colors.get(2), colors.get(1), colors.get(0));

        // replace the selected cell (the photo followed the swap to the right bottom); the first
        // time the user leaves the gallery without picking, which changes nothing
        collage.findViewById(R.id.menu_change).performClick();
        Activity gallery = DeviceRule.next(collage);
        assertTrue(gallery instanceof GalleryActivity);
        // Backing out finishes the gallery without a pick; its result is still delivered, and the
        // cells must stay as they were.
        gallery.onBackPressed();
        returnResult(collage, gallery);
        idle();
        assertCells(layout, colors.get(2), colors.get(1), colors.get(0));

        collage.findViewById(R.id.menu_change).performClick();
        gallery = DeviceRule.next(collage);
        // the grid's second photo, the one in the right top cell
        assertEquals((int) colors.get(1), pickPhoto(gallery, 1));
        // The gallery has finished with a pick, so its result must be handed to the collage screen
        // by hand.
        returnResult(collage, gallery);
        // The new photo loads in the background, so the check waits for it.
        awaitLoaded(collage);
        // The right bottom cell now shows the same colour as the right top, because the same grid
        // photo was picked.
        assertCells(layout, colors.get(2), colors.get(1), colors.get(1));
    }

    @Test
    public void deleteDropsCellAndRelayouts() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Integer> colors = new ArrayList<>();
        CollageActivity collage = openCollage(home, colors);
        CollageLayout layout = collage.findViewById(R.id.collage_view);

        // Selects the right top cell, the one the delete removes.
        tap(layout, layout.getAllChildRect().get(1));
        // "No" on the confirm keeps the photo
        collage.findViewById(R.id.menu_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // "No" on the dialog keeps three cells.
        assertEquals(3, layout.getAllChildRect().size());

        collage.findViewById(R.id.menu_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitLoaded(collage);
        List<RectF> cells = layout.getAllChildRect();
        assertEquals(2, cells.size());
        // two photos: side by side halves
        assertEquals(cells.get(0).top, cells.get(1).top, 0.5f);
        assertEquals(cells.get(0).width(), cells.get(1).width(), 1f);
        // After the delete the bottom edit bar is visible again.
        assertEquals(View.VISIBLE, collage.findViewById(R.id.edit_bar_view).getVisibility());
        Bitmap out = layout.getCollageBitmap();
        // Photo 1 is gone; the first photo fills the left half and the third the right half, in
        // their old order.
        assertColor(colors.get(0), out.getPixel(out.getWidth() / 4, out.getHeight() / 2));
        assertColor(colors.get(2), out.getPixel(out.getWidth() * 3 / 4, out.getHeight() / 2));
    }

    @Test
    public void downloadedTemplateOpensWithItsCoverAndSaves() throws Exception {
        // The controller is kept so the home can be paused and stopped once the store covers it.
        ActivityController<MainActivity> homeScreen = Robolectric.buildActivity(MainActivity.class).setup();
        Activity home = homeScreen.get();
        home.findViewById(R.id.btn_template).performClick();
        Activity store = DeviceRule.next(home);
        // the store covers the home, as on a device
        homeScreen.pause().stop();
        assertTrue(store instanceof StoreActivity);
        // the store lists the server's templates, Duo (two photos) among them
        ViewPager pager = store.findViewById(R.id.view_pager);
        // Waits until the pager has pages and one of its lists shows Duo, since the store fills
        // them in the background.
        DeviceRule.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0
                && templateList(pager) != null);
        RecyclerView list = templateList(pager);
        tapItemWith(list, "Duo");
        Activity detail = DeviceRule.next(store);
        assertTrue(detail instanceof TemplateDetailActivity);
        View button = detail.findViewById(R.id.download_btn);
        button.performClick();
        // Waits until LocalResManager has the Duo package; the same button then acts as Apply.
        DeviceRule.await(() -> downloaded("photo.editor.pro.selfie.template.duo"));
        idle();
        button.performClick(); // Apply
        // The gallery is looked up from the store as the next started activity.
        Activity gallery = DeviceRule.next(store);
        assertTrue(gallery instanceof GalleryActivity);

        // a template with the wrong photo count: OK after one photo only shows a tip
        int first = pickPhoto(gallery, 0);
        gallery.findViewById(R.id.select_ok).performClick();
        // Duo needs two photos, so OK after one shows the tip formatted with "2" and starts
        // nothing.
        assertEquals(String.format(gallery.getString(R.string.gallery_select_tips_6), "2"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());
        int second = pickPhoto(gallery, 1);
        gallery.findViewById(R.id.select_ok).performClick();
        Activity template = DeviceRule.next(gallery);
        assertTrue(template instanceof TemplateActivity);
        // Waits for the template editor's photos to load and its busy overlay to close.
        awaitLoaded(template);

        File jpeg = save(template);
        Bitmap out = BitmapFactory.decodeFile(jpeg.getAbsolutePath());
        // the package's size (600x800); its cover (a purple disc over a lavender ground) shows
        // between its two cells, which show the photos
        assertEquals(600, out.getWidth());
        assertEquals(800, out.getHeight());
        // (300, 400) lies between the two cells, where the package's cover shows; the other two
        // points fall in the top and bottom cells.
        assertColor(Color.rgb(106, 76, 147), out.getPixel(300, 400));
        assertColor(first, out.getPixel(300, 200));
        assertColor(second, out.getPixel(300, 600));
    }

    // region Helpers
    /** Home's Collage button, three photos picked in the gallery (their colours into colors), OK. */
    private static CollageActivity openCollage(Activity home, List<Integer> colors) throws Exception {
        home.findViewById(R.id.btn_collage).performClick();
        Activity gallery = DeviceRule.next(home);
        // The picked photos' colours go into the caller's list in cell order.
        colors.addAll(pickPhotos(gallery, 3));
        gallery.findViewById(R.id.select_ok).performClick();
        Activity collage = DeviceRule.next(gallery);
        assertTrue(collage instanceof CollageActivity);
        // Waits until all three photos are loaded before the test reads cells.
        awaitLoaded(collage);
        return (CollageActivity) collage;
    }

    /** Taps the first count photos of the gallery's photo grid; returns their colours. */
    private static List<Integer> pickPhotos(Activity gallery, int count) throws Exception {
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            colors.add(pickPhoto(gallery, i));
        }
        return colors;
    }

    /** Taps the photo at position in the gallery's photo grid; returns its colour. */
    private static int pickPhoto(Activity gallery, int position) throws Exception {
        // Waits until the grid exists and has at least three items, so positions 0 to 2 can be
        // picked.
        View decor = gallery.getWindow().getDecorView();
        DeviceRule.await(() -> photoGrid(decor) != null && photoGrid(decor).getAdapter().getItemCount() >= 3);
        RecyclerView grid = photoGrid(decor);
        // The file name is read from the adapter before the tap; the colour rests on its prefix.
        String name = new File(((MediaAdapter) grid.getAdapter()).getItem(position).path).getName();
        tapItem(grid, position);
        // Any name not starting with "red" or "green" counts as blue.
        return name.startsWith("red") ? Color.RED : name.startsWith("green") ? Color.GREEN : Color.BLUE;
    }

    /** The store's list that shows the Duo template. */
    private static RecyclerView templateList(ViewPager pager) {
        // Searches every view under the pager and returns the RecyclerView that shows Duo, or null
        // while none does, so await can poll it.
        for (View view : allViews(pager)) {
            if (view instanceof RecyclerView && findText(view, "Duo") != null) {
                return (RecyclerView) view;
            }
        }
        return null;
    }

    private static boolean downloaded(String pkg) {
        // The template counts as downloaded once LocalResManager returns it.
        return LocalResManager.getInstance().getTemplate(pkg) != null;
    }

    private static List<View> allViews(View root) {
        // Collects the root first, then each child's subtree in order, depth first.
        List<View> found = new ArrayList<>();
        found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(allViews(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    private static View findText(View root, String text) {
        for (View view : allViews(root)) {
            // contentEquals compares the text as a CharSequence, so styled text still matches.
            if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
                return view;
            }
        }
        return null;
    }

    private static void tapItemWith(RecyclerView list, String text) {
        // Only children that are laid out are searched, so the item must be on screen; with no
        // match the test fails.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no item shows " + text);
    }

    private static void tapItem(RecyclerView list, int position) {
        layout(list);
        // The holder is null until the list is laid out with that position visible, hence the
        // layout call and the assertion.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("item " + position + " not shown", holder);
        holder.itemView.performClick();
        idle();
    }

    private static void layout(View view) {
        idle();
        View root = view.getRootView();
        // Measures the root at its own size, or at 1080x1920 while it has none yet; idling before
        // and after lets pending work run.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() > 0 ? root.getWidth() : 1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight() > 0 ? root.getHeight() : 1920, View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        idle();
    }

    private static void tap(View view, RectF cell) {
        // Taps the cell's centre, then idles so the tap's effects take place.
        DeviceRule.tap(view, cell.centerX(), cell.centerY());
        idle();
    }

    /** Hands the finished gallery's result back to the screen that asked for it, as Android does. */
    private static void returnResult(Activity to, Activity gallery) {
        // The gallery must already be finishing; its result code and intent go to the asking
        // screen's onActivityResult, keyed by the gallery's own intent.
        assertTrue(gallery.isFinishing());
        shadowOf(to).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    /** Lets the last tap's work start, then waits until the editor's photos are loaded and its busy overlay is gone. */
    private static void awaitLoaded(Activity editor) throws Exception {
        // The first idle lets the work started by the last tap begin before polling starts.
        idle();
        CollageLayout layout = editor.findViewById(R.id.collage_view);
        DeviceRule.await(() -> {
            int n = layout.getAllChildRect().size();
            // The last cell's bitmap is the one that must be loaded, and the loading overlay must
            // be hidden.
            return n > 0 && layout.getCollageController().getBitmap(n - 1) != null
                    && editor.findViewById(R.id.loading_animation).getVisibility() != View.VISIBLE;
        });
        // A final layout makes getAllChildRect match the loaded cells.
        layout(layout);
    }

    /** Taps Save and waits for the JPEG in the pictures folder. */
    private static File save(Activity editor) throws Exception {
        File dir = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES),
                editor.getString(R.string.app_name));
        // The folder may not exist yet, so listFiles can return null and counts as zero.
        File[] before = dir.listFiles();
        int count = before == null ? 0 : before.length;
        editor.findViewById(R.id.edit_top_bar_save).performClick();
        // The file count rising alone is not enough; the overlay must also close, so the save has
        // finished.
        DeviceRule.await(() -> dir.listFiles() != null && dir.listFiles().length > count
                && editor.findViewById(R.id.loading_animation).getVisibility() != View.VISIBLE);
        File newest = null;
        for (File file : dir.listFiles()) {
            // Picks the newest file; ties go to the file listed later.
            if (newest == null || file.lastModified() >= newest.lastModified()) {
                newest = file;
            }
        }
        return newest;
    }

    private static void assertCells(CollageLayout layout, int... colors) {
        Bitmap out = layout.getCollageBitmap();
        List<RectF> cells = layout.getAllChildRect();
        // The union of all cells gives the collage's content in view coordinates.
        RectF content = new RectF(cells.get(0));
        for (RectF cell : cells) {
            content.union(cell);
        }
        for (int i = 0; i < colors.length; i++) {
            RectF cell = cells.get(i);
            // Maps a cell's centre into the bitmap by its share of the content, e.g. a centre at
            // 300 in content 100..900 on a 1600-wide bitmap gives (200 / 800) * 1600 = 400.
            int x = Math.round((cell.centerX() - content.left) / content.width() * out.getWidth());
            int y = Math.round((cell.centerY() - content.top) / content.height() * out.getHeight());
            assertColor(colors[i], out.getPixel(x, y));
        }
    }

    private static void assertColor(int expected, int actual) {
        // Each channel may differ by under 40 to allow for JPEG shifts; alpha is masked out of the
        // message.
        assertTrue(String.format("expected #%06X, was #%06X", expected & 0xFFFFFF, actual & 0xFFFFFF),
                Math.abs(Color.red(expected) - Color.red(actual)) < 40
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }
    // endregion
}
