/*
 * Robolectric tests that drive the app's post screens against a local BackendServer. Each test
 * logs a user in through Host, opens MainActivity and clicks through the real views, then checks
 * adapter data, started intents, toasts and the server's records. Every activity built by launch
 * is kept in opened and destroyed in reverse order after the test. File picking is answered by
 * pick with file URIs from ClipData, video length comes from ShadowMediaMetadataRetriever, and api
 * calls the server over HTTP with a user's token to seed posts and read back what the app sent.
 */
package cn.galvivel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dueeeke.videoplayer.player.VideoView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import cn.galvivel.android.entity.dynamic.DynamicInfo;
import cn.galvivel.android.entity.dynamic.LocationEntity;
import cn.galvivel.android.model.user.UserDao;
import cn.galvivel.android.ui.activity.MainActivity;
import cn.galvivel.android.ui.activity.dynamic.LocationMapActivity;
import cn.galvivel.android.ui.activity.dynamic.PublishDynamicActivity;
import cn.galvivel.android.ui.activity.dynamic.VideoPreviewActivity;
import cn.galvivel.android.ui.activity.mine.ComplaintActivity;
import cn.galvivel.android.ui.activity.mine.DynamicActivity;
import cn.galvivel.android.ui.activity.mine.PersonCenterActivity;
import cn.galvivel.android.ui.activity.mine.ViewBigImageActivity;
import cn.galvivel.android.ui.fragment.dynamic.DynamicFragment;
import cn.galvivel.android.ui.popup.DynamicMorePopup;
import cn.galvivel.android.ui.popup.NobleChargePopup;
import cn.galvivel.android.ui.popup.base.BaseDeleteConfirmPopup;
import server.BackendServer;

/** Jobs 22–27: the feeds, publishing a post with pictures, a video and a place, my posts, the video and image viewers. */
@RunWith(RobolectricTestRunner.class)
public class DynamicJobsTest {

    /**
     * Fixed image bytes, decoded once and written by png into cache files, so every picked picture
     * is a real readable file.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    /**
     * Taken from Host for each test; post, records, latest and the server.lastRequest checks all
     * go to this instance.
     */
    private BackendServer server;
    /**
     * Filled by launch (through open or directly) and emptied of live activities only by tearDown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        server = Host.server();
        Host.phone();
        // Clears the stored VIP level, so a value from an earlier test can't satisfy the isVip
        // wait in openPublish; the main screen has to store it afresh.
        UserDao.INSTANCE.setUserVipLevel("");
    }

    @After
    public void tearDown() {
        // Tears down every activity the test opened, including ones started by clicks and then
        // launched here.
        destroy(opened);
    }

    // ------------------------------------------------------------------ jobs

    /** Job 22: "发现" pages on, "关注" holds only followed authors; like, hide, report, avatar and inline video work. */
    @Test
    public void job22_feeds_pageLikeHideReportAvatarAndVideo() throws Exception {
        // Five posts by user 1001 numbered 1 to 5, so the newest, "小雅的新动态5", is the one the feed
        // must show first (checked below).
        for (int i = 1; i <= 5; i++) post(1001, "小雅的新动态" + i);
        FragmentActivity main = main(1005, 1);
        main.findViewById(R.id.fl_main_dynamic).performClick();
        // Child fragments carry an "extra_type" argument: 2 is the paged list checked for 10 then
        // 13 rows, 1 the list whose authors are checked against 1001 and 1002.
        RecyclerView find = feed(main, 2);
        RecyclerView follow = feed(main, 1);
        BaseQuickAdapter<?, ?> found = (BaseQuickAdapter<?, ?>) find.getAdapter();
        assertTrue("first page", Host.waitUntil(() -> found.getData().size() == 10, 8000));
        // Scrolling to position 9, the last row of a 10-row first page, is what asks for the next
        // page; reaching 13 means the second page adds 3 rows.
        row(find, 9);
        assertTrue("second page", Host.waitUntil(() -> found.getData().size() == 13, 8000));
        BaseQuickAdapter<?, ?> followed = (BaseQuickAdapter<?, ?>) follow.getAdapter();
        assertTrue(Host.waitUntil(() -> followed.getData().size() == 8, 8000));
        for (Object o : followed.getData()) {
            int author = ((DynamicInfo) o).getUser().getId();
            assertTrue(author == 1001 || author == 1002);
        }
        // like the newest post: the row counts it and the server keeps it
        assertEquals("小雅的新动态5", info(found, 0).getContent());
        row(find, 0).findViewById(R.id.ll_like_container).performClick();
        assertTrue(Host.waitUntil(() -> "1".equals(text(row(find, 0), R.id.tv_dynamic_like)), 5000));
        // The server's first discovery record for user 1005 is the newest post, so its liked flag
        // shows the click reached the server and not just the row's counter.
        assertTrue(records("post/discovery?page=1", 1005).get(0).getAsJsonObject().get("liked").getAsBoolean());
        // hide it
        row(find, 0).findViewById(R.id.iv_dynamic_more).performClick();
        find(main, DynamicMorePopup.class).findViewById(R.id.tv_unlike_dynamic).performClick();
        // Hiding takes effect locally at once (no wait): 13 rows become 12 and post 4 moves to the
        // top.
        assertEquals(12, found.getData().size());
        assertEquals("小雅的新动态4", info(found, 0).getContent());
        // report the next one's author
        row(find, 0).findViewById(R.id.iv_dynamic_more).performClick();
        find(main, DynamicMorePopup.class).findViewById(R.id.tv_report_dynamic).performClick();
        // started consumes queued intents up to the first ComplaintActivity one; the report
        // carries the author id 1001 and the source "Post".
        Intent report = started(ComplaintActivity.class);
        assertEquals(1001, report.getIntExtra("report_id", 0));
        assertEquals("Post", report.getStringExtra("extra_source"));
        // the avatar opens the author's profile
        row(find, 0).findViewById(R.id.iv_user_avatar).performClick();
        assertEquals(1001, started(PersonCenterActivity.class).getIntExtra("extra_user_id", 0));
        // a video post plays inside its row
        int v = 0;
        while (info(found, v).getType().getValue() != 2) v++;
        DynamicInfo video = info(found, v);
        View videoRow = row(find, v);
        videoRow.findViewById(R.id.video_container).performClick();
        // Tapping the container puts a VideoView in as its first child, which must play the URL of
        // the post's first file.
        View player = ((FrameLayout) videoRow.findViewById(R.id.video_container)).getChildAt(0);
        assertTrue(player instanceof VideoView);
        assertEquals(video.getFiles().get(0).getUrl(), ((VideoView<?>) player).getUrl());
        assertTrue(((VideoView<?>) player).isPlaying());
    }

    /** Job 23: an empty post is refused; pictures picked twice stop at nine and go to post/new with the text. */
    @Test
    public void job23_publish_picturesAndText_emptyRefused() throws Exception {
        PublishDynamicActivity publish = openPublish(1005);
        // With nothing picked, publishing shows a toast and the activity stays open.
        publish.findViewById(R.id.tv_publish_dynamic).performClick();
        assertTrue(Host.toast().contains("动态必须包含图片或视频"));
        assertFalse(publish.isFinishing());
        // No picker is pending yet, so pick first clicks the add tile, then answers its request
        // with three files.
        pick(publish, png("a.png"), png("b.png"), png("c.png"));
        RecyclerView grid = publish.findViewById(R.id.recycler_publish_dynamic);
        assertEquals("3 pictures + the add tile", 4, grid.getAdapter().getItemCount());
        File[] seven = new File[7];
        for (int i = 0; i < 7; i++) seven[i] = png("n" + i + ".png");
        // Seven more would make ten; the grid caps at nine items, and the ninth row is a picture,
        // not the add tile.
        pick(publish, seven);
        assertEquals("nine at most, no add tile", 9, grid.getAdapter().getItemCount());
        assertNull(row(grid, 8).findViewById(R.id.fl_add_photo));
        // Deleting one picture leaves eight, so the add tile returns: 8 + 1 = 9 items.
        row(grid, 0).findViewById(R.id.iv_delete_photo).performClick();
        assertEquals("8 pictures + the add tile", 9, grid.getAdapter().getItemCount());
        row(grid, 8).findViewById(R.id.fl_add_photo).performClick();
        // peekNextStartedActivity leaves this picker request queued, so the pick below answers it
        // instead of clicking the tile again.
        assertEquals("with pictures left, only pictures are offered", "image/*",
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getType());
        pick(publish, png("d.png"));
        assertEquals(9, grid.getAdapter().getItemCount());
        ((EditText) publish.findViewById(R.id.ed_publish_content)).setText("周末去海边");
        publish.findViewById(R.id.tv_publish_dynamic).performClick();
        assertTrue("published", Host.waitUntil(publish::isFinishing, 10000));
        // latest reads the newest record of 1005's own list, which must hold the typed text and
        // all nine files.
        JsonObject mine = latest(1005);
        assertEquals("周末去海边", mine.get("content").getAsString());
        assertEquals(9, mine.getAsJsonArray("files").size());
    }

    /** Job 24: the place page offers its fixed rows (AMap unreachable: its error path runs); the choice is published. */
    @Test
    public void job24_location_pickedPlacePublished() throws Exception {
        PublishDynamicActivity publish = openPublish(1005);
        publish.findViewById(R.id.tv_add_location).performClick();
        Intent request = started(LocationMapActivity.class);
        // The request intent is kept so the map's result can be handed back to the publish page
        // against it.
        LocationMapActivity map = (LocationMapActivity) open(request);
        RecyclerView places = map.findViewById(R.id.recycler_location);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) places.getAdapter();
        ((EditText) map.findViewById(R.id.ed_search_location)).setText("火锅");
        // Typing starts a search; the wait allows up to 20 s for it to fail and the adapter to get
        // its empty view, after which the two fixed rows are still the data.
        assertTrue("search failed over to the empty view", Host.waitUntil(() -> adapter.getEmptyView() != null, 20000));
        assertEquals(2, adapter.getData().size());
        // Row 1 is the place whose city is 重庆市, as checked in the result intent below.
        row(places, 1).performClick();
        map.findViewById(R.id.tv_location_complete).performClick();
        assertTrue(map.isFinishing());
        assertEquals(LocationMapActivity.RESULT_CODE, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        assertEquals("重庆市", ((LocationEntity) result.getSerializableExtra("key_location_entity")).getCity());
        // Each activity is its own controller, so the map's result code and intent are delivered
        // to the publish page by hand.
        shadowOf(publish).receiveResult(request, LocationMapActivity.RESULT_CODE, result);
        assertEquals("重庆市", text(publish.getWindow().getDecorView(), R.id.tv_add_location));
        // A post needs at least one picture or video, so one picture is picked before publishing
        // to check geo_city in the request.
        pick(publish, png("p.png"));
        publish.findViewById(R.id.tv_publish_dynamic).performClick();
        assertTrue(Host.waitUntil(publish::isFinishing, 10000));
        assertEquals("重庆市", server.lastRequest("post/new").get("geo_city").getAsString());
    }

    /** Job 25: my posts list (two I made + the seed), like one, cancel then confirm a delete. */
    @Test
    public void job25_myPosts_listLikeDelete() throws Exception {
        post(1005, "我的第一条");
        // With these two posts user 1005 is expected to list three, so one post of theirs exists
        // before the test.
        post(1005, "我的第二条");
        FragmentActivity main = main(1005, 1);
        main.findViewById(R.id.fl_main_mine).performClick();
        // The mine tab's view is created after the click; the wait gives it up to 3 s before
        // ll_my_dynamic is clicked.
        Host.waitUntil(() -> main.findViewById(R.id.ll_my_dynamic) != null, 3000);
        main.findViewById(R.id.ll_my_dynamic).performClick();
        DynamicActivity mine = (DynamicActivity) open(started(DynamicActivity.class));
        RecyclerView list = mine.findViewById(R.id.recycler_mine_dynamic);
        BaseQuickAdapter<?, ?> adapter = mine.getMDynamicAdapter();
        assertTrue(Host.waitUntil(() -> adapter.getData().size() == 3, 8000));
        // The list is newest first, so row 0 is the second post just made.
        assertEquals("我的第二条", info(adapter, 0).getContent());
        row(list, 0).findViewById(R.id.ll_like_container).performClick();
        assertTrue(Host.waitUntil(() -> "1".equals(text(row(list, 0), R.id.tv_dynamic_like)), 5000));
        row(list, 0).findViewById(R.id.tv_dynamic_delete).performClick();
        // Cancelling the confirm popup must leave all three posts in place.
        find(mine, BaseDeleteConfirmPopup.class).findViewById(R.id.tv_confirm_cancel).performClick();
        assertEquals(3, adapter.getData().size());
        row(list, 0).findViewById(R.id.tv_dynamic_delete).performClick();
        find(mine, BaseDeleteConfirmPopup.class).findViewById(R.id.tv_confirm_delete).performClick();
        assertTrue(Host.waitUntil(() -> adapter.getData().size() == 2, 5000));
        // After confirming, both the screen and the server's first page show two posts.
        assertEquals(2, records("user/post/list?page=1", 1005).size());
    }

    /** Job 26: a picked video opens the player page, which plays it, pauses with the page and closes on back. */
    @Test
    public void job26_videoPreview_playsPausesCloses() throws Exception {
        PublishDynamicActivity publish = openPublish(1005);
        // 5000 ms sits inside the accepted length; the rules test shows 16000 and 1000 refused.
        File clip = video("clip.mp4", 5000);
        pick(publish, clip);
        row((RecyclerView) publish.findViewById(R.id.recycler_publish_dynamic), 0)
                .findViewById(R.id.iv_photo_thumb).performClick();
        // Launched directly rather than through open, because the controller is needed to pause
        // and resume the page.
        ActivityController<?> controller = launch(opened, started(VideoPreviewActivity.class));
        Activity player = controller.get();
        VideoView<?> view = player.findViewById(R.id.video_view);
        assertEquals(clip.getAbsolutePath(), view.getUrl());
        assertTrue(view.isLooping());
        assertTrue(view.isPlaying());
        controller.pause();
        // Pausing the activity must stop playback; resume is called before back so the back button
        // is pressed on a resumed page.
        assertFalse(view.isPlaying());
        controller.resume();
        player.findViewById(R.id.iv_video_back).performClick();
        assertTrue(player.isFinishing());
    }

    /** Job 27: a post's pictures open full screen at the one tapped; paging counts; a long press saves to the gallery. */
    @Test
    public void job27_bigImages_pageAndSave() throws Exception {
        PublishDynamicActivity publish = openPublish(1005);
        pick(publish, png("x.png"), png("y.png"), png("z.png"));
        row((RecyclerView) publish.findViewById(R.id.recycler_publish_dynamic), 1)
                .findViewById(R.id.iv_photo_thumb).performClick();
        Activity viewer = open(started(ViewBigImageActivity.class));
        ViewPager pager = viewer.findViewById(R.id.very_image_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The counter is 1-based: index 1 of 3 shows "2/3".
        assertEquals("2/3", text(viewer.getWindow().getDecorView(), R.id.very_image_viewpager_text));
        pager.setCurrentItem(2, false);
        // The condition never holds, so this only waits out 200 ms for the counter to follow the
        // page change.
        Host.waitUntil(() -> false, 200);
        assertEquals("3/3", text(viewer.getWindow().getDecorView(), R.id.very_image_viewpager_text));
        View page = null;
        // The pager keeps neighbouring pages as children too, so the shown page is the child whose
        // left edge equals the scroll position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = pager.getChildAt(i);
        }
        assertNotNull(page);
        page.findViewById(R.id.zoom_image_view).performLongClick();
        // The toast text is the failure message, showing what was toasted instead if the save
        // never reports success.
        assertTrue(Host.toast(), Host.waitUntil(() -> Host.toast().contains("图片已保存到相册"), 10000));
        // The save must also insert a row into the gallery's external images table, seen through
        // the shadow content resolver.
        assertTrue("inserted into the gallery", shadowOf(viewer.getContentResolver()).getInsertStatements().stream()
                .anyMatch(insert -> insert.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)));
    }

    // ------------------------------------------------------------------ rules

    /** Job 22/23: a man without VIP is offered VIP instead of the publish page. */
    @Test
    public void job23_publish_nonVipManGetsVipOffer() {
        // User 1006, gender 1, with the VIP level cleared in setUp, must be refused the publish
        // page.
        FragmentActivity main = main(1006, 1);
        main.findViewById(R.id.fl_main_dynamic).performClick();
        Host.waitUntil(() -> main.findViewById(R.id.iv_publish_dynamic) != null, 3000);
        main.findViewById(R.id.iv_publish_dynamic).performClick();
        NobleChargePopup offer = find(main, NobleChargePopup.class);
        assertNotNull(offer);
        assertTrue(Host.texts(offer).contains("只有VIP才能发布动态"));
        // No activity may have been started; the popup offering VIP is the only outcome.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Job 23: a video under two seconds is refused; a longer one is published alone as a video post. */
    @Test
    public void job23_publish_shortVideoRefused_videoPublished() throws Exception {
        PublishDynamicActivity publish = openPublish(1005);
        // 16000 ms is over the 15 s limit and is refused with its toast; nothing is added.
        pick(publish, video("long.mp4", 16000));
        assertTrue(Host.toast().contains("不能分享超过15秒的视频"));
        // 1000 ms is refused too; after both refusals the grid holds only the add tile.
        pick(publish, video("short.mp4", 1000));
        assertTrue(Host.toast().contains("不能分享小于3秒的视频"));
        RecyclerView grid = publish.findViewById(R.id.recycler_publish_dynamic);
        assertEquals("only the add tile", 1, grid.getAdapter().getItemCount());
        pick(publish, video("clip.mp4", 5000));
        // An accepted video fills the grid alone: one item, no add tile, with the play icon shown.
        assertEquals("a video leaves no add tile", 1, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.iv_video_play).getVisibility());
        publish.findViewById(R.id.tv_publish_dynamic).performClick();
        assertTrue(Host.waitUntil(publish::isFinishing, 10000));
        // Type value 2 on the published record marks it as a video post.
        assertEquals(2, latest(1005).getAsJsonObject("type").get("value").getAsInt());
    }

    /** Job 23: a picture that can no longer be read when publishing ends the attempt: the loading popup goes. */
    @Test
    public void job23_publish_unreadablePictureEndsAttempt() throws Exception {
        PublishDynamicActivity publish = openPublish(1005);
        File gone = png("gone.png");
        pick(publish, gone);
        // The file is deleted after picking, so the grid still lists it but publishing can't read
        // it.
        assertTrue(gone.delete());
        publish.findViewById(R.id.tv_publish_dynamic).performClick();
        ViewGroup content = publish.findViewById(android.R.id.content);
        // The wait passes once the topmost child of the content view is no longer a popup, i.e.
        // the loading popup has been removed.
        assertTrue("loading stays up", Host.waitUntil(() -> !(content.getChildAt(content.getChildCount() - 1)
                instanceof com.lxj.xpopup.core.BasePopupView), 5000));
        assertFalse(publish.isFinishing());
        // No post/new request may reach the server, and the page stays open for another try.
        assertNull(server.lastRequest("post/new"));
    }

    /** Job 24: "不显示位置" sends no place with the post. */
    @Test
    public void job24_location_hiddenPlaceNotSent() throws Exception {
        PublishDynamicActivity publish = openPublish(1005);
        publish.findViewById(R.id.tv_add_location).performClick();
        Intent request = started(LocationMapActivity.class);
        LocationMapActivity map = (LocationMapActivity) open(request);
        row((RecyclerView) map.findViewById(R.id.recycler_location), 0).performClick();
        map.findViewById(R.id.tv_location_complete).performClick();
        shadowOf(publish).receiveResult(request, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("不显示位置", text(publish.getWindow().getDecorView(), R.id.tv_add_location));
        pick(publish, png("q.png"));
        publish.findViewById(R.id.tv_publish_dynamic).performClick();
        assertTrue(Host.waitUntil(publish::isFinishing, 10000));
        JsonObject sent = server.lastRequest("post/new");
        assertFalse(sent.has("geo_city"));
        assertFalse(sent.has("geo_lat"));
    }

    // ------------------------------------------------------------------ helpers

    private FragmentActivity main(int userId, int gender) {
        // Logs in with the given id and gender, then opens the main screen for that user.
        Host.loginAs(server, userId, gender);
        return (FragmentActivity) open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** From the feed's publish button, as a man with VIP. */
    private PublishDynamicActivity openPublish(int userId) {
        FragmentActivity main = main(userId, 1);
        main.findViewById(R.id.fl_main_dynamic).performClick();
        // the button asks for VIP, which the main screen stores once its level request answers
        Host.waitUntil(() -> main.findViewById(R.id.iv_publish_dynamic) != null && UserDao.INSTANCE.isVip(), 8000);
        main.findViewById(R.id.iv_publish_dynamic).performClick();
        // The publish intent is taken from the started queue and built for real, so the page runs
        // as it would on a device.
        return (PublishDynamicActivity) open(started(PublishDynamicActivity.class));
    }

    private Activity open(Intent intent) {
        return launch(opened, intent).get();
    }

    /** Builds the activity for the intent as Android would; kept to be destroyed after the test. */
    @SuppressWarnings("unchecked")
    static ActivityController<?> launch(List<ActivityController<?>> opened, Intent intent) {
        try {
            // The intent must name a component; its class name picks the activity class to build.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs the activity through create, start and resume with this intent; the
            // controller is stored so destroy can end it.
            ActivityController<?> c = Robolectric.buildActivity(cls, intent).setup();
            opened.add(c);
            return c;
        } catch (ClassNotFoundException e) {
            // Rethrown unchecked so callers need not handle a missing class.
            throw new IllegalStateException(e);
        }
    }

    static void destroy(List<ActivityController<?>> opened) {
        // Destroys in reverse order, so activities opened from the main screen end before it.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
    }

    /** The next activity of that class the app started (others started meanwhile are skipped). */
    static Intent started(Class<?> cls) {
        // One-slot array so the lambda can hand the match back out.
        Intent[] found = new Intent[1];
        Host.waitUntil(() -> {
            // Drains the started-activity queue; intents of other classes are discarded, so a
            // later started call can't find them.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 8000);
        // After up to 8 s with no match, the test fails naming the class that never started.
        assertNotNull(cls.getSimpleName() + " not started", found[0]);
        return found[0];
    }

    /** Answers the picker the activity opened with these files. */
    private void pick(Activity activity, File... files) {
        // Uses a picker request already waiting in the queue; any other intent taken here is
        // dropped.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (request == null || !Intent.ACTION_GET_CONTENT.equals(request.getAction())) {
            RecyclerView grid = activity.findViewById(R.id.recycler_publish_dynamic);
            // Without a waiting picker, clicks the add tile, which must be the grid's last row,
            // and takes the request it starts.
            row(grid, grid.getAdapter().getItemCount() - 1).findViewById(R.id.fl_add_photo).performClick();
            request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // files must hold at least one file; the first builds the ClipData and the rest are added
        // as items.
        ClipData clip = ClipData.newRawUri("media", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        Intent data = new Intent();
        data.setClipData(clip);
        // Delivered as RESULT_OK against the original request so the activity matches it to its
        // pick.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        // Waits out 100 ms so the activity can handle the result before the test checks the grid.
        Host.waitUntil(() -> false, 100);
    }

    static File png(String name) throws Exception {
        // Written into the app's cache dir; the same name overwrites an earlier file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(PNG);
        }
        return f;
    }

    private File video(String name, int millis) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Only a short header is written; the length the app sees comes from the metadata
            // registered below.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        // Registers the duration under the file's absolute path, so a MediaMetadataRetriever
        // reading this path reports millis, which decides the 3 s and 15 s checks.
        ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        return f;
    }

    private RecyclerView feed(FragmentActivity main, int type) {
        RecyclerView[] rv = new RecyclerView[1];
        Host.waitUntil(() -> {
            // Looks inside each DynamicFragment at its child fragments; a child counts only once
            // its view exists, and the last match wins.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (!(f instanceof DynamicFragment)) continue;
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c.getArguments().getInt("extra_type") == type && c.getView() != null) {
                        rv[0] = c.getView().findViewById(R.id.recycler_find_dynamic);
                    }
                }
            }
            // Retries for up to 5 s while fragments and views are still being created; the assert
            // then fails if none matched.
            return rv[0] != null;
        }, 5000);
        assertNotNull(rv[0]);
        return rv[0];
    }

    static View row(RecyclerView rv, int pos) {
        // Scrolling first makes the row bound; the wait allows 3 s, and get throws if the holder
        // never appears.
        rv.scrollToPosition(pos);
        Host.waitUntil(() -> rv.findViewHolderForAdapterPosition(pos) != null, 3000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static DynamicInfo info(BaseQuickAdapter<?, ?> adapter, int pos) {
        // Adapter data are assumed to be DynamicInfo; another element type throws
        // ClassCastException.
        return (DynamicInfo) adapter.getData().get(pos);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Popups are added as children of the content view, so a search from the last child returns
     * the newest one, or null if none matches.
     */
    static <T extends View> T find(Activity activity, Class<T> cls) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (cls.isInstance(content.getChildAt(i))) return cls.cast(content.getChildAt(i));
        }
        return null;
    }


    /** Creates a post as that user through the server's own endpoint; returns its id. */
    private int post(int userId, String content) throws Exception {
        // Content is URL-encoded into the query; the new post's id is read from data.post_id.
        return api(server, "POST", "post/new?content=" + java.net.URLEncoder.encode(content, "UTF-8"), userId)
                .getAsJsonObject("data").get("post_id").getAsInt();
    }

    private JsonArray records(String path, int asUser) throws Exception {
        // Reads data.records from a GET made as the given user.
        return api(server, "GET", path, asUser).getAsJsonObject("data").getAsJsonArray("records");
    }

    private JsonObject latest(int userId) throws Exception {
        // Takes the first record of page 1, which the tests treat as the user's newest post.
        return records("user/post/list?page=1", userId).get(0).getAsJsonObject();
    }

    /** Calls the server as that user, as the app would. */
    static JsonObject api(BackendServer server, String method, String path, int asUser) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        // The token the server holds for that user goes in the "Authorized-Key" header, as the app
        // sends it.
        c.setRequestProperty("Authorized-Key", server.tokenOf(asUser));
        // getInputStream throws IOException on an error status, so a failed call fails the test.
        try (InputStream in = c.getInputStream()) {
            // The body is read as UTF-8 and must parse to a JSON object.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
