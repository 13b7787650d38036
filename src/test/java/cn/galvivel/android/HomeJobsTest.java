/*
 * Runs the main screen, its index tab and what that tab opens under Robolectric against the test
 * backend, one test per job. Each test checks views, popups, the intents the app starts and the
 * last request the backend saw for a path. setUp takes a freshly reset backend from Host.server
 * and a phone-like device, then clears the per-user values UserDao keeps, so no test sees state
 * from the test before it. Screens open through main, which logs in and waits for the first data,
 * and all waiting goes through Host.waitUntil, which runs the main looper in 20 ms steps until a
 * condition holds or time runs out.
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
import android.app.Service;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dueeeke.videoplayer.player.VideoView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.galvivel.android.entity.event.EventOnlineStatus;
import cn.galvivel.android.entity.event.EventWxPaySuccess;
import cn.galvivel.android.entity.home.AnchorInfo;
import cn.galvivel.android.model.user.UserDao;
import cn.galvivel.android.ui.activity.MainActivity;
import cn.galvivel.android.ui.activity.chat.ChatActivity;
import cn.galvivel.android.ui.activity.index.TikTokActivity;
import cn.galvivel.android.ui.activity.login.BaseWebActivity;
import cn.galvivel.android.ui.activity.mine.ModifyUserActivity;
import cn.galvivel.android.ui.activity.rank.PersonRankActivity;
import cn.galvivel.android.ui.activity.search.IndexSearchActivity;
import cn.galvivel.android.ui.activity.video.VideoTalkActivity;
import cn.galvivel.android.ui.adapter.TiktokAdapter;
import cn.galvivel.android.ui.fragment.IndexFragment;
import cn.galvivel.android.ui.fragment.grabchat.GrabChatFragment;
import cn.galvivel.android.ui.fragment.grabchat.SpeedChatFragment;
import cn.galvivel.android.ui.fragment.home.ConcernFragment;
import cn.galvivel.android.ui.popup.GiftPopup;
import cn.galvivel.android.ui.popup.LoadingPopup;
import cn.galvivel.android.ui.popup.NobleChargePopup;
import cn.galvivel.android.ui.popup.OneKeyHelloPopup;
import cn.galvivel.android.ui.popup.ProfileCompletePopup;
import cn.galvivel.android.ui.popup.SearchFilterPopup;
import cn.galvivel.android.ui.popup.UpdateAppPopup;
import cn.galvivel.android.ui.popup.VipUpdateTipPopup;
import cn.galvivel.android.utils.cache.PreloadManager;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import server.BackendServer;

/** Jobs 10–18: the main shell, upgrade and profile prompts, the index tab and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Replaced before every test; tests seed users, versions, VIP levels and one-off failures on
     * it and read back the last request it received for a path.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        // Host.server ends screens earlier tests left open, resets the backend and points UserDao
        // at it, so it has to run before any screen opens here.
        server = Host.server();
        // Build fields, a dialer and granted permissions are set before any activity can read
        // them.
        Host.phone();
        // UserDao outlives a test. The VIP level and chat price array must start empty because
        // tests wait for them to gain a value: main waits for a non-empty price array, and job 10
        // waits for a new VIP level.
        UserDao.INSTANCE.setUserVipLevel("");
        UserDao.INSTANCE.setChatPriceArray("");
        UserDao.INSTANCE.saveSearchData(null);
        // The online flag sits on the application object; every test starts offline, the state in
        // which job 10 expects the connecting notice.
        BaseApplication.getInstance().setUserOnLineStatus(false);
    }

    @After
    public void tearDown() {
        // Drops the computation scheduler handler that job 10 installs, so later tests get the
        // real scheduler back.
        RxJavaPlugins.reset();
        // Job 10 turns the flag on partway through, so it is reset after the test as well as
        // before it.
        BaseApplication.getInstance().setUserOnLineStatus(false);
    }

    // ------------------------------------------------------------------ jobs

    /**
     * Job 10: a man's main screen logs in to IM and shows "状态连接中" while offline, enqueuing the push job every
     * 15 s; online hides it; five tabs, tab 2 = speed; a paid VIP change reloads the level and shows the tip.
     */
    @Test
    public void job10_mainShell_imLoginTabsOnlineAndVipRefresh() {
        // With the handler installed before the screen opens, any work the app puts on the
        // computation scheduler runs only when the test moves this clock, so the 15 s steps below
        // are exact and need no real waiting.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        MainActivity main = main(1005, 1);
        // IM login counts as finished once UserDao holds the IM id for user 1005; 8 s allows for
        // the backend round trips.
        assertTrue("IM login", Host.waitUntil(() -> "KT_1005".equals(UserDao.INSTANCE.getUserImId()), 8000));
        // The notice is a popup added to the content view, not a separate window, so it is found
        // by walking the view tree.
        LoadingPopup loading = find(content(main), LoadingPopup.class);
        assertTrue(loading.isShow() && Host.texts(loading).contains("状态连接中"));
        JobScheduler jobs = (JobScheduler) main.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The clock is never advanced in this loop, so the job has to come from actions already
        // due at clock time zero; each poll fires those actions.
        assertTrue("push job enqueued while offline", Host.waitUntil(() -> {
            clock.triggerActions();
            return !jobs.getAllPendingJobs().isEmpty();
        }, 3000));
        // Emptying the pending list means the count after the next 15 s can only reflect one new
        // enqueue.
        jobs.cancelAll();
        seconds(clock, 15);
        assertEquals("again 15 s later", 1, jobs.getAllPendingJobs().size());
        // online (set by the push worker): the next tick hides the notice and stops enqueuing
        BaseApplication.getInstance().setUserOnLineStatus(true);
        jobs.cancelAll();
        seconds(clock, 30);
        assertFalse(loading.isShow());
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        // offline again (the push worker's event): the notice returns and the job is enqueued
        BaseApplication.getInstance().setUserOnLineStatus(false);
        // After the event, the test clock is not advanced again, so the notice and the new job
        // must come from the event itself, not from a tick.
        EventBus.getDefault().post(new EventOnlineStatus(false));
        // A condition that never holds turns waitUntil into a plain pause, here 100 ms, in which
        // the main looper delivers the posted event; the same pattern is used for every fixed
        // pause below.
        Host.waitUntil(() -> false, 100);
        assertTrue(loading.isShow());
        assertEquals(1, jobs.getAllPendingJobs().size());
        assertTrue(current(main) instanceof IndexFragment);
        // Gender 1 logs in as a man, and for him the second tab's container holds the speed
        // fragment; the girl test below checks gender 0.
        main.findViewById(R.id.fl_main_speed_grab).performClick();
        Host.waitUntil(() -> false, 300);
        assertTrue("tab 2 for a man", current(main) instanceof SpeedChatFragment);
        main.findViewById(R.id.fl_main_mine).performClick();
        Host.waitUntil(() -> false, 300);
        // Compared by simple name, so only the fragment class name matters here.
        assertEquals("MineFragment", current(main).getClass().getSimpleName());
        // a VIP change paid for: the level is reloaded and the tip shows
        server.setVip(1005, 3, 30);
        // Here the first flag is true; job10_mainShell_girlGrabTab posts it false and sees no
        // reload.
        EventBus.getDefault().post(new EventWxPaySuccess(true, true));
        assertTrue(Host.waitUntil(() -> UserDao.INSTANCE.getUserVipLevel().contains("钻石"), 5000));
        assertTrue(Host.waitUntil(() -> find(content(main), VipUpdateTipPopup.class) != null, 3000));
    }

    /** Job 10 rules: a girl's tab 2 is grab; a failed payment event reloads nothing. */
    @Test
    public void job10_mainShell_girlGrabTab() {
        // Gender 0 logs in as a girl; Host.loginAs also sets the app style from it.
        MainActivity main = main(1001, 0);
        main.findViewById(R.id.fl_main_speed_grab).performClick();
        Host.waitUntil(() -> false, 300);
        assertTrue(current(main) instanceof GrabChatFragment);
        // Emptied again because main already waited for the first data, which may have stored a
        // level; if it is still empty after the event, nothing was reloaded.
        UserDao.INSTANCE.setUserVipLevel("");
        EventBus.getDefault().post(new EventWxPaySuccess(false, true));
        // One second is the window any reload would have had.
        Host.waitUntil(() -> false, 1000);
        assertEquals("", UserDao.INSTANCE.getUserVipLevel());
    }

    /** Job 11: a higher server version shows the upgrade prompt; a forced one has no close and ignores back. */
    @Test
    public void job11_upgradePrompt_forcedCannotBeDismissed() {
        // A forced 1.2.0 on the backend, higher than the app's own version, so the check started
        // by the main screen shows the prompt.
        server.setLatestVersion("1.2.0", true);
        MainActivity main = main(1005, 1);
        assertTrue(Host.waitUntil(() -> find(content(main), UpdateAppPopup.class) != null, 8000));
        UpdateAppPopup popup = find(content(main), UpdateAppPopup.class);
        assertTrue(Host.texts(popup).contains("V1.2.0"));
        assertEquals(View.GONE, popup.findViewById(R.id.tv_update_cancel).getVisibility());
        // Back goes through the dispatcher, as a real back press does; a forced prompt must still
        // be showing afterwards.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(popup.isShow());
        popup.findViewById(R.id.tv_update_confirm).performClick();
        // The confirm click opens the APK address with ACTION_VIEW. Its path ends with the
        // version's file name, and the forced prompt stays up afterwards.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("app-1.2.0.apk"));
        assertTrue("forced stays", popup.isShow());
    }

    /** Job 11: on Wi-Fi the new APK is pre-downloaded (FileDownloader), then offered for install as a forced update. */
    @Test
    public void job11_upgradePrompt_wifiPreDownloadThenInstall() throws Exception {
        // Not forced on the backend, yet the pre-downloaded case below offers install with no
        // cancel control.
        server.setLatestVersion("1.2.0", false);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is made a connected Wi-Fi before the screen opens, since the
        // pre-download depends on Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        runStartedServices(); // InitializeService sets FileDownloader up
        MainActivity main = main(1005, 1);
        // Robolectric does not run started services on its own, so each poll runs whatever the
        // download has started since the last one; the prompt appears once the download has
        // finished.
        assertTrue("downloaded and offered", Host.waitUntil(() -> {
            runStartedServices(); // FileDownloader's own service
            return find(content(main), UpdateAppPopup.class) != null;
        }, 15000));
        UpdateAppPopup popup = find(content(main), UpdateAppPopup.class);
        assertTrue(Host.texts(popup).contains("已在Wifi状态下预下载"));
        assertEquals("立即安装", ((TextView) popup.findViewById(R.id.tv_update_confirm)).getText().toString());
        assertEquals(View.GONE, popup.findViewById(R.id.tv_update_cancel).getVisibility());
        // The file under the external cache dir must hold exactly the body the backend serves for
        // the 1.2.0 release.
        java.io.File apk = new java.io.File(main.getExternalCacheDir(), "Kemi/kemi.apk");
        assertEquals("release 1.2.0", new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8"));
        // The package manager must report that installs may be requested before the confirm click
        // is expected to start an install.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        popup.findViewById(R.id.tv_update_confirm).performClick();
        // The install intent carries the APK MIME type, and the prompt stays up afterwards, as a
        // forced one does.
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(popup.isShow());
    }

    /** Job 11 rules: the same version shows nothing; a normal update can be closed. */
    @Test
    public void job11_upgradePrompt_sameVersionNoneAndNormalClosable() {
        MainActivity main = main(1005, 1);
        // The same wait as in main, plus 500 ms, gives the version check time to answer before the
        // prompt's absence is asserted.
        Host.waitUntil(() -> !UserDao.INSTANCE.getChatPriceArray().isEmpty(), 8000);
        Host.waitUntil(() -> false, 500);
        assertNull(find(content(main), UpdateAppPopup.class));
        server.setLatestVersion("10.0", false); // newer than 1.0.0, though both read "100" without their dots
        // A second main screen runs the version check again against the new version.
        MainActivity again = main(1005, 1);
        assertTrue(Host.waitUntil(() -> find(content(again), UpdateAppPopup.class) != null, 8000));
        UpdateAppPopup popup = find(content(again), UpdateAppPopup.class);
        // A normal update has a cancel control, and it closes the prompt.
        popup.findViewById(R.id.tv_update_cancel).performClick();
        assertFalse(popup.isShow());
    }

    /** Job 12: a girl without an image video gets the undismissable "complete your profile" prompt → edit profile. */
    @Test
    public void job12_profileComplete_girlWithoutVideoOpensModify() {
        // User 1003 is a girl the backend holds without an image video.
        MainActivity main = main(1003, 0);
        assertTrue(Host.waitUntil(() -> find(content(main), ProfileCompletePopup.class) != null, 8000));
        ProfileCompletePopup popup = find(content(main), ProfileCompletePopup.class);
        // The prompt cannot be dismissed, so a back press through the dispatcher must leave it
        // showing.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(popup.isShow());
        // Completing now both starts the edit-profile screen and closes the prompt.
        popup.findViewById(R.id.tv_complete_now).performClick();
        assertEquals(ModifyUserActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(popup.isShow());
        // a girl with a video is not asked
        MainActivity other = main(1001, 0);
        // For 1001 the gallery check's request is awaited, plus 500 ms for its answer, before
        // asserting that no prompt appeared.
        Host.waitUntil(() -> server.lastRequest("user/gallery/exists") != null, 8000);
        Host.waitUntil(() -> false, 500);
        assertNull(find(content(other), ProfileCompletePopup.class));
    }

    /** Job 13: the index tab: five tabs for a man opening on "推荐"; search, rank and one-key hello open. */
    @Test
    public void job13_indexTab_tabsAndEntries() {
        MainActivity main = main(1005, 1);
        View index = current(main).requireView();
        TabLayout tabs = index.findViewById(R.id.tab_layout_index);
        assertEquals(5, tabs.getTabCount());
        // Position 1 of the five tabs is current on open.
        assertEquals(1, ((ViewPager) index.findViewById(R.id.viewpager_home)).getCurrentItem());
        assertEquals(View.GONE, index.findViewById(R.id.svg_welfare_index).getVisibility());
        // Each entry either starts an activity, read back through nextStarted, or adds a popup to
        // the content view.
        index.findViewById(R.id.iv_search).performClick();
        assertEquals(IndexSearchActivity.class.getName(), nextStarted().getComponent().getClassName());
        index.findViewById(R.id.tv_index_rank).performClick();
        assertEquals(PersonRankActivity.class.getName(), nextStarted().getComponent().getClassName());
        index.findViewById(R.id.tv_one_key_hello).performClick();
        assertNotNull(find(content(main), OneKeyHelloPopup.class));
    }

    /** Job 13 rules: a girl has three tabs and the welfare page. */
    @Test
    public void job13_indexTab_girlThreeTabsAndWelfare() {
        MainActivity main = main(1001, 0);
        View index = current(main).requireView();
        assertEquals(3, ((TabLayout) index.findViewById(R.id.tab_layout_index)).getTabCount());
        // The welfare entry hidden for a man is shown for a girl and starts the web screen.
        assertEquals(View.VISIBLE, index.findViewById(R.id.svg_welfare_index).getVisibility());
        index.findViewById(R.id.svg_welfare_index).performClick();
        assertEquals(BaseWebActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Job 14: the five anchor lists show the server's users; paging appends; a man following no one sees the empty view. */
    @Test
    public void job14_anchorLists_fiveListsPagingAndEmpty() {
        // Twelve extra users; each phone number ends in the loop index padded to four digits, so
        // all are distinct. With the seeded anchors they fill more than the first page of 10.
        for (int i = 0; i < 12; i++) {
            server.createUser("1370000" + String.format("%04d", i), 0, true, 2, 0);
        }
        MainActivity main = main(1005, 1);
        // Visits every page so each list has loaded its first page before any is read.
        List<ConcernFragment> lists = concernFragments(main);
        // follow list of 1005: 1002 then 1001
        assertEquals("Lily,小雅", names(lists.get(0)));
        // paging: showing the last row of the recommend list loads page 2
        ((ViewPager) current(main).requireView().findViewById(R.id.viewpager_home)).setCurrentItem(1);
        RecyclerView recommend = lists.get(1).requireView().findViewById(R.id.recycler_concern);
        assertEquals(10, count(recommend));
        server.failNext("user/list/recommend"); // page 2 fails once: showing the last row again asks for it again
        // Laying out the last row asks for page 2, and that request fails once.
        row(recommend, -1);
        // The request is awaited by its page field, then 500 ms more so its failure is handled
        // before the retry.
        assertTrue(Host.waitUntil(() -> "2".equals(server.lastRequest("user/list/recommend").get("page").getAsString()), 5000));
        Host.waitUntil(() -> false, 500);
        // Rebinding and laying out the last row again must ask for page 2 anew; only that second
        // request makes the list grow past 10.
        recommend.getAdapter().notifyDataSetChanged();
        row(recommend, -1);
        assertTrue("page 2", Host.waitUntil(() -> count(recommend) > 10, 5000));
        // Lists 3 and 4 split the two seeded anchors: one holds the second name but not the first,
        // the other the reverse.
        assertTrue(names(lists.get(3)).contains("小雅"));
        assertFalse(names(lists.get(3)).contains("Lily"));
        assertTrue(names(lists.get(4)).contains("Lily"));
        assertFalse(names(lists.get(4)).contains("小雅"));
        assertTrue(names(lists.get(2)).length() > 0);
        // a new man follows no one: the follow list shows its empty view with the recommend buttons
        int fresh = server.createUser("13711110000", 1, true, 0, 0);
        MainActivity other = main(fresh, 1);
        ViewPager otherPager = current(other).requireView().findViewById(R.id.viewpager_home);
        otherPager.setCurrentItem(0);
        ConcernFragment follow = (ConcernFragment) pagerFragment(otherPager, 0);
        // The following request has to be answered, plus 300 ms, before the empty view and its
        // buttons exist.
        Host.waitUntil(() -> server.lastRequest("user/list/following") != null, 5000);
        Host.waitUntil(() -> false, 300);
        // The button in the empty view moves the pager to position 1, the recommend list.
        follow.requireView().findViewById(R.id.tv_recommend_for_me).performClick();
        assertEquals(1, ((ViewPager) current(other).requireView().findViewById(R.id.viewpager_home)).getCurrentItem());
    }

    /** Job 15: an anchor with a video opens the short-video feed, which pages in more, and its chat/gift/call buttons work. */
    @Test
    public void job15_tiktokFeed_pagingChatGiftCall() {
        MainActivity main = main(1005, 1);
        ConcernFragment recommend = concernFragments(main).get(1);
        RecyclerView list = recommend.requireView().findViewById(R.id.recycler_concern);
        Host.waitUntil(() -> count(list) > 0, 5000);
        clickItem(list, 0); // 1002 Lily, online, has a video
        // Host.next launches the started activity itself, since Robolectric only records the
        // intent.
        Activity tiktok = Host.next(3000);
        assertTrue(tiktok instanceof TikTokActivity);
        ViewPager pager = tiktok.findViewById(R.id.tiktok_view_pager);
        // Three or more pages means the feed loaded more than its first page, and the backend's
        // last feed request must be for page 2.
        assertTrue("feed pages in", Host.waitUntil(() -> pager.getAdapter().getCount() >= 3, 5000));
        assertEquals("page=2", "2", server.lastRequest("user/gallery/video/feed").get("page").getAsString());
        // the next video is fetched into the cache; swiping to it plays the cached file
        String next = ((TiktokAdapter) pager.getAdapter()).getData().get(1).getGallery().getVideo().get(0).getUrl();
        PreloadManager preload = PreloadManager.getInstance(tiktok);
        // The play path of an uncached address stays the address, which is not a file on disk, so
        // polling for a file at that path waits for the download to finish.
        assertTrue("next video cached", Host.waitUntil(() -> new File(preload.getPlayUrl(next)).isFile(), 8000));
        pager.setCurrentItem(1, false);
        // After the swipe, the video view is given the cached path rather than the remote address.
        assertEquals(preload.getPlayUrl(next), find(pager, VideoView.class).getUrl());
        // an address the server cannot serve stays the original one
        String missing = server.baseUrl().replace("api/app/", "files/none.mp4");
        preload.addPreloadTask(missing, 9);
        Host.waitUntil(() -> false, 1000);
        assertEquals(missing, preload.getPlayUrl(missing));
        // The first page child carries the buttons: chat starts ChatActivity, gift adds a popup,
        // and the video button leads to a VideoTalkActivity start.
        View page = pager.getChildAt(0);
        page.findViewById(R.id.iv_center_chat).performClick();
        assertEquals(ChatActivity.class.getName(), nextStarted().getComponent().getClassName());
        page.findViewById(R.id.iv_center_gift).performClick();
        assertNotNull(find(content(tiktok), GiftPopup.class));
        page.findViewById(R.id.ll_center_video).performClick();
        // The call start can take a backend round trip, so the next started intent is peeked
        // repeatedly for up to 5 s.
        assertTrue(started(VideoTalkActivity.class, 5000));
    }

    /** Job 16: one-key hello: recommended users and the times left; two chosen users are greeted; none chosen sends nothing. */
    @Test
    public void job16_oneKeyHello_selectAndSend() {
        MainActivity main = main(1005, 1);
        current(main).requireView().findViewById(R.id.tv_one_key_hello).performClick();
        OneKeyHelloPopup popup = find(content(main), OneKeyHelloPopup.class);
        RecyclerView list = popup.findViewById(R.id.rv_recommend_onekey);
        // The list needs at least two rows for the two-user send below.
        assertTrue(Host.waitUntil(() -> count(list) >= 2, 5000));
        // The times-left text comes from its own answer, so it is waited for separately from the
        // list.
        assertTrue(Host.waitUntil(() -> Host.texts(popup).contains("剩余10次，使用完10金币/次"), 3000));
        popup.findViewById(R.id.tv_say_hello).performClick();
        // The request still reaches the backend, which is why lastRequest is not null here, but it
        // carries no user_id field.
        assertFalse("nothing chosen, nothing sent", server.lastRequest("callme/onekey").has("user_id"));
        // Each click toggles a row into the selection; both ids go out joined by commas, so
        // splitting gives 2, and the popup closes on success.
        clickItem(list, 0);
        clickItem(list, 1);
        popup.findViewById(R.id.tv_say_hello).performClick();
        assertTrue(Host.waitUntil(() -> !popup.isShow(), 5000));
        assertEquals(2, server.lastRequest("callme/onekey").get("user_id").getAsString().split(",").length);
    }

    /** Job 16 rules: a non-VIP man past his trial gets the VIP popup on code 10221. */
    @Test
    public void job16_oneKeyHello_trialUsedUpShowsVip() {
        MainActivity main = main(1006, 1);
        // Three greetings sent straight to the backend as 1006 use up his trial before the screen
        // asks for it, so the popup's trial count reads zero.
        for (int i = 0; i < 3; i++) {
            call(server, "POST", "callme/onekey?user_id=1001", 1006);
        }
        current(main).requireView().findViewById(R.id.tv_one_key_hello).performClick();
        OneKeyHelloPopup popup = find(content(main), OneKeyHelloPopup.class);
        RecyclerView list = popup.findViewById(R.id.rv_recommend_onekey);
        assertTrue(Host.waitUntil(() -> count(list) > 0 && Host.texts(popup).contains("试用0次"), 5000));
        clickItem(list, 0);
        popup.findViewById(R.id.tv_say_hello).performClick();
        // The refused send closes the greeting popup and opens the VIP charge popup in its place.
        assertTrue(Host.waitUntil(() -> find(content(main), NobleChargePopup.class) != null, 5000));
        assertFalse(popup.isShow());
    }

    /** Job 17: search: recommendations, a word search, follow from the recommendations, and the filter. */
    @Test
    public void job17_search_recommendResultsFollowFilter() {
        // Level 2 passes the filter gate that job17_search_filterGatedByVip shows closed for this
        // user without it.
        server.setVip(1005, 2, 30);
        Activity search = searchFromIndex(1005);
        RecyclerView recommend = search.findViewById(R.id.rv_recommend);
        assertTrue(Host.waitUntil(() -> count(recommend) >= 4, 5000));
        EditText edit = search.findViewById(R.id.edt_search);
        edit.setText("");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // setUp reset the backend, so no recorded search request proves the empty word was refused
        // before any call was made.
        assertNull("empty word is refused", server.lastRequest("user/search"));
        edit.setText("Lily");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.rv_search_result);
        assertTrue(Host.waitUntil(() -> count(results) == 1, 5000));
        assertTrue(Host.texts(results).contains("Lily"));
        Host.waitUntil(() -> false, 500);
        // One match fills only a single page, so after 500 ms the last search request is still
        // page 1, with no page 2 asked for.
        assertEquals("the last page ends paging", "1", server.lastRequest("user/search").get("page").getAsString());
        // follow the first recommended user not followed yet (1003 or 1004)
        edit.setText("");
        // Skips rows already followed. At least one row must be unfollowed; otherwise the index
        // runs off the list.
        int i = 0;
        while (((AnchorInfo) data(recommend).get(i)).isIs_followed()) i++;
        // Copied to a final local so the lambdas below can use it.
        int unfollowed = i;
        row(recommend, unfollowed).findViewById(R.id.img_add_concern).performClick();
        assertTrue(Host.waitUntil(() -> ((AnchorInfo) data(recommend).get(unfollowed)).isIs_followed(), 5000));
        // The row is laid out again to read the add button, which the follow hides.
        assertTrue(row(recommend, unfollowed).findViewById(R.id.img_add_concern).getVisibility() != View.VISIBLE);
        // filter: girls only, 22-30
        search.findViewById(R.id.tv_screen).performClick();
        SearchFilterPopup filter = find(content(search), SearchFilterPopup.class);
        // Position 2 of each list is the choice the assertions below expect: the 22-30 range and
        // the girls-only gender.
        clickItem(filter.findViewById(R.id.recycler_age), 2);
        clickItem(filter.findViewById(R.id.recycler_gender), 2);
        filter.findViewById(R.id.tv_filter_confirm).performClick();
        // The confirm click starts a new search, so the test polls until a recorded search request
        // carries a gender.
        assertTrue(Host.waitUntil(() -> {
            JsonObject q = server.lastRequest("user/search");
            return q != null && q.has("gender") && "女".equals(q.get("gender").getAsString());
        }, 5000));
        assertEquals("22-30", server.lastRequest("user/search").get("age").getAsString());
    }

    /** Job 17: a next page of results that fails is asked for again when the last row shows again. */
    @Test
    public void job17_search_failedPageAskedAgain() {
        for (int i = 0; i < 12; i++) {
            server.createUser("1370000" + String.format("%04d", i), 0, true, 2, 0);
        }
        Activity search = searchFromIndex(1005);
        EditText edit = search.findViewById(R.id.edt_search);
        edit.setText("用户");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.rv_search_result);
        // The search word matches the twelve new users; the first page shows 10 and the other 2
        // come only from page 2.
        assertTrue(Host.waitUntil(() -> count(results) == 10, 5000));
        // Page 2 fails once; as in job 14, rebinding and laying out the last row again must ask
        // for it anew.
        server.failNext("user/search");
        row(results, -1);
        assertTrue(Host.waitUntil(() -> "2".equals(server.lastRequest("user/search").get("page").getAsString()), 5000));
        Host.waitUntil(() -> false, 500);
        results.getAdapter().notifyDataSetChanged();
        row(results, -1);
        assertTrue("page 2", Host.waitUntil(() -> count(results) == 12, 5000));
    }

    /** Job 17 rules: the filter is for gold VIPs and up: a silver VIP gets the VIP popup instead. */
    @Test
    public void job17_search_filterGatedByVip() {
        Activity search = searchFromIndex(1005);
        search.findViewById(R.id.tv_screen).performClick();
        // This user has no VIP level set in this test, so the gate opens the charge popup with the
        // gold-and-up text and no filter popup.
        assertTrue(Host.texts(find(content(search), NobleChargePopup.class)).contains("黄金及其以上"));
        assertNull(find(content(search), SearchFilterPopup.class));
    }

    /** Job 18: the glamour and wealth ranks, with the man's own wealth rank. */
    @Test
    public void job18_ranks_glamourWealthAndMine() {
        MainActivity main = main(1005, 1);
        current(main).requireView().findViewById(R.id.tv_index_rank).performClick();
        Activity rank = Host.next(3000);
        ViewPager pager = rank.findViewById(R.id.viewpager_rank);
        // The glamour page, read at position 0 through the pager adapter.
        Fragment glamour = pagerFragment(pager, 0);
        assertTrue(Host.waitUntil(() -> Host.texts(glamour.requireView()).contains("Vivian"), 5000));
        TextView first = glamour.requireView().findViewById(R.id.tv_username_one);
        // Vivian is expected in the first place with 21000 glamour.
        assertEquals("Vivian", first.getText().toString()); // glamour 21000
        pager.setCurrentItem(1);
        Host.waitUntil(() -> false, 300);
        Fragment rich = pagerFragment(pager, 1);
        // The wealth page must show the man's own rank as 1, and the backend must have been asked
        // for rank_type rich.
        assertTrue(Host.waitUntil(() -> "1".equals(
                ((TextView) rich.requireView().findViewById(R.id.tv_user_rank)).getText().toString()), 5000));
        assertEquals("阿强", ((TextView) rich.requireView().findViewById(R.id.tv_username_one)).getText().toString());
        assertEquals("rich", server.lastRequest("rank/user").get("rank_type").getAsString());
    }

    // ------------------------------------------------------------------ helpers (also used by SpeedJobsTest)

    /** Logs in as that user and opens the main screen, as the app's login does; waits for its first data. */
    static MainActivity main(BackendServer server, int userId, int gender) {
        // Logs in through Host.loginAs, which stores the token, id, profile and the app style for
        // that gender.
        Host.loginAs(server, userId, gender);
        MainActivity main = (MainActivity) Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // A non-empty chat price array is taken as the sign that the screen's first data has
        // arrived. The result of the wait is not checked, so tests that need the data assert on it
        // themselves.
        Host.waitUntil(() -> !UserDao.INSTANCE.getChatPriceArray().isEmpty(), 8000);
        return main;
    }

    private MainActivity main(int userId, int gender) {
        return main(server, userId, gender);
    }

    private Activity searchFromIndex(int userId) {
        // Opens a man's main screen, taps search on its index tab, and launches the search
        // activity the app starts.
        current(main(userId, 1)).requireView().findViewById(R.id.iv_search).performClick();
        return Host.next(3000);
    }

    static Fragment current(FragmentActivity activity) {
        // The fragment in the main container is the tab currently shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_main_container);
    }

    static ViewGroup content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    static Intent nextStarted() {
        // A one-element array lets the lambda hand out the intent it polled; the result is null
        // when nothing starts within 3 s.
        Intent[] i = new Intent[1];
        Host.waitUntil(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 3000);
        return i[0];
    }

    static boolean started(Class<?> activity, long millis) {
        return Host.waitUntil(() -> {
            // Peeks, so the intent stays queued. Only the next queued intent is compared, so an
            // earlier, unrelated start would keep this false.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && activity.getName().equals(i.getComponent().getClassName());
        }, millis);
    }

    /** Runs the services the app started, as Android would. */
    @SuppressWarnings("unchecked")
    private static void runStartedServices() {
        Intent intent;
        // Loops until no started service is left. Each one is built with its intent, created, and
        // given one start command with start id 1. Services started by these commands are run in
        // the same loop.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent)
                        .create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                // A service class that cannot be loaded ends the test with an unchecked exception.
                throw new IllegalStateException(e);
            }
        }
    }

    private static void seconds(TestScheduler clock, int n) {
        // Runs every action due within those seconds on the test clock at once; the 100 ms pause
        // then lets the main looper handle their effects.
        clock.advanceTimeBy(n, TimeUnit.SECONDS);
        Host.waitUntil(() -> false, 100);
    }

    private static List<ConcernFragment> concernFragments(MainActivity main) {
        ViewPager pager = current(main).requireView().findViewById(R.id.viewpager_home);
        List<ConcernFragment> out = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Selecting each page makes the pager create its fragment before it is read. A list
            // still empty after 3 s is added anyway.
            pager.setCurrentItem(i);
            Host.waitUntil(() -> false, 100);
            ConcernFragment f = (ConcernFragment) pagerFragment(pager, i);
            Host.waitUntil(() -> count(f.requireView().findViewById(R.id.recycler_concern)) > 0, 3000);
            out.add(f);
        }
        return out;
    }

    /**
     * The pager's adapter must be a FragmentPagerAdapter, or the cast fails.
     */
    private static Fragment pagerFragment(ViewPager pager, int position) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    private static String names(ConcernFragment f) {
        StringBuilder out = new StringBuilder();
        for (Object o : data(f.requireView().findViewById(R.id.recycler_concern))) {
            // Nick names are joined in list order with a bare comma, so two rows give "Lily,小雅".
            out.append(out.length() > 0 ? "," : "").append(((AnchorInfo) o).getNick_name());
        }
        return out.toString();
    }

    /**
     * The adapter's data list, not its item count, so any header or load-more row the adapter adds
     * is left out.
     */
    static List<?> data(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    static int count(RecyclerView list) {
        // A list with no adapter yet counts 0, which keeps the polls in concernFragments from
        // throwing.
        return list.getAdapter() == null ? 0 : data(list).size();
    }

    /** Lays the list out as a screen would and returns the row at a position (-1: the last row). */
    static View row(RecyclerView list, int position) {
        // The list is measured and laid out at an exact 1080 by 1920, so rows are bound as on a
        // screen even without a window.
        int w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY);
        list.measure(w, h);
        list.layout(0, 0, 1080, 1920);
        if (position < 0) {
            // For -1, it scrolls to the last adapter item and lays out again, which binds that row
            // and returns null.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            list.measure(w, h);
            list.layout(0, 0, 1080, 1920);
            return null;
        }
        // The position must fall among the rows the layout bound; otherwise the lookup returns
        // null and reading its view throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void clickItem(RecyclerView list, int position) {
        // The 50 ms pause lets the click's effects run on the main looper.
        row(list, position).performClick();
        Host.waitUntil(() -> false, 50);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> cls) {
        // Depth-first, parent before children; returns the first view of the class or null, and
        // the root itself can match.
        if (cls.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A call to the backend as that user (state a test sets up); returns the body. */
    static String call(BackendServer server, String method, String pathAndQuery, int userId) {
        try {
            // The query string is part of the path, so parameters travel in the address for every
            // method.
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + pathAndQuery).openConnection();
            c.setRequestMethod(method);
            // The user's token goes in the Authorized-Key header, the same token Host.loginAs
            // stores for that user.
            c.setRequestProperty("Authorized-Key", server.tokenOf(userId));
            // An error status makes getInputStream throw an IOException, and the body is read as
            // UTF-8.
            String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            c.disconnect();
            return body;
        } catch (IOException e) {
            // A failed call ends the test with an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
