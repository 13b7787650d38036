/*
 * Drives the app's login flows under Robolectric against a BackendServer that Host supplies. The
 * flows covered are the splash, the permission explainer, the one-key, QQ, WeChat and SMS logins,
 * routing by gender and verify state, profile completion, the verification form and its result
 * page, and the in-app web page. Each test opens a real screen and clicks its views. It then
 * checks which activity was started next, what the server last received through lastRequest, and
 * what UserDao stored. setUp resets UserDao's login state and the values the one-key and social
 * sign-ins will report, so no test depends on another's leftovers.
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
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.galvivel.android.common.Constants;
import cn.galvivel.android.model.user.UserDao;
import cn.galvivel.android.ui.activity.MainActivity;
import cn.galvivel.android.ui.activity.SplashActivity;
import cn.galvivel.android.ui.activity.login.AuthenticateResultActivity;
import cn.galvivel.android.ui.activity.login.BaseWebActivity;
import cn.galvivel.android.ui.activity.login.MobileLoginActivity;
import cn.galvivel.android.ui.activity.login.OneKeyLoginActivity;
import cn.galvivel.android.ui.activity.login.ProfileCompleteActivity;
import cn.galvivel.android.ui.activity.mine.EditAuthenticateActivity;
import cn.galvivel.android.ui.fragment.grabchat.SpeedChatFragment;
import cn.galvivel.android.ui.popup.ImageLabelPopup;
import cn.galvivel.android.ui.popup.PermissionPopup;
import cn.galvivel.android.utils.LitePalUtils;
import server.BackendServer;

/** Jobs 1–9: splash, permissions, the logins and their routing, profile, verification, web pages. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * The backend for this test, used to create users and to read the last request received on a
     * given path.
     */
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = Host.server();
        Host.phone();
        app = RuntimeEnvironment.getApplication();
        // Every test starts logged out; job03 and job05 rely on the token staying null or empty
        // after a refused login.
        UserDao.INSTANCE.setUserToken(null);
        UserDao.INSTANCE.setUserId(0);
        UserDao.INSTANCE.setServiceWechat("");
        // Girl style starts off, so the asserts in job04 and job06 that login or profile
        // completion turns it on are meaningful.
        UserDao.INSTANCE.setAppGirlStyle(false);
        // The phone number the one-key helper will report and the uids the QQ and WeChat sign-ins
        // return; tests overwrite them to choose which account logs in.
        PhoneNumberAuthHelper.nextPhone = "13800000000";
        UMShareAPI.qqUid = "qq-uid-1";
        UMShareAPI.wxUid = "wx-uid-1";
    }

    // ------------------------------------------------------------------ helpers

    /** The next activity the app started (not launched; Android's own permission dialog passed over), or null. */
    private Intent started(long ms) {
        // A one-element array lets the lambda keep the intent it last popped.
        Intent[] out = new Intent[1];
        // Each poll consumes the next started intent and skips one whose action is
        // REQUEST_PERMISSIONS, so a permission dialog started first does not end the wait. If
        // nothing else arrives in time, the last poll has stored null, which job03 asserts for a
        // refused token.
        Host.waitUntil(() -> (out[0] = shadowOf(app).getNextStartedActivity()) != null
                && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(out[0].getAction()), ms);
        return out[0];
    }

    private static String cls(Intent intent) {
        // A null intent gives null, so a failed wait shows up as a class-name mismatch in
        // assertEquals rather than a NullPointerException.
        return intent == null ? null : intent.getComponent().getClassName();
    }


    /**
     * Polls Host.toast() for up to 4000 ms, because toasts follow asynchronous server replies.
     */
    private static boolean toastHas(String part) {
        return Host.waitUntil(() -> Host.toast().contains(part), 4000);
    }

    /**
     * Sets the text directly on the EditText found by id; this works only for views that are
     * EditTexts.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Popups are added as children of android.R.id.content. The scan runs from the last child
     * backwards, so the most recently added popup of that type is returned, or null if none is
     * shown yet.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T popup(Activity a, Class<T> type) {
        ViewGroup content = a.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(content.getChildAt(i))) return (T) content.getChildAt(i);
        }
        return null;
    }

    /** Lays a list out and taps its row. */
    private static void clickRow(RecyclerView rv, int position) {
        // Waits until the adapter holds more than position items. It then measures and lays the
        // list out at 1080×1920, because a list that was never laid out has no view holders and
        // findViewHolderForAdapterPosition would return null.
        Host.waitUntil(() -> ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() > position, 5000);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * The one-key login screen is the entry point for every login test below.
     */
    private Activity oneKeyScreen() {
        return Host.launch(new Intent(app, OneKeyLoginActivity.class));
    }

    /** One-key login as the owner of that phone number; returns the screen the routing opened (not launched). */
    private Intent oneKeyLogin(String phone) {
        // The number must be set before the click, since the helper reports it when the login
        // runs.
        PhoneNumberAuthHelper.nextPhone = phone;
        click(oneKeyScreen(), R.id.tv_login);
        // Returns the routed screen's intent, or null when the login was refused and nothing was
        // started within 8000 ms.
        return started(8000);
    }

    /**
     * Writes a small fixed byte file into the cache directory; pickers in job07 hand back its
     * absolute path or file URI.
     */
    private File picture(String name) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 1, 2, 3, 4});
        }
        return f;
    }

    // ------------------------------------------------------------------ job 1, 2

    /** Job 1: a logged-in user goes from the splash, after the launch info is stored, to the main screen. */
    @Test
    public void job01_splash_loggedInUserGoesToMain() {
        // Logs in as user 1005 with gender 1, which job04 shows routes straight to main.
        Host.loginAs(server, 1005, 1);
        // Launched as a launcher MAIN intent, as a real app start would be.
        Host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class));
        Intent next = started(8000);
        assertEquals(MainActivity.class.getName(), cls(next));
        // The splash stores the launch info: the service WeChat, the chat-charge flag, and a push
        // port that must equal the server's comet port.
        assertEquals("kefu_standin", UserDao.INSTANCE.getServiceWechat());
        assertTrue(UserDao.INSTANCE.getEnableChatCharge());
        assertEquals(server.cometPort(), LitePalUtils.INSTANCE.loadPush().getPort());
    }

    /** Job 1: a launch the server refuses (the phone's clock an hour off) still goes on to the next screen. */
    @Test
    public void job01_splash_refusedLaunchStillGoesOn() {
        Host.loginAs(server, 1005, 1);
        // A service time offset of 3600 s puts the request an hour off, so the server refuses the
        // launch. lastRequest then proves the launch call was still made before routing.
        UserDao.INSTANCE.setServiceTimeDec(3600);
        Host.launch(new Intent(app, SplashActivity.class));
        assertEquals(MainActivity.class.getName(), cls(started(8000)));
        assertNotNull(server.lastRequest("launch_v2"));
    }

    /** Job 2: a missing permission shows the explainer; "allow" asks Android for them, then the login opens. */
    @Test
    public void job02_permissionPopup_allowRequestsThenContinues() {
        // Denying camera and microphone makes the splash's permission check fail, so the explainer
        // appears instead of routing.
        shadowOf(app).denyPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        // Without the bridge service bound, the AndPermission request cannot reach its bridge
        // activity and no request intent would be started.
        bindAndPermissionBridge();
        Activity splash = Host.launch(new Intent(app, SplashActivity.class));
        // The popup is added asynchronously, so its presence is polled before it is read.
        Host.waitUntil(() -> popup(splash, PermissionPopup.class) != null, 5000);
        PermissionPopup popup = popup(splash, PermissionPopup.class);
        assertNotNull("no permission popup", popup);
        String texts = Host.texts(popup);
        assertTrue(texts, texts.contains("打开相机才能使用视频通话") && texts.contains("打开麦克风才能语音"));
        // peekNextStartedActivity does not consume the intent, so nothing is lost for started()
        // later. Null here proves routing waits for the user's answer.
        assertNull("went on before the user answered", shadowOf(app).peekNextStartedActivity());

        // Allow starts AndPermission's bridge; that intent is built into a BridgeActivity so its
        // permission request can be answered by hand.
        popup.findViewById(R.id.tv_allow).performClick();
        Intent bridge = started(5000);
        assertNotNull("no permission request", bridge);
        Activity request = Robolectric.buildActivity(
                com.yanzhenjie.permission.bridge.BridgeActivity.class, bridge).setup().get();
        // The permissions the bridge actually requested are granted in the shadow and then
        // reported back through onRequestPermissionsResult.
        String[] asked = shadowOf(request).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains("android.permission.CAMERA"));
        shadowOf(app).grantPermissions(asked);
        // A new int array is all zeros, which equals PackageManager.PERMISSION_GRANTED for every
        // permission.
        int[] granted = new int[asked.length];
        request.onRequestPermissionsResult(shadowOf(request).getLastRequestedPermission().requestCode, asked, granted);
        // Only after the answer does the splash move on; with no user logged in, it goes to
        // one-key login.
        assertEquals(OneKeyLoginActivity.class.getName(), cls(started(8000)));
    }

    /** Android binds AndPermission's bridge service (declared in the manifest) when the app asks for it. */
    private void bindAndPermissionBridge() {
        // Builds the bridge service and registers its binder for the bridge action in this
        // package. A bindService call with that intent then connects.
        com.yanzhenjie.permission.bridge.BridgeService service =
                Robolectric.buildService(com.yanzhenjie.permission.bridge.BridgeService.class).create().get();
        Intent bind = new Intent("cn.galvivel.android.andpermission.bridge").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new android.content.ComponentName(app, com.yanzhenjie.permission.bridge.BridgeService.class),
                service.onBind(bind));
    }

    // ------------------------------------------------------------------ job 3, 4, 5

    /** Job 3: the carrier token logs an existing man in and opens the main screen; a refused token stays. */
    @Test
    public void job03_oneKeyLogin_existingManToMain_refusedTokenStays() {
        // Owner of 13900000001 is an existing man, user 1005, so routing goes to main and the
        // login is stored.
        assertEquals(MainActivity.class.getName(), cls(oneKeyLogin("13900000001")));
        assertEquals(1005, UserDao.INSTANCE.getUserId());
        assertTrue(UserDao.INSTANCE.isLogin());
        // The callback's access_token is the one-key token, which embeds the phone after
        // "onekey:".
        assertEquals("onekey:13900000001", server.lastRequest("user/login/onekey/callback").get("access_token").getAsString());

        // Clearing the token makes the second attempt start logged out, so the later check sees
        // only that attempt's effect.
        UserDao.INSTANCE.setUserToken(null);
        // A token for "12345" is refused; no screen is started, so started() returns null and a
        // failure toast shows.
        assertNull(oneKeyLogin("12345"));
        assertTrue(toastHas("一键登录失败"));
        // Null and empty both count as logged out here.
        assertTrue(UserDao.INSTANCE.getUserToken() == null || UserDao.INSTANCE.getUserToken().isEmpty());
    }

    /** Job 4: QQ and WeChat sign-ins create new accounts, which are sent to complete their profile. */
    @Test
    public void job04_socialLogin_qqAndWeChatNewUsersCompleteProfile() {
        UMShareAPI.qqUid = "qq-new-7";
        click(oneKeyScreen(), R.id.tv_login_qq);
        assertEquals(ProfileCompleteActivity.class.getName(), cls(started(8000)));
        JsonObject sent = server.lastRequest("user/login/callback");
        assertEquals("QQ", sent.get("social_type").getAsString());
        assertTrue(sent.get("userinfo").getAsString().contains("qq-new-7"));
        // The QQ account's id is kept to prove the WeChat sign-in created a different account.
        int qqUser = UserDao.INSTANCE.getUserId();

        UMShareAPI.wxUid = "wx-new-8";
        click(oneKeyScreen(), R.id.tv_login_wx);
        assertEquals(ProfileCompleteActivity.class.getName(), cls(started(8000)));
        assertEquals("WEIXIN", server.lastRequest("user/login/callback").get("social_type").getAsString());
        assertTrue(UserDao.INSTANCE.getUserId() != qqUser);
    }

    /** Job 4 routing: a girl goes by her verify state (0 form, 1/3 result page, 2 main); a man to main. */
    @Test
    public void job04_loginRouting_girlByVerifyState_manToMain() {
        // Each case lists the phone, the verify state and the expected screen. All four users are
        // created as gender 0, so each login must switch on the girls' style.
        String[][] cases = {
                {"13700000000", "0", EditAuthenticateActivity.class.getName()},
                {"13700000001", "1", AuthenticateResultActivity.class.getName()},
                {"13700000002", "2", MainActivity.class.getName()},
                {"13700000003", "3", AuthenticateResultActivity.class.getName()},
        };
        for (String[] c : cases) {
            // The second argument is the gender, 0 for a girl and 1 for a man as the asserts show;
            // the fourth is the verify state from the case.
            server.createUser(c[0], 0, true, Integer.parseInt(c[1]), 0);
            assertEquals("verify " + c[1], c[2], cls(oneKeyLogin(c[0])));
            assertTrue(UserDao.INSTANCE.getAppGirlStyle());
        }
        // A man with verify state 0 still goes to main, and girl style is switched off.
        server.createUser("13700000009", 1, true, 0, 0);
        assertEquals(MainActivity.class.getName(), cls(oneKeyLogin("13700000009")));
        assertFalse(UserDao.INSTANCE.getAppGirlStyle());
    }

    /** Job 5: phone + SMS code; an empty phone and a wrong code are refused, the right code logs in. */
    @Test
    public void job05_phoneLogin_emptyPhoneAndWrongCodeRefused() {
        click(oneKeyScreen(), R.id.tv_login_phone);
        Activity login = Host.next(4000);
        assertEquals(MobileLoginActivity.class, login.getClass());

        click(login, R.id.tv_send_code);
        assertTrue(toastHas(app.getString(R.string.please_input_phone)));
        // With an empty phone the app refuses locally, so no SMS request reaches the server.
        assertNull(server.lastRequest("sms/send_register_verify_code"));

        server.createUser("13900000009", 1, true, 0, 0);
        type(login, R.id.edt_phone, "13900000009");
        click(login, R.id.tv_send_code);
        assertTrue(Host.waitUntil(() -> server.lastSmsCode("13900000009") != null, 5000));
        // After a successful send, the send button is disabled.
        assertTrue(Host.waitUntil(() -> !((TextView) login.findViewById(R.id.tv_send_code)).isEnabled(), 3000));
        String code = server.lastSmsCode("13900000009");

        // Picks a code that can never match: if the real code is "000000" it types "111111",
        // otherwise "000000".
        type(login, R.id.edt_code, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.tv_login);
        assertTrue(toastHas("验证码错误"));
        // A wrong code leaves the token unset.
        assertTrue(UserDao.INSTANCE.getUserToken() == null || UserDao.INSTANCE.getUserToken().isEmpty());

        type(login, R.id.edt_code, code);
        click(login, R.id.tv_login);
        assertEquals(MainActivity.class.getName(), cls(started(8000)));
        assertTrue(UserDao.INSTANCE.isLogin());
    }

    // ------------------------------------------------------------------ job 6, 7, 8

    /** Job 6: nickname, gender and age go to user/info/init; under 18 is refused; a girl goes on to verify. */
    @Test
    public void job06_completeProfile_underageRefused_girlGoesToVerify() {
        UMShareAPI.qqUid = "qq-new-6";
        click(oneKeyScreen(), R.id.tv_login_qq);
        Activity profile = Host.next(8000);
        assertEquals(ProfileCompleteActivity.class, profile.getClass());
        String nick = ((TextView) profile.findViewById(R.id.ed_nickname)).getText().toString();
        // The profile screen prefills a generated nickname of three characters, which is later
        // sent and stored unchanged.
        assertEquals(3, nick.length());

        ((CheckBox) profile.findViewById(R.id.cb_male)).setChecked(true);
        ((CheckBox) profile.findViewById(R.id.cb_female)).setChecked(true);
        // Checking female after male unchecks male, so the two boxes act as one choice.
        assertFalse(((CheckBox) profile.findViewById(R.id.cb_male)).isChecked());
        type(profile, R.id.ed_age, "17");
        click(profile, R.id.tv_begin_call);
        assertTrue(toastHas("不能小于18岁"));
        // Age 17 is refused before any request, so user/info/init was never called.
        assertNull(server.lastRequest("user/info/init"));

        type(profile, R.id.ed_age, "21");
        click(profile, R.id.tv_begin_call);
        Intent next = started(8000);
        assertEquals(EditAuthenticateActivity.class.getName(), cls(next));
        JsonObject sent = server.lastRequest("user/info/init");
        assertEquals(nick, sent.get("nick_name").getAsString());
        // A girl is sent as gender "0". Her age is also passed to the verification form as the
        // extra_age string extra.
        assertEquals("0", sent.get("gender").getAsString());
        assertEquals("21", sent.get("age").getAsString());
        assertEquals("21", next.getStringExtra("extra_age"));
        assertTrue("the girls' style", UserDao.INSTANCE.getAppGirlStyle());
        cn.galvivel.android.entity.user.LoginUserInfo stored = UserDao.INSTANCE.loginUserInfo();
        assertEquals(nick, stored.getName());
        assertEquals(21, stored.getAge());
        assertEquals(0, stored.getGender());
    }

    /** Job 6: a new user who ticks 女生, then 男生, is a man: the boys' style, and his main screen's tab 2 is speed chat. */
    @Test
    public void job06_completeProfile_switchedGenderSetsStyle() {
        UMShareAPI.qqUid = "qq-new-66";
        click(oneKeyScreen(), R.id.tv_login_qq);
        Activity profile = Host.next(8000);
        ((CheckBox) profile.findViewById(R.id.cb_female)).setChecked(true);
        ((CheckBox) profile.findViewById(R.id.cb_male)).setChecked(true);
        type(profile, R.id.ed_age, "40");
        click(profile, R.id.tv_begin_call);
        Intent next = started(8000);
        assertEquals(MainActivity.class.getName(), cls(next));
        // Female then male leaves male checked, so gender "1" is sent and routing skips
        // verification.
        assertEquals("1", server.lastRequest("user/info/init").get("gender").getAsString());
        assertFalse("the boys' style", UserDao.INSTANCE.getAppGirlStyle());
        // The started intent is launched to inspect the main screen it would open.
        MainActivity main = (MainActivity) Host.launch(next);
        main.findViewById(R.id.fl_main_speed_grab).performClick();
        // The condition is never true, so this is a fixed 300 ms pause that lets the tab switch
        // settle.
        Host.waitUntil(() -> false, 300);
        assertTrue("tab 2 for a man", HomeJobsTest.current(main) instanceof SpeedChatFragment);
    }

    /** Job 7: avatar, three selfies, city, two beauty tags and WeChat go to user/verify_video; no city is refused. */
    @Test
    public void job07_verificationForm_submitsAll_missingCityRefused() throws Exception {
        // createUser returns the new user's id; she is logged in as gender 0 with verify state 0.
        int girl = server.createUser("13600000001", 0, true, 0, 0);
        Host.loginAs(server, girl, 0);
        Intent open = new Intent(app, EditAuthenticateActivity.class)
                .putExtra("extra_nick_name", "小美").putExtra("extra_age", "22");
        Activity form = Host.launch(open);

        // avatar: the picker returns one picture
        click(form, R.id.iv_authenticate_user_avatar);
        Intent picker = started(5000);
        assertNotNull("no avatar picker", picker);
        // The picker's result carries one path under Boxing.EXTRA_RESULT. The avatar is uploaded
        // at once through post/new with is_avatar "true".
        Intent picked = new Intent().putStringArrayListExtra(com.bilibili.boxing.Boxing.EXTRA_RESULT,
                new ArrayList<>(Arrays.asList(picture("avatar.png").getAbsolutePath())));
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, picked);
        assertTrue(Host.waitUntil(() -> server.lastRequest("post/new") != null, 8000));
        assertEquals("true", server.lastRequest("post/new").get("is_avatar").getAsString());

        // three selfies from the gallery
        click(form, R.id.tv_authenticate_photo);
        Intent gallery = started(5000);
        Intent selfies = new Intent();
        // Three file URIs are packed into one ClipData: the first through newRawUri, the other two
        // added as items.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(picture("s1.png")));
        clip.addItem(new ClipData.Item(Uri.fromFile(picture("s2.png"))));
        clip.addItem(new ClipData.Item(Uri.fromFile(picture("s3.png"))));
        selfies.setClipData(clip);
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, selfies);
        // The selfie label changes to the uploaded text once all three are handled.
        assertTrue(Host.waitUntil(() -> "已上传".contentEquals(((TextView) form.findViewById(R.id.tv_authenticate_photo)).getText()), 3000));

        // two beauty tags
        click(form, R.id.tv_authenticate_label);
        // The tag popup is found on the form. Tapping rows 0 and 1 and confirming writes both
        // names joined by a space, and the submit later sends their ids as "1,2".
        ImageLabelPopup labels = popup(form, ImageLabelPopup.class);
        RecyclerView grid = labels.findViewById(R.id.recycler_image_label);
        clickRow(grid, 0);
        clickRow(grid, 1);
        labels.findViewById(R.id.tv_confirm_label).performClick();
        assertEquals("清纯 高颜值", ((TextView) form.findViewById(R.id.tv_authenticate_label)).getText().toString());
        type(form, R.id.ed_authenticate_wechat, "xiaomei_wx");

        // no city yet: refused
        click(form, R.id.tv_submit_authenticate);
        // Submitting without a city is refused locally with no verify_video request.
        assertTrue(toastHas("地区不能为空"));
        assertNull(server.lastRequest("user/verify_video"));

        // city: province list, then city list
        click(form, R.id.tv_authenticate_city);
        Activity province = Host.next(4000);
        // Province row 2 opens a city list in a new activity that reuses the recycler id. City row
        // 1 then writes "province city" back to the form.
        clickRow(province.findViewById(R.id.recycler_province), 2);
        Activity city = Host.next(4000);
        clickRow(city.findViewById(R.id.recycler_province), 1);
        assertTrue(Host.waitUntil(() -> ((TextView) form.findViewById(R.id.tv_authenticate_city)).getText().toString().equals("广东 深圳市"), 3000));

        click(form, R.id.tv_submit_authenticate);
        assertEquals(AuthenticateResultActivity.class.getName(), cls(started(8000)));
        JsonObject sent = server.lastRequest("user/verify_video");
        // zone_id is the chosen city's code, and weixin carries the typed id.
        assertEquals("440300", sent.get("zone_id").getAsString());
        assertEquals("1,2", sent.get("beauty_tags").getAsString());
        assertEquals("xiaomei_wx", sent.get("weixin").getAsString());
        // The form finishes itself after a successful submit.
        assertTrue(form.isFinishing());
    }

    /** Job 8: under review shows the service WeChat, which is copied; a rejected one re-opens the form. */
    @Test
    public void job08_verificationResult_copyServiceWechat_rejectedRedoes() {
        // The result page shows the locally stored service WeChat and copies that value.
        UserDao.INSTANCE.setServiceWechat("kefu_standin");
        // Verify state 1 routes to the result page, whose intent is launched to inspect it.
        server.createUser("13600000002", 0, true, 1, 0);
        Activity review = Host.launch(oneKeyLogin("13600000002"));
        String text = ((TextView) review.findViewById(R.id.tv_authenticate_result)).getText().toString();
        assertTrue(text, text.contains("审核中") && text.contains("kefu_standin"));
        click(review, R.id.tv_copy_wechat);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("kefu_standin", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        server.createUser("13600000003", 0, true, 3, 0);
        Activity rejected = Host.launch(oneKeyLogin("13600000003"));
        // State 3 shows the redo button, which reopens the form and finishes the result page.
        assertEquals("重新认证", ((TextView) rejected.findViewById(R.id.tv_restore_login)).getText().toString());
        click(rejected, R.id.tv_restore_login);
        assertEquals(EditAuthenticateActivity.class.getName(), cls(started(3000)));
        assertTrue(rejected.isFinishing());
    }

    // ------------------------------------------------------------------ job 9

    /** Job 9: agreement and policy open in the in-app page; in-page links stay; the page's back closes it. */
    @Test
    public void job09_webPage_agreementAndPolicy_pageBackCloses() throws Exception {
        Activity login = oneKeyScreen();
        // Each pair holds a view id, stored as a String, and the URL it must open; the id is
        // parsed back for the click.
        String[][] links = {{String.valueOf(R.id.tv_agreement), Constants.URL_AGREEMENT},
                {String.valueOf(R.id.tv_privacy_policy), Constants.URL_POLICY}};
        for (String[] link : links) {
            click(login, Integer.parseInt(link[0]));
            Activity page = Host.next(4000);
            assertEquals(BaseWebActivity.class, page.getClass());
            WebView web = page.findViewById(R.id.web_view);
            assertEquals(link[1], shadowOf(web).getLastLoadedUrl());
            // False from shouldOverrideUrlLoading means a tapped link loads inside the same
            // WebView.
            assertFalse("links load in the page", shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/"));
            // The page registers a JavaScript interface named "Android". onWindowBack is called by
            // reflection because its class is not referenced here, and the page must then finish.
            Object bridge = shadowOf(web).getJavascriptInterface("Android");
            bridge.getClass().getMethod("onWindowBack").invoke(bridge);
            assertTrue(Host.waitUntil(page::isFinishing, 2000));
        }
    }
}
