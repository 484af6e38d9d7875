package com.velvoro.module;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.util.concurrent.Callable;

import server.StandInServer;

/**
 * Runs the maker's-server stand-in on the address the app's server_url setting names
 * (127.0.0.1:8990), with the catalogue and configs of stubs/server-data and the packages the build
 * made in target/packages.
 */
public class StandInServerRule extends ExternalResource {
    public static final int PORT = 8990;

    @Override
    protected void before() throws Throwable {
        StandInServer.start(PORT, new File("stubs/server-data"), new File("target/packages"));
    }

    @Override
    protected void after() {
        StandInServer.stop();
    }

    /**
     * Lets the main looper and the app's worker threads run until the condition holds (10 s at most).
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
