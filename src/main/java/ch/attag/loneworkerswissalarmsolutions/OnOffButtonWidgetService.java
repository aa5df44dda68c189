/*
 * A short-lived started service. For the widget ids passed in EXTRA_APPWIDGET_IDS, it attaches a
 * click intent to the on/off button that broadcasts to OnOffButtonWidgetProvider with USER-PRESSED
 * set, then stops itself. It cannot be bound, because onBind returns null.
 */
package ch.attag.loneworkerswissalarmsolutions;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

public class OnOffButtonWidgetService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        RemoteViews remoteViews = new RemoteViews(this.getApplicationContext().getPackageName(),
                R.layout.on_off_button_widget);
        // Without the ids extra, no widget is touched, but the service still stops.
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                Intent pIntent = new Intent(this.getApplicationContext(), OnOffButtonWidgetProvider.class);
                // Although the action is ACTION_APPWIDGET_UPDATE, the intent carries no
                // EXTRA_APPWIDGET_IDS, so the provider's super.onReceive does not call onUpdate
                // and only the USER-PRESSED toggle runs.
                pIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                pIntent.putExtra("USER-PRESSED", true);

                // Request code 0 with FLAG_UPDATE_CURRENT makes every loop pass reuse one pending
                // intent; since the intents are identical, all instances get the same click.
                PendingIntent sendPendingIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 0, pIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                remoteViews.setOnClickPendingIntent(R.id.on_off_button, sendPendingIntent);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }
        }

        stopSelf();

        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY: if the process is killed, the system does not restart this service.
        return START_NOT_STICKY;
    }
}
