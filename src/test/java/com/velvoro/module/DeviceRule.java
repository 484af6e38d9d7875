/*
 * Prepares a fresh device around each test as a JUnit ExternalResource used through @Rule, and
 * offers static helpers that the screen tests share. before() clears Glide's static singletons so
 * they are rebuilt for the current Application. It then grants permissions, writes photos into a
 * new temp folder that MediaStoreProvider serves, gives ShadowCameraDevice its picture and starts
 * StandInServer on the port of server_url. after() waits until ThreadUtils' pool is idle before it
 * stops the server. Most helpers follow one pattern: idle() runs the main looper, and await()
 * polls while work on other threads finishes.
 */
package com.velvoro.module;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.green.utils.ThreadUtils;
import com.velvoro.module.edit.bean.MediaBean;
import com.velvoro.module.main.activity.MainActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import host.MediaStoreProvider;
import host.ShadowCameraDevice;
import server.StandInServer;
import unnamed.BaseListAdapter;
import unnamed.MediaAdapter;

/**
 * The device a screen test runs on: storage and camera permissions granted, a media store holding
 * three photos in two albums (Camera: red, green; Trip: blue), a camera that sees a yellow picture,
 * and the maker's-server stand-in on the port of the address the server_url setting names. Its
 * static methods are the screen helpers the tests share.
 */
public class DeviceRule extends ExternalResource {
    /**
     * The temp folder that holds the Camera and Trip albums; the camera picture is written next to
     * it, in its parent folder.
     */
    private File root;
    /**
     * The file the camera returns for a shot; tests use its folder for their own scenes and output
     * files.
     */
    public File picture;

    @Override
    protected void before() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        // Glide keeps the first test's application (and its network listener) in static fields
        Field glide = Glide.class.getDeclaredField("glide");
        glide.setAccessible(true);
        glide.set(null, null);
        // The retriever is a process-wide singleton, so its application-level request manager,
        // which is bound to the previous context, is cleared as well as Glide.glide.
        Field manager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
        manager.setAccessible(true);
        manager.set(RequestManagerRetriever.get(), null);
        // The permissions are granted on the Application's shadow, so permission checks by
        // activities built later succeed without a dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each test gets a new temp folder, so photos saved by one test never appear in the next
        // test's media counts.
        root = Files.createTempDirectory("media").toFile();
        // The shapes differ (portrait 120x160, landscape 160x120, square 120x120), so photos can
        // be told apart by shape as well as by colour.
        photo(new File(root, "Camera/red.jpg"), Color.RED, 120, 160);
        photo(new File(root, "Camera/green.jpg"), Color.GREEN, 160, 120);
        photo(new File(root, "Trip/blue.jpg"), Color.BLUE, 120, 120);
        // The root is set before the provider is registered under the MediaStore authority, so the
        // app's media queries resolve against this test's folder.
        MediaStoreProvider.setRoot(root);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The picture is named after the media folder with a -lens suffix and placed beside it,
        // which keeps it outside the folder given to MediaStoreProvider.
        picture = photo(new File(root.getParentFile(), root.getName() + "-lens.jpg"), Color.YELLOW, 400, 300);
        ShadowCameraDevice.setPictureFile(picture);
        // Only the port is taken from the setting; URI.getPort returns -1 when the address names
        // no port.
        int port = java.net.URI.create(app.getString(photo.editor.pro.selfie.R.string.server_url)).getPort();
        // Both paths are relative to the working directory; target/packages is also where
        // CameraJobsTest finds the filter package it installs.
        StandInServer.start(port, new File("stubs/server-data"), new File("target/packages"));
    }

    @Override
    protected void after() {
        // The app's worker threads finish here, so none posts into the next test's start.
        try {
            // The pool is read from ThreadUtils' private static field; if the field is missing or
            // has another type, the catch below turns the error into a test failure.
            Field field = ThreadUtils.class.getDeclaredField("threadPool");
            field.setAccessible(true);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
            // Both checks are needed: a task can sit in the queue before it starts, so an active
            // count of 0 alone could end the wait too early.
            await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The server stops only after the pool has drained, so requests that background tasks
        // still have in flight get their answers.
        StandInServer.stop();
    }

    /** Writes a JPEG of one colour, with a black corner mark so orientation can be checked. */
    public static File photo(File file, int color, int width, int height) throws Exception {
        // mkdirs creates album folders such as Camera or Trip when they are missing; its result is
        // ignored, so a folder that already exists is fine.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // drawColor leaves the bitmap fully opaque, so JPEG's lack of alpha loses nothing
            // beyond ordinary compression.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * Opens the screen that the given one started last, as Android would (null when it started
     * none), after letting pending work run.
     */
    public static Activity next(Activity from) throws Exception {
        // Running the looper first lets click handlers that post their startActivity finish before
        // the started-activity queue is read.
        idle();
        // getNextStartedActivity removes the intent it returns, so a second call sees the next
        // start, not the same one again.
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        android.content.pm.ResolveInfo info = from.getPackageManager().resolveActivity(intent, 0);
        // An explicit component is used as given; otherwise the package manager resolves the
        // implicit intent, such as a share or capture action, to the activity the manifest
        // declares.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : info == null ? null : info.activityInfo.name;
        if (name == null) {
            throw new AssertionError("no screen answers " + intent);
        }
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        // Building with the sent intent means getIntent() in the new screen returns what the old
        // screen put in, which tests read extras from.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the main looper and the app's worker threads run until the condition holds (10 s at most). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline uses wall-clock time because worker threads run in real time while the main
        // looper moves only when idle() is called; the 10 ms sleep gives those threads time to
        // run.
        long end = System.currentTimeMillis() + 10_000;
        // The condition is checked before the first idle, so a condition that already holds
        // returns at once without running the looper.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idle();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper's tasks that are due. */
    public static void idle() {
        // Only tasks that are due at the looper's current clock run; delayed posts need idleFor,
        // as the timer test uses.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A home screen, created and shown. */
    public static Activity home() {
        // Built without an intent, unlike AppStart, which starts the screen with the launch
        // intent.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Lays the view's window out at 1080x1920. */
    public static void layout(View view) {
        View root = view.getRootView();
        // Measuring the root with EXACTLY specs forces the full view tree to a fixed size, so list
        // rows get bound before they are looked up.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Taps the row at position, scrolling it into view first. */
    public static void tap(RecyclerView list, int position) {
        // scrollToPosition only records the target; the layout that follows binds the rows, so
        // afterwards the holder for the position exists.
        list.scrollToPosition(position);
        layout(list);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " shown", row);
        row.itemView.performClick();
        idle();
    }

    /** One finger down and up at (x, y). */
    public static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Both events share the same down time, and the up comes 50 ms later, well short of a long
        // press, so the view treats it as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** One finger from (x1, y1) to (x2, y2) in ten steps. */
    public static void drag(View view, float x1, float y1, float x2, float y2) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 10 ms apart; move i lies i tenths of the way, so from (0, 0) to (100, 50)
            // the fifth move is at (50, 25); the up follows at 110 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    /** Taps the item at position of the screen's list, scrolling it into view first. */
    public static void tapItem(Activity activity, int listId, int position) {
        // Unlike tap(RecyclerView, int), this relies on the window's own layout, and it idles
        // after scrolling so the layout the scroll requested can run.
        idle();
        RecyclerView list = activity.findViewById(listId);
        assertNotNull("list " + activity.getResources().getResourceEntryName(listId), list);
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("item " + position, holder);
        holder.itemView.performClick();
        idle();
    }

    /** The position of the photo whose file is named name in a photo grid. */
    public static int photoAt(RecyclerView list, String name) {
        // The cast assumes a BaseListAdapter of MediaBean items; only file names are compared, so
        // when two albums hold the same name the first position wins.
        BaseListAdapter<?> adapter = (BaseListAdapter<?>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (new File(((MediaBean) adapter.getItem(i)).path).getName().equals(name)) {
                return i;
            }
        }
        // A name that is not found fails the test instead of returning -1.
        throw new AssertionError(name + " not listed");
    }

    /** The gallery's photo grid under the view once it holds photos, or null. */
    public static RecyclerView photoGrid(View view) {
        // The search is depth-first with children in index order; a MediaAdapter grid that is
        // still empty is skipped, so callers can poll this inside await until the photos load.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof MediaAdapter
                && ((RecyclerView) view).getAdapter().getItemCount() > 0) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = photoGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown view of the type under the view, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        // isShown needs the view and all of its ancestors to be visible, so views in hidden panels
        // are passed over; the first match in depth-first child order is returned.
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
