// Stand-in backend for the app's server (api.sample-app.example), which cannot be had here: coins, recharge, VIP, withdraw, gifts, contacts.
package server;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.Json.o;

final class Wallet {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** {value, name, tag}: tag is what the app sends back as payway */
    static final Object[][] PAYWAYS = {{1, "支付宝", "alipay"}, {2, "微信", "wechat"}};

    private Wallet() {
    }

    static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes coins from the user (body code 90001 when short, which opens the app's recharge popup). */
    static void spend(BackendServer.Req r, Store.User u, int coins, String text, String cause) {
        if (u.coins < coins) {
            throw new BackendServer.Biz(90001, "金币余额不足，请充值");
        }
        u.coins -= coins;
        r.st.ledger(u, "pay", text, -coins, cause);
        u.richEv.add(new long[]{Store.now(), coins});
    }

    /** Credits a receiver: glamour by the full value, earnings by the receiver's share. */
    static int earn(Store st, Store.User u, int value, String text, String cause) {
        int share = value * (Integer) Views.chargeLevel(u)[5] / 100;
        u.income += share;
        u.glamourEv.add(new long[]{Store.now(), value});
        st.ledger(u, "income", text, share, cause);
        return share;
    }

    static List<JsonObject> payways() {
        List<JsonObject> l = new ArrayList<>();
        for (Object[] p : PAYWAYS) {
            l.add(o("type", o("value", p[0], "name", p[1], "tag", p[2]), "enabled", true));
        }
        return l;
    }

    static Object[] payway(String tag) {
        for (Object[] p : PAYWAYS) {
            if (p[2].equals(tag)) {
                return p;
            }
        }
        throw new BackendServer.Biz(10300, "不支持的支付方式");
    }

    static String yuan(int cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    /** Credits a paid order: coins, or VIP level and days. */
    static boolean pay(BackendServer srv, String no) {
        Store st = srv.st;
        Store.Order order = no == null ? null : st.orders.get(no);
        if (order == null || order.paid) {
            return false;
        }
        Store.User u = st.user(order.userId);
        if (u == null) {
            return false;
        }
        order.paid = true;
        u.vipScore += order.yuan * Store.COINS_PER_YUAN;
        String way = (String) payway(order.payway)[1];
        if (order.vip) {
            long base = Math.max(Store.now(), Views.vip(u) > 0 ? u.vipExpire : 0);
            u.vipLevel = Math.max(Views.vip(u), order.level);
            u.vipExpire = base + order.days * 86400L;
            st.ledger(u, "pay", "开通会员", 0, way + "支付" + order.yuan + "元开通" + Store.VIP_TEXT[order.level] + order.days + "天");
            JsonObject body = o("user", o("id", u.id, "nick_name", u.nick, "avatar", u.avatar),
                    "vip_level", o("text", Store.VIP_TEXT[u.vipLevel]));
            Set<Integer> to = new LinkedHashSet<>(srv.comet.streamingUsers());
            to.add(u.id);
            for (int id : to) {
                srv.comet.push(id, 9, body);
            }
        } else {
            u.coins += order.coins;
            st.ledger(u, "pay", "充值", order.coins, way + "充值" + order.yuan + "元");
        }
        return true;
    }

    static Object[] gift(int id) {
        for (Object[] g : Store.GIFTS) {
            if ((Integer) g[0] == id) {
                return g;
            }
        }
        throw new BackendServer.Biz(10801, "礼物不存在");
    }

    static JsonObject giftInfo(BackendServer srv, Object[] g) {
        return o("id", g[0], "name", g[1], "icon", srv.staticUrl("gift_" + g[0] + ".png"), "amount", g[2],
                "ani", srv.staticUrl("gift_" + g[0] + ".svga"));
    }

    static JsonObject contact(Store.User u) {
        return o("weixin", u.weixin, "qq", u.qq);
    }

    static void register(BackendServer s) {
        s.route("GET", "finance/balance", r -> Views.balance(r.srv, r.me()));

        s.route("GET", "finance/recharge/plan", r -> {
            List<JsonObject> plans = new ArrayList<>();
            for (int[] p : Store.RECHARGE_PLANS) {
                plans.add(o("amount", p[0], "money", String.valueOf(p[1])));
            }
            return o("plan", plans, "payway", payways());
        });

        s.route("GET", "finance/recharge/vip/plan", r -> {
            Store.User me = r.me();
            List<JsonObject> plans = new ArrayList<>();
            for (int lv = 1; lv < Store.VIP_TEXT.length; lv++) {
                List<JsonObject> money = new ArrayList<>();
                for (int[] m : Store.VIP_MONEY[lv - 1]) {
                    money.add(o("days", m[0], "money", String.valueOf(m[1])));
                }
                List<Integer> privileges = new ArrayList<>();
                for (int p : Store.VIP_PRIVILEGES[lv]) {
                    privileges.add(p);
                }
                plans.add(o("level", o("text", Store.VIP_TEXT[lv], "badge", r.srv.staticUrl("vip_badge_" + lv + ".svga"),
                        "privileges", privileges), "money", money));
            }
            int mine = Views.vip(me);
            List<JsonObject> privileges = new ArrayList<>();
            for (String[] p : Store.PRIVILEGES) {
                int v = Integer.parseInt(p[0]);
                boolean has = false;
                for (int x : Store.VIP_PRIVILEGES[mine]) {
                    has |= x == v;
                }
                privileges.add(o("value", v, "text", p[1], "description", p[2],
                        "icon", r.srv.staticUrl("privilege_" + v + ".png"),
                        "disabled_icon", r.srv.staticUrl("privilege_" + v + "_off.png"), "enable", has));
            }
            return o("plan", plans, "payway", payways(), "privileges", privileges);
        });

        s.route("POST", "finance/recharge/request", r -> {
            Store.User me = r.me();
            Object[] way = payway(r.need("payway"));
            Store.Order order = new Store.Order();
            order.userId = me.id;
            order.payway = (String) way[2];
            order.vip = r.b("vip", false);
            String plan = r.need("plan");
            try {
                if (order.vip) {
                    String[] lp = plan.split(":");
                    int idx = Integer.parseInt(lp[0].trim());
                    int days = Integer.parseInt(lp[1].trim());
                    for (int[] m : Store.VIP_MONEY[idx]) {
                        if (m[0] == days) {
                            order.level = idx + 1;
                            order.days = days;
                            order.yuan = m[1];
                        }
                    }
                } else {
                    int[] p = Store.RECHARGE_PLANS[Integer.parseInt(plan.trim())];
                    order.coins = p[0];
                    order.yuan = p[1];
                }
            } catch (RuntimeException e) {
                order.yuan = 0;
            }
            if (order.yuan == 0) {
                throw new BackendServer.Biz(10304, "套餐不存在");
            }
            order.created = Store.now();
            order.no = String.format("R%d%04d", order.created, r.st.nextOrder++);
            r.st.orders.put(order.no, order);
            r.st.lastOrderNo = order.no;
            String subject = order.vip ? Store.VIP_TEXT[order.level] + order.days + "天" : order.coins + "金币";
            Object data;
            if ((Integer) way[0] == 1) {
                String biz = Json.GSON.toJson(o("out_trade_no", order.no, "total_amount", String.valueOf(order.yuan),
                        "subject", subject, "product_code", "QUICK_MSECURITY_PAY"));
                String unsigned = "app_id=2021000000000000&biz_content=" + URLEncoder.encode(biz, "UTF-8")
                        + "&charset=utf-8&method=alipay.trade.app.pay&timestamp=" + order.created + "&version=1.0";
                // The sign is a bare SHA-256 hex digest of the unsigned string, and no sign_type
                // field is added. Real Alipay app-pay order strings carry an RSA2 (SHA256withRSA)
                // signature made with the merchant's private key, so the Alipay SDK would not
                // accept this one as a real payment order.
                data = unsigned + "&sign=" + sha256(unsigned);
            } else {
                String nonce = Long.toHexString(RANDOM.nextLong());
                String ts = String.valueOf(order.created);
                String prepay = "wx" + order.no;
                // The sign here is a keyless SHA-256 of the fields, made upper case. Real WeChat
                // Pay app-payment signs append the merchant API key to the sorted field string and
                // hash it with MD5 or HMAC-SHA256, so WeChat's SDK would not accept this sign.
                String sign = sha256("appid=wx_standin_app&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000109&prepayid="
                        + prepay + "&timestamp=" + ts).toUpperCase();
                data = o("appid", "wx_standin_app", "partnerid", "1900000109", "prepayid", prepay, "package", "Sign=WXPay",
                        "noncestr", nonce, "timestamp", ts, "sign", sign);
            }
            return o("transaction_id", order.no, "transaction_data", data);
        });

        BackendServer.Handler check = r -> {
            Store.User me = r.me();
            Store.Order order = r.st.orders.get(r.need("tran_id"));
            if (order == null || order.userId != me.id) {
                throw new BackendServer.Biz(10302, "订单不存在");
            }
            if (!order.paid) {
                throw new BackendServer.Biz(10301, "订单未支付");
            }
            r.msg = "充值成功";
            return o("transaction_id", order.no);
        };
        // the app sends this path with a trailing space ("check%20")
        s.route("POST", "finance/recharge/check ", check);
        s.route("POST", "finance/recharge/check", check);

        s.route("GET", "finance/recharge/list", r -> {
            Store.User me = r.me();
            String type = r.s("type", "pay");
            List<JsonObject> l = new ArrayList<>();
            for (Store.Ledger e : me.ledger) {
                if (e.kind.equals(type)) {
                    l.add(0, o("type", o("text", e.text), "time_created", e.time,
                            "balance_change", (e.change > 0 ? "+" : "") + e.change, "cause", e.cause));
                }
            }
            return o("records", BackendServer.slice(l, r.i("page", 1), Store.PAGE));
        });

        s.route("GET", "finance/withdraw/plan", r -> {
            Store.User me = r.me();
            List<JsonObject> ways = new ArrayList<>();
            for (Object[] p : PAYWAYS) {
                boolean bound = (Integer) p[0] == 1 && me.alipay != null;
                ways.add(o("type", o("value", p[0], "name", p[1], "tag", p[2]), "enabled", (Integer) p[0] == 1, "bind", bound));
            }
            List<JsonObject> plans = new ArrayList<>();
            for (int y : Store.WITHDRAW_PLANS) {
                plans.add(o("money", String.valueOf(y), "service_money", yuan(y * 5)));
            }
            return o("balance", me.income, "money", yuan(me.income * 100 / Store.COINS_PER_YUAN), "payway", ways, "plans", plans);
        });

        s.route("POST", "finance/withdraw/request", r -> {
            Store.User me = r.me();
            Object[] way = payway(r.need("payway"));
            if ((Integer) way[0] != 1) {
                throw new BackendServer.Biz(10402, "该提现方式暂停服务");
            }
            if (me.alipay == null) {
                throw new BackendServer.Biz(10403, "请先绑定提现账户");
            }
            int idx = r.needInt("plan");
            if (idx < 0 || idx >= Store.WITHDRAW_PLANS.length) {
                throw new BackendServer.Biz(10304, "提现金额不存在");
            }
            int y = Store.WITHDRAW_PLANS[idx];
            int coins = y * Store.COINS_PER_YUAN;
            if (coins > me.income) {
                throw new BackendServer.Biz(10401, "可提现余额不足");
            }
            me.income -= coins;
            Store.Withdraw w = new Store.Withdraw();
            w.userId = me.id;
            w.yuan = y;
            w.service = yuan(y * 5);
            w.actual = yuan(y * 100 - y * 5);
            w.time = Store.now();
            w.payway = (String) way[2];
            r.st.withdraws.add(w);
            r.st.ledger(me, "income", "提现", -coins, "提现" + y + "元到" + way[1] + "（" + me.alipay[0] + "）");
            // the payout goes only to an Alipay account (a mobile number or an e-mail); any other fails and is refunded
            if (!me.alipay[0].matches("1\\d{10}|[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                w.status = 3;
                me.income += coins;
                r.st.ledger(me, "income", "提现退回", coins, "提现" + y + "元失败，账户信息有误");
            }
            return "提现申请已提交，预计1-3个工作日到账";
        });

        s.route("GET", "finance/withdraw/list", r -> {
            Store.User me = r.me();
            String[] text = {"", "审核中", "已到账", "提现失败"};
            List<JsonObject> l = new ArrayList<>();
            for (Store.Withdraw w : r.st.withdraws) {
                if (w.userId == me.id) {
                    l.add(0, o("money_actual", w.actual, "time_created", w.time, "status", Json.vt(w.status, text[w.status]),
                            "status_text", w.status == 3 ? "账户信息有误，金额已退回" : text[w.status]));
                }
            }
            return o("records", BackendServer.slice(l, r.i("page", 1), Store.PAGE));
        });

        s.route("GET", "finance/payway/list", r -> {
            Store.User me = r.me();
            List<JsonObject> l = new ArrayList<>();
            if (me.alipay != null) {
                l.add(o("name", me.alipay[1], "account", me.alipay[0], "enable", true, "payway", o("value", 1, "name", "支付宝")));
            }
            return o("payway", l, "limit", o("current", me.accountChanges, "total", Store.ACCOUNT_CHANGES));
        });

        s.route("POST", "sms/send_bind_alipay_code", r -> {
            Store.User me = r.me();
            if (me.phone == null || me.phone.isEmpty()) {
                throw new BackendServer.Biz(10104, "请先绑定手机号");
            }
            Users.sendCode(r.st, "alipay", me.phone);
            r.msg = "验证码已发送至" + me.phone.substring(0, 3) + "****" + me.phone.substring(7);
            return null;
        });

        s.route("POST", "finance/payway/bind/alipay", r -> {
            Store.User me = r.me();
            String account = r.need("account");
            String name = r.need("name");
            Users.checkCode(r.st, "alipay", me.phone == null ? "" : me.phone, r.need("verify_code"));
            if (me.accountChanges >= Store.ACCOUNT_CHANGES) {
                throw new BackendServer.Biz(10404, "账户修改次数已用完");
            }
            me.accountChanges++;
            me.alipay = new String[]{account, name};
            r.msg = "绑定成功";
            return null;
        });

        s.route("GET", "gift/all", r -> {
            List<JsonObject> one = new ArrayList<>();
            List<JsonObject> two = new ArrayList<>();
            for (Object[] g : Store.GIFTS) {
                ((Integer) g[3] == 1 ? one : two).add(giftInfo(r.srv, g));
            }
            return o("gifts", o("1", one, "2", two));
        });

        s.route("POST", "gift/present", r -> {
            Store.User me = r.me();
            Store.User to = r.target("user_id");
            Object[] g = gift(r.needInt("gift_id"));
            int qty = Math.max(1, r.i("qty", 1));
            if (to.id == me.id) {
                throw new BackendServer.Biz(10802, "不能给自己送礼物");
            }
            if ((Integer) g[3] == 2) {
                if (Views.vip(me) == 0) {
                    throw new BackendServer.Biz(10166, "专属礼物仅VIP可赠送，开通VIP即可赠送");
                }
                if (Views.vip(me) < (Integer) g[4]) {
                    throw new BackendServer.Biz(10167, "该礼物需" + Store.VIP_TEXT[(Integer) g[4]] + "及以上，升级VIP即可赠送");
                }
            }
            int cost = (Integer) g[2] * qty;
            spend(r, me, cost, "礼物", "赠送" + g[1] + "x" + qty + "给" + to.nick);
            earn(r.st, to, cost, "礼物收入", "收到" + me.nick + "的" + g[1] + "x" + qty);
            to.giftsReceived.merge((Integer) g[0], qty, Integer::sum);
            JsonObject body = o("gift", o("name", g[1], "icon", r.srv.staticUrl("gift_" + g[0] + ".png"),
                            "ani", r.srv.staticUrl("gift_" + g[0] + ".svga")), "qty", qty,
                    "sender", o("nick_name", me.nick, "avatar", me.avatar, "vip_icon", Views.vipIcon(r.srv, Views.vip(me))),
                    "receiver", o("nick_name", to.nick, "avatar", to.avatar, "vip_icon", Views.vipIcon(r.srv, Views.vip(to))));
            Set<Integer> targets = new LinkedHashSet<>(Arrays.asList(me.id, to.id));
            targets.addAll(r.srv.comet.streamingUsers());
            for (int id : targets) {
                r.srv.comet.push(id, 1, body);
            }
            r.msg = "赠送成功";
            return null;
        });

        s.route("GET", "user/gift/list/receive", r -> {
            r.me();
            Store.User of = r.target("user_id");
            List<JsonObject> l = new ArrayList<>();
            for (Map.Entry<Integer, Integer> e : of.giftsReceived.entrySet()) {
                Object[] g = gift(e.getKey());
                l.add(o("gift", o("name", g[1], "icon", r.srv.staticUrl("gift_" + g[0] + ".png")), "qty", e.getValue()));
            }
            return BackendServer.page(l, r.i("page", 1), Store.PAGE);
        });

        s.route("GET", "user/contact_info", r -> {
            Store.User me = r.me();
            Store.User u = r.target("user_id");
            if (u.id == me.id || me.boughtContacts.contains(u.id)) {
                return contact(u);
            }
            return o("weixin", Users.mask(u.weixin), "qq", Users.mask(u.qq));
        });

        s.route("POST", "finance/buy/contact", r -> {
            Store.User me = r.me();
            Store.User u = r.target("user_id");
            if (u.id == me.id || me.boughtContacts.contains(u.id)) {
                return contact(u);
            }
            if (u.weixin.isEmpty() && u.qq.isEmpty()) {
                throw new BackendServer.Biz(10803, "对方未设置联系方式");
            }
            spend(r, me, Store.CONTACT_PRICE, "购买联系方式", "购买" + u.nick + "的联系方式");
            earn(r.st, u, Store.CONTACT_PRICE, "联系方式收入", me.nick + "购买了你的联系方式");
            me.boughtContacts.add(u.id);
            r.msg = "购买成功";
            return contact(u);
        });
    }
}
