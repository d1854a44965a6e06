package com.meltevex.apps.vscodeextensions;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meltevex.apps.vscodeextensions.Service.VSNotificationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import gallery.GalleryStub;

/**
 * Runs the app against the gallery stand-in of stubs/gallery, with the app's singletons reset
 * before each test, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static GalleryStub sGallery;

    static {
        startGallery();
    }

    /** Starts the stand-in, on the port of the previous one if there was one. */
    static void startGallery() {
        try {
            sGallery = new GalleryStub(sGallery == null ? 0 : sGallery.getPort(), new File("stubs/gallery"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("gallery.url", sGallery.getBaseUrl());
    }

    @Before
    public void resetSingletons() throws Exception {
        Class<?>[] singletons = {ExtensionCache.class, FavoutiteManager.class, ExtensionManager.class,
                PersistentExtensionData.class, VSNotificationManager.class, Configuration.class,
                ShowcaseManager.class, MainActivity.class, AddExtensionActivity.class, DetailsActivity.class};
        for (Class<?> c : singletons) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        setStatic(AdManager.class, "sInterstitialAd", null);
        setStatic(AdManager.class, "sFullScreenAdRequestCount", 0);
    }

    @After
    public void finishCalls() {
        waitFor(() -> !WebInterface.anyPendingCalls() && !ImageManager.sOngoingCallsManager.anyOnGoingCalls());
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until condition holds, for the gallery's answers to arrive. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
