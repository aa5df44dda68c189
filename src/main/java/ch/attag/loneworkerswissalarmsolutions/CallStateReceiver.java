/*
 * Logs which phone-call state a broadcast reports, reading TelephonyManager's state extra and
 * matching idle, off-hook or ringing; it changes nothing else.
 */
package ch.attag.loneworkerswissalarmsolutions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CallStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // Every branch repeats the null check, so an intent without the state extra falls through
        // all of them and logs nothing.
        if (state != null && state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            Log.d("Phone Call Main Acitivity ", "state idle");
        } else if (state != null && state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            Log.d("Phone Call Main Acitivity ", "state offhook");
        } else if (state != null && state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            Log.d("Phone Call Main Acitivity ", "state ringing");
        } else if (state != null && state.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            Log.d("Phone Call Main Acitivity ", "phone state changed: " + intent.getStringExtra(TelephonyManager.EXTRA_STATE));

            }
        }

    }
