/*
 * A panic-button widget. onUpdate passes the widget ids to PanicButtonWidgetService. Every
 * broadcast reaching onReceive pushes the panic layout to all instances, and only broadcasts with
 * USER-PRESSED true forward sos_button_pressed_widget to Flutter through
 * MainActivity.sendEventToFlutter.
 */
package ch.attag.loneworkerswissalarmsolutions;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

public class PanicButtonWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("Constants.LOG_CONSTANT_NAME", "onUpdate " + PanicButtonWidgetProvider.class.getSimpleName());

        // Uses the application context and the standard ids extra; the service is started, not
        // bound.
        Intent i = new Intent(context.getApplicationContext(), PanicButtonWidgetService.class);
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

        context.startService(i);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Called first so that update broadcasts reach onUpdate before the press check.
        super.onReceive(context, intent);

        boolean userPressed = intent.getBooleanExtra("USER-PRESSED", false);
        Log.d("Constants.LOG_CONSTANT_NAME", "onReceive " + PanicButtonWidgetProvider.class.getSimpleName() + " - user pressed: " + userPressed);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.panic_button_widget);
        ComponentName watchWidget = new ComponentName(context, PanicButtonWidgetProvider.class);
        // A partial update keeps any click intents already set on the instances while reapplying
        // the layout.
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(watchWidget), remoteViews);

        // Every other broadcast, including widget updates, skips the Flutter event.
        if (userPressed) {
            long sosPressedTimestamp = System.currentTimeMillis();
            Log.d("Constants.LOG_CONSTANT_NAME", "yaaaaaaay open Alarm Filize " + userPressed);
            
            MainActivity.sendEventToFlutter("sos_button_pressed_widget");
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        Log.d("Constants.LOG_CONSTANT_NAME", "onAppWidgetOptionsChanged " + PanicButtonWidgetProvider.class.getSimpleName());
    }
}
