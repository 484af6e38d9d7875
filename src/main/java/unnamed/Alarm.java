/*
 * Looks up the system AlarmManager and builds a broadcast PendingIntent for the given action,
 * limited to this app's package.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * A named alarm of AlarmManager: it fires a broadcast with its own action, for a receiver the app
 * registers for that action.
 */
public class Alarm {
    private final AlarmManager alarmManager;
    private final PendingIntent pendingIntent;

    public Alarm(Context context, String action) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT means two Alarms with the same action share one
        // PendingIntent; FLAG_IMMUTABLE keeps senders from changing its intent.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
