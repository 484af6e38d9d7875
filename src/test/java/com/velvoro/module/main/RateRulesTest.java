package com.velvoro.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.ully.android.PrefsFactory;
import com.velvoro.module.DeviceRule;
import com.velvoro.module.main.activity.MainActivity;
import com.velvoro.module.rate.GpReviewConfig;
import com.velvoro.module.rate.GpReviewState;
import com.velvoro.module.rate.RateDialog;
import com.velvoro.module.rate.RateHandler;
import com.velvoro.module.rate.RateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import photo.editor.pro.selfie.R;
import server.StandInServer;
import unnamed.ConfigManager;

/**
 * The rate prompt's rules: canShowRate's checks in order against config 891 as the server
 * stand-in serves it, and what counts as a refusal.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RateRulesTest {
    @Rule
    public DeviceRule device = new DeviceRule();

    /**
     * Shared by both tests; the home is the screen that canShowRate is asked about.
     */
    private Activity home;
    private RateHandler rate;

    @Before
    public void setUp() throws Exception {
        freshRateState();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The handler is taken after the home is set up, from the same RateManager singleton whose
        // dialog flag freshRateState resets.
        rate = RateManager.INSTANCE.getHandler();
    }

    @After
    public void serveStandardConfig() throws Exception {
        serveConfig(1, 0, 30, 0, 3);
    }

    @Test
    public void canShowRateChecksInOrder() throws Exception {
        // Before config 891 has arrived (a new install): no prompt, and the config is asked for.
        Field configs = ConfigManager.class.getDeclaredField("instance");
        configs.setAccessible(true);
        // With the instance cleared, the await passes only once a new ConfigManager holds 891, and
        // the same call then turns true.
        configs.set(null, null);
        assertFalse("no config yet", rate.canShowRate(home, "edit"));
        DeviceRule.await(() -> ConfigManager.getInstance().getConfig(891, GpReviewConfig.class) != null);
        assertTrue(rate.canShowRate(home, "edit"));

        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Offline is modelled by a null active network, and the saved info is restored right
        // after.
        shadowOf(network).setActiveNetworkInfo(null);
        assertFalse("offline", rate.canShowRate(home, "edit"));
        shadowOf(network).setActiveNetworkInfo(online);

        serveConfig(0, 0, 30, 0, 3);
        assertFalse("switch off", rate.canShowRate(home, "edit"));

        // fun_ratetime selects where the prompt may appear: 1 allows only photo, 2 only edit, and
        // the standard 0 allows edit and setting alike.
        serveConfig(1, 1, 30, 0, 3);
        assertFalse("photo only", rate.canShowRate(home, "edit"));
        assertTrue(rate.canShowRate(home, "photo"));
        serveConfig(1, 2, 30, 0, 3);
        assertFalse("edit only", rate.canShowRate(home, "setting"));
        assertTrue(rate.canShowRate(home, "edit"));

        // Installed just now; 3,000,000 s (about 35 days) overflows an Int once multiplied by 1000.
        shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName())
                .firstInstallTime = System.currentTimeMillis();
        // An install time of now leaves an install age of about zero, so any positive fun_ratetop
        // blocks; the large value also exercises the multiplication to milliseconds.
        serveConfig(1, 0, 30, 3_000_000, 3);
        assertFalse("installed too recently", rate.canShowRate(home, "edit"));
        serveConfig(1, 0, 30, 0, 3);

        rate.setDialogShowing(true);
        assertFalse("a prompt is up", rate.canShowRate(home, "edit"));
        rate.setDialogShowing(false);
        // Finishing the home is the last check, because the screen cannot be used afterwards.
        home.finish();
        assertFalse("screen finishing", rate.canShowRate(home, "edit"));
    }

    @Test
    public void refusalsAreCountedTimedAndCapped() throws Exception {
        serveConfig(1, 0, 30, 0, 3);
        GpReviewState state = GpReviewState.getInstance();

        // Closing without a rating is a refusal; it blocks the prompt for fun_rateagain minutes.
        RateDialog dialog = forcedPrompt();
        dialog.onBackPressed();
        assertTrue("no star chosen yet: back does not close", dialog.isShowing());
        dialog.findViewById(com.orange.integral.R.id.img_close).performClick();
        assertEquals(1, state.getRefusedCount());
        assertFalse(dialog.isShowing());
        assertFalse("within 30 min", rate.canShowRate(home, "edit"));
        // 40,000 minutes overflow an Int once multiplied by 60,000 ms.
        serveConfig(1, 0, 40_000, 0, 3);
        assertFalse("within 40,000 min", rate.canShowRate(home, "edit"));
        serveConfig(1, 0, 30, 0, 3);
        // Thirty-one minutes puts the stored refusal just past the 30-minute window served above.
        ageLastRefusal(31);
        assertTrue("31 min later", rate.canShowRate(home, "edit"));

        // A low rating then feedback is a refusal, and opens a mail to the feedback address.
        dialog = forcedPrompt();
        // A three-star choice leads to feedback rather than to the store, and that counts as a
        // refusal.
        dialog.findViewById(R.id.star3).performClick();
        dialog.findViewById(R.id.btn_feedback).performClick();
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(2, state.getRefusedCount());

        // A rating then back is a refusal too; the third one reaches fun_ratetimes.
        dialog = forcedPrompt();
        dialog.findViewById(R.id.star4).performClick();
        dialog.onBackPressed();
        // Idling lets the dismissal run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(3, state.getRefusedCount());
        // Aged past the interval, so only the cap can block: 3 refusals meet fun_ratetimes 3.
        ageLastRefusal(31);
        assertFalse("3 refusals", rate.canShowRate(home, "edit"));

        // Five stars (again after a lower one) then rate opens the store listing and is no refusal; no prompt ever after.
        serveConfig(1, 0, 30, 0, 10);
        dialog = forcedPrompt();
        dialog.findViewById(R.id.star5).performClick();
        // Dropping to two stars and back to five checks that the rate button follows the latest
        // star chosen.
        dialog.findViewById(R.id.star2).performClick();
        dialog.findViewById(R.id.star5).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_rate).getVisibility());
        dialog.findViewById(R.id.btn_rate).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
        assertEquals(3, state.getRefusedCount());
        assertTrue(state.isReviewSucceeded());
        assertFalse("reviewed", rate.canShowRate(home, "edit"));
    }

    /** The prompt as Settings' "support us" opens it: forced, past every check. */
    private RateDialog forcedPrompt() {
        // Called with the setting place and force true, as the support-us row does; the helper
        // asserts the dialog is up, so callers always get one that is showing.
        RateManager.scheduleRate(home, "setting", 100L, true);
        RateDialog dialog = (RateDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * A new user's rate state: the state singleton outlives one test's application, so it is read
     * again from this test's (empty) preferences, and no prompt is marked as showing.
     */
    static void freshRateState() throws Exception {
        GpReviewState state = GpReviewState.getInstance();
        Field prefs = GpReviewState.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        // The prefs field is pointed at this test's application's preferences, which start empty,
        // so counts and times from earlier tests are gone once loadState reads them.
        prefs.set(state, PrefsFactory.get(RuntimeEnvironment.getApplication()));
        reloadRateState();
        // The handler is a singleton too, so a flag left set by an earlier test would block every
        // prompt.
        RateManager.INSTANCE.getHandler().setDialogShowing(false);
    }

    /** Moves the stored last refusal back by the given minutes, as if that time had passed. */
    static void ageLastRefusal(int minutes) throws Exception {
        long last = GpReviewState.getInstance().getLastRefusedTime();
        PrefsFactory.get(RuntimeEnvironment.getApplication())
                .putLong("key_gp_refused_last", last - minutes * 60_000L);
        // loadState runs again so the singleton's in-memory values pick up the rewritten
        // preference.
        reloadRateState();
    }

    private static void reloadRateState() throws Exception {
        // loadState is private, hence the reflection.
        Method load = GpReviewState.class.getDeclaredMethod("loadState");
        load.setAccessible(true);
        load.invoke(GpReviewState.getInstance());
    }

    /**
     * Restarts the server stand-in with config 891 made of these values (standard data when they
     * are the standard ones) and waits until the app has fetched it.
     */
    static void serveConfig(int adSwitch, int rateTime, int rateAgain, int rateTop, int rateTimes)
            throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File data = new File("stubs/server-data");
        // For example, serveConfig(1, 2, 30, 0, 3) writes {"configure_id": 891, "ad_switch": 1,
        // "fun_ratetime": 2, "fun_rateagain": 30, "fun_ratetop": 0, "fun_ratetimes": 3}.
        String config = "{\"configure_id\": 891, \"ad_switch\": " + adSwitch + ", \"fun_ratetime\": " + rateTime
                + ", \"fun_rateagain\": " + rateAgain + ", \"fun_ratetop\": " + rateTop
                + ", \"fun_ratetimes\": " + rateTimes + "}";
        // The standard values use stubs/server-data unchanged; any other set goes to a temporary
        // directory with its own configs/891.json and a copy of catalogue.json, so the home's
        // catalogue stays the same.
        if (!(adSwitch == 1 && rateTime == 0 && rateAgain == 30 && rateTop == 0 && rateTimes == 3)) {
            File dir = Files.createTempDirectory("server-data").toFile();
            new File(dir, "configs").mkdirs();
            Files.write(new File(dir, "configs/891.json").toPath(), config.getBytes(StandardCharsets.UTF_8));
            Files.copy(new File(data, "catalogue.json").toPath(), new File(dir, "catalogue.json").toPath());
            data = dir;
        }
        StandInServer.stop();
        StandInServer.start(URI.create(app.getString(R.string.server_url)).getPort(), data,
                new File("target/packages"));
        // The request is repeated inside the condition because a cached config may still hold the
        // old values; the wait ends only when every field matches the arguments.
        DeviceRule.await(() -> {
            ConfigManager.getInstance().requestConfig(891);
            GpReviewConfig got = ConfigManager.getInstance().getConfig(891, GpReviewConfig.class);
            return got != null && got.getAdSwitch() == adSwitch && got.getFunRateTime() == rateTime
                    && got.getFunRateAgain() == rateAgain && got.getFunRateTop() == rateTop
                    && got.getFunRateTimes() == rateTimes;
        });
    }
}
