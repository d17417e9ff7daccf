package mobi.qualeren.oemwallpapers.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import mobi.qualeren.oemwallpapers.R;
import mobi.qualeren.oemwallpapers.ShortCutActivity;
import mobi.qualeren.oemwallpapers.utils.Pref;

/**
 * The home-screen "next wallpaper" widget. A tap comes back here, shows the progress in every
 * placed widget and sends action_next_wallpaper to AutoChangeReceiver; updateWidget with
 * "extra_change_completed" brings the button back when the change is done.
 */
public class WidgetReceiver extends AppWidgetProvider {
    private static final String ACTION_WIDGET_NEXT = "action_widget_next";
    private static final String EXTRA_CHANGE_COMPLETED = "extra_change_completed";
    private static final String KEY_WIDGET_RUNNING = "key_widget_running";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_WIDGET_NEXT.equals(intent.getAction())) {
            Pref.getInstance().setBool(KEY_WIDGET_RUNNING, true);
            updateWidget(context, null);
            ShortCutActivity.nextWall(context);
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
                && !intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
            // the bare update AutoChangeReceiver sends once it has set the wallpaper
            updateWidget(context, EXTRA_CHANGE_COMPLETED);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context));
    }

    /**
     * Redraws every placed widget. EXTRA_CHANGE_COMPLETED ends the running state first.
     */
    public static void updateWidget(Context context, String extra) {
        if (EXTRA_CHANGE_COMPLETED.equals(extra)) {
            Pref.getInstance().setBool(KEY_WIDGET_RUNNING, false);
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetReceiver.class));
        if (ids != null && ids.length > 0) {
            appWidgetManager.updateAppWidget(ids, buildViews(context));
        }
    }

    /**
     * The next button, or the progress while a change runs.
     */
    private static RemoteViews buildViews(Context context) {
        boolean running = Pref.getInstance().getBool(KEY_WIDGET_RUNNING, false);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_next_wallpaper);
        views.setViewVisibility(R.id.widget_next, running ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.widget_progress, running ? View.VISIBLE : View.GONE);
        Intent intent = new Intent(context, WidgetReceiver.class);
        intent.setAction(ACTION_WIDGET_NEXT);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_next, pendingIntent);
        return views;
    }
}
