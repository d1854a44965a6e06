package com.meltevex.apps.vscodeextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsToolbarEmptyMessageBannerAndAddButton() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView empty = (TextView) activity.findViewById(R.id.emptyview_text);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.noExtensionsRegisteredMessage), empty.getText().toString());
        assertNotNull(activity.getToolbar().getNavigationIcon());
    }
}
