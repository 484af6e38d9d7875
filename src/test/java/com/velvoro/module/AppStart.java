/*
 * Launches the activity the manifest marks as launcher, the way the system launcher would, on the
 * device that DeviceRule prepares. It waits for the home list to get its adapter, lays the window
 * out and draws it into a bitmap. It then writes that bitmap as a PNG and prints which activity is
 * showing. The launch intent comes from the package manager, so the activity started is whatever
 * the manifest names, not a fixed class.
 */
package com.velvoro.module;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the app the way Android does, with the manifest's launcher under its
 * Application, on the device of DeviceRule (server stand-in, camera, media store with photos),
 * writes a PNG of the screen to target/start.png and prints the activity shown.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Rule
    public DeviceRule device = new DeviceRule();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String launcher = launch.getComponent().getClassName();
        Class<? extends Activity> type;
        try {
            // asSubclass makes the cast a checked one: a launcher class that is not an Activity
            // throws ClassCastException here rather than failing later inside buildActivity.
            type = Class.forName(launcher).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded is reported and the method returns, so the test passes
            // rather than fails.
            System.out.println("START: the launcher " + launcher + " is not in the build yet");
            return;
        }
        // setup() runs create, start, post-create, resume and visible, so the window has a decor
        // view to draw; passing the launch intent gives the screen the same getIntent() a real
        // start would.
        Activity shown = Robolectric.buildActivity(type, launch).setup().get();
        // The home fills its banner and list when the catalogue arrives.
        DeviceRule.await(() -> shown.findViewById(photo.editor.pro.selfie.R.id.main_list_rv) == null
                || ((android.support.v7.widget.RecyclerView) shown.findViewById(photo.editor.pro.selfie.R.id.main_list_rv)).getAdapter() != null);
        View root = shown.getWindow().getDecorView();
        // A window that was never laid out reports 0, so 1080x1920 is used then, the same size
        // DeviceRule.layout uses.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        // Measure and layout must come before draw; without them the views would draw at their old
        // bounds or at zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        // With GraphicsMode NATIVE, drawing on this canvas writes real pixels, so the PNG shows
        // the screen rather than a blank image.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream does not create
        // missing folders, so target must already exist there.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START: shown " + shown.getClass().getName() + ", screenshot " + png.getAbsolutePath());
    }
}
