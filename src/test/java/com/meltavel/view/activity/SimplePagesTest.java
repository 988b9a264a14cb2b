/*
 * Checks that two plain screens show the expected text in the shared title bar and finish when its
 * back button is tapped. One helper starts the screen with Robolectric, reads the title view, taps
 * back and checks that the activity is finishing.
 */
package com.meltavel.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.meltavel.view.AppTest;
import com.meltavel.view.R;
import com.meltavel.view.activity.order.AfterSaleServiceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SimplePagesTest extends AppTest {

    /**
     * Both screens must inflate the common title bar with these ids, or findViewById returns null
     * and reading its text fails.
     */
    private static void opensWithTitleAndClosesWithBack(Class<? extends Activity> screen, String title) {
        Activity activity = Robolectric.setupActivity(screen);
        assertEquals(title, ((TextView) activity.findViewById(R.id.title_TextView_title)).getText().toString());
        tap(activity, R.id.title_ImageButton_btnBack);
        // isFinishing is true only once the back handler has called finish().
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notOpenPageShowsItsTitleAndGoesBack() {
        opensWithTitleAndClosesWithBack(NotOpenFunctionActivity.class, "暂未开放");
    }

    @Test
    public void afterSalePageShowsItsTitleAndGoesBack() {
        opensWithTitleAndClosesWithBack(AfterSaleServiceActivity.class, "售后服务");
    }
}
