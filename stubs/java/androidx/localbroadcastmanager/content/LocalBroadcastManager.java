// Stand-in for androidx.localbroadcastmanager (not on Maven Central): in-process broadcasts,
// delivered on the main thread to each receiver whose filter holds the intent's action.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches on action alone, unlike the library, which also checks type, scheme, data and
 * categories.
 */
public class LocalBroadcastManager {
    private static LocalBroadcastManager instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object[]> receivers = new ArrayList<>();

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(new Object[]{receiver, filter});
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.removeIf(entry -> entry[0] == receiver);
    }

    public synchronized boolean sendBroadcast(Intent intent) {
        boolean sent = false;
        for (Object[] entry : receivers) {
            if (((IntentFilter) entry[1]).hasAction(intent.getAction())) {
                BroadcastReceiver receiver = (BroadcastReceiver) entry[0];
                // Still delivered if the receiver unregisters first; the library then skips it.
                handler.post(() -> receiver.onReceive(context, intent));
                sent = true;
            }
        }
        return sent;
    }
}
