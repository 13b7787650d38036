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
import android.widget.Toast;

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
import org.robolectric.shadows.ShadowToast;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;

import cn.galvivel.android.common.tttcallback.CallBodyBean;
import cn.galvivel.android.model.user.UserDao;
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
    private int channel;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        Host.phone();
        app = RuntimeEnvironment.getApplication();
        newProcessProviders();
    }

    @After
    public void tearDown() {
        // ends JobWorker's keep-alive loop (logged in while activities live)
        UserDao.INSTANCE.setUserToken(null);
        Host.waitUntil(() -> false, 300);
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
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            Field f = WorkManagerImpl.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        Robolectric.setupContentProvider(WorkManagerInitializer.class, "cn.galvivel.android.workmanager-init");
    }

    /** Logs in, starts the app (splash → main) and runs the heartbeat job main queues, until the push is online. */
    private Activity online(int userId, int gender) throws Exception {
        Host.loginAs(server, userId, gender);
        Host.launch(new Intent(app, SplashActivity.class));
        Activity main = Host.next(8000);
        assertNotNull("splash opened nothing", main);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertTrue("main queued no heartbeat job", Host.waitUntil(() -> scheduler.getPendingJob(10001) != null, 10000));
        // the system's part: JobScheduler runs the queued work of the JobIntentService
        BaseJobIntentService service = Robolectric.setupService(BaseJobIntentService.class);
        Method work = BaseJobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent());
        assertTrue("push never came online", Host.waitUntil(() -> BaseApplication.getInstance().isUserOnLineStatus(), 30000));
        return main;
    }

    private static Map<String, String> params(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T popup(Activity a, Class<T> cls) {
        ViewGroup content = a.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (cls.isInstance(content.getChildAt(i))) return (T) content.getChildAt(i);
        }
        return null;
    }

    /** An incoming call from 阿强 (1005) answered by 小雅 (1001); both sides in the channel, talking. */
    private VideoTalkActivity talking() throws Exception {
        online(1001, 0);
        JsonObject req = server.actAs(1005, "POST", "call/request", params("user_id", "1001", "call_type", "1"));
        channel = req.getAsJsonObject("data").getAsJsonObject("body").get("channel_id").getAsInt();
        Activity talk = Host.next(20000);
        assertNotNull("push type 2 opened no call screen", talk);
        assertEquals(VideoTalkActivity.class, talk.getClass());
        assertEquals("阿强想与你聊天", text(talk, R.id.tv_call_title));
        assertTrue(Host.waitUntil(() -> server.lastRequest("call/request/callback") != null, 5000));
        talk.findViewById(R.id.tv_answer).performClick();
        assertTrue(Host.waitUntil(() -> String.valueOf(channel).equals(TTTRtcEngine.getInstance().getChannelName()), 10000));
        TTTRtcEngine.remoteJoin(String.valueOf(channel), 1005);
        assertTrue(Host.waitUntil(() -> "正在与阿强视频通话".equals(text(talk, R.id.tv_call_title)), 5000));
        return (VideoTalkActivity) talk;
    }

    private static void clickItem(View popup, int recyclerId, int position) {
        RecyclerView rv = popup.findViewById(recyclerId);
        assertTrue("list not shown", Host.waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null, 5000));
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.waitUntil(() -> false, 100);
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? "" : t.getView() == null ? ShadowToast.getTextOfLatestToast()
                : Host.texts(t.getView()).replaceAll("\\s*\\|$", "");
    }

    // ------------------------------------------------------------------ jobs

    /** Job 32: the profile's video button requests the call and opens the calling screen; no coins: the coin popup. */
    @Test
    public void job32_callUser_opensCallScreen_refusalShowsCoinPopup() {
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
        assertNull(shadowOf(app).getNextStartedActivity());
    }



    /** Job 35: push type 8 rings a guide recall; answering offers VIP, hanging up reports guide/call/hangup. */
    @Test
    public void job35_guideRecall_answerOffersVip_hangUpReported() throws Exception {
        online(1006, 1);
        server.push(1006, 8, null); // no body: dropped
        server.push(1006, 8, "{\"user_id\":1002,\"nick_name\":\"Lily\",\"avatar\":\"\"}");
        Activity recall = Host.next(10000);
        assertNotNull("no recall screen", recall);
        assertEquals(GuideReCallVideoActivity.class, recall.getClass());
        assertEquals("Lily想邀请你视频聊天", text(recall, R.id.tv_call_title));
        recall.findViewById(R.id.tv_answer).performClick();
        assertTrue("answer offers no VIP", Host.waitUntil(() -> popup(recall, NobleChargePopup.class) != null, 5000));
        recall.findViewById(R.id.tv_hang_up).performClick();
        assertTrue(recall.isFinishing());
        assertTrue(Host.waitUntil(() -> server.lastRequest("guide/call/hangup") != null, 5000));
        assertEquals("1002", server.lastRequest("guide/call/hangup").get("user_id").getAsString());
        assertNull("the empty recall opened a screen", shadowOf(app).getNextStartedActivity());
    }

    /** Job 36: the heartbeat brings "today's fate" to a non-VIP man; exchange; a pick starts the free 60 s trial. */
    @Test
    public void job36_todayFate_exchangeAndFreeTrialCall() throws Exception {
        for (String phone : new String[]{"13800000011", "13800000012"}) { // two more girls online: a second batch
            server.actAs(server.createUser(phone, 0, true, 2, 0), "POST", "heartbeat", params());
        }
        UserDao.INSTANCE.setEnjoyTodayFate(true);
        Activity main = online(1006, 1);
        assertTrue("no fate popup", Host.waitUntil(() -> popup(main, TodayFatePopup.class) != null, 15000));
        TodayFatePopup fate = popup(main, TodayFatePopup.class);
        RecyclerView users = fate.findViewById(R.id.recycler_today_fate);
        assertTrue(Host.waitUntil(() -> users.getAdapter().getItemCount() == 3, 5000));
        String first = Host.texts(users);
        fate.findViewById(R.id.tv_switch_batch).performClick();
        assertTrue("exchange kept the batch", Host.waitUntil(() -> !Host.texts(users).equals(first), 5000));
        clickItem(fate, R.id.recycler_today_fate, 0);
        Activity talk = Host.next(10000);
        assertEquals(VideoTalkActivity.class, talk.getClass());
        JsonObject req = server.lastRequest("call/request");
        assertEquals("3", req.get("call_type").getAsString());
        int girl = Integer.parseInt(req.get("user_id").getAsString());
        String trial = String.valueOf(((CallBodyBean) talk.getIntent().getParcelableExtra("extra_request_data")).getChannel_id());
        assertEquals(200, server.actAs(girl, "POST", "call/accept", params("channel_id", trial)).get("code").getAsInt());
        TTTRtcEngine.remoteJoin(trial, girl);
        assertTrue("the trial never started", Host.waitUntil(() -> text(talk, R.id.tv_time).endsWith("s后免费体验时间结束"), 15000));
        assertFalse(UserDao.INSTANCE.getEnjoyTodayFate());
        talk.findViewById(R.id.tv_hang_up).performClick();
        assertTrue(Host.waitUntil(() -> server.lastRequest("call/hangup") != null, 5000));
    }


    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static View floatView(ShadowWindowManagerImpl wm) {
        for (View v : wm.getViews()) if (v instanceof FloatView) return v;
        return null;
    }

}
