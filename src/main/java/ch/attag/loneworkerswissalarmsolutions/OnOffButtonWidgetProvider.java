/*
 * A home-screen widget with one on/off button, whose state is the boolean flutter.isAppAlertOn in
 * FlutterSharedPreferences, the file and key prefix that Flutter's shared_preferences plugin uses,
 * so Dart reads the same value. onUpdate wires the button to a broadcast back to this provider
 * that carries USER-PRESSED. onReceive then flips the stored state, redraws the background and
 * notifies Flutter. Any other broadcast to the provider only redraws from storage.
 */
package ch.attag.loneworkerswissalarmsolutions;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

public class OnOffButtonWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("Constants.LOG_CONSTANT_NAME", "lixyyyyyyy " + "onUpdate " + OnOffButtonWidgetProvider.class.getName());

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.on_off_button_widget);

        // This intent has no action, so super.onReceive ignores it and only the USER-PRESSED
        // branch of onReceive acts on it.
        Intent pIntent = new Intent(context, OnOffButtonWidgetProvider.class);
        pIntent.putExtra("USER-PRESSED", true);

        // Request code 0 with FLAG_UPDATE_CURRENT gives every widget instance one shared pending
        // intent. Android 12 and above require a mutability flag, hence FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, pIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // No background is set here. Update broadcasts reach this method from inside onReceive,
        // and its not-pressed branch then sets the background from storage right after this
        // returns.
        remoteViews.setOnClickPendingIntent(R.id.on_off_button, pendingIntent);

        // The same RemoteViews is applied to every instance, so all instances share one click
        // target.
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    /**
     * Maps the stored boolean to a drawable id; onReceive toggles by comparing against that id,
     * not the boolean.
     */
    private int getInitialButtonBackgroundFromStorage(Context context) {
        if (getSwitchStateFromSharedPrefs(context)) {
            return R.drawable.switch_on;
        }
        else {
            return R.drawable.switch_off;
        }
    }

    /**
     * apply writes to disk asynchronously, but the in-memory value changes at once, so a read in
     * the same process right after sees it.
     */
    private void saveSwitchStateToSharedPrefs(Context context, boolean isOn) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                "FlutterSharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
    
        // Store the switch state with the Flutter-expected key
        String key = "flutter.isAppAlertOn";
        editor.putBoolean(key, isOn);
        editor.apply();
    }

    private boolean getSwitchStateFromSharedPrefs(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                "FlutterSharedPreferences", Context.MODE_PRIVATE);
        // A missing key reads as false, so a switch that was never set shows as off.
        return sharedPrefs.getBoolean("flutter.isAppAlertOn", false);
    }

    private void saveButtonStateToStorage(Context context, boolean isOn) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("YOUR_PREFERENCE_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isAppAlertOn", isOn);
        editor.apply();
    }

 

  

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs first so that standard widget broadcasts still reach onUpdate and the other
        // callbacks before the redraw below.
        super.onReceive(context, intent);

    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.on_off_button_widget);
    ComponentName watchWidget;
    boolean userPressed = intent.getBooleanExtra("USER-PRESSED", false);

    // Toggle the button background and the stored state
    if (userPressed) {
        // Example: stored true gives switch_on, so the view is set to switch_off and false is
        // saved; the next press reads false, shows switch_on and saves true.
        int currentlySetResource = getInitialButtonBackgroundFromStorage(context);
        if (currentlySetResource == R.drawable.switch_on) {
            remoteViews.setInt(R.id.on_off_button, "setBackgroundResource", R.drawable.switch_off);
            saveSwitchStateToSharedPrefs(context, false);

        } else {
            remoteViews.setInt(R.id.on_off_button, "setBackgroundResource", R.drawable.switch_on);
            saveSwitchStateToSharedPrefs(context, true);

        }
        
        watchWidget = new ComponentName(context, OnOffButtonWidgetProvider.class);
        // A partial update merges only the changed background into each instance and keeps the
        // click intent set in onUpdate, which a full update with these views would drop.
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(watchWidget), remoteViews);
        // Sent after the new state is stored, and only for presses.
        MainActivity.sendEventToFlutter("on_off_switch_pressed");
    } else {
        // Not a user press: the stored state is shown as it is, and no event is sent to Flutter
        boolean currentlySetToOn = getInitialButtonBackgroundFromStorage(context) == R.drawable.switch_on;
        Log.d("Constants.LOG_CONSTANT_NAME", "lixyyyyyyyy " + "onReceive current state is " + currentlySetToOn);
        
        // Saves back the value just read, so this branch changes storage only if the key was
        // missing, which then becomes an explicit false.
        if (currentlySetToOn) {
            remoteViews.setInt(R.id.on_off_button, "setBackgroundResource", R.drawable.switch_on);
            saveSwitchStateToSharedPrefs(context, true);
           }else {
            remoteViews.setInt(R.id.on_off_button, "setBackgroundResource", R.drawable.switch_off);
            saveSwitchStateToSharedPrefs(context, false);
            }
        watchWidget = new ComponentName(context, OnOffButtonWidgetProvider.class);
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(watchWidget), remoteViews);
        Log.d("Constants.LOG_CONSTANT_NAME", "lixyyyyyyyy " + "onReceive " + OnOffButtonWidgetProvider.class.getName() + " - event would be ignored");

    }
    // Runs after either branch, so every broadcast, including those handled by super.onReceive,
    // ends with the current background pushed to all instances.
    watchWidget = new ComponentName(context, OnOffButtonWidgetProvider.class);
    AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(watchWidget), remoteViews);
}

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Log.d("Constants.LOG_CONSTANT_NAME", "lixyyyyyyyy " + "onAppWidgetOptionsChanged " + OnOffButtonWidgetProvider.class.getName());
    }
}
