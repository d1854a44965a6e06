/*
 * Shows a single extension, whose id arrives as an intent extra, by binding it into the inflated
 * view through SingleExtensionViewLoader. Swipe-to-refresh and each resume go through refresh,
 * which rebinds the view and, two seconds later, stops the spinner if content is showing;
 * onNoPendingCalls also stops it. A refresh is forced, dropping the cached copy first, only on a
 * swipe or on a resume that follows a pause. Every opening counts toward the shared interstitial
 * threshold, so roughly every third opening tries to show an ad.
 */
package com.meltevex.apps.vscodeextensions;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.ads.AdListener;

public class DetailsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static DetailsActivity sInstance;
    private static final String LOG_TAG = "DetailsActivity";
    /**
     * This is true between onPause and the next onPostResume, and it makes that resume a forced
     * refresh.
     */
    private boolean mPaused;
    private View mRootView;
    /**
     * Mirrors the spinner and stops refreshes from overlapping.
     */
    boolean mIsRefreshing;
    SwipeRefreshLayout mSwipeRefreshLayout;
    private String mExtensionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Trace.i(LOG_TAG, "onCreate", "starts");
        super.onCreate(savedInstanceState);

        ViewStub stub = (ViewStub) findViewById(getActivityRootId());
        mRootView = stub.inflate();


        sInstance = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initAd();

        mExtensionId = getIntent().getStringExtra(Constants.INTENT_ID);
        // This is the first bind. The first onPostResume also calls refresh(false) because mPaused
        // starts as false.
        SingleExtensionViewLoader.BindExtension(mRootView, mExtensionId, this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabShare);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareButtonClicked();
            }
        });

        // Reuses the shared ad. After each close a new ad is requested, so one can be ready when
        // the threshold is next reached.
        AdManager.createInterstitialAd(this, new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdManager.requestNewInterstitial(DetailsActivity.this);
            }
        });

        // The result is ignored; the call counts this opening toward the threshold.
        AdManager.showInterstitialAd();

        Trace.i(LOG_TAG, "onCreate", "ends");
    }

    private void onShareButtonClicked() {
        // Sharing captures the content view, so it waits until the extension is shown and
        // otherwise shows a snackbar.
        if (!SingleExtensionViewLoader.isExtensionAvailableToView(mRootView)) {
            showSnackBar(R.string.extensionStillDownloading);
            return;
        }

        ShareManager.shareView(this, mRootView.findViewById(R.id.extensionAvailableView), getSharingText());
    }

    public void showSnackBar(int msgId) {
        Snackbar.make(mRootView, getString(msgId), Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    @Override
    protected void onFavoritesListBulkModified() {
        // Clearing or restoring favourites from the drawer closes this screen instead of
        // refreshing it.
        finish();
    }

    public static DetailsActivity getInstance() {
        return sInstance;
    }


    @Override
    public void onRefresh() {
        Trace.i(LOG_TAG, "onRefresh", "called");
        refresh(true);
    }

    private boolean isRefreshing() {
        return mIsRefreshing;
    }

    private void setRefreshing(boolean isRefreshing) {
        mIsRefreshing = isRefreshing;
        mSwipeRefreshLayout.setRefreshing(isRefreshing);
    }

    private void refresh(boolean forceRefresh) {
        Trace.i(LOG_TAG, "refresh", Constants.STARTS + "forceRefresh:" + forceRefresh);

        // A refresh that arrives while one is running is dropped, and it does not queue.
        if (isRefreshing()) {
            Trace.i(LOG_TAG, "refresh", "Already refreshing, returning");
            return;
        }

        if (forceRefresh){
            // A forced refresh drops this id from ExtensionCache before the lookup below.
            ExtensionCache.getInstance().removeExtensionFromCache(mExtensionId);
        }

        boolean isExtensionInCache = ExtensionManager.getInstance().getExtension(mExtensionId) != null;

        // Finding the extension only stops the spinner. The view is still rebound below.
        if (isExtensionInCache) {
            Trace.i(LOG_TAG, "refresh", "nothing to refresh. returning");
            setRefreshing(false);
        }

        SingleExtensionViewLoader.BindExtension(mRootView, mExtensionId, this);

        Trace.i(LOG_TAG, "refresh", "Scheduling a refresh status call check");
        // The Handler is made on the main thread, so the check runs there after 2000 ms. If
        // content is not showing yet, the spinner stays until onNoPendingCalls or a later check
        // stops it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SingleExtensionViewLoader.isExtensionAvailableToView(mRootView)) {
                    setRefreshing(false);
                }
            }
        }, Constants.CALLSCHECKDELAY);
        Trace.i(LOG_TAG, "refresh", Constants.ENDS);
    }

    @Override
    protected void onPostResume() {
        Trace.i(LOG_TAG, "onPostResume", "called");
        super.onPostResume();
        // The first resume after onCreate passes false; a resume after onPause passes true and
        // forces a reload.
        refresh(mPaused);
        mPaused = false;
    }

    @Override
    protected void onPause() {
        mPaused = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Only this screen's own reference is dropped; a newer one may already have replaced it.
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    public void onNoPendingCalls(){
        Trace.i(LOG_TAG, "onNoPendingCalls", "called: InFront: ");
        setRefreshing(false);
    }

    private String getSharingText() {
        return "Hey look at downloads of my extension. Shared using VisualStudio Extensions app on android. " + "www.tinyurl.com/dlvscex";
    }

    protected  int getActivityRootId() {
        return R.id.activity_details;
    }
}
