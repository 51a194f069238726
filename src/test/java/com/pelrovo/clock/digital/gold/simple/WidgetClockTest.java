/*
 * Runs the widget end to end through HomeScreen's simulated host: add a widget, start the service
 * it asked for, fire the alarm and read the image the widget then shows. The cases check the first
 * alarm's type, exactness and target. They check that each tick draws the current time and leads
 * to the next whole-second alarm, and that disabling the last widget stops the service and its
 * alarm. They also check that settings made on the launch screen change the next image and what a
 * tap opens.
 */
package com.pelrovo.clock.digital.gold.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.text.format.DateFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetClockTest {

  @Test
  public void addingTheWidgetStartsTheServiceAndItsOneSecondAlarm() {
    HomeScreen.addWidget();
    // onUpdate only records the start request; Robolectric does not run it, so
    // HomeScreen.startService replays that intent.
    assertEquals(ServiceClock.class.getName(),
        shadowOf(HomeScreen.context()).peekNextStartedService().getComponent().getClassName());
    HomeScreen.startService();
    ShadowAlarmManager.ScheduledAlarm alarm = HomeScreen.alarm();
    assertEquals(AlarmManager.RTC, alarm.type);
    assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
    // The alarm's PendingIntent wraps a broadcast aimed at WidgetClock with the action its
    // onReceive matches.
    Intent tick = shadowOf(alarm.operation).getSavedIntent();
    assertEquals("UpdateClockImage", tick.getAction());
    assertEquals(WidgetClock.class.getName(), tick.getComponent().getClassName());
  }

  @Test
  public void theAlarmPutsTheTimeIntoTheWidget() throws Exception {
    int widgetId = HomeScreen.addWidget();
    HomeScreen.startService();
    long now;
    Bitmap shown;
    do { // the same second before and after the tick
      now = System.currentTimeMillis();
      shown = HomeScreen.tick(widgetId);
    } while (now / 1000 != System.currentTimeMillis() / 1000);
    assertEquals(250, shown.getHeight());
    // With default preferences, seconds and date are drawn, hence 250 rows and a 24-hour time
    // compared cell by cell.
    DrawClockTest.assertCells(shown, DateFormat.format("kk:mm:ss", now).toString(), 0, 90, 75);
    // a repeating alarm is inexact and a minute apart: each tick starts the service, which sets
    // the next second's exact alarm
    assertEquals(ServiceClock.class.getName(),
        shadowOf(HomeScreen.context()).peekNextStartedService().getComponent().getClassName());
    HomeScreen.startService();
    ShadowAlarmManager.ScheduledAlarm next = HomeScreen.alarm();
    assertEquals(ShadowAlarmManager.WINDOW_EXACT, next.getWindowLengthMs());
    // The next trigger lands on a whole second, after the drawn time and at most one second ahead:
    // now at 12:00:00.400 gives 12:00:01.000.
    assertEquals(0, next.triggerAtTime % 1000);
    assertTrue(next.triggerAtTime > now && next.triggerAtTime <= System.currentTimeMillis() + 1000);
  }

  @Test
  public void removingTheLastWidgetStopsTheTicking() {
    HomeScreen.addWidget();
    ServiceController<ServiceClock> service = HomeScreen.startService();
    HomeScreen.context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
        .setComponent(new ComponentName(HomeScreen.context(), WidgetClock.class)));
    shadowOf(Looper.getMainLooper()).idle();
    // The stop intent from onDisabled reaches the already running service as a second start
    // command, id 2.
    service.withIntent(shadowOf(HomeScreen.context()).getNextStartedService()).startCommand(0, 2);
    assertNull(HomeScreen.alarm());
    // onDisabled's stopService call is recorded as well.
    assertNotNull(shadowOf(HomeScreen.context()).getNextStoppedService());
  }

  @Test
  public void settingsChosenOnTheScreenDrawTheNextTick() throws Exception {
    Intent launch = HomeScreen.context().getPackageManager()
        .getLaunchIntentForPackage(HomeScreen.context().getPackageName());
    // The package's launch intent resolves to SettingsClock.
    assertEquals(SettingsClock.class.getName(), launch.getComponent().getClassName());
    SettingsClock settings = Robolectric.buildActivity(SettingsClock.class, launch).setup().get();
    ((CheckBoxPreference) settings.findPreference("checkbox_show_second")).setChecked(false);
    ((CheckBoxPreference) settings.findPreference("checkbox_show_date")).setChecked(false);
    // setChecked stores the values in the preferences DrawClock reads, so the next tick draws 5
    // cells of 90 = 450 by 150, with no seconds or date.
    int widgetId = HomeScreen.addWidget();
    HomeScreen.startService();
    Bitmap shown = HomeScreen.tick(widgetId);
    assertEquals(450, shown.getWidth());
    assertEquals(150, shown.getHeight());
  }

  @Test
  public void aTapOpensTheAlarmsOrTheSettings() throws Exception {
    int widgetId = HomeScreen.addWidget();
    HomeScreen.startService();
    HomeScreen.tick(widgetId);
    // With no tap preference stored, the click takes the else branch and opens the alarms list.
    shadowOf(AppWidgetManager.getInstance(HomeScreen.context())).getViewFor(widgetId).performClick();
    assertEquals(AlarmClock.ACTION_SHOW_ALARMS,
        shadowOf(HomeScreen.context()).getNextStartedActivity().getAction());
    // The value "1" only takes effect once a new tick rebuilds the click intent, hence the second
    // tick before clicking.
    PreferenceManager.getDefaultSharedPreferences(HomeScreen.context()).edit()
        .putString("list_pref_action_widget_click", "1").commit();
    HomeScreen.tick(widgetId);
    shadowOf(AppWidgetManager.getInstance(HomeScreen.context())).getViewFor(widgetId).performClick();
    assertEquals(SettingsClock.class.getName(),
        shadowOf(HomeScreen.context()).getNextStartedActivity().getComponent().getClassName());
  }
}
