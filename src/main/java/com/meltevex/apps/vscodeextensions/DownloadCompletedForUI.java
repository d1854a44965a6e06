/*
 * Reacts to the outcome of an extension download by updating one view with a fixed context. On
 * success it stores the extension with the current time in the shared ExtensionCache, then marks
 * the view as holding an extension and loads it into it. On cancel or failure it marks the view
 * empty and shows a localized placeholder message.
 */
package com.meltevex.apps.vscodeextensions;

import android.content.Context;
import android.view.View;

import com.meltevex.apps.vscodeextensions.models.response.Extension;

import java.util.Calendar;

public class DownloadCompletedForUI implements IDownloadCompleted
{
    private static final String LOG_TAG = "DownloadCompletedForUI";
    private View view;
    private Context context;
    public DownloadCompletedForUI(Context context,View view)
    {
        this.view = view;
        this.context = context;
    }

    @Override
    public void onSuccess(Extension e) {
        Trace.i(LOG_TAG,"onSuccess","starts: " + e.getExtensionId() + " : " + e.getDisplayName());
        ExtensionRecord r = new ExtensionRecord();
        r.extension = e;
        r.DownloadedTime =  Calendar.getInstance();
        // ExtensionCache.CreateInstance must have run first, since getInstance returns null until
        // then. The new record carries a fresh download time, which ExtensionManager.getExtension
        // measures expiry from.
        ExtensionCache.getInstance().remove(e.getExtensionId());
        ExtensionCache.getInstance().put(e.getExtensionId(),r);
        SingleExtensionViewLoader.setExtensionAvailableToView(view,true);
        SingleExtensionViewLoader.loadExtension(view,e, context);
        Trace.i(LOG_TAG,"onSuccess","ends");
    }

    @Override
    public void onCancelled(String error) {
        Trace.i(LOG_TAG,"onCancelled","starts : " + error);
        SingleExtensionViewLoader.setExtensionAvailableToView(view,false);
        SingleExtensionViewLoader.setPlaceholderText(view, context.getString(R.string.downloadCancelled));
        Trace.i(LOG_TAG,"onCancelled","ends");
    }

    @Override
    public void onFailed(String error) {
        Trace.i(LOG_TAG,"onFailed","starts: " + error);
        SingleExtensionViewLoader.setExtensionAvailableToView(view,false);
        SingleExtensionViewLoader.setPlaceholderText(view,context.getString(R.string.downloadFailed));
        Trace.i(LOG_TAG,"onFailed","ends");
    }
}
