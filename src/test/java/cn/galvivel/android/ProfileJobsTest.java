/*
 * Runs Robolectric tests of editing one's own profile and of viewing another user's profile,
 * driving the real screens against the backend server taken from Host. setUp takes that server,
 * calls Host.phone, resets the state shared with MineJobsTest and clears the last share platform.
 * Each test then opens screens through the Me tab, the seen-me list or the home list. Private
 * helpers write picked files into the cache directory and hand them back as activity results. They
 * also find lists, fragments, popups and labels in view trees, and poll the API until an expected
 * string appears, so assertions wait for asynchronous work instead of reading once.
 */
package cn.galvivel.android;

import static cn.galvivel.android.MineJobsTest.api;
import static cn.galvivel.android.MineJobsTest.app;
import static cn.galvivel.android.MineJobsTest.find;
import static cn.galvivel.android.MineJobsTest.meTab;
import static cn.galvivel.android.MineJobsTest.open;
import static cn.galvivel.android.MineJobsTest.popup;
import static cn.galvivel.android.MineJobsTest.rows;
import static cn.galvivel.android.MineJobsTest.tapRow;
import static cn.galvivel.android.MineJobsTest.text;
import static cn.galvivel.android.MineJobsTest.textIs;
import static cn.galvivel.android.MineJobsTest.toastShows;
import static cn.galvivel.android.MineJobsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bilibili.boxing.Boxing;
import com.google.android.material.tabs.TabLayout;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.tim.uikit.component.video.JCameraView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import cn.galvivel.android.entity.home.AnchorInfo;
import cn.galvivel.android.model.user.UserDao;
import cn.galvivel.android.ui.activity.index.TikTokActivity;
import cn.galvivel.android.ui.activity.mine.ComplaintActivity;
import cn.galvivel.android.ui.activity.mine.ModifyUserActivity;
import cn.galvivel.android.ui.activity.mine.PersonCenterActivity;
import cn.galvivel.android.ui.activity.video.VideoRecorderActivity;
import cn.galvivel.android.ui.fragment.dynamic.FindDynamicFragment;
import cn.galvivel.android.ui.fragment.me.UserInfoFragment;
import cn.galvivel.android.ui.fragment.me.UserPhotoFragment;
import cn.galvivel.android.ui.fragment.me.UserVideoFragment;
import cn.galvivel.android.ui.popup.GiftNumPopup;
import cn.galvivel.android.ui.popup.GiftPopup;
import cn.galvivel.android.ui.popup.GoldCoinChargePopup;
import cn.galvivel.android.ui.popup.ImageLabelPopup;
import cn.galvivel.android.ui.popup.ModifySelectPopup;
import cn.galvivel.android.ui.popup.NobleChargePopup;
import cn.galvivel.android.ui.popup.SharePopup;
import cn.galvivel.android.ui.popup.base.BaseBottomPopup;
import server.BackendServer;

/** Jobs 38–44 and 50: my profile editing and another user's profile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileJobsTest {

    /**
     * These image bytes go into the files the picker returns; the gallery tests disallow invalid
     * image data, so the bytes have to decode as a real image.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    /**
     * A new server is taken in each setUp; tests read its API, make the next call to a path fail
     * and inspect the last request to a path.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = Host.server();
        Host.phone();
        MineJobsTest.reset();
        // Clearing the recorded platform lets job 43 prove that closing the share popup shares
        // nothing.
        ShareAction.lastPlatform = null;
    }

    // ------------------------------------------------------------------ helpers

    /** A file the user picks in the system picker. */
    private static Uri file(String name, byte[] bytes) {
        // The nanoTime prefix gives two calls with the same name separate files.
        File f = new File(app().getCacheDir(), System.nanoTime() + name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        } catch (java.io.IOException e) {
            // The IO failure is rethrown unchecked so the helper can be used inline inside test
            // expressions.
            throw new IllegalStateException(e);
        }
        return Uri.fromFile(f);
    }

    /** The picker the activity started hands these files back. */
    private static void pick(Activity a, Uri... uris) {
        // Takes the next started intent from the shadow application's queue, so it must follow the
        // click that opens the picker, with nothing else started in between.
        Intent request = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no picker started", request);
        // The first uri goes in the data for screens that read a single pick, and every uri goes
        // in the ClipData for multi-pick; with two files, a.png is the data and the clip holds
        // a.png then b.png.
        Intent result = new Intent().setData(uris[0]);
        ClipData clip = ClipData.newRawUri("media", uris[0]);
        for (int i = 1; i < uris.length; i++) clip.addItem(new ClipData.Item(uris[i]));
        result.setClipData(clip);
        // The result is delivered as the answer to that same request, so the activity sees its own
        // request code.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, result);
    }

    /** Me tab → edit profile. */
    private Activity modifyUser(int userId, int gender) {
        // Opens the Me tab for the given account and clicks the edit-profile entry; the class
        // check fails early if another screen opened.
        Activity modify = open(meTab(server, userId, gender), R.id.layout_person_modify);
        assertEquals(ModifyUserActivity.class, modify.getClass());
        return modify;
    }

    private static RecyclerView list(View root) {
        RecyclerView rv = find(root, RecyclerView.class);
        // Waits up to 5 seconds for an adapter with at least one row, so that later taps by index
        // have rows to hit.
        assertTrue(Host.waitUntil(() -> rv.getAdapter() != null && rows(rv) > 0, 5000));
        return rv;
    }

    /** Home list → the profile of that anchor. */
    private Activity profileFromHome(int viewer, int target) {
        Activity main = MineJobsTest.main(server, viewer, 1);
        RecyclerView[] rv = new RecyclerView[1];
        // Searches the whole window until a shown list holds the target anchor, because the home
        // page can hold several lists filled asynchronously.
        assertTrue(Host.waitUntil(() -> (rv[0] = listWith(main.getWindow().getDecorView(), target)) != null, 8000));
        // Taps the row whose data item is the target anchor, not a fixed position.
        tapRow(rv[0], o -> o instanceof AnchorInfo && ((AnchorInfo) o).getId() == target);
        Activity p = Host.next(5000);
        if (p instanceof TikTokActivity) {
            // an anchor with a video opens her video first; her avatar there opens the profile
            ViewGroup pager = p.findViewById(R.id.tiktok_view_pager);
            // The pager has to lay out its first page before the avatar container inside it can be
            // clicked.
            assertTrue(Host.waitUntil(() -> pager.getChildCount() > 0, 3000));
            pager.getChildAt(0).findViewById(R.id.fl_user_avatar_container).performClick();
            p = Host.next(5000);
        }
        assertEquals(PersonCenterActivity.class, p.getClass());
        TabLayout tabs = p.findViewById(R.id.tab_layout_center);
        // Four tabs means the profile's pages are attached, and the tests read those pages'
        // fragments next.
        assertTrue(Host.waitUntil(() -> tabs.getTabCount() == 4, 5000));
        return p;
    }

    private static RecyclerView listWith(View root, int anchorId) {
        // A list matches only when it is shown, has an adapter, and its data holds an AnchorInfo
        // with that id; lists in hidden tabs that also hold the anchor are skipped.
        if (root instanceof RecyclerView && root.isShown() && ((RecyclerView) root).getAdapter() != null) {
            Object adapter = ((RecyclerView) root).getAdapter();
            if (adapter instanceof com.chad.library.adapter.base.BaseQuickAdapter) {
                for (Object o : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) adapter).getData()) {
                    if (o instanceof AnchorInfo && ((AnchorInfo) o).getId() == anchorId) return (RecyclerView) root;
                }
            }
        }
        // Depth-first over the children; the first match in child order wins, and null means
        // nothing matched below this view.
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                RecyclerView r = listWith(((android.view.ViewGroup) root).getChildAt(i), anchorId);
                if (r != null) return r;
            }
        }
        return null;
    }

    /**
     * Returns the view of the first attached fragment of that class; the cast fails for an
     * activity that is not a FragmentActivity, and a missing fragment fails with its class name.
     */
    private static View fragmentView(Activity a, Class<? extends Fragment> cls) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError(cls.getSimpleName() + " missing");
    }

    /** The profile's "more" menu item. */
    private static void more(Activity p, int item) {
        // Opening the menu makes it the latest popup window, which is then read back through the
        // shadow application.
        p.findViewById(R.id.fl_center_forward).performClick();
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(item).performClick();
        // The item click has to close the menu.
        assertFalse(menu.isShowing());
    }

    /** The profile's gift button (the received-gift rows reuse its id). */
    private static View gift(Activity p) {
        // Searches from the chat button's parent, because a lookup from the whole window could
        // reach a received-gift row carrying the same id first.
        return ((View) p.findViewById(R.id.iv_center_chat).getParent()).findViewById(R.id.iv_center_gift);
    }

    /** A popup's own label (list rows reuse some of its ids). */
    private static String label(View root, int id) {
        // Depth-first search that never enters a RecyclerView, so list rows are skipped; a
        // matching id on a view that is not a TextView is ignored, and null means not found.
        if (root.getId() == id && root instanceof TextView) return ((TextView) root).getText().toString();
        if (root instanceof ViewGroup && !(root instanceof RecyclerView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                String t = label(((ViewGroup) root).getChildAt(i), id);
                if (t != null) return t;
            }
        }
        return null;
    }

    private boolean serverSays(int userId, String path, String part) {
        // Polls the API for up to 5 seconds until the response contains part; saves are
        // asynchronous, so a single read could still see old data.
        return Host.waitUntil(() -> api(server, userId, "GET", path).contains(part), 5000);
    }

    // ------------------------------------------------------------------ job 38–41: my profile

    /** Job 38: nickname, job and constellation are saved; a girl without a video may not leave yet. */
    @Test
    public void job38_modifyProfile_savedAndGirlNeedsVideo() {
        // Row positions 2 and 4 in the select popup must map to the texts asserted below, so these
        // checks pin the popup's list order.
        Activity modify = modifyUser(1003, 0);
        ((EditText) modify.findViewById(R.id.ed_nickname)).setText("糖糖酱");
        modify.findViewById(R.id.tv_modify_occupation).performClick();
        tapRow(list(popup(modify, ModifySelectPopup.class)), 2);
        assertTrue(textIs(modify, R.id.tv_modify_occupation, "模特"));
        modify.findViewById(R.id.tv_modify_constellation).performClick();
        tapRow(list(popup(modify, ModifySelectPopup.class)), 4);
        assertTrue(textIs(modify, R.id.tv_modify_constellation, "狮子座"));

        // The name is awaited on the server first; after that a single read of the summary checks
        // the other two fields.
        modify.findViewById(R.id.tv_save).performClick();
        assertTrue(serverSays(1003, "user/profile/summary", "糖糖酱"));
        String me = api(server, 1003, "GET", "user/profile/summary");
        assertTrue(me, me.contains("模特") && me.contains("狮子座"));
        // The save went through, yet the toast and the unfinished activity show this account may
        // not leave the page.
        assertTrue(toastShows("请先上传形象视频"));
        assertFalse(modify.isFinishing());
        // The saved name also reaches the local user store.
        assertEquals("糖糖酱", UserDao.INSTANCE.loginUserInfo().getName());
    }

    /** Job 38: photos and an album video go into the gallery, a photo is deleted, the avatar goes to review. */
    @Test
    public void job38_modifyProfile_galleryAvatarAndVideo() {
        // With invalid data disallowed, only bytes that really decode give bitmaps, which is why
        // the files carry PNG.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Activity modify = modifyUser(1003, 0);
        RecyclerView gallery = modify.findViewById(R.id.recycler_gallery);
        // The account starts with two gallery rows, and picking two files makes four.
        assertTrue(Host.waitUntil(() -> rows(gallery) == 2, 5000));

        modify.findViewById(R.id.tv_upload_img).performClick();
        pick(modify, file("a.png", PNG), file("b.png", PNG));
        assertTrue(Host.waitUntil(() -> rows(gallery) == 4, 8000));

        // Position 3 is the last of the four rows; the delete takes effect only after the confirm
        // popup.
        gallery.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_delete_gallery).performClick();
        popup(modify, cn.galvivel.android.ui.popup.base.BaseDeleteConfirmPopup.class).findViewById(R.id.tv_confirm_delete).performClick();
        assertTrue(Host.waitUntil(() -> rows(gallery) == 3, 5000));
        // Splitting on the url key gives one piece more than there are items, so 4 pieces means
        // the server holds three entries, matching the list.
        assertTrue(api(server, 1003, "GET", "user/gallery/list?user_id=1003").split("\"url\"").length == 4);

        modify.findViewById(R.id.ll_set_img_head).performClick();
        // A short pause lets the avatar picker be started before it is taken from the queue.
        Host.waitUntil(() -> false, 300);
        Intent boxing = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no avatar picker", boxing);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file("me.png", PNG).getPath());
        // This picker's result carries file paths as a string list under its result extra, not
        // uris.
        shadowOf(modify).receiveResult(boxing, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Boxing.EXTRA_RESULT, paths));
        assertTrue(Host.waitUntil(() -> textIs(modify, R.id.tv_avatar_status, "审核中"), 8000));

        pickGalleryVideo(modify);
        assertTrue(Host.toast(), toastShows("视频上传成功"));
        // After a video upload the upload control is disabled, and back then closes the page.
        assertFalse(modify.findViewById(R.id.tv_upload_video).isEnabled());
        assertTrue(api(server, 1003, "GET", "user/gallery/exists").contains("true"));
        modify.onBackPressed();
        assertTrue(modify.isFinishing());
    }

    /** Job 38: a video the server fails to take leaves no placeholder behind; the page opens without a stored profile. */
    @Test
    public void job38_modifyProfile_failedVideoUpload_noStoredProfile() {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Activity modify = modifyUser(1003, 0);
        RecyclerView gallery = modify.findViewById(R.id.recycler_gallery);
        assertTrue(Host.waitUntil(() -> rows(gallery) == 2, 5000));
        // The next post/new request fails, so the video upload fails and the gallery must stay at
        // two rows.
        server.failNext("post/new");
        pickGalleryVideo(modify);
        // Requiring a recorded post/new request proves the upload was tried, not merely still
        // pending.
        assertTrue(Host.waitUntil(() -> rows(gallery) == 2 && server.lastRequest("post/new") != null, 5000));
        assertTrue(modify.findViewById(R.id.tv_upload_video).isEnabled());

        // With every stored LoginUserInfo deleted, the page still opens, and the age field stays
        // empty.
        org.litepal.LitePal.deleteAll(cn.galvivel.android.entity.user.LoginUserInfo.class);
        Activity again = Host.launch(new Intent(app(), ModifyUserActivity.class));
        assertTrue(textIs(again, R.id.tv_age, ""));
    }

    /** Job 39: at most two beauty tags; a third is refused; the two are saved. */
    @Test
    public void job39_beautyTags_atMostTwo() {
        Activity modify = modifyUser(1004, 0);
        modify.findViewById(R.id.tv_modify_label).performClick();
        ImageLabelPopup labels = popup(modify, ImageLabelPopup.class);
        RecyclerView rv = list(labels);
        // Taps 0 and 2 select two tags and tap 3 is refused with a toast; the label then shows the
        // two chosen tags joined by a space.
        assertEquals(8, rows(rv));
        tapRow(rv, 0);
        tapRow(rv, 2);
        tapRow(rv, 3);
        assertTrue(toastShows("最多只能选择2个标签"));
        labels.findViewById(R.id.tv_confirm_label).performClick();
        assertTrue(textIs(modify, R.id.tv_modify_label, "清纯 性感"));
        modify.findViewById(R.id.tv_save).performClick();
        assertTrue(serverSays(1004, "user/profile/summary", "性感"));
        String me = api(server, 1004, "GET", "user/profile/summary");
        // The refused third tag must not have been saved.
        assertTrue(me, me.contains("清纯") && !me.contains("可爱"));
    }

    /** The phone's media store knows the clip at that path: 5 s, 320x240, with frames for a thumbnail. */
    /** 上传视频 › 从手机相册选择, and the picker hands back a clip. */
    private static void pickGalleryVideo(Activity modify) {
        modify.findViewById(R.id.tv_upload_video).performClick();
        withText(popup(modify, BaseBottomPopup.class), "从手机相册选择").performClick();
        // The file only has to exist under this path; knownClip supplies everything the screen
        // reads about it.
        Uri video = file("v.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        knownClip(video.getPath());
        pick(modify, video);
    }

    private static void knownClip(String path) {
        // Metadata is keyed by path in the shadow retriever, so it has to be registered before the
        // screen reads the file.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        // Frames at -1, 0 and 2.5 s cover a frame lookup with no time given, the first frame, and
        // the middle of the 5 s clip.
        for (long us : new long[]{-1, 0, 2500000}) {
            ShadowMediaMetadataRetriever.addFrame(path, us, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        }
    }

    /** Job 40: without the microphone nothing is recorded; the recording comes back to the profile and is uploaded. */
    @Test
    public void job40_recordVideo_handedBackAndUploaded() {
        Activity modify = modifyUser(1003, 0);
        modify.findViewById(R.id.tv_upload_video).performClick();
        withText(popup(modify, BaseBottomPopup.class), "拍摄视频").performClick();
        // Peeking keeps the request so the recorder's result can later be fed back as its answer,
        // without taking the intent off the queue.
        Intent request = shadowOf(modify).peekNextStartedActivityForResult().intent;
        Activity rec = Host.next(3000);
        assertEquals(VideoRecorderActivity.class, rec.getClass());
        JCameraView camera = find(rec.getWindow().getDecorView(), JCameraView.class);

        // With the microphone denied, the shutter only shows a toast and the recorder stays open;
        // after granting, one click finishes it with RESULT_OK.
        shadowOf(app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        camera.getShutterView().performClick();
        assertTrue(toastShows("请打开录音权限"));
        assertFalse(rec.isFinishing());
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        camera.getShutterView().performClick();
        assertTrue(rec.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(rec).getResultCode());
        // The recorder's output path gets its metadata before the result reaches the edit screen,
        // which reads the clip to upload it.
        knownClip(shadowOf(rec).getResultIntent().getStringExtra(VideoRecorderActivity.EXTRA_RECODE_URL));
        // The recorder's own result intent goes back to the edit screen as the answer to the
        // original request.
        shadowOf(modify).receiveResult(request, Activity.RESULT_OK, shadowOf(rec).getResultIntent());
        assertTrue(Host.toast(), toastShows("视频上传成功"));
        assertFalse(modify.findViewById(R.id.tv_upload_video).isEnabled());
    }

    /** Job 41: province, then city; the city comes back to the profile and is saved. */
    @Test
    public void job41_provinceCity_pickedAndSaved() {
        // Six provinces; row 2 leads to a city screen with two rows, and row 1 there gives the
        // location text asserted below.
        Activity modify = modifyUser(1005, 1);
        Activity province = open(modify, R.id.tv_location);
        RecyclerView provinces = list(province.getWindow().getDecorView());
        assertEquals(6, rows(provinces));
        tapRow(provinces, 2);
        // Picking a province finishes that screen, and the city screen is the next one opened.
        assertTrue(province.isFinishing());
        Activity city = Host.next(3000);
        RecyclerView cities = list(city.getWindow().getDecorView());
        assertEquals(2, rows(cities));
        tapRow(cities, 1);
        assertTrue(city.isFinishing());
        assertTrue(Host.waitUntil(() -> textIs(modify, R.id.tv_location, "广东 深圳市"), 2000));
        modify.findViewById(R.id.tv_save).performClick();
        assertTrue(serverSays(1005, "user/profile/summary", "深圳市"));
        // Saving here finishes the page, unlike the account in job 38.
        assertTrue(Host.waitUntil(modify::isFinishing, 5000));
    }

    // ------------------------------------------------------------------ job 42–44, 50: another user's profile

    /** Job 42: a girl's profile: gallery, info with gifts and ratings, posts, videos, photos, follow, chat, call. */
    @Test
    public void job42_personCenter_tabsFollowChatCall() {
        // Account 1006 gives user 1002 two gifts and a five-star rating first, so her profile
        // shows a gift row and a 5.0 score.
        api(server, 1006, "POST", "gift/present?user_id=1002&gift_id=1&qty=2");
        api(server, 1006, "POST", "call/rating?user_id=1002&stars=5&tags=有趣");
        Activity p = profileFromHome(1005, 1002);
        assertEquals("Lily", text(p, R.id.tv_user_name));
        assertEquals("5.0", text(p, R.id.tv_user_rating_score));
        assertEquals(3, ((ViewPager) p.findViewById(R.id.viewpager_person_gallery)).getAdapter().getCount());

        View info = fragmentView(p, UserInfoFragment.class);
        assertTrue(Host.waitUntil(() -> rows(info.findViewById(R.id.recycler_user_rating)) == 2, 5000));
        // After the rating rows appear, a short pause lets any further page request go out; the
        // last request still asking for page 1 shows paging stopped.
        Host.waitUntil(() -> false, 500);
        assertEquals("the last page ends paging", "1", server.lastRequest("user/rating/list").get("page").getAsString());
        assertEquals(1, rows(info.findViewById(R.id.recycler_gifts)));
        assertTrue(Host.texts(info.findViewById(R.id.recycler_infos)).contains("女"));
        RecyclerView videos = fragmentView(p, UserVideoFragment.class).findViewById(R.id.recycler_base);
        RecyclerView photos = fragmentView(p, UserPhotoFragment.class).findViewById(R.id.recycler_base);
        assertTrue(Host.waitUntil(() -> rows(videos) == 1 && rows(photos) == 1, 5000));
        View posts = fragmentView(p, FindDynamicFragment.class).findViewById(R.id.recycler_find_dynamic);
        assertTrue(Host.waitUntil(() -> Host.texts(posts).contains("Lily的日常分享"), 5000));

        // Viewer 1005 already follows her; one click unfollows, confirmed by the label and by her
        // absence from the following list, and a second click follows again.
        assertEquals("已关注", text(p, R.id.tv_follow_user));
        p.findViewById(R.id.tv_follow_user).performClick();
        assertTrue(Host.waitUntil(() -> textIs(p, R.id.tv_follow_user, "关注"), 3000));
        assertFalse(api(server, 1005, "GET", "user/list/following?page=1").contains("Lily"));
        p.findViewById(R.id.tv_follow_user).performClick();
        assertTrue(Host.waitUntil(() -> textIs(p, R.id.tv_follow_user, "已关注"), 3000));

        p.findViewById(R.id.iv_center_chat).performClick();
        // Chat and call are checked only by the class name of the started intent; neither screen
        // is launched.
        Intent[] chat = new Intent[1];
        assertTrue(Host.waitUntil(() -> (chat[0] = shadowOf(app()).getNextStartedActivity()) != null, 5000));
        assertTrue(chat[0].getComponent().getClassName().endsWith("ChatActivity"));
        p.findViewById(R.id.ll_center_video).performClick();
        Intent[] call = new Intent[1];
        assertTrue(Host.waitUntil(() -> (call[0] = shadowOf(app()).getNextStartedActivity()) != null, 5000));
        assertTrue(call[0].getComponent().getClassName().endsWith("VideoTalkActivity"));
    }

    /** Job 42: between two girls chat is refused; block and unblock through the menu. */
    @Test
    public void job42_personCenter_sameGenderRefusedBlockUnblock() {
        // User 1002 viewing 1001's profile adds her to 1001's seen-me list, which then holds two
        // rows.
        api(server, 1002, "GET", "user/profile/home?user_id=1001");
        Activity seen = open(meTab(server, 1001, 0), R.id.ll_seen_me);
        RecyclerView rv = seen.findViewById(R.id.rv_seen_me);
        assertTrue(Host.waitUntil(() -> rows(rv) == 2, 5000));
        // The cast expects every row item in this list to be an AnchorInfo.
        tapRow(rv, o -> ((AnchorInfo) o).getId() == 1002);
        Activity p = Host.next(3000);
        assertTrue(Host.waitUntil(() -> textIs(p, R.id.tv_user_name, "Lily"), 5000));
        p.findViewById(R.id.iv_center_chat).performClick();
        assertTrue(toastShows("同性无法私信"));
        // The refused chat must start no activity.
        assertNull(shadowOf(app()).getNextStartedActivity());

        more(p, R.id.tv_add_black);
        assertTrue(serverSays(1001, "user/blacklist/exists?black_user_id=1002", "true"));
        // Keeps the block item from the menu; the loop reopens the menu until that same view's
        // text changes, so the check depends on the menu reusing its views.
        TextView black = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_add_black);
        assertTrue(Host.waitUntil(() -> {
            p.findViewById(R.id.fl_center_forward).performClick();
            return black.getText().toString().equals("取消拉黑");
        }, 3000));
        // The menu is open from the last loop pass, so this click unblocks.
        black.performClick();
        assertTrue(serverSays(1001, "user/blacklist/exists?black_user_id=1002", "false"));
    }

    /** Job 43: the profile is shared to WeChat through the share stand-in; closing shares nothing. */
    @Test
    public void job43_share_profileToWeChat() {
        Activity p = profileFromHome(1005, 1001);
        more(p, R.id.tv_share);
        SharePopup share = popup(p, SharePopup.class);
        // Closing the first share popup must leave the platform that setUp cleared unset.
        share.findViewById(R.id.iv_close).performClick();
        assertFalse(share.isShow());
        assertNull(ShareAction.lastPlatform);

        more(p, R.id.tv_share);
        popup(p, SharePopup.class).findViewById(R.id.ll_share_wx).performClick();
        // The share item records WEIXIN as the platform, and the shared web link ends with this
        // user's share path.
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.lastPlatform);
        assertTrue(((UMWeb) ShareAction.lastMedia).toUrl().endsWith("/share/1001"));
        assertTrue(toastShows("分享成功"));
    }

    /** Job 44: an empty report is refused; a reason, text and two images are sent and the page closes. */
    @Test
    public void job44_complaint_reportWithImages() {
        Activity p = profileFromHome(1005, 1001);
        more(p, R.id.tv_report);
        Activity report = Host.next(3000);
        assertEquals(ComplaintActivity.class, report.getClass());
        // Submitting with no reason checked is refused with a toast.
        report.findViewById(R.id.tv_submit).performClick();
        assertTrue(toastShows("请选择举报原因"));

        ((RadioButton) report.findViewById(R.id.rb_2)).setChecked(true);
        ((EditText) report.findViewById(R.id.edt_content)).setText("骗子，收钱不视频");
        // Each image box opens the picker, and pick answers it with one file.
        report.findViewById(R.id.img_update_1).performClick();
        pick(report, file("r1.png", PNG));
        report.findViewById(R.id.img_update_2).performClick();
        pick(report, file("r2.png", PNG));
        assertEquals("2/4", text(report, R.id.tv_update_num));
        report.findViewById(R.id.img_update_1).performClick(); // a box with a picture takes the new one in its place
        pick(report, file("r3.png", PNG));
        assertEquals("2/4", text(report, R.id.tv_update_num));
        report.findViewById(R.id.tv_submit).performClick();
        assertTrue(Host.waitUntil(report::isFinishing, 8000));
        // The last report request carries the source, the reported user 1001 and type 2, matching
        // the checked rb_2.
        assertEquals("Profile", server.lastRequest("report/submit").get("source").getAsString());
        assertEquals("1001", server.lastRequest("report/submit").get("reported_id").getAsString());
        assertEquals("2", server.lastRequest("report/submit").get("type").getAsString());
    }

    /** Job 50: a gift in a chosen quantity is paid, the IM gift message goes out; too little coin opens recharge. */
    @Test
    public void job50_sendGift_quantityBalanceImAndRecharge() {
        Activity p = profileFromHome(1005, 1002);
        gift(p).performClick();
        GiftPopup gifts = popup(p, GiftPopup.class);
        RecyclerView grid = gifts.findViewById(R.id.recycler_gift);
        // Waits for six gifts and for the viewer's balance of 500 to load.
        assertTrue(Host.waitUntil(() -> rows(grid) == 6 && "500".equals(label(gifts, R.id.tv_account_balance)), 5000));
        tapRow(grid, 1);
        // Gift 1 costs 20 for one, so 33 of it is 660; gift 0 at 33 is 330, and sending that
        // leaves 500 - 330 = 170.
        assertEquals("共20", label(gifts, R.id.tv_gift_amount));
        gifts.findViewById(R.id.fl_gift_num).performClick();
        // Row 4 of the quantity popup is the count 33.
        tapRow(list(popup(p, GiftNumPopup.class)), 4);
        assertEquals("33个", label(gifts, R.id.tv_gift_num));
        assertEquals("共660", label(gifts, R.id.tv_gift_amount));
        tapRow(grid, 0);
        assertEquals("共330", label(gifts, R.id.tv_gift_amount));
        gifts.findViewById(R.id.fl_send_gift).performClick();
        assertTrue(serverSays(1005, "finance/balance", "\"balance\":170"));
        TIMMessage[] sent = new TIMMessage[1];
        // The IM message goes to the C2C conversation with the peer KT_1002, and the data of its
        // custom element is read as UTF-8.
        assertTrue(Host.waitUntil(() -> (sent[0] = TIMManager.getInstance()
                .getConversation(TIMConversationType.C2C, "KT_1002").getLastMsg()) != null, 3000));
        String body = new String(((TIMCustomElem) sent[0].getElement(0)).getData(), StandardCharsets.UTF_8);
        assertTrue(body, body.contains("玫瑰") && body.contains("x33") && body.contains("100"));

        gift(p).performClick();
        GiftPopup again = popup(p, GiftPopup.class);
        // A new popup shows the reduced balance; gift 4 cannot be paid from 170, so sending it
        // opens the coin recharge popup.
        assertTrue(Host.waitUntil(() -> "170".equals(label(again, R.id.tv_account_balance)), 5000));
        tapRow(again.findViewById(R.id.recycler_gift), 4);
        again.findViewById(R.id.fl_send_gift).performClick();
        popup(p, GoldCoinChargePopup.class);
    }

    /** Job 50: an exclusive gift without VIP opens the VIP popup and costs nothing. */
    @Test
    public void job50_sendGift_exclusiveNeedsVip() {
        // Viewer 1006 has no VIP; tab 1 of the gift popup holds the three exclusive gifts.
        Activity p = profileFromHome(1006, 1001);
        gift(p).performClick();
        GiftPopup gifts = popup(p, GiftPopup.class);
        ((TabLayout) gifts.findViewById(R.id.tab_layout_gift)).getTabAt(1).select();
        RecyclerView exclusive = gifts.findViewById(R.id.recycler_gift_two);
        assertTrue(Host.waitUntil(() -> rows(exclusive) == 3, 5000));
        // Sending opens the VIP popup and closes the gift popup, and a balance still at 50 shows
        // nothing was charged.
        gifts.findViewById(R.id.fl_send_gift).performClick();
        popup(p, NobleChargePopup.class);
        assertFalse(gifts.isShow());
        assertTrue(api(server, 1006, "GET", "finance/balance").contains("\"balance\":50"));
    }
}
