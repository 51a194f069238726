/*
 * Drives ServiceClock directly to check when it keeps an alarm pending. One case sends screen-off,
 * which should clear the alarm, and then screen-on, which should restore an exact one. The other
 * calls onStartCommand with a null intent, as a sticky restart does, and expects an alarm to be
 * set.
 */
package com.pelrovo.clock.digital.gold.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ServiceClockTest {

  @Test
  public void screenOffStopsTheTickingAndScreenOnRestartsIt() {
    HomeScreen.addWidget();
    HomeScreen.startService();
    HomeScreen.context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    // The service's receiver only sees the broadcast once the main looper runs its queue.
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(HomeScreen.alarm());
    HomeScreen.context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(ShadowAlarmManager.WINDOW_EXACT, HomeScreen.alarm().getWindowLengthMs());
  }

  @Test
  public void aStickyRestartWithNoIntentStartsTheTicking() {
    Robolectric.buildService(ServiceClock.class).create().get().onStartCommand(null, 0, 1);
    assertNotNull(HomeScreen.alarm());
  }
}
