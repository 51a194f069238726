/*
 * Shows the preference screen built from the preferences XML resource; the app's launch intent
 * opens it, and so can a widget tap.
 */
package com.pelrovo.clock.digital.gold.simple;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Экран настроек часиков
 * 
 */
public class SettingsClock extends PreferenceActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.preferences);
  }
}
