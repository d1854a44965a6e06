/*
 * Drives the search screen against the gallery started by the base class. Each search types words
 * into the query box and fires the search editor action, and the test then runs the main looper
 * until rows or messages appear. One test opens the screen from MainActivity's add button, checks
 * row contents and favourite toggling, and returns to the main list. The other walks the
 * empty-view text through the hint, loading, no match, cancelled and network-failure cases.
 */
package com.meltevex.apps.vscodeextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

public class AddExtensionActivityTest extends AppTestBase {

    @Test
    public void searchListsMatchesWhoseToggleKeepsFavouritesForTheList() {
        MainActivity main = startMain();
        // The add button starts the search screen for a result; the same intent builds that screen
        // and later carries the result back.
        main.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<AddExtensionActivity> screen = Robolectric.buildActivity(AddExtensionActivity.class, intent).setup();
        AddExtensionActivity activity = screen.get();
        ListView list = (ListView) activity.findViewById(R.id.searchlist);

        search(activity, "LINT");
        // The LINT search must produce exactly two rows, with Lint Lens first.
        waitFor(() -> list.getChildCount() == 2);
        View lint = list.getChildAt(0);
        ImageView icon = (ImageView) lint.findViewById(R.id.extensionImage);
        // Waits until the downloaded icon has replaced the placeholder, which is seen as a
        // BitmapDrawable 40 pixels wide.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 40);
        assertEquals("Lint Lens", text(lint, R.id.extensionNameView));
        assertEquals("2.3.1", text(lint, R.id.versionView));
        assertEquals("Shows lint warnings beside the code they belong to.", text(lint, R.id.shortDescView));
        assertEquals("Northwind Labs", text(lint, R.id.authornametextview));
        assertEquals("YAML Tidy", text(list.getChildAt(1), R.id.extensionNameView));
        // Once results arrive, the empty-view text changes to the response-received message.
        assertEquals(activity.getString(R.string.response_recieved), text(activity.findViewById(android.R.id.content), R.id.emptyview_text));

        View toggle = lint.findViewById(R.id.addToFacourites);
        assertFalse(toggle.isSelected());
        toggle.performClick();
        // Clicking the second row too makes favourites follow click order, Lint Lens then YAML
        // Tidy; toggling Lint Lens again removes only it and keeps YAML Tidy.
        list.getChildAt(1).findViewById(R.id.addToFacourites).performClick();
        assertTrue(toggle.isSelected());
        assertEquals(Arrays.asList(LINT_LENS, YAML_TIDY), FavoutiteManager.getInstance().getFavourites());
        toggle.performClick();
        assertFalse(toggle.isSelected());
        assertEquals(Collections.singletonList(YAML_TIDY), FavoutiteManager.getInstance().getFavourites());

        activity.findViewById(R.id.fabDone).performClick();
        assertTrue(activity.isFinishing());
        // Destroying the screen clears its static instance; the cancelled result then brings
        // MainActivity back, and row waits until YAML Tidy shows in its list.
        screen.pause().stop().destroy();
        assertNull(AddExtensionActivity.getInstance());
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
        MainActivityTest.row(main, YAML_TIDY);
    }

    @Test
    public void searchShowsLoadingNoMatchCancelledAndFailedMessages() {
        favourites();
        AddExtensionActivity activity = Robolectric.buildActivity(AddExtensionActivity.class).setup().get();
        View content = activity.findViewById(android.R.id.content);
        // Before any search, the empty view shows the large search hint.
        assertEquals(activity.getString(R.string.search_hint_large), text(content, R.id.emptyview_text));

        search(activity, "no such words");
        // Checked before the main looper runs, so the loading text must be set when the action
        // fires.
        assertEquals(activity.getString(R.string.loading_result_msg), text(content, R.id.emptyview_text));
        waitFor(() -> text(content, R.id.emptyview_text).equals(activity.getString(R.string.empty_search_result)));

        // Clearing the log first ensures the cancel entry found below comes from this pair of
        // searches.
        ShadowLog.clear();
        search(activity, "lint");
        // Searching again before the lint call answers cancels it; AddExtensionActivity logs the
        // cancel message, and only the yaml result, one row, is left.
        search(activity, "yaml");
        waitFor(() -> ((ListView) activity.findViewById(R.id.searchlist)).getChildCount() == 1);
        assertTrue(ShadowLog.getLogsForTag("AddExtensionActivity").stream()
                .anyMatch(log -> log.msg.endsWith(activity.getString(R.string.callCancelled))));

        // With the gallery stopped the search fails; the finally block restarts it on the same
        // port, so later tests and the after-test wait can still reach it.
        sGallery.stop();
        try {
            search(activity, "lint");
            waitFor(() -> text(content, R.id.emptyview_text).equals(activity.getString(R.string.networkcallfailed)));
        } finally {
            startGallery();
        }

        // Clicks every ImageButton child of the toolbar, after which the screen must be finishing.
        for (int i = 0; i < activity.getToolbar().getChildCount(); i++) {
            if (activity.getToolbar().getChildAt(i) instanceof ImageButton) {
                activity.getToolbar().getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    /**
     * Fires the IME search action as the keyboard's search key does; setting the text alone starts
     * no query.
     */
    private static void search(AddExtensionActivity activity, String words) {
        EditText query = (EditText) activity.findViewById(R.id.querybox);
        query.setText(words);
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
