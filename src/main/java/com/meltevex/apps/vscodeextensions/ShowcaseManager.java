/*
 * Shows one-time help prompts on the main list for removing and reordering extensions, and records
 * each one in SharedPreferences once it is dismissed. MainActivity creates the instance with
 * itself as context and calls the show methods with the first row as target. The context is cast
 * to Activity when a prompt is built.
 */
package com.meltevex.apps.vscodeextensions;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class ShowcaseManager {
    private static final String LOG_TAG = "ShowcaseManager";
    final static String SHARED_PREF_NAME = "showcasemanager";
    private final Context mContext;
    public static final String REMOVE_EX = "REMOVE_EX";
    public static final String REORDER_EX = "REORDER_EX";

    private static ShowcaseManager sInstance;

    public ShowcaseManager(Context context) {
        mContext = context;
    }

    /**
     * Only the first context is kept; later calls leave the existing instance in place.
     */
    public static void createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ShowcaseManager(context);
        }
    }

    public static ShowcaseManager getInstance() {
        return sInstance;
    }

    private static SharedPreferences getSharedPref(Context context) {
        return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    private final static boolean SHOWN = true;

    /**
     * Writes true under the key with commit, so the flag is on disk before the method returns.
     */
    private void setHelpShown(String key) {
        Trace.i(LOG_TAG, "setHelpShown", "called");
        SharedPreferences sharedPreferences = ShowcaseManager.getSharedPref(mContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, SHOWN);
        editor.commit();
    }

    public boolean isHelpShown(String key) {
        Trace.i(LOG_TAG, "isHelpShown", "called");
        // Defaults to false, so a key never written counts as not yet shown.
        return getSharedPref(mContext).getBoolean(key, false);
    }

    public void showRemoveHelp(View view) {
        // Checks again here, so callers that skip isHelpShown still see the prompt only once.
        if (isHelpShown(REMOVE_EX)) {
            return;
        }
        new MaterialTapTargetPrompt.Builder((Activity) mContext).setTarget(view)
                .setPrimaryText(mContext.getResources().getString(R.string.swiperighthelp1))
                .setSecondaryText(mContext.getResources().getString(R.string.swiperighthelp2))
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {

                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                        // The flag is written only in the dismissed state; other state changes
                        // leave the key unset, so the prompt can show again.
                        if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                            setHelpShown(REMOVE_EX);
                        }
                    }
                }).show();
    }

    public void showReorderHelp(View view) {
        if (isHelpShown(REORDER_EX)) {
            return;
        }
        new MaterialTapTargetPrompt.Builder((Activity) mContext)
         .setTarget(view)
         .setPrimaryText(mContext.getResources().getString(R.string.reorderhelp1) )
         .setSecondaryText(mContext.getResources().getString(R.string.reorderhelp2))
         .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {

             @Override
             public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                 if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                     setHelpShown(REORDER_EX);
                 }
             }
        }).show();
    }
}
