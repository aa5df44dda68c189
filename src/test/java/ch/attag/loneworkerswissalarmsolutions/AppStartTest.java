/*
 * Launches MainActivity from the package's launch intent and checks everything one start sets up:
 * the combined permission request, the notification channel, one bound service, the services
 * started and their order, the engine cached under "my_engine_id", and every method and event
 * channel the Dart side uses.
 */
package ch.attag.loneworkerswissalarmsolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.telecom.CallScreeningService;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;

/** Android launches MainActivity as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launchStartsServicesAndRegistersEveryChannel() {
        // Goes through the full create-to-resume lifecycle, as a launcher start would.
        MainActivity activity = FlutterTestSupport.launch(FlutterTestSupport.launcherIntent());
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);

        // Android cancels a permission request made while another is pending, so the one launched must hold them
        assertTrue(Arrays.asList(shadowOf(activity).getNextStartedActivity().getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                .containsAll(Arrays.asList("com.sonim.permission.USE_PTT_KEY", "com.sonim.permission.USE_SOS_KEY")));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("app_intent_receivers_channel"));
        // Exactly one bound connection is expected, so a second bind at launch fails the test.
        assertEquals(1, shadowApp.getBoundServiceConnections().size());
        // getNextStartedService removes intents in the order they were started, so these four
        // lines also check that order: call screening first, then the hardware button, headset and
        // battery services.
        assertEquals(CallScreeningService.SERVICE_INTERFACE, shadowApp.getNextStartedService().getAction());
        assertEquals(HardwareButtonListenerService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertEquals(HeadSetService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertEquals(BatteryListenerService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

        // Checked by identity, because FlutterTestSupport reaches every channel through the engine
        // in the cache under this key.
        assertSame(activity.getFlutterEngine(), FlutterEngineCache.getInstance().get("my_engine_id"));
        BinaryMessenger messenger = FlutterTestSupport.messenger();
        // containsAll, so registering more channels does not break the test; only a missing one
        // does.
        assertTrue(messenger.methodCallHandlers.keySet().containsAll(Arrays.asList("permission_handling", "call_handling",
                "hardware_button_listener", "battery_listener", "com.yourapp/controls")));
        assertTrue(messenger.streamHandlers.containsKey("your.package.name/sos_event_channel"));
    }
}
