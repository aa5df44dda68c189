/*
 * Runs a home-screen widget whose one SOS button sends an event to Flutter. onUpdate gives each
 * instance's button a broadcast back to this provider, carrying a fixed action and a data URI.
 * onReceive lets the base class handle the standard widget broadcasts. For the button's action, it
 * reads the URI's "action" query parameter and, when it is "start_button_alarm", calls
 * MainActivity.sendEventToFlutter. The widget shows no state, so an update only rebinds the click.
 */
package ch.attag.loneworkerswissalarmsolutions;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import es.antonborri.home_widget.HomeWidgetProvider;

public class ExampleWidgetProvider extends HomeWidgetProvider {
    private static final String ACTION_BUTTON_PRESSED = "ACTION_BUTTON_PRESSED";
    private static final String TAG = "ExampleWidgetProvider";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, SharedPreferences widgetData) {
        for (int widgetId : appWidgetIds) {
            Log.d(TAG, "Updating widget ID: " + widgetId);

            // Initialize views
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

            // Set up button click listener
            Intent intent = new Intent(context, ExampleWidgetProvider.class);
            intent.setAction(ACTION_BUTTON_PRESSED);
            // onReceive checks both the action and this query parameter, so a broadcast with the
            // right action but a missing or different URI does nothing.
            intent.setData(Uri.parse("myapp://widget?action=start_button_alarm"));
            // Request code 0 with identical intents means all instances share one PendingIntent;
            // FLAG_IMMUTABLE is required from Android 12 on.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.widget_sos_button, pendingIntent);

            // Update the widget
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (ACTION_BUTTON_PRESSED.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                String action = uri.getQueryParameter("action");
                if ("start_button_alarm".equals(action)) {
                    Log.d(TAG, "Button pressed with action: start_button_alarm");
                    MainActivity.sendEventToFlutter("sos_home_widget_pressed");
                }
            }
        } else {
            // Any other action is logged here, including the standard widget broadcasts that super
            // has already handled.
            Log.d(TAG, "Unhandled intent action: " + intent.getAction());
        }
    }
}
