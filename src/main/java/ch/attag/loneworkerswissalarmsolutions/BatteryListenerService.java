/*
 * Keeps a BatteryReceiver registered for charger plug and unplug broadcasts for as long as this
 * unbound service lives. onCreate builds the filter and registers the receiver, and onDestroy
 * unregisters that same instance; starting the service does no further work.
 */
package ch.attag.loneworkerswissalarmsolutions;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

public class BatteryListenerService extends Service {

    private static final String TAG = "BatteryService";


    private MethodChannel _methodChannel;
    /**
     * Created and registered in onCreate and passed to unregisterReceiver in onDestroy, so it must
     * be the same object in both.
     */
    public BatteryReceiver eventReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Service created");
        eventReceiver = new BatteryReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED); // connected to unplugged event

        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

        registerReceiver(eventReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Service started");
        // Not sticky: if the process is killed, the system does not recreate the service, so
        // charger events go unheard until it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(eventReceiver);
        Log.d(TAG, "Service destroyed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
