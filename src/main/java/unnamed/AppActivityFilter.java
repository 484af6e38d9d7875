/*
 * Builds an activity filter from the app's own manifest: activities whose metadata has
 * "statics_app_timer" set true are timed, the first one with "statics_app_main" set true is the
 * main activity, and otherwise the launcher activity is used. Both checks reject an activity whose
 * intent carries the boolean extra "jump_from_wai" set true.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ully.android.StatLog;

import java.util.HashSet;
import java.util.Set;

public class AppActivityFilter implements ActivityFilter {
    String mainActivity;
    Set<String> timerActivities = new HashSet<>();

    public AppActivityFilter(Context context) {

        try {

            PackageManager packageManager = context.getPackageManager();
            // GET_META_DATA is what fills activityInfo.metaData; without it every entry would be
            // skipped.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);

            ActivityInfo[] activities = packageInfo.activities;
            for (ActivityInfo activityInfo : activities) {
                // Activities with no metadata cannot be marked timed or main.
                if (activityInfo == null || activityInfo.metaData == null) continue;
                if (activityInfo.metaData.getBoolean("statics_app_timer")) {
                    addTimerActivity(activityInfo.name);
                }

                // When several activities are marked main, the first one listed wins.
                if (mainActivity == null && activityInfo.metaData.getBoolean("statics_app_main")) {
                    mainActivity = activityInfo.name;
                }
            }


            // Falls back to the launch intent's component when no activity is marked main.
            if (mainActivity == null) {
                Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
                if (launchIntent != null && launchIntent.getComponent() != null) {
                    mainActivity = launchIntent.getComponent().getClassName();
                }
            }


        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, no activity is main and none is timed.
            e.printStackTrace();
        }
    }


    @Override
    public boolean isMainActivity(Activity activity) {
        // Compares the activity's component class name with the stored name.
        return !TextUtils.isEmpty(mainActivity) && activity != null && mainActivity.equals(activity.getComponentName().getClassName())
                && !isJumpFromWai(activity);
    }

    public void addTimerActivity(String className) {
        timerActivities.add(className);
        StatLog.log(StatConfig.TAG, "[App时长统计,Activity过滤:" + className + "])");
    }


    @Override
    public boolean isTimerActivity(Activity activity) {
        return activity != null && timerActivities.contains(activity.getComponentName().getClassName())
                && !isJumpFromWai(activity);
    }

    /**
     * 外部携带参数跳转
     */
    public boolean hasJumpFromWaiExtra(Intent intent) {
        if (intent != null) {
            return intent.getBooleanExtra("jump_from_wai", false);
        } else {
            return false;
        }
    }

    public boolean isJumpFromWai(Activity activity) {
        if (activity != null) {
            return hasJumpFromWaiExtra(activity.getIntent());
        } else {
            return false;
        }
    }
}
