/*
 * Static helpers shared by the shop screen tests. They read text, set text and click views by id,
 * and next waits for an activity start and builds that activity from the same intent.
 */
package cn.zalvoria.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;

import cn.zalvoria.BackendTestCase;

/** Follows the app from screen to screen: the intent a screen started opens the next one. */
abstract class Screens extends BackendTestCase {

    /**
     * Waits until the screen has started something, then consumes that intent so that a later call
     * sees the following start.
     */
    static Intent nextStarted(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the window's decor view, so one text helper serves both activities and views.
     */
    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    /** The contact fields of the order form sit in its list's header. */
    static View contactHeader(PersonMsgActivity a) {
        // For a header position, the list's wrapping adapter returns the header view itself, so
        // text typed into it is what the screen reads.
        android.widget.ListView list = a.findViewById(cn.zalvoria.R.id.shop_list);
        return list.getAdapter().getView(0, null, list);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }
}
