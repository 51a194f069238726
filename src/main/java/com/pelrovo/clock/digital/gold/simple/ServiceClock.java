/*
 * Drives the widget's per-second updates with a one-shot exact alarm that broadcasts
 * UpdateClockImage to WidgetClock at the next whole second. onStartCommand and the inner
 * ScreenReceiver follow the same cancel-then-start order, and both share the static mAlarm and the
 * pendingIntent field with stopUpdateClock. The alarm is cancelled when the screen turns off or
 * the service is destroyed, and it is restarted when the screen turns on or the time, date or
 * timezone changes.
 */
package com.pelrovo.clock.digital.gold.simple;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.Calendar;

/**
 * Класс обновляет часики
 * 
 */
public class ServiceClock extends Service {
  public final String ACTION_WIDGET_UPDATE_CLOCK = "UpdateClockImage";
  public final String ACTION_WIDGET_STOP_UPDATE_CLOCK = "StopUpdateClockImage";
  private BroadcastReceiver mReceiver = null;
  /**
   * This field is null until the first startUpdateClock call, so an earlier stopUpdateClock call
   * ends in its catch block.
   */
  public static AlarmManager mAlarm;
  public PendingIntent pendingIntent;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {

    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_SCREEN_OFF);

    filter.addAction(Intent.ACTION_TIME_CHANGED);
    filter.addAction(Intent.ACTION_DATE_CHANGED);
    filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

    mReceiver = new ScreenReceiver();
    registerReceiver(mReceiver, filter);

    LogExcange.log("onCreate servise");
    super.onCreate();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    // A null intent makes getAction throw; the catch then keeps this empty default, which falls
    // through to the restart branch.
    String action = "";

    try {
      action = intent.getAction();
    } catch (Exception e) {
      LogExcange.log("onStartCommand Ошибка получения действия " + e);
    }

    if (ACTION_WIDGET_STOP_UPDATE_CLOCK.equals(action)) {
      stopUpdateClock();
    } else {
      // Cancelling first means that a restart replaces the pending alarm instead of keeping an
      // older trigger.
      stopUpdateClock();
      startUpdateClock();
    }

    LogExcange.log("onStartCommand servise");

    return START_STICKY_COMPATIBILITY;
  }

  public void startUpdateClock() {
    Calendar mTime = Calendar.getInstance();
    // The trigger is the start of the next second. A repeating alarm is inexact and at least a
    // minute apart, so this one is exact and fires once; WidgetClock starts the service again on
    // each tick, which sets the next one.
    mTime.set(Calendar.MILLISECOND, 0);

    Context mContext = getApplication();

    Intent intentTick = new Intent(mContext, WidgetClock.class);
    intentTick.setAction(ACTION_WIDGET_UPDATE_CLOCK);

    // Request code 0, no flags and an identical intent give an equal PendingIntent on each call,
    // which is what lets stopUpdateClock cancel an alarm set by an earlier call.
    pendingIntent = PendingIntent.getBroadcast(mContext, 0, intentTick, 0);
    long repeatTime = 1000;

    mAlarm = (AlarmManager) getApplication().getApplicationContext().getSystemService(
        Context.ALARM_SERVICE);

    // For example, at 12:00:05.730 the trigger is 12:00:05.000 + 1000 = 12:00:06.000. An RTC alarm
    // does not wake a sleeping device.
    mAlarm.setExact(AlarmManager.RTC, mTime.getTime().getTime() + repeatTime, pendingIntent);
    LogExcange.log("startUpdateClock Стартанули Alarm");
  }

  public void stopUpdateClock() {
    try {
      mAlarm.cancel(pendingIntent);
    } catch (Exception e) {
      LogExcange.log("onStartCommand Ошибка остановки Alarm" + e);
    }
  }

  private class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Screen-on and the time, date and timezone broadcasts all restart the alarm, so the trigger
      // realigns to the changed clock.
      if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
        stopUpdateClock();
      } else {
        stopUpdateClock();
        startUpdateClock();

      }
    }
  }

  @Override
  public void onDestroy() {
    // The receiver registered in onCreate must be unregistered here; otherwise the receiver
    // registration leaks when the service ends.
    stopUpdateClock();
    unregisterReceiver(mReceiver);
    LogExcange.log("onDestroy servise");
    super.onDestroy();
  }
}
