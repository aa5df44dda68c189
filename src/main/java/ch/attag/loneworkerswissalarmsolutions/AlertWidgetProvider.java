/*
 * Drives a home-screen widget that shows whether the app's alert mode is on and lets a tap flip
 * it. onUpdate reads "isUserLoggedIn" and "alerting_status" from the widget data, paints each
 * instance green for ON or red for OFF, and wires a tap on the status text to a broadcast back to
 * this provider. onReceive handles that broadcast: it flips "alerting_status" in the
 * "HomeWidgetPreferences" file, redraws every instance and then opens the app's launch activity.
 */
package ch.attag.loneworkerswissalarmsolutions;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;

import es.antonborri.home_widget.HomeWidgetProvider;

public class AlertWidgetProvider extends HomeWidgetProvider {
    /**
     * Custom action that marks the tap broadcast; onReceive acts only on intents that carry it.
     */
    private static final String ACTION_TOGGLE_ALERT = "ACTION_TOGGLE_ALERT";
    private static final String TAG = "AlertWidgetProvider";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, SharedPreferences widgetData) {
        for (int widgetId : appWidgetIds) {
            Log.d(TAG, "Updating widget ID: " + widgetId);

            // Both reads have defaults, so with no stored data the widget shows OFF.
            boolean isUserLoggedIn = widgetData.getBoolean("isUserLoggedIn", false);
            String alertingStatus = widgetData.getString("alerting_status", "OFF");

            // Initialize views
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.alert_widget_layout);

            // Update UI based on user login status and alerting status
            if (isUserLoggedIn) {
                // Only the exact string "ON" counts as on; a value such as "on" or "OFF" takes the
                // red branch.
                if ("ON".equals(alertingStatus)) {
                    SharedPreferences.Editor editor = widgetData.edit();
                    // Mirrors the shown state under "alert_status", a different key from the
                    // "alerting_status" read above; the logged-out branch below writes nothing.
                    editor.putString("alert_status", "ON");
                    editor.apply();

                    views.setTextViewText(R.id.alerting_status_text, "App Alert is ON");
                    views.setInt(R.id.alerting_status_text, "setBackgroundResource", R.drawable.round_green_background);
                } else {
                    SharedPreferences.Editor editor = widgetData.edit();
                    editor.putString("alert_status", "OFF");
                    editor.apply();

                    views.setTextViewText(R.id.alerting_status_text, "App Alert is OFF");
                    views.setInt(R.id.alerting_status_text, "setBackgroundResource", R.drawable.round_red_background);
                }
            } else {
                // When logged out the widget always shows OFF, whatever "alerting_status" holds.
                views.setTextViewText(R.id.alerting_status_text, "App Alert is OFF");
                views.setInt(R.id.alerting_status_text, "setBackgroundResource", R.drawable.round_red_background);
            }

            // Tapping the status text toggles the alert
            Intent toggleAlertIntent = new Intent(context, AlertWidgetProvider.class);
            toggleAlertIntent.setAction(ACTION_TOGGLE_ALERT);
            // Request code 0 with the same explicit intent gives one PendingIntent shared by all
            // instances; FLAG_IMMUTABLE is required for PendingIntents from Android 12 on.
            views.setOnClickPendingIntent(R.id.alerting_status_text, PendingIntent.getBroadcast(
                    context, 0, toggleAlertIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            // Apply the updates to the widget
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling super first lets the base class still handle the standard widget broadcasts; the
        // toggle action below is handled in addition.
        super.onReceive(context, intent);

        if (ACTION_TOGGLE_ALERT.equals(intent.getAction())) {
            Log.d(TAG, "Toggle alert action received");

            SharedPreferences sharedPreferences = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);
            String currentStatus = sharedPreferences.getString("alerting_status", "OFF");

            // Any value other than exactly "ON" becomes "ON": "ON" gives "OFF", "OFF" gives "ON",
            // and a missing key reads as "OFF" and so gives "ON".
            String newStatus = "ON".equals(currentStatus) ? "OFF" : "ON";

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("alerting_status", newStatus);
            // apply() writes to disk in the background but updates the in-memory preferences at
            // once, so a read of this file right after already sees newStatus.
            editor.apply();

            // Update the widget UI
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, AlertWidgetProvider.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            // The inherited three-argument onUpdate is called with the ids of all instances of
            // this provider, so every widget is redrawn.
            onUpdate(context, appWidgetManager, appWidgetIds); // Update the widget UI

            // Open the main app
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent != null) {
                // NEW_TASK is required to start an activity from a receiver context; CLEAR_TASK
                // together with it clears the app's existing task before the launch.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(launchIntent);
            }

            Log.d(TAG, "Alerting status toggled to: " + newStatus);
        }
    }


}
