package com.meltevex.apps.vscodeextensions;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meltevex.apps.vscodeextensions.Service.VSNotificationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import gallery.GalleryStub;

/**
 * Runs the app against the gallery stand-in of stubs/gallery, with the app's singletons reset
 * before each test, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    // Made-up extensions of stubs/gallery/extensions.json; TODO_TRACKER has no icon and no rating.
    static final String LINT_LENS = "6f1d2a8e-0b4c-4c1e-9a53-1e2f3a4b5c61";
    static final String YAML_TIDY = "a2c4e6f8-1357-4b9d-8e0f-2468ace13579";
    static final String COLOR_BRACKETS = "3b5d7f91-2468-4ace-b135-79bdf0246813";
    static final String TODO_TRACKER = "d00dfeed-1111-4222-8333-444455556666";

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

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores these favourites, as picking them in the search screen does. */
    static void favourites(String... ids) {
        MainActivity.CreateGlobals(app());
        for (String id : ids) {
            FavoutiteManager.getInstance().addToFavorite(id);
        }
    }

    /** Starts MainActivity and waits until the gallery has answered its calls. */
    static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !WebInterface.anyPendingCalls());
        return activity;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the action of the snackbar that the activity shows. */
    static void clickSnackbarAction(Activity activity) {
        waitFor(() -> activity.findViewById(android.support.design.R.id.snackbar_action) != null);
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static Object getStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Runs the main looper until condition holds, for the gallery's answers to arrive. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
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
