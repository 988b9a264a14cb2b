/*
 * Exercises the main screen as the launcher opens it: bottom tabs and their tinting, the home
 * page's server-fed blocks, banner, search and tiles, the services and categories tabs, the
 * account tab logged in and out, the self-update prompt and download service, and the location
 * service. Every test starts logged out with the update prompt off, and launch keeps the built
 * ActivityController in a static field that later lifecycle calls (recreate, pause, destroy) act
 * on, so those calls always touch the latest launch. Expected values are read from the mall tables
 * where possible, and tests that edit those tables restore them in finally blocks.
 */
package com.meltavel.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.config.Config;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.meltavel.view.AppTest;
import com.meltavel.view.R;
import com.meltavel.view.activity.NotOpenFunctionActivity;
import com.meltavel.view.activity.assets.AssetsListActivity;
import com.meltavel.view.activity.assets.MyAssetsActivity;
import com.meltavel.view.activity.collection.CollectionActivity;
import com.meltavel.view.activity.collection.TourRecordActivity;
import com.meltavel.view.activity.game.GameRechargeActivity;
import com.meltavel.view.activity.goods.ClassificationOneActivity;
import com.meltavel.view.activity.goods.ClassificationTwoActivity;
import com.meltavel.view.activity.goods.GoodsDetailActivity;
import com.meltavel.view.activity.goods.GoodsListActivity;
import com.meltavel.view.activity.main.MainActivity;
import com.meltavel.view.activity.menber.LoginActivity;
import com.meltavel.view.activity.menber.MenberManagerActivity;
import com.meltavel.view.activity.oil.OilRechargeActivity;
import com.meltavel.view.activity.order.AfterSaleServiceActivity;
import com.meltavel.view.activity.order.OrderListActivity;
import com.meltavel.view.activity.phone.MobileRechargeActivity;
import com.meltavel.view.service.LocationSvc;
import com.meltavel.view.service.UpdateService;
import com.entity.RosterMessageEntity;
import com.ui.ReheightGridView;
import com.utils.DBUtils;
import com.utils.MenberUtils;
import com.utils.VersionUtils;
import com.utils.ViewFlow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Semaphore;

import mall.Mall;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The start (issue 9): MainActivity with its tabs, self-update and location. */
public class MainTest extends AppTest {
    /**
     * Label colours of a selected and an unselected tab; assertTab picks one of these by its
     * selected flag and compares it with the label's current text colour.
     */
    private static final int RED = Color.parseColor("#FB4920");
    private static final int WHITE = Color.parseColor("#ffffff");

    @Before
    public void loggedOutNoUpdate() {
        // Runs before each test; tests that need a logged-in member or an update prompt set that
        // after this reset.
        MenberUtils.init().clearMemberInfo();
        VersionUtils.init().saveUpdate(false);
    }

    /**
     * Reassigned by every launch, so in tests that launch twice, recreate, pause and destroy act
     * on the second activity.
     */
    private static ActivityController<MainActivity> controller;

    /** Opens the app as the launcher does. */
    private static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolving the package's launch intent checks that the manifest's launcher entry is
        // MainActivity, not just that the class can be built.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        return controller.get();
    }

    private static boolean shown(MainActivity main, int id) {
        View v = main.findViewById(id);
        // isShown also needs every ancestor to be visible, so a view inside a hidden tab counts as
        // not shown; a missing id counts as not shown too.
        return v != null && v.isShown();
    }

    /** A finger drags the list down and lets go. */
    private static void pullDown(View v) {
        // One gesture at x 100: the first y is the down, the last the up, the others moves, 50 ms
        // apart, dragging 590 pixels in all so the pull passes the refresh threshold.
        float[] ys = {10, 40, 50, 200, 600, 600};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(0, i * 50, action, 100, ys[i], 0);
            v.dispatchTouchEvent(e);
            // Each event comes from MotionEvent.obtain's pool and is handed back once dispatched.
            e.recycle();
        }
    }

    private static void assertOpened(MainActivity main, Class<?> screen) {
        Intent next = started(main);
        // started yields null when nothing was launched, so the message names the screen that was
        // expected instead of failing on a null intent.
        assertNotNull("nothing opened, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    private static void assertTab(MainActivity main, int textId, int iconId, boolean selected, int icon) {
        // Colour and icon are checked together: a selected tab must be RED with its check icon, an
        // unselected one WHITE with its plain icon, the icon compared by the resource it was
        // created from.
        assertEquals(selected ? RED : WHITE, ((TextView) main.findViewById(textId)).getCurrentTextColor());
        assertEquals(icon, shadowOf(((ImageView) main.findViewById(iconId)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void launcherOpensHomeAndTheTabsSwitchAndTint() {
        MainActivity main = launch();
        assertTrue(shown(main, R.id.home_PullToRefreshScrollView_refreshScrollView));
        assertTab(main, R.id.main_TextView_bottom_home, R.id.main_ImageView_bottom_home, true, R.drawable.icon_home_check);

        tap(main, R.id.main_LinearLayout_bottom_service);
        assertTrue(shown(main, R.id.services_ReheightGridView_gridView));
        assertFalse(shown(main, R.id.home_PullToRefreshScrollView_refreshScrollView));
        assertTab(main, R.id.main_TextView_bottom_service, R.id.main_ImageView_bottom_service, true, R.drawable.icon_service_check);
        assertTab(main, R.id.main_TextView_bottom_home, R.id.main_ImageView_bottom_home, false, R.drawable.icon_home);

        tap(main, R.id.main_LinearLayout_bottom_classification);
        assertTrue(shown(main, R.id.classificationOne_ListView_classList));
        assertTab(main, R.id.main_TextView_bottom_classification, R.id.main_ImageView_bottom_classification, true,
                R.drawable.icon_classification_check);
        assertTab(main, R.id.main_TextView_bottom_service, R.id.main_ImageView_bottom_service, false, R.drawable.icon_service);

        tap(main, R.id.main_LinearLayout_bottom_shopping);
        assertFalse(shown(main, R.id.classificationOne_ListView_classList));
        assertTab(main, R.id.main_TextView_bottom_shopping, R.id.main_ImageView_bottom_shopping, true, R.drawable.icon_shopping_check);

        tap(main, R.id.main_LinearLayout_bottom_home);
        assertTrue(shown(main, R.id.home_PullToRefreshScrollView_refreshScrollView));
        assertTab(main, R.id.main_TextView_bottom_shopping, R.id.main_ImageView_bottom_shopping, false, R.drawable.icon_shopping);

        // logged out, the account tab opens the login screen and the tabs stay as they were
        tap(main, R.id.main_LinearLayout_bottom_account);
        assertOpened(main, LoginActivity.class);
        assertTrue(shown(main, R.id.home_PullToRefreshScrollView_refreshScrollView));
        // The account tab stays unselected although it was tapped, because it opened login instead
        // of switching.
        assertTab(main, R.id.main_TextView_bottom_account, R.id.main_ImageView_bottom_account, false, R.drawable.icon_account);

        // made anew (the phone turned): one home tab, hidden by the next tab
        controller.recreate();
        // recreate builds a new activity, so controller.get() is used; main still refers to the
        // old one.
        tap(controller.get(), R.id.main_LinearLayout_bottom_service);
        assertFalse(shown(controller.get(), R.id.home_PullToRefreshScrollView_refreshScrollView));
    }

    @Test
    public void homeShowsTheServersBlocksAndOpensTheirTargets() throws Exception {
        MainActivity main = launch();
        // The first block title fills only once the home reply has arrived, so every later check
        // waits on it.
        waitFor(() -> text(main, R.id.home_TextView_one_goodsList_title).length() > 0);
        assertEquals("热卖推荐", text(main, R.id.home_TextView_one_goodsList_title));
        assertEquals("猜你喜欢", text(main, R.id.home_TextView_two_goodsList_title));
        assertEquals("特惠专场", text(main, R.id.home_TextView_theme_title));
        ReheightGridView goods = main.findViewById(R.id.home_ReheightGridView_one_goodsList);
        assertEquals(3, goods.getAdapter().getCount());
        // A row view is taken from the adapter itself so its name can be compared with goods 401
        // in the mall and the same view used for the item click below.
        View first = goods.getAdapter().getView(0, null, goods);
        assertEquals(mall.find("goods", "goods_id", "401").get("goods_name").getAsString(), text(first, R.id.goods_TextView_names));
        assertEquals(2, ((AdapterView<?>) main.findViewById(R.id.home_ReheightGridView_theme_list)).getAdapter().getCount());

        // the adverts turn in the banner flow, one indicator circle each; the first one searches its keyword
        ViewFlow flow = main.findViewById(R.id.viewflow);
        // One banner view per row of home_adverts, so the count follows the table.
        assertEquals(mall.list("home_adverts").size(), flow.getViewsCount());
        flow.getSelectedView().findViewById(R.id.adv_ImageView_retImg).performClick();
        Intent advert = started(main);
        assertEquals(GoodsListActivity.class.getName(), advert.getComponent().getClassName());
        assertEquals("手机", advert.getStringExtra("keyword"));
        // every advert and picture leads to something to see
        for (int i = 0; i < flow.getViewsCount(); i++) {
            // Moving the selection brings each advert forward so its own image is clicked;
            // assertShowsSomething then opens whatever it started.
            flow.setSelection(i);
            flow.getSelectedView().findViewById(R.id.adv_ImageView_retImg).performClick();
            assertShowsSomething(started(main));
        }
        for (int id : new int[] {R.id.home_ImageView_one_goods_left, R.id.home_ImageView_one_goods_right_top,
                R.id.home_ImageView_one_goods_right_bottom, R.id.home_ImageView_two_goods_left,
                R.id.home_ImageView_two_goods_right_top, R.id.home_ImageView_two_goods_right_bottow, R.id.home_ImageView_nearShop}) {
            tap(main, id);
            assertShowsSomething(started(main));
        }

        // a goods opens its detail
        goods.performItemClick(first, 0, 0);
        Intent detail = started(main);
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("401", detail.getStringExtra("goods_id"));

        // pull to refresh shows what the server holds now
        JsonObject hot = mall.find("home_blocks", "title", "热卖推荐");
        // The block title is changed in the mall table in place and put back in finally, so later
        // tests see the seed value even if the wait times out.
        hot.addProperty("title", "今日热卖");
        try {
            PullToRefreshBase<?> list = main.findViewById(R.id.home_PullToRefreshScrollView_refreshScrollView);
            // pulled again, as a user does, should a pull not have gone far enough to refresh
            waitFor(() -> {
                // Pulls only while no refresh is running, so a refresh in progress is not
                // disturbed, and pulls again each round until the new title shows.
                if (!list.isRefreshing()) {
                    pullDown(list);
                }
                return text(main, R.id.home_TextView_one_goodsList_title).equals("今日热卖");
            });
        } finally {
            hot.addProperty("title", "热卖推荐");
        }

        // the search box opens the goods list for the keyword, from the button and from the keyboard
        EditText search = main.findViewById(R.id.txtSearchInput);
        // The keyword is typed with spaces around it, and the intent must carry it trimmed.
        search.setText(" 坚果 ");
        tap(main, R.id.btnSearch);
        assertEquals("坚果", started(main).getStringExtra("keyword"));
        search.setText("手机");
        // The keyboard's send action must search exactly as the button does.
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Intent typed = started(main);
        assertEquals(GoodsListActivity.class.getName(), typed.getComponent().getClassName());
        assertEquals("手机", typed.getStringExtra("keyword"));

        // the tiles
        tap(main, R.id.home_LinearLayout_phone);
        assertOpened(main, MobileRechargeActivity.class);
        tap(main, R.id.home_LinearLayout_oil);
        assertOpened(main, OilRechargeActivity.class);
        tap(main, R.id.home_LinearLayout_game);
        assertOpened(main, GameRechargeActivity.class);
        // Tiles whose function is not open yet all start NotOpenFunctionActivity.
        for (int id : new int[] {R.id.home_LinearLayout_coal, R.id.home_LinearLayout_traffic_fines, R.id.home_LinearLayout_express,
                R.id.home_LinearLayout_finance, R.id.search_ImageView_look}) {
            tap(main, id);
            assertOpened(main, NotOpenFunctionActivity.class);
        }
        tap(main, R.id.search_ImageView_classification);
        assertOpened(main, ClassificationOneActivity.class);
        // The all tile switches to the services tab in place instead of starting a screen.
        tap(main, R.id.home_LinearLayout_all);
        assertTrue(shown(main, R.id.services_ReheightGridView_gridView));
        assertTab(main, R.id.main_TextView_bottom_service, R.id.main_ImageView_bottom_service, true, R.drawable.icon_service_check);
    }

    @Test
    public void homeTakesRepliesWithoutAdvertsOrABlockAndOneComingAfterItClosed() {
        // no adverts: the blocks still show
        mall.list("home_adverts").clear();
        MainActivity main = launch();
        waitFor(() -> text(main, R.id.home_TextView_one_goodsList_title).length() > 0);
        // no theme block: the reply is shown and the pull let go
        mall.list("home_blocks").remove(mall.find("home_blocks", "block", "home3"));
        PullToRefreshBase<?> list = main.findViewById(R.id.home_PullToRefreshScrollView_refreshScrollView);
        waitFor(() -> {
            // Pulls only while neither a dialog is up nor a refresh is running, and stops as soon
            // as a dialog appears; the checks after it require that the refresh was released and
            // the alert is showing.
            if (ShadowDialog.getLatestDialog() == null && !list.isRefreshing()) {
                pullDown(list);
            }
            return ShadowDialog.getLatestDialog() != null;
        });
        assertFalse(list.isRefreshing());
        assertTrue(alert().isShowing());

        // the app closed before the home's request fails: the answer is let go
        Semaphore answer = new Semaphore(0);
        // The home route blocks on the semaphore, so the request is still open when the activity
        // is destroyed; releasing after destroy makes the failure arrive for a screen that is
        // gone.
        mall.route("index/", req -> {
            answer.acquireUninterruptibly();
            throw new IllegalStateException("首页不可用");
        });
        launch();
        controller.pause().stop().destroy();
        answer.release();
        // Waits until HttpUtils reports no pending requests, meaning the late failure was handed
        // back and finished.
        waitFor(() -> HttpUtils.pending() == 0);
    }

    /** A keyword's goods list gets goods from the server; a web page is one the server serves. */
    private static void assertShowsSomething(Intent next) throws Exception {
        // Keyword intents are opened for real and must load more rows than their header and footer
        // views; url intents must answer HTTP 200; an intent with neither extra is accepted as it
        // is.
        if (next.hasExtra("keyword")) {
            ListView goods = ((PullToRefreshListView) Robolectric.buildActivity(GoodsListActivity.class, next).setup().get()
                    .findViewById(R.id.lvGoods)).getRefreshableView();
            waitFor(() -> goods.getAdapter().getCount() > goods.getHeaderViewsCount() + goods.getFooterViewsCount());
        } else if (next.hasExtra("url")) {
            assertEquals(200, ((HttpURLConnection) new URL(next.getStringExtra("url")).openConnection()).getResponseCode());
        }
    }

    @Test
    public void servicesGridOpensTheTopUpScreensAndTheNotOpenPage() {
        MainActivity main = launch();
        tap(main, R.id.main_LinearLayout_bottom_service);
        // The services title lives in the root view's shared title bar, so it is looked up from
        // the grid's root view.
        assertEquals("服务", text(main.findViewById(R.id.services_ReheightGridView_gridView).getRootView(), R.id.title_TextView_title));
        ReheightGridView grid = main.findViewById(R.id.services_ReheightGridView_gridView);
        // Sixteen service cells; only the first five positions are checked against their screens.
        assertEquals(16, grid.getAdapter().getCount());
        Class<?>[] opens = {MobileRechargeActivity.class, OilRechargeActivity.class, GameRechargeActivity.class,
                NotOpenFunctionActivity.class, NotOpenFunctionActivity.class};
        for (int i = 0; i < opens.length; i++) {
            // A null view is enough for performItemClick here; the position alone decides which
            // screen opens.
            grid.performItemClick(null, i, i);
            assertOpened(main, opens[i]);
        }
    }

    @Test
    public void categoriesTabListsTheServersFirstLevelAndGoesOn() {
        MainActivity main = launch();
        tap(main, R.id.main_LinearLayout_bottom_classification);
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.classificationOne_ListView_classList)).getRefreshableView();
        // First-level classes are those whose gc_parent_id is 0, and the list must show exactly
        // that many data rows beside its headers and footers.
        int firstLevel = mall.findAll("goods_class", "gc_parent_id", "0").size();
        waitFor(() -> list.getAdapter().getCount() == firstLevel + list.getHeaderViewsCount() + list.getFooterViewsCount());
        // 数码 has sub-categories: it opens the second level
        int row = list.getHeaderViewsCount();
        list.performItemClick(null, row, 0);
        Intent next = started(main);
        assertEquals(ClassificationTwoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("gc_id"));
        assertEquals("数码", next.getStringExtra("gc_name"));
        // 食品 has none: it opens its goods
        list.performItemClick(null, row + 2, 0);
        next = started(main);
        assertEquals(GoodsListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("gc_id"));

        // the server's error reply is shown
        mall.route("goods_class/", req -> Mall.error("分类暂不可用"));
        tap(launch(), R.id.main_LinearLayout_bottom_classification);
        assertTrue(alertMessage().contains("分类暂不可用"));
    }

    @Test
    public void accountTabShowsTheMemberAndOpensItsPages() throws Exception {
        MenberUtils.init().saveMemberInfo("buyer", "k-buyer-0001", "1");
        MainActivity main = launch();
        // One unread chat message is stored before the tab opens, so the badge starts at 1+.
        unreadFrom("lisi", main);
        tap(main, R.id.main_LinearLayout_bottom_account);
        waitFor(() -> text(main, R.id.account_TextView_Name).length() > 0);
        assertEquals("1+", text(main, R.id.account_TextView_information_num));
        // a new chat message is counted as it arrives
        unreadFrom("lisi", main);
        // The new-message broadcast makes the tab count again, now finding the second stored
        // message, which moves the badge from 1+ to 2+.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.meltavel.view.newmsg"));
        waitFor(() -> text(main, R.id.account_TextView_information_num).equals("2+"));
        JsonObject member = mall.find("members", "key", "k-buyer-0001");
        assertEquals(member.get("member_name").getAsString(), text(main, R.id.account_TextView_Name));
        assertEquals("积分:" + member.get("member_points").getAsString(), text(main, R.id.account_TextView_integral));
        assertTab(main, R.id.main_TextView_bottom_account, R.id.main_ImageView_bottom_account, true, R.drawable.icon_account_check);

        // Each row holds the view to tap, the screen it must start, and the extra's name and
        // value, or nulls where no extra is checked; values are boxed, so 10 must match an Integer
        // extra and "shop" a String one.
        Object[][] rows = {{R.id.account_LinearLayout_topay, OrderListActivity.class, "stateCode", 10},
                {R.id.account_LinearLayout_toReceive, OrderListActivity.class, "stateCode", 30},
                {R.id.account_LinearLayout_toComment, OrderListActivity.class, "stateCode", 50},
                {R.id.account_RelativeLayout_all_order, OrderListActivity.class, null, null},
                {R.id.liCoupon, CollectionActivity.class, "type", "shop"},
                {R.id.liGiftCard, CollectionActivity.class, "type", "goods"},
                {R.id.liWallet, TourRecordActivity.class, null, null},
                {R.id.account_RelativeLayout_assets, AssetsListActivity.class, null, null},
                {R.id.account_LinearLayout_balance, MyAssetsActivity.class, "type", 0},
                {R.id.account_LinearLayout_aftersale, AfterSaleServiceActivity.class, null, null},
                {R.id.account_CircularImage_userImg, MenberManagerActivity.class, null, null}};
        for (Object[] row : rows) {
            tap(main, (Integer) row[0]);
            Intent next = started(main);
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            if (row[2] != null) {
                assertEquals(row[3], next.getExtras().get((String) row[2]));
            }
        }
    }

    private static void unreadFrom(String name, Context context) throws Exception {
        // An unread message of type 0 to buyer, saved in the local database, which is where the
        // account tab's unread count reads from.
        RosterMessageEntity message = new RosterMessageEntity();
        message.setFromName(name);
        message.setToName("buyer");
        message.setMessage("在吗");
        message.setType("0");
        message.setTime("2024-05-01 10:00:00");
        message.setRead(false);
        DBUtils.getInstance(context).saveRosterMessage(message, context);
    }

    @Test
    public void accountTabShowsTheServersErrorAndGoesHomeAfterLogout() throws Exception {
        MenberUtils.init().saveMemberInfo("buyer", "k-expired", "1");
        MainActivity main = launch();
        tap(main, R.id.main_LinearLayout_bottom_account);
        String error;
        // The expected error is read straight from the member endpoint for the expired key, so the
        // alert is compared with the server's own text rather than a fixed string.
        try (InputStream in = new URL("http://www.shop.example/mobile/index.php?act=member_index&key=k-expired").openStream()) {
            error = com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject()
                    .getAsJsonObject("datas").get("error").getAsString();
        }
        assertEquals(error, alertMessage());
        assertEquals("", text(main, R.id.account_TextView_Name));
        // with no member the avatar opens no profile
        tap(main, R.id.account_CircularImage_userImg);
        // With no member loaded, the avatar opens nothing.
        assertNull(started(main));
        // logged out meanwhile: coming back to the account tab goes to the home tab
        alert().dismiss();
        MenberUtils.init().clearMemberInfo();
        // Pausing and resuming runs onResume with no member saved; idling the main looper lets the
        // posted tab switch run before the checks.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main, R.id.home_PullToRefreshScrollView_refreshScrollView));
        assertTab(main, R.id.main_TextView_bottom_home, R.id.main_ImageView_bottom_home, true, R.drawable.icon_home_check);
        assertTab(main, R.id.main_TextView_bottom_account, R.id.main_ImageView_bottom_account, false, R.drawable.icon_account);

        // the app closed before the member's reply: the reply finds no screen to show on
        MenberUtils.init().saveMemberInfo("buyer", "k-expired", "1");
        MainActivity closed = launch();
        // The tap and the destroy happen while holding the lock on mall, so any mall code that
        // synchronizes on the same object waits until the activity is gone.
        synchronized (mall) {
            tap(closed, R.id.main_LinearLayout_bottom_account);
            controller.pause().stop().destroy();
        }
        // Waits for the held reply to be delivered, then idles the looper so its callback runs
        // against the destroyed activity.
        waitFor(() -> HttpUtils.pending() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void versionCheckAsksOnlyWhenTheServerHasANewerOneAndCancelDownloadsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        VersionUtils.init().saveUpdate(true);
        JsonObject newest = mall.find("app_versions", "version_code", "2");
        // Removing version code 2 leaves the server with no newer version; the finally block
        // restores it for the second launch and other tests.
        mall.list("app_versions").remove(newest);
        try {
            launch();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // The only dialog seen must close by itself and is not an AlertDialog, so no update
            // question was asked.
            assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        } finally {
            mall.list("app_versions").add(newest);
        }
        launch();
        // Clears services started by the launch, such as location, so any service seen next can
        // only come from the dialog.
        shadowOf(app).clearStartedServices();
        AlertDialog ask = alert();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        // Cancel leaves the dialog closed and no service started, so nothing is downloaded.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void selfUpdateAsksThenDownloadsThePackageAndHandsItToTheInstaller() throws Exception {
        VersionUtils.init().saveUpdate(true);
        MainActivity main = launch();
        AlertDialog ask = alert();
        assertEquals(main.getString(R.string.main_updateVersion_tip), alertMessage());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download service is started from the positive button, possibly after the main thread
        // has moved on, hence the wait.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        String url = update.getStringExtra("downPath");
        assertEquals("http://api.shop.example/app/meltavel-1.1.apk", url);

        // The package bytes are fetched once up front; the /app/ path is then replaced to serve
        // those same bytes only once the semaphore is released.
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            in.transferTo(served);
        }
        // the package is held back until its notification has been tapped, so the tap comes while it downloads
        Semaphore held = new Semaphore(0);
        mall.path("/app/", req -> {
            held.acquireUninterruptibly();
            return new Mall.Raw("application/vnd.android.package-archive", served.toByteArray());
        });
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
        // its notification tapped while it downloads: one download still
        service.startCommand(0, 2);
        // Two permits, so even if a second download reached the path it would not block forever;
        // the checks below then require a single install.
        held.release(2);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The installer activity starting marks the end of the download.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // the download ran to its end: the last progress it reported is 100
        List<ShadowLog.LogItem> steps = ShadowLog.getLogsForTag("======");
        assertEquals("100", steps.get(steps.size() - 1).msg);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File(Config.INSTALLPATH).getPath(), install.getData().getPath());
        // After the install the service has stopped itself and left no notification, and the file
        // at Config.INSTALLPATH holds exactly the served bytes, compared as ISO-8859-1 text, which
        // maps every byte to one char.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(new String(served.toByteArray(), "ISO-8859-1"),
                new String(Files.readAllBytes(new File(Config.INSTALLPATH).toPath()), "ISO-8859-1"));
        shadowOf(Looper.getMainLooper()).idle();
        // No second installer start after idling: the tap during the download did not lead to
        // another download.
        assertNull(shadowOf(app).getNextStartedActivity());

        // a package the server lacks, or a restart with no intent: the service stops, no notification left
        UpdateService missing = Robolectric.buildService(UpdateService.class,
                new Intent(update).putExtra("downPath", "http://api.shop.example/none.apk")).create().startCommand(0, 1).get();
        UpdateService restarted = Robolectric.buildService(UpdateService.class).create().get();
        // Called directly with a null intent, as on a restart without one; the service must stop
        // rather than keep running.
        restarted.onStartCommand(null, 0, 1);
        waitFor(() -> shadowOf(missing).isStoppedBySelf() && shadowOf(restarted).isStoppedBySelf());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void locationFromTheProviderIsStoredAfterStart() {
        MainActivity main = launch();
        Application app = RuntimeEnvironment.getApplication();
        // The launch itself started the location service; its intent is used to build the service
        // under test.
        Intent locate = shadowOf(app).getNextStartedService();
        assertEquals(LocationSvc.class.getName(), locate.getComponent().getClassName());
        ServiceController<LocationSvc> service = Robolectric.buildService(LocationSvc.class, locate).create().startCommand(0, 1);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9088);
        here.setLongitude(116.3975);
        // The simulated GPS location is delivered through the LocationManager, and the looper is
        // idled so the listener runs before the stored values are read.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("39.9088", VersionUtils.init().getLAL());
        assertEquals("116.3975", VersionUtils.init().getLON());
        // After storing latitude and longitude as strings in VersionUtils, the service stops
        // itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
