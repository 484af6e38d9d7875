/*
 * Keeps a clock that follows server time once a server timestamp arrives, and the device wall
 * clock until then. init stores the application context, posts one ReloadTask that requests time
 * from the first configured time server, and records the install time. setServerTime sets a base
 * server time paired with the elapsed-realtime reading at that moment; currentTime extrapolates
 * from that pair. Both persisted timestamps are written only when none is stored yet.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.abs.tikit.StringDecoder;
import com.ully.android.PrefsFactory;
import com.ully.android.StatLog;
import com.ully.android.TimeFormatter;

public class ServerTimeSync {

    /**
     * Set only inside the main-thread runnable in setServerTime. Once it is true, scheduleSync
     * does nothing.
     */
    private boolean synced;

    /**
     * Paired with baseElapsedTime: the server time and the boot-relative clock reading taken at
     * the same moment.
     */
    private long baseServerTime;
    private long baseElapsedTime;

    /**
     * All sync work and server-time updates run on the main looper thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable syncTask;
    private Context context;


    /**
     * Preference keys are produced by StringDecoder at class load.
     */
    private static final String firstSeenKey = StringDecoder.decode("");

    private static final String installKey = StringDecoder.decode("");

    private static volatile ServerTimeSync instance;

    /**
     * Double-checked locking over a volatile field gives one shared instance when several threads
     * make the first call.
     */
    public static ServerTimeSync getInstance() {
        if (instance == null) {
            synchronized (ServerTimeSync.class) {
                if (instance == null) {
                    instance = new ServerTimeSync();
                }
            }
        }
        return instance;
    }

    /**
     * Relies on init having created syncTask. Removing any pending copy before posting means
     * repeated calls queue at most one request.
     */
    public void scheduleSync() {
        if (synced) {
            return; // do not sync any more once server time sync'd
        }
        handler.removeCallbacks(syncTask);
        handler.post(syncTask);
    }

    /**
     * Only the first call creates and posts the ReloadTask. A later call replaces the stored
     * context but does not post again.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        if (syncTask == null) {
            syncTask = new ReloadTask();
            handler.post(syncTask);
        }
        saveInstallTime();
    }

    /**
     * A stored value of 0 counts as absent, so the first recorded install time is never
     * overwritten.
     */
    private void saveInstallTime() {
        if (PrefsFactory.get(context).getLong(installKey, 0) == 0) {
            PrefsFactory.get(context).putLong(installKey, System.currentTimeMillis());
        }
    }

    private void saveFirstSeenTime(long time) {
        if (PrefsFactory.get(context).getLong(firstSeenKey, 0) == 0) {
            PrefsFactory.get(context).putLong(firstSeenKey, time);
        }
    }

    public boolean isSynced() {
        return synced;
    }

    public long getInstallTime() {
        return PrefsFactory.get(context).getLong(installKey, 0);
    }

    public long getFirstSeenTime() {
        return PrefsFactory.get(context).getLong(firstSeenKey, 0);
    }

    public void setServerTime(final long serverTime) {
        // Posting to the main looper means the base fields and the synced flag are only written on
        // that thread. Timestamps that are zero or negative are ignored, and synced stays false.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (serverTime <= 0) {
                    return;
                }
                // Kept only when no first-seen time is stored yet, so it holds the earliest server
                // time received.
                saveFirstSeenTime(serverTime);
                baseServerTime = serverTime;
                // The boot-relative elapsed clock keeps counting across wall-clock changes, so
                // later readings are not affected when the user changes the device time.
                baseElapsedTime = SystemClock.elapsedRealtime();
                synced = true;
                if (StatLog.isEnabled()) {
                    StatLog.log(StringDecoder.decode(""), StringDecoder.decode(""), TimeFormatter.format(serverTime).toString(), StringDecoder.decode("") + serverTime);
                }
            }
        });
    }

    // Server time extrapolated from the elapsed realtime since the last sync
    public long currentTime() {
        // Before any server time arrives, this returns device wall-clock time.
        if (!synced) {
            return System.currentTimeMillis();
        }
        // Example: base server time 1,000,000, base elapsed 5,000, elapsed now 8,000, so the
        // result is 1,000,000 + (8,000 - 5,000) = 1,003,000.
        return baseServerTime + (SystemClock.elapsedRealtime() - baseElapsedTime);
    }


    public class ReloadTask implements Runnable {

        @Override
        public void run() {
            // With a null or empty server list no request is made, and the clock keeps using
            // device time.
            if (ServerConfig.timeServers == null || ServerConfig.timeServers.length <= 0) {
                return;
            }
            TimeRequester.getInstance().request(ServerConfig.timeServers[0]);
        }
    }
}
