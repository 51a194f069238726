/*
 * Draws the clock into every placed instance of the widget and keeps the ticking going with
 * ServiceClock. onUpdate only starts the service. Each "UpdateClockImage" broadcast, which the
 * tests show the service's exact alarm sends, builds a DrawClock bitmap for the current time,
 * picks the tap target from the settings, pushes the same views to every widget id and then starts
 * the service again so it can set the next alarm. onDisabled hands the service a stop action
 * before stopping it.
 */
package com.pelrovo.clock.digital.gold.simple;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;
import android.widget.RemoteViews;

/**
 * Виджет часов: запускает ServiceClock и рисует часики на каждый тик
 * 
 */
public class WidgetClock extends AppWidgetProvider {
  /**
   * The service's alarm intent must carry this exact action, as WidgetClockTest checks, or
   * onReceive passes the tick to the superclass.
   */
  public final String ACTION_WIDGET_UPDATE_CLOCK = "UpdateClockImage";
  /**
   * Sent to the service only from onDisabled, when the last widget is removed.
   */
  public final String ACTION_WIDGET_STOP_UPDATE_CLOCK = "StopUpdateClockImage";

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    context.startService(new Intent(context, ServiceClock.class));
    LogExcange.log("onUpdate widget");
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Any other action, including the system's widget broadcasts, goes to the superclass, which
    // dispatches onUpdate and onDisabled.
    if (ACTION_WIDGET_UPDATE_CLOCK.equals(intent.getAction())) {
      DrawClock drawClock = new DrawClock(context);
      // The settings are read again on every tick, so a changed preference shows in the next image
      // without any listener.
      drawClock.setSettings(context);

      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_clock);
      views.setImageViewBitmap(R.id.imageClock, drawClock.buildUpdate(System.currentTimeMillis()));

      // 1 открывает настройки, 2 и любое другое значение открывает будильники
      Intent click;
      if (drawClock.mActionWidgetTime == 1) {
        click = new Intent(context, SettingsClock.class);
      } else {
        click = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
      }
      click.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      views.setOnClickPendingIntent(R.id.imageClock, PendingIntent.getActivity(context, 0, click, 0));

      AppWidgetManager manager = AppWidgetManager.getInstance(context);
      // Every id of this provider gets the same views, so all placed widgets show one image.
      int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, WidgetClock.class));
      manager.updateAppWidget(appWidgetIds, views);
      // Каждый тик - один точный Alarm: сервис ставит следующий, пока остался виджет
      if (appWidgetIds.length > 0) {
        context.startService(new Intent(context, ServiceClock.class));
      }
    } else {
      super.onReceive(context, intent);
    }
  }

  @Override
  public void onDisabled(Context context) {
    Intent stop = new Intent(context, ServiceClock.class);
    stop.setAction(ACTION_WIDGET_STOP_UPDATE_CLOCK);
    // The stop action is delivered first so the service can drop its pending alarm; stopService
    // then ends it. The removal test in WidgetClockTest checks both.
    context.startService(stop);
    context.stopService(stop);
    LogExcange.log("onDisabled widget");
  }
}
