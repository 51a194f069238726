/*
 * Checks DrawClock's layout for one fixed local time by writing the format, seconds and date
 * preferences, building a fresh DrawClock, calling setSettings and drawing. assertCells then
 * samples the centre pixel of each character cell on a given row. It compares that pixel with the
 * top-left pixel of the matching gold drawable.
 */
package com.pelrovo.clock.digital.gold.simple;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import java.util.GregorianCalendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawClockTest {
  // 2024-01-02 15:04:05 in the default time zone
  private final long time = new GregorianCalendar(2024, 0, 2, 15, 4, 5).getTimeInMillis();

  /** Checks that each character of text stands in its cell, in the colour of its digit image. */
  static void assertCells(Bitmap bitmap, String text, int left, int cell, int y) {
    Resources res = HomeScreen.context().getResources();
    for (int i = 0; i < text.length(); i++) {
      // The drawable number is the character's index in the list plus one, in two digits: '1'
      // gives 01, '0' gives 10, ':' gives 11 and '-' gives 12.
      String name = String.format("gold_1_%02d", "1234567890:-".indexOf(text.charAt(i)) + 1);
      int digit = res.getIdentifier(name, "drawable", HomeScreen.context().getPackageName());
      // Cell centre is left + i * cell + cell / 2. For example, the date's third character is at
      // 135 + 2 * 45 + 22 = 247.
      assertEquals(text + " at " + i, BitmapFactory.decodeResource(res, digit).getPixel(0, 0),
          bitmap.getPixel(left + i * cell + cell / 2, y));
    }
  }

  private Bitmap draw(String formatTime, boolean showSecond, boolean showDate) {
    PreferenceManager.getDefaultSharedPreferences(HomeScreen.context()).edit()
        .putString("list_pref_format_time", formatTime).putBoolean("checkbox_show_second", showSecond)
        .putBoolean("checkbox_show_date", showDate).commit();
    DrawClock clock = new DrawClock(HomeScreen.context());
    clock.setSettings(HomeScreen.context());
    return clock.buildUpdate(time);
  }

  @Test
  public void timeOnTopAndHalfSizeDateCentredBelowAtHdpi() {
    // The time row is 8 cells of 90 = 720 wide and 150 tall. The date adds 100 rows of half-size
    // 45-pixel cells: 10 cells make 450, centred at (720 - 450) / 2 = 135.
    Bitmap bitmap = draw("1", true, true);
    assertEquals(720, bitmap.getWidth());
    assertEquals(250, bitmap.getHeight());
    assertCells(bitmap, "15:04:05", 0, 90, 75);
    assertCells(bitmap, "02-01-2024", 135, 45, 200);
  }

  @Test
  public void twelveHourFormatAndOthersFallBackTo24() {
    // Format "2" draws hour 15 as 03. Any other value, such as "3", keeps the 24-hour 15.
    assertCells(draw("2", true, false), "03:04:05", 0, 90, 75);
    assertCells(draw("3", true, false), "15:04:05", 0, 90, 75);
  }

  @Test
  public void withoutSecondsOrDateTheBitmapShrinks() {
    // Without seconds the row is 5 cells, 5 * 90 = 450 wide, and the 10 half cells of the date
    // also fill 450.
    Bitmap noSeconds = draw("1", false, true);
    assertEquals(450, noSeconds.getWidth());
    assertCells(noSeconds, "15:04", 0, 90, 75);
    // Dropping the date keeps the full width and leaves only the 150-pixel time row.
    Bitmap timeOnly = draw("1", true, false);
    assertEquals(720, timeOnly.getWidth());
    assertEquals(150, timeOnly.getHeight());
  }
}
