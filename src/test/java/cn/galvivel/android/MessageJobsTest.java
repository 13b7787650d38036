/*
 * Tests the message tab and chat screens of the app against a BackendServer and an in-process
 * Tencent IM reached through TIMManager. Messages from other users are injected with say(), which
 * delivers them to the IM. Tests then open MainActivity or ChatActivity through open(), which
 * records each controller so tearDown can destroy it. The IM keeps its state for the whole JVM, so
 * setUp logs in as each receiving account and deletes its conversations before every test. The
 * checks cover the conversation adapter's rows and unread counts, the tab badge, IM messages sent,
 * server requests and balances, and popups found with DynamicJobsTest.find.
 */
package cn.galvivel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cn.galvivel.android.DynamicJobsTest.find;
import static cn.galvivel.android.DynamicJobsTest.row;
import static cn.galvivel.android.DynamicJobsTest.started;
import static cn.galvivel.android.DynamicJobsTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListAdapter;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.galvivel.android.model.api.Api;
import cn.galvivel.android.model.user.UserDao;
import cn.galvivel.android.ui.activity.MainActivity;
import cn.galvivel.android.ui.activity.chat.ChatActivity;
import cn.galvivel.android.ui.activity.chat.SystemMsgActivity;
import cn.galvivel.android.ui.activity.message.MineFriendsActivity;
import cn.galvivel.android.ui.activity.video.VideoTalkActivity;
import cn.galvivel.android.ui.fragment.message.FansFragment;
import cn.galvivel.android.ui.fragment.message.FollowFragment;
import cn.galvivel.android.ui.fragment.message.MessageFragment;
import cn.galvivel.android.ui.popup.EditRemarkPopup;
import cn.galvivel.android.ui.popup.GiftPopup;
import cn.galvivel.android.ui.popup.NobleChargePopup;
import cn.galvivel.android.ui.popup.base.BaseDeleteConfirmPopup;
import cn.galvivel.android.utils.LitePalUtils;
import server.BackendServer;

/** Jobs 28–31: conversations, one-to-one chat, system messages, my friends. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /**
     * A TIMCallBack that ignores both outcomes, used for setUp's IM logins whose result nothing
     * depends on.
     */
    private static final TIMCallBack NO_CALLBACK = new TIMCallBack() {
        @Override
        public void onError(int code, String desc) {
        }

        @Override
        public void onSuccess() {
        }
    };

    private BackendServer server;
    /**
     * Controllers opened through open(), handed to DynamicJobsTest.destroy after each test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        server = Host.server();
        Host.phone();
        // Clears the stored VIP level; the gold test below waits for the app to store a level
        // containing its name.
        UserDao.INSTANCE.setUserVipLevel("");
        // the launch info (IM id prefix) that the splash stores
        LitePalUtils.INSTANCE.saveLaunchInfo(Api.getApiService().launchApp("").blockingFirst().data);
        // the in-process IM keeps its state for the JVM: start from empty inboxes
        TIMManager im = TIMManager.getInstance();
        im.removeMessageListener(null);
        // Each account that receives messages in these tests is logged in and every one of its C2C
        // conversations is deleted by peer. Counts then start at zero: in job28 three senders give
        // three conversations, and deleting one must leave exactly two.
        for (String me : new String[]{"KT_1005", "KT_1006", "KT_1001"}) {
            im.login(me, "sig", NO_CALLBACK);
            for (TIMConversation c : im.getConversationList()) {
                im.deleteConversationAndLocalMsgs(TIMConversationType.C2C, c.getPeer());
            }
        }
        // Logging out lets main() wait for the app itself to log the IM in as the chosen user.
        im.logout(null);
    }

    @After
    public void tearDown() {
        DynamicJobsTest.destroy(opened);
    }

    // ------------------------------------------------------------------ jobs

    /** Job 28: conversations with unread counts under the custom rows; expand, arrive, open, delete one, clear all. */
    @Test
    public void job28_conversations_unreadExpandArriveOpenDeleteClear() throws Exception {
        server.actAs(1002, "POST", "pm/launch", new HashMap<>()); // the sender's IM login
        // Two messages from KT_1002 and one from KT_1003 give the tab badge 2 + 1 = 3, checked
        // below.
        say("KT_1002", "KT_1005", "在吗");
        say("KT_1002", "KT_1005", "想和你聊聊");
        say("KT_1003", "KT_1005", "你好呀");
        // User 1006 follows 1005 and becomes the single fan counted in the friends row.
        api("POST", "user/follow?user_id=1005", 1006);
        MainActivity main = main(1005, 1);
        RecyclerView list = conversations(main);
        ConversationListAdapter adapter = (ConversationListAdapter) list.getAdapter();
        // Rows arrive asynchronously; at() returns -1 until the last sender's row exists.
        assertTrue(Host.waitUntil(() -> at(adapter, "KT_1003") >= 0, 8000));
        // Two custom rows come before the chats, so chat positions are always found by peer id
        // through at() rather than assumed.
        assertEquals("向下展开", adapter.getItem(0).getTitle());
        assertEquals("ADTitle", adapter.getItem(1).getTitle());
        // Unread is per conversation; KT_1002 sent two messages.
        assertEquals(2, adapter.getItem(at(adapter, "KT_1002")).getUnRead());
        assertEquals("the sender's nickname", "Lily", adapter.getItem(at(adapter, "KT_1002")).getTitle());
        assertTrue(Host.texts(row(list, at(adapter, "KT_1002"))).contains("想和你聊聊 | 2"));
        // The badge sums unread counts over chats. After KT_1004's message below it becomes 3 + 1
        // = 4.
        assertEquals("3", ((TextView) main.findViewById(R.id.tv_chat_number)).getText().toString());
        // expand: my friends with the fan count
        row(list, 0).performClick();
        // Expanding replaces the first row with my friends and the second with the collapse row.
        assertEquals("我的好友", adapter.getItem(0).getTitle());
        assertTrue(Host.texts(row(list, 0)).contains("粉丝数1人"));
        assertEquals("向上收缩", adapter.getItem(1).getTitle());
        // a message that arrives adds its row and the badge follows
        say("KT_1004", "KT_1005", "新朋友");
        assertTrue(Host.waitUntil(() -> at(adapter, "KT_1004") >= 0, 3000));
        assertEquals(1, adapter.getItem(at(adapter, "KT_1004")).getUnRead());
        assertEquals("4", ((TextView) main.findViewById(R.id.tv_chat_number)).getText().toString());
        // open a chat
        row(list, at(adapter, "KT_1003")).performClick();
        // The chat screen receives a ChatInfo in "extra_chat_info" whose user id is the peer's
        // numeric id, 1003 for KT_1003.
        ChatInfo info = (ChatInfo) started(ChatActivity.class).getSerializableExtra("extra_chat_info");
        assertEquals(1003, info.getUserId());
        // long press on a custom row offers nothing; on a chat it deletes it
        row(list, 1).performLongClick();
        // A long press on a custom row shows no delete popup, so find returns null.
        assertNull(find(main, BaseDeleteConfirmPopup.class));
        row(list, at(adapter, "KT_1003")).performLongClick();
        find(main, BaseDeleteConfirmPopup.class).findViewById(R.id.tv_confirm_delete).performClick();
        // Deleting removes both the adapter row and the IM conversation, leaving KT_1002 and
        // KT_1004.
        assertTrue(Host.waitUntil(() -> at(adapter, "KT_1003") < 0, 3000));
        assertEquals(2, TIMManager.getInstance().getConversationList().size());
        // clear all: the custom rows stay
        ((cn.galvivel.android.ui.view.TitleBarView) main.findViewById(R.id.title_bar_message)).getForwardTextView().performClick();
        BaseDeleteConfirmPopup clear = find(main, BaseDeleteConfirmPopup.class);
        assertTrue(Host.texts(clear).contains("确定清空所有消息?"));
        clear.findViewById(R.id.tv_confirm_delete).performClick();
        // Clearing all empties the IM's conversation list. The three rows left are the custom rows
        // of the expanded list.
        assertTrue(Host.waitUntil(() -> TIMManager.getInstance().getConversationList().isEmpty(), 3000));
        assertTrue(Host.waitUntil(() -> adapter.getItemCount() == 3, 3000));
        // With no unread left, the badge is hidden rather than showing 0.
        assertEquals(View.GONE, main.findViewById(R.id.tv_chat_number).getVisibility());
    }

    /** Job 29: text both ways through the IM, buy and copy the contact, a remark (empty refused), gift and call. */
    @Test
    public void job29_chat_textContactRemarkGiftCall() throws Exception {
        // A message is sent first because openChat needs the peer's conversation row to exist.
        say("KT_1001", "KT_1005", "哥哥好");
        ChatActivity chat = openChat(1005, "KT_1001");
        ChatLayout layout = chat.findViewById(R.id.chat_layout);
        assertTrue(Host.waitUntil(() -> texts(layout).contains("哥哥好"), 5000));
        // send
        layout.getInputLayout().getInputText().setText("你好小雅");
        layout.getInputLayout().getSendButton().performClick();
        // The sent text goes through the IM: the conversation with KT_1001 ends with it, from
        // KT_1005.
        TIMMessage sent = TIMManager.getInstance().getConversation(TIMConversationType.C2C, "KT_1001").getLastMsg();
        assertEquals("KT_1005", sent.getSender());
        assertEquals("你好小雅", ((TIMTextElem) sent.getElement(0)).getText());
        assertTrue(texts(layout).contains("你好小雅"));
        // receive, once
        say("KT_1001", "KT_1005", "收到啦");
        assertTrue(Host.waitUntil(() -> texts(layout).contains("收到啦"), 3000));
        // The same first and last index shows the received message is listed once, not added
        // twice.
        assertEquals(texts(layout).indexOf("收到啦"), texts(layout).lastIndexOf("收到啦"));
        // contact: masked, bought (88 coins), then copied
        assertTrue(Host.waitUntil(() -> layout.getNoticeLayout().getWechatView().getText().toString().contains("*"), 5000));
        // Before purchase the contact is masked and its button reads the view label; one click
        // buys it, a later click copies it.
        assertEquals("查看", layout.getNoticeLayout().getWechatCopyView().getText().toString());
        layout.getNoticeLayout().getWechatCopyView().performClick();
        assertTrue(Host.waitUntil(() -> "xiaoya_wx".contentEquals(layout.getNoticeLayout().getWechatView().getText()), 5000));
        // The purchase is charged on the server, read back as 1005's balance.
        assertEquals(412, api("GET", "finance/balance", 1005).getAsJsonObject("data").get("balance").getAsInt());
        layout.getNoticeLayout().getWechatCopyView().performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("xiaoya_wx", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // remark: empty refused, then saved as the title
        layout.getTitleBar().getRightTitle().performClick();
        EditRemarkPopup remark = find(chat, EditRemarkPopup.class);
        remark.findViewById(R.id.tv_save_update).performClick();
        assertTrue(Host.toast().contains("备注名不能为空"));
        // A refused save keeps the remark popup open.
        assertTrue(remark.isShow());
        ((EditText) remark.findViewById(R.id.ed_remark_name)).setText(" 小雅同学 ");
        // Surrounding spaces are trimmed before the remark becomes the middle title.
        remark.findViewById(R.id.tv_save_update).performClick();
        assertFalse(remark.isShow());
        assertEquals("小雅同学", layout.getTitleBar().getMiddleTitle().getText().toString());
        // gift and video call
        layout.getSendGiftView().performClick();
        assertNotNull(find(chat, GiftPopup.class));
        // byText finds the call entry by its label in the input layout. The call request carries
        // the peer's numeric id and call type "1".
        byText(layout.getInputLayout(), "视频通话").performClick();
        started(VideoTalkActivity.class);
        JsonObject call = server.lastRequest("call/request");
        assertEquals("1001", call.get("user_id").getAsString());
        assertEquals("1", call.get("call_type").getAsString());
    }

    /** Job 29: the VIP gates: silver VIP may write but not send voice or pictures; no VIP may not write or buy. */
    @Test
    public void job29_chat_vipGates() throws Exception {
        // User 1005 without a raised level is stopped by popups naming the level needed for voice
        // and for pictures.
        say("KT_1002", "KT_1005", "hi");
        ChatActivity chat = openChat(1005, "KT_1002");
        ChatLayout layout = chat.findViewById(R.id.chat_layout);
        byText(layout.getInputLayout(), "语音").performClick();
        assertTrue(Host.texts(find(chat, NobleChargePopup.class)).contains("黄金及以上用户才能发送语音"));
        find(chat, NobleChargePopup.class).dismiss();
        byText(layout.getInputLayout(), "相册").performClick();
        assertTrue(Host.texts(find(chat, NobleChargePopup.class)).contains("黄金及其以上用户才能发送图片"));

        // User 1006 has no VIP. The send is blocked, so the conversation's last message is still
        // the incoming "hi".
        say("KT_1001", "KT_1006", "hi");
        ChatActivity plain = openChat(1006, "KT_1001");
        ChatLayout other = plain.findViewById(R.id.chat_layout);
        other.getInputLayout().getInputText().setText("在吗");
        other.getInputLayout().getSendButton().performClick();
        assertTrue(Host.texts(find(plain, NobleChargePopup.class)).contains("只接受VIP用户的回信"));
        assertEquals("hi", ((TIMTextElem) TIMManager.getInstance()
                .getConversation(TIMConversationType.C2C, "KT_1001").getLastMsg().getElement(0)).getText());
        find(plain, NobleChargePopup.class).dismiss();
        assertTrue(Host.waitUntil(() -> "查看".contentEquals(other.getNoticeLayout().getWechatCopyView().getText()), 5000));
        other.getNoticeLayout().getWechatCopyView().performClick();
        assertTrue(Host.texts(find(plain, NobleChargePopup.class)).contains("只有VIP才能查看女神的联系方式"));
        // The buy attempt only shows a popup, so 1006's balance stays 50.
        assertEquals(50, api("GET", "finance/balance", 1006).getAsJsonObject("data").get("balance").getAsInt());
    }

    /** Job 29: a gold VIP picks a picture in the gallery and it is sent as an image message. */
    @Test
    public void job29_chat_goldVipSendsPicture() throws Exception {
        // Raises 1005's VIP on the server; the wait below lets the app fetch the new level before
        // the gallery gate is tried.
        server.setVip(1005, 2, 30);
        say("KT_1003", "KT_1005", "hi");
        ChatActivity chat = openChat(1005, "KT_1003");
        ChatLayout layout = chat.findViewById(R.id.chat_layout);
        Host.waitUntil(() -> UserDao.INSTANCE.getUserVipLevel().contains("黄金"), 5000);
        byText(layout.getInputLayout(), "相册").performClick();
        // The gallery is an ACTION_GET_CONTENT request; its result is fed back with one file URI
        // in ClipData.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        Intent data = new Intent();
        data.setClipData(ClipData.newRawUri("media", Uri.fromFile(DynamicJobsTest.png("me.png"))));
        shadowOf(chat).receiveResult(request, Activity.RESULT_OK, data);
        TIMMessage sent = TIMManager.getInstance().getConversation(TIMConversationType.C2C, "KT_1003").getLastMsg();
        assertEquals("KT_1005", sent.getSender());
        // The image message is listed by its placeholder text.
        assertTrue(texts(layout).contains("[图片]"));
    }

    /** Job 30: the "uimeet" conversation opens the system message page with its messages, which are then read. */
    @Test
    public void job30_systemMessages_listed() {
        // Two messages from the "uimeet" peer, so the badge reads 2 before the page is opened.
        say("uimeet", "KT_1005", "欢迎来到平台");
        say("uimeet", "KT_1005", "您的资料已审核通过");
        MainActivity main = main(1005, 1);
        RecyclerView list = conversations(main);
        ConversationListAdapter adapter = (ConversationListAdapter) list.getAdapter();
        assertTrue(Host.waitUntil(() -> at(adapter, "uimeet") >= 0, 8000));
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_chat_number)).getText().toString());
        row(list, at(adapter, "uimeet")).performClick();
        Activity system = open(started(SystemMsgActivity.class));
        MessageLayout messages = system.findViewById(R.id.chat_message_layout);
        MessageListAdapter shown = (MessageListAdapter) messages.getAdapter();
        // The system page's list has a header at position 0, so the messages sit at 1 and 2.
        assertEquals("header + 2", 3, shown.getItemCount());
        assertEquals("欢迎来到平台", shown.getItem(1).getExtra());
        assertEquals("您的资料已审核通过", shown.getItem(2).getExtra());
        // Opening the page marks the messages read, and the badge on main hides.
        assertEquals("read once opened", View.GONE, main.findViewById(R.id.tv_chat_number).getVisibility());
    }

    /** Job 31: follows (2) with recommendations; follow a recommended one, unfollow one; follow back a fan. */
    @Test
    public void job31_friends_followRecommendUnfollowFan() throws Exception {
        api("POST", "user/follow?user_id=1005", 1006);
        MainActivity main = main(1005, 1);
        RecyclerView list = conversations(main);
        ConversationListAdapter adapter = (ConversationListAdapter) list.getAdapter();
        // With an empty inbox the first row is already my friends, with no expand step.
        assertTrue("empty inbox shows my friends", Host.waitUntil(() -> adapter.getItemCount() > 0
                && "我的好友".equals(adapter.getItem(0).getTitle()), 8000));
        row(list, 0).performClick();
        FragmentActivity friends = (FragmentActivity) open(started(MineFriendsActivity.class));
        View follow = fragment(friends, FollowFragment.class).getView();
        RecyclerView follows = follow.findViewById(R.id.recycler_follow);
        RecyclerView recommends = follow.findViewById(R.id.recycler_recommend_follow);
        BaseQuickAdapter<?, ?> followed = (BaseQuickAdapter<?, ?>) follows.getAdapter();
        BaseQuickAdapter<?, ?> recommended = (BaseQuickAdapter<?, ?>) recommends.getAdapter();
        // The server returns two follows and two recommendations for 1005.
        assertTrue(Host.waitUntil(() -> followed.getData().size() == 2 && recommended.getData().size() == 2, 8000));
        assertTrue(Host.texts(follow).contains("您一共关注了2人"));
        assertEquals("已关注", text(row(follows, 0), R.id.tv_followed_state));
        // Following a recommended user moves it across: follows 3, recommendations 1.
        row(recommends, 0).findViewById(R.id.tv_followed_state).performClick();
        assertTrue(Host.waitUntil(() -> followed.getData().size() == 3 && recommended.getData().size() == 1, 5000));
        assertTrue(Host.texts(follow).contains("您一共关注了3人"));
        // Unfollowing the first row switches its button to the add-follow text, and the server's
        // following list drops back to 2.
        row(follows, 0).findViewById(R.id.tv_followed_state).performClick();
        String add = friends.getString(R.string.txt_add_follow);
        assertTrue(Host.waitUntil(() -> add.equals(text(row(follows, 0), R.id.tv_followed_state)), 5000));
        assertEquals(2, api("GET", "user/list/following?page=1", 1005).getAsJsonObject("data").getAsJsonArray("records").size());
        // fans: follow back
        RecyclerView fans = fragment(friends, FansFragment.class).getView().findViewById(R.id.recycler_fans);
        assertTrue(Host.waitUntil(() -> fans.getAdapter().getItemCount() == 1, 5000));
        assertEquals("大伟", text(row(fans, 0), R.id.tv_follow_nickname));
        assertEquals(add, text(row(fans, 0), R.id.tv_followed_state));
        // The condition is never true, so this is a fixed 500 ms pause. It lets any extra page
        // load happen before checking that the last follower request stayed on page 1.
        Host.waitUntil(() -> false, 500);
        assertEquals("the last page ends paging", "1", server.lastRequest("user/list/follower").get("page").getAsString());
        row(fans, 0).findViewById(R.id.tv_followed_state).performClick();
        // Following the fan back makes the state mutual and brings the server's following count to
        // 3.
        assertTrue(Host.waitUntil(() -> "互相关注".equals(text(row(fans, 0), R.id.tv_followed_state)), 5000));
        assertEquals(3, api("GET", "user/list/following?page=1", 1005).getAsJsonObject("data").getAsJsonArray("records").size());
    }

    // ------------------------------------------------------------------ helpers

    private Activity open(Intent intent) {
        // Launches through DynamicJobsTest.launch, which records the controller in opened for
        // tearDown.
        return DynamicJobsTest.launch(opened, intent).get();
    }

    /**
     * Calls the backend as the given user and returns the reply's JSON.
     */
    private JsonObject api(String method, String path, int asUser) throws Exception {
        return DynamicJobsTest.api(server, method, path, asUser);
    }

    /**
     * Logs in, opens main, and waits until the IM user is "KT_" plus the id, e.g. KT_1005 for
     * 1005, since messages arrive only after that login.
     */
    private MainActivity main(int userId, int gender) {
        Host.loginAs(server, userId, gender);
        MainActivity main = (MainActivity) open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue("IM login", Host.waitUntil(() -> ("KT_" + userId).equals(TIMManager.getInstance().getLoginUser()), 8000));
        return main;
    }

    /**
     * The peer must already have a conversation, which callers ensure with say(). The chat's
     * ChatInfo is awaited so tests can read its title and notice views.
     */
    private ChatActivity openChat(int userId, String peer) {
        MainActivity main = main(userId, 1);
        RecyclerView list = conversations(main);
        ConversationListAdapter adapter = (ConversationListAdapter) list.getAdapter();
        assertTrue(Host.waitUntil(() -> at(adapter, peer) >= 0, 8000));
        row(list, at(adapter, peer)).performClick();
        ChatActivity chat = (ChatActivity) open(started(ChatActivity.class));
        ChatLayout layout = chat.findViewById(R.id.chat_layout);
        assertTrue(Host.waitUntil(() -> layout.getChatInfo() != null, 5000));
        return chat;
    }

    /** The message tab's conversation list. */
    private RecyclerView conversations(MainActivity main) {
        // Clicking the chat tab creates MessageFragment; its conversation layout is read once the
        // fragment has a view.
        main.findViewById(R.id.fl_main_chat).performClick();
        Host.waitUntil(() -> fragment(main, MessageFragment.class) != null, 3000);
        ConversationLayout layout = fragment(main, MessageFragment.class).getView().findViewById(R.id.conversation_layout);
        return layout.getConversationList();
    }

    /**
     * Returns the first fragment of that type that has a view, or null, so callers' getView() gets
     * a non-null view.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null) return cls.cast(f);
        }
        return null;
    }

    /**
     * Builds a one-element text message and delivers it from one IM id to another, as if another
     * user sent it.
     */
    private static void say(String from, String to, String text) {
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        msg.addElement(elem);
        TIMManager.getInstance().deliverMessage(from, to, msg);
    }

    /**
     * Linear scan by conversation id; -1 when the list is null or has no such row.
     */
    private static int at(ConversationListAdapter adapter, String id) {
        List<ConversationInfo> rows = adapter.getConversationList();
        for (int i = 0; rows != null && i < rows.size(); i++) {
            if (id.equals(rows.get(i).getId())) return i;
        }
        return -1;
    }

    /** The texts of the open chat's messages. */
    private static String texts(ChatLayout layout) {
        // Joins each message's extra with " | ", e.g. "哥哥好 | 你好小雅 | ", so contains and indexOf
        // checks run across all messages.
        StringBuilder out = new StringBuilder();
        for (MessageInfo m : layout.getChatManager().getCurrentProvider().getDataSource()) {
            out.append(m.getExtra()).append(" | ");
        }
        return out.toString();
    }

    /**
     * Depth-first search for the first TextView whose text equals the label exactly; null if none.
     */
    private static View byText(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) return child;
            if (child instanceof ViewGroup) {
                View found = byText((ViewGroup) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
