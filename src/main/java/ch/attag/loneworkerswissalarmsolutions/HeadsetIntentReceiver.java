/*
 * Translates headset plug broadcasts into Flutter events through MainActivity.sendEventToFlutter:
 * a state extra of 0 sends headsetUnPlugged and 1 sends headsetPlugged.
 */
package ch.attag.loneworkerswissalarmsolutions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class HeadsetIntentReceiver
        extends BroadcastReceiver
{
    private String TAG = "HeadSet";

    public HeadsetIntentReceiver()
    {

        Log.d(TAG, "Created");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Headset Receiver Intent");
        if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
            // A missing state extra yields -1 and takes the default branch, which only logs, as
            // does any value other than 0 or 1.
            int state = intent.getIntExtra("state", -1);
            switch (state) {
                case 0:
                    MainActivity.sendEventToFlutter("headsetUnPlugged");
                    Log.d(TAG, "Headset unplugged");
                    break;
                case 1:
                    MainActivity.sendEventToFlutter("headsetPlugged");
                    Log.d(TAG, "Headset plugged");
                    break;
                default:
                    Log.d(TAG, "Error");
            }
        } else {
            // Reached for any other action, because the receiver does not filter actions itself.
            Log.d(TAG, "Plastic plug or other type of plug detected");


        }
    }
}
