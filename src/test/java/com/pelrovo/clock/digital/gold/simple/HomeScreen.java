package com.pelrovo.clock.digital.gold.simple;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The start: Robolectric plays the home screen, and this class does the host's part and no more.
 * It adds one WidgetClock, starts the ServiceClock that the widget asked for, fires the alarm that
 * the service set and saves what the widget then shows as a PNG. The tests drive the app the same
 * way.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {

  static Application context() {
    return RuntimeEnvironment.getApplication();
  }

  static int addWidget() {
    return shadowOf(AppWidgetManager.getInstance(context())).createWidget(WidgetClock.class,
        R.layout.widget_clock);
  }

  /** Starts the service as the system does, with the intent that the app last handed on. */
  static ServiceController<ServiceClock> startService() {
    // The intent is taken off the queue of started services, so a later call sees the next one
    // that was queued.
    return Robolectric.buildService(ServiceClock.class,
        shadowOf(context()).getNextStartedService()).create().startCommand(0, 1);
  }

  static ShadowAlarmManager.ScheduledAlarm alarm() {
    // This gives null when no alarm is set, and the tests check that.
    return shadowOf(context().getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
  }

  /** Fires the service's alarm and returns the image that the widget then shows. */
  static Bitmap tick(int widgetId) throws Exception {
    // Sending the alarm only posts the broadcast. Idling the main looper runs
    // WidgetClock.onReceive before the view is read.
    alarm().operation.send();
    shadowOf(Looper.getMainLooper()).idle();
    ImageView view = (ImageView) shadowOf(AppWidgetManager.getInstance(context())).getViewFor(widgetId);
    return ((BitmapDrawable) view.getDrawable()).getBitmap();
  }

  @Test
  public void show() throws Exception {
    int widgetId = addWidget();
    // Adding the widget ran onUpdate, which queued the service start that is taken here.
    startService();
    Bitmap bitmap = tick(widgetId);
    // The path comes from the "png" system property, with target/widget.png as the default.
    File file = new File(System.getProperty("png", "target/widget.png"));
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality argument is ignored.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("The widget shows a " + bitmap.getWidth() + " x " + bitmap.getHeight()
        + " px image, saved to " + file.getAbsolutePath());
  }

  public static void main(String[] args) {
    System.setProperty("robolectric.usePreinstrumentedJars", "false");
    Result result = JUnitCore.runClasses(HomeScreen.class);
    result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
    // Robolectric's main thread outlives the run and would keep Maven's exec:java waiting.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
