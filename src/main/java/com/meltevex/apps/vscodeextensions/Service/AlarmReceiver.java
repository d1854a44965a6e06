/*
 * Receives a broadcast and starts CheckDownloadService, logging before and after; an exception
 * thrown while starting is caught and logged with its message, so it never escapes onReceive.
 */
package com.meltevex.apps.vscodeextensions.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltevex.apps.vscodeextensions.Trace;

public class AlarmReceiver extends BroadcastReceiver {

    public static final int REQUEST_CODE = 384787;
    private static final String LOG_TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Trace.i(LOG_TAG, "onReceive", "starts");
            context.startService(new Intent(context, CheckDownloadService.class));
            Trace.i(LOG_TAG, "onReceive", "ends");
        } catch(Exception e){
            Trace.e(LOG_TAG, "onReceive", e.getMessage());
        }
    }
}
