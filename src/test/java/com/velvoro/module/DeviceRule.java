package com.velvoro.module;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import host.MediaStoreProvider;
import host.ShadowCameraDevice;
import server.StandInServer;

/**
 * The device a screen test runs on: storage and camera permissions granted, a media store holding
 * three photos in two albums (Camera: red, green; Trip: blue), a camera that sees a yellow picture,
 * and the maker's-server stand-in on the port of the address the server_url setting names.
 */
public class DeviceRule extends ExternalResource {
    private File root;
    public File picture;

    @Override
    protected void before() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        // Glide keeps the first test's application (and its network listener) in static fields
        Field glide = Glide.class.getDeclaredField("glide");
        glide.setAccessible(true);
        glide.set(null, null);
        Field manager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
        manager.setAccessible(true);
        manager.set(RequestManagerRetriever.get(), null);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root = Files.createTempDirectory("media").toFile();
        photo(new File(root, "Camera/red.jpg"), Color.RED, 120, 160);
        photo(new File(root, "Camera/green.jpg"), Color.GREEN, 160, 120);
        photo(new File(root, "Trip/blue.jpg"), Color.BLUE, 120, 120);
        MediaStoreProvider.setRoot(root);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        picture = photo(new File(root.getParentFile(), root.getName() + "-lens.jpg"), Color.YELLOW, 400, 300);
        ShadowCameraDevice.setPictureFile(picture);
        int port = java.net.URI.create(app.getString(photo.editor.pro.selfie.R.string.server_url)).getPort();
        StandInServer.start(port, new File("stubs/server-data"), new File("target/packages"));
    }

    @Override
    protected void after() {
        StandInServer.stop();
    }

    /** Writes a JPEG of one colour, with a black corner mark so orientation can be checked. */
    public static File photo(File file, int color, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * Opens the screen that the given one started last, as Android would (null when it started
     * none), after letting pending work run.
     */
    public static android.app.Activity next(android.app.Activity from) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        android.content.pm.ResolveInfo info = from.getPackageManager().resolveActivity(intent, 0);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : info == null ? null : info.activityInfo.name;
        if (name == null) {
            throw new AssertionError("no screen answers " + intent);
        }
        Class<? extends android.app.Activity> type = Class.forName(name).asSubclass(android.app.Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the main looper and the app's worker threads run until the condition holds (10 s at most). */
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
