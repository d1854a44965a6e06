/*
 * Stores one double per extension id in a private SharedPreferences file. CreateInstance sets this
 * up once as a process-wide instance.
 */
package com.meltevex.apps.vscodeextensions;

import android.content.Context;
import android.content.SharedPreferences;

public class PersistentExtensionData {
    private static final String LOG_TAG = "PersistentExtensionData";
    private static PersistentExtensionData sInstance;

    public static void CreateInstance(Context context) {
        // Only the first call creates the instance; later contexts are ignored, and getInstance
        // returns null before any call.
        if(sInstance == null) {
            sInstance = new PersistentExtensionData(context);
        }
    }

    public static PersistentExtensionData getInstance() {
        return sInstance;
    }

    private static final String SHARED_PREF_NAME = "PED";
    private Context mContext;
    public PersistentExtensionData(Context context) {
        Trace.i(LOG_TAG, "ctor", "called");
        mContext = context;
    }

    public void addExtensionLastShownData(String extensionId, double extensionData) {
        Trace.i(LOG_TAG, "addExtensionLastShownData", "called: " + extensionId);
        SharedPreferences sharedPreferences = getSharedPref();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // SharedPreferences has no double type, so the raw IEEE-754 bits are stored as a long; 2.5
        // stored this way reads back as exactly 2.5. commit writes synchronously.
        editor.putLong(extensionId, Double.doubleToRawLongBits(extensionData));
        editor.commit();
    }

    public double getExtensionLastShownData(String extensionId) {
        Trace.i(LOG_TAG, "getExtensionLastShownData", "called: " + extensionId);
        SharedPreferences sharedPreferences = getSharedPref();
        // A missing id falls back to the bits of 0.0, so an extension never stored reads as 0.0.
        long converted = sharedPreferences.getLong(extensionId, Double.doubleToLongBits(0));
        return Double.longBitsToDouble(converted);
    }

    private SharedPreferences getSharedPref() {
        return mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

}
