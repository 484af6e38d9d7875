/*
 * Drives the gallery and photo viewer end to end under Robolectric, starting from the home screen,
 * another app's intent or a direct start. Each test taps through views, then follows each launch
 * with DeviceRule.next to inspect the next screen and its intent extras. The helpers chain so that
 * a test reaches a ready photo or album grid before it taps: homeAfter clicks a home button,
 * galleryFrom follows that click to the gallery, and page waits for a pager page's list. Counts
 * such as three photos and two albums come from the per-test fixture held by the DeviceRule field.
 */
package com.velvoro.module.gallery;

import static com.velvoro.module.DeviceRule.home;
import static com.velvoro.module.DeviceRule.layout;
import static com.velvoro.module.DeviceRule.photoAt;
import static com.velvoro.module.DeviceRule.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvoro.module.DeviceRule;
import com.velvoro.module.collage.activity.CollageActivity;
import com.velvoro.module.edit.activity.EditPhotoActivity;
import com.velvoro.module.edit.activity.PreviewPictureActivity;
import com.velvoro.module.edit.bean.MediaBean;
import com.velvoro.module.edit.bean.MediaItem;
import com.velvoro.module.gallery.activity.GalleryActivity;
import com.velvoro.module.main.activity.MainActivity;
import com.velvoro.module.store.view.StoreDownloadButton;
import com.velvoro.module.store.view.EventSelectRelativeLayout;
import com.velvoro.module.template.activity.TemplateActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photo.editor.pro.selfie.R;
import unnamed.BaseListAdapter;
import unnamed.MediaLoader;

/**
 * The gallery's and the photo viewer's jobs, reached from the home (or another app's intent) by
 * taps, on the device of DeviceRule: Camera (red, green) and Trip (blue).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryJobsTest {
    /**
     * JUnit applies this rule around every test, so each test sees the fixture's three photos in
     * two albums; its picture field also locates the folder the collage test adds photos to.
     */
    @Rule
    public DeviceRule device = new DeviceRule();

    /**
     * Tool data put into the router link; the editor must receive it unchanged as
     * intent_type_extra.
     */
    private static final String FILTER = "photo.editor.pro.selfie.filter.warm";
    /**
     * Package name of the store template that takes three photos; it finds the template's store
     * row and is checked on the template editor's intent.
     */
    private static final String TRIO = "photo.editor.pro.selfie.template.trio";

    /** The home after a tap on one of its buttons. */
    private static Activity homeAfter(int button) {
        // The home itself is returned rather than the screen it starts, so callers pass it to
        // DeviceRule.next to reach what the click launched.
        Activity home = home();
        home.findViewById(button).performClick();
        return home;
    }

    /** Taps a home button and opens the gallery it starts. */
    private static GalleryActivity galleryFrom(int button) throws Exception {
        // The cast throws ClassCastException at once if the button starts something other than the
        // gallery.
        return (GalleryActivity) DeviceRule.next(homeAfter(button));
    }

    /** The grid of a pager page (0 photos, 1 albums), once it holds its rows. */
    private static RecyclerView page(GalleryActivity gallery, int position) throws Exception {
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so a page
        // can be found without holding the adapter.
        String tag = "android:switcher:" + R.id.gallery_view_pager + ":" + position;
        // The fragment, its view and the list's adapter may not all exist yet, so polling until
        // all three are non-null keeps the lookup below from dereferencing null.
        DeviceRule.await(() -> {
            Fragment page = gallery.getSupportFragmentManager().findFragmentByTag(tag);
            return page != null && page.getView() != null
                    && ((RecyclerView) page.getView()).getAdapter() != null;
        });
        // The fragment is looked up again because the lambda's local is out of scope here; the
        // page's view is the RecyclerView itself.
        return (RecyclerView) gallery.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * activity has no view with that id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The plain gallery lists every photo, groups them into albums, and opens an album as a
     * sub-list that back closes.
     */
    @Test
    public void galleryListsPhotosAndAlbumsAndOpensAnAlbum() throws Exception {
        GalleryActivity gallery = galleryFrom(R.id.btn_gallery);
        RecyclerView photos = page(gallery, 0);
        // Three rows: red and green from Camera plus blue from Trip.
        assertEquals(3, photos.getAdapter().getItemCount());

        ((ViewGroup) gallery.findViewById(R.id.gallery_tab_layout)).getChildAt(1).performClick();
        // A click on the second tab moves the pager to position 1, whose page is then awaited like
        // the photos page.
        RecyclerView albums = page(gallery, 1);
        BaseListAdapter<?> albumAdapter = (BaseListAdapter<?>) albums.getAdapter();
        assertEquals(2, albumAdapter.getItemCount());
        // The test does not rely on album order, so Trip's index is read from the adapter: index 0
        // if item 0 is named Trip, otherwise 1.
        int trip = ((MediaItem) albumAdapter.getItem(0)).getName().equals("Trip") ? 0 : 1;
        tap(albums, trip);

        // Opening an album puts its name in the subtitle and adds a fragment tagged
        // tag_sub_albums.
        assertEquals("Trip", text(gallery, R.id.gallery_sub_title));
        Fragment sub = gallery.getSupportFragmentManager().findFragmentByTag("tag_sub_albums");
        // sub is captured once, before the wait, so only its list's adapter has to appear.
        DeviceRule.await(() -> ((RecyclerView) sub.getView()).getAdapter() != null);
        BaseListAdapter<?> subAdapter = (BaseListAdapter<?>) ((RecyclerView) sub.getView()).getAdapter();
        assertEquals(1, subAdapter.getItemCount());
        // Trip holds only blue, so the sub-list has one row whose path ends in Trip/blue.jpg.
        assertTrue(((MediaBean) subAdapter.getItem(0)).path.endsWith("Trip/blue.jpg"));

        // Back closes the album, not the gallery.
        gallery.findViewById(R.id.gallery_back).performClick();
        // Idling the main looper runs the queued fragment removal before the checks below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(gallery.isFinishing());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.gallery_view_pager).getVisibility());
        // The album fragment is gone and the pager is visible again, so back removed only the
        // album level.
        assertNull(gallery.getSupportFragmentManager().findFragmentByTag("tag_sub_albums"));
    }

    @Test
    public void bodyPickOpensTheEditorWithThatPhoto() throws Exception {
        // The body button opens the gallery in a mode where a single pick goes straight to the
        // editor.
        GalleryActivity gallery = galleryFrom(R.id.btn_body);
        RecyclerView photos = page(gallery, 0);
        tap(photos, photoAt(photos, "green.jpg"));

        Activity editor = DeviceRule.next(gallery);
        assertTrue(editor instanceof EditPhotoActivity);
        MediaBean photo = editor.getIntent().getParcelableExtra("media_bean");
        assertTrue(photo.path.endsWith("Camera/green.jpg"));
        // The editor receives its tool as edit_func, here the view id of the beauty bar; the
        // default -1 makes a missing extra fail the assertion.
        assertEquals(R.id.view_beauty_bar, editor.getIntent().getIntExtra("edit_func", -1));
    }

    @Test
    public void routerLinkOpensTheEditorWithItsToolAndData() throws Exception {
        Activity home = home();
        // The link's query carries the tool as a resource id number in edit_func and its data in
        // edit_func_data.
        home.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "router://camera-selfie/Gallery?edit_func=" + R.id.filter_bar + "&edit_func_data=" + FILTER + "&")));
        // The link resolves to the gallery, so the home's next launch is a GalleryActivity.
        GalleryActivity gallery = (GalleryActivity) DeviceRule.next(home);
        RecyclerView photos = page(gallery, 0);
        tap(photos, photoAt(photos, "blue.jpg"));

        Activity editor = DeviceRule.next(gallery);
        assertTrue(editor instanceof EditPhotoActivity);
        assertTrue(((MediaBean) editor.getIntent().getParcelableExtra("media_bean")).path.endsWith("blue.jpg"));
        assertEquals(R.id.filter_bar, editor.getIntent().getIntExtra("edit_func", -1));
        // The link's edit_func_data reaches the editor as intent_type_extra.
        assertEquals(FILTER, editor.getIntent().getStringExtra("intent_type_extra"));

        // A link whose tool is not a number only browses: a pick opens the viewer.
        home.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("router://camera-selfie/Gallery?edit_func=body&edit_func_data=x&")));
        GalleryActivity browse = (GalleryActivity) DeviceRule.next(home);
        RecyclerView all = page(browse, 0);
        tap(all, 0);
        // Because body is not a number, no tool is set, and the pick falls back to the viewer, as
        // in the plain gallery.
        assertTrue(DeviceRule.next(browse) instanceof PreviewPictureActivity);
    }

    @Test
    public void collageRefusesA13thPhotoAndHandsTheSelectionToTheCollageEditor() throws Exception {
        // The photo root is the sibling of the rule's picture, named after that picture with the
        // -lens.jpg suffix removed; Camera lies inside it.
        File camera = new File(device.picture.getParentFile(),
                device.picture.getName().replace("-lens.jpg", "") + "/Camera");
        // Eleven new photos plus the fixture's three make 14, one more than needed to try a pick
        // past the limit of 12; each gets a different red, so the files differ.
        for (int i = 0; i < 11; i++) {
            DeviceRule.photo(new File(camera, "more" + i + ".jpg"), Color.rgb(20 * i, 0, 0), 100, 100);
        }
        GalleryActivity gallery = galleryFrom(R.id.btn_collage);
        RecyclerView photos = page(gallery, 0);
        assertEquals(14, photos.getAdapter().getItemCount());
        for (int i = 0; i < 12; i++) {
            tap(photos, i);
        }
        // gallery_select_tips_4 formats the running count, which is now 12.
        assertEquals(gallery.getString(R.string.gallery_select_tips_4, "12"), text(gallery, R.id.select_count_tips));

        // The 13th tap is refused with the tips_5 toast naming the limit, and the count stays at
        // 12.
        tap(photos, 12);
        assertEquals(gallery.getString(R.string.gallery_select_tips_5, "12"), ShadowToast.getTextOfLatestToast());
        assertEquals(gallery.getString(R.string.gallery_select_tips_4, "12"), text(gallery, R.id.select_count_tips));

        gallery.findViewById(R.id.select_ok).performClick();
        Activity collage = DeviceRule.next(gallery);
        assertTrue(collage instanceof CollageActivity);
        ArrayList<MediaBean> handed = collage.getIntent().getParcelableArrayListExtra("media_bean");
        assertEquals(12, handed.size());
        // The handed list keeps pick order: the first photo tapped comes first.
        assertEquals(((BaseListAdapter<?>) photos.getAdapter()).getItem(0), handed.get(0));
    }

    /** The store row of a package, found in the shown store page. */
    private static View storeRow(Activity store, String pkg) {
        // The decor view is laid out first, so that the store rows exist and report isShown.
        layout(store.getWindow().getDecorView());
        List<View> found = new ArrayList<>();
        collect(store.getWindow().getDecorView(), pkg, found);
        // Returns the first shown match in depth-first order, or null so that await keeps polling.
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * A depth-first walk of the view tree that collects only shown EventSelectRelativeLayouts with
     * a matching package name, so hidden copies of a row are not counted.
     */
    private static void collect(View view, String pkg, List<View> found) {
        if (view instanceof EventSelectRelativeLayout && pkg.equals(((EventSelectRelativeLayout) view).getPkgName())
                && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), pkg, found);
            }
        }
    }

    /**
     * Home, then Template, then the store's Trio: the template is downloaded, applied, and then
     * the gallery asks for exactly its photo count.
     */
    @Test
    public void templateModeAsksForTheTemplatesCount() throws Exception {
        // Home > Template > the store's Trio (3 photos): get it, then apply it.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The home is built through a controller so it can be paused and stopped once the store is
        // in front.
        home.get().findViewById(R.id.btn_template).performClick();
        Activity store = DeviceRule.next(home.get());
        home.pause().stop();
        // The row is searched again on every poll and every use, because the store list may
        // rebuild its views.
        DeviceRule.await(() -> storeRow(store, TRIO) != null);
        // The first click on the download button starts the download.
        storeRow(store, TRIO).findViewById(R.id.download_btn).performClick();
        // Waits until the button reports state 2; the second click on the same button then applies
        // the template and opens the gallery.
        DeviceRule.await(() -> ((StoreDownloadButton) storeRow(store, TRIO).findViewById(R.id.download_btn)).getState() == 2);
        storeRow(store, TRIO).findViewById(R.id.download_btn).performClick();
        GalleryActivity gallery = (GalleryActivity) DeviceRule.next(store);
        // Screens left open by earlier tests may answer the apply too: forget their launches.
        while (shadowOf(gallery).getNextStartedActivity() != null) {
        }

        // The left tip states the template's photo count, 3, set off by spaces.
        assertTrue(text(gallery, R.id.select_count_tips_left).contains(" 3 "));
        RecyclerView photos = page(gallery, 0);
        tap(photos, 0);
        tap(photos, 1);
        // Two of three: OK asks for the count and opens nothing.
        gallery.findViewById(R.id.select_ok).performClick();
        // With fewer picks than the template needs, OK shows the tips_6 toast with the count and
        // starts nothing.
        assertEquals(gallery.getString(R.string.gallery_select_tips_6, "3"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // The third pick completes the set, so OK launches the template editor with the package
        // name and the three photos.
        tap(photos, 2);
        gallery.findViewById(R.id.select_ok).performClick();
        Activity editor = DeviceRule.next(gallery);
        assertTrue(editor instanceof TemplateActivity);
        assertEquals(TRIO, editor.getIntent().getStringExtra("template_pkg_name"));
        assertEquals(3, editor.getIntent().getParcelableArrayListExtra("media_bean").size());
    }

    @Test
    public void getContentReturnsThePickedUri() throws Exception {
        Activity other = home();
        // Another app asks for an openable image with request code 7, which opens the gallery as a
        // one-shot picker.
        other.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE), 7);
        GalleryActivity gallery = (GalleryActivity) DeviceRule.next(other);
        RecyclerView photos = page(gallery, 0);
        int red = photoAt(photos, "red.jpg");
        // The uri is read from the adapter before the tap, because the tap finishes the gallery.
        Uri picked = ((MediaBean) ((BaseListAdapter<?>) photos.getAdapter()).getItem(red)).uri;
        tap(photos, red);

        // A single tap finishes the gallery with RESULT_OK and the photo's MediaStore content uri
        // as the data.
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(picked, shadowOf(gallery).getResultIntent().getData());
        assertTrue(picked.toString().startsWith("content://media/external/images/media/"));
    }

    @Test
    public void viewerDeletesAPhotoAfterConfirming() throws Exception {
        GalleryActivity gallery = galleryFrom(R.id.btn_gallery);
        RecyclerView photos = page(gallery, 0);
        int green = photoAt(photos, "green.jpg");
        // The file is kept from before the deletion, so its presence on disk can be checked
        // afterwards.
        File file = new File(((MediaBean) ((BaseListAdapter<?>) photos.getAdapter()).getItem(green)).path);
        tap(photos, green);

        Activity viewer = DeviceRule.next(gallery);
        assertTrue(viewer instanceof PreviewPictureActivity);
        // The title reads position/total; waiting for /3 makes sure the viewer has loaded the
        // whole list.
        DeviceRule.await(() -> text(viewer, R.id.photo_preview_title).endsWith("/3"));
        // The position is one-based: for example, adapter index 1 shows 2/3.
        assertEquals((green + 1) + "/3", text(viewer, R.id.photo_preview_title));

        // "No" keeps the photo.
        viewer.findViewById(R.id.photo_preview_delete).performClick();
        // getLatestDialog returns the confirmation that the delete button opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button leaves both the file and the total of three in place.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(file.exists());
        assertTrue(text(viewer, R.id.photo_preview_title).endsWith("/3"));

        viewer.findViewById(R.id.photo_preview_delete).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the confirmation the file is gone, the title's total drops to 2, MediaLoader lists
        // two photos, and the viewer stays open.
        assertFalse(file.exists());
        assertTrue(text(viewer, R.id.photo_preview_title).endsWith("/2"));
        List<MediaBean> left = MediaLoader.loadMedia(viewer, null);
        assertEquals(2, left.size());
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void viewerActsOnThePhotoShownAndFindsNothingToDeleteInAnEmptyFolder() throws Exception {
        Activity home = home();
        // A bean whose path is in no folder with photos gives a viewer with nothing to show; that
        // viewer is used for the delete check at the end.
        MediaBean gone = new MediaBean();
        gone.path = "/nowhere/gone.jpg";
        PreviewPictureActivity.start(home, gone, false);
        Activity empty = DeviceRule.next(home);

        // A photo the folder's listing does not hold yet: the first page shows and is edited.
        String dir = new File(MediaLoader.loadMedia(home, null).get(0).path).getParent();
        // The path is placed in the folder of the first loaded photo, under a name that the
        // folder's listing does not hold.
        MediaBean unlisted = new MediaBean();
        unlisted.path = dir + "/new.jpg";
        unlisted.uri = Uri.fromFile(new File(unlisted.path));
        PreviewPictureActivity.start(home, unlisted, false);
        Activity viewer = DeviceRule.next(home);
        List<MediaBean> listed = MediaLoader.queryByDir(home, dir);
        // The viewer shows the folder's listing, so the title is 1/ followed by the listing size;
        // the unlisted bean is not counted.
        DeviceRule.await(() -> text(viewer, R.id.photo_preview_title).equals("1/" + listed.size()));
        viewer.findViewById(R.id.photo_preview_edit).performClick();
        // Edit hands over the photo on screen, the listing's first, not the bean the viewer was
        // started with.
        assertEquals(listed.get(0), shadowOf(viewer).getNextStartedActivity().getParcelableExtra("media_bean"));

        // Confirming a delete in the empty viewer runs to idle without finishing it.
        empty.findViewById(R.id.photo_preview_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DeviceRule.idle();
        assertFalse(empty.isFinishing());
    }
}
