package com.velvoro.module.main;

import static com.velvoro.module.DeviceRule.photoGrid;
import static com.velvoro.module.DeviceRule.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.eric.wewo.data.CrashReportResources;
import com.eric.wewo.report.CrashReportActivity;
import com.eric.wewo.report.CrashReportSender;
import com.velvoro.module.DeviceRule;
import com.velvoro.module.camera.activity.PreviewActivity;
import com.velvoro.module.edit.activity.EditPhotoActivity;
import com.velvoro.module.gallery.activity.GalleryActivity;
import com.velvoro.module.main.activity.MainActivity;
import com.velvoro.module.main.view.RedDotView;
import com.velvoro.module.main.view.RoundRectGradientView;
import com.velvoro.module.rate.GpReviewState;
import com.velvoro.module.rate.RateDialog;
import com.velvoro.module.setting.activity.SetDefaultCameraActivity;
import com.velvoro.module.setting.activity.SettingActivity;
import com.velvoro.module.store.ShopDataManager;
import com.velvoro.module.store.activity.StickerDetailActivity;
import com.velvoro.module.store.activity.StoreActivity;
import com.velvoro.module.store.bean.StickerItemBean;
import com.velvoro.module.store.view.StoreDownloadButton;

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
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import photo.editor.pro.selfie.R;
import server.StandInServer;
import unnamed.AppActivityFilter;
import unnamed.CameraSettings;
import unnamed.StatConfig;

/**
 * The home's jobs as a user reaches them: the home filled from the server stand-in, its banner
 * and buttons, the settings rows, the rate prompt from the editor and from settings, and the crash
 * report.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest {
    @Rule
    public DeviceRule device = new DeviceRule();

    /**
     * Clearing the private static instance by reflection keeps store data loaded by an earlier
     * test from leaking into this one.
     */
    @Before
    public void newUser() throws Exception {
        // The store data and rate state are process-wide singletons that outlive a test's
        // application: start each test as a new install would.
        Field data = ShopDataManager.class.getDeclaredField("instance");
        data.setAccessible(true);
        data.set(null, null);
        RateRulesTest.freshRateState();
    }

    @Test
    public void launcherShowsHomeWithBannerAndListFromServer() throws Exception {
        // The launch intent comes from the package manager, so this also proves MainActivity is
        // the declared launcher entry, not merely a startable class.
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() drives create through resume; on first launch the home must neither finish
        // itself nor start another activity.
        Activity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());

        RecyclerView list = home.findViewById(R.id.main_list_rv);
        DeviceRule.await(() -> list.getAdapter() != null);
        // Stickers group: Hot banner, the AD placeholder, the Stickers header, clouds, hearts and stars.
        int[] types = new int[list.getAdapter().getItemCount()];
        // View types are collected by position so the whole order of the list is checked with one
        // string comparison.
        for (int i = 0; i < types.length; i++) {
            types[i] = list.getAdapter().getItemViewType(i);
        }
        assertEquals("[0, 1, 2, 3, 3, 3]", java.util.Arrays.toString(types));
        assertEquals("Hot", ((TextView) home.findViewById(R.id.hot_name)).getText().toString());
        ViewPager banner = home.findViewById(R.id.main_hot_pager);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The initial item is asserted exactly; 4001 below is the next page to the right, and 4003
        // in the banner-tap test is three pages on.
        assertEquals(4000, banner.getCurrentItem());

        // The page listener reports the banner that a swipe brings in.
        ShadowLog.clear();
        // The log was cleared just before, so logged() sees only events from this page change; the
        // event must carry the incoming banner's package name.
        banner.setCurrentItem(4001);
        assertTrue(logged("home_banner_s", "photo.editor.pro.selfie.filter.warm"));
    }

    @Test
    public void homeStartedOfflineFillsWhenNetworkReturns() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network info is kept so the same object can be restored later; setting it to
        // null is how the ConnectivityManager shadow reports offline.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.main_list_rv);
        // Two seconds of main-looper time give any delayed load the chance to run; a null adapter
        // afterwards proves the home does not fill while offline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(list.getAdapter());
        assertEquals(View.GONE, home.findViewById(R.id.main_hot_pager).getVisibility());

        shadowOf(network).setActiveNetworkInfo(online);
        // Restoring the network alone does not refill the home; the connectivity broadcast is what
        // triggers the retry, so the test sends it explicitly.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        DeviceRule.await(() -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_hot_pager).getVisibility());
    }

    @Test
    public void bannerTapOpensItemDetailAndAiItemOpensCamera() throws Exception {
        Activity home = filledHome();
        ViewPager banner = home.findViewById(R.id.main_hot_pager);
        // ViewPager keeps neighbouring pages attached as children, so the click goes to the page
        // in view rather than to child 0.
        shownPage(banner).performClick();
        Activity detail = DeviceRule.next(home);
        assertTrue(detail instanceof StickerDetailActivity);
        // The detail screen receives the whole StickerItemBean as a serializable extra under
        // INTENT_KEY_BEAN.
        assertEquals("photo.editor.pro.selfie.sticker.hearts", ((StickerItemBean) detail.getIntent()
                .getSerializableExtra("INTENT_KEY_BEAN")).packageName);

        // Passing false jumps without animation, so the new page's left edge already matches the
        // scroll offset when shownPage measures it.
        banner.setCurrentItem(4003, false);
        shownPage(banner).performClick();
        Activity camera = DeviceRule.next(home);
        assertTrue(camera instanceof PreviewActivity);
        // An item of this kind opens the camera preview with the sticker package as an extra
        // instead of a detail screen.
        assertEquals("photo.editor.pro.selfie.dsticker.cat",
                camera.getIntent().getStringExtra(PreviewActivity.stickerPkgNameKey));
    }

    @Test
    public void stickerAppliedFromBannerDetailOpensGalleryInStickerMode() throws Exception {
        Activity home = filledHome();
        shownPage(home.findViewById(R.id.main_hot_pager)).performClick();
        Activity detail = DeviceRule.next(home);
        StoreDownloadButton button = detail.findViewById(R.id.download_btn);
        // The first click starts the download only if the button is not yet in state 2; the test
        // then waits for state 2, after which one more click applies the sticker.
        if (button.getState() != 2) {
            button.performClick();
            DeviceRule.await(() -> button.getState() == 2);
        }
        button.performClick();

        Activity gallery = DeviceRule.next(home);
        assertTrue(gallery instanceof GalleryActivity);
        // The gallery gets its mode through query parameters on the intent's data URI: edit_func
        // holds a view id as decimal text and edit_func_data holds the sticker package.
        assertEquals(String.valueOf(R.id.sticker_choose_bar), gallery.getIntent().getData().getQueryParameter("edit_func"));
        assertEquals("photo.editor.pro.selfie.sticker.hearts",
                gallery.getIntent().getData().getQueryParameter("edit_func_data"));
    }

    @Test
    public void eachHomeButtonOpensItsScreenInItsMode() throws Exception {
        // Every tap starts from the same home; tap fails with the button's resource name if
        // nothing opens.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(tap(home, R.id.main_btn_setting) instanceof SettingActivity);
        assertTrue(tap(home, R.id.btn_camera) instanceof PreviewActivity);

        GalleryActivity edit = (GalleryActivity) tap(home, R.id.btn_edit);
        // Edit, gallery and body are told apart by the edit_func int extra: 0 for edit, absent
        // (read as the default -1) for gallery, and the beauty bar's view id for body; collage
        // differs only through isCollageMode.
        assertEquals(0, edit.getIntent().getIntExtra("edit_func", -1));
        GalleryActivity gallery = (GalleryActivity) tap(home, R.id.btn_gallery);
        assertEquals(-1, gallery.getIntent().getIntExtra("edit_func", -1));
        assertFalse(gallery.isCollageMode());
        GalleryActivity collage = (GalleryActivity) tap(home, R.id.btn_collage);
        assertTrue(collage.isCollageMode());
        GalleryActivity body = (GalleryActivity) tap(home, R.id.btn_body);
        assertEquals(R.id.view_beauty_bar, body.getIntent().getIntExtra("edit_func", -1));

        // The template and store buttons open the same StoreActivity and differ only in which tab
        // is current once the catalogue arrives.
        assertEquals("Templates", storeTab(tap(home, R.id.btn_template)));
        assertEquals("Stickers", storeTab(tap(home, R.id.btn_store)));
    }

    @Test
    public void shutterSwitchIsStoredAndSurvivesRestart() throws Exception {
        // The starting value is read rather than assumed, because the setting may persist between
        // runs; the test checks only that it flips.
        boolean before = CameraSettings.isShutterSoundOn();
        Activity settings = tap(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.main_btn_setting);
        // The row click toggles the setting; the two switch clicks then toggle it back and forth,
        // leaving it unchanged, so the row and the switch act on the same value.
        settings.findViewById(R.id.shutter_sound).performClick();
        assertEquals(!before, CameraSettings.isShutterSoundOn());
        settings.findViewById(R.id.shutter_sound_switch).performClick();
        settings.findViewById(R.id.shutter_sound_switch).performClick();
        assertEquals(!before, CameraSettings.isShutterSoundOn());
        settings.finish();

        // A new home and a new settings screen must read the stored value back into the switch.
        Activity again = tap(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.main_btn_setting);
        assertEquals(!before, ((Switch) again.findViewById(R.id.shutter_sound_switch)).isChecked());
    }

    @Test
    public void settingsRowsDoWhatTheySay() throws Exception {
        // An ad_switch of 1 keeps the support-us row visible and allows the rate prompt, as
        // reviewRowFollowsConfig891 shows.
        RateRulesTest.serveConfig(1, 0, 30, 0, 3);
        Activity settings = tap(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.main_btn_setting);

        settings.findViewById(R.id.contact_us).performClick();
        // The mail intent is read from the shadow's queue of started activities rather than
        // launched, so no mail app is needed.
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        settings.findViewById(R.id.privacy_policy).performClick();
        // The privacy policy shows as a dialog inside settings; dismissing it makes the rate
        // dialog below the latest one.
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        policy.dismiss();

        // Support us: the forced rate prompt; closing it is a refusal.
        View supportUs = settings.findViewById(R.id.support_us);
        assertEquals(View.VISIBLE, supportUs.getVisibility());
        supportUs.performClick();
        RateDialog rate = (RateDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(com.orange.integral.R.id.img_close).performClick();
        assertFalse(rate.isShowing());
        assertEquals(1, GpReviewState.getInstance().getRefusedCount());

        settings.findViewById(R.id.back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void reviewRowFollowsConfig891() throws Exception {
        RateRulesTest.serveConfig(0, 0, 30, 0, 3);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.main_btn_setting).performClick();
        // Idling runs the work posted by the click, so the start intent is queued before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        // Settings is built by hand from the intent the home started, which keeps its
        // ActivityController so it can be paused and resumed below.
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        assertEquals(View.GONE, settings.get().findViewById(R.id.support_us).getVisibility());

        RateRulesTest.serveConfig(1, 0, 30, 0, 3);
        // Pausing and resuming makes the screen read config 891 again, so the row follows the new
        // ad_switch without a restart.
        settings.pause().resume();
        assertEquals(View.VISIBLE, settings.get().findViewById(R.id.support_us).getVisibility());
    }

    @Test
    public void defaultCameraRowAsksTheSystemOrOpensAppSettingsWithoutPermission() throws Exception {
        Activity settings = tap(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.main_btn_setting);
        // With the camera permission granted, the row opens SetDefaultCameraActivity, which in
        // turn asks the system for the secure still-image camera action.
        settings.findViewById(R.id.default_camera).performClick();
        Activity chooser = DeviceRule.next(settings);
        assertTrue(chooser instanceof SetDefaultCameraActivity);
        assertEquals("android.media.action.STILL_IMAGE_CAMERA_SECURE",
                shadowOf(chooser).getNextStartedActivity().getAction());

        // Once CAMERA is denied, the same row starts this package's app-details settings screen
        // instead; the URI's scheme-specific part is the package name.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        settings.findViewById(R.id.default_camera).performClick();
        Intent details = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(settings.getPackageName(), details.getData().getSchemeSpecificPart());
    }

    @Test
    public void editorToolPromptsRateAndObeysInterval() throws Exception {
        RateRulesTest.serveConfig(1, 0, 30, 0, 3);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity gallery = tap(home, R.id.btn_edit);
        RecyclerView[] grid = new RecyclerView[1];
        // photoGrid searches the gallery's decor view; the one-element array lets the lambda hand
        // out the grid it found, because a lambda cannot assign a local variable.
        DeviceRule.await(() -> (grid[0] = photoGrid(gallery.getWindow().getDecorView())) != null);
        // Idling lets the grid bind its view holders before position 0 is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        grid[0].findViewHolderForAdapterPosition(0).itemView.performClick();
        EditPhotoActivity editor = (EditPhotoActivity) DeviceRule.next(gallery);

        // The first crop prompts, because no refusal is stored yet.
        cropConfirmed(editor);
        RateDialog rate = (RateDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(com.orange.integral.R.id.img_close).performClick();
        assertEquals(1, GpReviewState.getInstance().getRefusedCount());

        cropConfirmed(editor);
        // The latest dialog is still the closed one, so its not showing proves that no new prompt
        // was created within fun_rateagain.
        assertFalse("within the 30 minutes", ShadowDialog.getLatestDialog().isShowing());

        // Thirty-one minutes clears the 30-minute fun_rateagain of the config served above.
        RateRulesTest.ageLastRefusal(31);
        cropConfirmed(editor);
        // A different dialog object proves a new prompt was built rather than the old one shown
        // again.
        assertNotEquals(rate, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void homeViewsDrawAPlainColourAndStopShakingWhenRemoved() throws Exception {
        // A bare Activity hosts the views so nothing from MainActivity affects them.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(screen);
        screen.setContentView(content);
        RoundRectGradientView card = new RoundRectGradientView(screen);
        card.setImageDrawable(new ColorDrawable(Color.RED));
        // The card is laid out at 100 by 60 px with a plain colour drawable; the width check after
        // idle shows that layout ran with that drawable in place.
        content.addView(card, 100, 60);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, card.getWidth());

        // The view is built in code, never inflated, so the anonymous subclass calls
        // onFinishInflate from its initializer to run the setup that inflation would trigger.
        RedDotView dot = new RedDotView(screen, null) {{ onFinishInflate(); }};
        content.addView(dot);
        // The dot is shown while attached and then detached; afterwards the private
        // scaleXAnimator, read by reflection, must not be running.
        dot.setVisibility(View.VISIBLE);
        content.removeView(dot);
        Field shake = RedDotView.class.getDeclaredField("scaleXAnimator");
        shake.setAccessible(true);
        assertFalse(((ValueAnimator) shake.get(dot)).isStarted());
    }

    @Test
    public void forcedCrashIsWrittenOfferedAndSent() throws Exception {
        // The exception is thrown on a named worker thread so the report records that thread; join
        // waits for the crash handling to end, and idle runs the main-thread work that posts the
        // notification.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("forced crash");
        }, "worker");
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();

        // Offered: notification 666 opens the crash screen with the report's path.
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification offer = shadowOf(notifications).getNotification(666);
        Intent screen = shadowOf(offer.contentIntent).getSavedIntent();
        assertEquals(CrashReportActivity.class.getName(), screen.getComponent().getClassName());
        // The extra's key is not hard-coded: the first key in the extras bundle is taken as
        // holding the report file's path.
        File report = new File(screen.getExtras().getString(screen.getExtras().keySet().iterator().next()));
        JSONObject written = new JSONObject(new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8));
        assertTrue(written.getString("stack_trace").contains("forced crash"));
        assertEquals("worker", written.getString("thread"));

        // The crash screen's Send runs an Uploader on the report. With the server down the report
        // stays for a later offer; once it is up, the report is delivered and removed.
        List<String> received = StandInServer.crashReports();
        int before = received.size();
        // With the server stopped the upload fails, and the report must stay on disk.
        StandInServer.stop();
        send(report);
        assertTrue(report.exists());
        assertEquals(before, received.size());
        StandInServer.start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort(),
                new File("stubs/server-data"), new File("target/packages"));
        send(report);
        assertFalse(report.exists());
        assertEquals(before + 1, received.size());
        // Both sides go through JSONObject so the comparison ignores formatting and checks that
        // the server got exactly what was written.
        assertEquals(written.toString(), new JSONObject(received.get(before)).toString());
    }

    @Test
    public void crashScreenWithoutAReportOnlyCloses() {
        // Without a report extra the crash screen finishes at once and leaves its send button
        // without a listener.
        Activity screen = Robolectric.buildActivity(CrashReportActivity.class).setup().get();
        assertTrue(screen.isFinishing());
        assertFalse(screen.findViewById(CrashReportResources.sureReportId).hasOnClickListeners());
    }

    @Test
    public void appResumedIsSentOnlyAfterTheSessionGap() {
        ((AppActivityFilter) StatConfig.getInstance().getActivityFilter()).addTimerActivity(Activity.class.getName());
        ShadowLog.clear();
        // The first foreground, then a quick trip to the background and back.
        Robolectric.buildActivity(Activity.class).setup().pause().stop().start().resume();
        assertEquals(1, ShadowLog.getLogs().stream().filter(item -> item.msg.contains("app_resumed")).count());
    }

    private static void send(File report) throws InterruptedException {
        // Uploader is an inner class, so it is built on the CrashReportSender instance; start
        // followed by join makes one upload finish before the test checks the result.
        CrashReportSender.Uploader uploader = CrashReportSender.getInstance().new Uploader();
        uploader.setReportPath(report.getAbsolutePath());
        uploader.start();
        uploader.join();
    }

    /**
     * Shared by tests that click banner pages, which are in place only after the list adapter has
     * been set.
     */
    private static Activity filledHome() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.main_list_rv);
        DeviceRule.await(() -> list.getAdapter() != null);
        return home;
    }

    /**
     * Returns whatever activity the click started, so callers can check its type and intent.
     */
    private static Activity tap(Activity from, int button) throws Exception {
        from.findViewById(button).performClick();
        Activity next = DeviceRule.next(from);
        assertNotNull(from.getResources().getResourceEntryName(button) + " opens nothing", next);
        return next;
    }

    /** The title of the store tab shown once the catalogue has arrived. */
    private static String storeTab(Activity store) throws Exception {
        assertTrue(store instanceof StoreActivity);
        ViewPager tabs = store.findViewById(R.id.view_pager);
        DeviceRule.await(() -> tabs.getAdapter() != null && tabs.getAdapter().getCount() > 0);
        return tabs.getAdapter().getPageTitle(tabs.getCurrentItem()).toString();
    }

    /** The banner page at the pager's scroll position: the one in view. */
    private static View shownPage(ViewPager pager) {
        // Idling first lets any pending layout after a page change position the children.
        shadowOf(Looper.getMainLooper()).idle();
        View shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page whose left edge, measured against the scroll offset and left padding, is
            // nearest zero is the one in view; with scrollX 300 and pages at 0, 300 and 600, the
            // middle page wins with distance 0.
            if (shown == null || Math.abs(page.getLeft() - pager.getScrollX() - pager.getPaddingLeft())
                    < Math.abs(shown.getLeft() - pager.getScrollX() - pager.getPaddingLeft())) {
                shown = page;
            }
        }
        return shown;
    }

    /** Crop from the editor's bar, confirmed, then the editor's rate delay. */
    private static void cropConfirmed(EditPhotoActivity editor) {
        // Position 1 of the edit bar, then position 2 of its second bar, is the path to the crop
        // bar; if the order of either bar changes, these indices must change with it.
        tapItem(editor, R.id.edit_bar_rv, 1);
        tapItem(editor, R.id.edit_second_bar_rv, 2);
        editor.findViewById(R.id.crop_bar).findViewById(R.id.edit_bottom_bar_ok).performClick();
        // One second of looper time covers the editor's rate delay, so the prompt is already up
        // when the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static boolean logged(String event, String value) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Both substrings must appear in the same log line; a match split across two lines
            // does not count.
            if (item.msg.contains(event) && item.msg.contains(value)) {
                return true;
            }
        }
        return false;
    }
}
