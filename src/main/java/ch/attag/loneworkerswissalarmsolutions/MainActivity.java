/*
 * Hosts the Flutter UI and links it to native Android features through named method channels
 * registered in configureFlutterEngine: permission checks and requests, call helpers, starting and
 * stopping the listener services, and switching audio to speakerphone. onCreate asks for
 * permissions, creates a low-importance notification channel, binds to the app's own
 * call-screening service and starts the button, headset and battery services. The service intents
 * it starts are only assigned in configureFlutterEngine, so onCreate relies on that having run
 * during super.onCreate. Each key event the activity dispatches is also sent to Dart.
 * sendEventToFlutter lets broadcast receivers push events through the background-service plugin
 * without holding an activity instance.
 */
package ch.attag.loneworkerswissalarmsolutions;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.provider.Settings;
import android.telecom.CallScreeningService;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import id.flutter.flutter_background_service.FlutterBackgroundServicePlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class MainActivity extends FlutterActivity {
 /**
  * Channel name on which Dart asks for speakerphone; activateLoudSpeaker is its only handled
  * method.
  */
 private static final String CHANNEL_LOUDSPEAKER = "com.yourapp/controls";
    private static final String TAG = "Main Activity";
    /**
     * The button and battery channels both use the method names startService and stopService, so
     * the channel a call arrives on decides which services are affected.
     */
    private static final String CHANNEL = "hardware_button_listener";
    private static final String batteryCHANNEL = "battery_listener";
    private static final int REQUEST_ROLE_RESULT = 100;
    private static final String CHANNEL_ID = "app_intent_receivers_channel";
     /**
      * These three intents are created once in configureFlutterEngine and reused by onCreate and
      * the channel handlers, so a stop call targets the same component that was started.
      */
     private Intent hardwareButtonServiceIntent;
    private Intent batteryIntent;
    private Intent headsetIntent;
    private static final int REQUEST_CODE_SET_DEFAULT_DIALER = 123;
    private static final String EVENT_CHANNEL = "your.package.name/sos_event_channel";
    private static EventChannel.EventSink eventSink;
    private static final int REQUEST_CODE_OVERLAY_PERMISSION = 1001;
    private String storedPackageName;
    /**
     * The request code for the two-key permission request in onCreate, which
     * onRequestPermissionsResult compares against.
     */
    private static final int REQUEST_PTT_SOS_PERMISSIONS = 1;

    /**
     * Static so that receivers such as the widget providers can call it without an activity
     * instance. The event goes through the background-service plugin, not through any channel
     * owned by this activity.
     */
    public static void sendEventToFlutter(String event) {
        Log.d("main", "ess");
        FlutterBackgroundServicePlugin.sendEventToFlutter(event);
    }

    /**
     * The request is asynchronous: the channel replies before the user answers, so Dart learns the
     * outcome later through phonePermissionValue. It uses code 20000000, the same code as the
     * request in onCreate.
     */
    public void RequestPhonePermissions() {
        Log.d(TAG, "Request Phone Permission 1");
        String[] permissions = new String[]{
                "android.permission.CALL_PRIVILEGED",
                "android.permission.ANSWER_PHONE_CALLS",
                "android.permission.READ_PHONE_STATE",
                "android.permission.MODIFY_PHONE_STATE"
        };
        requestPermissions(permissions, 20000000);
        Log.d(TAG, "Request Phone Permission 2");
    }

    /**
     * Returns false at the first missing permission, checking fine before coarse; true needs both.
     */
    public boolean areLocationPermissionsGranted() {
        Log.d(TAG, "Checking Location Permissions");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "ACCESS_FINE_LOCATION Permission not granted");
            return false;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "ACCESS_COARSE_LOCATION Permission not granted");
            return false;
        }

        Log.d(TAG, "All Location Permissions Granted");
        return true;
    }

    /**
     * Checked apart from the foreground check, so a true from areLocationPermissionsGranted says
     * nothing about background access.
     */
    public boolean isBackgroundLocationPermissionsGranted() {
        Log.d(TAG, "Checking background Location Permissions");

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "background location  Permission not granted");
            return false;
        }

        Log.d(TAG, "Backround location  Permissions Granted");

        return true;
    }

    /**
     * Only two of the four permissions that RequestPhonePermissions asks for are checked. For
     * example, if ANSWER_PHONE_CALLS is granted and READ_PHONE_STATE is denied, the loop logs
     * READ_PHONE_STATE and returns false.
     */
    public boolean arePhonePermissionsGranted() {
        Log.d(TAG, "Checking Phone Permissions");

        String[] permissions = new String[]{
            "android.permission.ANSWER_PHONE_CALLS",
            "android.permission.READ_PHONE_STATE"
        };

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "Permission not granted: " + permission);
                return false;
            }
        }

        Log.d(TAG, "All Phone Permissions Granted");
        return true;
    }

    /**
     * Each request helper uses its own code: 30000000 here, 40000000 for background location and
     * 50000000 for SMS. onRequestPermissionsResult does not branch on any of them.
     */
    public void RequestLocationPermissions() {

        String[] permissions = new String[]{
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"
        };
        requestPermissions(permissions, 30000000);

    }

    public void RequestBackgroundLocationPermission() {

        String[] permissions = new String[]{
                "android.permission.ACCESS_BACKGROUND_LOCATION"
        };
        requestPermissions(permissions, 40000000);

    }

    public void RequestSMSPermissions() {

        String[] permissions = new String[]{
                "android.permission.SEND_SMS"
        };
        requestPermissions(permissions, 50000000);
    }

    public boolean isSmsPermissionGranted() {
        Log.d(TAG, "Checking SMS Permission");

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "SEND_SMS Permission not granted");
            return false;
        }

        Log.d(TAG, "SEND_SMS Permission Granted");
        return true;
    }

      /**
       * Creates the channel that the monitor notification in onCreate names. Below API 26 channels
       * do not exist, so nothing happens. IMPORTANCE_LOW shows notifications without sound.
       * Creating a channel whose id already exists only updates its name and description, so
       * running this on every onCreate is fine.
       */
      private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "App Intent Receivers",
                    NotificationManager.IMPORTANCE_LOW
            );
            serviceChannel.setDescription("Channel for monitoring hardware, pull cord, and battery events");

            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(serviceChannel);
            }
        }
    }

     @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // The engine is cached under my_engine_id so that code outside this activity can fetch the
        // same engine by that id. Each configure replaces the entry.
        FlutterEngineCache.getInstance().put("my_engine_id", flutterEngine);
        super.configureFlutterEngine(flutterEngine);

        // Initialize services and intents
        hardwareButtonServiceIntent = new Intent(this, HardwareButtonListenerService.class);
        batteryIntent = new Intent(this, BatteryListenerService.class);
        headsetIntent = new Intent(this, HeadSetService.class);

         // The *Permission methods start an asynchronous request and reply null at once. The
         // *PermissionValue methods reply with the current granted state as a boolean: for
         // example, locationPermissionValue with fine granted and coarse denied replies false.
         // Unknown names get notImplemented.
         new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "permission_handling")
                .setMethodCallHandler((call, result) -> {

                    if (call.method.equals("phonePermission")) {
                        RequestPhonePermissions();
                        result.success(null);

                    } else if (call.method.equals("phonePermissionValue")) {
                        result.success(arePhonePermissionsGranted());

                    } else if (call.method.equals("locationPermissionValue")) {

                        result.success(areLocationPermissionsGranted());
                    } else if (call.method.equals("smsPermissionValue")) {

                        result.success(isSmsPermissionGranted());
                    } else if (call.method.equals("smsPermission")) {

                        RequestSMSPermissions();
                        result.success(null);

                    } else if (call.method.equals("locationPermission")) {

                        RequestLocationPermissions();
                        result.success(null);

                    } else if (call.method.equals("backgroundLocationPermission")) {

                        RequestBackgroundLocationPermission();
                        result.success(null);
                    } else if (call.method.equals("backgroundLocationPermissionValue")) {

                        result.success(isBackgroundLocationPermissionsGranted());
                    } else {
                        result.notImplemented();
                    }
                });
        // Each call builds a new CallHandlingUtils on the application context, so no state carries
        // over from one call to the next.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "call_handling")
                .setMethodCallHandler(
                        (call, result) -> {
                            if (call.method.equals("updateAcceptedCalls")) {
                                CallHandlingUtils utils = new CallHandlingUtils(getApplicationContext());
                                utils.retrieveAcceptedCalls();
                                result.success(null);
                            } else if (call.method.equals("callPhoneNumber")){
                                CallHandlingUtils utils = new CallHandlingUtils(getApplicationContext());
                                utils.callPhoneNumber();
                                result.success(null);
                            }else {
                                result.notImplemented();
                            }
                        }
                );
        // Here startService and stopService act only on the hardware button and headset services;
        // the battery service is driven by the channel below.
        new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), CHANNEL)
                .setMethodCallHandler(
                        (call, result) -> {
                            if (call.method.equals("startService")) {
                                startService(hardwareButtonServiceIntent);
                                startService(headsetIntent);
                                result.success(null);

                            } else if (call.method.equals("stopService")) {
                                stopService(hardwareButtonServiceIntent);
                                stopService(headsetIntent);
                                result.success(null);
                            } else if (call.method.equals("getSosPressed")) {
                                // getIntent returns the intent that launched this activity unless
                                // it was replaced, so the value reflects that intent's SOS pressed
                                // extra. Without the extra the reply is false.
                                Intent intent = getIntent();
                                if (intent != null && intent.hasExtra("SOS pressed")) {
                                    boolean sosPressed = intent.getBooleanExtra("SOS pressed", false);
                                    result.success(sosPressed); 
                                } else {
                                    result.success(false);
                                }
                            } else if (call.method.equals("playAlarm")) {
                                // playAlarm is accepted but has no effect here
                                result.success(null);
                            } else {
                                result.notImplemented();
                            }
                        }
                );
                 // The battery listener is started and stopped on its own, separately from the
                 // button and headset services.
                 new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), batteryCHANNEL)
                .setMethodCallHandler((call, result) -> {
                    if (call.method.equals("startService")) {
                        startService(batteryIntent);
                        result.success(null);
                    } else if (call.method.equals("stopService")) {
                        stopService(batteryIntent);
                        result.success(null);
                    } else {
                        result.notImplemented();
                    }
                });
        

    flutterEngine.getPlugins().add(new SosButtonPlugin());
    // A method channel accepts only one reply per call.
    new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_LOUDSPEAKER)
                .setMethodCallHandler((call, result) -> {
                    if (call.method.equals("activateLoudSpeaker")) {
                        Log.d("Loudspeaker", "1" );
                        // The call audio mode is set before the speaker is turned on. Any
                        // exception is reported to Dart as ERROR and the handler returns early, so
                        // success is never sent after an error.
                        try {
                            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            Log.d("Loudspeaker", "2" );
                            audioManager.setMode(AudioManager.MODE_IN_CALL);
                            Log.d("Loudspeaker", "3" );
                            audioManager.setSpeakerphoneOn(true);
                            Log.d("Loudspeaker", "4" );

                        }catch (Exception e) {
                            Log.d("Loudspeaker", "Error: " + e.getMessage() );
                            result.error("ERROR", "Could not activate loudspeaker", null);
                            return;
                        }
                        result.success(null);
                    }    
                      else {
                        Log.d("Loudspeaker", "5" );
                        result.notImplemented();
                    }
                });

    }

    
    private void startHardwareButtonListenerService() {
       Intent serviceIntent = new Intent(this, HardwareButtonListenerService.class);
       startService(serviceIntent);
    }

    private void requestSystemAlertWindowPermission() {
        if (!Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_CODE_OVERLAY_PERMISSION);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "Main Activity On Create ");
        String[] permissions = new String[]{
                "android.permission.WRITE_EXTERNAL_STORAGE",

                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.INTERNET",
                "android.permission.RECEIVE_BOOT_COMPLETED",
                "android.permission.VIBRATE",
                "android.permission.WAKE_LOCK",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.MODIFY_AUDIO_SETTINGS",
                // asked here too: a second request made while this one is pending is cancelled
                "com.sonim.permission.USE_PTT_KEY",
                "com.sonim.permission.USE_SOS_KEY"

        };

        // Issued before super.onCreate. The list includes normal install-time permissions, which
        // Android grants without showing a dialog.
        requestPermissions(permissions, 20000000);
        // The Flutter embedding attaches the engine and runs configureFlutterEngine here. That is
        // where the service intents used at the end of this method are assigned, so the
        // startService calls must stay after this line.
        super.onCreate(savedInstanceState);

       Log.d(TAG, "mainActivityyy on create main activity " );

        // Both key permissions must already be granted. If either one is missing, both are asked
        // for again under REQUEST_PTT_SOS_PERMISSIONS.
        if (ContextCompat.checkSelfPermission(this, "com.sonim.permission.USE_PTT_KEY") == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, "com.sonim.permission.USE_SOS_KEY") == PackageManager.PERMISSION_GRANTED) {

            Log.d(TAG, "mainActivityyy permissions are granted " );
        } else {
            Log.d(TAG, "mainActivityyy permissions are not granted " );
            ActivityCompat.requestPermissions(this, new String[]{
                    "com.sonim.permission.USE_PTT_KEY",
                    "com.sonim.permission.USE_SOS_KEY"
            }, REQUEST_PTT_SOS_PERMISSIONS);

            Log.d(TAG, "mainActivityyy permissions permissions requested  " );
        }
        // The channel must exist before a notification naming CHANNEL_ID is built below.
        createNotificationChannel();
        bindMyService();
        
          Notification notificationMonitor = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("App Intent Receivers")
                .setContentText("Monitoring hardware events")
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText("Hardware Button Receiver, Pull Cord Receiver, and Battery Receiver are all running."))
                .build();

        // All three listeners are started on every onCreate. Calling startService on a service
        // that is already running only delivers another onStartCommand.
        startService(hardwareButtonServiceIntent);
        startService(headsetIntent);
        startService(batteryIntent);
    
    }

    // Service Connection for CallScreeningService
    private ServiceConnection mServiceConnection;

     /**
      * Binds by the call-screening interface action, limited to this package, with
      * BIND_AUTO_CREATE, so the system creates the service if needed and keeps it while bound. The
      * connection is stored so that onDestroy can unbind it. Its callbacks do nothing.
      */
     public void bindMyService() {
        Log.i("MainActivity", "binding my service");
        Intent intent = new Intent(CallScreeningService.SERVICE_INTERFACE);
        intent.setPackage(getPackageName());
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Service connected
            }
            @Override
            public void onBindingDied(ComponentName name) {
                // Binding died
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Service disconnected
            }
        };
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

     /**
      * Opens the accept-call screen as a new task from this activity.
      */
     public void acceptCall() {
        Intent intent = new Intent(MainActivity.this, AcceptCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainActivity.this.startActivity(intent);
    }

    /**
     * Reads the usage-stats app-op for this uid and package. Only MODE_ALLOWED counts, so
     * MODE_DEFAULT or MODE_IGNORED gives false.
     */
    private boolean hasUsageStatsPermission() {
          AppOpsManager appOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
     if (requestCode == REQUEST_PTT_SOS_PERMISSIONS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (permissions.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            }
        }
        hasUsageStatsPermission();

    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Every dispatched event is forwarded, both down and up actions, so one press reaches Dart
        // twice with different action values.
        int keyCode = event.getKeyCode();
        int action = event.getAction();

        new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), "com.example.hardware_keys")
                .invokeMethod("keyEvent", new HashMap<String, Integer>() {{
                    put("keyCode", keyCode);
                    put("action", action);
                }});

        // Forwarding neither consumes nor blocks keys; normal dispatch still decides the return
        // value.
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only while a connection is held, and clears the field so that a second pass does
        // not unbind twice.
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
            mServiceConnection = null;
        }
    }

}
