/*
 * Turns hardware press and release broadcasts into a single long-press alert. A press schedules
 * buttonPressRunnable after BUTTON_PRESS_DURATION ms, and a release before then cancels it, so
 * only a hold of at least that long sends "sos_button_pressed" to Flutter through MainActivity.
 * The isButtonPressed flag is shared by onReceive and the runnable and limits the receiver to one
 * pending timer at a time. Several down/up action pairs feed the same logic, as does a hard-key
 * report whose type extra tells press from release; any other action is only logged.
 */
package ch.attag.loneworkerswissalarmsolutions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class HardwareButtonReceiver extends BroadcastReceiver {
    private static final String TAG = "HardwareButtonReceiver";
    /**
     * Hold time in milliseconds. Example: a press at 0 ms followed by a release at 1500 ms cancels
     * the alert, while a key still held at 2000 ms lets the runnable fire.
     */
    private static final int BUTTON_PRESS_DURATION = 2000;

    private HardwareButtonListenerService hardwareButtonListenerService;

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * receiver, which is the service's main thread in onCreate. The runnable therefore runs on the
     * same thread as onReceive, and the flag needs no locking.
     */
    private final Handler handler = new Handler();
    /**
     * True from an accepted press until a release cancels the timer or the timer fires.
     */
    private boolean isButtonPressed = false;
    // Fires when the button has been held for BUTTON_PRESS_DURATION without a release
    private final Runnable buttonPressRunnable = new Runnable() {
        @Override
        public void run() {
            MainActivity.sendEventToFlutter("sos_button_pressed");

            Log.d(TAG, "SOS button held pressed for 3 seconds");

            // Clearing the flag lets the next press start a new timer. A release that arrives
            // afterwards finds the flag false and does nothing.
            isButtonPressed = false;
        }
    };

    /**
     * Keeps the owning service that was passed in at registration.
     */
    public HardwareButtonReceiver(HardwareButtonListenerService hardwareButtonListenerService) {
        this.hardwareButtonListenerService = hardwareButtonListenerService;
    }



    private static final String ACTION_KNOX_HARD_KEY_REPORT = "com.samsung.android.knox.intent.action.HARD_KEY_REPORT";

    // Extras provided with the broadcast
    private static final String KEY_ACTION = "com.samsung.android.knox.intent.extra.HARD_KEY_EVENT_ACTION";
    private static final String KEY_EVENT_TIME = "com.samsung.android.knox.intent.extra.HARD_KEY_EVENT_TIME";
    private static final int KEY_ACTION_RELEASE = 0;
    private static final int KEY_ACTION_PRESS = 1;
    private static final int KEY_ACTION_LONG_PRESS = 2;

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null action only prints as "null" here. The equals calls below would throw
        // NullPointerException on it, which the catch turns into a log line.
        Log.d("DEVICE TRACE","onReceive EventReceiver -----> Action "+intent.getAction()+ " received");
        try {

                    if (intent.getAction().equals("com.sonim.intent.action.SOS_KEY_DOWN")) {
                        Log.d(TAG, "SOS button pressed");
                        // Repeated down broadcasts while the key is held are ignored, so a key
                        // that repeats its press event does not restart the 2000 ms countdown.
                        if (!isButtonPressed) {
                            isButtonPressed = true;
                            handler.postDelayed(buttonPressRunnable, BUTTON_PRESS_DURATION);
                        }
                    } else if (intent.getAction().equals("android.intent.action.FUNCTION_KEY1_RELEASED")) {
                        Log.d(TAG, "SOS button released");
                        // A release with no pending press, including one after the alert has
                        // fired, changes nothing.
                        if (isButtonPressed) {
                            handler.removeCallbacks(buttonPressRunnable);
                            isButtonPressed = false;
                        }
                    } else if (intent.getAction().equals("android.intent.action.FUNCTION_KEY1_DOWN_PRESSED")) {
                        Log.d(TAG, "SOS button pressed");
                        if (!isButtonPressed) {
                            isButtonPressed = true;
                            handler.postDelayed(buttonPressRunnable, BUTTON_PRESS_DURATION);
                        }
                    } else if (intent.getAction().equals("com.sonim.intent.action.SOS_KEY_UP")) {
                        Log.d(TAG, "SOS button released");
                        if (isButtonPressed) {
                            handler.removeCallbacks(buttonPressRunnable);
                            isButtonPressed = false;
                        }
                    } else if (intent.getAction().equals("android.intent.action.sos.down")) {

                        Log.d(TAG, "SOS button pressed");
                        if (!isButtonPressed) {
                            isButtonPressed = true;
                            handler.postDelayed(buttonPressRunnable, BUTTON_PRESS_DURATION);
                        }
                    } else if (intent.getAction().equals("android.intent.action.sos.up")) {

                        Log.d(TAG, "SOS button released");
                        if (isButtonPressed) {
                            handler.removeCallbacks(buttonPressRunnable);
                            isButtonPressed = false;
                        }
                    } else if (intent.getAction().equals("android.intent.action.PTT.down")) {

                        Log.d(TAG, "SOS button pressed");
                        if (!isButtonPressed) {
                            isButtonPressed = true;
                            handler.postDelayed(buttonPressRunnable, BUTTON_PRESS_DURATION);
                        }
                    } else if (intent.getAction().equals("android.intent.action.PTT.up")) {

                        Log.d(TAG, "SOS button released");
                        if (isButtonPressed) {
                            handler.removeCallbacks(buttonPressRunnable);
                            isButtonPressed = false;
                        }
                    } else if (intent.getAction().equals(ACTION_KNOX_HARD_KEY_REPORT)) {
                        // Both extras default to -1 when absent, which matches neither branch
                        // below, so such a report is ignored.
                        int keyCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KEY_CODE", -1);
                        int keyReportType = intent.getIntExtra("com.samsung.android.knox.intent.extra.KEY_REPORT_TYPE", -1);

                        // keyCode is only logged. Press and release are decided by the report type
                        // alone, whatever key is reported.
                        Log.d("DEVICE TRACE"," Key Code onReceive EventReceiver -----> Key code "+keyCode+ " received");
                        Log.d("DEVICE TRACE"," Key Code onReceive EventReceiver -----> Key Report type  "+keyReportType+ " received");
                        // Report type 1 is handled as a press, 2 as a release
                        if (keyReportType == 1) {
                            Log.d(TAG, "SOS button pressed");
                            if (!isButtonPressed) {
                                isButtonPressed = true;
                                handler.postDelayed(buttonPressRunnable, BUTTON_PRESS_DURATION);
                            }
                        } else if (keyReportType == 2) {
                            Log.d(TAG, "SOS button released");
                            if (isButtonPressed) {
                                handler.removeCallbacks(buttonPressRunnable);
                                isButtonPressed = false;
                            }
                        }

            }
        }catch (Exception e){
            // Only the message is logged; the flag and any pending timer stay as they were.
            Log.d(TAG, "Error in onReceive EventReceiver: " + e.getMessage());
        }
    }
}
