/*
 * Plays Dart's side of MainActivity's method channels through FlutterTestSupport and checks what
 * reaches Android: permission requests and checks, audio routing, services started and stopped,
 * preference reads, and the launch extra. It also checks that key events are forwarded to Dart and
 * that the SOS event channel goes away with the activity. Each test starts from a launched
 * MainActivity with the services started at launch cleared, so service assertions see only what
 * the call started.
 */
package ch.attag.loneworkerswissalarmsolutions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What Dart calls on MainActivity's channels, and what reaches Dart. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    private Application app;
    private MainActivity activity;

    @Before
    public void startApp() {
        activity = FlutterTestSupport.launch(FlutterTestSupport.launcherIntent());
        app = RuntimeEnvironment.getApplication();
        // Leaves the started-service queue empty, so service checks see only what the channel call
        // started.
        shadowOf(app).clearStartedServices();
    }

    private static FlutterTestSupport.RecordingResult call(String channel, String method) {
        return FlutterTestSupport.callFromDart(channel, method);
    }

    /**
     * Checks the request code first, so a request from the wrong method fails before its
     * permissions are read.
     */
    private String[] lastRequested(int requestCode) {
        assertEquals(requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    }

    @Test
    public void permissionRequestsReachAndroid() {
        call("permission_handling", "phonePermission");
        // Each method uses its own request code: phone is 20000000 with ANSWER_PHONE_CALLS at
        // index 1, location is 30000000 with fine location at index 0, and background and SMS are
        // 40000000 and 50000000, each asking for one permission.
        assertEquals(Manifest.permission.ANSWER_PHONE_CALLS, lastRequested(20000000)[1]);
        call("permission_handling", "locationPermission");
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, lastRequested(30000000)[0]);
        call("permission_handling", "backgroundLocationPermission");
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, lastRequested(40000000));
        FlutterTestSupport.RecordingResult result = call("permission_handling", "smsPermission");
        assertArrayEquals(new String[]{Manifest.permission.SEND_SMS}, lastRequested(50000000));
        // Only the SMS request's reply is checked for success.
        assertTrue(result.succeeded);
    }

    /**
     * The expected boolean is boxed to Boolean, so the reply must be a Boolean sent through
     * success; a null or missing reply fails.
     */
    private void assertPermissionValues(boolean phone, boolean location, boolean background, boolean sms) {
        assertEquals(phone, call("permission_handling", "phonePermissionValue").value);
        assertEquals(location, call("permission_handling", "locationPermissionValue").value);
        assertEquals(background, call("permission_handling", "backgroundLocationPermissionValue").value);
        assertEquals(sms, call("permission_handling", "smsPermissionValue").value);
    }

    @Test
    public void permissionValuesFollowWhatIsGranted() {
        assertPermissionValues(false, false, false, false);
        // one of two phone permissions, one of two location permissions: still not granted
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        assertPermissionValues(false, false, false, false);
        // Together with the earlier grants, both phone permissions and both location permissions
        // are now held, plus background location and SMS.
        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.SEND_SMS);
        assertPermissionValues(true, true, true, true);
    }

    @Test
    public void unknownMethodsAnswerNotImplemented() {
        // An unknown method must answer notImplemented on every one of the five channels, not be
        // ignored or answered with an error.
        for (String channel : Arrays.asList("permission_handling", "call_handling", "hardware_button_listener",
                "battery_listener", "com.yourapp/controls")) {
            assertTrue(channel, call(channel, "noSuchMethod").notImplemented);
        }
    }

    @Test
    public void updateAcceptedCallsReadsFlutterPreferences() {
        // Stored as a JSON string list, in the form Flutter's preferences use.
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("flutter.acceptedCall", "[\"0791234567\",\"0447654321\"]").commit();
        // Cleared so the match below can only come from this call.
        ShadowLog.clear();

        assertTrue(call("call_handling", "updateAcceptedCalls").succeeded);

        // The log ends with the list's toString form, which shows the JSON string was read as a
        // list of two numbers.
        assertTrue(ShadowLog.getLogsForTag("CallHandlingUtils").stream()
                .anyMatch(log -> log.msg.endsWith("numbers list[0791234567, 0447654321]")));
    }

    private void assertInCallOnSpeaker() {
        AudioManager audioManager = app.getSystemService(AudioManager.class);
        assertEquals(AudioManager.MODE_IN_CALL, audioManager.getMode());
        assertTrue(audioManager.isSpeakerphoneOn());
    }

    @Test
    public void callPhoneNumberTurnsSpeakerOn() {
        // Called with no arguments, the method still succeeds and routes the call audio to the
        // speaker.
        assertTrue(call("call_handling", "callPhoneNumber").succeeded);
        assertInCallOnSpeaker();
    }

    @Test
    public void loudSpeakerIsActivated() {
        assertTrue(call("com.yourapp/controls", "activateLoudSpeaker").succeeded);
        assertInCallOnSpeaker();
    }

    /**
     * Takes the next started or stopped service intent from the shadow's queue and returns its
     * class name; an empty queue gives null and so a NullPointerException.
     */
    private String nextService(boolean started) {
        ShadowApplication shadowApp = shadowOf(app);
        return (started ? shadowApp.getNextStartedService() : shadowApp.getNextStoppedService()).getComponent().getClassName();
    }

    @Test
    public void serviceChannelsStartAndStopServices() {
        // hardware_button_listener starts two services, hardware button first and then headset,
        // and stops them in the same order; battery_listener controls one service.
        assertTrue(call("hardware_button_listener", "startService").succeeded);
        assertEquals(HardwareButtonListenerService.class.getName(), nextService(true));
        assertEquals(HeadSetService.class.getName(), nextService(true));
        assertTrue(call("hardware_button_listener", "stopService").succeeded);
        assertEquals(HardwareButtonListenerService.class.getName(), nextService(false));
        assertEquals(HeadSetService.class.getName(), nextService(false));

        assertTrue(call("battery_listener", "startService").succeeded);
        assertEquals(BatteryListenerService.class.getName(), nextService(true));
        assertTrue(call("battery_listener", "stopService").succeeded);
        assertEquals(BatteryListenerService.class.getName(), nextService(false));
    }

    @Test
    public void getSosPressedAnswersTheLaunchExtra() {
        // Without the extra the reply is false; a second launch with "SOS pressed" set to true
        // makes the same call answer true.
        assertEquals(false, call("hardware_button_listener", "getSosPressed").value);
        FlutterTestSupport.launch(FlutterTestSupport.launcherIntent().putExtra("SOS pressed", true));
        assertEquals(true, call("hardware_button_listener", "getSosPressed").value);
    }

    @Test
    public void playAlarmHasNoEffect() {
        assertTrue(call("hardware_button_listener", "playAlarm").succeeded);
        // Succeeds yet starts nothing; the queue was cleared in startApp, so null means this call
        // started no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void keyEventsReachFlutter() {
        // A single volume-up key-down goes through the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));

        List<MethodCall> sent = FlutterTestSupport.sentToDart("com.example.hardware_keys");
        assertEquals(1, sent.size());
        assertEquals("keyEvent", sent.get(0).method);
        // Keys and values are compared by Map equality, so the map's type does not matter, only
        // its two Integer entries.
        Map<String, Integer> expected = new HashMap<>();
        expected.put("keyCode", KeyEvent.KEYCODE_VOLUME_UP);
        expected.put("action", KeyEvent.ACTION_DOWN);
        assertEquals(expected, sent.get(0).arguments);
    }

    @Test
    public void sosEventChannelIsServedUntilTheEngineGoes() {
        // A separate activity, built through a controller so that the test can destroy it.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, FlutterTestSupport.launcherIntent()).setup();
        Map<String, EventChannel.StreamHandler> handlers = FlutterTestSupport.messenger().streamHandlers;
        // Dart's listen is simulated with null arguments and a null sink.
        handlers.get("your.package.name/sos_event_channel").onListen(null, null);

        controller.destroy();

        // Destroying the activity must remove the SOS handler from the cached engine's messenger.
        assertFalse(handlers.containsKey("your.package.name/sos_event_channel"));
    }
}
