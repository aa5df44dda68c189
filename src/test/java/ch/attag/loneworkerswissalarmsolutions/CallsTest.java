/*
 * Drives the app's call handling under Robolectric: phone-state broadcasts with preferences
 * written as the Flutter side stores them, telecom's in-call and call-screening binders, and the
 * accept-call screen. A shadow TelecomManager counts acceptRingingCall in a static counter that
 * startApp resets before each test. Delayed answers are checked by advancing the main looper clock
 * by fixed amounts and asserting before and after.
 */
package ch.attag.loneworkerswissalarmsolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.IBinder;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.telecom.InCallService;
import android.telecom.ParcelableCall;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.android.internal.telecom.ICallScreeningService;
import com.android.internal.telecom.IInCallAdapter;
import com.android.internal.telecom.IInCallService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCallScreeningService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Phone-state broadcasts, telecom's services and the accept-call screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallsTest.AnsweringTelecomManager.class)
public class CallsTest {
    /** Counts the ringing calls answered, which ShadowTelecomManager drops. */
    @Implements(TelecomManager.class)
    public static class AnsweringTelecomManager extends ShadowTelecomManager {
        /**
         * Static so that tests can read it without reaching the shadow instance; it outlives a
         * single test, hence the reset in startApp.
         */
        static int ringingCallsAnswered;

        @Implementation
        protected void acceptRingingCall() {
            // Replaces the parent's behaviour outright: nothing is answered, only counted.
            ringingCallsAnswered++;
        }
    }

    private Application app;
    private AudioManager audioManager;

    @Before
    public void startApp() {
        // Launching first gives each test the state that the app sets up at start.
        FlutterTestSupport.launch(FlutterTestSupport.launcherIntent());
        app = RuntimeEnvironment.getApplication();
        audioManager = app.getSystemService(AudioManager.class);
        AnsweringTelecomManager.ringingCallsAnswered = 0;
    }

    /**
     * Writes to the "FlutterSharedPreferences" file with "flutter."-prefixed keys, as Flutter's
     * shared_preferences stores them. Flags are the strings "true" or "false", and the accepted
     * numbers are a JSON list, so 0447654321 is accepted and 0311111111 is not. commit() writes
     * synchronously, so the receiver reads the new values.
     */
    private void flutterPrefs(String appAlert, String whitelist) {
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("flutter.appAlert", appAlert).putString("flutter.whitelist", whitelist)
                .putString("flutter.acceptedCall", "[\"0791234567\",\"0447654321\"]").commit();
    }

    /**
     * After the broadcast, the main looper clock moves on by millis, which runs every task due
     * within that time; 0 runs only what is already due.
     */
    private void phoneState(String state, String number, int millis) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void whitelistedCallIsAnsweredAfterThreeSecondsOnSpeaker() {
        flutterPrefs("true", "true");
        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);

        // Only 2900 ms have passed, so an answer delayed by about three seconds must not have
        // happened yet.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "0447654321", 2900);
        assertEquals(0, AnsweringTelecomManager.ringingCallsAnswered);
        // Brings the total to 4000 ms, past the three-second delay, so the answer and the speaker
        // setup must now have run.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(1100));

        assertEquals(1, AnsweringTelecomManager.ringingCallsAnswered);
        assertEquals(AudioManager.MODE_IN_CALL, audioManager.getMode());
        assertTrue(audioManager.isSpeakerphoneOn());
    }

    @Test
    public void callsNotToAnswerAreLeftRinging() {
        flutterPrefs("true", "true");
        // Each case idles 5000 ms, longer than the 4000 ms after which the answering test sees its
        // answer, so a skipped answer cannot just be still pending. The four cases are: no
        // permission, a number not in the list, whitelist off, app alert off.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "0447654321", 5000); // no ANSWER_PHONE_CALLS
        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "0311111111", 5000); // number not accepted
        flutterPrefs("true", "false");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "0447654321", 5000); // whitelist off
        flutterPrefs("false", "true");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "0447654321", 5000); // app alert off

        assertEquals(0, AnsweringTelecomManager.ringingCallsAnswered);
        // Also checks that no case routed audio to the speaker.
        assertFalse(audioManager.isSpeakerphoneOn());
    }

    @Test
    public void offHookSetsFullCallVolumeOnSpeaker() {
        // No number is sent; going off hook alone must set the audio up within 2000 ms.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null, 2000);
        assertEquals(AudioManager.MODE_IN_CALL, audioManager.getMode());
        assertTrue(audioManager.isSpeakerphoneOn());
        // The voice-call stream must be at its maximum, whatever that maximum is on this device.
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }

    @Test
    public void phoneStateReceiversToastAndLog() {
        // Each row holds the state sent, the toast expected and the log message expected.
        String[][] expected = {
                {TelephonyManager.EXTRA_STATE_RINGING, "Phone Is Ringing", "state ringing"},
                {TelephonyManager.EXTRA_STATE_OFFHOOK, "Call Started..", "state offhook"},
                {TelephonyManager.EXTRA_STATE_IDLE, "Call Ended..", "state idle"}};
        for (String[] row : expected) {
            // Cleared per row so a log match can only come from this row's broadcast; the toast
            // check needs no clearing because it reads only the latest toast.
            ShadowLog.clear();
            phoneState(row[0], null, 0);
            assertEquals(row[1], ShadowToast.getTextOfLatestToast());
            // The tag, trailing space included, must match the receiver's tag character for
            // character.
            assertTrue(ShadowLog.getLogsForTag("Phone Call Main Acitivity ").stream().anyMatch(log -> log.msg.equals(row[2])));
        }
    }

    /**
     * A ringing incoming call with id "call-1" from 0447654321, the number the preferences above
     * accept; the list fields are set to empty lists rather than left unset.
     */
    private static ParcelableCall incomingCall() {
        return new ParcelableCall.ParcelableCallBuilder()
                .setId("call-1")
                .setState(Call.STATE_RINGING)
                .setHandle(Uri.fromParts("tel", "0447654321", null))
                .setCallDirection(Call.Details.DIRECTION_INCOMING)
                .setCannedSmsResponses(Collections.emptyList())
                .setChildCallIds(Collections.emptyList())
                .setConferenceableCallIds(Collections.emptyList())
                .createParcelableCall();
    }

    /** Telecom's side of the in-call service: an adapter that records what the service asks of telecom. */
    private static IInCallAdapter recordingAdapter(List<String> requests) {
        // The proxy implements every adapter method the same way: it records the method name plus
        // the first argument, if any, and returns null. For example answerCall("call-1",
        // videoState) is recorded as "answerCall call-1".
        return (IInCallAdapter) Proxy.newProxyInstance(IInCallAdapter.class.getClassLoader(),
                new Class<?>[]{IInCallAdapter.class}, (proxy, method, args) -> {
                    requests.add(method.getName() + (args == null ? "" : " " + args[0]));
                    return null;
                });
    }

    @Test
    public void inCallServiceAnswersAddedCall() throws Exception {
        CallDialerService service = Robolectric.buildService(CallDialerService.class).create().get();
        // Bound as telecom binds it: onBind with the in-call service action, then the binder is
        // wrapped as the service's interface.
        IInCallService telecomBinding = IInCallService.Stub.asInterface(service.onBind(new Intent(InCallService.SERVICE_INTERFACE)));
        List<String> requests = new ArrayList<>();

        // The adapter goes in before the call, in the order telecom uses, so the service has
        // somewhere to send its requests.
        telecomBinding.setInCallAdapter(recordingAdapter(requests));
        telecomBinding.addCall(incomingCall());
        // Binder calls are handed to the service's main-looper handler; idling delivers them.
        shadowOf(app.getMainLooper()).idle();

        // The recorded list is the failure message, so a failure shows every request that was
        // made.
        assertTrue(requests.toString(), requests.contains("answerCall call-1"));
    }

    @Test
    public void callScreeningAllowsIncomingCall() throws Exception {
        MyCallScreeningService service = Robolectric.buildService(MyCallScreeningService.class).create().get();
        IBinder binder = service.onBind(new Intent(CallScreeningService.SERVICE_INTERFACE));

        // No response adapter is passed; the shadow records the service's respondToCall instead.
        ICallScreeningService.Stub.asInterface(binder).screenCall(null, incomingCall());
        shadowOf(app.getMainLooper()).idle();

        // get() fails the test if the service never responded.
        ShadowCallScreeningService.RespondToCallInput response = shadowOf(service).getLastRespondToCallInput().get();
        assertEquals("call-1", response.getCallDetails().getTelecomCallId());
        // Allowed means neither disallowed nor rejected.
        assertFalse(response.getCallResponse().getDisallowCall());
        assertFalse(response.getCallResponse().getRejectCall());
    }

    @Test
    public void acceptCallScreenAnswersRingingCall() {
        // Granted before launch so the app starts with the permission already in place.
        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        MainActivity activity = FlutterTestSupport.launch(FlutterTestSupport.launcherIntent());
        // Drops the activities the launch itself started, such as its permission request, so the
        // next one read is the one acceptCall opens.
        shadowOf(app).clearNextStartedActivities();

        activity.acceptCall();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Built from the exact intent acceptCall sent; setup runs onCreate, which answers and then
        // finishes.
        AcceptCallActivity screen = Robolectric.buildActivity(AcceptCallActivity.class, opened).setup().get();
        // Runs any work that the answer posted to the main looper.
        shadowOf(app.getMainLooper()).idle();

        assertEquals(1, AnsweringTelecomManager.ringingCallsAnswered);
        assertTrue(screen.isFinishing());
    }
}
