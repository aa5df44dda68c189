/*
 * Short-lived service that wires the panic widget's button: each start builds the
 * panic_button_widget views, attaches a broadcast to PanicButtonWidgetProvider carrying
 * USER-PRESSED, pushes those views to each widget id in the start intent, then stops itself.
 */
package ch.attag.loneworkerswissalarmsolutions;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

public class PanicButtonWidgetService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.panic_button_widget);

        // Pressing the button broadcasts a user press to the panic widget provider
        Intent pIntent = new Intent(getApplicationContext(), PanicButtonWidgetProvider.class);
        pIntent.putExtra("USER-PRESSED", true);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every start reuse one PendingIntent,
        // updating its extras in place, and FLAG_IMMUTABLE keeps the receiving side from filling
        // in the intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, pIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.panic_button, pendingIntent);

        // A start intent without EXTRA_APPWIDGET_IDS updates no widget, and the service still
        // stops below.
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }
        }

        stopSelf();
        // START_NOT_STICKY: if the process is killed the service is not restarted, as all its work
        // is done here.
        return START_NOT_STICKY;
    }
}
