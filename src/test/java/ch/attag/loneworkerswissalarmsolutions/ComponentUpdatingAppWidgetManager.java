package ch.attag.loneworkerswissalarmsolutions;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Makes updateAppWidget(ComponentName, views), which ShadowAppWidgetManager ignores, reach the provider's widgets. */
@Implements(AppWidgetManager.class)
public class ComponentUpdatingAppWidgetManager extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
