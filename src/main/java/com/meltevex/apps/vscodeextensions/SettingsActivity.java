/*
 * Shows the preference screen defined in R.xml.preferences; the static strings give other code the
 * preference key names.
 */
package com.meltevex.apps.vscodeextensions;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {
    public static String ShowNotificationKey = "pref_shownotifications";
    public static String PollingFreqKey = "pref_pollfreq";
    public static String ThresholdUnitKey = "pref_notif_thresholdunit";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
