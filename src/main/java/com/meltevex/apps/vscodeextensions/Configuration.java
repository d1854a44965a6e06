/*
 * Reads user settings from the default SharedPreferences: the polling interval, the notification
 * switch and the threshold unit. Missing or non-numeric values fall back to defaults. One shared
 * instance is made by createInstance. getInstance returns null until that runs, and later
 * createInstance calls keep the first context.
 */
package com.meltevex.apps.vscodeextensions;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Configuration {
    private final Context context;
    private static Configuration sConfiguration;
    private static final String LOG_TAG = "Configuration";
    private long thresholdUnit;

    public Configuration(Context context) {
        this.context = context;
    }

    public static void createInstance(Context context) {
        if (sConfiguration == null) {
            sConfiguration = new Configuration(context);
        }
    }

    public static Configuration getInstance() {
        return sConfiguration;
    }

    public long getAlarmInterval() {
        Trace.i(LOG_TAG, "getAlarmInterval", Constants.STARTS);
        long interval = AlarmManager.INTERVAL_HOUR;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The interval is stored as a string and parsed. The default is
        // AlarmManager.INTERVAL_HOUR, which is 3,600,000 ms.
        String prefsInterval = sharedPreferences.getString(SettingsActivity.PollingFreqKey, String.valueOf(interval));

        try {
            interval = Long.parseLong(prefsInterval);
        } catch (NumberFormatException ex) {
            interval = AlarmManager.INTERVAL_HOUR;
        }

        Trace.i(LOG_TAG, "getAlarmInterval", "interval: " + interval);

        return interval;
    }

    public long getFirstTriggerInMs() {
        Trace.i(LOG_TAG, "getFirstTriggerInMs", Constants.STARTS);

        // The first alarm is one interval from now. With the default interval that is the current
        // time plus 3,600,000 ms.
        long triggerTime = System.currentTimeMillis() + getAlarmInterval();
        Trace.i(LOG_TAG, "getFirstTriggerInMs", "first trigger " + triggerTime);
        return triggerTime;
    }

    public boolean isNotificationEnabled() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Notifications count as on when the setting has never been saved.
        boolean isNotificationEnabled = sharedPreferences.getBoolean(SettingsActivity.ShowNotificationKey, true);
        Trace.i(LOG_TAG, "isNotificationEnabled", "isNotificationEnabled: " + isNotificationEnabled);
        return isNotificationEnabled;
    }

    public long getThresholdUnit() {
        // The default is 100 when the setting is missing or does not parse as a number.
        long unit = 100l;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String strUnt = sharedPreferences.getString(SettingsActivity.ThresholdUnitKey, String.valueOf(unit));

        try {
            unit = Long.parseLong(strUnt);
        } catch (NumberFormatException ex) {
            unit = 100l;
        }

        Trace.i(LOG_TAG, "getThresholdUnit", "getThresholdUnit: " + unit);
        return unit;
    }

    public static boolean isInTestMode() {
        return BuildConfig.DEBUG;
    }
}
