/*
 * Robolectric tests drive a logged-in user's Me tab and the screens it opens against a
 * BackendServer, and check both what those screens show and what the server stored. Other users'
 * actions are seeded first through api(). main() then launches the splash screen and waits for the
 * main screen to settle. The helpers tap controls and poll for results through Host.waitUntil with
 * millisecond limits. Lists are read through the BRVAH adapter's data instead of laid-out views,
 * and a row is scrolled into place before it is tapped.
 */
package cn.galvivel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.meihu.beautylibrary.MHSDK;
import com.tencent.imsdk.TIMManager;

import java.util.function.Predicate;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.galvivel.android.model.user.UserDao;
import cn.galvivel.android.ui.activity.MainActivity;
import cn.galvivel.android.ui.activity.SplashActivity;
import cn.galvivel.android.ui.activity.login.BindPhoneActivity;
import cn.galvivel.android.ui.activity.mine.ChargeSettingActivity;
import cn.galvivel.android.ui.activity.mine.PersonGiftActivity;
import cn.galvivel.android.ui.activity.mine.ReceiveCommentActivity;
import cn.galvivel.android.ui.activity.mine.WhoSeeMeActivity;
import cn.galvivel.android.ui.beauty.MHBeautyActivity;
import cn.galvivel.android.ui.popup.NobleChargePopup;
import server.BackendServer;

/** Jobs 37, 45–49: the Me tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MineJobsTest {

    /**
     * Backend fixture from Host.server(); tests seed users and data through it and read back the
     * last request sent to a path with lastRequest.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = Host.server();
        Host.phone();
        // reset() runs before every test step, so a token, VIP level or IM login left by an
        // earlier test cannot satisfy the settle check in main() before the new user's data
        // arrives.
        reset();
    }

    /** Static app state that outlives one test. */
    static void reset() {
        UserDao.INSTANCE.setUserToken(null);
        // A null VIP level matters because main() treats a non-null level as one sign that the new
        // login has finished.
        UserDao.INSTANCE.setUserVipLevel(null);
        UserDao.INSTANCE.setGiftInfoStr(null);
        UserDao.INSTANCE.setEnableSeeMe(false);
        UserDao.INSTANCE.setEnableSeeHe(false);
        UserDao.INSTANCE.setEnableDisturb(false);
        // main() waits for a non-empty IM login user, so the previous user must be logged out
        // here.
        TIMManager.getInstance().logout(null);
    }

    // ------------------------------------------------------------------ helpers (shared with ProfileJobsTest)

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** One call to the backend as another user (what their own app would send). */
    static String api(BackendServer s, int userId, String method, String path) {
        // The token from s.tokenOf(userId) goes in the Authorized-Key header, so the server acts
        // for that user; path is appended to baseUrl, e.g. "user/profile/home?user_id=1005".
        Request.Builder b = new Request.Builder().url(s.baseUrl() + path).header("Authorized-Key", s.tokenOf(userId));
        // OkHttp requires a body for POST, so any non-GET method gets an empty one; the data
        // itself travels in the query string, as in "gift/present?user_id=1002&gift_id=3&qty=2".
        if (!method.equals("GET")) b.method(method, RequestBody.create(null, new byte[0]));
        // The body is returned whatever the status code; the IOException is rethrown unchecked so
        // callers need no throws clause.
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return r.body().string();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logged in, the app's main screen once the profile, VIP level and IM login have come in. */
    static Activity main(BackendServer s, int userId, int gender) {
        Host.loginAs(s, userId, gender);
        // The splash screen is started as a launcher intent, and the next activity within 8000 ms
        // must be MainActivity.
        Host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), SplashActivity.class));
        Activity main = Host.next(8000);
        assertEquals(MainActivity.class, main.getClass());
        // All three signals must hold within 10000 ms: VIP level, profile name and IM login user;
        // later assertions read views filled from them.
        assertTrue("main did not settle", Host.waitUntil(() -> UserDao.INSTANCE.getUserVipLevel() != null
                && UserDao.INSTANCE.loginUserInfo().getName() != null
                && !TIMManager.getInstance().getLoginUser().isEmpty(), 10000));
        return main;
    }

    /** The main screen on its Me tab. */
    static Activity meTab(BackendServer s, int userId, int gender) {
        Activity main = main(s, userId, gender);
        // The Me tab is opened by its bottom button; the see-me switch appearing is taken as the
        // sign that the tab's layout is in place.
        main.findViewById(R.id.fl_main_mine).performClick();
        assertTrue(Host.waitUntil(() -> main.findViewById(R.id.sw_don_see) != null, 3000));
        return main;
    }

    /** Taps a control and launches the activity it starts. */
    static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        // Host.next waits up to 5000 ms for the activity the click started; a null result fails
        // with "nothing opened".
        Activity next = Host.next(5000);
        assertNotNull("nothing opened", next);
        return next;
    }

    static boolean textIs(Activity a, int id, String text) {
        View v = a.findViewById(id);
        // Returns false instead of throwing when the view is missing or not a TextView, so it can
        // be polled before the view exists.
        return v instanceof TextView && text.equals(((TextView) v).getText().toString());
    }

    static String text(Activity a, int id) {
        // Unlike textIs, this casts directly and fails if the view is absent.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The first view under root showing exactly this text. */
    static View withText(View root, String text) {
        // Depth-first, parent before children; the match must be exact, visibility is not checked,
        // and null means no match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The first view of that class under root. */
    static <T> T find(View root, Class<T> cls) {
        // Only shown views match, so a hidden instance of the class is skipped and the search goes
        // on into deeper children.
        if (cls.isInstance(root) && root.isShown()) return cls.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = find(((ViewGroup) root).getChildAt(i), cls);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** A shown popup of that class over the activity (waits for it). */
    static <T> T popup(Activity a, Class<T> cls) {
        // A one-element array lets the lambda hand out its last find result; the waitUntil outcome
        // is ignored because the assertion below reports failure with the screen's texts and the
        // last toast.
        Object[] found = new Object[1];
        ViewGroup content = a.findViewById(android.R.id.content);
        Host.waitUntil(() -> (found[0] = find(content, cls)) != null, 3000);
        assertNotNull(cls.getSimpleName() + " not shown over " + a + ": " + Host.texts(content) + " toast: " + Host.toast(), found[0]);
        return cls.cast(found[0]);
    }

    /** Number of rows of a BRVAH list. */
    static int rows(RecyclerView rv) {
        // Counts the adapter's data, so rows that are off-screen or not yet laid out are included.
        return ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size();
    }

    /** Taps the first row of a BRVAH list whose item matches. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void tapRow(RecyclerView rv, Predicate<Object> which) {
        BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
        int pos = -1;
        // The loop condition stops at the first match, since pos becomes non-negative.
        for (int i = 0; i < adapter.getData().size() && pos < 0; i++) if (which.test(adapter.getData().get(i))) pos = i;
        assertTrue("no such row", pos >= 0);
        // Copied into a final local for the lambda below.
        int at = pos;
        // A view holder exists only for a laid-out row, so the list scrolls first and waits up to
        // 2000 ms before clicking.
        rv.scrollToPosition(at);
        Host.waitUntil(() -> rv.findViewHolderForAdapterPosition(at) != null, 2000);
        rv.findViewHolderForAdapterPosition(at).itemView.performClick();
    }

    static void tapRow(RecyclerView rv, int index) {
        Object item = ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().get(index);
        // Matched by identity, so an equal but distinct item earlier in the list is not picked.
        tapRow(rv, o -> o == item);
    }


    static boolean toastShows(String part) {
        // Polls for up to 3000 ms for a toast containing the given part.
        return Host.waitUntil(() -> Host.toast().contains(part), 3000);
    }

    // ------------------------------------------------------------------ job 37

    /** Job 37: a VIP boy's Me tab shows coins, VIP, new-visitor and new-post badges; his see-me switch is stored. */
    @Test
    public void job37_meTab_balanceVipBadgesSwitchAndEntry() {
        // Two other users view 1005's profile before he logs in, giving the two new visitors
        // expected below.
        api(server, 1002, "GET", "user/profile/home?user_id=1005");
        api(server, 1003, "GET", "user/profile/home?user_id=1005");
        Activity main = meTab(server, 1005, 1);
        assertTrue(Host.waitUntil(() -> textIs(main, R.id.tv_boy_balance_coin, "500金币"), 5000));
        assertEquals("白银", text(main, R.id.tv_boy_vip_level));
        assertTrue(Host.waitUntil(() -> textIs(main, R.id.tv_seen_me_num, "2位新访客"), 3000));
        assertTrue("new-post badge", Host.waitUntil(() -> !text(main, R.id.tv_my_dynamic).isEmpty(), 3000));
        // Gender 1 hides the girl card.
        assertEquals(View.GONE, main.findViewById(R.id.card_person_girl_view).getVisibility());

        // For a boy the switch sets only the see-me flag and is sent to user/settings as
        // invisible_me.
        main.findViewById(R.id.sw_don_see).performClick();
        assertTrue(UserDao.INSTANCE.getEnableSeeMe());
        assertFalse(UserDao.INSTANCE.getEnableSeeHe());
        assertTrue(Host.waitUntil(() -> server.lastRequest("user/settings") != null, 3000));
        assertEquals("true", server.lastRequest("user/settings").get("invisible_me").getAsString());

        Activity seen = open(main, R.id.ll_seen_me);
        assertEquals(WhoSeeMeActivity.class, seen.getClass());
        assertEquals("2位新访客", text(seen, R.id.tv_seen_me_num));
        // Opening the list clears the badge on the main screen while the list screen shows the
        // count it was given.
        assertEquals("", text(main, R.id.tv_seen_me_num));
    }

    /** Job 37: a girl's switch is her see-him flag, sent as invisible_other; without a bound phone, withdraw binds one first. */
    @Test
    public void job37_meTab_girlSwitchAndWithdrawNeedsPhone() {
        int girl = server.createUser(null, 0, true, 2, 0);
        Activity main = meTab(server, girl, 0);
        // The charging setting entry shows for gender 0.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_charging_setting).getVisibility());
        main.findViewById(R.id.sw_don_see).performClick();
        assertTrue(UserDao.INSTANCE.getEnableSeeHe());
        assertFalse(UserDao.INSTANCE.getEnableSeeMe());
        assertTrue(Host.waitUntil(() -> server.lastRequest("user/settings") != null, 3000));
        assertEquals("true", server.lastRequest("user/settings").get("invisible_other").getAsString());

        // With no bound phone, withdraw leads to BindPhoneActivity.
        assertEquals(BindPhoneActivity.class, open(main, R.id.ll_person_withdraw).getClass());
    }

    // ------------------------------------------------------------------ jobs 45–49

    /** Job 45: the gifts a girl received, with their counts, in "我的礼物". */
    @Test
    public void job45_personGift_listsReceivedGifts() {
        // Two presents of gift 3 and one of gift 4, so the list has two rows: X2 and X1.
        api(server, 1005, "POST", "gift/present?user_id=1002&gift_id=3&qty=2");
        api(server, 1005, "POST", "gift/present?user_id=1002&gift_id=4&qty=1");
        Activity gifts = open(meTab(server, 1002, 0), R.id.tv_my_gift);
        assertEquals(PersonGiftActivity.class, gifts.getClass());
        RecyclerView rv = gifts.findViewById(R.id.rv_gift);
        assertTrue(Host.waitUntil(() -> rows(rv) == 2, 5000));
        assertTrue(Host.texts(rv).contains("爱心 | X2"));
        assertTrue(Host.texts(rv).contains("香水 | X1"));
        assertTrue(Host.texts(gifts.getWindow().getDecorView()).contains("我的礼物"));
    }

    /** Job 46: the ratings a girl received list their raters and tags; a row opens the rater's profile. */
    @Test
    public void job46_receiveComment_listsRatings() {
        // Only one rating is added here, yet two rows are expected, so one rating is already on
        // the server.
        api(server, 1006, "POST", "call/rating?user_id=1003&stars=4&tags=有趣,温柔");
        Activity comments = open(meTab(server, 1003, 0), R.id.tv_my_comment);
        assertEquals(ReceiveCommentActivity.class, comments.getClass());
        RecyclerView rv = comments.findViewById(R.id.recycler_comment);
        assertTrue(Host.waitUntil(() -> rows(rv) == 2, 5000));
        String texts = Host.texts(rv);
        assertTrue(texts, texts.contains("大伟") && texts.contains("有趣") && texts.contains("阿强"));
        // Row 0 is 1006's rating; the profile it starts is read from the Robolectric shadow's next
        // started intent without launching it.
        tapRow(rv, 0);
        Intent profile = shadowOf(app()).getNextStartedActivity();
        assertEquals(1006, profile.getIntExtra("extra_user_id", 0));
    }

    /** Job 47: a VIP sees who viewed him; the list marks the visits as seen. */
    @Test
    public void job47_whoSeeMe_vipSeesVisitors() {
        // Two visitors for VIP user 1005.
        api(server, 1002, "GET", "user/profile/home?user_id=1005");
        api(server, 1004, "GET", "user/profile/home?user_id=1005");
        Activity seen = open(meTab(server, 1005, 1), R.id.ll_seen_me);
        RecyclerView rv = seen.findViewById(R.id.rv_seen_me);
        assertTrue(Host.waitUntil(() -> rows(rv) == 2, 5000));
        String texts = Host.texts(rv);
        assertTrue(texts, texts.contains("Lily") && texts.contains("Vivian"));
        // The offer to buy privileges stays hidden for a VIP.
        assertEquals(View.GONE, seen.findViewById(R.id.tv_open_privileges).getVisibility());
        // Opening the list leaves the server reporting zero new visitors.
        assertTrue(api(server, 1005, "GET", "user/visitor/uninspect").contains("\"new_visitors\":0"));
        // Never true, so this is a fixed 500 ms pause in which any further paging request could
        // arrive.
        Host.waitUntil(() -> false, 500);
        // The last list request still asks for page 1, so no second page was fetched after the
        // last page.
        assertEquals("the last page ends paging", "1", server.lastRequest("user/visitor/list").get("page").getAsString());
    }

    /** Job 47: without VIP the visitors stay "神秘人" and the offer opens the VIP popup. */
    @Test
    public void job47_whoSeeMe_hiddenWithoutVip() {
        // One visitor for user 1006, who has no VIP.
        api(server, 1002, "GET", "user/profile/home?user_id=1006");
        Activity seen = open(meTab(server, 1006, 1), R.id.ll_seen_me);
        RecyclerView rv = seen.findViewById(R.id.rv_seen_me);
        assertTrue(Host.waitUntil(() -> rows(rv) == 1, 5000));
        assertTrue(Host.texts(rv).contains("神秘人"));
        assertFalse(Host.texts(rv).contains("Lily"));
        seen.findViewById(R.id.tv_open_privileges).performClick();
        // Fails unless a shown NobleChargePopup appears within 3000 ms.
        popup(seen, NobleChargePopup.class);
    }

    /** Job 48: a girl picks a price her glamour allows; a higher level's price is refused. */
    @Test
    public void job48_chargeSetting_priceByGlamour() {
        Activity charge = open(meTab(server, 1002, 0), R.id.ll_charging_setting);
        assertEquals(ChargeSettingActivity.class, charge.getClass());
        RecyclerView rv = charge.findViewById(R.id.recycler_charging_info);
        // Waits for the adapter and its four price rows.
        assertTrue(Host.waitUntil(() -> rv.getAdapter() != null && rows(rv) == 4, 5000));
        // Its result is ignored; the assertion below fails with the list's texts if the label
        // never appears.
        Host.waitUntil(() -> Host.texts(rv).contains("魅力值等级女神可选"), 2000);
        String texts = Host.texts(rv);
        assertTrue(texts, texts.contains("60金币/分钟") && texts.contains("魅力值等级女神可选"));

        // Row 3 needs a higher glamour level: a toast refuses it and the screen stays open.
        tapRow(rv, 3);
        assertTrue(toastShows("魅力等级不足"));
        assertFalse(charge.isFinishing());

        // Row 2 is allowed: the screen finishes, and both the local user and the server hold a
        // video price of 60.
        tapRow(rv, 2);
        assertTrue(Host.waitUntil(charge::isFinishing, 5000));
        assertEquals(60, UserDao.INSTANCE.loginUserInfo().getVideo_price());
        assertTrue(api(server, 1002, "GET", "user/setting/charge").contains("\"video_price\":60"));
    }

    /** Job 49: the beauty preview shows its panel over the camera; the SDK stays unlicensed; back closes it. */
    @Test
    public void job49_beautyPreview_panelUntilLicenceRefusal() {
        // User 1001, gender 0, opens the beauty screen from the Me tab.
        Activity beauty = open(meTab(server, 1001, 0), R.id.tv_beauty_settings);
        assertEquals(MHBeautyActivity.class, beauty.getClass());
        ViewGroup panel = beauty.findViewById(R.id.beauty_view_layout);
        String texts = Host.texts(panel);
        assertTrue(texts, texts.contains("美白") && texts.contains("浪漫"));
        // The beauty SDK reports no licence, yet its panel still shows its options.
        assertFalse(MHSDK.getInstance().isLicensed());
        withText(panel, "浪漫").performClick();
        // The back arrow finishes the activity at once, so isFinishing is checked without waiting.
        withText(panel, "‹").performClick();
        assertTrue(beauty.isFinishing());
    }
}
