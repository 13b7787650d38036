/*
 * Drives the app's background work and its unopened popups against a local backend server inside
 * Robolectric. It covers start-up, the init service, push and heartbeat scheduling, queued
 * notices, request signing, session handling, the WebSocket client, and popups with the gift page.
 * setUp takes the shared server from Host, prepares the phone and the providers, and resets one
 * UserDao flag; tearDown ends the screens each test left. Helpers read the unique "jobWorker"
 * WorkManager state, look for on-screen text, and record overlay notices by watching the decor
 * view's children. Orders and Selected receive EventBus posts, and their fields are volatile.
 */
package cn.galvivel.android;

import static cn.galvivel.android.CallJobsTest.params;
import static cn.galvivel.android.CallJobsTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.http.HttpResponseCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.dueeeke.videoplayer.ijk.IjkPlayerFactory;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.meihu.beautylibrary.MHSDK;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tinkerpatch.sdk.TinkerPatch;
import com.wushuangtech.wstechapi.TTTRtcEngine;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import cn.galvivel.android.common.tttcallback.JniObjs;
import cn.galvivel.android.common.tttcallback.LocalConstans;
import cn.galvivel.android.common.tttcallback.MyTTTRtcEngineEventHandler;
import cn.galvivel.android.common.tttcallback.TTTEngineInit;
import cn.galvivel.android.entity.BaseTipInfo;
import cn.galvivel.android.entity.event.EventGiftSelect;
import cn.galvivel.android.entity.event.EventRefreshOrder;
import cn.galvivel.android.model.user.UserDao;
import cn.galvivel.android.ui.activity.login.OneKeyLoginActivity;
import cn.galvivel.android.ui.activity.mine.PersonCenterActivity;
import cn.galvivel.android.ui.activity.setting.FeedBackActivity;
import cn.galvivel.android.ui.fragment.GiftFragment;
import cn.galvivel.android.ui.popup.BaseEditPopup;
import cn.galvivel.android.ui.popup.BaseTipPopup;
import cn.galvivel.android.ui.popup.FloatPermissionPopup;
import cn.galvivel.android.ui.popup.GuideImageVideoPopup;
import cn.galvivel.android.ui.popup.NobleChargePopup;
import cn.galvivel.android.ui.popup.PersonCenterMorePopup;
import cn.galvivel.android.ui.popup.RewardRulePopup;
import cn.galvivel.android.ui.service.BaseJobIntentService;
import cn.galvivel.android.ui.service.InitializeService;
import cn.galvivel.android.utils.ActivityUtil;
import cn.galvivel.android.utils.WebSocketManager;
import server.BackendServer;

/** Jobs 70–84: the app's start-up, push and heartbeat, notices, request signing, and the popups nothing opens. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    /**
     * The backend every test drives, either through the app or directly with actAs, push and
     * lastRequest.
     */
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        Host.phone();
        app = RuntimeEnvironment.getApplication();
        CallJobsTest.newProcessProviders();
        // UserDao is a singleton that outlives a test, so this flag is put back to false before
        // each one.
        UserDao.INSTANCE.setEnjoyTodayFate(false);
    }

    /** Ends the test's screens while its own environment still runs them (see Host.endScreens). */
    @After
    public void tearDown() {
        Host.endScreens();
    }

    /**
     * get() blocks on WorkManager's future and returns every work item under the unique name, so a
     * size of one proves nothing was scheduled twice.
     */
    private List<WorkInfo> jobWorker() throws Exception {
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork("jobWorker").get();
    }

    /**
     * Checks the text of the whole window as one string, so a part of a longer text also matches.
     */
    private static boolean shows(Activity a, String text) {
        return Host.texts(a.getWindow().getDecorView()).contains(text);
    }

    /**
     * The notices the app lays over the window as they come ("+texts") and go ("-texts"); the animations beside
     * them have no text and are left out.
     */
    private static List<String> notices(Activity main) {
        // The list keeps filling after it is returned, whenever the decor view gains or loses a
        // child, so reading it later shows the whole order of appearances and removals.
        List<String> shown = new ArrayList<>();
        ((ViewGroup) main.getWindow().getDecorView()).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                String texts = Host.texts(child);
                // Children without text, such as the animations, are skipped so they cannot
                // interleave with the notice entries.
                if (!texts.isEmpty()) shown.add("+" + texts);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                String texts = Host.texts(child);
                if (!texts.isEmpty()) shown.add("-" + texts);
            }
        });
        return shown;
    }

    /** Job 70: the app sets up the SDKs, the RTC engine with its event handler, the init service, the activity list. */
    @Test
    public void job70_bootstrap_sdksEngineServiceAndActivityList() {
        assertSame(app, BaseApplication.getInstance());
        assertNotNull(BaseApplication.getInstance().mWxApi);
        assertSame(app, TUIKit.getAppContext());
        // getNextStartedService takes the intent off the shadow's queue. Each test has its own
        // application, so job 71 finds the same start still queued.
        Intent init = shadowOf(app).getNextStartedService();
        assertEquals(InitializeService.class.getName(), init.getComponent().getClassName());
        // the engine reports through MyTTTRtcEngineEventHandler: a remote join is broadcast to the call screen
        TTTRtcEngine.getInstance().joinChannel("tk", "70", 1005);
        // User 1001 joining channel "70" becomes the first broadcast. Index 0 therefore assumes
        // nothing else was broadcast earlier in this test.
        TTTRtcEngine.remoteJoin("70", 1001);
        JniObjs joined = shadowOf(app).getBroadcastIntents().get(0).getParcelableExtra(MyTTTRtcEngineEventHandler.MSG_TAG);
        assertEquals(LocalConstans.CALL_BACK_ON_USER_JOIN, joined.mJniType);
        assertEquals(1001, joined.mUid);
        TTTRtcEngine.getInstance().leaveChannel();
        // setup() runs create, start and resume, which adds the screen to the activity list;
        // destroy below must remove it again.
        ActivityController<FeedBackActivity> screen = Robolectric.buildActivity(FeedBackActivity.class).setup();
        assertTrue(ActivityUtil.Companion.getINSTANCE().getActivityList().contains(screen.get()));
        screen.pause().stop().destroy();
        assertFalse(ActivityUtil.Companion.getINSTANCE().getActivityList().contains(screen.get()));
    }

    /** Job 71: the service the app starts sets up the SDKs; Tinker only when installed; the beauty licence refused. */
    @Test
    public void job71_initializeService_setsUpSdks() {
        Intent init = shadowOf(app).getNextStartedService();
        // startCommand gets flags 0 and start id 1, as a normal first start would.
        InitializeService service = Robolectric.buildService(InitializeService.class, init).create().startCommand(0, 1).get();
        assertNotNull("not in the foreground", shadowOf(service).getLastForegroundNotification());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("initApplication"));
        // its worker ends with stopSelf (the beauty SDK may still be set up from an earlier test's start)
        assertTrue("SDKs not set up", Host.waitUntil(() -> shadowOf(service).isStoppedBySelf(), 10000));
        assertTrue(MHSDK.getInstance().isInitialized());
        assertFalse("beauty licence", MHSDK.getInstance().isLicensed());
        assertNotNull(HttpResponseCache.getInstalled());
        assertSame(app, FileDownloadHelper.getAppContext());
        assertTrue(VideoViewManager.getConfig().mPlayerFactory instanceof IjkPlayerFactory);
        try {
            // with() throws IllegalStateException while Tinker is uninitialised, so reaching the
            // throw means it was set up.
            TinkerPatch.with();
            throw new AssertionError("Tinker is not installed here, yet the patch SDK was set up");
        } catch (IllegalStateException expected) {
            // not initialised
        }
    }

    /** Job 72: main's heartbeat job fetches the push token and schedules the unique "jobWorker"; logged out: none. */
    @Test
    public void job72_pushToken_schedulesUniqueJobWorker_notWhenLoggedOut() throws Exception {
        // Logs user 1005 in and opens main, which runs the heartbeat job that fetches the push
        // token.
        CallJobsTest.online(server, 1005, 1);
        assertNotNull(server.lastRequest("push/refresh_token"));
        List<WorkInfo> work = jobWorker();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.RUNNING, work.get(0).getState());
        // logged out: the worker ends and a queued job schedules nothing
        UserDao.INSTANCE.setUserToken(null);
        assertTrue("worker kept running", Host.waitUntil(() -> {
            try {
                return jobWorker().get(0).getState().isFinished();
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        // Clearing the recorded requests means the null check at the end sees only what happens
        // after this point. The app's base URL is then set to the server again.
        server.reset();
        UserDao.INSTANCE.setBaseUrl(server.baseUrl());
        BaseJobIntentService.enqueueJobService(app); // as main does while offline
        CallJobsTest.runHeartbeatJob();
        // The condition never holds, so this only lets about a second pass for any late request to
        // arrive.
        Host.waitUntil(() -> false, 1000);
        assertNull("token fetched while logged out", server.lastRequest("push/refresh_token"));
    }

    /** Job 73: the push connects, beats on each noop, order refreshes (6) and online notices (7) arrive. */
    @Test
    public void job73_push_heartbeatAndTypesReachConsumers() throws Exception {
        Orders orders = new Orders();
        EventBus.getDefault().register(orders);
        try {
            Activity main = CallJobsTest.online(server, 1005, 1);
            assertTrue("no heartbeat", Host.waitUntil(() -> server.lastRequest("heartbeat") != null, 5000));
            // An unknown type and a malformed body are both sent before the real order event; the
            // consumer must get past both.
            server.push(1005, 5, "{}"); // no such type: ignored
            server.push(1005, 1, "not json"); // broken: skipped, the next ones still arrive
            // Creating a paid call order of 20 for the auto-accepting girl makes the server push
            // type 6.
            server.actAs(1005, "POST", "callme/create", params("amount", "20")); // 小雅 auto-accepts: type 6
            assertTrue("order refresh not posted", Host.waitUntil(() -> orders.count > 0, 10000));
            // a followed girl without a mount comes online (her app opens its push stream): her notice shows
            List<String> notices = notices(main);
            // A new girl is created, named and followed by 1005, so her coming online concerns his
            // notices.
            int girl = server.createUser(null, 0, true, 2, 0);
            server.actAs(girl, "POST", "user/info/modify", params("nick_name", "晚晴"));
            server.actAs(1005, "POST", "user/follow", params("user_id", String.valueOf(girl)));
            String token = server.actAs(girl, "POST", "push/refresh_token", params())
                    .getAsJsonObject("data").get("token").getAsString();
            // Opens the push stream as the girl would, on channel "KT_" plus her id with her own
            // token. Reading one byte shows the server accepted the stream.
            HttpURLConnection stream = (HttpURLConnection) new URL("http://127.0.0.1:" + server.cometPort()
                    + "/stream?cname=KT_" + girl + "&seq=0&token=" + token).openConnection();
            try {
                assertTrue(stream.getInputStream().read() >= 0);
                assertTrue("no online notice", Host.waitUntil(() -> notices.toString().contains("晚晴"), 10000));
            } finally {
                // Disconnecting in finally closes her stream even when the assertion fails.
                stream.disconnect();
            }
            // A hand-made type 7 payload with an empty mount must still give a notice, only
            // without the ride.
            server.push(1005, 7, "{\"user_id\":1003,\"nick_name\":\"糖糖\",\"avatar\":\"\",\"mount\":\"\"}"); // an empty mount: no ride
            assertTrue("no notice without a mount", Host.waitUntil(() -> notices.toString().contains("糖糖"), 10000));
        } finally {
            EventBus.getDefault().unregister(orders);
        }
    }

    /**
     * Counts order refresh posts. The field is volatile because EventBus may post on another
     * thread than the one that polls count.
     */
    public static class Orders {
        volatile int count;

        @Subscribe
        public void on(EventRefreshOrder event) {
            count++;
        }
    }

    /** Job 74: a gift (type 1) and a VIP change (type 9) are shown one after another, never together. */
    @Test
    public void job74_notices_queuedOneAfterAnother() throws Exception {
        Activity main = CallJobsTest.online(server, 1006, 1);
        List<String> shown = notices(main);
        // 1006 is logged in while 1005 sends gift 2 three times to 1001, then 1006 buys VIP and
        // the order is marked paid. The three expected entries are gift shown, gift removed, then
        // VIP shown.
        server.actAs(1005, "POST", "gift/present", params("user_id", "1001", "gift_id", "2", "qty", "3"));
        server.actAs(1006, "POST", "finance/recharge/request", params("payway", "alipay", "vip", "true", "plan", "0:30"));
        assertTrue(server.markOrderPaid(server.lastOrderNo()));
        assertTrue("no VIP notice", Host.waitUntil(() -> shown.size() >= 3, 20000));
        // The plus sign and the pipes are escaped because both are regex metacharacters.
        assertTrue(shown.get(0), shown.get(0).matches("\\+阿强 \\| 为小雅送上了 \\| 棒棒糖 \\| x3 \\|"));
        assertTrue("gift notice still up", shown.get(1).startsWith("-阿强"));
        assertTrue(shown.get(2), shown.get(2).startsWith("+大伟 | 升级成为"));
    }

    /** Job 76: signed requests pass; a wrong clock is refused and corrected; 10130 → VIP popup; 401 → login. */
    @Test
    public void job76_signingTimeOffsetAndSessionGuard() {
        Host.loginAs(server, 1005, 1);
        Activity center = Host.launch(new Intent(app, PersonCenterActivity.class).putExtra("extra_user_id", 1001));
        assertTrue("signed requests refused", Host.waitUntil(() -> shows(center, "小雅"), 10000));
        // The wait always runs its full second, so the page's other answers arrive before the
        // clock offset is changed.
        Host.waitUntil(() -> false, 1000); // the page's other lists load first: each answer corrects the offset too
        // The stored offset is moved by 3600 seconds, so the next signed request carries a
        // timestamp an hour off and the server refuses it.
        UserDao.INSTANCE.setServiceTimeDec(3600); // the phone's clock an hour ahead of what was learnt
        TTTEngineInit.INSTANCE.callUser(center, 1001, LocalConstans.CALL_TYPE_HEART);
        boolean[] told = {false}; // the refusal's toast, whenever it shows
        // The toast may be replaced before the offset settles, so |= latches told once it was
        // seen. Because of the && the offset is only checked after that, and it must end within 5
        // seconds of zero.
        assertTrue("offset not corrected", Host.waitUntil(() -> (told[0] |= "请求时间已过期，请校准时间".equals(Host.toast()))
                && Math.abs(UserDao.INSTANCE.getServiceTimeDec()) < 5, 10000));
        TTTEngineInit.INSTANCE.callUser(center, 1001, LocalConstans.CALL_TYPE_HEART); // a VIP has no free trial: 10130
        assertTrue("no VIP popup", Host.waitUntil(() -> popup(center, NobleChargePopup.class) != null, 10000));
        // A token the server does not know makes it answer 401 on the next call.
        UserDao.INSTANCE.setUserToken("tk-from-an-ended-session");
        TTTEngineInit.INSTANCE.callUser(center, 1001, LocalConstans.CALL_TYPE_VIDEO);
        Activity login = Host.next(10000);
        assertNotNull("401 opened no login", login);
        assertEquals(OneKeyLoginActivity.class, login.getClass());
        assertFalse(UserDao.INSTANCE.isLogin());
    }

    /** Job 77: the WebSocket client opens, receives and sends text, and refuses a close code RFC 6455 forbids. */
    @Test
    public void job77_webSocket_openReceiveSendClose() throws Exception {
        // Port 0 takes any free port; the backlog is 1 and the socket binds to loopback only,
        // since only the client connects.
        try (ServerSocket listen = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String[] received = {null};
            Thread peer = new Thread(() -> { // a WebSocket server: handshake, one text frame, read the client's
                try (Socket s = listen.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    String key = null;
                    // Reads request headers up to the blank line that ends them. 18 is the length
                    // of "Sec-WebSocket-Key:", so substring keeps just the key.
                    for (String line; !(line = in.readLine()).isEmpty(); ) {
                        if (line.startsWith("Sec-WebSocket-Key:")) key = line.substring(18).trim();
                    }
                    // The handshake answer is the Base64 of the SHA-1 of the key followed by the
                    // fixed GUID the WebSocket protocol defines.
                    String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                            .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8)));
                    OutputStream out = s.getOutputStream();
                    out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                            + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    // 0x81 is a final text frame; 5 is the unmasked payload length of "hello".
                    out.write(new byte[]{(byte) 0x81, 5, 'h', 'e', 'l', 'l', 'o'});
                    out.flush();
                    DataInputStream raw = new DataInputStream(s.getInputStream());
                    // Each client frame is one opcode byte, one length byte with the mask bit
                    // removed by & 0x7f, a 4-byte mask and the payload. Byte i is unmasked with
                    // mask[i % 4]. Only the 7-bit length form is read, which covers frames up to
                    // 125 bytes.
                    for (int op = 0; op != 0x81; ) { // client frames are masked; pings may come first
                        op = raw.read();
                        byte[] mask = new byte[4];
                        byte[] data = new byte[raw.read() & 0x7f];
                        raw.readFully(mask);
                        raw.readFully(data);
                        for (int i = 0; i < data.length; i++) data[i] ^= mask[i % 4];
                        received[0] = new String(data, StandardCharsets.UTF_8);
                    }
                } catch (Exception e) {
                    // The exception text goes into the result, so the assertEquals below shows why
                    // the peer failed.
                    received[0] = e.toString();
                }
            });
            peer.start();
            WebSocketManager ws = new WebSocketManager();
            ws.connect("ws://127.0.0.1:" + listen.getLocalPort() + "/");
            // The client's receipt is seen only through its log under tag ZBB.
            assertTrue("no message", Host.waitUntil(() -> ShadowLog.getLogsForTag("ZBB").stream()
                    .anyMatch(l -> l.msg.equals("onMessage text=hello")), 5000));
            ws.sendMessage("hi");
            peer.join(5000);
            assertEquals("hi", received[0]);
            try {
                // 999 is outside the close codes the WebSocket protocol allows, so an
                // IllegalArgumentException is expected. The socket is then closed normally with
                // 1000.
                ws.close(999, "bye");
                throw new AssertionError("close code 999 accepted");
            } catch (IllegalArgumentException expected) {
                ws.close(1000, "bye");
            }
        }
    }

    /** Jobs 78–84: the popups and the gift page nothing opens show with their layouts. */
    @Test
    public void job78to84_unopenedPopupsAndGiftFragment_show() {
        FragmentActivity host = (FragmentActivity) Host.launch(new Intent(app, FeedBackActivity.class));
        String[] edited = {null};
        // The callback receives the confirmed text. Each Kotlin function type has to return
        // Unit.INSTANCE from Java.
        BasePopupView edit = show(host, new BaseEditPopup(host, "昵称", 8, 1, s -> {
            edited[0] = s;
            return kotlin.Unit.INSTANCE;
        }));
        // Confirming an empty field must show the empty-name toast and not call the callback.
        edit.findViewById(R.id.tv_edit_confirm).performClick();
        assertEquals("昵称不能为空", Host.toast());
        ((EditText) edit.findViewById(R.id.ed_input_content)).setText("  星星  ");
        // The surrounding spaces are trimmed before the callback receives the text.
        edit.findViewById(R.id.tv_edit_confirm).performClick();
        assertEquals("星星", edited[0]);
        boolean[] tipped = {false};
        BasePopupView tip = show(host, new BaseTipPopup(host, new BaseTipInfo("提示", "知道了"), () -> {
            tipped[0] = true;
            return kotlin.Unit.INSTANCE;
        }));
        tip.findViewById(R.id.tv_tip_confirm).performClick();
        assertTrue(tipped[0]);
        Boolean[] opened = {null};
        BasePopupView perm = show(host, new FloatPermissionPopup(host, b -> {
            opened[0] = b;
            return kotlin.Unit.INSTANCE;
        }));
        perm.findViewById(R.id.tv_cancel_permissions).performClick();
        assertEquals(Boolean.FALSE, opened[0]);
        show(host, new GuideImageVideoPopup(host));
        // Showing the guide popup is enough to set the stored guide flag.
        assertTrue(UserDao.INSTANCE.getUserImgVideoGuide());
        show(host, new RewardRulePopup(host));
        int[] chosen = {-1};
        View anchor = host.findViewById(android.R.id.content);
        // This popup is placed against an anchor view, so it is built with atView instead of the
        // show helper.
        BasePopupView more = new XPopup.Builder(host).atView(anchor).asCustom(new PersonCenterMorePopup(host, i -> {
            chosen[0] = i;
            return kotlin.Unit.INSTANCE;
        })).show();
        assertTrue(Host.waitUntil(() -> more.isShow(), 3000));
        more.findViewById(R.id.tv_report).performClick();
        // The report entry passes index 2 to the callback.
        assertEquals(2, chosen[0]);

        // The stored gift info is cleared before the page is added, so the six gifts awaited below
        // are not a stored copy.
        UserDao.INSTANCE.setGiftInfoStr(null);
        Selected selected = new Selected();
        EventBus.getDefault().register(selected);
        try {
            host.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, GiftFragment.Companion.getInstance(0)).commitNow();
            RecyclerView gifts = host.findViewById(R.id.recycler_gift);
            // Once the six gifts load, the first one has already been posted as selected, without
            // a click.
            assertTrue("no gifts", Host.waitUntil(() -> gifts.getAdapter().getItemCount() == 6, 10000));
            assertEquals("玫瑰", selected.last.getGiftInfo().getName());
            // Clicking position 2 must post a new selection, which replaces last.
            CallJobsTest.clickItem(host.findViewById(android.R.id.content), R.id.recycler_gift, 2);
            assertEquals("爱心", selected.last.getGiftInfo().getName());
        } finally {
            EventBus.getDefault().unregister(selected);
        }
    }

    /**
     * Shows the popup through XPopup and waits up to 3 seconds until CallJobsTest.popup finds one
     * of its class in the host. The view that show returns is handed back to the caller.
     */
    private static BasePopupView show(Activity host, BasePopupView popup) {
        BasePopupView shown = new XPopup.Builder(host).asCustom(popup).show();
        assertTrue(popup.getClass().getSimpleName() + " not shown", Host.waitUntil(() -> popup(host, popup.getClass()) != null, 3000));
        return shown;
    }

    /**
     * Keeps only the latest gift selection; the field is volatile for the same reason as in
     * Orders.
     */
    public static class Selected {
        volatile EventGiftSelect last;

        @Subscribe
        public void on(EventGiftSelect event) {
            last = event;
        }
    }
}
