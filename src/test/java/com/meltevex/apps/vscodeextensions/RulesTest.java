package com.meltevex.apps.vscodeextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdListener;
import com.meltevex.apps.vscodeextensions.models.response.Extension;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;

/** The rules that the jobs rest on. */
public class RulesTest extends AppTestBase {

    @Test
    public void aDownloadedExtensionIsReusedForFiveMinutesThenEvicted() {
        favourites();
        ExtensionRecord record = new ExtensionRecord();
        record.extension = new Extension();
        record.DownloadedTime = Calendar.getInstance();
        // Exactly five minutes old must still be returned, so the window includes its edge.
        record.DownloadedTime.add(Calendar.MINUTE, -5);
        ExtensionCache.getInstance().put(LINT_LENS, record);
        assertSame(record.extension, ExtensionManager.getInstance().getExtension(LINT_LENS));

        // Six minutes old: both the manager and the cache itself are expected to answer null.
        record.DownloadedTime.add(Calendar.MINUTE, -1);
        assertNull(ExtensionManager.getInstance().getExtension(LINT_LENS));
        assertNull(ExtensionCache.getInstance().getExtension(LINT_LENS));
    }

    @Test
    public void favouritesKeepTheirOrderWithoutDuplicatesAcrossInstances() {
        FavoutiteManager favourites = new FavoutiteManager(app());
        favourites.addToFavorite("a");
        favourites.addToFavorite("c");
        // Trace: a, c, then b inserted at index 1 gives a, b, c. Adding c again at 0 is a
        // duplicate and changes nothing.
        favourites.addToFavorite("b", 1);
        favourites.addToFavorite("c", 0);
        assertEquals(Arrays.asList("a", "b", "c"), favourites.getFavourites());
        // Moving index 2 to 0 gives c, a, b; moving 0 back to 2 restores a, b, c. A fresh instance
        // reads that same order, showing the order is persisted.
        favourites.moveItem(2, 0);
        assertEquals(Arrays.asList("c", "a", "b"), favourites.getFavourites());
        favourites.moveItem(0, 2);
        assertEquals(Arrays.asList("a", "b", "c"), new FavoutiteManager(app()).getFavourites());

        favourites.removeAll();
        assertEquals(Collections.emptyList(), new FavoutiteManager(app()).getFavourites());
        // The repeated b is dropped and the first occurrence keeps its place, giving b, a.
        favourites.addExtensions(Arrays.asList("b", "a", "b"));
        assertEquals(Arrays.asList("b", "a"), new FavoutiteManager(app()).getFavourites());
    }

    @Test
    public void theInterstitialShowsAtEveryThirdRequestAndRetriesWhileNoneIsLoaded() {
        AdManager.createInterstitialAd(app(), new AdListener() {
        });
        List<Boolean> shown = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            shown.add(AdManager.showInterstitialAd());
        }
        // Only the third request shows. The stub ad counts as loaded after loadAd and as unloaded
        // after show.
        assertEquals(Arrays.asList(false, false, true, false, false), shown);
        // The sixth request is the next third one. With nothing loaded since the last show, it
        // returns false. Once requestNewInterstitial loads an ad, the very next call shows it, so
        // the due request carries over.
        assertFalse(AdManager.showInterstitialAd());
        AdManager.requestNewInterstitial(app());
        assertTrue(AdManager.showInterstitialAd());
    }

    @Test
    public void ongoingCallsReportOnlyTheFirstCallAndTheLastCompletion() {
        List<String> events = new ArrayList<>();
        OngoingCallsManager calls = new OngoingCallsManager(new OngoingCallsManager.CallsActionListener() {
            @Override
            public void onPendingCalls() {
                events.add("pending");
            }

            @Override
            public void onNoPendingCalls() {
                events.add("none");
            }
        });
        // These Retrofit calls are never executed; they only serve as the items the manager
        // tracks.
        Call first = WebInterface.apiService.downloadImage("http://127.0.0.1/a.png");
        Call second = WebInterface.apiService.downloadImage("http://127.0.0.1/b.png");
        calls.onCallEnqueued(first);
        calls.onCallEnqueued(second);
        calls.onCallCompleted(first);
        // One call is still pending, so no "none" event may have fired yet.
        assertTrue(calls.anyOnGoingCalls());
        calls.onCallCompleted(second);
        // Two enqueues must yield a single "pending" event.
        assertEquals(Arrays.asList("pending", "none"), events);
        assertFalse(calls.anyOnGoingCalls());
    }

    @Test
    public void downloadByIdSucceedsOnlyForExactlyOneMatchAndReportsCancelsAndFailures() {
        favourites();
        WebInterface web = new WebInterface();
        // An id with exactly one match succeeds, and an unknown id fails with the id as its text.
        assertEquals("success Lint Lens", download(web, LINT_LENS, false));
        assertEquals("failed no-such-id", download(web, "no-such-id", false));
        assertEquals("cancelled " + YAML_TIDY, download(web, YAML_TIDY, true));
        // With the gallery stopped, the request itself fails. The finally block restarts the
        // gallery so later tests still have one.
        sGallery.stop();
        try {
            assertEquals("failed " + LINT_LENS, download(web, LINT_LENS, false));
        } finally {
            startGallery();
        }
    }

    private static String download(WebInterface web, String id, boolean cancel) {
        // A one-element array lets the anonymous callback store its result, since it can only
        // capture effectively final locals.
        String[] outcome = new String[1];
        Call call = web.downloadExtensionById(id, ExtensionManager.getInstance(), new IDownloadCompleted() {
            @Override
            public void onSuccess(Extension e) {
                outcome[0] = "success " + e.getDisplayName();
            }

            @Override
            public void onCancelled(String errorText) {
                outcome[0] = "cancelled " + errorText;
            }

            @Override
            public void onFailed(String errorText) {
                outcome[0] = "failed " + errorText;
            }
        });
        if (cancel) {
            // Cancelled right after being enqueued; the test expects onCancelled with the id as
            // its text.
            call.cancel();
        }
        // Also waits until no calls are pending, so the next download starts with nothing in
        // flight.
        waitFor(() -> outcome[0] != null && !WebInterface.anyPendingCalls());
        return outcome[0];
    }
}
