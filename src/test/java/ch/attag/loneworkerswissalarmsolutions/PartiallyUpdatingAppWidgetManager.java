/*
 * Lets tests see partial widget updates: each given id has its RemoteViews reapplied onto the view
 * ShadowAppWidgetManager already holds for it.
 */
package ch.attag.loneworkerswissalarmsolutions;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Makes partiallyUpdateAppWidget(ids, views), which ShadowAppWidgetManager ignores, apply the views onto the shown widgets. */
@Implements(AppWidgetManager.class)
public class PartiallyUpdatingAppWidgetManager extends ShadowAppWidgetManager {
    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int appWidgetId : appWidgetIds) {
            // reapply runs the views' actions on the existing view instead of inflating a new one,
            // so earlier state that this update does not touch stays as it was.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }
}
