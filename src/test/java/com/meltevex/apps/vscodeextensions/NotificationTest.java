/*
 * Checks with Robolectric that the alarm set up at start starts CheckDownloadService, that the
 * service posts one notification per favourite, and that tapping a notification opens that
 * extension's details and clears only that notification. It also checks when
 * VSNotificationManager.Notify posts at all. That depends on three things: the threshold unit and
 * the notification switch kept in default shared preferences, and the last-shown install count
 * kept in PersistentExtensionData. Each check in the second test writes those first and then reads
 * the NotificationManager shadow.
 */
package com.meltevex.apps.vscodeextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.meltevex.apps.vscodeextensions.Service.CheckDownloadService;
import com.meltevex.apps.vscodeextensions.Service.VSNotificationManager;
import com.meltevex.apps.vscodeextensions.models.response.Extension;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationTest extends AppTestBase {

    @Test
    public void theAlarmChecksEachFavouriteAndTheNotificationOpensItsDetails() throws Exception {
        startMain();
        // Two favourites are set before the alarm fires, so the test later waits for exactly two
        // notifications.
        favourites(LINT_LENS, YAML_TIDY);
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Sends the pending intent of the next scheduled alarm as the alarm manager would; the
        // test expects it to start a service rather than an activity.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(CheckDownloadService.class.getName(), service.getComponent().getClassName());

        // Robolectric only records started services, so the service is built and started here by
        // hand with the captured intent.
        Robolectric.buildService(CheckDownloadService.class, service).create().startCommand(0, 1);
        NotificationManager notifications = notifications();
        waitFor(() -> shadowOf(notifications).size() == 2);
        // Notification 0 is expected to belong to the first favourite, Lint Lens.
        Notification lint = shadowOf(notifications).getNotification(0);
        assertEquals("Lint Lens: Reached 15650 installs.", shadowOf(lint).getContentText().toString());

        // The intent saved inside the content PendingIntent is what a tap would deliver, so
        // launching MainActivity with it stands in for the tap.
        Intent tap = shadowOf(lint.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(LINT_LENS, details.getStringExtra(Constants.INTENT_ID));
        // After the tap only the tapped notification is expected to be gone; the other favourite's
        // stays, leaving one.
        assertNull(shadowOf(notifications).getNotification(0));
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void notifiesOnlyWhenInstallsReachANewMultipleOfTheThreshold() {
        favourites(LINT_LENS);
        Extension extension = new Gson().fromJson("{extensionId: '" + LINT_LENS + "', displayName: 'Lint Lens',"
                + " statistics: [{statisticName: 'install', value: 2000}, {statisticName: 'updateCount', value: 300}]}",
                Extension.class);
        // The extension has 2000 installs. The expected results fit a comparison of whole
        // multiples of the unit. 1500 gives 1 and 2000 gives 2, so it notifies. A last-shown count
        // of 2100 or 2300 also gives 2, so it does not. A last-shown count of 3400 is above the
        // current count, so it does not either.
        setThreshold("1000");
        assertTrue(notifies(extension, 1500));
        assertFalse(notifies(extension, 2100));
        assertFalse(notifies(extension, 2300));
        assertFalse(notifies(extension, 3400));
        // A unit of 0 must never notify, even with a last-shown count of 0.
        setThreshold("0");
        assertFalse(notifies(extension, 0));
        setThreshold("1000");
        // With the switch off, the 1500 case that notified above must stay silent.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean(SettingsActivity.ShowNotificationKey, false).commit();
        assertFalse(notifies(extension, 1500));
    }

    private static void setThreshold(String unit) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(SettingsActivity.ThresholdUnitKey, unit).commit();
    }

    private static boolean notifies(Extension extension, double lastShown) {
        PersistentExtensionData.getInstance().addExtensionLastShownData(extension.getExtensionId(), lastShown);
        // Clears earlier posts so the size check reflects only this call. Checking straight after
        // Notify relies on it posting synchronously.
        notifications().cancelAll();
        VSNotificationManager.getInstance().Notify(extension);
        return shadowOf(notifications()).size() > 0;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
