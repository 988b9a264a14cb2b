package com.meltavel.view.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.meltavel.view.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Screens of the catalogue, their rows and texts, and the pulls a user makes on their lists. */
public abstract class GoodsAppTest extends AppTest {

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
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Pulls the list down (refresh) or up (next page) and lets it go. */
    protected static void pull(PullToRefreshBase<?> list, PullToRefreshBase.Mode mode) {
        ReflectionHelpers.setField(list, "mCurrentMode", mode);
        ReflectionHelpers.<PullToRefreshBase.OnRefreshListener<View>>getField(list, "mOnRefreshListener").onRefresh((PullToRefreshBase<View>) list);
    }

    /** Lays the window out as a tall phone screen, so lists make all their rows (twice: the pull-to-refresh
     * views size their inner list from the first pass). */
    protected static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 2; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000 + i, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 20000 + i);
        }
    }

    /** The texts of each row the list shows (header rows give empty texts). */
    protected static List<String> rows(Activity activity, AbsListView list) {
        layout(activity);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getAdapter().getItemViewType(list.getFirstVisiblePosition() + i) >= 0) {
                rows.add(texts(list.getChildAt(i)));
            }
        }
        return rows;
    }

    /** The texts of the first row, "" while the list is empty. */
    protected static String firstRow(Activity activity, AbsListView list) {
        List<String> rows = rows(activity, list);
        return rows.isEmpty() ? "" : rows.get(0);
    }

    /** Taps the row that shows text, as a finger on it would. */
    protected static void tapRow(Activity activity, AbsListView list, String text) {
        layout(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** All texts under a view, joined by "|". */
    protected static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) {
                    sb.append(sb.length() == 0 ? "" : "|").append(t);
                }
            }
        }
        return sb.toString();
    }

}
