package cn.galvivel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.jaygoo.widget.RangeSeekBar;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import cn.galvivel.android.entity.event.EventRefreshOrder;
import cn.galvivel.android.model.user.UserDao;
import cn.galvivel.android.ui.activity.MainActivity;
import cn.galvivel.android.ui.activity.video.VideoTalkActivity;
import cn.galvivel.android.ui.fragment.grabchat.GrabChatFragment;
import cn.galvivel.android.ui.fragment.grabchat.SpeedChatFragment;
import cn.galvivel.android.ui.fragment.grabchat.SpeedGrabFragment;
import cn.galvivel.android.ui.popup.NobleChargePopup;
import cn.galvivel.android.ui.popup.SpeedFailedPopup;
import cn.galvivel.android.ui.popup.SpeedFilterPopup;
import cn.galvivel.android.ui.popup.base.BaseConfirmPopup;
import cn.galvivel.android.utils.EXTKt;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import server.BackendServer;

/** Jobs 19–21: speed match (man), grab orders (girl), and the unopened speed/grab container. */
@RunWith(RobolectricTestRunner.class)
public class SpeedJobsTest {

    private BackendServer server;
    /** The clock of Rx intervals (countdowns), advanced by the test. */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() {
        server = Host.server();
        Host.phone();
        UserDao.INSTANCE.setUserVipLevel("");
        UserDao.INSTANCE.setChatPriceArray("");
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Job 19: a VIP man opens tab 2, picks a price, pays the order; the girls who accept show under the countdown,
     * a push (type 6) refreshes them, calling one opens the call; when the countdown ends the order expires.
     */
    @Test
    public void job19_speedMatch_createAcceptCallExpire() {
        MainActivity main = main(1005, 1);
        SpeedChatFragment speed = (SpeedChatFragment) tab2(main);
        View root = speed.requireView();
        Host.waitUntil(() -> root.findViewById(R.id.fl_speed_container).getVisibility() == View.VISIBLE, 3000);
        root.findViewById(R.id.speed_svgaImage).performClick();
        SpeedFilterPopup filter = find(content(main), SpeedFilterPopup.class);
        ((RangeSeekBar) filter.findViewById(R.id.seek_bar_price)).setProgress(40);
        filter.findViewById(R.id.tv_confirm_filter).performClick();
        assertTrue("order shown", Host.waitUntil(() -> root.findViewById(R.id.ll_speed_result).getVisibility() == View.VISIBLE, 5000));
        assertEquals("40", server.lastRequest("callme/create").get("amount").getAsString());
        RecyclerView list = root.findViewById(R.id.recycler_speed_result);
        assertTrue("小雅 and Lily auto-accept 40", Host.waitUntil(() -> count(list) == 2, 5000));
        tick(1);
        assertEquals("01", ((TextView) root.findViewById(R.id.tv_speed_minute)).getText().toString());
        // a third girl accepts: the push (type 6, what the push worker posts) refreshes the list
        int order = orderId(1005);
        post("callme/order/accept?order_id=" + order, 1004);
        EventBus.getDefault().post(new EventRefreshOrder(true));
        assertTrue(Host.waitUntil(() -> count(list) == 3, 5000));
        rowChild(list, 0, R.id.fl_call_phone).performClick();
        assertTrue("call opens", Host.waitUntil(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && VideoTalkActivity.class.getName().equals(i.getComponent().getClassName());
        }, 5000));
        assertEquals("1004", server.lastRequest("callme/order/call").get("user_id").getAsString());
        // the countdown runs out: the order is expired on the server and the start panel comes back on confirm
        tick(130);
        assertTrue(Host.waitUntil(() -> server.lastRequest("callme/order/expire") != null, 5000));
        BaseConfirmPopup done = find(content(main), BaseConfirmPopup.class);
        assertNotNull(done);
        done.findViewById(R.id.tv_confirm).performClick();
        Host.waitUntil(() -> false, 100);
        assertEquals(View.VISIBLE, root.findViewById(R.id.fl_speed_container).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_speed_result).getVisibility());
    }

    /** Job 19 rules: a man without VIP gets the VIP popup; calling after the order ended shows the failure popup. */
    @Test
    public void job19_speedMatch_notVipAndEndedOrder() {
        MainActivity poor = main(1006, 1);
        tab2(poor).requireView().findViewById(R.id.speed_svgaImage).performClick();
        assertNotNull(find(content(poor), NobleChargePopup.class));
        assertEquals(null, find(content(poor), SpeedFilterPopup.class));

        post("callme/create?amount=20&rating=0", 1005);
        MainActivity main = main(1005, 1);
        View root = tab2(main).requireView();
        RecyclerView list = root.findViewById(R.id.recycler_speed_result);
        assertTrue(Host.waitUntil(() -> count(list) == 1, 5000));
        post("callme/order/expire?order_id=" + orderId(1005), 1005);
        rowChild(list, 0, R.id.fl_call_phone).performClick();
        assertTrue(Host.waitUntil(() -> find(content(main), SpeedFailedPopup.class) != null, 5000));
        assertTrue(Host.texts(find(content(main), SpeedFailedPopup.class)).contains("速配已结束"));
    }

    /** Job 20: a girl lists the orders she can take and takes one; auto-accept turns on with her price and off again. */
    @Test
    public void job20_grabOrders_acceptAndAutoAccept() {
        int rich = server.createUser("13722220000", 1, true, 0, 500);
        server.setVip(rich, 1, 30);
        post("callme/create?amount=60&rating=0", 1005);
        post("callme/create?amount=80&rating=0", rich);
        MainActivity main = main(1004, 0);
        GrabChatFragment grab = (GrabChatFragment) tab2(main);
        View root = grab.requireView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_auto_container).getVisibility());
        root.findViewById(R.id.switch_auto_join).performClick(); // to manual: auto-accept off, list shown
        RecyclerView list = root.findViewById(R.id.recycler_grab_result);
        assertTrue(Host.waitUntil(() -> count(list) == 2, 5000));
        assertEquals("false", server.lastRequest("callme/enable_auto_accept").get("enabled").getAsString());
        assertTrue(Host.texts(list).contains("80"));
        // the second order has ended meanwhile: taking it fails and it stays
        post("callme/order/expire?order_id=" + orderOf(list, 1), 1005);
        rowChild(list, 1, R.id.tv_grab_ta).performClick();
        Host.waitUntil(() -> false, 1000);
        assertEquals(2, count(list));
        rowChild(list, 0, R.id.tv_grab_ta).performClick();
        assertTrue(Host.waitUntil(() -> count(list) == 1, 5000));
        // back to auto: begin with the lowest price, wait, cancel
        root.findViewById(R.id.switch_auto_join).performClick();
        root.findViewById(R.id.tv_begin_grab).performClick();
        assertTrue(Host.waitUntil(() -> root.findViewById(R.id.fl_begin_call).getVisibility() == View.VISIBLE, 5000));
        assertEquals("true", server.lastRequest("callme/enable_auto_accept").get("enabled").getAsString());
        assertEquals("20", server.lastRequest("callme/enable_auto_accept").get("amount").getAsString());
        tick(3);
        assertTrue(((TextView) root.findViewById(R.id.tv_wait_time)).getText().toString().endsWith("03"));
        root.findViewById(R.id.tv_cancel_call).performClick();
        assertTrue(Host.waitUntil(() -> "false".equals(
                server.lastRequest("callme/enable_auto_accept").get("enabled").getAsString()), 5000));
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_handle_container).getVisibility());
    }

    /** Job 21: the "速配/抢聊" container (opened by nothing) inflates with its two pages. */
    @Test
    public void job21_speedGrabContainer_inflatesTwoTabs() {
        MainActivity main = main(1005, 1);
        SpeedGrabFragment container = new SpeedGrabFragment();
        EXTKt.replaceFragment(R.id.fl_main_container, container, main.getSupportFragmentManager());
        Host.waitUntil(() -> container.isResumed(), 3000);
        TabLayout tabs = container.requireView().findViewById(R.id.tab_layout_grab_chat);
        assertEquals(2, tabs.getTabCount());
        assertEquals("抢聊", tabs.getTabAt(1).getText().toString());
        ViewPager pager = container.requireView().findViewById(R.id.viewpager_grab_chat);
        assertTrue(((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof SpeedChatFragment);
    }

    // ------------------------------------------------------------------ helpers

    private MainActivity main(int userId, int gender) {
        Host.loginAs(server, userId, gender);
        MainActivity main = (MainActivity) Host.launch(
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Host.waitUntil(() -> !UserDao.INSTANCE.getChatPriceArray().isEmpty(), 8000);
        return main;
    }

    private static Fragment tab2(MainActivity main) {
        main.findViewById(R.id.fl_main_speed_grab).performClick();
        Host.waitUntil(() -> false, 300);
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_main_container);
    }

    /** Advances the countdown clock second by second, letting the main looper run the ticks. */
    private void tick(int seconds) {
        for (int i = 0; i < seconds; i++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            Host.waitUntil(() -> false, 30);
        }
    }

    /** The man's current speed order, as the server answers it. */
    private int orderId(int userId) {
        String body = get("callme/order/current", userId);
        return com.google.gson.JsonParser.parseString(body).getAsJsonObject()
                .getAsJsonObject("data").get("id").getAsInt();
    }

    private static int orderOf(RecyclerView list, int position) {
        Object row = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(position);
        return ((cn.galvivel.android.entity.speed.AcceptableInfo.RecordsBean) row).getId();
    }

    private static int count(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    private static View rowChild(RecyclerView list, int position, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static ViewGroup content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A call to the backend as that user (state the test sets up). */
    private String post(String pathAndQuery, int userId) {
        return call("POST", pathAndQuery, userId);
    }

    private String get(String pathAndQuery, int userId) {
        return call("GET", pathAndQuery, userId);
    }

    private String call(String method, String pathAndQuery, int userId) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                    new java.net.URL(server.baseUrl() + pathAndQuery).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorized-Key", server.tokenOf(userId));
            String body = new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            c.disconnect();
            return body;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
