/*
 * Tests the settings screens against the shared local backend: clearing the cache and logging out,
 * account safety with QQ and phone binding, the blacklist, feedback and the about page. setUp
 * takes the server from Host, prepares the phone and gives UMShareAPI fixed QQ and WeChat uids for
 * the third-party bind flows. Helpers wait for the next started activity intent, a toast or a
 * TextView's text, and open a settings entry. row() lays a RecyclerView out at a fixed size so its
 * view holders exist. call() reaches the backend directly with OkHttp under the stored token, to
 * check server state the UI does not show.
 */
package cn.galvivel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.galvivel.android.common.Constants;
import cn.galvivel.android.model.user.UserDao;
import cn.galvivel.android.ui.activity.login.BaseWebActivity;
import cn.galvivel.android.ui.activity.login.BindPhoneActivity;
import cn.galvivel.android.ui.activity.login.OneKeyLoginActivity;
import cn.galvivel.android.ui.activity.mine.AboutActivity;
import cn.galvivel.android.ui.activity.setting.AccountSafetyActivity;
import cn.galvivel.android.ui.activity.setting.BlackListActivity;
import cn.galvivel.android.ui.activity.setting.FeedBackActivity;
import cn.galvivel.android.ui.activity.setting.SettingActivity;
import cn.galvivel.android.ui.activity.wallet.withdraw.WithDrawActivity;
import cn.galvivel.android.ui.popup.UpdateAppPopup;
import server.BackendServer;

/** Jobs 64–69: settings, account safety, binding a phone, blacklist, feedback, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = Host.server();
        Host.phone();
        app = RuntimeEnvironment.getApplication();
        // Job 65 changes the QQ uid to bind a new account, and the bound row then shows "user-"
        // plus that uid.
        UMShareAPI.qqUid = "qq-uid-1";
        UMShareAPI.wxUid = "wx-uid-1";
    }

    // ------------------------------------------------------------------ helpers

    private Intent started(long ms) {
        // The one-element array lets the lambda store the intent. getNextStartedActivity takes the
        // intent off the queue, and the result is null if nothing starts in time.
        Intent[] out = new Intent[1];
        Host.waitUntil(() -> (out[0] = shadowOf(app).getNextStartedActivity()) != null, ms);
        return out[0];
    }


    /**
     * Polls the latest toast for up to 4 seconds and accepts any toast that contains the part.
     */
    private static boolean toastHas(String part) {
        return Host.waitUntil(() -> Host.toast().contains(part), 4000);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean textBecomes(Activity a, int id, String want) {
        return Host.waitUntil(() -> want.equals(text(a, id)), 5000);
    }

    private Activity settings() {
        return Host.launch(new Intent(app, SettingActivity.class));
    }

    /** Opens a settings entry and returns the screen it started. */
    private Activity open(int entry) {
        settings().findViewById(entry).performClick();
        return Host.next(4000);
    }

    private static View row(RecyclerView rv, int position) {
        // Waits until the adapter holds more than position items. The RecyclerView then gets an
        // exact 1080 by 1920 layout so view holders are bound, because without a layout
        // findViewHolderForAdapterPosition has nothing to return.
        Host.waitUntil(() -> ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() > position, 5000);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private String call(String method, String path) throws Exception {
        // The stored user token goes in the Authorized-Key header. GET carries no body, while
        // every other method gets an empty one because OkHttp rejects POST without a body.
        Request request = new Request.Builder().url(server.baseUrl() + path)
                .header("Authorized-Key", UserDao.INSTANCE.getUserToken())
                .method(method, method.equals("GET") ? null : RequestBody.create(null, new byte[0])).build();
        // try-with-resources closes the response after its body has been read.
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    // ------------------------------------------------------------------ job 64

    /** Job 64: the cache size shows and clears; a girl's logout turns auto-accept off, logs out, back to login. */
    @Test
    public void job64_settings_clearCache_girlLogoutStopsAutoAccept() throws Exception {
        Host.loginAs(server, 1001, 0);
        // 300 KB written into the cache dir makes the size label show a non-zero KB value.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "pictures.bin"))) {
            out.write(new byte[300 * 1024]);
        }
        Activity setting = settings();
        String before = text(setting, R.id.tv_clear_cache);
        assertTrue(before, before.endsWith("KB") && !before.startsWith("0"));
        setting.findViewById(R.id.tv_clear_cache).performClick();
        // The label reads 0K right after the click, with no wait, and the file must be gone.
        assertEquals("0K", text(setting, R.id.tv_clear_cache));
        assertFalse(new File(app.getCacheDir(), "pictures.bin").exists());

        // The token is kept, so after logout it can be sent again to prove the server ended the
        // session with a 401.
        String token = UserDao.INSTANCE.getUserToken();
        setting.findViewById(R.id.tv_exit_login).performClick();
        assertEquals(OneKeyLoginActivity.class.getName(), started(8000).getComponent().getClassName());
        // User 1001 logged in with 0 is the girl. Her logout must send enabled=false before
        // user/logout.
        assertEquals("false", server.lastRequest("callme/enable_auto_accept").get("enabled").getAsString());
        assertNotNull(server.lastRequest("user/logout"));
        assertTrue(UserDao.INSTANCE.getUserToken() == null || UserDao.INSTANCE.getUserToken().isEmpty());
        assertNull(UserDao.INSTANCE.loginUserInfo());
        UserDao.INSTANCE.setUserToken(token);
        assertTrue(call("GET", "user/profile/summary").contains("\"code\":401"));
    }

    /** Job 64: a man's logout skips the auto-accept switch. */
    @Test
    public void job64_settings_manLogoutSkipsAutoAccept() {
        // User 1006 logged in with 1 is a man, so no auto-accept request may be sent.
        Host.loginAs(server, 1006, 1);
        settings().findViewById(R.id.tv_exit_login).performClick();
        assertEquals(OneKeyLoginActivity.class.getName(), started(8000).getComponent().getClassName());
        assertNull(server.lastRequest("callme/enable_auto_accept"));
    }

    // ------------------------------------------------------------------ job 65, 66

    /** Job 65: bound phone shown; binding QQ refreshes the row; a QQ already bound elsewhere is refused. */
    @Test
    public void job65_accountSafety_bindQq_refreshes_takenQqRefused() {
        Host.loginAs(server, 1005, 1);
        Activity safety = open(R.id.tv_account_security);
        assertEquals(AccountSafetyActivity.class, safety.getClass());
        assertTrue(textBecomes(safety, R.id.tv_phone_number, "13900000001"));
        assertEquals(app.getString(R.string.not_bind), text(safety, R.id.tv_qq));
        assertEquals(app.getString(R.string.not_bind), text(safety, R.id.tv_wx));

        // The phone is already bound, so this click must start nothing; that is checked after the
        // QQ flow.
        safety.findViewById(R.id.ll_phone_number).performClick();
        UMShareAPI.qqUid = "qq-bind-5";
        safety.findViewById(R.id.ll_qq).performClick();
        assertTrue(textBecomes(safety, R.id.tv_qq, "user-qq-bind-5"));
        assertTrue(toastHas("绑定成功"));
        assertNull("a bound phone opened binding", shadowOf(app).getNextStartedActivity());

        // A second user tries to bind the same QQ uid, which the server already gave to 1005.
        Host.loginAs(server, 1006, 1);
        Activity other = Host.launch(new Intent(app, AccountSafetyActivity.class));
        other.findViewById(R.id.ll_qq).performClick();
        assertTrue(toastHas("该账号已绑定其他用户"));
        assertEquals(app.getString(R.string.not_bind), text(other, R.id.tv_qq));
    }

    /** Job 66: a user without a phone binds one with its SMS code; an empty code is refused; the row refreshes; 去提现 opens. */
    @Test
    public void job66_bindPhone_emptyCodeRefused_boundAndRefreshed() {
        // The null phone makes a user with no bound phone, whose row must read not bound.
        int user = server.createUser(null, 1, true, 0, 0);
        Activity main = MineJobsTest.meTab(server, user, 1);
        Activity safety = Host.launch(new Intent(app, AccountSafetyActivity.class));
        assertTrue(textBecomes(safety, R.id.tv_phone_number, app.getString(R.string.not_bind)));
        safety.findViewById(R.id.ll_phone_number).performClick();
        // The binding request is caught as an intent and launched by hand, so its result can be
        // delivered back to the safety screen below.
        Intent request = started(3000);
        Activity bind = Host.launch(request);
        assertEquals(BindPhoneActivity.class, bind.getClass());

        ((EditText) bind.findViewById(R.id.edt_phone)).setText("13911112222");
        bind.findViewById(R.id.tv_send_code).performClick();
        assertTrue(Host.waitUntil(() -> server.lastSmsCode("13911112222") != null, 5000));
        // Submitting without a code must show the toast and send no bind request.
        bind.findViewById(R.id.tv_login).performClick();
        assertTrue(toastHas(app.getString(R.string.please_input_code)));
        assertNull(server.lastRequest("user/bind_mobile"));

        ((EditText) bind.findViewById(R.id.edt_code)).setText(server.lastSmsCode("13911112222"));
        bind.findViewById(R.id.tv_login).performClick();
        assertTrue(Host.waitUntil(bind::isFinishing, 5000));
        // Gives the bind screen's result code and intent to the safety screen as the answer to
        // request, and that answer refreshes the phone row.
        shadowOf(safety).receiveResult(request, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertTrue(textBecomes(safety, R.id.tv_phone_number, "13911112222"));
        // the bound phone is kept on the stored user: 我的 › 去提现 now opens the withdraw page
        assertEquals(WithDrawActivity.class, MineJobsTest.open(main, R.id.ll_person_withdraw).getClass());
    }

    // ------------------------------------------------------------------ job 67, 68, 69

    /** Job 67: the blocked users are listed, newest first; unblocking one removes its row and the block. */
    @Test
    public void job67_blacklist_listsAndUnblocks() throws Exception {
        Host.loginAs(server, 1005, 1);
        // Blocks two users directly through the API. Newest first puts 1003, blocked last, in row
        // 0.
        call("POST", "user/blacklist?black_user_id=1001");
        call("POST", "user/blacklist?black_user_id=1003");
        Activity list = open(R.id.tv_black_list);
        assertEquals(BlackListActivity.class, list.getClass());
        RecyclerView rv = list.findViewById(R.id.rv_gift);
        assertEquals("糖糖", ((TextView) row(rv, 0).findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("小雅", ((TextView) row(rv, 1).findViewById(R.id.tv_user_name)).getText().toString());

        row(rv, 0).findViewById(R.id.tv_remove).performClick();
        assertTrue(Host.waitUntil(() -> ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == 1, 5000));
        String left = call("GET", "user/blacklist?page=1");
        assertTrue(left, left.contains("小雅") && !left.contains("糖糖"));
    }

    /** Job 67: a long blacklist loads its next page; two rows removed at once both leave. */
    @Test
    public void job67_blacklist_nextPageAndQuickRemoves() throws Exception {
        Host.loginAs(server, 1005, 1);
        // Eleven new users with phones "1370000" plus a four-digit index: i = 3 gives
        // "13700000003". All eleven are blocked.
        for (int i = 0; i < 11; i++) {
            call("POST", "user/blacklist?black_user_id=" + server.createUser("1370000" + String.format("%04d", i), 0, true, 2, 0));
        }
        Activity list = open(R.id.tv_black_list);
        RecyclerView rv = list.findViewById(R.id.rv_gift);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        // Binding the tenth row reaches the end of the first page. The total must then grow to 11,
        // which needs the second page.
        row(rv, 9);
        assertTrue("page 2", Host.waitUntil(() -> adapter.getData().size() == 11, 5000));

        // The two removes are clicked back to back, without waiting for the first answer.
        row(rv, 0).findViewById(R.id.tv_remove).performClick();
        row(rv, 1).findViewById(R.id.tv_remove).performClick();
        assertTrue(Host.waitUntil(() -> adapter.getData().size() == 9, 5000));
        // The wait always runs its full half second, so both removal requests settle before the
        // server list is read.
        Host.waitUntil(() -> false, 500);
        String left = call("GET", "user/blacklist?page=1");
        // Every row left on screen must still be blocked on the server; the quotes make the match
        // a whole name.
        for (int i = 0; i < 9; i++) {
            String name = ((TextView) row(rv, i).findViewById(R.id.tv_user_name)).getText().toString();
            assertTrue(name + " is still blocked", left.contains("\"" + name + "\""));
        }
    }

    /** Job 68: empty feedback is refused; written feedback is sent and the page closes. */
    @Test
    public void job68_feedback_emptyRefused_sentAndClosed() {
        Host.loginAs(server, 1006, 1);
        Activity feedback = open(R.id.tv_feedback_suggestion);
        assertEquals(FeedBackActivity.class, feedback.getClass());
        ((EditText) feedback.findViewById(R.id.edt_feedback)).setText("   ");
        feedback.findViewById(R.id.tv_submit_feedback).performClick();
        assertTrue(toastHas(app.getString(R.string.hint_input_feedback)));
        assertNull(server.lastRequest("feedback/submit"));

        ((EditText) feedback.findViewById(R.id.edt_feedback)).setText("视频通话有回声");
        // The counter shows length over 200, and the text is 7 characters long.
        assertEquals("7/200", text(feedback, R.id.tv_input_num));
        feedback.findViewById(R.id.tv_submit_feedback).performClick();
        assertTrue(Host.waitUntil(feedback::isFinishing, 5000));
        assertEquals("视频通话有回声", server.lastRequest("feedback/submit").get("content").getAsString());
        assertTrue(toastHas("感谢您的反馈"));
    }

    /** Job 69: version shown; a newer version offers the update, the same one says latest; rate; agreement. */
    @Test
    public void job69_about_versionUpdateRateAgreement() {
        Host.loginAs(server, 1006, 1);
        Activity about = open(R.id.tv_about_app);
        assertEquals(AboutActivity.class, about.getClass());
        assertEquals("美颜版 1.0.0", text(about, R.id.tv_app_version));

        // The server's latest version starts equal to the app's, so the check only says the app is
        // up to date.
        about.findViewById(R.id.tv_check_update).performClick();
        assertTrue(toastHas("当前已经是最新版本"));
        server.setLatestVersion("10.0", false); // newer than 1.0.0, though both read "100" without their dots
        about.findViewById(R.id.tv_check_update).performClick();
        ViewGroup content = about.findViewById(android.R.id.content);
        // The update popup is added as the last child of the content view.
        assertTrue(Host.waitUntil(() -> content.getChildAt(content.getChildCount() - 1) instanceof UpdateAppPopup, 5000));
        assertTrue(Host.texts(content.getChildAt(content.getChildCount() - 1)).contains("10.0"));

        about.findViewById(R.id.tv_give_five).performClick();
        Intent rate = started(2000);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rating intent opens the store details page for the app's package.
        assertTrue(rate.getDataString(), rate.getDataString().contains("details?id=cn.galvivel.android"));

        about.findViewById(R.id.tv_user_agreement).performClick();
        Intent page = started(2000);
        assertEquals(BaseWebActivity.class.getName(), page.getComponent().getClassName());
        // The agreement and the privacy policy both open the web screen with their URL in
        // extra_url.
        assertEquals(Constants.URL_AGREEMENT, page.getStringExtra("extra_url"));
        about.findViewById(R.id.tv_privacy_policy).performClick();
        assertEquals(Constants.URL_POLICY, started(2000).getStringExtra("extra_url"));
    }
}
