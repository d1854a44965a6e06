/*
 * Checks the favourites screen against the gallery started by the base class. It covers what an
 * empty start shows and schedules, how favourites render their statistics, how drag, swipe, undo
 * and the drawer change the stored list, and when first-run prompts appear. Favourites are stored
 * before startMain so the screen loads them, and row waits for the row tagged with an id whose
 * content has arrived. Some checks read private state by reflection, such as the prompt library's
 * options. The base class's singleton reset is reused within a test to imitate a new process.
 */
package com.meltevex.apps.vscodeextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meltevex.apps.vscodeextensions.Service.AlarmReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowResolveInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsTheEmptyListSchedulesTheCheckAndClearsNotifications() {
        // Posts a notification before start; the start must then cancel it, leaving the count at
        // 0.
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(0, new NotificationCompat.Builder(app()).setSmallIcon(R.drawable.ic_stat_notify).build());

        MainActivity activity = startMain();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyview_text).getVisibility());
        assertEquals(activity.getString(R.string.noExtensionsRegisteredMessage),
                text(activity.findViewById(android.R.id.content), R.id.emptyview_text));
        assertNotNull(activity.getToolbar().getNavigationIcon());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals(0, shadowOf(notifications).size());
        // The start must schedule an hourly repeating alarm aimed at AlarmReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Destroying a second instance leaves getInstance null even though the first one is still
        // alive, so destroy clears the static reference regardless of which instance set it.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertNull(MainActivity.getInstance());
    }

    @Test
    public void startWithNotificationsOffCancelsTheCheck() {
        // The first start schedules the alarm; with the notification setting turned off, the
        // second start must leave no alarm scheduled.
        startMain();
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean(SettingsActivity.ShowNotificationKey, false).commit();
        startMain();
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void favouritesShowTheirStatisticsAndPullToRefreshReloadsThem() {
        favourites(LINT_LENS, TODO_TRACKER);
        MainActivity activity = startMain();
        View lint = row(activity, LINT_LENS);
        View todo = row(activity, TODO_TRACKER);
        ImageView icon = (ImageView) lint.findViewById(R.id.extensionImage);
        // Waits until the downloaded icon, a BitmapDrawable 40 pixels wide, has replaced the
        // placeholder.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 40);

        assertTrue(SingleExtensionViewLoader.isExtensionAvailableToView(lint));
        assertEquals("Lint Lens", text(lint, R.id.extensionNameView));
        assertEquals("2.3.1", text(lint, R.id.versionView));
        assertEquals("Shows lint warnings beside the code they belong to.", text(lint, R.id.shortDescView));
        assertEquals("Northwind Labs", text(lint, R.id.authornametextview));
        assertEquals("15,650 installs", text(lint, R.id.installValueView));
        assertEquals("4.50", text(lint, R.id.averageratingview));
        assertEquals("(37 ratings)", text(lint, R.id.ratingcountview));
        // The daily, weekly and monthly trends each carry their label and two decimals.
        assertEquals("day 0.12", text(lint, R.id.dailytrendingview));
        assertEquals("week 1.50", text(lint, R.id.weeklytrendingview));
        assertEquals("month 3.25", text(lint, R.id.monthlytrendingview));
        assertEquals("Todo Tracker", text(todo, R.id.extensionNameView));
        // The extension without an icon falls back to the noimage drawable.
        assertEquals(R.drawable.noimage,
                shadowOf(((ImageView) todo.findViewById(R.id.extensionImage)).getDrawable()).getCreatedFromResId());
        // A row reused for the unrated extension shows none of the rated one's statistics.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.main_extension_list);
        ((MainExtensionsListAdapter) list.getAdapter()).onBindViewHolder(
                (MainExtensionsListAdapter.ViewHolder) list.getChildViewHolder(lint), 1);
        assertEquals("Todo Tracker", text(lint, R.id.extensionNameView));
        for (int id : new int[]{R.id.averageratingview, R.id.ratingcountview, R.id.dailytrendingview,
                R.id.weeklytrendingview, R.id.monthlytrendingview}) {
            assertEquals("", text(lint, id));
        }

        // A refresh is detected by identity: the cache must end up holding a new record object for
        // Lint Lens.
        ExtensionRecord before = ExtensionCache.getInstance().getExtension(LINT_LENS);
        activity.onRefresh();
        waitFor(() -> ExtensionCache.getInstance().getExtension(LINT_LENS) != null
                && ExtensionCache.getInstance().getExtension(LINT_LENS) != before);
    }

    @Test
    public void dragReordersAndLeftSwipeRemovesWithUndoAcrossRestarts() {
        favourites(LINT_LENS, YAML_TIDY, COLOR_BRACKETS);
        MainActivity activity = startMain();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.main_extension_list);
        // Calling the activity's callback directly applies moves and swipes without simulating
        // touch gestures.
        MyItemTouchHelperCallback callback = activity.itemTouchHelperCallback;

        // Moving Lint Lens onto YAML Tidy swaps them in the stored order: [Lint, Yaml, Colour]
        // becomes [Yaml, Lint, Colour].
        callback.onMove(list, holder(activity, LINT_LENS), holder(activity, YAML_TIDY));
        assertEquals(Arrays.asList(YAML_TIDY, LINT_LENS, COLOR_BRACKETS), FavoutiteManager.getInstance().getFavourites());

        // A left swipe removes the favourite at once; the snackbar's undo puts it back at its old
        // index 1.
        callback.onSwiped(holder(activity, LINT_LENS), ItemTouchHelper.LEFT);
        assertEquals(Arrays.asList(YAML_TIDY, COLOR_BRACKETS), FavoutiteManager.getInstance().getFavourites());
        clickSnackbarAction(activity);
        // A new FavoutiteManager reads from storage instead of the singleton, which shows that the
        // restored order was persisted.
        assertEquals(Arrays.asList(YAML_TIDY, LINT_LENS, COLOR_BRACKETS), new FavoutiteManager(app()).getFavourites());
    }

    @Test
    public void drawerItemsDoWhatTheySay() {
        favourites(LINT_LENS, YAML_TIDY);
        MainActivity activity = startMain();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        assertEquals(5, menu.size());

        drawer.openDrawer(GravityCompat.START);
        // Clear favourites empties the list at once; the empty view appears after the list
        // updates, and undo restores both in their old order.
        menu.performIdentifierAction(R.id.clearfavs, 0);
        assertTrue(FavoutiteManager.getInstance().getFavourites().isEmpty());
        waitFor(() -> activity.findViewById(R.id.emptyview_text).getVisibility() == View.VISIBLE);
        clickSnackbarAction(activity);
        assertEquals(Arrays.asList(LINT_LENS, YAML_TIDY), FavoutiteManager.getInstance().getFavourites());
        // A second of looper time lets the drawer finish closing after the action.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        menu.performIdentifierAction(R.id.nav_share, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the store details link for this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + Constants.PACKAGENAME));
        Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Constants.PACKAGENAME));
        // Registers a store activity so the market intent resolves; rate-us must then start it
        // with the market URI.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(rate,
                ShadowResolveInfo.newResolveInfo("Store", "store", "store.Details"));
        menu.performIdentifierAction(R.id.nav_rateus, 0);
        assertEquals("market://details?id=" + Constants.PACKAGENAME,
                shadowOf(activity).getNextStartedActivity().getDataString());
        menu.performIdentifierAction(R.id.nav_ourotherapps, 0);
        // The other-apps item opens a developer page link.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("/developer?id="));
        menu.performIdentifierAction(R.id.prefs, 0);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpPromptsShowOnceTheListHasLoadedUntilDismissed() throws Exception {
        favourites(LINT_LENS);
        MainActivity activity = startMain();
        Map<String, View> prompts = prompts(activity);
        // With one favourite loaded, both prompts are on screen at the same time.
        assertEquals(2, prompts.size());

        View reorder = prompts.get(activity.getString(R.string.reorderhelp1));
        // A touch dismisses the reorder prompt; two seconds of looper time let the dismissal
        // finish.
        reorder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // Resetting the singletons and starting again imitates a new process; only the swipe-right
        // prompt returns, so the dismissed reorder prompt stays dismissed.
        resetSingletons();
        activity = startMain();
        assertEquals(Arrays.asList(activity.getString(R.string.swiperighthelp1)), new ArrayList<>(prompts(activity).keySet()));
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** The row bound to this extension id, once the gallery has answered for it. */
    static View row(BaseActivity activity, String id) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.main_extension_list);
        // The one-slot array lets the lambda pass the found view out, because a local captured by
        // a lambda must be effectively final.
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                // A row matches when its tag equals the id and its content has loaded; if no row
                // matches, waitFor fails once its timeout runs out.
                if (id.equals(child.getTag()) && SingleExtensionViewLoader.isExtensionAvailableToView(child)) {
                    found[0] = child;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static RecyclerView.ViewHolder holder(MainActivity activity, String id) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.main_extension_list);
        return list.getChildViewHolder(row(activity, id));
    }

    /** The first-run prompts on screen, by their primary text. */
    private static Map<String, View> prompts(MainActivity activity) throws Exception {
        Map<String, View> prompts = new HashMap<>();
        // Prompts sit as direct children of the decor view and are recognised by the class name of
        // the prompt library's view.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View view = decor.getChildAt(i);
            if (view.getClass().getName().endsWith("MaterialTapTargetPrompt$PromptView")) {
                // The options object and its primary text are private, so both are read by name
                // through field.
                Object options = field(view, "mPromptOptions");
                prompts.put(field(options, "mPrimaryText").toString(), view);
            }
        }
        return prompts;
    }

    private static Object field(Object object, String name) throws Exception {
        // Walks up the class chain because getDeclaredField finds only fields declared in that
        // exact class; if no class declares the name, it throws NoSuchFieldException.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
