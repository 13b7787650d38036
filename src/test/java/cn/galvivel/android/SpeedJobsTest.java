package cn.galvivel.android;

import static cn.galvivel.android.HomeJobsTest.content;
import static cn.galvivel.android.HomeJobsTest.count;
import static cn.galvivel.android.HomeJobsTest.data;
import static cn.galvivel.android.HomeJobsTest.find;
import static cn.galvivel.android.HomeJobsTest.row;
import static cn.galvivel.android.HomeJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParser;
import com.jaygoo.widget.RangeSeekBar;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import cn.galvivel.android.entity.event.EventRefreshOrder;
import cn.galvivel.android.entity.speed.AcceptableInfo;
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
        assertTrue("paid", get("finance/balance", 1005).contains("\"balance\":460"));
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
        assertTrue("call opens", started(VideoTalkActivity.class, 5000));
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
        assertNull(find(content(poor), SpeedFilterPopup.class));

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
        // a girl's start checks her profile video, then shows the first tab: tab 2 is opened after that
        Host.waitUntil(() -> server.lastRequest("user/gallery/exists") != null, 5000);
        Host.waitUntil(() -> false, 500);
        GrabChatFragment grab = (GrabChatFragment) tab2(main);
        View root = grab.requireView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_auto_container).getVisibility());
        root.findViewById(R.id.switch_auto_join).performClick(); // to manual: auto-accept off, list shown
        RecyclerView list = root.findViewById(R.id.recycler_grab_result);
        assertTrue(Host.texts(list), Host.waitUntil(() -> count(list) == 2 && Host.texts(list).contains("80"), 5000));
        assertEquals("false", server.lastRequest("callme/enable_auto_accept").get("enabled").getAsString());
        // the second order has ended meanwhile: taking it fails and it stays
        int second = ((AcceptableInfo.RecordsBean) data(list).get(1)).getId();
        post("callme/order/expire?order_id=" + second, 1005);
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
        TextView waited = root.findViewById(R.id.tv_wait_time);
        assertTrue("the wait counts up", Host.waitUntil(() -> {
            tick(1);
            return waited.getText().toString().endsWith("03");
        }, 5000));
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
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof SpeedChatFragment);
    }

    // ------------------------------------------------------------------ helpers

    private MainActivity main(int userId, int gender) {
        return HomeJobsTest.main(server, userId, gender);
    }

    private static Fragment tab2(MainActivity main) {
        main.findViewById(R.id.fl_main_speed_grab).performClick();
        Host.waitUntil(() -> false, 300);
        return HomeJobsTest.current(main);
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
        return JsonParser.parseString(get("callme/order/current", userId)).getAsJsonObject()
                .getAsJsonObject("data").get("id").getAsInt();
    }

    private static View rowChild(RecyclerView list, int position, int id) {
        return row(list, position).findViewById(id);
    }

    private String post(String pathAndQuery, int userId) {
        return HomeJobsTest.call(server, "POST", pathAndQuery, userId);
    }

    private String get(String pathAndQuery, int userId) {
        return HomeJobsTest.call(server, "GET", pathAndQuery, userId);
    }
}
