/*
 * Reacts to phone-state broadcasts. When the state is ringing and the broadcast carries the
 * incoming number, it hands that number to CallHandlingUtils.acceptCall. When the state becomes
 * off-hook, it waits two seconds, then switches audio to in-call mode at maximum voice-call volume
 * on the speaker. Any other state, or a missing state extra, produces only log lines.
 */
package ch.attag.loneworkerswissalarmsolutions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

public class IncomingCallReceiver extends BroadcastReceiver {
    private static final String EVENT_CHANNEL = "your.package.name/sos_event_channel";

    private static final String TAG = "Incoming Call Receiver";



    @Override
    public void onReceive(Context context, Intent intent) {

        String callState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

        String name = intent.getStringExtra("android.telephony.extra.CARRIER_NAME");

        Log.d(TAG, "Call Received number+" + number);
        Log.d(TAG, "Call Received state +name" + name);

        // equals is called on callState only after the null check, so a broadcast without the
        // state extra falls through both branches.
        if (callState != null && callState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            Log.d(TAG, "Call Received numbeeeeeeeeeeeeeee32434234324r+" + intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));

            // Only broadcasts that carry the number extra reach acceptCall; one without it is
            // logged and skipped.
            if (intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)) {
                CallHandlingUtils callHandlingUtils = new CallHandlingUtils(context);
                callHandlingUtils.acceptCall(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));

                Log.d(TAG, "Call Received numbeeeeeer+" + intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
            }

        }
            else if (callState != null && callState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                // Call is activated\started
                setSpeakerphoneOn(context);
        }
    }

    /**
     * The Handler is built during onReceive on the main thread, so the delayed block runs there
     * 2000 ms after the off-hook broadcast.
     */
    private void setSpeakerphoneOn(Context context) {
        // Set a delay of 2 seconds (2000 milliseconds)
        new Handler().postDelayed(() -> {
            // Switch the audio mode to in-call
            AudioManager audioManager = context.getSystemService(AudioManager.class);
            // MODE_IN_CALL is set first, then the voice-call stream is raised to its own maximum
            // and routed to the speaker. Passing flags 0 changes the volume without showing the
            // volume UI.
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            // Set the volume of the stream used for in-call audio to the maximum
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
            audioManager.setSpeakerphoneOn(true);
        }, 2000);

    }

}
