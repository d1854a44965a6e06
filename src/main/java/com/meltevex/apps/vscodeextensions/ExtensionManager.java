/*
 * Serves extensions from ExtensionCache while they are fresh and starts downloads through
 * WebInterface otherwise. getExtension checks a record's age against Constants.EXTENSIONCACHETIME,
 * and download results reach the caller's IDownloadCompleted.
 */
package com.meltevex.apps.vscodeextensions;

import android.content.Context;

import com.meltevex.apps.vscodeextensions.models.response.Extension;

import java.util.Calendar;

public class ExtensionManager
{
    private static final String LOG_TAG = "ExtensionManager";
    private static ExtensionManager instance;
    private final Context mContext;
    private WebInterface mWebInterface;

    public ExtensionManager(Context context)
    {
        mContext = context;
        mWebInterface = new WebInterface();
    }

    public static ExtensionManager getInstance()
    {
        return instance;
    }

    public Extension getExtension(String extensionId)
    {
        Trace.i(LOG_TAG,"getExtension","starts");

        ExtensionRecord r = ExtensionCache.getInstance().getExtension(extensionId);
        if(r!=null)
        {
            Calendar now = Calendar.getInstance();
            // Whole minutes since download, truncated: a record 119 seconds old counts as 1
            // minute. A record exactly at the limit still counts as fresh.
            int diffInMins = (int)((now.getTimeInMillis() - r.DownloadedTime.getTimeInMillis()) / (1000*60));
            if(diffInMins <= Constants.EXTENSIONCACHETIME)
                return r.extension;
            else
                ExtensionCache.getInstance().remove(extensionId);
        }

        // Null means missing or expired; an expired record has already been removed, so later
        // calls also find nothing.
        return null;
    }

    public void downloadExtension(String extensionId, IDownloadCompleted extCompleteEvent)
    {
        mWebInterface.downloadExtensionById(extensionId,this,extCompleteEvent);
    }

    public static void CreateInstance(Context context) {
        if(instance==null)
            instance  = new ExtensionManager(context);
    }
}
