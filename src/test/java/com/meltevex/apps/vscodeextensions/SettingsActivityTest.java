/*
 * Checks Configuration's defaults: notifications on, hourly polling and a threshold unit of 100.
 * It also checks that choices made on the three-row settings screen change what the same
 * Configuration instance returns, and that unparsable stored strings fall back to the defaults.
 */
package com.meltevex.apps.vscodeextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsActivityTest extends AppTestBase {

    @Test
    public void settingsShowThreePreferencesWhoseChoicesConfigurationReads() {
        favourites();
        Configuration configuration = Configuration.getInstance();
        assertTrue(configuration.isNotificationEnabled());
        assertEquals(AlarmManager.INTERVAL_HOUR, configuration.getAlarmInterval());
        assertEquals(100, configuration.getThresholdUnit());

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = activity.getListView();
        // List rows appear only after layout, so the test waits for all three.
        waitFor(() -> list.getChildCount() == 3);
        // Row 1, choice 0 is expected to set fifteen-minute polling, and row 2, choice 2 a unit of
        // 1000. Tapping row 0 turns notifications off.
        choose(list, 1, 0);
        choose(list, 2, 2);
        shadowOf(list).performItemClick(0);

        // The instance fetched before the changes reports the new values, so Configuration reads
        // preferences on each call.
        assertFalse(configuration.isNotificationEnabled());
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, configuration.getAlarmInterval());
        assertEquals(1000, configuration.getThresholdUnit());
    }

    @Test
    public void configurationFallsBackToItsDefaultsOnUnparsableValues() {
        favourites();
        // Non-numeric strings under both keys must not throw.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(SettingsActivity.PollingFreqKey, "often")
                .putString(SettingsActivity.ThresholdUnitKey, "many").commit();
        assertEquals(AlarmManager.INTERVAL_HOUR, Configuration.getInstance().getAlarmInterval());
        assertEquals(100, Configuration.getInstance().getThresholdUnit());
    }

    /** Taps the preference at position and picks the choice at index in its dialog. */
    private static void choose(ListView list, int position, int index) {
        shadowOf(list).performItemClick(position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Items in the dialog's list also appear only after layout.
        waitFor(() -> dialog.getListView().getChildCount() > index);
        shadowOf(dialog).clickOnItem(index);
        // Waiting for the dialog to close keeps the next tap from landing on a stale dialog.
        waitFor(() -> !dialog.isShowing());
    }
}
