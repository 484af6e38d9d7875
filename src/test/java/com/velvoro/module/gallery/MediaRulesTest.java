/*
 * Checks the rules the gallery screens rest on: MediaLoader's queries against the Robolectric
 * MediaStore built from the DeviceRule fixture, and the gallery activity's selection, single-pick
 * and permission behaviour as seen through its views and intents. The helpers photos, row, mark,
 * count and okBackground read state from the grid, the strip of picks and the OK button, so
 * assertions check what the user would see. root rebuilds the fixture's folder so that tests can
 * add photos or change modification times there.
 */
package com.velvoro.module.gallery;

import static com.velvoro.module.DeviceRule.home;
import static com.velvoro.module.DeviceRule.layout;
import static com.velvoro.module.DeviceRule.photoAt;
import static com.velvoro.module.DeviceRule.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velvoro.module.DeviceRule;
import com.velvoro.module.edit.bean.MediaBean;
import com.velvoro.module.edit.bean.MediaItem;
import com.velvoro.module.gallery.activity.GalleryActivity;
import com.velvoro.module.store.LocalResManager;
import com.velvoro.module.store.ResDownloadManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import photo.editor.pro.selfie.R;
import unnamed.BaseListAdapter;
import unnamed.CameraUtils;
import unnamed.MediaLoader;
import unnamed.ServerUrls;

/**
 * The rules the gallery's jobs rest on: MediaLoader's MediaStore queries, and the selection rules
 * of the collage and template modes (limit, removal, template count), the single-pick results and
 * the storage permission.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaRulesTest {
    /**
     * Sets up the device fixture for each test; root() derives the photo folder from its picture
     * field.
     */
    @Rule
    public DeviceRule device = new DeviceRule();

    /**
     * Package name of the three-photo template downloaded in the template test.
     */
    private static final String TRIO = "photo.editor.pro.selfie.template.trio";

    /**
     * The sibling of the rule's picture, named after it with the -lens.jpg suffix removed; Camera
     * and Trip lie under it.
     */
    private File root() {
        return new File(device.picture.getParentFile(), device.picture.getName().replace("-lens.jpg", ""));
    }

    /**
     * Reduces beans to file names so that order can be compared with List.of.
     */
    private static List<String> names(List<MediaBean> beans) {
        List<String> names = new ArrayList<>();
        for (MediaBean bean : beans) {
            names.add(new File(bean.path).getName());
        }
        return names;
    }

    /**
     * Like a pager page lookup fixed at position 0: waits until the photos page's list has an
     * adapter, then returns that list.
     */
    private static RecyclerView photos(GalleryActivity gallery) throws Exception {
        String tag = "android:switcher:" + R.id.gallery_view_pager + ":0";
        DeviceRule.await(() -> {
            Fragment page = gallery.getSupportFragmentManager().findFragmentByTag(tag);
            return page != null && page.getView() != null && ((RecyclerView) page.getView()).getAdapter() != null;
        });
        return (RecyclerView) gallery.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * A RecyclerView has holders only for attached rows, so the list scrolls and lays out before
     * the lookup; the assertion names the position if the row is still missing.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " shown", holder);
        return holder.itemView;
    }

    /** The selection mark of a photo row: its count, or "" when hidden. */
    private static String mark(RecyclerView list, int position) {
        TextView mark = row(list, position).findViewById(R.id.item_media_mark);
        return mark.getVisibility() == View.VISIBLE ? mark.getText().toString() : "";
    }

    private static String count(Activity gallery) {
        return ((TextView) gallery.findViewById(R.id.select_count_tips)).getText().toString();
    }

    /**
     * Returns the resource the OK button's background was created from: the grey choice drawable
     * while the selection cannot be confirmed, and the ok drawable once it can.
     */
    private static int okBackground(Activity gallery) {
        return shadowOf(gallery.findViewById(R.id.select_ok).getBackground()).getCreatedFromResId();
    }

    @Test
    public void mediaLoaderReadsPhotosAlbumsAndFoldersNewestFirstAndDeletes() throws Exception {
        File root = root();
        // A photo in a subfolder of Camera forms a third album and shows that folder queries leave
        // nested folders out.
        File sub = DeviceRule.photo(new File(root, "Camera/old/x.jpg"), Color.GRAY, 50, 50);
        // Modification times a thousand seconds apart order the photos red, green, blue, x from
        // oldest to newest.
        long t = 1_600_000_000_000L;
        new File(root, "Camera/red.jpg").setLastModified(t);
        new File(root, "Camera/green.jpg").setLastModified(t + 1000_000);
        new File(root, "Trip/blue.jpg").setLastModified(t + 2000_000);
        sub.setLastModified(t + 3000_000);
        Context context = RuntimeEnvironment.getApplication();

        List<MediaBean> all = MediaLoader.loadMedia(context, null);
        // Newest first, so x, blue, green, red.
        assertEquals(List.of("x.jpg", "blue.jpg", "green.jpg", "red.jpg"), names(all));
        MediaBean red = all.get(3);
        // red is 120 by 160, and its date equals its modification time t in milliseconds.
        assertEquals(120, red.width);
        assertEquals(160, red.height);
        assertEquals(t, red.date);
        assertTrue(red.uri.toString().startsWith("content://media/external/images/media/"));

        List<MediaItem> albums = MediaLoader.loadAlbums(context);
        // Three albums; index 2 is Camera, whose cover is its newest photo, green.
        assertEquals(3, albums.size());
        MediaItem camera = albums.get(2);
        assertEquals("Camera", camera.getName());
        assertEquals("green.jpg", new File(camera.getMedia().path).getName());
        assertEquals(List.of("green.jpg", "red.jpg"), names(MediaLoader.loadAlbumMedia(context, camera.getLabel())));
        // loadMedia with an album label filters to that album, as loadAlbumMedia does.
        assertEquals(List.of("blue.jpg"), names(MediaLoader.loadMedia(context, albums.get(1).getLabel())));
        // A folder's photos leave out its subfolders'.
        assertEquals(List.of("green.jpg", "red.jpg"),
                names(MediaLoader.queryByDir(context, new File(root, "Camera").getAbsolutePath())));
        // A null directory lists all four photos.
        assertEquals(4, MediaLoader.queryByDir(context, null).size());

        // A photo the app saves joins its album, newest first.
        File saved = DeviceRule.photo(new File(root, "Camera/saved.jpg"), Color.CYAN, 80, 60);
        // The saved file is registered with date t + 4000000, newer than every other photo, so it
        // heads the Camera album.
        assertNotNull(CameraUtils.insertImage(context, saved, "image/jpeg", t + 4000_000, null, 0, 80, 60));
        assertEquals(List.of("saved.jpg", "green.jpg", "red.jpg"), names(MediaLoader.loadAlbumMedia(context, camera.getLabel())));

        MediaBean green = all.get(2);
        // deleteMedia removes the file and its entry and returns true; a second delete of the same
        // bean returns false.
        assertTrue(MediaLoader.deleteMedia(context, green));
        assertFalse(new File(green.path).exists());
        assertEquals(List.of("saved.jpg", "red.jpg"), names(MediaLoader.loadAlbumMedia(context, camera.getLabel())));
        assertFalse(MediaLoader.deleteMedia(context, green));
    }

    @Test
    public void collageSelectionMarksPicksAndRemovesThemFromTheStrip() throws Exception {
        Activity home = home();
        home.findViewById(R.id.btn_collage).performClick();
        GalleryActivity gallery = (GalleryActivity) DeviceRule.next(home);
        RecyclerView photos = photos(gallery);
        RecyclerView strip = gallery.findViewById(R.id.selected_content_recycler_view);
        int red = photoAt(photos, "red.jpg");
        // With nothing picked, OK shows the grey drawable.
        assertEquals(R.drawable.btn_collage_choice_grey, okBackground(gallery));

        // The same photo may be picked twice; its mark counts the picks.
        tap(photos, red);
        // The second tap on red adds a second pick instead of unpicking, so the count, the mark
        // and the strip all show 2.
        tap(photos, red);
        assertEquals(gallery.getString(R.string.gallery_select_tips_4, "2"), count(gallery));
        assertEquals("2", mark(photos, red));
        assertEquals(2, strip.getAdapter().getItemCount());
        assertEquals(R.drawable.btn_collage_ok, okBackground(gallery));

        // A tap on the strip removes that pick; a second tap while it animates out is ignored.
        View first = row(strip, 0);
        View second = row(strip, 1);
        first.performClick();
        // This click comes while the first removal animates, so it is ignored and the count drops
        // only to 1.
        second.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(gallery.getString(R.string.gallery_select_tips_4, "1"), count(gallery));
        assertEquals("1", mark(photos, red));
        // After 400 ms the animation is over and the last pick can be removed, which leaves no
        // mark and a grey OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        tap(strip, 0);
        assertEquals(gallery.getString(R.string.gallery_select_tips_4, "0"), count(gallery));
        assertEquals("", mark(photos, red));
        assertEquals(R.drawable.btn_collage_choice_grey, okBackground(gallery));

        // OK with nothing picked opens nothing.
        gallery.findViewById(R.id.select_ok).performClick();
        // getNextStartedActivity consumes launches, so null means OK started nothing.
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // The collage editor hands back its photo list (here without red): the selection follows.
        int blue = photoAt(photos, "blue.jpg");
        tap(photos, red);
        tap(photos, blue);
        gallery.findViewById(R.id.select_ok).performClick();
        // The launch intent serves as the key for receiveResult.
        Intent toCollage = shadowOf(gallery).getNextStartedActivity();
        ArrayList<MediaBean> back = new ArrayList<>();
        back.add((MediaBean) ((BaseListAdapter<?>) photos.getAdapter()).getItem(blue));
        // The returned select_path_list replaces the selection: red is dropped and blue stays with
        // mark 1.
        shadowOf(gallery).receiveResult(toCollage, Activity.RESULT_OK, new Intent().putExtra("select_path_list", back));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(gallery.getString(R.string.gallery_select_tips_4, "1"), count(gallery));
        assertEquals("", mark(photos, red));
        assertEquals("1", mark(photos, blue));
    }

    @Test
    public void templateModeTakesExactlyTheTemplatesCountAndNeedsTheTemplate() throws Exception {
        Activity home = home();
        // A template that is not installed: the gallery closes.
        GalleryActivity.startForTemplate(home, TRIO, null);
        // Without the template installed, the started gallery finishes at once.
        assertTrue(DeviceRule.next(home).isFinishing());

        // Queues the template download from the package's server path, then waits until
        // LocalResManager knows the template.
        ResDownloadManager.getInstance().enqueueDownload(LocalResManager.ResType.TEMPLATE,
                ServerUrls.resolve("/package/" + TRIO), TRIO, null);
        DeviceRule.await(() -> LocalResManager.getInstance().getTemplate(TRIO) != null);
        GalleryActivity.startForTemplate(home, TRIO, null);
        GalleryActivity gallery = (GalleryActivity) DeviceRule.next(home);
        assertFalse(gallery.isFinishing());
        RecyclerView photos = photos(gallery);
        // Two picks of three leave OK grey; the third turns it to the ok drawable.
        tap(photos, 0);
        tap(photos, 1);
        assertEquals(R.drawable.btn_collage_choice_grey, okBackground(gallery));
        tap(photos, 2);
        assertEquals(R.drawable.btn_collage_ok, okBackground(gallery));

        // A fourth pick is refused.
        tap(photos, 0);
        // A fourth tap, even on a photo already picked, is refused with tips_5 at the limit of 3,
        // and the count stays at 3.
        assertEquals(gallery.getString(R.string.gallery_select_tips_5, "3"), ShadowToast.getTextOfLatestToast());
        assertEquals(gallery.getString(R.string.gallery_select_tips_4, "3"), count(gallery));
    }

    @Test
    public void singlePicksReturnThePhotoToTheirCaller() throws Exception {
        Activity caller = home();
        // Each starter opens a single-pick gallery with its own request code.
        List<Runnable> starts = List.of(
                () -> GalleryActivity.startForCollageResult(caller, 1),
                () -> GalleryActivity.startForAddResult(caller, 2),
                () -> GalleryActivity.startForTemplateChangeResult(caller, 3));
        for (Runnable start : starts) {
            start.run();
            GalleryActivity gallery = (GalleryActivity) DeviceRule.next(caller);
            // The single-pick modes hide the selection panel.
            assertEquals(View.GONE, gallery.findViewById(R.id.media_select_content).getVisibility());
            RecyclerView photos = photos(gallery);
            int blue = photoAt(photos, "blue.jpg");
            tap(photos, blue);
            assertTrue(gallery.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
            // Each mode finishes with RESULT_OK and returns the tapped bean as change_media_bean.
            MediaBean picked = shadowOf(gallery).getResultIntent().getParcelableExtra("change_media_bean");
            assertEquals(((BaseListAdapter<?>) photos.getAdapter()).getItem(blue), picked);
        }
    }

    @Test
    public void withoutStorageTheGalleryShowsItsTipAndListsNothing() throws Exception {
        // Denying both storage permissions on the application makes the gallery ask when it
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = home();
        home.findViewById(R.id.btn_gallery).performClick();
        GalleryActivity gallery = (GalleryActivity) DeviceRule.next(home);
        String[] asked = shadowOf(gallery).getLastRequestedPermission().requestedPermissions;
        // Only WRITE_EXTERNAL_STORAGE is requested.
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE), List.of(asked));

        // The user refuses.
        gallery.onRequestPermissionsResult(shadowOf(gallery).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        // The refusal shows the permission tip as a toast.
        assertEquals(gallery.getString(R.string.tips_of_gallery_permission), ShadowToast.getTextOfLatestToast());
        // Nothing loads: half a second of background work brings no rows.
        long until = System.currentTimeMillis() + 500;
        // Half a second of polling lets background work run, after which the grid must still be
        // empty or have no adapter.
        DeviceRule.await(() -> System.currentTimeMillis() > until);
        Fragment page = gallery.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.gallery_view_pager + ":0");
        RecyclerView grid = (RecyclerView) page.getView();
        // Either no adapter or an empty one counts as listing nothing.
        assertTrue(grid.getAdapter() == null || grid.getAdapter().getItemCount() == 0);
    }
}
