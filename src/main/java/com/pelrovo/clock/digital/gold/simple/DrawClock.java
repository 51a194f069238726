/*
 * Renders the clock face as a bitmap assembled from one drawable image per character. setSettings
 * copies the shared preferences into the public fields. buildUpdate reads those fields to format
 * the time and an optional date, then places one or two strips produced by convertStringToBitmap.
 * Every size comes from a 90 by 150 cell multiplied by getDensityRatio. Call setSettings before
 * buildUpdate: until then the field defaults apply (24-hour, seconds and date shown) and the font
 * prefixes are null.
 */
package com.pelrovo.clock.digital.gold.simple;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;

/**
 * Класс обновляет часики
 * 
 */
public class DrawClock {
  /**
   * Supplies the resources, the package name and the display density for every glyph lookup and
   * size calculation.
   */
  public Context mContext;

  /**
   * setSettings stores this parsed list value; nothing in this class reads it.
   */
  public int mActionWidgetTime;
  /**
   * This is the prefix of the drawable names used for the time strip. setSettings fills it and
   * mFontsDate from the same preference key, so both strips get the same font.
   */
  public String mFontsTime;
  public String mFontsDate;
  public Boolean mShow24hour = true;
  public Boolean mShowSecond = true;
  public Boolean mShowDate = true;

  /**
   * Создания контекста DrawClock
   * 
   * @param c контекст приложения
   */
  public DrawClock(Context c) {
    mContext = c;
  }

  // загрузка настроек приложения
  public void setSettings(Context context) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    // Integer.parseInt throws NumberFormatException if the stored string is not a number, and the
    // fields after this line are then left unchanged.
    mActionWidgetTime = Integer.parseInt(sp.getString("list_pref_action_widget_click", "2"));
    mFontsTime = sp.getString("list_pref_fonts", "gold_1_");
    mFontsDate = sp.getString("list_pref_fonts", "gold_1_");
    mShowSecond = sp.getBoolean("checkbox_show_second", true);
    mShowDate = sp.getBoolean("checkbox_show_date", true);
    // Value 2 selects the 12-hour format; 1 and any other number fall back to 24-hour.
    switch (Integer.parseInt(sp.getString("list_pref_format_time", "1"))) {
    case 1:
      mShow24hour = true;
      break;
    case 2:
      mShow24hour = false;
      break;
    default:
      mShow24hour = true;
      break;
    }
  }

  /**
   * Обновления объекта bitmatp изображением часов
   * 
   * @return изображение часов
   */
  public Bitmap buildUpdate(Long dateTime) {
    // Both patterns produce an 8-character string with colons at index 2 and 5, so substring(0, 5)
    // keeps just hours and minutes when seconds are hidden.
    String time;
    if (mShow24hour) {
      time = android.text.format.DateFormat.format("kk:mm:ss", dateTime).toString();
    } else {
      time = android.text.format.DateFormat.format("hh:mm:ss", dateTime).toString();
    }
    if (!mShowSecond) {
      time = time.substring(0, 5);
    }

    // The date string is always 10 characters, which the width calculation below relies on.
    String date = android.text.format.DateFormat.format("dd-MM-yyyy", dateTime).toString();

    Bitmap bitmap;
    float scaleTime = 1.0f;
    // The date strip is drawn at half the glyph size of the time strip.
    float scaleDate = 0.5f;

    // A density of 1.5 gives a ratio of 1 and a 90 by 150 cell; a density of 3.0 gives a ratio of
    // 2 and a 180 by 300 cell.
    float densityK = getDensityRatio();
    int symbolWidht = (int) (90 * densityK);
    int symbolHeight = (int) (150 * densityK);

    int lenghtTime = time.length();
    int offset = (int) (75 * densityK);
    int offsetSymbol = (int) (50 * densityK);

    if (mShowDate) {
      int lenghtDate = date.length();

      // Example at ratio 1 with seconds: the time gives 90*8*1.0 = 720 and the date gives
      // 90*10*0.5 = 450, so the width is 720. Without seconds both give 450.
      int widht = Math.max((int) (symbolWidht * lenghtTime * scaleTime),
          (int) (symbolWidht * lenghtDate * scaleDate));

      // At ratio 1: 150 + 75 + 75 - 50 = 250 pixels, which leaves room for the half-size date
      // below the time.
      int height = (int) (symbolHeight * scaleTime + symbolHeight * scaleDate + offset - offsetSymbol);

      bitmap = Bitmap.createBitmap(widht, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      
      Bitmap bitmapDate = convertStringToBitmap(date, mFontsDate, false, scaleDate);

      // This centres the date horizontally. At width 720 the scaled date is 450 wide, so it starts
      // at 360 - 225 = 135; without seconds it starts at 0.
      int dateStartX = widht / 2 - bitmapDate.getWidth() / 2;
      // The vertical offset is symbolWidht + offset, which is 165 at ratio 1, so the 75-pixel date
      // ends at 240, inside the 250-pixel height.
      canvas.drawBitmap(bitmapDate, dateStartX, symbolWidht + offset, null);
      
      canvas.save();

      // The time strip is drawn at the top-left corner. With seconds it spans the full canvas
      // width.
      Bitmap bitmapTime = convertStringToBitmap(time, mFontsTime, false, scaleTime);
      canvas.drawBitmap(bitmapTime, 0, 0, null);

    } else {
      // Without a date, the time strip itself is the result, with no extra margin.
      bitmap = convertStringToBitmap(time, mFontsTime, false, scaleTime);
    }
    return bitmap;
  }

  /**
   * Перевод строки в графически изображения
   * 
   * @return bitmap
   */
  public Bitmap convertStringToBitmap(String dateTimeString, String prefix, Boolean showAlarmSymbol,
      float scale) {

    // The strip gets one cell per character before scaling, so every character, including any that
    // match no image below, reserves width.
    int length = dateTimeString.length();

    float densityK = getDensityRatio();
    int symbolWidht = (int) (90 * densityK);
    int symbolHeight = (int) (150 * densityK);
    int bitmapWidht;

    // When requested, an extra leading cell holds the image whose name ends in 13.
    if (showAlarmSymbol) {
      bitmapWidht = (length + 1) * symbolWidht;
    } else {
      bitmapWidht = length * symbolWidht;
    }

    Bitmap bitmap = Bitmap.createBitmap(bitmapWidht, symbolHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    Paint p = new Paint();
    int position = 0;

    if (showAlarmSymbol) {
      Bitmap b;
      b = BitmapFactory.decodeResource(mContext.getResources(),
          mContext.getResources().getIdentifier(prefix + "13", "drawable", mContext.getPackageName()));
      canvas.drawBitmap(b, position, 0, p);
      position = position + symbolWidht;
    }

    // Each digit 1 to 9 maps to the suffix 01 to 09, 0 maps to 10, ':' to 11 and '-' to 12. Any
    // other character draws nothing and does not advance position, so its reserved cell stays
    // blank at the right end of the strip.
    for (int i = 0; i < length; i++) {
      Bitmap b;
      if ("1".equals(String.valueOf(dateTimeString.charAt(i)))) {
        b = BitmapFactory.decodeResource(mContext.getResources(),
            mContext.getResources().getIdentifier(prefix + "01", "drawable", mContext.getPackageName()));
        canvas.drawBitmap(b, position, 0, p);
        position = position + symbolWidht;
      } else if ("2".equals(String.valueOf(dateTimeString.charAt(i)))) {
        b = BitmapFactory.decodeResource(mContext.getResources(),
            mContext.getResources().getIdentifier(prefix + "02", "drawable", mContext.getPackageName()));
        canvas.drawBitmap(b, position, 0, p);
        position = position + symbolWidht;
      } else if ("3".equals(String.valueOf(dateTimeString.charAt(i)))) {
        b = BitmapFactory.decodeResource(mContext.getResources(),
            mContext.getResources().getIdentifier(prefix + "03", "drawable", mContext.getPackageName()));
        canvas.drawBitmap(b, position, 0, p);
        position = position + symbolWidht;
      } else if ("4".equals(String.valueOf(dateTimeString.charAt(i)))) {
        b = BitmapFactory.decodeResource(mContext.getResources(),
            mContext.getResources().getIdentifier(prefix + "04", "drawable", mContext.getPackageName()));
        canvas.drawBitmap(b, position, 0, p);
        position = position + symbolWidht;
      } else if ("5".equals(String.valueOf(dateTimeString.charAt(i)))) {
        b = BitmapFactory.decodeResource(mContext.getResources(),
            mContext.getResources().getIdentifier(prefix + "05", "drawable", mContext.getPackageName()));
        canvas.drawBitmap(b, position, 0, p);
        position = position + symbolWidht;
      } else if ("6".equals(String.valueOf(dateTimeString.charAt(i)))) {
        b = BitmapFactory.decodeResource(mContext.getResources(),
            mContext.getResources().getIdentifier(prefix + "06", "drawable", mContext.getPackageName()));
        canvas.drawBitmap(b, position, 0, p);
        position = position + symbolWidht;
      } else if ("7".equals(String.valueOf(dateTimeString.charAt(i)))) {
        b = BitmapFactory.decodeResource(mContext.getResources(),
            mContext.getResources().getIdentifier(prefix + "07", "drawable", mContext.getPackageName()));
        canvas.drawBitmap(b, position, 0, p);
        position = position + symbolWidht;
      } else if ("8".equals(String.valueOf(dateTimeString.charAt(i)))) {
        b = BitmapFactory.decodeResource(mContext.getResources(),
            mContext.getResources().getIdentifier(prefix + "08", "drawable", mContext.getPackageName()));
        canvas.drawBitmap(b, position, 0, p);
        position = position + symbolWidht;
      } else if ("9".equals(String.valueOf(dateTimeString.charAt(i)))) {
        b = BitmapFactory.decodeResource(mContext.getResources(),
            mContext.getResources().getIdentifier(prefix + "09", "drawable", mContext.getPackageName()));
        canvas.drawBitmap(b, position, 0, p);
        position = position + symbolWidht;
      } else if ("0".equals(String.valueOf(dateTimeString.charAt(i)))) {
        b = BitmapFactory.decodeResource(mContext.getResources(),
            mContext.getResources().getIdentifier(prefix + "10", "drawable", mContext.getPackageName()));
        canvas.drawBitmap(b, position, 0, p);
        position = position + symbolWidht;
      } else if (":".equals(String.valueOf(dateTimeString.charAt(i)))) {
        b = BitmapFactory.decodeResource(mContext.getResources(),
            mContext.getResources().getIdentifier(prefix + "11", "drawable", mContext.getPackageName()));
        canvas.drawBitmap(b, position, 0, p);
        position = position + symbolWidht;
      } else if ("-".equals(String.valueOf(dateTimeString.charAt(i)))) {
        b = BitmapFactory.decodeResource(mContext.getResources(),
            mContext.getResources().getIdentifier(prefix + "12", "drawable", mContext.getPackageName()));
        canvas.drawBitmap(b, position, 0, p);
        position = position + symbolWidht;
      }
    }

    // Scaling happens once for the whole strip without filtering. For example, 900 by 150 at scale
    // 0.5 becomes 450 by 75.
    bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
        (int) (bitmap.getHeight() * scale), false);

    return bitmap;
  }

  public float getDensityRatio() {
    // The ratio is 1.0 at a density of 1.5, so the base cell sizes are in that density's pixels.
    return mContext.getResources().getDisplayMetrics().density / 1.5f;
  }
}
