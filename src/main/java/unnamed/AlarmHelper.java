/*
 * Keeps a process-wide singleton that lazily creates one Alarm per non-empty name and caches it
 * for reuse. Each Alarm is tied to an action string made from the app's package name and the alarm
 * name.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

public class AlarmHelper {

    private HashMap<String, Alarm> alarmsByName = new HashMap<>();

    private Context context;

    private static AlarmHelper instance;

    /**
     * Only the first call's context is used to build the instance; the context passed on later
     * calls is ignored.
     */
    public static AlarmHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmHelper(context);
        }
        return instance;
    }

    private AlarmHelper(Context context) {
        // The application context is kept in preference to the given one so the long-lived
        // singleton does not hold a shorter-lived context; if it is null, the given context is
        // used.
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
    }

    public Alarm getAlarm(String alarmName) {
        if (TextUtils.isEmpty(alarmName)) {
            return null;
        }
        // Lookup and insert happen under one lock, so concurrent callers asking for the same name
        // get the same Alarm.
        synchronized (alarmsByName) {
            Alarm alarm = alarmsByName.get(alarmName);
            if (alarm == null) {
                // For the name "sync" the action becomes "<package>.action.alarm.sync"; repeated
                // requests for that name return this cached instance.
                alarm = new Alarm(context, context.getPackageName() + ".action.alarm." + alarmName);
                alarmsByName.put(alarmName, alarm);
            }
            return alarm;
        }
    }

}
