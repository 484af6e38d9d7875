/*
 * Drives the store, its download buttons, the template photo-count check and the local resource
 * manager through real activities under Robolectric, with native graphics so that bitmaps are
 * really drawn. Before every test, freshInstall calls StoreJobsTest.resetSingletons, so each test
 * starts from the shared managers' initial state. Screens are reached by tapping, as a user would.
 * Helpers from StoreJobsTest find views by their text, wait with await and fetch packages ahead of
 * time. Tests that need a filter or template already downloaded fetch it first, because a download
 * button shows Apply only for a package that is already on the device.
 */
package com.velvoro.module.store;

import static com.velvoro.module.DeviceRule.await;
import static com.velvoro.module.store.StoreJobsTest.buttonBeside;
import static com.velvoro.module.store.StoreJobsTest.drag;
import static com.velvoro.module.store.StoreJobsTest.fetch;
import static com.velvoro.module.store.StoreJobsTest.label;
import static com.velvoro.module.store.StoreJobsTest.names;
import static com.velvoro.module.store.StoreJobsTest.open;
import static com.velvoro.module.store.StoreJobsTest.openStore;
import static com.velvoro.module.store.StoreJobsTest.serve;
import static com.velvoro.module.store.StoreJobsTest.tabTitles;
import static com.velvoro.module.store.StoreJobsTest.tap;
import static com.velvoro.module.store.StoreJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvoro.module.DeviceRule;
import com.velvoro.module.db.FilterEntity;
import com.velvoro.module.edit.bean.MediaBean;
import com.velvoro.module.gallery.activity.GalleryActivity;
import com.velvoro.module.main.activity.MainActivity;
import com.velvoro.module.store.activity.LocalResManagerActivity;
import com.velvoro.module.store.activity.StoreActivity;
import com.velvoro.module.store.view.FilterContrastView;
import com.velvoro.module.store.view.StoreDownloadButton;
import com.velvoro.module.template.activity.TemplateActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import photo.editor.pro.selfie.R;
import server.StandInServer;
import unnamed.DataLoader;
import unnamed.LocalResAdapter;
import unnamed.ResChangeEvent;
import unnamed.ResourceList;
import unnamed.ServerUrls;
import unnamed.ViewHolder;

/**
 * The rules the store's jobs rest on: tab order, the download button's states, the template
 * photo-count check and the saving of a new order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreRulesTest {
    /**
     * A JUnit rule, so JUnit runs it around every test; its static await, next and photo helpers
     * are used throughout.
     */
    @Rule
    public DeviceRule device = new DeviceRule();

    /**
     * Duo is satisfied by the two photos that the photo-count test builds, while Trio asks for
     * three.
     */
    private static final String DUO = "photo.editor.pro.selfie.template.duo";
    private static final String TRIO = "photo.editor.pro.selfie.template.trio";

    /**
     * Runs before each test, so the order in which the tests run does not matter.
     */
    @Before
    public void freshInstall() throws Exception {
        StoreJobsTest.resetSingletons();
    }

    @Test
    public void theTabsComeInTheCataloguesOrderFromTheEntryTabAndStayWhereTheUserIs() throws Exception {
        // setup() takes the home screen through create, start and resume, so its buttons are live
        // and can be tapped.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(home.findViewById(R.id.btn_template));
        // The template button starts the store, and next hands back that started activity, which
        // the cast shows is the StoreActivity.
        StoreActivity store = (StoreActivity) DeviceRule.next(home);
        // The catalogue arrives asynchronously, so the test waits until all three tabs have titles
        // before it reads the pager.
        await(() -> tabTitles(store).size() == 3);
        // The catalogue's own order is Stickers, Filters, Templates (the swap below proves it), so
        // entering from the template button opens on index 2.
        assertEquals(2, ((ViewPager) store.findViewById(R.id.view_pager)).getCurrentItem());
        assertNotNull(text(store, "Duo"));

        // another answer (the home asks again when it resumes) keeps the tab the user chose
        tap(text(store, "Filters"));
        // The callback may run off the test thread while await polls the list, hence a list that
        // is safe to read while it is written.
        List<ResourceList> answers = new CopyOnWriteArrayList<>();
        ShopDataManager.getInstance().addListener(new DataLoader.Callback<ResourceList>() {
            @Override
            public void onDataLoaded(ResourceList data, boolean fromCache) {
                answers.add(data);
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        // The listener is added before refresh so that the answer to this very request cannot be
        // missed.
        ShopDataManager.getInstance().refresh();
        await(() -> !answers.isEmpty());
        // Warm is a filter row, so finding it shows the Filters tab the user tapped is still the
        // one shown after the new answer.
        assertNotNull(text(store, "Warm"));

        // Swaps the first and third groups of the first tree through the temporary stickers, so
        // Stickers, Filters, Templates becomes Templates, Filters, Stickers.
        serve(catalogue -> {
            JSONArray groups = catalogue.getJSONArray("trees").getJSONObject(0).getJSONArray("children");
            Object stickers = groups.get(0);
            groups.put(0, groups.get(2));
            groups.put(2, stickers);
        });
        // the store shows the catalogue it has, then the one the server sends
        StoreActivity again = openStore();
        // The first titles come from the cached catalogue in its old order, so waiting on the
        // first title alone marks the server's answer.
        await(() -> tabTitles(again).get(0).equals("Templates"));
        // The whole tab order follows the served catalogue, not just its first entry.
        assertEquals(List.of("Templates", "Filters", "Stickers"), tabTitles(again));
    }

    @Test
    public void theDownloadButtonGoesFromFreeOrGetThroughProgressToApplyOrRetry() throws Exception {
        StoreActivity store = openStore();
        // Opens the Filters tab, where the Warm and Mono rows live.
        tap(text(store, "Filters"));
        // found afresh each time: another catalogue answer may rebuild the list meanwhile
        Callable<StoreDownloadButton> warm = () -> buttonBeside(text(store, "Warm"));
        // Warm is not downloaded, and before any tap its state is 0 with the free label.
        StoreDownloadButton mono = buttonBeside(text(store, "Mono"));
        // States seen here are 0 for offer or retry, 1 for in progress and 2 for downloaded.
        assertEquals(0, warm.call().getState());
        assertEquals(store.getString(R.string.store_download_btn_3), label(warm.call()));
        // Warm and Mono show different idle labels (btn_3 and btn_2), so the label depends on the
        // item.
        assertEquals(store.getString(R.string.store_download_btn_2), label(mono));

        // the server is away: the download fails and the button offers a retry
        StandInServer.stop();
        StoreDownloadButton button = warm.call();
        // The click switches the state to 1 and the label to 0% at once, before any network
        // answer.
        button.performClick();
        assertEquals(1, button.getState());
        assertEquals("0%", label(button));
        // A failed download drops back to state 0, but with the retry label btn_5 rather than the
        // first label.
        await(() -> warm.call().getState() == 0);
        assertEquals(store.getString(R.string.store_download_btn_5), label(warm.call()));

        // The server is back, so the same button can now finish the download.
        StoreJobsTest.startServer();
        button = warm.call();
        button.performClick();
        assertEquals(1, button.getState());
        // State 2 after success shows the Apply label btn_1.
        await(() -> warm.call().getState() == 2);
        assertEquals(store.getString(R.string.store_download_btn_1), label(warm.call()));
        // Mono is looked up again, since the list may have been rebuilt, and it is still untouched
        // by Warm's download.
        assertEquals(store.getString(R.string.store_download_btn_2), label(buttonBeside(text(store, "Mono"))));

        // Apply in the list applies it as the detail screen's button does
        tap(warm.call());
        GalleryActivity gallery = StoreJobsTest.showsPhotos(DeviceRule.next(store));
        // The gallery is told which filter to apply through the edit_func_data query parameter of
        // the intent's data URI.
        assertEquals("photo.editor.pro.selfie.filter.warm", gallery.getIntent().getData().getQueryParameter("edit_func_data"));
    }

    @Test
    public void viewsBoundOrAttachedAgainFollowTheirNewContent() throws Exception {
        String warm = "photo.editor.pro.selfie.filter.warm";
        // The sticker's package URL is built the same way the filter's is, from ServerUrls.resolve
        // of /package/ and the package name.
        String clouds = ServerUrls.resolve("/package/" + StoreJobsTest.CLOUDS);
        // Warm is downloaded beforehand, so a button bound to it must show Apply.
        fetch(LocalResManager.ResType.FILTER, warm);
        // A plain activity gives the views a window to be attached to, which the reattach step
        // below relies on.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(screen);
        screen.setContentView(content);

        // a button bound to a downloaded filter (or its package), then to a sticker not downloaded,
        // offers the sticker and downloads it
        StoreDownloadButton button = new StoreDownloadButton(screen);
        content.addView(button);
        // Warm is already downloaded, so the bound button shows 2 at once.
        button.bindResource(LocalResManager.ResType.FILTER, ServerUrls.resolve("/package/" + warm), warm, 0);
        assertEquals(2, button.getState());
        // Rebinding to the sticker resets the state to 0, so nothing of the filter's state carries
        // over.
        button.bindResource(LocalResManager.ResType.STICKER, clouds, StoreJobsTest.CLOUDS, 0);
        assertEquals(0, button.getState());
        // Binding a downloaded item and then a resource again checks that the tap acts on the
        // sticker, the last thing bound, and downloads it.
        button.bindDownloadedItem(LocalResManager.ResType.FILTER, LocalResManager.getInstance().getFilter(warm).getResource());
        button.bindResource(LocalResManager.ResType.STICKER, clouds, StoreJobsTest.CLOUDS, 0);
        button.performClick();
        assertEquals(1, button.getState());
        // The download runs asynchronously, so the test waits for state 2 rather than reading it
        // at once.
        await(() -> button.getState() == 2);

        // a manager row bound again to a package that cannot be read keeps nothing of the last one
        LocalResAdapter adapter = new LocalResAdapter(screen, new ArrayList<Object>(List.of(
                LocalResManager.getInstance().getFilter(warm), new FilterEntity(null, 1, "/gone", "gone", 0))), true);
        ViewHolder row = adapter.onCreateViewHolder(content, 0);
        // The same holder is bound to Warm and then to the unreadable entry, as a recycled row
        // would be.
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals("", ((TextView) row.findView(R.id.res_title)).getText().toString());
        assertFalse(row.findView(R.id.delete_img).hasOnClickListeners());

        // a before-and-after picture attached again still wipes to the filtered one when tapped
        FilterContrastView wipe = new FilterContrastView(screen);
        // Tiny 4 by 4 bitmaps are enough, and dst is kept so that the test can check it is the
        // exact object shown.
        Bitmap dst = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        wipe.setSrcBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        wipe.setDstBitmap(dst);
        // Attaching, detaching and attaching again is the sequence under test; the tap comes only
        // after the second attach.
        content.addView(wipe);
        content.removeView(wipe);
        content.addView(wipe);
        wipe.performClick();
        // Advancing the main looper by two seconds runs the posted and delayed work that finishes
        // the wipe.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // assertSame checks the very dst bitmap instance is shown, not just an equal picture.
        assertSame(dst, ((BitmapDrawable) wipe.getDrawable()).getBitmap());
    }

    /** Opens the store as the collage screen does, with its photos, and taps a template's Apply. */
    private ActivityController<StoreActivity> applyTemplate(ArrayList<MediaBean> photos, String title) throws Exception {
        Activity collage = Robolectric.buildActivity(Activity.class).setup().get();
        StoreActivity.launchStore(collage, StoreActivity.EnterStoreType.EDIT_FROM_COLLAGE, 3, photos);
        ActivityController<StoreActivity> store = open(collage, StoreActivity.class);
        // Waits for the template's row, since the store fills its list asynchronously.
        await(() -> text(store.get(), title) != null);
        StoreDownloadButton button = buttonBeside(text(store.get(), title));
        // The template must already be downloaded so that the button is Apply, which is why
        // callers fetch first.
        assertEquals(2, button.getState());
        tap(button);
        // The controller is returned so the caller can read the started activity and then close
        // the store.
        return store;
    }

    private static void leave(ActivityController<StoreActivity> store) {
        // Apply must end the store; the lifecycle is then run to destroy so the next call starts
        // from a fresh screen.
        assertTrue(store.get().isFinishing());
        store.pause().stop().destroy();
    }

    @Test
    public void aTemplateChecksThePhotoCountAgainstThePhotosAlreadyPicked() throws Exception {
        // Both templates are fetched up front, so their buttons offer Apply instead of a download.
        fetch(LocalResManager.ResType.TEMPLATE, DUO);
        fetch(LocalResManager.ResType.TEMPLATE, TRIO);
        ArrayList<MediaBean> two = new ArrayList<>();
        // Two 60 by 60 photos, one red and one blue, are written to temporary JPEG files by
        // DeviceRule.photo.
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            File file = DeviceRule.photo(Files.createTempFile("pick", ".jpg").toFile(), color, 60, 60);
            MediaBean photo = new MediaBean();
            // Each bean carries both the file path and its file URI.
            photo.path = file.getPath();
            photo.uri = Uri.fromFile(file);
            two.add(photo);
        }

        // no photo picked yet: the gallery opens to pick them for the template
        ActivityController<StoreActivity> store = applyTemplate(new ArrayList<MediaBean>(), "Duo");
        // getNextStartedActivity takes the next intent the store started, or null if there is
        // none.
        Intent next = shadowOf(store.get()).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
        // The gallery is told which template it picks photos for.
        assertEquals(DUO, next.getStringExtra("data_template_pkg_name"));
        leave(store);

        // as many photos as the template holds: the template screen opens with them
        store = applyTemplate(two, "Duo");
        next = shadowOf(store.get()).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), next.getComponent().getClassName());
        leave(store);

        // the mistake: too few photos for Trio; the notice says how many, Continue opens the gallery
        store = applyTemplate(two, "Trio");
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        String message = ((TextView) notice.findViewById(android.R.id.message)).getText().toString();
        // The spaces around 3 keep a count such as 13 or 30 from matching, and the message itself
        // is printed if the assertion fails.
        assertTrue(message, message.contains(" 3 "));
        // Nothing starts while the notice is shown; only Continue moves on.
        assertNull(shadowOf(store.get()).getNextStartedActivity());
        // The positive button is the notice's Continue.
        tap(notice.getButton(DialogInterface.BUTTON_POSITIVE));
        next = shadowOf(store.get()).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TRIO, next.getStringExtra("data_template_pkg_name"));
        // The two photos already picked are handed on in select_path_list, so the gallery can
        // start from them.
        assertEquals(2, next.<MediaBean>getParcelableArrayListExtra("select_path_list").size());
        leave(store);
    }

    /** Hears the resource changes the app announces. */
    public static class Changes {
        /**
         * Events may be posted from another thread while await polls the list.
         */
        final List<LocalResManager.ResType> types = new CopyOnWriteArrayList<>();

        /**
         * EventBus finds this method by its annotation, and in the default mode it runs on the
         * thread that posts the event.
         */
        @Subscribe
        public void onEvent(ResChangeEvent event) {
            types.add(event.resType);
        }
    }

    @Test
    public void theManagerOpensOnTheTabOfTheTypeAndSavesAndAnnouncesANewOrderWhenLeft() throws Exception {
        // Warm and Mono are fetched in this order; the drag below must put Mono first.
        fetch(LocalResManager.ResType.FILTER, "photo.editor.pro.selfie.filter.warm");
        fetch(LocalResManager.ResType.FILTER, "photo.editor.pro.selfie.filter.mono");
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        LocalResManagerActivity.start(detail, LocalResManager.ResType.TEMPLATE, true);
        ActivityController<LocalResManagerActivity> templates = open(detail, LocalResManagerActivity.class);
        // Lets frames pass on the decor view so that the pager settles before its current item is
        // read.
        StoreJobsTest.frames(templates.get().getWindow().getDecorView());
        // The template type opens the manager on index 2 and, further down, the filter type opens
        // it on index 1.
        assertEquals(2, ((ViewPager) templates.get().findViewById(R.id.view_pager)).getCurrentItem());
        // The template manager is destroyed before the subscriber is registered, so its leaving
        // cannot add an event.
        templates.pause().stop().destroy();

        Changes changes = new Changes();
        // Registered before the manager opens, so that the event sent on leaving is caught.
        EventBus.getDefault().register(changes);
        LocalResManagerActivity.start(detail, LocalResManager.ResType.FILTER, true);
        ActivityController<LocalResManagerActivity> manager = open(detail, LocalResManagerActivity.class);
        StoreJobsTest.frames(manager.get().getWindow().getDecorView());
        assertEquals(1, ((ViewPager) manager.get().findViewById(R.id.view_pager)).getCurrentItem());
        // Drags Mono onto Warm, moving it ahead.
        drag(manager.get(), "Mono", "Warm");
        // Leaving, which here means pausing, is what saves and announces the order, so the test
        // waits for the event after pause.
        manager.pause();
        await(() -> !changes.types.isEmpty());
        // Exactly one event is sent, and it is for filters only.
        assertEquals(List.of(LocalResManager.ResType.FILTER), changes.types);
        assertEquals(List.of("photo.editor.pro.selfie.filter.mono", "photo.editor.pro.selfie.filter.warm"),
                names(LocalResManager.getInstance().getFilters()));
        // EventBus.getDefault is shared by the whole process, so the subscriber is removed to keep
        // it out of later tests.
        EventBus.getDefault().unregister(changes);
    }
}
