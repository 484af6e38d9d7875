/*
 * Drives the store end to end in Robolectric with native graphics. Each test starts at
 * MainActivity, taps Store, and then taps through catalogue tabs, detail screens, download
 * buttons, the unlock dialog and the local resource manager, checking both the screens and
 * LocalResManager's records. Views are found by their visible text and tapped at their nearest
 * clickable ancestor, and after every tap the main looper advances while frames are drawn. Before
 * each test, resetSingletons clears singletons and download folders. Network state is set through
 * the ConnectivityManager shadow, and helpers start or restart StandInServer on the port taken
 * from server_url.
 */
package com.velvoro.module.store;

import static com.velvoro.module.DeviceRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.green.download.DLDownLoadManager;
import com.green.progressroundbutton.AnimDownloadProgressButton;
import com.green.utils.FileUtils;
import com.velvoro.module.DeviceRule;
import com.velvoro.module.db.AppDatabase;
import com.velvoro.module.db.FilterEntity;
import com.velvoro.module.db.StickerEntity;
import com.velvoro.module.db.ResourceRecord;
import com.velvoro.module.gallery.activity.GalleryActivity;
import com.velvoro.module.main.activity.MainActivity;
import com.velvoro.module.store.activity.FilterDetailActivity;
import com.velvoro.module.store.activity.LocalResManagerActivity;
import com.velvoro.module.store.activity.StickerDetailActivity;
import com.velvoro.module.store.activity.StoreActivity;
import com.velvoro.module.store.activity.TemplateDetailActivity;
import com.velvoro.module.store.view.StoreDownloadButton;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import photo.editor.pro.selfie.R;
import server.StandInServer;
import unnamed.ServerUrls;

/**
 * The store's jobs, each reached as a user does: the home's Store button, then taps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreJobsTest {
    @Rule
    public DeviceRule device = new DeviceRule();

    /**
     * The package name the sticker gallery intent must carry after Clouds is applied.
     */
    static final String CLOUDS = "photo.editor.pro.selfie.sticker.clouds";

    /**
     * Runs before every test, so each one starts with empty download folders and no singletons
     * built.
     */
    @Before
    public void freshInstall() throws Exception {
        resetSingletons();
    }

    /**
     * The tabs must appear in the order Stickers, Filters, Templates. text only finds views
     * visible on screen, so the Warm filter is absent until the Filters tab is selected.
     */
    @Test
    public void theStoreListsTheCataloguesTabsAndItems() throws Exception {
        StoreActivity store = openStore();
        assertEquals(List.of("Stickers", "Filters", "Templates"), tabTitles(store));
        assertNotNull(text(store, "Clouds"));
        assertNotNull(text(store, "Hearts"));
        assertNull(text(store, "Warm"));

        tap(text(store, "Filters"));
        assertNotNull(text(store, "Warm"));
        assertNotNull(text(store, "Mono"));
        tap(text(store, "Templates"));
        assertNotNull(text(store, "Duo"));
        assertNotNull(text(store, "Trio"));
    }

    @Test
    public void offlineTheStoreShowsNoNetworkAndTryAgainReloads() throws Exception {
        // Both the server and the network are down before home opens, so the store's first load
        // fails.
        StandInServer.stop();
        setNetwork(false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(home.findViewById(R.id.btn_store));
        StoreActivity store = (StoreActivity) DeviceRule.next(home);
        // The empty tips view is polled for; the no-network content inside it is then checked, and
        // no tabs must exist.
        await(() -> store.findViewById(R.id.empty_tips_view).isShown());
        assertTrue(store.findViewById(R.id.no_network_tips_content).isShown());
        assertTrue(tabTitles(store).isEmpty());

        // the mistake: Try again while still offline only says so
        tap(store.findViewById(R.id.try_again_view));
        assertEquals(store.getString(R.string.store_loading_msg_2), ShadowToast.getTextOfLatestToast());
        assertTrue(store.findViewById(R.id.empty_tips_view).isShown());

        // Both the network and the server are restored before the second Try again, which loads
        // three tabs and hides the empty content.
        setNetwork(true);
        startServer();
        tap(store.findViewById(R.id.try_again_view));
        await(() -> tabTitles(store).size() == 3);
        assertFalse(store.findViewById(R.id.empty_content_view).isShown());
        assertNotNull(text(store, "Hearts"));
    }

    @Test
    public void aStickerDownloadsFromItsDetailScreenAndApplyOpensTheGallery() throws Exception {
        StoreActivity store = openStore();
        tap(text(store, "Clouds"));
        StickerDetailActivity detail = (StickerDetailActivity) DeviceRule.next(store);
        // the mistake: a download without network only says so
        setNetwork(false);
        StoreDownloadButton button = detail.findViewById(R.id.download_btn);
        tap(button);
        assertEquals(detail.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
        // State 0 is the idle state; download later expects 1 while downloading and 2 once done.
        assertEquals(0, button.getState());
        setNetwork(true);

        download(detail);
        tap(button);
        GalleryActivity gallery = showsPhotos(DeviceRule.next(store));
        // The sticker is passed in the intent's data URI: edit_func holds the sticker bar's view
        // id as a decimal string, and edit_func_data holds the package name.
        assertEquals(String.valueOf(R.id.sticker_choose_bar), gallery.getIntent().getData().getQueryParameter("edit_func"));
        assertEquals(CLOUDS, gallery.getIntent().getData().getQueryParameter("edit_func_data"));
    }

    @Test
    public void aFilterDownloadsFromItsDetailScreenAndApplyOpensTheGallery() throws Exception {
        StoreActivity store = openStore();
        tap(text(store, "Filters"));
        tap(text(store, "Warm"));
        FilterDetailActivity detail = (FilterDetailActivity) DeviceRule.next(store);
        // download returns the button in its Apply state, and tapping it opens the gallery.
        tap(download(detail));
        GalleryActivity gallery = showsPhotos(DeviceRule.next(store));
        assertEquals(String.valueOf(R.id.filter_bar), gallery.getIntent().getData().getQueryParameter("edit_func"));
        assertEquals("photo.editor.pro.selfie.filter.warm", gallery.getIntent().getData().getQueryParameter("edit_func_data"));
    }

    @Test
    public void aTemplateDownloadsFromItsDetailScreenAndApplyOpensTheGalleryForIt() throws Exception {
        StoreActivity store = openStore();
        tap(text(store, "Templates"));
        tap(text(store, "Trio"));
        TemplateDetailActivity detail = (TemplateDetailActivity) DeviceRule.next(store);
        // The Trio template's detail screen shows its photo count.
        assertNotNull(text(detail, "3 photos"));
        tap(download(detail));
        GalleryActivity gallery = showsPhotos(DeviceRule.next(store));
        // Templates are passed as intent extras, not in the URI: is_template is true and
        // data_template_pkg_name holds the package name.
        assertTrue(gallery.getIntent().getBooleanExtra("is_template", false));
        assertEquals("photo.editor.pro.selfie.template.trio", gallery.getIntent().getStringExtra("data_template_pkg_name"));
    }

    @Test
    public void aLockedPackageStaysLockedWhenTheAdGrantsNoReward() throws Exception {
        StoreActivity store = openStore();
        tap(text(store, "Filters"));
        tap(text(store, "Mono"));
        FilterDetailActivity detail = (FilterDetailActivity) DeviceRule.next(store);
        StoreDownloadButton button = detail.findViewById(R.id.download_btn);
        // store_download_btn_2 is the label a locked package shows, unlike the
        // store_download_btn_3 label that download expects.
        assertEquals(detail.getString(R.string.store_download_btn_2), label(button));
        tap(button);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        // Nothing grants the pending reward here, so unlock closes the guide without a reward: the
        // state stays 0, the label stays locked, and no filter record appears.
        tap(guide.findViewById(R.id.unlock_btn));
        assertFalse(guide.isShowing());
        assertEquals(0, button.getState());
        assertEquals(detail.getString(R.string.store_download_btn_2), label(button));
        assertFalse(RewardManager.getInstance().isRewardedPkg("photo.editor.pro.selfie.filter.mono"));
        assertNull(LocalResManager.getInstance().getFilter("photo.editor.pro.selfie.filter.mono"));
    }

    @Test
    public void theLocalManagerListsDeletesAfterConfirmingAndKeepsANewOrder() throws Exception {
        fetch(LocalResManager.ResType.FILTER, "photo.editor.pro.selfie.filter.warm");
        fetch(LocalResManager.ResType.TEMPLATE, "photo.editor.pro.selfie.template.duo");
        fetch(LocalResManager.ResType.TEMPLATE, "photo.editor.pro.selfie.template.trio");
        StoreActivity store = openStore();
        // The stickers Hearts and Stars are not fetched by this test, so it waits until
        // LocalResManager lists two stickers before opening the manager.
        await(() -> LocalResManager.getInstance().getStickers().size() == 2);
        tap(store.findViewById(R.id.local_img));
        // The manager is opened from its started intent, and the controller is kept so its
        // lifecycle can be run by hand later.
        ActivityController<LocalResManagerActivity> first = open(store, LocalResManagerActivity.class);
        LocalResManagerActivity manager = first.get();
        assertEquals(List.of("Stickers", "Filters", "Templates"), tabTitles(manager));
        assertNotNull(text(manager, "Hearts"));
        assertNotNull(text(manager, "Stars"));

        // the mistake: No on the confirm keeps the filter; Yes deletes it
        tap(text(manager, "Filters"));
        // The row is kept so that the same delete button can be tapped again after No.
        View warm = rowOf(text(manager, "Warm"));
        tap(warm.findViewById(R.id.delete_img));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertNotNull(text(manager, "Warm"));
        tap(warm.findViewById(R.id.delete_img));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertNull(text(manager, "Warm"));
        assertNull(LocalResManager.getInstance().getFilter("photo.editor.pro.selfie.filter.warm"));

        tap(text(manager, "Templates"));
        // Trio is dragged onto Duo in the templates list, which puts Trio first.
        drag(manager, "Trio", "Duo");
        // back_img comes from com.orange.integral's R, not the app's.
        tap(manager.findViewById(com.orange.integral.R.id.back_img));
        assertTrue(manager.isFinishing());
        // Robolectric does not pause, stop or destroy an activity just because it finished, so the
        // controller does this. The test then polls until the stored template order is trio, then
        // duo.
        first.pause().stop().destroy();
        await(() -> names(LocalResManager.getInstance().getTemplates()).equals(
                List.of("photo.editor.pro.selfie.template.trio", "photo.editor.pro.selfie.template.duo")));
        // the store offers the deleted filter again
        tap(text(store, "Filters"));
        // store_download_btn_3 is the label that download expects before a package is fetched.
        assertEquals(store.getString(R.string.store_download_btn_3), label(buttonBeside(text(store, "Warm"))));

        tap(store.findViewById(R.id.local_img));
        LocalResManagerActivity again = open(store, LocalResManagerActivity.class).get();
        tap(text(again, "Templates"));
        // In a freshly opened manager, Trio's row lies above Duo's, so the new order was kept.
        assertTrue(rowOf(text(again, "Trio")).getTop() < rowOf(text(again, "Duo")).getTop());
    }

    // ---- the device and the stand-in server ----

    /**
     * A fresh install: Robolectric keeps the app's static singletons from one test to the next in
     * a JVM (catalogue, database, downloads, listeners, event bus), while each test has a new
     * Application and data folder, and the downloads folders stay those of the first test. Dropping
     * the singletons and the downloaded files makes each test start as a newly installed app.
     */
    static void resetSingletons() throws Exception {
        // Each download folder is deleted and recreated, so it exists and is empty.
        for (String dir : new String[]{ResPaths.stickerDir, ResPaths.filterDir, ResPaths.templateDir, ResPaths.dynamicStickerDir}) {
            FileUtils.deletePath(dir);
            new File(dir).mkdirs();
        }
        // The previous instance's database is closed before its reference is dropped, so no
        // connection from an earlier test stays open.
        Field database = AppDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        if (database.get(null) != null) {
            ((AppDatabase) database.get(null)).getDaoSession().getDatabase().close();
        }
        // Each class must keep its singleton in a static field named instance; otherwise
        // getDeclaredField throws and the test fails. Setting the field to null leaves no instance
        // from the earlier test.
        Class<?>[] holders = {ShopDataManager.class, AppDatabase.class, LocalResManager.class,
                ResDownloadManager.class, DLDownLoadManager.class, RewardManager.class};
        for (Class<?> holder : holders) {
            Field field = holder.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Clearing defaultInstance makes EventBus.getDefault build a new bus, so subscribers
        // registered in earlier tests receive nothing.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    static void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected installs a connected Wi-Fi NetworkInfo as the active network; not connected
        // sets it to null, leaving no active network.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static int port() {
        // The port comes from the server_url string resource; URI.getPort gives -1 when that URL
        // names no port.
        return URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
    }

    static void startServer() throws Exception {
        // The catalogue is served from stubs/server-data and packages from target/packages, both
        // relative to the working directory.
        StandInServer.start(port(), new File("stubs/server-data"), new File("target/packages"));
    }

    /** A change made to the stand-in server's catalogue. */
    interface CatalogueEdit {
        void apply(JSONObject catalogue) throws Exception;
    }

    /** Serves a copy of the stand-in server's data, its catalogue changed by the edit; returns the copy. */
    static Path serve(CatalogueEdit edit) throws Exception {
        // The data is copied to a new temp folder, with the packages under built, so the edit
        // never touches stubs/server-data.
        Path data = Files.createTempDirectory("store-data");
        copyTree(Paths.get("stubs/server-data"), data);
        copyTree(Paths.get("target/packages"), data.resolve("built"));
        Path file = data.resolve("catalogue.json");
        JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        edit.apply(catalogue);
        // The edited catalogue is written back over the copy, indented two spaces.
        Files.write(file, catalogue.toString(2).getBytes(StandardCharsets.UTF_8));
        // The running server is stopped first so the new one can take the same port.
        StandInServer.stop();
        StandInServer.start(port(), data.toFile(), data.resolve("built").toFile());
        return data;
    }

    private static void copyTree(Path from, Path to) throws IOException {
        // try-with-resources closes the stream and the directory handles Files.walk holds; the
        // cast lets for-each iterate it.
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // The relative path goes through toString so it resolves against to even when the
                // two paths belong to different file systems.
                Path target = to.resolve(from.relativize(path).toString());
                // Files.walk lists a directory before its contents, so each folder exists before
                // files are copied into it.
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    // REPLACE_EXISTING lets a file already present in the target be overwritten
                    // instead of failing.
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Downloads a package as the store does, without its screens. */
    static void fetch(LocalResManager.ResType type, String pkg) throws Exception {
        // With a null listener, the test polls LocalResManager for the record instead of waiting
        // on a callback.
        ResDownloadManager.getInstance().enqueueDownload(type, ServerUrls.resolve("/package/" + pkg), pkg, null);
        await(() -> LocalResManager.getInstance().exists(type, pkg));
    }

    static List<String> names(List<?> records) {
        List<String> names = new ArrayList<>();
        for (Object record : records) {
            // The name getter is chosen by record type. Anything that is neither StickerEntity nor
            // FilterEntity is cast to ResourceRecord, so other types throw ClassCastException.
            names.add(record instanceof StickerEntity ? ((StickerEntity) record).getName()
                    : record instanceof FilterEntity ? ((FilterEntity) record).getName()
                    : ((ResourceRecord) record).getName());
        }
        return names;
    }

    // ---- the screens ----

    /** Home, then its Store button; waits for the catalogue's tabs. */
    static StoreActivity openStore() throws Exception {
        // A new home activity is built on every call.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(home.findViewById(R.id.btn_store));
        StoreActivity store = (StoreActivity) DeviceRule.next(home);
        // The store is ready once three catalogue tabs show.
        await(() -> tabTitles(store).size() == 3);
        return store;
    }

    /** Opens the screen the activity started last; its controller lets the test leave it later. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // Idling the main looper first runs any start that a tap posted.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The test fails if the last started activity is of another class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup brings the new activity to resumed, using the intent it was started with.
        return Robolectric.buildActivity(type, intent).setup();
    }

    static List<String> tabTitles(Activity activity) {
        List<String> titles = new ArrayList<>();
        // Every TextView under page_indicator counts as a tab, in view-tree order; before a
        // catalogue loads the list is empty.
        for (TextView tab : views(activity.findViewById(R.id.page_indicator), TextView.class)) {
            titles.add(tab.getText().toString());
        }
        return titles;
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first with the root before its children, so results follow the order of the view
        // tree.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The view showing this text on the activity's screen, or null. */
    static TextView text(Activity activity, String text) {
        // Idles the main looper so pending layout and posted work apply before the search.
        shadowOf(Looper.getMainLooper()).idle();
        for (TextView view : views(activity.getWindow().getDecorView(), TextView.class)) {
            // A match must be shown, hold exactly this text and have a visible rect on screen. A
            // view scrolled out or on an unselected page is skipped, and the first match in tree
            // order wins.
            if (view.isShown() && text.contentEquals(view.getText()) && view.getGlobalVisibleRect(new Rect())) {
                return view;
            }
        }
        return null;
    }

    /** Taps the view, or the row holding it (its nearest ancestor that takes taps). */
    static void tap(View view) {
        View target = view;
        // Climbs until a view has a click listener, so tapping a label inside a clickable row taps
        // the row.
        while (!target.hasOnClickListeners()) {
            target = (View) target.getParent();
        }
        target.performClick();
        // Frames follow every tap so its effects settle before the next check.
        frames(target.getRootView());
    }

    /** Lets 0.64 s of frames pass, drawn as the device would, so scrolls (0.6 s at most) end. */
    static void frames(View root) {
        // createBitmap rejects zero sizes, so a root with no size yet still gets a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            // Each step advances the main looper's clock by 16 ms and then draws the whole tree,
            // so draw-time animations advance with the clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(bitmap));
        }
    }

    private static View rowOf(View view) {
        // Stops at the RecyclerView's direct child, which is the row; the view must lie inside a
        // RecyclerView.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The download button of the row showing this view. */
    static StoreDownloadButton buttonBeside(View view) {
        return rowOf(view).findViewById(R.id.download_btn);
    }

    /** The gallery, once its photo grid lists the device's three photos. */
    static GalleryActivity showsPhotos(Activity screen) throws Exception {
        GalleryActivity gallery = (GalleryActivity) screen;
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, and
        // position 0 is the photo grid.
        String tag = "android:switcher:" + R.id.gallery_view_pager + ":0";
        await(() -> {
            Fragment photos = gallery.getSupportFragmentManager().findFragmentByTag(tag);
            // Ready once that fragment's view is a RecyclerView whose adapter holds three items.
            return photos != null && photos.getView() instanceof RecyclerView
                    && ((RecyclerView) photos.getView()).getAdapter() != null
                    && ((RecyclerView) photos.getView()).getAdapter().getItemCount() == 3;
        });
        frames(gallery.getWindow().getDecorView());
        return gallery;
    }

    /** The button's text (the library's getCurrentText, which its stand-in lacks). */
    static String label(StoreDownloadButton button) throws Exception {
        // Reads the private currentText field declared on AnimDownloadProgressButton;
        // String.valueOf gives "null" if it is unset.
        Field field = AnimDownloadProgressButton.class.getDeclaredField("currentText");
        field.setAccessible(true);
        return String.valueOf(field.get(button));
    }

    /** Taps Free on a detail screen and follows the download's progress to Apply. */
    static StoreDownloadButton download(Activity detail) throws Exception {
        StoreDownloadButton button = detail.findViewById(R.id.download_btn);
        assertEquals(detail.getString(R.string.store_download_btn_3), label(button));
        // performClick is called directly, without tap's frames, so the button can be checked at
        // once in state 1 showing 0%.
        button.performClick();
        assertEquals(1, button.getState());
        assertEquals("0%", label(button));
        // The states run from 0 (idle) to 1 (0%, downloading) to 2 (done), and the label must then
        // be store_download_btn_1.
        await(() -> button.getState() == 2);
        assertEquals(detail.getString(R.string.store_download_btn_1), label(button));
        return button;
    }

    /** Drags the row showing one text onto the row showing another, by its drag handle. */
    static void drag(Activity activity, String rowText, String ontoText) {
        // Both rows are found by visible text, so both must be on screen.
        View row = rowOf(text(activity, rowText));
        View onto = rowOf(text(activity, ontoText));
        RecyclerView list = (RecyclerView) row.getParent();
        View handle = row.findViewById(R.id.drag_icon);
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // x and y give the centre of the handle in the list's coordinates: the handle's window
        // position minus the list's, plus half the handle's size.
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        // The target y shifts by the gap between the rows' tops. For example, a handle centre at
        // 40 with rows at 0 and 120 gives 160.
        float to = y + onto.getTop() - row.getTop();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 16 ms apart, each a tenth of the way (12 px per step in that example), then
        // the release at 200 ms.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + (to - y) * i / 10f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, to, 0));
        // Frames let the list settle after the drop.
        frames(list.getRootView());
    }
}
