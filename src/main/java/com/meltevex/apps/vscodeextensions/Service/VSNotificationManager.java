/*
 * Posts milestone notifications about an extension's install count. Notify checks the user's
 * notification setting, sums the install-type statistics and applies the milestone rule in
 * shouldNotify before building a notification that opens MainActivity with the extension id. One
 * shared instance is created by createInstance and read by getInstance. The extension's position
 * in FavoutiteManager serves as both the notification id and the PendingIntent request code, so a
 * newer notification for an extension replaces its older one, and removeNotification can cancel
 * it.
 */
package com.meltevex.apps.vscodeextensions.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.meltevex.apps.vscodeextensions.Configuration;
import com.meltevex.apps.vscodeextensions.Constants;
import com.meltevex.apps.vscodeextensions.FavoutiteManager;
import com.meltevex.apps.vscodeextensions.MainActivity;
import com.meltevex.apps.vscodeextensions.PersistentExtensionData;
import com.meltevex.apps.vscodeextensions.R;
import com.meltevex.apps.vscodeextensions.models.response.Extension;
import com.meltevex.apps.vscodeextensions.models.response.Statistic;

public class VSNotificationManager {

    private static VSNotificationManager sVSNotificationManager;
    private final Context context;
    NotificationManager mNotificationManager;

    public VSNotificationManager(Context context) {
        this.context = context;
        this.mNotificationManager = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Only the first call's context is kept; later calls change nothing.
     */
    public static void createInstance(Context context) {
        if (sVSNotificationManager == null) {
            sVSNotificationManager = new VSNotificationManager(context);
        }
    }

    public static VSNotificationManager getInstance() {
        return sVSNotificationManager;
    }

    public void Notify(Extension extension) {
        if (!Configuration.getInstance().isNotificationEnabled()) {
            return;
        }
        double installs = getInstalls(extension);
        if (!shouldNotify(extension, installs)) {
            return;
        }

        ShowNotification(extension, installs);
    }

    private void ShowNotification(Extension extension, double installs) {

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(Constants.INTENT_ID, extension.getExtensionId());
        int extension_index = FavoutiteManager.getInstance().getIndex(extension.getExtensionId());

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the parent activities declared for MainActivity, so pressing back from the opened
        // screen follows that declared stack.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);

        // With the index as request code, each favourite gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extra with the current extension id.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                extension_index, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_stat_notify)
                        .setContentText(getNotificationMessage(extension, installs))
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);

        Notification notification = builder.build();

        mNotificationManager.notify(
                extension_index,
                notification);
    }

    private CharSequence getNotificationMessage(Extension extension, double installs) {

        String title = extension.getDisplayName() + ": ";

        // The cast drops any fraction, so 2050.0 installs reads "Reached 2050 installs."
        String body = "Reached " + (long) installs + " installs.";

        Spannable wordtoSpan = new SpannableString(title + body);

        // Bold covers only the name and the ": " after it, because the end index is exclusive.
        wordtoSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return wordtoSpan;
    }

    private static boolean shouldNotify(Extension extension, double installs) {
        // Test mode bypasses both the persisted value and the threshold, so every enabled Notify
        // call shows a notification.
        if (Configuration.isInTestMode()) {
            return true;
        }
        double last_shown_data = PersistentExtensionData.getInstance().getExtensionLastShownData(extension.getExtensionId());

        long threshold = Configuration.getInstance().getThresholdUnit();
        // A zero threshold is rejected before the divisions below. Zero installs, or no growth
        // past the last shown value, also mean no notification.
        if (threshold == 0 || installs == 0 || installs <= last_shown_data){
            return false;
        }

        // A notification is due only when installs cross into a new multiple of the threshold.
        // With threshold 1000 and last shown 1990 (level 1), 1995 installs stays at level 1 and
        // returns false. 2050 installs reaches level 2 and returns true.
        long last_shown_level = (long)last_shown_data / threshold;
        long current_level = (long)installs / threshold;

        return current_level > last_shown_level;
    }

    private static double getInstalls(Extension extension) {
        double value = 0;
        // The install count is the sum of three statistic names, matched case-insensitively. All
        // other statistics are ignored, and if none match the result is 0, which shouldNotify
        // rejects.
        for (Statistic statistic : extension.getStatistics()) {
            if (statistic.getStatisticName().equalsIgnoreCase(Constants.INSTALL) ||
                    statistic.getStatisticName().equalsIgnoreCase(Constants.MIGRATEDINSTALLCOUNT) ||
                    statistic.getStatisticName().equalsIgnoreCase(Constants.UPDATECOUNT)) {
                value += statistic.getValue();
            }
        }

        return value;
    }

    public void removeAllNotifications() {
        this.mNotificationManager.cancelAll();
    }

    public void removeNotification(String extension_id) {
        // Without FavoutiteManager the notification id cannot be looked up, so nothing is
        // cancelled.
        if (FavoutiteManager.getInstance() == null) return;
        int extension_index = FavoutiteManager.getInstance().getIndex(extension_id);
        this.mNotificationManager.cancel(extension_index);
    }
}
