/*
 * Creates each listening service directly, sends it the broadcasts it reacts to, and checks the
 * event strings it passes to Dart through FlutterTestSupport.flutterEvents. The foreground service
 * is also run, checking its notification, the MainActivity start after a second, and that it stops
 * itself. Every test launches the app first so the cached engine that records events exists.
 */
package ch.attag.loneworkerswissalarmsolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** The services MainActivity starts, the broadcasts they hear, the foreground service. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversAndServicesTest {
    private Application app;

    @Before
    public void startApp() {
        FlutterTestSupport.launch(FlutterTestSupport.launcherIntent());
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Moves the main looper clock on by millis after the broadcast, so delayed work within that
     * time runs; 0 runs only what is already due.
     */
    private void broadcast(Intent intent, int millis) {
        app.sendBroadcast(intent);
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void sosKeyHeldTwoSecondsIsSentToFlutter() {
        Robolectric.buildService(HardwareButtonListenerService.class).create();
        // A key-down with no key-up, followed by 2000 ms, counts as a held key and gives exactly
        // one event.
        broadcast(new Intent("com.sonim.intent.action.SOS_KEY_DOWN"), 2000);
        assertEquals(Collections.singletonList("sos_button_pressed"), FlutterTestSupport.flutterEvents());
    }

    @Test
    public void sosKeyReleasedSoonerSendsNothing() {
        Robolectric.buildService(HardwareButtonListenerService.class).create();
        // Down, 1500 ms, then up, then a further 2000 ms, so any delayed send would have had time
        // to fire.
        broadcast(new Intent("android.intent.action.sos.down"), 1500);
        broadcast(new Intent("android.intent.action.sos.up"), 2000);
        assertTrue(FlutterTestSupport.flutterEvents().isEmpty());
    }

    @Test
    public void chargerEventsAreSentToFlutter() {
        Robolectric.buildService(BatteryListenerService.class).create();
        // Charger events are sent at once, so no time needs to pass.
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED), 0);
        broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED), 0);
        assertEquals(Arrays.asList("battery_charging", "battery_not_charging"), FlutterTestSupport.flutterEvents());
    }

    @Test
    public void headsetEventsAreSentToFlutter() {
        Robolectric.buildService(HeadSetService.class).create();
        // The "state" extra is 1 for plugged in and 0 for unplugged.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1), 0);
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0), 0);
        assertEquals(Arrays.asList("headsetPlugged", "headsetUnPlugged"), FlutterTestSupport.flutterEvents());
    }

    @Test
    public void foregroundServiceNotifiesThenOpensTheAppAndStops() {
        // Cleared so the activity read below is the one the service opens.
        shadowOf(app).clearNextStartedActivities();
        // startCommand(0, 1) gives flags 0 and start id 1.
        ForegroundService service = Robolectric.buildService(ForegroundService.class).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // After one second the service must have opened MainActivity and stopped itself.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
