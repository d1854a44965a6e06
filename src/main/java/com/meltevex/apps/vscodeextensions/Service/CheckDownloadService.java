/*
 * Runs on the IntentService worker thread and notifies about each favourite extension. It first
 * calls MainActivity.CreateGlobals, then walks the favourite ids from FavoutiteManager. When
 * ExtensionManager already holds an extension, VSNotificationManager is asked to notify at once.
 * Otherwise a download is requested, and the notification happens only if that download's
 * DownloadCompletedForService callback reports success.
 */
package com.meltevex.apps.vscodeextensions.Service;

import android.app.IntentService;
import android.content.Intent;

import com.meltevex.apps.vscodeextensions.ExtensionManager;
import com.meltevex.apps.vscodeextensions.FavoutiteManager;
import com.meltevex.apps.vscodeextensions.MainActivity;
import com.meltevex.apps.vscodeextensions.Trace;
import com.meltevex.apps.vscodeextensions.models.response.Extension;

import java.util.List;

public class CheckDownloadService extends IntentService {

    private static final String LOG_TAG = "CheckDownloadService";

    public CheckDownloadService() {
        super("CheckDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        Trace.i(LOG_TAG, "onHandleIntent", "starts");
        // Called first so the getInstance lookups below find their instances;
        // VSNotificationManager.getInstance, for one, returns null until createInstance has run.
        MainActivity.CreateGlobals(this);
        final List<String> favourites = FavoutiteManager.getInstance().getFavourites();
        // An empty favourite list returns here and skips the closing trace.
        if (favourites.isEmpty()) {
            return;
        }
        for (String extension_id : favourites) {
            Extension extension = ExtensionManager.getInstance().getExtension(extension_id);
            if (extension != null) {
                VSNotificationManager.getInstance().Notify(extension);
            } else {
                // Each missing extension gets its own callback object.
                DownloadCompletedForService downloaded = new DownloadCompletedForService();
                ExtensionManager.getInstance().downloadExtension(extension_id, downloaded);
            }
        }

        Trace.i(LOG_TAG, "onHandleIntent", "ends");
    }

}
