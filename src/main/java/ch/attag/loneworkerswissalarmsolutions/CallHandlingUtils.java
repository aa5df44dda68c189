/*
 * Decides whether to pick up an incoming call and does so. acceptCall reads two flags and a number
 * list from the "FlutterSharedPreferences" file, under the "flutter."-prefixed keys that Flutter's
 * shared_preferences plugin uses. Only when both flags hold the string "true" and the caller's
 * number is in the list does it call answerCallWithDelay. That path waits on the main looper,
 * accepts the ringing call through TelecomManager, switches audio to in-call mode and turns the
 * speaker on one second later.
 */
package ch.attag.loneworkerswissalarmsolutions;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.util.Log;
import android.view.KeyEvent;

import java.util.Objects;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CallHandlingUtils  {
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final String MANUFACTURER_HTC = "HTC";
    private static final String TAG = "CallHandlingUtils";
    private Context context;
    private KeyguardManager keyguardManager;
    private AudioManager audioManager;
    /**
     * Loaded once in the constructor; acceptCall reads the list afresh through
     * retrieveAcceptedCalls instead of using this copy.
     */
    private List<String> acceptedCalls;
    private static final String PREFS_NAME = "FlutterSharedPreferences";
    public CallHandlingUtils( Context context) {
        this.context = context;
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        acceptedCalls = retrieveAcceptedCalls(); // Retrieve saved calls

    }

    /**
     * Only changes audio routing, setting in-call mode and then enabling the speakerphone; no call
     * is placed here.
     */
    public void callPhoneNumber() {
        try {

            AudioManager systemService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            Log.d(TAG, "CAll starteddddddddd 1");

            if (systemService != null) {
                Log.d(TAG, "CAll starteddddddddd 2");
                systemService.setMode(AudioManager.MODE_IN_CALL);
                Log.d(TAG, "CAll starteddddddddd 3");
                systemService.setSpeakerphoneOn(true);

                Log.d(TAG, "CAll starteddddddddd 4");
            }

        } catch (Exception e) {
            Log.d(TAG, "CAll starteddddddddd 1 Error");

            e.printStackTrace();
        }
    }

    public boolean retrieveWhiteListValue() {
        // Check whether the whitelist setting is enabled
        Log.d(TAG, "Retrieve Accepted white list");
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Log.d(TAG, "Retrieve Accepted white list 1");
        Log.d(TAG, "Retrieve Accepted white list 2 " + sharedPreferences.getString("flutter.whitelist", null));
        String NumbersJson = sharedPreferences.getString("flutter.whitelist", null);

        // True only for the exact string "true"; a missing key (null), "false" or "True" all give
        // false, and Objects.equals handles the null.
        if (Objects.equals(NumbersJson, "true")) {
            Log.d(TAG, "RETURN TRUE");

            return true;
        } else {
            Log.d(TAG, "RETURN FALSE value:"+NumbersJson+";");
            return false;
        }
    }

    public boolean retrieveAppAlertListValue() {
        // Check whether the app alert setting is enabled
        Log.d(TAG, "Retrieve Accepted white list");
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Log.d(TAG, "Retrieve Accepted white list 1");
        Log.d(TAG, "Retrieve Accepted white list 2 APP ALERT " + sharedPreferences.getString("flutter.appAlert", null));
        String NumbersJson = sharedPreferences.getString("flutter.appAlert", null);

        // Same rule as the whitelist flag: only the stored string "true" enables the app alert
        // gate.
        if (Objects.equals(NumbersJson, "true")) {
            Log.d(TAG, "RETURN TRUE");

            return true;
        } else {
            Log.d(TAG, "RETURN FALSE value:"+NumbersJson+";");
            return false;
        }
    }

    public List<String> retrieveAcceptedCalls() {
        // Read the list of accepted numbers
        Log.d(TAG, "Retrieve Accepted Calls");
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Log.d(TAG, "Retrieve Accepted Calls 1");
        Log.d(TAG, "Retrieve Accepted Calls 2 " + sharedPreferences.getString("flutter.acceptedCall", null));
        String NumbersJson = sharedPreferences.getString("flutter.acceptedCall", null);
        Log.d(TAG, "Retrieve Accepted Calls 3 " + NumbersJson);
        if (NumbersJson != null) {
            // Strip the brackets, split on commas and drop the quotes
            NumbersJson = NumbersJson.substring(1, NumbersJson.length() - 1); // Remove brackets
            String[] numbersArray = NumbersJson.split(",");
          List<String> numbersList = new ArrayList<>();
            for (String number : numbersArray) {
                // Spaces are kept, so ["123", "456"] yields " 456", and a stored "[]" yields a
                // list holding one empty string; acceptCall's contains needs an exact string
                // match.
                numbersList.add(number.replaceAll("\"", ""));
            }

            Log.d(TAG, "Retrieve Accepted Calls 3 is not null+ numbers list" +  numbersList.toString());
            return numbersList;
        }
        return new ArrayList<>(); // Return an empty list if no saved data
    }

    public static void answerCallWithDelay(Context context, int delayMillis) {
        // Without the ANSWER_PHONE_CALLS permission this returns quietly and nothing is scheduled.
        if (context.checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
            handleCallWithDelay(context, delayMillis);
        }
    }

    /**
     * No permission check of its own; it posts to the main looper, so it can be called from any
     * thread, and the body runs after delayMillis.
     */
    public static void handleCallWithDelay(Context context, int delayMillis) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent answerCallIntent = new Intent(Intent.ACTION_ANSWER);
                Log.d(TAG, "AnswerlCall With Delay1");
                TelecomManager systemService = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (systemService != null) {
                    Log.d(TAG, "AnswerlCall With Delay2");
                    systemService.acceptRingingCall();
                }
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    // new Handler() binds to the current thread's looper, which is the main looper
                    // because this runs inside the main-looper callback, so the speaker turns on
                    // there 1000 ms after the mode change.
                    Handler handler2 = new Handler();
                    handler2.postDelayed(new Runnable() {
                        public void run() {
                            audioManager.setSpeakerphoneOn(true);
                        }
                    }, 1000);
                }
                Log.d(TAG, "AnswerlCall With Delay3");

            }
        }, delayMillis);
    }

    public void acceptCall(String callNumber) {
        Log.d(TAG, "Accept Call+ callnumber: " + callNumber);
        // Three nested gates. Example: appAlert "true", whitelist "true", list [123, 456] and
        // callNumber "456" lead to an answer after 3000 ms. If the whitelist flag is anything but
        // "true", no call is answered, even from a listed number.
        if(retrieveAppAlertListValue()) {
        if (retrieveWhiteListValue()) {
            Log.d(TAG, "Whitelist is on ");
            if (retrieveAcceptedCalls().contains(callNumber)) {
                Log.d(TAG, "Phone number excists ");

                // Only errors raised while scheduling are caught here; the answer itself runs
                // later on the handler, outside this try.
                try {
                    Log.d(TAG, "Accept Call contains the number");
                    answerCallWithDelay(context, 3000);
                } catch (Exception e) {
                    Log.d(TAG, "Accept Call contains the number ERROR");
                    e.printStackTrace();
                }
            }
        }
        }


    }
    private void answerPhoneHeadsethook(Context context) throws IllegalStateException, IOException {
        Log.d(TAG, "Call answering headeset method 1");
        // Simulate a press of the headset button to pick up the call
        Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
        final Timer timer = new Timer();
        final Intent buttonUp = buttonDown;
        Log.d(TAG, "Call answering headeset method 2");
        TimerTask task2 = new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "Call answering headeset method 2  running method ");
                buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                Log.d(TAG, "Call answering headeset method 2  running method 2");
                context.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
            }
        };

        Log.d(TAG, "Call answering headeset method  3");

        buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));

        Log.d(TAG, "Call answering headeset method  4");

        context.sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");

        Log.d(TAG, "Call answering headeset method  5");
            timer.schedule(task2, 5000);
        Log.d(TAG, "Call answering headeset method  6");
    }

}
