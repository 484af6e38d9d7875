/*
 * Checks and tries to set this app as the handler for the secure still-image camera intent.
 * getDefaultCameraPackage reads the package of the activity last chosen for that intent from
 * IPackageManager, reached by reflection through AppGlobals. isDefaultCamera also requires that a
 * normal resolveActivity lands on this package. setAsDefaultCamera, when the app is not yet the
 * default, tries to record PreviewActivity as that last choice the same way, then opens
 * SetDefaultCameraActivity in every case.
 */
package com.velvoro.module.setting;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.velvoro.module.camera.activity.PreviewActivity;
import com.velvoro.module.setting.activity.SetDefaultCameraActivity;

import java.lang.reflect.Method;

public class DefaultCameraHelper {

    @SuppressLint("WrongConstant")
    private static String getDefaultCameraPackage(Context context) {
        // The empty string is returned on any failure, including a null ResolveInfo, whose field
        // access throws inside the try. TextUtils.equals in isDefaultCamera then yields false.
        String name = "";
        ContentResolver resolver = context.getContentResolver();
        Intent cameraIntent = new Intent("android.media.action.STILL_IMAGE_CAMERA_SECURE");
        cameraIntent.setComponent(null);
        cameraIntent.setFlags(cameraIntent.getFlags() & ~Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            // 通过隐藏接口读取上次选择的相机
            Class<?> appGlobalsClass = Class.forName("android.app.AppGlobals");
            Method method_getPackageManager = appGlobalsClass.getMethod("getPackageManager");
            Object packageManager = method_getPackageManager.invoke(appGlobalsClass);

            Class<?> packageManagerClass = Class.forName("android.content.pm.IPackageManager");
            Method method_getLastChosenActivity = packageManagerClass.getMethod("getLastChosenActivity", Intent.class, String.class, int.class);
            // MATCH_DEFAULT_ONLY limits the lookup to activities that declare the default
            // category, which is how the intent is launched.
            ResolveInfo info = (ResolveInfo) method_getLastChosenActivity.invoke(packageManager, cameraIntent, cameraIntent.resolveTypeIfNeeded(resolver), PackageManager.MATCH_DEFAULT_ONLY);
            return info.activityInfo.packageName;
        } catch (Exception e) {
            return name;
        }
    }

    public static boolean isDefaultCamera(Context context) {
        // Both checks must agree. If the last-chosen record names this app while another handler
        // still resolves, or the reverse, the result is false.
        return TextUtils.equals(context.getPackageName(), getDefaultCameraPackage(context)) && isResolvedToSelf(context);
    }

    @SuppressLint("WrongConstant")
    public static void setAsDefaultCamera(Context context) {
        if (!isDefaultCamera(context)) {
            Intent intent = new Intent();
            intent.setAction("android.media.action.STILL_IMAGE_CAMERA_SECURE");
            String resolvedType = null;
            try {
                resolvedType = intent.resolveTypeIfNeeded(context.getContentResolver());
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.media.action.STILL_IMAGE_CAMERA_SECURE");

                Class<?> appGlobalsClass = Class.forName("android.app.AppGlobals");
                Method method_getPackageManager = appGlobalsClass.getMethod("getPackageManager");
                Object packageManager = method_getPackageManager.invoke(appGlobalsClass);

                Class<?> packageManagerClass = Class.forName("android.content.pm.IPackageManager");
                Method method_setLastChosenActivity = packageManagerClass.getMethod("setLastChosenActivity", Intent.class, String.class
                        , int.class, IntentFilter.class, int.class, ComponentName.class);
                // Passes PreviewActivity as the chosen component, with a filter for the same
                // action. If the hidden method is missing or throws, the exception is caught and
                // nothing else happens.
                method_setLastChosenActivity.invoke(packageManager, intent, resolvedType, PackageManager.MATCH_DEFAULT_ONLY, intentFilter, 0x00108000, new ComponentName(context, PreviewActivity.class));

            } catch (Exception e) {
                // 没找到系统方法，不进行特殊处理
                StringBuilder s = new StringBuilder();
                s.append("error message: ");
                s.append(e.getMessage());
            }
        }
        // Runs whether or not the reflective write worked and even when the app is already the
        // default. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
        Intent settingIntent = new Intent(context, SetDefaultCameraActivity.class);
        settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(settingIntent);
    }

    private static boolean isResolvedToSelf(Context context) {
        try {
            Intent cameraIntent = new Intent("android.media.action.STILL_IMAGE_CAMERA_SECURE");
            // Returns false when nothing resolves or the lookup throws. When several handlers
            // exist and none is the default, the result names the system resolver's package, not
            // this one.
            ResolveInfo info = context.getPackageManager().resolveActivity(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null) {
                return TextUtils.equals(context.getPackageName(), info.activityInfo.packageName);
            }
        } catch (Exception ignore) {
            // ignore
        }
        return false;
    }
}
