/*
 * Keeps one interstitial ad and a call counter for the whole process, so that a full-screen ad is
 * shown at most once every three show requests. It also builds the ad requests that every ad uses,
 * and in debug builds those requests mark this device as a test device. createInterstitialAd must
 * run before showInterstitialAd or requestNewInterstitial. Both of those use the static ad, which
 * stays null until createInterstitialAd sets it.
 */
package com.meltevex.apps.vscodeextensions;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdManager {
    private static final String LOG_TAG = "AdManager";
    private static final String InterstittalAdId = "ca-app-pub-0000000000000000/0000000000";
    private static InterstitialAd sInterstitialAd;
    /**
     * Counts showInterstitialAd calls since the last ad was shown. It goes back to 0 only when an
     * ad is actually shown.
     */
    private static int sFullScreenAdRequestCount = 0;
    private static final int FullScreenAdRequestThreshold = 3;

    public static void createInterstitialAd(Context context, AdListener adListener) {
        // A later call keeps the existing ad and its loaded state and only swaps the listener, so
        // ad events go to the most recent caller.
        if (sInterstitialAd != null) {
            sInterstitialAd.setAdListener(adListener);
            return;
        }

        sInterstitialAd = new InterstitialAd(context);
        sInterstitialAd.setAdUnitId(InterstittalAdId);
        sInterstitialAd.setAdListener(adListener);
        requestNewInterstitial(context);

    }

    public static boolean showInterstitialAd() {
        // Pre-increment with a threshold of 3: calls 1 and 2 return false, and call 3 reaches the
        // load check. If no ad is loaded then, the count stays at 3 or more, so each later call
        // tries again until an ad shows.
        if (++sFullScreenAdRequestCount < FullScreenAdRequestThreshold) {
            return false;
        }

        if (sInterstitialAd.isLoaded()) {
            sInterstitialAd.show();
            sFullScreenAdRequestCount = 0;
            return true;
        }

        return false;
    }

    public static void requestNewInterstitial(Context context) {
        AdRequest adRequest = buildAdRequest(context);
        sInterstitialAd.loadAd(adRequest);
    }

    public static AdRequest buildAdRequest(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();

        if (isInTestMode()) {
            String id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // The test-device id is the upper-case hex MD5 of the Android ID.
            String deviceId = md5(id).toUpperCase();
            builder.addTestDevice(deviceId);
        }

        AdRequest adRequest = builder.build();

        Trace.i(LOG_TAG, "buildAdRequest", "The device is a testDevice : " + adRequest.isTestDevice(context));

        return adRequest;
    }

    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            // getBytes uses the platform's default charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF maps the signed byte to 0..255, so byte -1 gives "ff" rather
                // than "ffffffff". The loop below pads one digit to two, so 0x0a gives "0a".
                // Sixteen bytes give 32 characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            Trace.i(LOG_TAG, "md5", e.getMessage());
        }
        // This is reached only when MD5 is unavailable; the caller then gets an empty string.
        return "";
    }

    public static boolean isInTestMode(){
        return BuildConfig.DEBUG;
    }
}
