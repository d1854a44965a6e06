/*
 * Keeps one process-wide table from extension id to ExtensionRecord, created by CreateInstance and
 * reached through getInstance, which returns null until CreateInstance has run. Hashtable
 * synchronizes each call and throws on null keys or values.
 */
package com.meltevex.apps.vscodeextensions;

import android.content.Context;

import java.util.Hashtable;

public class ExtensionCache {
    private static ExtensionCache sInstance;

    private Hashtable<String, ExtensionRecord> mExtensionRecordTable = new Hashtable<>();

    public static ExtensionCache getInstance() {
        return sInstance;
    }

    public void clearCache() {
        mExtensionRecordTable.clear();
    }

    /**
     * Only the first call creates the instance; later calls keep it.
     */
    public static void CreateInstance(Context context) {
        if (sInstance == null)
            sInstance = new ExtensionCache();
    }

    public ExtensionRecord getExtension(String extensionId) {
        return mExtensionRecordTable.get(extensionId);
    }

    public void remove(String key)
    {
        mExtensionRecordTable.remove(key);
    }

    public void removeExtensionFromCache(String extensionId) {
        mExtensionRecordTable.remove(extensionId);
    }

    public void put(String key, ExtensionRecord e) {
        mExtensionRecordTable.put(key, e);
    }
}
