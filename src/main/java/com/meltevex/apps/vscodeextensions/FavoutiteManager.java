/*
 * Keeps an ordered list of favourite extension ids in memory and persists it as a JSON array in
 * private shared preferences. The constructor loads the stored list once; every method that
 * changes the list then rewrites the whole array with commit, which writes synchronously. Ids are
 * kept unique by checking exists before adding. A single instance is created by CreateInstance and
 * read through getInstance, which returns null before that.
 */
package com.meltevex.apps.vscodeextensions;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoutiteManager {
    private static final String LOG_TAG = "FavoutiteManager";
    private Context mContext;
    private static final String SHARED_PREF_NAME = "Favourites";
    private static final String FAVORITES_KEY = "Extensions_Key";
    private List<String> mExtensions;
    private static FavoutiteManager sInstance;

    public FavoutiteManager(Context context) {
        Trace.i(LOG_TAG,"ctor","called");
        mContext = context;
        mExtensions = loadFavorites();

        if (mExtensions == null)
            mExtensions = new ArrayList<>();
    }

    public static void CreateInstance(Context context) {
        if (sInstance == null)
            sInstance = new FavoutiteManager(context);
    }

    public static FavoutiteManager getInstance() {
        return sInstance;
    }

    public void addToFavorite(String extensionId) {
        addToFavorite(extensionId, mExtensions.size());
    }

    /**
     * Index must lie from 0 to the list size inclusive, or the list's add throws; an id already
     * present is ignored and not moved.
     */
    public void addToFavorite(String extensionId, int index) {
        Trace.i(LOG_TAG,"addToFavorite","called: " + extensionId);
        if (!exists(extensionId)) {
            mExtensions.add(index, extensionId);
            saveFavorites();
            Trace.i(LOG_TAG, "addToFavorite", "Added : " + extensionId);
        }
    }

    public boolean exists(String extensionId) {
        return mExtensions.indexOf(extensionId) != -1;
    }

    public void removeFromFavourite(String extensionId) {
        Trace.i(LOG_TAG,"removeFromFavourite","called: " + extensionId);
        if (exists(extensionId)) {
            mExtensions.remove(extensionId);
            saveFavorites();
            Trace.i(LOG_TAG,"removeFromFavourite","Removed: "+extensionId);
        }
    }

    /**
     * Returns null when nothing has been saved yet, which the constructor turns into an empty
     * list.
     */
    private List<String> loadFavorites() {
        Trace.i(LOG_TAG,"loadFavorites","called");
        Gson gson = new Gson();
        SharedPreferences preferences = getSharedPref();
        String json = preferences.getString(FAVORITES_KEY, null);
        if(json==null)
            return null;

        Type type = new TypeToken<List<String>>(){}.getType();
        return gson.fromJson(json,type);
    }

    private void saveFavorites() {

        Trace.i(LOG_TAG,"saveFavorites","called");
        Gson gson = new Gson();
        String json = gson.toJson(mExtensions);
        SharedPreferences.Editor preferencesEditor = getSharedPref().edit();
        preferencesEditor.putString(FAVORITES_KEY,json);
        preferencesEditor.commit();
    }

    private SharedPreferences getSharedPref() {
        return mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the live list, so a caller's edits show here but are not stored until a later change
     * saves.
     */
    public List<String> getFavourites() {
       return mExtensions;
    }

    public int getIndex(String extensionId) {
        return mExtensions.indexOf(extensionId);
    }

    /**
     * Shifts the item by adjacent swaps: moving 0 to 2 in [A,B,C,D] gives [B,A,C,D] then
     * [B,C,A,D]. Both positions must be valid indexes; equal positions swap nothing but still
     * save.
     */
    public  void moveItem(int sourcePosition, int targetPosition)
    {
        if(sourcePosition<targetPosition)
            for(int i=sourcePosition;i<targetPosition;i++)
                Collections.swap(mExtensions,i,i+1);
        else
            for(int i=sourcePosition;i>targetPosition;i--)
                Collections.swap(mExtensions,i,i-1);

        saveFavorites();
    }

    public void removeAll()
    {
        Trace.i(LOG_TAG,"removeAll","called: ");
        mExtensions.clear();
        saveFavorites();
    }

    public void addExtensions(List<String> ids)
    {
        Trace.i(LOG_TAG,"addExtensions","called");
        // An id repeated inside ids is added once, since each add is visible to the next exists
        // check; the list is saved once after the loop.
        for(int i=0;i<ids.size();i++) {
            String id = ids.get(i);
            if (!exists(id)) {
                mExtensions.add(id);
                Trace.i(LOG_TAG,"addExtensions","Added : " + id);
            }
        }

        saveFavorites();
    }
}
