/*
 * Drives the wallet withdraw screens end to end under Robolectric, with the app talking to a
 * BackendServer that each test gets in setUp and can ask for sent SMS codes or set to fail its
 * next call. Each test logs in as user 1001 once, then reaches every screen by clicking through to
 * it. withdrawPage opens a fresh withdraw page from the profile tab, bindFromWithdraw binds Alipay
 * through bind and selects it, and withdraw picks a plan and applies. A way must be selected
 * before a plan can be applied, so bindFromWithdraw or a row click comes before withdraw.
 * Assertions read a screen's visible texts, which the checks expect joined with " | ".
 */
package cn.galvivel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.galvivel.android.OpenedScreens.await;
import static cn.galvivel.android.OpenedScreens.row;
import static cn.galvivel.android.OpenedScreens.texts;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.galvivel.android.model.user.UserDao;
import cn.galvivel.android.ui.activity.MainActivity;
import cn.galvivel.android.ui.activity.wallet.withdraw.AccountListActivity;
import cn.galvivel.android.ui.activity.wallet.withdraw.AddAccountActivity;
import cn.galvivel.android.ui.activity.wallet.withdraw.WithDrawActivity;
import cn.galvivel.android.ui.activity.wallet.withdraw.WithDrawDetailActivity;
import cn.galvivel.android.ui.activity.wallet.withdraw.WithdrawRecordActivity;
import server.BackendServer;

/** Jobs 59–63: withdraw, payout accounts, adding an account with an SMS code, coin detail and history, failure detail. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawJobsTest {

    /**
     * At 600 coins for 60 yuan, one yuan costs 10 coins, so the 50 yuan plan debits 500 coins and
     * the 10 yuan plan 100; the number is also the key for server.lastSmsCode.
     */
    private static final String PHONE = "13800000001"; // girl 1001, 600 coins (60 yuan) earned

    private final Application app = RuntimeEnvironment.getApplication();
    private final OpenedScreens screens = new OpenedScreens();
    private BackendServer server;
    /**
     * Main screen of the logged-in user, made on the first withdrawPage call of a test and reused
     * by that test's later calls.
     */
    private Activity main;

    @Before
    public void setUp() {
        server = Host.server();
        Host.phone();
        // UserDao.INSTANCE outlives a test, so clearing the level makes the await in withdrawPage
        // wait for this test's own profile load rather than pass on a value left by an earlier
        // test.
        UserDao.INSTANCE.setUserVipLevel(null);
    }

    @After
    public void tearDown() {
        screens.leaveEventBus();
    }

    // ------------------------------------------------------------------ helpers


    /** The withdraw page, from "我的" → "去提现" as the girl with a bound phone opens it. */
    private Activity withdrawPage() {
        // Logs in and opens the main screen only once per test; later calls open a new withdraw
        // page from the same profile tab, which is how tests see balances after a request.
        if (main == null) {
            Host.loginAs(server, 1001, 0);
            main = screens.launch(new Intent(app, MainActivity.class));
            await("profile loaded", () -> UserDao.INSTANCE.getUserVipLevel() != null);
            main.findViewById(R.id.fl_main_mine).performClick();
            // The condition is never true, so this call only pauses for its limit of 800 while the
            // profile tab settles.
            Host.waitUntil(() -> false, 800);
        }
        Activity w = screens.open(main.findViewById(R.id.ll_person_withdraw));
        assertEquals(WithDrawActivity.class, w.getClass());
        // 300元 is the last plan, so once it shows, the plan list has loaded.
        await("plans", () -> texts(w).contains("300元"));
        return w;
    }

    /** Fills the add-account page with a fresh SMS code and confirms; returns the server's code. */
    private String bind(Activity add, String account, String name) {
        add.findViewById(R.id.tv_send_code).performClick();
        // The button shows the 重新发送( countdown only after a send went through, so the server's
        // last code is read only after that point, not while it may still be null or an earlier
        // code.
        await("code sent", () -> ((TextView) add.findViewById(R.id.tv_send_code)).getText().toString().startsWith("重新发送("));
        String code = server.lastSmsCode(PHONE);
        ((EditText) add.findViewById(R.id.edt_account)).setText(account);
        ((EditText) add.findViewById(R.id.edt_bind_nickname)).setText(name);
        ((EditText) add.findViewById(R.id.edt_code)).setText(code);
        add.findViewById(R.id.tv_confirm).performClick();
        // The add page finishing is the sign that the bind succeeded; a refused bind leaves it
        // open, as job 61 checks.
        await("bound", add::isFinishing);
        return code;
    }

    /** Binds Alipay from the withdraw page's unbound row, then picks Alipay. */
    private void bindFromWithdraw(Activity w, String account) {
        // Row 0 of the way list is Alipay; while it is unbound, its label opens the add-account
        // page.
        Activity add = screens.open(row(w, R.id.recycler_withdraw_type, 0).findViewById(R.id.tv_type));
        bind(add, account, "小雅");
        // Waiting for 未绑定 to disappear makes sure the next click lands on the reloaded, bound row,
        // which selects Alipay.
        await("withdraw page refreshed", () -> !texts(w).contains("未绑定"));
        row(w, R.id.recycler_withdraw_type, 0).findViewById(R.id.tv_type).performClick();
        Host.waitUntil(() -> false, 300);
    }

    /**
     * Taps plan row plan (0 to 3 for 10, 50, 100 and 300 yuan), then applies; the pauses let the
     * selection and the request's answer arrive before the caller checks toasts or finishing.
     */
    private void withdraw(Activity w, int plan) {
        row(w, R.id.recycler_withdraw_money, plan).performClick();
        Host.waitUntil(() -> false, 300);
        w.findViewById(R.id.tv_apply_withdraw).performClick();
        Host.waitUntil(() -> false, 1500);
    }

    // ------------------------------------------------------------------ jobs

    /** Job 59: plans and pay ways show; a request without a way is stopped, one over the balance refused, one within it made. */
    @Test
    public void job59_withdraw_overBalanceRefused_withinBalanceRequested() {
        Activity w = withdrawPage();
        String shown = texts(w);
        assertTrue(shown, shown.contains("钻石余额 | 600 | 可提现金额(元) | 60.00"));
        assertTrue(shown, shown.contains("支付宝 | 未绑定 | 微信 | 暂停服务"));
        // Each fee is 5% of its plan: 10 yuan costs 0.50 and 300 yuan costs 15.00.
        assertTrue(shown, shown.contains("10元 | 手续费￥0.50 | 50元 | 手续费￥2.50 | 100元 | 手续费￥5.00 | 300元 | 手续费￥15.00"));
        // With no way chosen yet, the apply button stops before any request is sent.
        w.findViewById(R.id.tv_apply_withdraw).performClick();
        assertTrue(Host.toast().contains("请选择提现方式"));

        bindFromWithdraw(w, PHONE);
        // Alipay is now selected but no plan is, so the check moves on to the amount.
        w.findViewById(R.id.tv_apply_withdraw).performClick();
        assertTrue(Host.toast().contains("请选择提现金额"));
        // Plan 3 is 300 yuan, far above the 60 yuan balance, so the server refuses and the page
        // stays open.
        withdraw(w, 3);
        await("refused", () -> Host.toast().contains("可提现余额不足"));
        assertTrue(!w.isFinishing());
        // Plan 1 is 50 yuan, or 500 coins; the page closes once the request is made.
        withdraw(w, 1);
        await("requested", () -> w.isFinishing() && Host.toast().contains("提现申请已提交"));
        Activity again = withdrawPage();
        // 600 − 500 leaves 100 coins, shown as 10.00 yuan on the fresh page.
        assertTrue(texts(again), texts(again).contains("钻石余额 | 100 | 可提现金额(元) | 10.00"));
    }

    /** Job 60: the account list shows Alipay to bind and WeChat paused; after binding it shows the account and the count. */
    @Test
    public void job60_payoutAccounts_list() {
        Activity list = screens.open(withdrawPage().findViewById(R.id.tv_look_bind_account));
        assertEquals(AccountListActivity.class, list.getClass());
        // Changes this month start at 0 of 3, and the WeChat row says binding is not supported.
        await("accounts", () -> texts(list).contains("本月已修改0/3次 | 支付宝 | 立即绑定 | 微信 | 暂不支持绑定"));
        row(list, R.id.rv_account_list, 1).performClick();
        Host.waitUntil(() -> false, 300);
        // Tapping the WeChat row must start no activity, so no intent is waiting in the shadow
        // application.
        assertNull("WeChat payouts are paused", shadowOf(app).getNextStartedActivity());
        Activity add = screens.open(row(list, R.id.rv_account_list, 0).findViewById(R.id.tv_update_bind));
        bind(add, "girl@example.com", "小雅");
        // A bind counts as a change, so the counter moves to 1/3 and the row switches to 修改绑定 with
        // the name and account.
        await("list refreshed", () -> texts(list).contains("本月已修改1/3次 | 支付宝 | 修改绑定 | 小雅 | girl@example.com"));
    }

    /** Job 61: adding an Alipay account needs every field and the SMS code; a wrong code is refused; changing it counts. */
    @Test
    public void job61_addAccount_smsCodeChecked_andChange() {
        Activity list = screens.open(withdrawPage().findViewById(R.id.tv_look_bind_account));
        await("accounts", () -> texts(list).contains("立即绑定"));
        Activity add = screens.open(row(list, R.id.rv_account_list, 0).findViewById(R.id.tv_update_bind));
        assertEquals(AddAccountActivity.class, add.getClass());
        assertTrue(texts(add), texts(add).contains(PHONE));
        assertEquals(app.getString(R.string.bind_alipay_account_hint), ((EditText) add.findViewById(R.id.edt_account)).getHint().toString());
        // An empty account is checked first; the code field is checked only once the account and
        // name are filled.
        add.findViewById(R.id.tv_confirm).performClick();
        assertTrue(Host.toast().contains("请输入账号"));
        ((EditText) add.findViewById(R.id.edt_account)).setText("13900001111");
        ((EditText) add.findViewById(R.id.edt_bind_nickname)).setText("小雅");
        add.findViewById(R.id.tv_confirm).performClick();
        assertTrue(Host.toast().contains("请输入手机验证码"));
        // The server fails the next send, so after the first tap the button must become usable
        // again.
        server.failNext("sms/send_bind_alipay_code");
        add.findViewById(R.id.tv_send_code).performClick();
        await("a failed send can be retried", () -> add.findViewById(R.id.tv_send_code).isEnabled());
        add.findViewById(R.id.tv_send_code).performClick();
        await("code sent", () -> server.lastSmsCode(PHONE) != null);
        // Picks a code that cannot match: if the real code is 000000 it uses 111111, otherwise
        // 000000.
        String wrong = server.lastSmsCode(PHONE).equals("000000") ? "111111" : "000000";
        ((EditText) add.findViewById(R.id.edt_code)).setText(wrong);
        add.findViewById(R.id.tv_confirm).performClick();
        await("wrong code refused", () -> Host.toast().contains("验证码错误"));
        // A wrong code leaves the add page open for another try.
        assertTrue(!add.isFinishing());
        ((EditText) add.findViewById(R.id.edt_code)).setText(server.lastSmsCode(PHONE));
        add.findViewById(R.id.tv_confirm).performClick();
        await("bound", () -> add.isFinishing() && Host.toast().contains("绑定成功"));
        await("list", () -> texts(list).contains("13900001111"));

        Activity change = screens.open(row(list, R.id.rv_account_list, 0).findViewById(R.id.tv_update_bind));
        bind(change, "13900002222", "小雅");
        // A second bind on the bound row counts as a change, taking the counter from 1/3 to 2/3
        // and replacing the account shown.
        await("changed", () -> texts(list).contains("本月已修改2/3次 | 支付宝 | 修改绑定 | 小雅 | 13900002222"));
    }

    /** Job 62: coin detail lists the withdrawals' debits and the history lists the requests, newest first. */
    @Test
    public void job62_coinDetailAndWithdrawHistory() {
        Activity w = withdrawPage();
        bindFromWithdraw(w, PHONE);
        // First request: plan 0, 10 yuan or 100 coins, leaving 500 coins.
        withdraw(w, 0);
        await("first", w::isFinishing);
        Activity w2 = withdrawPage();
        // The new page needs Alipay selected again before a plan can be applied.
        row(w2, R.id.recycler_withdraw_type, 0).findViewById(R.id.tv_type).performClick();
        // Second request: plan 1, 50 yuan, which uses exactly the 500 coins left.
        withdraw(w2, 1);
        await("second", w2::isFinishing);
        Activity records = screens.open(withdrawPage().findViewById(R.id.tv_forward));
        assertEquals(WithdrawRecordActivity.class, records.getClass());
        await("lists", () -> texts(records).contains("审核中"));
        String shown = texts(records);
        // Newest first, the coin detail lists −500 before −100; [-0-9 :]+ matches each row's time.
        assertTrue(shown, shown.matches("(?s).*钻石明细 \\| 提现记录 \\| 提现 \\| [-0-9 :]+ \\| -500 \\| 提现 \\| [-0-9 :]+ \\| -100 \\|.*"));
        // The history shows amounts after the 5% fee, newest first: 50 − 2.50 = 47.50, then 10 −
        // 0.50 = 9.50, both pending.
        assertTrue(shown, shown.matches("(?s).*¥47.50 \\| [-0-9 :]+ \\| 审核中 \\| ¥9.50 \\| [-0-9 :]+ \\| 审核中 \\|.*"));
    }

    /** Job 63: a payout to a malformed account fails and is refunded; only that row opens the failure detail. */
    @Test
    public void job63_failedWithdrawal_detail() {
        Activity w = withdrawPage();
        // Binding xiaoya as the account makes the payout fail, which the records then show.
        bindFromWithdraw(w, "xiaoya");
        withdraw(w, 0);
        await("requested", w::isFinishing);
        Activity records = screens.open(withdrawPage().findViewById(R.id.tv_forward));
        // The coin list shows the failure, and 提现退回 marks the coins that were returned.
        await("lists", () -> texts(records).contains("提现失败"));
        assertTrue(texts(records), texts(records).contains("提现退回"));
        ((ViewPager) records.findViewById(R.id.viewpager_friends)).setCurrentItem(1);
        Host.waitUntil(() -> false, 500);
        RecyclerView history = null;
        // Both lists are in the view tree, so the history RecyclerView is found as the parent of a
        // touchable row whose status reads 提现失败; if several rows match, the last one is kept.
        for (View v : records.getWindow().getDecorView().getTouchables()) {
            TextView status = v.findViewById(R.id.tv_type);
            if (v.getParent() instanceof RecyclerView && status != null && "提现失败".contentEquals(status.getText())) {
                history = (RecyclerView) v.getParent();
            }
        }
        assertNotNull("failed row", history);
        // The only request is the failed one, so the history's first row is that request's row.
        Activity detail = screens.open(history.getChildAt(0));
        assertEquals(WithDrawDetailActivity.class, detail.getClass());
        String shown = texts(detail);
        // 10 yuan less the 0.50 fee gives the 9.50 shown.
        assertTrue(shown, shown.contains("提现金额：¥9.50"));
        assertTrue(shown, shown.contains("失败原因：账户信息有误，金额已退回"));
        // The time must be a full yyyy-MM-dd HH:mm:ss stamp.
        assertTrue(shown, shown.matches("(?s).*提现时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*"));
    }
}
