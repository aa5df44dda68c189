/*
 * Runs as an Android service that keeps one HardwareButtonReceiver registered for a long list of
 * broadcast actions. These cover battery, power, connectivity, phone, headset and user-switch
 * events, plus many hardware-key, push-to-talk and SOS actions sent by rugged devices. onCreate
 * builds the filter and registers the receiver, and onDestroy unregisters that same instance, so
 * the receiver is active for the service's lifetime. The service returns no binder and is not
 * restarted after being killed. The receiver decides which of these broadcasts matter.
 */
package ch.attag.loneworkerswissalarmsolutions;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

public class HardwareButtonListenerService extends Service {

    private static final String TAG = "HardwareButtonService";
    /**
     * Created in onCreate and passed to unregisterReceiver in onDestroy. Both calls must see the
     * same instance, so it must not be replaced in between.
     */
    public HardwareButtonReceiver eventReceiver;

    private MethodChannel _methodChannel;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Service created");

        // The receiver gets this service as its constructor argument.
        eventReceiver = new HardwareButtonReceiver(this);
        // A single filter collects every action, so the receiver is called for any of them. It
        // compares the action only against the few press and release names it handles, so the
        // other actions here are logged and then ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.BATTERY_LOW");
        filter.addAction("android.intent.action.BATTERY_OKAY");
        filter.addAction("android.intent.action.BATTERY_CHANGED");
        filter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        filter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        filter.addAction("android.intent.action.BOOT_COMPLETED");
        filter.addAction("android.intent.action.TIME_SET");
        filter.addAction("android.intent.action.HEADSET_PLUG");
        filter.addAction("android.intent.action.DOCK_EVENT");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        filter.addAction("android.intent.action.HEADSET_PLUG");
        filter.addAction("android.bluetooth.headset.action.STATE_CHANGED");
        filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        filter.addAction("android.intent.action.USER_UNLOCKED");
        filter.addAction("android.intent.action.USER_BACKGROUND");
        filter.addAction("android.intent.action.USER_FOREGROUND");

        // Function-key actions come in short-press, long-press, release and down forms. The
        // receiver reacts only to FUNCTION_KEY1_DOWN_PRESSED and FUNCTION_KEY1_RELEASED.
        filter.addAction("android.intent.action.FUNCTION_KEY_SHORT_PRESSED");
        filter.addAction("android.intent.action.FUNCTION_KEY_LONG_PRESSED");
        filter.addAction("android.intent.action.FUNCTION_KEY_RELEASED");
        filter.addAction("android.intent.action.FUNCTION_KEY_DOWN_PRESSED");

        filter.addAction("android.intent.action.FUNCTION_KEY1_SHORT_PRESSED");
        filter.addAction("android.intent.action.FUNCTION_KEY1_LONG_PRESSED");
        filter.addAction("android.intent.action.FUNCTION_KEY1_RELEASED");
        filter.addAction("android.intent.action.FUNCTION_KEY1_DOWN_PRESSED");

        // The hard-key report action carries a report-type extra, which the receiver reads to tell
        // a press from a release.
        filter.addAction("com.samsung.android.knox.intent.action.HARD_KEY_PRESS");
        filter.addAction("com.samsung.android.knox.intent.action.HARD_KEY_REPORT");

        filter.addAction("com.samsung.android.knox.intent.action.PTT_PRESS");
        filter.addAction("com.samsung.android.knox.intent.action.PTT_RELEASE");
        filter.addAction("com.vendor.intent.action.PTT_PRESS");
        filter.addAction("com.vendor.intent.action.PTT_RELEASE");

        // The sos and PTT down/up pairs are among the few actions that drive the receiver's hold
        // timer, and PTT is handled exactly like the SOS key.
        filter.addAction("android.intent.action.sos.down");
        filter.addAction("android.intent.action.sos.up");
        filter.addAction("android.intent.action.PTT.down");
        filter.addAction("android.intent.action.PTT.up");

        // Single-edge actions below, such as those ending in SOSUp or pttup, arrive without a
        // matching press, and the receiver's hold logic does not use them.
        filter.addAction("com.ruggear.intent.action.SOS_LWP");
        filter.addAction("com.ecom.intent.action.SOS_BUTTON_UP");
        filter.addAction("com.symbol.button.L1");
        filter.addAction("com.symbol.button.L2");
        filter.addAction("com.symbol.button.R1");
        filter.addAction("com.symbol.button.R2");

        filter.addAction("com.sonim.intent.action.PTT_KEY_DOWN");
        filter.addAction("com.sonim.intent.action.PTT_KEY_UP");
        filter.addAction("com.sonim.intent.action.YELLOW_KEY_DOWN");
        filter.addAction("com.sonim.intent.action.YELLOW_KEY_UP");
        filter.addAction("com.sonim.intent.action.SOS_KEY_DOWN");
        filter.addAction("com.sonim.intent.action.SOS_KEY_UP");
        filter.addAction("com.sonim.intent.action.GREEN_KEY_DOWN");
        filter.addAction("com.sonim.intent.action.GREEN_KEY_UP");
        filter.addAction("com.kyocera.android.intent.action.PHONE_SPEAKER_KEY");
        filter.addAction("com.kyocera.android.intent.action.PTT_BUTTON");
        filter.addAction("com.kyocera.intent.EXTEND_ACTION_CAMERAKEYEVENT");

        filter.addAction("com.kyocera.intent.action.PTT_BUTTON");
        filter.addAction("com.kyocera.intent.action.SOS_BUTTON");

        filter.addAction("com.BrighterWirelessMain.Main.SOSUp");
        filter.addAction("com.TMZP.Main.PTTDown");
        filter.addAction("com.TMZP.Main.PTTUp");
        filter.addAction("com.TMZP.Main.SOSDown");
        filter.addAction("com.TMZP.Main.SOSUp");

        filter.addAction("com.swissphone.sos.mobile.SOS_BUTTON_DOWN");
        filter.addAction("com.Toughshield.Main.SOSUp");

        filter.addAction("com.dfl.f034.pttup");

        filter.addAction("com.runbo.ptt.key.up");
        filter.addAction("com.runbo.ptt.key.down");
        filter.addAction("com.ruggear.intent.action.SOS");
        filter.addAction("com.mcx.intent.action.CRITICAL_COMMUNICATION_SOS_KEY");
        filter.addAction("com.kodiak.intent.action.KEYCODE_SOS");
        filter.addAction("android.intent.action.SOS_BUTTON");
        filter.addAction("cn.ruggear.customkey.MyAction");
        filter.addAction("android.intent.action.CAMERA_BUTTON");
        filter.addAction("com.ruggear.intent.action.PTT.CHANNEL.next");
        filter.addAction("com.ruggear.intent.action.PTT.CHANNEL.prev");
        filter.addAction("com.mcx.intent.action.CRITICAL_COMMUNICATION_CONTROL_KEY");
        filter.addAction("com.honeywell.intent.action.AUDIO_PTT_STATE_CHANGE");
        filter.addAction("com.samsung.action.BLUE_KEY");
        filter.addAction("com.apollo.intent.action.PANIC_BUTTON");
        filter.addAction("com.sl8700.intent.action.PANIC_BUTTON");
        filter.addAction("com.bluebird.android.barcodeservice.KEY_SCAN_PRESS");
        filter.addAction("com.bluebird.android.barcodeservice.KEY_PTT_PRESS");
        filter.addAction("cn.ruggear.customkey.CUSTOMKEY_LONGPRESS");

        filter.addAction("com.dfl.f034.sosup");

        filter.addAction("android.intent.action.SOS");
        filter.addAction("tripod.intent.action.SOS");

        // Priority places this receiver ahead of lower-priority ones when a broadcast is delivered
        // in order.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        // RECEIVER_NOT_EXPORTED stops other apps from sending to this dynamically registered
        // receiver, while system broadcasts still reach it. Registering without a Handler makes
        // onReceive run on the main thread.
        registerReceiver(eventReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starting only logs, because onCreate has already registered the receiver and runs once
        // before the first start.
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
        // Pairs with the registration in onCreate. A receiver left registered after the service
        // ends would keep the service context alive.
        unregisterReceiver(eventReceiver);
        Log.d(TAG, "Service destroyed");
    }
}
