/*
 * Runs the app's video-call flows end to end under Robolectric against the in-process
 * BackendServer that Host supplies. The flows are calling from a profile, answering a pushed
 * incoming call, rating, guide recall, the today's-fate trial, in-call UI, and phone and RTC
 * events. setUp gives every test the server, the phone environment and a freshly initialised
 * WorkManager. Most tests then call online to log in, pass splash into MainActivity and run the
 * queued heartbeat job themselves until the push connection is up. talking builds on online to
 * produce an answered call and stores its id in the channel field, which later steps use for
 * hang-up and peer-leave checks. Peer behaviour is driven through server.actAs, server.push and
 * TTTRtcEngine's static remote hooks. tearDown closes the screens through Host.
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
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.wushuangtech.wstechapi.TTTRtcEngine;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;

import cn.galvivel.android.common.tttcallback.CallBodyBean;
import cn.galvivel.android.model.user.UserDao;
import cn.galvivel.android.ui.activity.MainActivity;
import cn.galvivel.android.ui.activity.SplashActivity;
import cn.galvivel.android.ui.activity.mine.PersonCenterActivity;
import cn.galvivel.android.ui.activity.video.GuideReCallVideoActivity;
import cn.galvivel.android.ui.activity.video.VideoTalkActivity;
import cn.galvivel.android.ui.popup.CallScorePopup;
import cn.galvivel.android.ui.popup.GiftPopup;
import cn.galvivel.android.ui.popup.GoldCoinChargePopup;
import cn.galvivel.android.ui.popup.NobleChargePopup;
import cn.galvivel.android.ui.popup.TodayFatePopup;
import cn.galvivel.android.ui.service.BaseJobIntentService;
import cn.galvivel.android.ui.view.FloatView;
import server.BackendServer;

/** Jobs 32–36: video calls. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

    private BackendServer server;
    private Application app;
    /**
     * Set only by talking. Tests that never call talking leave it at 0.
     */
    private int channel;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        Host.phone();
        app = RuntimeEnvironment.getApplication();
        // Runs after the application is fetched, so the WorkManager the provider creates belongs
        // to this test's application.
        newProcessProviders();
    }

    /** Ends the test's screens while its own environment still runs them (see Host.endScreens). */
    @After
    public void tearDown() {
        Host.endScreens();
    }

    // ------------------------------------------------------------------ helpers

    /**
     * The host's part for the push: a validated network (WorkManager's network constraint), and the manifest's
     * providers (WorkManager's initializer), which Android creates when the app's process starts; Robolectric does
     * not, and keeps static state from the test before: start from a process without WorkManager.
     */
    static void newProcessProviders() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Attaches validated Wi-Fi capabilities with internet access to the active network, so
        // WorkManager's network constraint is met.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // Both static singletons are cleared through reflection before the initializer provider is
        // created. Otherwise the provider would find the instance left by the previous test.
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            Field f = WorkManagerImpl.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        Robolectric.setupContentProvider(WorkManagerInitializer.class, "cn.galvivel.android.workmanager-init");
    }

    /** Logs in, starts the app (splash → main) and runs the heartbeat job main queues, until the push is online. */
    static Activity online(BackendServer server, int userId, int gender) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.loginAs(server, userId, gender);
        Host.launch(new Intent(app, SplashActivity.class));
        // Waits up to 8 s for the activity that splash starts. Requiring MainActivity checks that
        // the logged-in user was routed to the main screen.
        Activity main = Host.next(8000);
        assertNotNull("splash opened nothing", main);
        assertEquals(MainActivity.class, main.getClass());
        runHeartbeatJob();
        // Online status is awaited, for up to 30 s, only after the heartbeat work has run.
        assertTrue("push never came online", Host.waitUntil(() -> BaseApplication.getInstance().isUserOnLineStatus(), 30000));
        return main;
    }

    /** The system's part: JobScheduler runs the work main queued for the JobIntentService. */
    static void runHeartbeatJob() throws Exception {
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Waits up to 20 s for the pending job with id 10001. The test then cancels it and runs
        // the service's work itself, so the heartbeat does not depend on the scheduler firing.
        assertTrue("no heartbeat job queued", Host.waitUntil(() -> scheduler.getPendingJob(10001) != null, 20000));
        scheduler.cancel(10001);
        BaseJobIntentService service = Robolectric.setupService(BaseJobIntentService.class);
        // onHandleWork is not public, so it is called through reflection with an empty Intent on a
        // service created by Robolectric.
        Method work = BaseJobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent());
    }

    private Activity online(int userId, int gender) throws Exception {
        return online(server, userId, gender);
    }

    /**
     * Reads the arguments as key, value pairs. params("user_id", "1001", "call_type", "1") gives
     * {user_id=1001, call_type=1}, and params() gives an empty map. A repeated key keeps its last
     * value. An odd count throws ArrayIndexOutOfBoundsException on the final key.
     */
    static Map<String, String> params(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T popup(Activity a, Class<T> cls) {
        ViewGroup content = a.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (cls.isInstance(content.getChildAt(i))) return (T) content.getChildAt(i);
        }
        return null;
    }

    /** An incoming call from 阿强 (1005) answered by 小雅 (1001); both sides in the channel, talking. */
    private VideoTalkActivity talking() throws Exception {
        online(1001, 0);
        // The caller (1005) requests call type 1 to user 1001 through the server, and the server
        // pushes it to the logged-in app.
        JsonObject req = server.actAs(1005, "POST", "call/request", params("user_id", "1001", "call_type", "1"));
        // The channel id comes from data.body.channel_id in the response. It is kept for the
        // hang-up and remote-leave checks.
        channel = req.getAsJsonObject("data").getAsJsonObject("body").get("channel_id").getAsInt();
        Activity talk = Host.next(20000);
        assertNotNull("push type 2 opened no call screen", talk);
        assertEquals(VideoTalkActivity.class, talk.getClass());
        assertEquals("阿强想与你聊天", text(talk, R.id.tv_call_title));
        // The answer is clicked only after the ringing screen has reported call/request/callback,
        // so the answer follows that report.
        assertTrue(Host.waitUntil(() -> server.lastRequest("call/request/callback") != null, 5000));
        talk.findViewById(R.id.tv_answer).performClick();
        // The join counts as done when the engine's channel name equals the channel id as a
        // string.
        assertTrue("not joined", Host.waitUntil(() -> String.valueOf(channel).equals(TTTRtcEngine.getInstance().getChannelName()), 20000));
        // Simulates the caller joining, which switches the title to the talking text.
        TTTRtcEngine.remoteJoin(String.valueOf(channel), 1005);
        assertTrue(Host.waitUntil(() -> "正在与阿强视频通话".equals(text(talk, R.id.tv_call_title)), 5000));
        return (VideoTalkActivity) talk;
    }

    static void clickItem(View popup, int recyclerId, int position) {
        RecyclerView rv = popup.findViewById(recyclerId);
        // Waits up to 5 s for the item at that position to be laid out before clicking it.
        assertTrue("list not shown", Host.waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null, 5000));
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The condition never holds, so this idles for 100 ms to let the click's effects settle.
        // Its false result is deliberately ignored.
        Host.waitUntil(() -> false, 100);
    }


    // ------------------------------------------------------------------ jobs

    /** Job 32: the profile's video button requests the call and opens the calling screen; no coins: the coin popup. */
    @Test
    public void job32_callUser_opensCallScreen_refusalShowsCoinPopup() {
        // Only logs in, without going online: the first half of this test needs HTTP requests, not
        // the push channel.
        Host.loginAs(server, 1005, 1);
        Activity center = Host.launch(new Intent(app, PersonCenterActivity.class).putExtra("extra_user_id", 1001));
        assertTrue(Host.waitUntil(() -> Host.texts(center.getWindow().getDecorView()).contains("小雅"), 10000));
        center.findViewById(R.id.ll_center_video).performClick();
        Activity talk = Host.next(10000);
        assertNotNull("no call screen", talk);
        assertEquals(VideoTalkActivity.class, talk.getClass());
        assertEquals("正在呼叫小雅...", text(talk, R.id.tv_call_title));
        assertEquals("1001", server.lastRequest("call/request").get("user_id").getAsString());
        // still ringing: the caller's retry loop asks the server every 5 s
        assertTrue(Host.waitUntil(() -> server.lastRequest("call/request/retry") != null, 6000));

        // 大伟 (50 coins) calls Vivian (60 a minute): refused with 90001, the coin popup instead of a call screen
        Host.loginAs(server, 1006, 1);
        Activity other = Host.launch(new Intent(app, PersonCenterActivity.class).putExtra("extra_user_id", 1004));
        assertTrue(Host.waitUntil(() -> Host.texts(other.getWindow().getDecorView()).contains("Vivian"), 10000));
        other.findViewById(R.id.ll_center_video).performClick();
        assertTrue("no coin popup", Host.waitUntil(() -> popup(other, GoldCoinChargePopup.class) != null, 10000));
        // No started activity is waiting, so the refusal opened no call screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Job 33: push type 2 opens the answer screen; answering joins the channel; talking beats every 4 s; hang up. */
    @Test
    public void job33_incomingCall_answerTalkHeartbeatHangUp() throws Exception {
        VideoTalkActivity talk = talking();
        assertEquals(View.VISIBLE, talk.findViewById(R.id.tv_time).getVisibility());
        // Waits 8 s, two of the 4 s intervals, for the first talk heartbeat.
        assertTrue("no talk heartbeat", Host.waitUntil(() -> server.lastRequest("call/heartbeat") != null, 8000));
        talk.findViewById(R.id.tv_hang_up).performClick();
        assertTrue(Host.waitUntil(() -> server.lastRequest("call/hangup") != null, 5000));
        assertNull("left the channel", TTTRtcEngine.getInstance().getChannelName());
        assertTrue("a talked call ends in the rating popup", Host.waitUntil(() -> popup(talk, CallScorePopup.class) != null, 5000));
    }

    /** Job 34: the peer hangs up; the rating popup sends the stars and at most two of that star's tags. */
    @Test
    public void job34_rateCall_starsAndTwoTags() throws Exception {
        VideoTalkActivity talk = talking();
        // The peer's hang-up goes through the server, which pushes it to the app. The rating popup
        // then proves the push ended the call.
        server.actAs(1005, "POST", "call/hangup", params("channel_id", String.valueOf(channel)));
        assertTrue("hang-up push did not end the call", Host.waitUntil(() -> popup(talk, CallScorePopup.class) != null, 10000));
        CallScorePopup score = popup(talk, CallScorePopup.class);
        RecyclerView tags = score.findViewById(R.id.rv_user_info_tags);
        // The tag list starts with 4 entries. Clicking submit with none chosen shows a toast and
        // sends nothing.
        assertTrue(Host.waitUntil(() -> tags.getAdapter().getItemCount() == 4, 5000));
        // no tag chosen: refused, nothing sent
        score.findViewById(R.id.tv_score).performClick();
        assertEquals("至少选择1个标签", Host.toast());
        ((RatingBar) score.findViewById(R.id.rat_score)).setRating(0); // under one star: the first group of tags
        ((RatingBar) score.findViewById(R.id.rat_score)).setRating(3);
        // Waits for the list to change to 3 entries for three stars. The result is not asserted.
        Host.waitUntil(() -> tags.getAdapter().getItemCount() == 3, 2000);
        // Positions 0 and 2 are picked first, then 1. The third pick is refused, so the tags sent
        // are items 0 and 2 joined by a comma, as the last assertion expects.
        clickItem(score, R.id.rv_user_info_tags, 0);
        clickItem(score, R.id.rv_user_info_tags, 2);
        clickItem(score, R.id.rv_user_info_tags, 1);
        assertEquals("最多选择2个标签", Host.toast());
        // The last recorded rating request still has no stars, so neither refused attempt sent a
        // rating.
        assertFalse("sent without a valid choice", server.lastRequest("call/rating").has("stars"));
        score.findViewById(R.id.tv_score).performClick();
        // A valid submit finishes the call screen. The request it sent carries the peer id, the
        // stars and the two tags.
        assertTrue(Host.waitUntil(talk::isFinishing, 5000));
        JsonObject rating = server.lastRequest("call/rating");
        assertEquals("1005", rating.get("user_id").getAsString());
        assertEquals("3", rating.get("stars").getAsString());
        assertEquals("一般,有点害羞", rating.get("tags").getAsString());
    }

    /** Job 35: push type 8 rings a guide recall; answering offers VIP, hanging up reports guide/call/hangup. */
    @Test
    public void job35_guideRecall_answerOffersVip_hangUpReported() throws Exception {
        online(1006, 1);
        // A type 8 push without a body must open nothing. The final getNextStartedActivity check
        // confirms this after the real recall has been consumed.
        server.push(1006, 8, null); // no body: dropped
        server.push(1006, 8, "{\"user_id\":1002,\"nick_name\":\"Lily\",\"avatar\":\"\"}");
        Activity recall = Host.next(10000);
        assertNotNull("no recall screen", recall);
        assertEquals(GuideReCallVideoActivity.class, recall.getClass());
        assertEquals("Lily想邀请你视频聊天", text(recall, R.id.tv_call_title));
        recall.findViewById(R.id.tv_answer).performClick();
        // Answering the recall connects no call. For user 1006 it shows the VIP charge popup
        // instead.
        assertTrue("answer offers no VIP", Host.waitUntil(() -> popup(recall, NobleChargePopup.class) != null, 5000));
        recall.findViewById(R.id.tv_hang_up).performClick();
        // The screen is finishing immediately after the hang-up click, while the guide/call/hangup
        // report is awaited asynchronously.
        assertTrue(recall.isFinishing());
        assertTrue(Host.waitUntil(() -> server.lastRequest("guide/call/hangup") != null, 5000));
        assertEquals("1002", server.lastRequest("guide/call/hangup").get("user_id").getAsString());
        assertNull("the empty recall opened a screen", shadowOf(app).getNextStartedActivity());
    }

    /** Job 36: the heartbeat brings "today's fate" to a non-VIP man; exchange; a pick starts the free 60 s trial. */
    @Test
    public void job36_todayFate_exchangeAndFreeTrialCall() throws Exception {
        for (String phone : new String[]{"13800000011", "13800000012"}) { // two more girls online: a second batch
            // Each new user sends one heartbeat, so enough users are online for the exchange to
            // bring a different batch.
            server.actAs(server.createUser(phone, 0, true, 2, 0), "POST", "heartbeat", params());
        }
        // The flag is set before going online, so the heartbeat can bring up the popup.
        UserDao.INSTANCE.setEnjoyTodayFate(true);
        Activity main = online(1006, 1);
        assertTrue("no fate popup", Host.waitUntil(() -> popup(main, TodayFatePopup.class) != null, 15000));
        TodayFatePopup fate = popup(main, TodayFatePopup.class);
        RecyclerView users = fate.findViewById(R.id.recycler_today_fate);
        assertTrue(Host.waitUntil(() -> users.getAdapter().getItemCount() == 3, 5000));
        // Host.texts takes a snapshot of the list's text. Exchanging must change it.
        String first = Host.texts(users);
        fate.findViewById(R.id.tv_switch_batch).performClick();
        assertTrue("exchange kept the batch", Host.waitUntil(() -> !Host.texts(users).equals(first), 5000));
        clickItem(fate, R.id.recycler_today_fate, 0);
        Activity talk = Host.next(10000);
        assertEquals(VideoTalkActivity.class, talk.getClass());
        JsonObject req = server.lastRequest("call/request");
        // The pick requests call type 3, not the 1 used in talking. The callee id is read from the
        // request because the user at position 0 after the exchange is not fixed.
        assertEquals("3", req.get("call_type").getAsString());
        int girl = Integer.parseInt(req.get("user_id").getAsString());
        // The trial's channel id comes from the CallBodyBean that the call screen received as an
        // intent extra.
        String trial = String.valueOf(((CallBodyBean) talk.getIntent().getParcelableExtra("extra_request_data")).getChannel_id());
        assertEquals(200, server.actAs(girl, "POST", "call/accept", params("channel_id", trial)).get("code").getAsInt());
        TTTRtcEngine.remoteJoin(trial, girl);
        // The timer text gains the trial countdown suffix once the peer joins. The today's-fate
        // flag is then expected to be cleared.
        assertTrue("the trial never started", Host.waitUntil(() -> text(talk, R.id.tv_time).endsWith("s后免费体验时间结束"), 15000));
        assertFalse(UserDao.INSTANCE.getEnjoyTodayFate());
        talk.findViewById(R.id.tv_hang_up).performClick();
        assertTrue(Host.waitUntil(() -> server.lastRequest("call/hangup") != null, 5000));
    }

    /** Job 33: an outgoing call; the peer accepts, the call token arrives by push type 3 and joins; she hangs up (4). */
    @Test
    public void job33_outgoingCall_tokenPushJoins_peerHangsUp() throws Exception {
        // The caller goes online here because the token for joining arrives by push rather than in
        // the request's response.
        online(1005, 1);
        Activity center = Host.launch(new Intent(app, PersonCenterActivity.class).putExtra("extra_user_id", 1002));
        assertTrue(Host.waitUntil(() -> Host.texts(center.getWindow().getDecorView()).contains("Lily"), 10000));
        center.findViewById(R.id.ll_center_video).performClick();
        Activity talk = Host.next(10000);
        assertEquals("正在呼叫Lily...", text(talk, R.id.tv_call_title));
        String ch = String.valueOf(((CallBodyBean) talk.getIntent().getParcelableExtra("extra_request_data")).getChannel_id());
        // her device: a wrong channel is refused, then she answers and joins
        assertEquals(10502, server.actAs(1002, "POST", "call/accept", params("channel_id", "999")).get("code").getAsInt());
        JsonObject acc = server.actAs(1002, "POST", "call/accept", params("channel_id", ch));
        assertEquals(200, acc.get("code").getAsInt());
        TTTRtcEngine.remoteJoin(ch, 1002);
        // The app joins the channel only after the accept, through the token push, and the wait
        // allows 10 s for it.
        assertTrue("token push did not join", Host.waitUntil(() -> ch.equals(TTTRtcEngine.getInstance().getChannelName()), 10000));
        assertTrue(Host.waitUntil(() -> "正在与Lily视频通话".equals(text(talk, R.id.tv_call_title)), 5000));
        // The pattern "00:0[1-9]" means the call timer has counted between 1 and 9 seconds, which
        // must happen within 5 s.
        assertTrue(Host.waitUntil(() -> text(talk, R.id.tv_time).matches("00:0[1-9]"), 5000));
        server.actAs(1002, "POST", "call/hangup", params("channel_id", ch));
        assertTrue("hang-up push did not end the call", Host.waitUntil(() -> popup(talk, CallScorePopup.class) != null, 10000));
    }

    /** Job 33: during the call, the beauty panel opens and closes, the gift popup shows, the video floats and returns. */
    @Test
    public void job33_callScreen_beautyGiftFloatWindow() throws Exception {
        VideoTalkActivity talk = talking();
        talk.findViewById(R.id.tv_beauty_settings).performClick();
        // Opening the beauty panel shows its container and hides the operation bar. The panel's
        // back arrow brings the bar back.
        assertEquals(View.VISIBLE, talk.findViewById(R.id.beauty_view_container).getVisibility());
        assertEquals(View.INVISIBLE, talk.findViewById(R.id.ll_operate_layout).getVisibility());
        MineJobsTest.withText(talk.findViewById(R.id.beauty_view_container), "\u2039").performClick(); // the panel's back arrow
        assertEquals(View.VISIBLE, talk.findViewById(R.id.ll_operate_layout).getVisibility());
        talk.findViewById(R.id.tv_send_gift).performClick();
        assertTrue("no gift popup", Host.waitUntil(() -> popup(talk, GiftPopup.class) != null, 5000));

        // Overlay permission is granted before zoom, so zooming creates the floating window.
        ShadowSettings.setCanDrawOverlays(true);
        talk.findViewById(R.id.tv_zoom).performClick();
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertTrue("no float window", Host.waitUntil(() -> floatView(wm) != null, 5000));
        // The local video container is empty once the video has moved into the float.
        assertEquals(0, ((ViewGroup) talk.findViewById(R.id.fl_surface_view_mine)).getChildCount());
        ((ViewGroup) floatView(wm)).getChildAt(0).performClick(); // tapping the float brings the call screen back
        // After the tap, the float is removed and VideoTalkActivity is started again.
        assertNull(floatView(wm));
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoTalkActivity.class.getName(), back.getComponent().getClassName());
        // Hangs up so the call does not outlive the test.
        talk.findViewById(R.id.tv_hang_up).performClick();
    }

    /** Job 33: Home during a call without the overlay right offers it; declining ends the call as hanging up does. */
    @Test
    public void job33_callScreen_homeDeclinedOverlayHangsUp() throws Exception {
        VideoTalkActivity talk = talking();
        // Without overlay permission, the Home broadcast with reason "homekey" makes the page
        // offer the permission instead of floating.
        ShadowSettings.setCanDrawOverlays(false);
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // mFloatPopupView is private, so reflection reads the page's own offer popup.
        java.lang.reflect.Field offer = VideoTalkActivity.class.getDeclaredField("mFloatPopupView"); // the page's own popup
        offer.setAccessible(true);
        assertTrue("no overlay offer", Host.waitUntil(() -> {
            try {
                // The null check comes before the cast. The checked IllegalAccessException is
                // rethrown unchecked because the lambda cannot throw it.
                return offer.get(talk) != null && ((razerdp.basepopup.BasePopupWindow) offer.get(talk)).isShowing();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }, 5000));
        ((razerdp.basepopup.BasePopupWindow) offer.get(talk)).getContentView().findViewById(R.id.iv_close_new_float).performClick();
        assertTrue("not hung up", Host.waitUntil(() -> server.lastRequest("call/hangup") != null, 5000));
        assertEquals(String.valueOf(channel), server.lastRequest("call/hangup").get("channel_id").getAsString());
        assertNull(TTTRtcEngine.getInstance().getChannelName());
        assertTrue(talk.isFinishing());
    }

    private static View floatView(ShadowWindowManagerImpl wm) {
        // Returns the first FloatView among the views the shadow window manager holds, or null if
        // there is none.
        for (View v : wm.getViews()) if (v instanceof FloatView) return v;
        return null;
    }

    /** Job 75: a ringing phone mutes the call and turns the speaker off, idle restores both; RTC events arrive. */
    @Test
    public void job75_phoneAndRtcEvents_reachCallScreen() throws Exception {
        talking();
        TTTRtcEngine engine = TTTRtcEngine.getInstance();
        // The speaker is turned on first, so turning it off while ringing and back on when idle
        // can both be observed.
        engine.setEnableSpeakerphone(true);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing phone state must mute local audio and all remote audio and turn the speaker
        // off within 3 s. The idle state must undo all three.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        assertTrue("ringing did not mute", Host.waitUntil(() -> engine.isLocalAudioMuted() && engine.isAllRemoteAudioMuted(), 3000));
        assertFalse(engine.isSpeakerphoneEnabled());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue("idle did not restore", Host.waitUntil(() -> !engine.isLocalAudioMuted() && !engine.isAllRemoteAudioMuted()
                && engine.isSpeakerphoneEnabled(), 3000));
        // Simulates the engine's token-expiry callback, which must lead to a call/refresh_token
        // request.
        TTTRtcEngine.tokenWillExpire();
        assertTrue("token not refreshed", Host.waitUntil(() -> server.lastRequest("call/refresh_token") != null, 5000));
        // The peer leaving the channel must make the app leave too, leaving the engine's channel
        // name null.
        TTTRtcEngine.remoteLeave(String.valueOf(channel), 1005);
        assertTrue("peer offline did not leave", Host.waitUntil(() -> engine.getChannelName() == null, 3000));
    }
}
