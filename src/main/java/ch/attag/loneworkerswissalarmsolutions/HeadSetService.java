/*
 * Android service that keeps a HeadsetIntentReceiver registered for headset plug broadcasts while
 * the service exists. onCreate registers the receiver, and onDestroy unregisters it and drops the
 * reference. Starting only logs, and binding is not supported.
 */
package ch.attag.loneworkerswissalarmsolutions;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

public class HeadSetService extends Service {

    private static final String TAG = "HeadSetService";

    private MethodChannel _methodChannel;

    private HeadsetIntentReceiver eventReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Service created");

        eventReceiver = new HeadsetIntentReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // Not exported, so only system or same-app broadcasts reach the receiver, and onReceive
        // runs on the main thread.
        registerReceiver(eventReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Service started");
        // START_NOT_STICKY: the system does not recreate the service after it is killed
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The null check and the catch keep onDestroy from failing in that case.
        if (eventReceiver != null) {
            try {
                unregisterReceiver(eventReceiver);
                Log.d(TAG, "Receiver unregistered");
            } catch (IllegalArgumentException e) {
                // Receiver was not registered or already unregistered
                Log.e(TAG, "Receiver not registered or already unregistered", e);
            }
            eventReceiver = null; // Set eventReceiver to null to release the reference
        }
        Log.d(TAG, "Service destroyed");
    }

}
