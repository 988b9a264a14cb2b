/*
 * Helpers shared by the goods tests on top of AppTest: opening screens with string extras,
 * following an intent one screen started, triggering a pull-to-refresh, and reading or tapping
 * rows by their texts. Row views and their joined texts come from AppTest's rows and texts
 * helpers.
 */
package com.meltavel.view.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.meltavel.view.AppTest;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Screens of the catalogue, their rows and texts, and the pulls a user makes on their lists. */
public abstract class GoodsAppTest extends AppTest {

    /**
     * Extras come as name, value pairs: open(X, "gc_id", "111") gives one string extra gc_id=111;
     * an odd count throws at the last name.
     */
    protected static <T extends Activity> T open(Class<T> screen, String... extras) {
        Bundle b = new Bundle();
        for (int i = 0; i < extras.length; i += 2) {
            b.putString(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, new Intent().putExtras(b)).setup().get();
    }

    /** Opens the screen another one started, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Intent intent) {
        try {
            // The class is loaded by the intent's component name, so the intent must be explicit;
            // an unknown class becomes IllegalStateException.
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Pulls the list down (refresh) or up (next page) and lets it go. */
    protected static void pull(PullToRefreshBase<?> list, PullToRefreshBase.Mode mode) {
        // Sets the library's private mode field, then calls its stored refresh listener directly,
        // skipping the gesture; the listener reads that mode to tell refresh from next page.
        ReflectionHelpers.setField(list, "mCurrentMode", mode);
        ReflectionHelpers.<PullToRefreshBase.OnRefreshListener<View>>getField(list, "mOnRefreshListener").onRefresh((PullToRefreshBase<View>) list);
    }

    /** The texts of the first row, "" while the list is empty. */
    protected static String firstRow(Activity activity, AbsListView list) {
        List<View> rows = rows(activity, list);
        return rows.isEmpty() ? "" : texts(rows.get(0));
    }

    /** Taps the row that shows text, as a finger on it would. */
    protected static void tapRow(Activity activity, AbsListView list, String text) {
        layout(activity);
        // Only laid-out children are searched, so a row outside the visible area is not found and
        // the method fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                // The row's adapter position and item id are passed as a real click would pass
                // them.
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

}
