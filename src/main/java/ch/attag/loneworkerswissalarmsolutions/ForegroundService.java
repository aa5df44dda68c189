/*
 * Runs briefly as a foreground service to bring the app forward. onCreate registers the
 * notification channel, and onStartCommand posts the required notification through
 * startForeground. One second later it starts the app's launch activity as a fresh task and stops
 * itself.
 */
package ch.attag.loneworkerswissalarmsolutions;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class ForegroundService extends Service {
    public static final String CHANNEL_ID = "ForegroundServiceChannel";

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Create a notification
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("My App")
                .setContentText("Running in background...")
                .setSmallIcon(R.drawable.icon)
                .build();

        // startForeground needs a non-zero notification id, and from Android 8 on, the channel
        // created in onCreate must already exist for this notification.
        startForeground(1, notification);

        // Start the activity after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Bring the app to the foreground
                Intent activityIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (activityIntent != null) {
                    // NEW_TASK is required to start an activity from a service context; CLEAR_TASK
                    // together with it clears the app's existing task before the launch.
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(activityIntent);
                }

                // Stop the service
                stopSelf();
            }
        }, 1000); // 1-second delay

        // Not sticky: if the process dies before the delay fires, the service is not recreated and
        // the launch does not happen.
        return START_NOT_STICKY;
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26 (O); on older versions the builder's
        // CHANNEL_ID is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(serviceChannel);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
