package cn.galvivel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.galvivel.android.OpenedScreens.await;
import static cn.galvivel.android.OpenedScreens.row;
import static cn.galvivel.android.OpenedScreens.texts;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.lxj.xpopup.core.BasePopupView;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.time.Duration;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import cn.galvivel.android.entity.event.EventWxPaySuccess;
import cn.galvivel.android.model.user.UserDao;
import cn.galvivel.android.ui.activity.MainActivity;
import cn.galvivel.android.ui.activity.mine.PersonCenterActivity;
import cn.galvivel.android.ui.activity.mine.VipCenterActivity;
import cn.galvivel.android.ui.activity.wallet.recharge.NobleCenterActivity;
import cn.galvivel.android.ui.activity.wallet.recharge.RechargeRecordActivity;
import cn.galvivel.android.ui.popup.GiftPopup;
import cn.galvivel.android.ui.popup.GoldCoinChargePopup;
import cn.galvivel.android.ui.popup.NobleChargePopup;
import cn.galvivel.android.ui.popup.VipUpdateTipPopup;
import cn.galvivel.android.ui.popup.VipUpgradeDesPopup;
import cn.galvivel.android.wxapi.WXPayEntryActivity;
import server.BackendServer;

/** Jobs 51–58: coin recharge, payment, recharge and VIP popups, recharge record, VIP and noble centres, VIP tip. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final OpenedScreens screens = new OpenedScreens();
    private BackendServer server;

    @Before
    public void setUp() {
        server = Host.server();
        Host.phone();
        // the phone has no HMS Core: the Alipay SDK's device-id service cannot be bound
        shadowOf(app).declareActionUnbindable("com.uodis.opendevice.OPENIDS_SERVICE");
        UserDao.INSTANCE.setUserVipLevel(null);
    }

    @After
    public void tearDown() {
        screens.leaveEventBus();
    }

    // ------------------------------------------------------------------ helpers


    private static BasePopupView popup(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        View top = content.getChildAt(content.getChildCount() - 1);
        return top instanceof BasePopupView && ((BasePopupView) top).isShow() ? (BasePopupView) top : null;
    }

    /** Main, as the app opens it for a logged-in user, on its "我的" tab. */
    private Activity mine(int userId, int gender) {
        Host.loginAs(server, userId, gender);
        Activity main = screens.launch(new Intent(app, MainActivity.class));
        await("profile loaded", () -> UserDao.INSTANCE.getUserVipLevel() != null);
        main.findViewById(R.id.fl_main_mine).performClick();
        Host.waitUntil(() -> false, 800);
        return main;
    }

    private Activity rechargePage(int userId) {
        Activity r = screens.open(mine(userId, 1).findViewById(R.id.ll_boy_charge));
        await("balance", () -> texts(r).contains("金币余额"));
        return r;
    }

    /** The request the app sent for the newest order, after waiting for a new one. */
    private JsonObject newOrder(String before) {
        await("order created", () -> server.lastOrderNo() != null && !server.lastOrderNo().equals(before));
        return server.lastRequest("finance/recharge/request");
    }

    /** WeChat hands a pay result back to the app, as it does: the app's WXPayEntryActivity with the signed extras. */
    private void wechatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent(app, WXPayEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum",
                        com.tencent.mm.opensdk.channel.a.a.a(null, Build.SDK_INT, "com.tencent.mm"));
        assertTrue("result page closes", screens.launch(intent).isFinishing());
    }

    private Activity personCenter(int userId, int girl) {
        Host.loginAs(server, userId, 1);
        Activity pc = screens.launch(new Intent(app, PersonCenterActivity.class).putExtra("extra_user_id", girl));
        await("profile", () -> texts(pc).contains("视频聊天"));
        return pc;
    }

    private GiftPopup giftPopup(Activity pc) {
        ArrayList<View> found = new ArrayList<>();
        pc.getWindow().getDecorView().findViewsWithText(found, "送礼物", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        await("gifts", () -> popup(pc) instanceof GiftPopup
                && ((RecyclerView) popup(pc).findViewById(R.id.recycler_gift)).getChildCount() > 0);
        return (GiftPopup) popup(pc);
    }

    // ------------------------------------------------------------------ jobs

    /** Job 51: the recharge page from "我的" lists the plans and pay ways, shows the balance, and follows taps. */
    @Test
    public void job51_rechargePage_plansPayWaysBalance() {
        Activity r = rechargePage(1006);
        String shown = texts(r);
        assertTrue(shown, shown.contains("金币余额 | 50 |"));
        assertTrue(shown, shown.contains("60 | 金币 | ¥6 | 300 | 金币 | ¥30 | 980 | 金币 | ¥98 | 1980 | 金币 | ¥198 | 5180 | 金币 | ¥518"));
        assertTrue(shown, shown.contains("支付宝 | 微信"));
        // the last plan and the last pay way start selected
        assertTrue(row(r, R.id.recycler_recharge_money, 4).isSelected());
        assertTrue(row(r, R.id.recycler_recharge_type, 1).findViewById(R.id.tv_type).isSelected());
        row(r, R.id.recycler_recharge_money, 1).performClick();
        row(r, R.id.recycler_recharge_type, 0).performClick();
        Host.waitUntil(() -> false, 300);
        assertTrue(row(r, R.id.recycler_recharge_money, 1).isSelected());
        assertFalse(row(r, R.id.recycler_recharge_money, 4).isSelected());
        assertTrue(row(r, R.id.recycler_recharge_type, 0).findViewById(R.id.tv_type).isSelected());
    }

    /**
     * Job 52: Alipay — the order is made and the served PayTask is called; with no Alipay app it goes to Alipay's H5
     * gateway, which cannot be reached here, so the SDK answers 4000 and the app shows it (no check: the app checks only
     * after 9000). WeChat — the order is made and sent to the SDK; the result comes back through WXPayEntryActivity and
     * the page reloads the balance, which changes only once the order is marked paid.
     */
    @Test
    public void job52_payment_alipayRefusedBySdk_wechatCreditedOnlyWhenPaid() {
        Activity r = rechargePage(1006);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10)); // the phone has been up a while (Alipay's double-tap guard)
        row(r, R.id.recycler_recharge_type, 0).performClick();
        row(r, R.id.recycler_recharge_money, 1).performClick();
        ShadowToast.reset();
        r.findViewById(R.id.tv_immediately_recharge).performClick();
        JsonObject alipay = newOrder(null);
        assertEquals("alipay", alipay.get("payway").getAsString());
        assertEquals("1", alipay.get("plan").getAsString());
        // here the SDK answers 4000 "系统繁忙，请稍后再试" (its gateway, mobilegw.alipay.com, is unreachable)
        await("SDK answer shown", () -> !Host.toast().isEmpty());
        assertNull(server.lastRequest("finance/recharge/check "));

        String alipayOrder = server.lastOrderNo();
        row(r, R.id.recycler_recharge_type, 1).performClick();
        row(r, R.id.recycler_recharge_money, 0).performClick();
        r.findViewById(R.id.tv_immediately_recharge).performClick();
        JsonObject wechat = newOrder(alipayOrder);
        assertEquals("wechat", wechat.get("payway").getAsString());
        assertEquals("0", wechat.get("plan").getAsString());
        wechatAnswers(-2);
        assertTrue(Host.toast().contains("支付已取消"));
        wechatAnswers(0); // WeChat says paid, but the server has no payment
        Host.waitUntil(() -> false, 1500);
        assertEquals("50", ((TextView) r.findViewById(R.id.tv_account_total)).getText().toString());
        assertTrue(server.markOrderPaid(server.lastOrderNo()));
        wechatAnswers(0);
        await("balance credited", () -> "110".equals(((TextView) r.findViewById(R.id.tv_account_total)).getText().toString()));
        assertTrue("the Alipay order stayed unpaid", server.markOrderPaid(alipayOrder));
    }

    /** Job 53: a gift over the balance gets code 90001 and the coin popup, which pays; the gift popup's 充值 opens it too. */
    @Test
    public void job53_coinPopup_onShortBalanceAndFromGiftPopup() {
        Activity pc = personCenter(1006, 1001);
        GiftPopup gifts = giftPopup(pc);
        row(gifts, R.id.recycler_gift, 3).performClick(); // 香水, 99 coins, more than the 50 held
        gifts.findViewById(R.id.fl_send_gift).performClick();
        await("coin popup", () -> popup(pc) instanceof GoldCoinChargePopup && texts(pc).contains("¥518"));
        assertTrue(Host.toast().contains("金币余额不足"));
        BasePopupView coins = popup(pc);
        assertTrue(Host.texts(coins).contains("金币充值 | 60 | 金币 | ¥6 | 300"));
        row(coins, R.id.recycler_noble_price, 2).performClick();
        coins.findViewById(R.id.tv_pay_now).performClick();
        JsonObject order = newOrder(null);
        assertEquals("2", order.get("plan").getAsString());
        assertEquals("wechat", order.get("payway").getAsString());
        assertTrue(server.markOrderPaid(server.lastOrderNo()));
        wechatAnswers(0);
        await("popup closes on the WeChat result", () -> !coins.isShow());

        GiftPopup again = giftPopup(pc);
        await("balance after the payment", () -> Host.texts(again).contains("1030")); // the balance answer may follow the gift list
        again.findViewById(R.id.tv_account).performClick();
        Host.waitUntil(() -> false, 500);
        assertFalse(again.isShow());
        assertTrue(popup(pc) instanceof GoldCoinChargePopup);
    }

    /** Job 54: the "publish" VIP gate opens the VIP popup with level-1 plans; paying makes the user VIP once paid. */
    @Test
    public void job54_vipPopup_fromPublishGate() {
        Activity main = mine(1006, 1);
        main.findViewById(R.id.fl_main_dynamic).performClick();
        Host.waitUntil(() -> false, 800);
        main.findViewById(R.id.iv_publish_dynamic).performClick();
        await("VIP popup", () -> popup(main) instanceof NobleChargePopup && texts(main).contains("¥268"));
        BasePopupView vip = popup(main);
        assertTrue(Host.texts(vip), Host.texts(vip).contains("只有VIP才能发布动态 | 30天 | ¥30 | 90天 | ¥78 | 优惠 | 365天 | ¥268 | 超值"));
        row(vip, R.id.recycler_noble_price, 0).performClick();
        vip.findViewById(R.id.tv_pay_now).performClick();
        JsonObject order = newOrder(null);
        assertEquals("0:30", order.get("plan").getAsString());
        assertEquals("true", order.get("vip").getAsString());
        assertFalse("Main stays", main.isFinishing());
        wechatAnswers(0);
        Host.waitUntil(() -> false, 1500);
        assertFalse("not paid, not VIP", UserDao.INSTANCE.isVip());
        assertTrue(server.markOrderPaid(server.lastOrderNo()));
        wechatAnswers(0);
        await("VIP level reloaded", () -> UserDao.INSTANCE.isVip() && !vip.isShow());
    }

    /** Job 54 (gates): an exclusive gift for a non-VIP gets code 10166, which closes the gift popup for the VIP popup. */
    @Test
    public void job54_vipGates_exclusiveGiftCode10166() {
        Activity pc = personCenter(1006, 1001);
        GiftPopup gifts = giftPopup(pc);
        ((com.google.android.material.tabs.TabLayout) gifts.findViewById(R.id.tab_layout_gift)).getTabAt(1).select();
        await("exclusive gifts", () -> ((RecyclerView) gifts.findViewById(R.id.recycler_gift_two)).getChildCount() == 3);
        row(gifts, R.id.recycler_gift_two, 0).performClick();
        gifts.findViewById(R.id.fl_send_gift).performClick();
        await("VIP popup", () -> popup(pc) instanceof NobleChargePopup && texts(pc).contains("¥268"));
        assertTrue(Host.texts(popup(pc)).contains("专属礼物仅VIP可赠送\n开通VIP即可赠送"));
        assertFalse(gifts.isShow());
    }

    /** Job 55: the recharge record lists the user's paid recharges, newest first. */
    @Test
    public void job55_rechargeRecord_listsPaidRecharges() {
        Activity r = rechargePage(1006);
        String before = null;
        for (int plan : new int[]{0, 1}) {
            row(r, R.id.recycler_recharge_money, plan).performClick();
            r.findViewById(R.id.tv_immediately_recharge).performClick();
            newOrder(before);
            before = server.lastOrderNo();
            assertTrue(server.markOrderPaid(before));
        }
        Activity record = screens.open(r.findViewById(R.id.tv_recharge_history));
        assertEquals(RechargeRecordActivity.class, record.getClass());
        await("records", () -> ((RecyclerView) record.findViewById(R.id.rv_gift)).getChildCount() == 2);
        String shown = texts(record);
        assertTrue(shown, shown.matches("(?s).*充值 \\| [-0-9 :]+ \\| \\+300 \\| 充值 \\| [-0-9 :]+ \\| \\+60 \\|.*"));
    }

    /** Job 56: a non-VIP's "会员中心" opens the VIP centre: all privileges, and the VIP popup with level-1 plans. */
    @Test
    public void job56_vipCentre_forNonVip() {
        Activity v = screens.open(mine(1006, 1).findViewById(R.id.ll_boy_noble_center));
        assertEquals(VipCenterActivity.class, v.getClass());
        await("privileges", () -> texts(v).contains("专属特权8/8"));
        assertTrue(texts(v).contains("专属标识 | 昵称旁展示VIP标识 | 查看访客"));
        assertTrue(texts(v).contains("高级筛选 | 搜索使用高级筛选"));
        v.findViewById(R.id.tv_charge_noble).performClick();
        await("VIP popup", () -> popup(v) instanceof NobleChargePopup && texts(v).contains("¥268"));
        assertTrue(texts(v).contains("开启与女神的亲密之旅"));
        popup(v).findViewById(R.id.tv_pay_now).performClick();
        assertEquals("0:365", newOrder(null).get("plan").getAsString());
        assertFalse("the centre stays while the payment runs", v.isFinishing());
        assertTrue(server.markOrderPaid(server.lastOrderNo()));
        wechatAnswers(0);
        await("the centre closes once paid", () -> v.isFinishing() && popup(v) == null);
    }

    /** Job 57: a VIP's "会员中心" opens the noble centre: a tab per level, the user's level, upgrade notes and popup. */
    @Test
    public void job57_nobleCentre_levelsNotesAndUpgrade() {
        Activity n = screens.open(mine(1005, 1).findViewById(R.id.ll_boy_noble_center));
        assertEquals(NobleCenterActivity.class, n.getClass());
        await("levels", () -> texts(n).contains("专属特权(5/8)"));
        assertTrue(texts(n), texts(n).contains("白银 | 黄金 | 钻石 | 当前VIP等级：白银 | 当前财富值:300"));
        n.findViewById(R.id.tv_upgrade_des).performClick();
        BasePopupView notes = popup(n);
        assertTrue(notes instanceof VipUpgradeDesPopup);
        notes.findViewById(R.id.iv_close_popup).performClick();
        assertFalse(notes.isShow());

        ViewPager pages = n.findViewById(R.id.viewpager_noble);
        pages.setCurrentItem(2);
        Host.waitUntil(() -> false, 500);
        assertEquals(View.VISIBLE, n.findViewById(R.id.tv_charge_noble).getVisibility());
        pages.setCurrentItem(0);
        Host.waitUntil(() -> false, 500);
        assertEquals("no buying the own level", View.GONE, n.findViewById(R.id.tv_charge_noble).getVisibility());
        pages.setCurrentItem(2);
        Host.waitUntil(() -> false, 500);
        n.findViewById(R.id.tv_charge_noble).performClick();
        await("upgrade popup", () -> popup(n) instanceof NobleChargePopup && texts(n).contains("¥1088"));
        assertTrue(texts(n).contains("尊贵的白银VIP用户"));
    }

    /** Job 58: after a VIP change (the push JobWorker turns into EventWxPaySuccess(true, true)) Main shows the tip. */
    @Test
    public void job58_vipUpgradeTip_afterVipChange() {
        Activity main = mine(1006, 1);
        main.findViewById(R.id.fl_main_dynamic).performClick();
        Host.waitUntil(() -> false, 500);
        main.findViewById(R.id.iv_publish_dynamic).performClick();
        await("VIP popup", () -> popup(main) instanceof NobleChargePopup && texts(main).contains("¥268"));
        popup(main).findViewById(R.id.tv_pay_now).performClick();
        newOrder(null);
        assertTrue(server.markOrderPaid(server.lastOrderNo()));
        EventBus.getDefault().post(new EventWxPaySuccess(true, true));
        await("tip", () -> popup(main) instanceof VipUpdateTipPopup);
        BasePopupView tip = popup(main);
        assertTrue(Host.texts(tip), Host.texts(tip).contains("升级成为白银VIP"));
        tip.findViewById(R.id.tv_confirm_vip).performClick();
        assertFalse(tip.isShow());
        assertTrue(UserDao.INSTANCE.isVip());
    }

    /** Job 58 (rule): in the girls' style the tip is not shown. */
    @Test
    public void job58_vipUpgradeTip_notInGirlStyle() {
        Activity main = mine(1001, 0);
        EventBus.getDefault().post(new EventWxPaySuccess(true, true));
        Host.waitUntil(() -> false, 2000);
        assertFalse(popup(main) instanceof VipUpdateTipPopup);
    }
}
