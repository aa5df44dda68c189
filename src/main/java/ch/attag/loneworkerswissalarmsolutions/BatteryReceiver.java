package ch.attag.loneworkerswissalarmsolutions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class BatteryReceiver extends BroadcastReceiver {

    private static final String TAG = "BatteryReceiver";

    // Event key based on the device's broadcast
    private static final String KEY_EVENT_CONNECTED = Intent.ACTION_POWER_CONNECTED;
    private static final String KEY_EVENT_DISCONNECTED = Intent.ACTION_POWER_DISCONNECTED;
    /**
     * Bound to the looper of the thread that creates the receiver, here the service's main thread,
     * so events reach Flutter on that thread after onReceive returns.
     */
    private final Handler handler = new Handler();  // Handler for posting the notifications
    private boolean isEventPending = false;      // Flag to track a pending event

    private BatteryListenerService batteryListenerService;

    public BatteryReceiver(BatteryListenerService batteryListenerService) {
        this.batteryListenerService = batteryListenerService;
    }

    // Notifies Flutter that the charger was connected
    private final Runnable chargerConnectedRunnable = new Runnable() {
        @Override
        public void run() {
           MainActivity.sendEventToFlutter("battery_charging");
            Log.d(TAG, "SOS button held pressed for 3 seconds");
            isEventPending = false;  // Reset the pending state
        }
    };


    // Notifies Flutter that the charger was disconnected
    private final Runnable chargerDisconnectedRunnable = new Runnable() {
        @Override
        public void run() {
            MainActivity.sendEventToFlutter("battery_not_charging");
            Log.d(TAG, "SOS button held pressed for 3 seconds");
            isEventPending = false;  // Reset the pending state
        }
    };


    // onReceive of event received from Broadcast
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Battery", "onReceive EventReceiver -----> Action " + intent.getAction() + " received");
        // A broadcast with no action throws on getAction().equals, is caught below, and only gets
        // logged.
        try {
            if (intent.getAction().equals(KEY_EVENT_CONNECTED)) {
                Log.d(TAG, "Charger Connected");
                isEventPending = true;
                // Posting a runnable that is already queued queues it again, so rapid plug and
                // unplug deliver every event in order.
                handler.post(chargerConnectedRunnable);
            }

            if (intent.getAction().equals(KEY_EVENT_DISCONNECTED)) {
                Log.d(TAG, "Charger Disconnected");
                isEventPending = true;
                handler.post(chargerDisconnectedRunnable);
            }

        } catch (Exception e) {
            Log.d(TAG, "Error in onReceive EventReceiver: " + e.getMessage());
        }
    }
}
