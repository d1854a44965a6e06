/*
 * Callback that CheckDownloadService passes to ExtensionManager.downloadExtension. A successful
 * download goes straight to VSNotificationManager.Notify, while cancellation and failure are only
 * logged, so neither produces a notification.
 */
package com.meltevex.apps.vscodeextensions.Service;

import com.meltevex.apps.vscodeextensions.IDownloadCompleted;
import com.meltevex.apps.vscodeextensions.Trace;
import com.meltevex.apps.vscodeextensions.models.response.Extension;

public class DownloadCompletedForService implements IDownloadCompleted {
    private static final String LOG_TAG = "DownloadCompletedForService";

    @Override
    public void onSuccess(Extension extension) {
        // The getters are called directly, so extension must be non-null here.
        Trace.i(LOG_TAG, "onSuccess", "starts: " + extension.getExtensionId() + " : " + extension.getDisplayName());

        VSNotificationManager.getInstance().Notify(extension);
    }

    @Override
    public void onCancelled(String error) {
        Trace.i(LOG_TAG, "onCancelled", "starts : " + error);
    }

    @Override
    public void onFailed(String error) {
        Trace.i(LOG_TAG, "onFailed", "starts: " + error);
    }
}
