/*
 * Provides the shared shell for the app's screens: a toolbar, a navigation drawer and a content
 * ViewStub. Each subclass inflates its content into the stub after super.onCreate, using the id it
 * returns from getActivityRootId. Drawer items clear favourites with an undo option, share the
 * app's store link, open the store or the developer page, or open settings, and the drawer closes
 * after any item. After favourites are cleared or restored, onFavoritesListBulkModified lets the
 * subclass react. initAd loads the banner ad in the layout.
 */
package com.meltevex.apps.vscodeextensions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ShareActionProvider;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {

    private static final String LOG_TAG = "BaseActivity";

    private ShareActionProvider mShareActionProvider;
    private Toolbar mToolbar;
    private ActionBarDrawerToggle mActionBarDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Trace.i(LOG_TAG, "onCreate", Constants.STARTS);
        super.onCreate(savedInstanceState);
        // The content view is set here, before subclasses look up their stub and views.
        setContentView(R.layout.activity_drawer);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mActionBarDrawerToggle = new ActionBarDrawerToggle(
                this, drawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(mActionBarDrawerToggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        mActionBarDrawerToggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Trace.i(LOG_TAG, "onCreate", Constants.ENDS);
    }

    private void onShareClicked(MenuItem item) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The shared text is the share message followed by the store link for this package.
        String shareText = getResources().getString(R.string.shareMessage) +
                " http://play.google.com/store/apps/details?id=" + Constants.PACKAGENAME;
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setType("text/plain");
        startActivity(intent);
    }

    protected ActionBarDrawerToggle getActionBarDrawerToggle() {
        return mActionBarDrawerToggle;
    }

    protected Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first; only when the drawer is closed does it go on to the
        // default back handling.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    protected abstract int getActivityRootId();

    private void clearFavorites() {
        // The ids are copied before removeAll, so the undo action can re-add the same set after
        // the manager has been emptied.
        final List<String> extensions = new ArrayList<String>();
        extensions.addAll(FavoutiteManager.getInstance().getFavourites());
        FavoutiteManager.getInstance().removeAll();
        // This hook runs once after the clear and again after an undo, so the screen reflects both
        // changes.
        onFavoritesListBulkModified();

        Snackbar.make(findViewById(R.id.actContainer), getResources().getString(R.string.favsclearedmsg), Snackbar.LENGTH_LONG)
                .setAction(getResources().getString(R.string.undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FavoutiteManager.getInstance().addExtensions(extensions);
                        onFavoritesListBulkModified();
                    }
                }).show();
    }

    protected void initAd() {
        AdView adView = (AdView) findViewById(R.id.adView);
        // The banner uses the same request builder as the interstitial, so in debug builds it also
        // registers the test device.
        AdRequest adRequest = AdManager.buildAdRequest(this);
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.clearfavs) {
            clearFavorites();
        } else if (id == R.id.nav_share) {
            onShareClicked(item);
        } else if (id == R.id.nav_rateus) {
            onRateusClicked();
        } else if (id == R.id.nav_ourotherapps) {
            onOtherAppsClicked();
        } else if (id == R.id.prefs) {
            onPrefsClicked();
        }

        // The drawer closes for every item, including ids that match no branch above, and
        // returning true marks the selection as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    protected void onPrefsClicked() {
        Intent prefsintent = new Intent(this, SettingsActivity.class);
        startActivity(prefsintent);
    }

    protected abstract void onFavoritesListBulkModified();

    private void onRateusClicked() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + Constants.PACKAGENAME));
        // Starts only if some app handles the market link, as composeEmail does for mailto.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    public void composeEmail(String[] addresses, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }


    private void onOtherAppsClicked() {
        // Any exception from startActivity, such as when no app can open the link, shows a toast
        // instead.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(BaseActivity.this, R.string.devpageerror, Toast.LENGTH_LONG).show();
        }
    }
}
