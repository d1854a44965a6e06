/*
 * Opens the details screen for an extension and checks what it shows once the gallery has
 * answered, how pull-to-refresh replaces the cached record, how interstitial ads are counted
 * across openings, and what sharing sends. Each screen is built from an intent that carries the
 * extension id under Constants.INTENT_ID: either the intent MainActivity starts or one from
 * detailsIntent. The loaded helper waits until the content is marked available before any text is
 * read.
 */
package com.meltevex.apps.vscodeextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;

public class DetailsActivityTest extends AppTestBase {

    @Test
    public void tappingAFavouriteOpensItsDetailsWhichPullToRefreshReloads() {
        favourites(LINT_LENS);
        MainActivity main = startMain();
        // Tapping the row must start DetailsActivity; that intent then builds the screen, so the
        // id arrives the same way it does in the app.
        MainActivityTest.row(main, LINT_LENS).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<DetailsActivity> screen = Robolectric.buildActivity(DetailsActivity.class, intent).setup();
        DetailsActivity activity = screen.get();
        View content = loaded(activity);
        assertEquals("Lint Lens", text(content, R.id.extensionNameView));
        // Statistics are formatted: the install count with grouping, the rating with two decimals,
        // the ratings count in parentheses and the month trend with its label.
        assertEquals("15,650 installs", text(content, R.id.installValueView));
        assertEquals("4.50", text(content, R.id.averageratingview));
        assertEquals("(37 ratings)", text(content, R.id.ratingcountview));
        assertEquals("month 3.25", text(content, R.id.monthlytrendingview));

        // A refresh is detected by identity: the cache must hold a new record object for the id,
        // not the one read before.
        ExtensionRecord before = ExtensionCache.getInstance().getExtension(LINT_LENS);
        activity.onRefresh();
        waitFor(() -> ExtensionCache.getInstance().getExtension(LINT_LENS) != null
                && ExtensionCache.getInstance().getExtension(LINT_LENS) != before);
        screen.pause().stop().destroy();
        // Destroying the screen clears its static instance.
        assertNull(DetailsActivity.getInstance());
    }

    @Test
    public void everyThirdOpeningShowsTheInterstitialAndAsksForANewOne() throws Exception {
        favourites();
        // Each opening advances the full-screen counter modulo 3 from the reset value 0, so after
        // openings 1, 2 and 3 it reads 1, 2 and 0; the wrap to 0 marks the opening that shows the
        // interstitial.
        for (int opening = 1; opening <= 3; opening++) {
            Robolectric.buildActivity(DetailsActivity.class, detailsIntent(LINT_LENS)).setup();
            assertEquals(opening % 3, getStatic(AdManager.class, "sFullScreenAdRequestCount"));
        }
        // After the wrap a new interstitial has been requested, and it must be loaded.
        assertTrue(((InterstitialAd) getStatic(AdManager.class, "sInterstitialAd")).isLoaded());
    }

    /**
     * Native graphics mode makes drawing produce real pixels, which the bitmap comparison below
     * needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareSendsThePictureOfTheShownExtensionWithText() throws Exception {
        favourites();
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, detailsIntent(LINT_LENS)).setup().get();
        loaded(activity);
        activity.findViewById(R.id.fabShare).performClick();

        // Sharing goes through a chooser whose EXTRA_INTENT holds the actual send intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hey look at downloads of my extension."));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The image arrives as a content URI served by the FileProvider, so the app's own content
        // resolver can open and decode it.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        Bitmap shared;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            shared = BitmapFactory.decodeStream(in);
        }
        // The shared picture must match, pixel for pixel, a new drawing of the extension view at
        // its current size.
        View shown = activity.findViewById(R.id.extensionAvailableView);
        Bitmap expected = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
        shown.draw(new Canvas(expected));
        assertTrue(expected.sameAs(shared));
    }

    @Test
    public void shareBeforeTheExtensionHasLoadedSaysItIsStillDownloading() {
        favourites();
        // Stopping the gallery makes the load fail; finally restarts it on the same port for the
        // tests that follow.
        sGallery.stop();
        DetailsActivity activity;
        try {
            activity = Robolectric.buildActivity(DetailsActivity.class, detailsIntent(LINT_LENS)).setup().get();
            waitFor(() -> !WebInterface.anyPendingCalls());
        } finally {
            startGallery();
        }
        // After the failed load the placeholder shows the download-failed text.
        assertEquals(activity.getString(R.string.downloadFailed), text(activity.findViewById(android.R.id.content), R.id.placeholderview));
        // The share button still responds, but only with a still-downloading snackbar, and it
        // starts no activity.
        activity.findViewById(R.id.fabShare).performClick();
        waitFor(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals(activity.getString(R.string.extensionStillDownloading),
                text(activity.findViewById(android.R.id.content), android.support.design.R.id.snackbar_text));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    static Intent detailsIntent(String id) {
        return new Intent(app(), DetailsActivity.class).putExtra(Constants.INTENT_ID, id);
    }

    /** The content of the details screen once its extension has arrived. */
    private static View loaded(DetailsActivity activity) {
        View content = activity.findViewById(android.R.id.content);
        waitFor(() -> SingleExtensionViewLoader.isExtensionAvailableToView(content));
        return content;
    }
}
