/*
 * Creates each home-screen widget through ShadowAppWidgetManager, taps its views as a launcher
 * would, and checks the stored preferences, the drawn views, the activities and services started,
 * and the events sent to Dart. The PartiallyUpdatingAppWidgetManager shadow makes partial updates
 * reach the drawn widget, and full updates re-inflate it, so assertions read what a launcher would
 * show.
 */
package ch.attag.loneworkerswissalarmsolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;
import java.util.Collections;

/** The home-screen widgets, updated and pressed as the launcher does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PartiallyUpdatingAppWidgetManager.class)
public class WidgetsTest {
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void startApp() {
        FlutterTestSupport.launch(FlutterTestSupport.launcherIntent());
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgets.setAlwaysRecreateViewsDuringUpdate(true); // as a launcher does on a full update
    }

    private void tap(int widgetId, int viewId) {
        // performClick fires the pending intent the RemoteViews attached to the view; idling then
        // delivers the broadcast or start it causes.
        widgets.getViewFor(widgetId).findViewById(viewId).performClick();
        shadowOf(app.getMainLooper()).idle();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private String alertText(int widgetId) {
        // Assumes the status view is a TextView.
        return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.alerting_status_text)).getText().toString();
    }

    @Test
    public void alertWidgetShowsStatusAndTapTogglesItAndOpensTheApp() {
        // Logged in with status "ON" stored in HomeWidgetPreferences, the widget must read "App
        // Alert is ON".
        prefs("HomeWidgetPreferences").edit().putBoolean("isUserLoggedIn", true).putString("alerting_status", "ON").commit();
        int id = widgets.createWidget(AlertWidgetProvider.class, R.layout.alert_widget_layout);
        assertEquals("App Alert is ON", alertText(id));

        shadowOf(app).clearNextStartedActivities();
        // One tap must flip the stored status to "OFF", redraw the text and open MainActivity.
        tap(id, R.id.alerting_status_text);

        assertEquals("OFF", prefs("HomeWidgetPreferences").getString("alerting_status", null));
        assertEquals("App Alert is OFF", alertText(id));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alertWidgetShowsOffWhenNotLoggedIn() {
        // Even with "ON" stored, a logged-out user sees OFF.
        prefs("HomeWidgetPreferences").edit().putBoolean("isUserLoggedIn", false).putString("alerting_status", "ON").commit();
        int id = widgets.createWidget(AlertWidgetProvider.class, R.layout.alert_widget_layout);
        assertEquals("App Alert is OFF", alertText(id));
    }

    @Test
    public void sosHomeWidgetPressSendsEvent() {
        int id = widgets.createWidget(ExampleWidgetProvider.class, R.layout.widget_layout);
        tap(id, R.id.widget_sos_button);
        assertEquals(Collections.singletonList("sos_home_widget_pressed"), FlutterTestSupport.flutterEvents());
    }

    /**
     * Returns the drawable resource id the button's background was created from, to tell switch_on
     * from switch_off.
     */
    private int onOffBackground(int id) {
        View button = widgets.getViewFor(id).findViewById(R.id.on_off_button);
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    @Test
    public void onOffWidgetPressTogglesAlertAndSendsEvent() {
        // With no value stored the state reads as off, so the first tap turns it on: stored true,
        // switch_on drawn, one event.
        int id = widgets.createWidget(OnOffButtonWidgetProvider.class, R.layout.on_off_button_widget);
        tap(id, R.id.on_off_button);

        assertTrue(prefs("FlutterSharedPreferences").getBoolean("flutter.isAppAlertOn", false));
        assertEquals(R.drawable.switch_on, onOffBackground(id));
        assertEquals(Collections.singletonList("on_off_switch_pressed"), FlutterTestSupport.flutterEvents());

        tap(id, R.id.on_off_button); // the press left the button wired
        // The second tap turns it back off and adds a second event.
        assertEquals(R.drawable.switch_off, onOffBackground(id));
        assertEquals(2, FlutterTestSupport.flutterEvents().size());
    }

    @Test
    public void onOffWidgetServiceWiresTheButton() {
        // The widget is created before true is stored; the service started with this widget's id
        // then wires the button, and the tap turns the stored true into false.
        int id = widgets.createWidget(OnOffButtonWidgetProvider.class, R.layout.on_off_button_widget);
        prefs("FlutterSharedPreferences").edit().putBoolean("flutter.isAppAlertOn", true).commit();
        Intent start = new Intent(app, OnOffButtonWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id});
        Robolectric.buildService(OnOffButtonWidgetService.class, start).create().startCommand(0, 1);

        tap(id, R.id.on_off_button);

        assertFalse(prefs("FlutterSharedPreferences").getBoolean("flutter.isAppAlertOn", true));
        // The widget shows off, matching the stored value.
        assertEquals(R.drawable.switch_off, onOffBackground(id));
        // Robolectric also hands this explicit APPWIDGET_UPDATE to the other providers' filters
        assertTrue(FlutterTestSupport.flutterEvents().contains("on_off_switch_pressed"));
    }

    @Test
    public void onOffWidgetSystemUpdateShowsStoredStateWithoutEvent() {
        int id = widgets.createWidget(OnOffButtonWidgetProvider.class, R.layout.on_off_button_widget);
        prefs("FlutterSharedPreferences").edit().putBoolean("flutter.isAppAlertOn", true).commit();
        // A system update sent straight to the provider must only redraw from the stored value: it
        // must not toggle it or send any event.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, OnOffButtonWidgetProvider.class));
        shadowOf(app.getMainLooper()).idle();

        assertTrue(prefs("FlutterSharedPreferences").getBoolean("flutter.isAppAlertOn", false));
        assertEquals(R.drawable.switch_on, onOffBackground(id));
        assertTrue(FlutterTestSupport.flutterEvents().isEmpty());
    }

    @Test
    public void panicWidgetUpdateStartsServiceThatWiresThePress() {
        // Cleared so the next started service is the one that creating the widget started.
        shadowOf(app).clearStartedServices();
        // Creating the widget makes the provider start PanicButtonWidgetService with the new
        // widget id.
        int id = widgets.createWidget(PanicButtonWidgetProvider.class, R.layout.panic_button_widget);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PanicButtonWidgetService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records started services, so the service is built and started here from
        // that exact intent, which carries the widget ids it reads.
        Robolectric.buildService(PanicButtonWidgetService.class, start).create().startCommand(0, 1);

        tap(id, R.id.panic_button);
        tap(id, R.id.panic_button); // the first press left the button wired

        // Each of the two taps sends one event, showing the press stays wired after the first.
        assertEquals(Arrays.asList("sos_button_pressed_widget", "sos_button_pressed_widget"), FlutterTestSupport.flutterEvents());
    }
}
