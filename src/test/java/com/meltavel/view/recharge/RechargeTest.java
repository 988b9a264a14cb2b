/*
 * Base for the recharge tests: it stores a logged-in buyer before each test, follows an activity
 * into the screen it starts, and fetches the server's recharge order by pay number.
 */
package com.meltavel.view.recharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.meltavel.view.AppTest;
import com.utils.MenberUtils;

import org.junit.Before;
import org.robolectric.Robolectric;

/** Logs the buyer in and gives the top-up tests a few words for reading the screens. */
public abstract class RechargeTest extends AppTest {

    @Before
    public void logIn() {
        MenberUtils.init().saveMemberInfo("buyer", "k-buyer-0001", "1");
    }

    /** Waits until the activity has started a screen and opens it. */
    protected static <T extends Activity> T next(Activity activity, Class<T> screen) {
        // Peeking leaves the intent queued; the wait covers screens started only after a server
        // reply.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = started(activity);
        // Fails here rather than opening the wrong screen.
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The buyer's recharge order with this pay number, as the server holds it. */
    protected JsonObject order(String paySn) {
        return mall.find("recharge_orders", "orderSin", paySn);
    }
}
