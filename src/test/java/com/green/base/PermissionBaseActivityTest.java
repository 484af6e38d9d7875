/*
 * Drives PermissionBaseActivity through Robolectric using CameraScreen, a subclass that asks for
 * the camera permission and records what its onPermissionGranted hook receives. One test grants
 * the permission before the activity exists and expects the hook to fire during onCreate with no
 * request made. The other leaves the permission ungranted, answers the request with a denial, and
 * checks the hook and the tip toast.
 */
package com.green.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.velvoro.module.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import photo.editor.pro.selfie.R;

@RunWith(RobolectricTestRunner.class)
public class PermissionBaseActivityTest {

    public static class CameraScreen extends PermissionBaseActivity {
        /**
         * Null until the hook runs, so a test can tell a hook that was never called from a
         * refusal.
         */
        Boolean granted;

        @Override
        protected List<String> requiredPermissions() {
            return Collections.singletonList(Manifest.permission.CAMERA);
        }

        @Override
        protected int permissionTipResId() {
            // Any existing string serves as the tip; the test only compares the toast text with
            // it.
            return R.string.crash_notif_text;
        }

        @Override
        protected void onPermissionGranted(boolean granted) {
            this.granted = granted;
        }
    }

    @Test
    public void grantedPermissionsReachTheHookWhileCreating() {
        Application app = RuntimeEnvironment.getApplication();
        // Checks that the application Robolectric created is the one AppApplication.getInstance
        // returns, which is the object whose permissions are granted next.
        assertSame(app, AppApplication.getInstance());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        CameraScreen screen = Robolectric.buildActivity(CameraScreen.class).create().get();

        assertEquals(Boolean.TRUE, screen.granted);
        assertNull(shadowOf(screen).getLastRequestedPermission());
        assertTrue(PermissionBaseActivity.hasPermission(Manifest.permission.CAMERA));
    }

    @Test
    public void refusedPermissionShowsTheTipAndReportsNo() {
        // setup runs the full create, start and resume lifecycle, and the shadow captures the
        // activity's permission request.
        ActivityController<CameraScreen> controller = Robolectric.buildActivity(CameraScreen.class).setup();
        CameraScreen screen = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        assertNull(screen.granted);

        // The result is delivered by hand with the recorded request code, as the system would
        // deliver it after the user refused.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(Boolean.FALSE, screen.granted);
        assertEquals(screen.getString(R.string.crash_notif_text), ShadowToast.getTextOfLatestToast());
    }
}
