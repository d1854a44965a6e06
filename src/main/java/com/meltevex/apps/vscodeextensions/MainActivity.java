/*
 * Runs the main screen: a swipe-to-refresh list of favourite extension ids from FavoutiteManager,
 * shown through MainExtensionsListAdapter and made draggable and swipeable by
 * MyItemTouchHelperCallback. onCreate builds the app-wide singletons, wires up the list, schedules
 * or cancels the repeating notification alarm, and handles a launch that names an extension.
 * Refreshes come from resume, pull-down, the add screen's result and bulk favourite changes. Each
 * one passes through refresh, whose mIsRefreshing flag blocks overlapping runs until a delayed
 * pending-call check or onNoPendingCalls clears it. sInstance exposes the live screen to the
 * adapter.
 */
package com.meltevex.apps.vscodeextensions;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.meltevex.apps.vscodeextensions.Service.AlarmReceiver;
import com.meltevex.apps.vscodeextensions.Service.VSNotificationManager;

import java.util.List;

public class MainActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener
                   {

    private static final String LOG_TAG = "MainActivity";
    /**
     * Request code for the add-extension screen; onActivityResult reacts to it whatever the result
     * code is.
     */
    public static final int SEARCH_ACTIVITY_START_CODE = 1;

    private RecyclerView mRecylcerView;

    private RecyclerView.LayoutManager mLayoutManager;
    private MainExtensionsListAdapter mMainExtensionsListAdapter;
    MyItemTouchHelperCallback itemTouchHelperCallback;

    /**
     * Mirrors the spinner state written by setRefreshing; refresh returns at once while it is
     * true.
     */
    boolean mIsRefreshing;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True between onResume and onPause; onFavoritesListBulkModified refreshes only while it is
     * set.
     */
    private boolean mIsInFront;
    private TextView mEmptyView;
    /**
     * The latest created screen, read through getInstance by the adapter's getItemCount and
     * cleared in onDestroy.
     */
    private static MainActivity sInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Trace.i(LOG_TAG, "onCreate", "starts");
        super.onCreate(savedInstanceState);
        // The screen's content sits in a ViewStub whose id the subclass supplies. It must be
        // inflated before the findViewById calls below can find the fab, the swipe layout or the
        // list.
        ViewStub viewStub = (ViewStub) findViewById(getActivityRootId());
        viewStub.inflate();
        sInstance = this;
        // Singletons are created before initList, scheduleAlarm and actOnIntent, which read
        // FavoutiteManager, Configuration and VSNotificationManager.
        CreateGlobals(this);
        ShowcaseManager.createInstance(this);

        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, AddExtensionActivity.class);
                startActivityForResult(intent, SEARCH_ACTIVITY_START_CODE);
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        initList();

        initAd();

        scheduleAlarm();
        actOnIntent();

        Trace.i(LOG_TAG, "onCreate", "ends");

    }

    /**
     * An extension id in the launch intent opens that extension's details and clears only its
     * notification. Without an id, every notification is cleared.
     */
    private void actOnIntent() {
        final Intent intent = getIntent();
        final String extensionId = intent.getStringExtra(Constants.INTENT_ID);
        if (extensionId == null) {
            VSNotificationManager.getInstance().removeAllNotifications();
        } else {
            VSNotificationManager.getInstance().removeNotification(extensionId);
            Intent detailsActIntent = new Intent(this, DetailsActivity.class);
            detailsActIntent.putExtra(Constants.INTENT_ID, extensionId);
            startActivity(detailsActIntent);

        }
    }

    public static void CreateGlobals(Context context) {
        ExtensionCache.CreateInstance(context);
        FavoutiteManager.CreateInstance(context);
        ExtensionManager.CreateInstance(context);
        PersistentExtensionData.CreateInstance(context);
        VSNotificationManager.createInstance(context);
        Configuration.createInstance(context);
    }

    /**
     * With notifications turned off, any earlier alarm is cancelled instead. The first trigger is
     * a wall-clock time (RTC_WAKEUP) and the repeats are inexact, so the system may batch them.
     */
    public void scheduleAlarm() {
        // Construct an intent that will execute the AlarmReceiver
        if (Configuration.getInstance().isNotificationEnabled() == false) {
            cancelAlarm();
            return;
        }
        // Uses the same receiver class and AlarmReceiver.REQUEST_CODE as cancelAlarm, so both
        // build a matching PendingIntent.
        Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
        // Create a PendingIntent to be triggered when the alarm goes off
        final PendingIntent pIntent = PendingIntent.getBroadcast(this, AlarmReceiver.REQUEST_CODE,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        long firstMillis = Configuration.getInstance().getFirstTriggerInMs();
        long alarmInterval = Configuration.getInstance().getAlarmInterval();

        AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstMillis, alarmInterval, pIntent);
    }

    /**
     * Rebuilds the PendingIntent from the same component and request code, because
     * AlarmManager.cancel matches alarms by these, not by object identity.
     */
    public void cancelAlarm() {
        final PendingIntent pIntent = PendingIntent.getBroadcast(this, AlarmReceiver.REQUEST_CODE,
                new Intent(getApplicationContext(), AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pIntent);
    }

    private void initList() {
        mLayoutManager = new LinearLayoutManager(this);
        mRecylcerView = (RecyclerView) findViewById(R.id.main_extension_list);
        mRecylcerView.setLayoutManager(mLayoutManager);
        // The adapter starts from the list object FavoutiteManager returns; refresh may later
        // rebind it.
        List<String> extensionIdList = FavoutiteManager.getInstance().getFavourites();
        mMainExtensionsListAdapter = new MainExtensionsListAdapter(this, extensionIdList,
                mRecylcerView);
        mRecylcerView.setAdapter(mMainExtensionsListAdapter);
        mEmptyView = (TextView) findViewById(R.id.emptyview_text);
        setEmptyViewText(R.string.noExtensionsRegisteredMessage);

        // The touch helper sends drag moves and left swipes back into the adapter.
        itemTouchHelperCallback = new MyItemTouchHelperCallback(mMainExtensionsListAdapter, this);
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(mRecylcerView);

    }

    @Override
    protected void onPostResume() {
        Trace.i(LOG_TAG, "onPostResume", "called");
        super.onPostResume();
        // Every return to the screen forces a reload: the cache is cleared and the spinner shows
        // while the list is non-empty.
        refresh(true);
    }

    private void setEmptyViewText(int resId) {
        String text = getString(resId);
        Trace.i(LOG_TAG, "setEmptyView", "called : " + text);
        mEmptyView.setText(text);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        Trace.i(LOG_TAG, "onActivityResult", "called: " + requestCode + " : " + resultCode);
        switch (requestCode) {
            case SEARCH_ACTIVITY_START_CODE:
                // Not forced, so the cache stays; this runs whatever resultCode the add screen
                // returned.
                refresh(false);
                break;
        }
    }

    /**
     * Example: forced with three favourites, it clears ExtensionCache, notifies the adapter, shows
     * the spinner and posts a check after Constants.CALLSCHECKDELAY. Not forced, with lists that
     * differ, it only turns the spinner off. With an empty list, the spinner goes off and no check
     * is posted.
     */
    private void refresh(boolean isForceRefresh) {
        Trace.i(LOG_TAG, "refresh", "starts" + "forceRefresh:" + isForceRefresh);
        boolean refreshRequired = false;
        if (isRefreshing()) {
            Trace.i(LOG_TAG, "refresh", "Already refreshing, returning");
            return;
        }

        List<String> refreshedExtensionIdList = FavoutiteManager.getInstance().getFavourites();
        // The adapter holds FavoutiteManager's own list, so the two are always equal here, and
        // changes made on other screens show through this rebind.
        if (areEqualLists(refreshedExtensionIdList,
                mMainExtensionsListAdapter.getExtensionIdList())) {
            mMainExtensionsListAdapter.setExtensionList(refreshedExtensionIdList);
            refreshRequired = true;
        }

        if (isForceRefresh) {
            refreshRequired = true;
        }

        if (refreshRequired == false) {
            Trace.i(LOG_TAG, "refresh", "nothing to refresh. returning");
            setRefreshing(false);
        } else {
            if (isForceRefresh) {
                // Only a forced refresh drops cached extension data, so the rows load it again.
                ExtensionCache.getInstance().clearCache();
            }
            mMainExtensionsListAdapter.notifyDataSetChanged();

            if (refreshedExtensionIdList.isEmpty() == false) {
                Trace.i(LOG_TAG, "refresh", "Starting a new refresh");
                setRefreshing(true);
            } else {
                setRefreshing(false);
            }
        }

        // now schedule a refresh check
        if (isRefreshing()) {
            Trace.i(LOG_TAG, "refresh", "Scheduling a refresh status call check");
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stops the spinner only if WebInterface reports nothing pending at that
                    // moment; otherwise onNoPendingCalls stops it when the calls end.
                    if (WebInterface.anyPendingCalls() == false) {
                        setRefreshing(false);
                    }
                }
            }, Constants.CALLSCHECKDELAY);

        }

        Trace.i(LOG_TAG, "refresh", "ends");
    }

    /**
     * Lists match when they are the same size and equal element by element, ignoring case. For
     * example, ["Abc","x"] and ["abc","X"] match, but ["a","b"] and ["b","a"] do not.
     */
    private boolean areEqualLists(List<String> lhs, List<String> rhs) {
        if (lhs.size() != rhs.size()) {
            return false;
        }
        // now compare the two in order.
        for (int i = 0; i < lhs.size(); i++) {
            if (lhs.get(i).compareToIgnoreCase(rhs.get(i)) != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRefresh() {
        Trace.i(LOG_TAG, "onRefresh", "called");
        refresh(true);
    }

    /**
     * Stops the spinner once calls end, then offers the first-run help prompts.
     */
    public void onNoPendingCalls() {
        Trace.i(LOG_TAG, "onNoPendingCalls", "called: InFront: " + mIsInFront);
        setRefreshing(false);

        showHelp();

    }

    /**
     * Each prompt anchors on the first visible row, so at least one favourite is needed.
     * ShowcaseManager marks a prompt as seen only on dismissal, so an undismissed one is offered
     * again on later calls.
     */
    private void showHelp() {
        if (ShowcaseManager.getInstance().isHelpShown(ShowcaseManager.REORDER_EX) == false) {
            if(mMainExtensionsListAdapter.getExtensionIdList().size() > 0) {
                ShowcaseManager.getInstance()
                        .showReorderHelp(mLayoutManager.getChildAt(0));
            }
        }

        if (ShowcaseManager.getInstance().isHelpShown(ShowcaseManager.REMOVE_EX) == false) {
            if(mMainExtensionsListAdapter.getExtensionIdList().size() > 0) {
                ShowcaseManager.getInstance()
                        .showRemoveHelp(mLayoutManager.getChildAt(0));
            }
        }
    }

    public static MainActivity getInstance() {
        return sInstance;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsInFront = true;
    }

    private boolean isInFront() {
        return mIsInFront;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsInFront = false;

    }

    @Override
    public void onDestroy() {
        // Only this screen's own reference is dropped; a newer one may already have replaced it.
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    private void setRefreshing(boolean flag) {
        mIsRefreshing = flag;
        mSwipeRefreshLayout.setRefreshing(flag);
    }

    private boolean isRefreshing() {
        return mIsRefreshing;
    }

    /**
     * Acts only when the state changes, and the list always takes the opposite visibility, so
     * exactly one of the two is shown.
     */
    public void setEmptyViewVisibility(boolean visible) {
        int visibilityValue = visible == true ? View.VISIBLE : View.GONE;
        if (mEmptyView.getVisibility() != visibilityValue) {
            mEmptyView.setVisibility(visibilityValue);
            mRecylcerView.setVisibility(visible == true ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * A screen in the background skips this; onPostResume forces a refresh when it comes back.
     */
    @Override
    protected void onFavoritesListBulkModified() {
        if(isInFront()) {
            refresh(false);
        }
    }

    @Override
    protected int getActivityRootId() {
        return R.id.content_main;
    }
}
