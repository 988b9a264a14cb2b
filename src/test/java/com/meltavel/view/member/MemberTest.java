/*
 * Gives member tests a member record from mall, logs that member in through the app's saved member
 * info, and opens the account safety screen with the extras it reads. Screens seen counting down
 * on their send button are recorded, and their timers are cancelled after each test.
 */
package com.meltavel.view.member;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.meltavel.view.AppTest;
import com.meltavel.view.R;
import com.meltavel.view.activity.menber.MenberAccountSafeActivity;
import com.utils.MenberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** A member of seed-member.json logged in, as login does, and the account safety screen as the profile opens it. */
abstract class MemberTest extends AppTest {
    /**
     * The record as mall.find returned it; field() reads it at call time, so later changes such as
     * a new password or auth code show up.
     */
    protected JsonObject member;
    private final List<Activity> countdowns = new ArrayList<Activity>();

    protected void logIn(String memberId) {
        member = mall.find("members", "member_id", memberId);
        MenberUtils.init().saveMemberInfo(field("member_name"), field("key"), memberId);
    }

    protected String field(String name) {
        // Reads while holding mall's lock, so the read does not overlap other code holding that
        // lock; a missing field reads as an empty string, as code() does before any code is sent.
        synchronized (mall) {
            return member.has(name) ? member.get(name).getAsString() : "";
        }
    }

    /** The code the server texted to the member's phone, read there as the phone's owner would. */
    protected String code() {
        return field("auth_code");
    }

    protected MenberAccountSafeActivity accountSafe() {
        String mobile = field("member_mobile");
        // A member with no mobile gets bind flag "0" and any other member gets "1".
        Intent intent = new Intent().putExtra("member_mobile_bind", mobile.isEmpty() ? "0" : "1").putExtra("member_mobile", mobile);
        return Robolectric.buildActivity(MenberAccountSafeActivity.class, intent).setup().get();
    }

    /** Shows an alert's message and closes the alert, as the user reads and dismisses it. */
    protected static String readAlert() {
        String message = alertMessage();
        alert().dismiss();
        return message;
    }

    protected boolean countingDown(Activity activity, int button) {
        boolean counting = text(activity, button).startsWith("重新获取验证码(");
        // Only a screen seen counting down is recorded; waitFor may record the same screen many
        // times, which does no harm because cancelling a Timer twice does nothing.
        if (counting) {
            countdowns.add(activity);
        }
        return counting;
    }

    /** Stops the screens' countdown timers, whose ticks would otherwise reach the next tests' main looper. */
    @After
    public void stopCountdowns() {
        for (Activity screen : countdowns) {
            // Each recorded screen must have a Timer field named timer, or this lookup fails after
            // the test.
            ReflectionHelpers.<Timer>getField(screen, "timer").cancel();
        }
    }

    static final int PHONE_ROW = R.id.menber_safe_LinearLayout_phone;
}
