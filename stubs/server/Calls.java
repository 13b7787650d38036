// Stand-in backend for the app's server (api.sample-app.example), which cannot be had here: 1:1 calls, speed orders, guide calls, ratings.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.Json.o;

final class Calls {
    private static final int GUIDE_SECONDS = 60;
    private static final int GUIDE_PAUSE = 600;

    private Calls() {
    }

    static JsonObject person(Store.User u) {
        return o("id", u.id, "nick_name", u.nick, "avatar", u.avatar);
    }

    static String rtcToken(Store.Call c, int userId) {
        return "rtc" + Wallet.sha256(c.channel + ":" + userId + ":" + Store.now()).substring(0, 32);
    }

    static long elapsed(Store.Call c) {
        return c.state == 0 ? 0 : Store.now() - c.acceptedAt;
    }

    static int chargeFor(Store.Call c, long seconds) {
        return (int) ((seconds + 59) / 60) * c.price;
    }

    /** whole minutes the payer's coins still cover after what the call has used so far */
    static int minutesLeft(Store st, Store.Call c) {
        if (c.price == 0) {
            return (int) Math.max(0, (GUIDE_SECONDS - elapsed(c)) / 60);
        }
        return Math.max(0, (st.user(c.payer).coins - chargeFor(c, elapsed(c))) / c.price);
    }

    static Store.Call call(BackendServer.Req r, Store.User me) {
        Store.Call c = r.st.calls.get(r.needInt("channel_id"));
        if (c == null || (c.caller != me.id && c.callee != me.id)) {
            throw new BackendServer.Biz(10502, "通话不存在");
        }
        return c;
    }

    static int other(Store.Call c, int me) {
        return c.caller == me ? c.callee : c.caller;
    }

    /** Starts a call (call/request, callme/order/call): answers CallRequestInfo, pushes type 2 to the callee. */
    static JsonObject start(BackendServer.Req r, Store.User me, Store.User to, int type, int price) {
        if (to.id == me.id) {
            throw new BackendServer.Biz(10505, "不能呼叫自己");
        }
        if (type < 1 || type > 3) {
            throw new BackendServer.Biz(10000, "通话类型不正确");
        }
        if (to.blacklist.contains(me.id) || me.blacklist.contains(to.id)) {
            throw new BackendServer.Biz(10503, "对方暂时无法接听");
        }
        if (Views.activeCall(r.st, me.id) != null) {
            throw new BackendServer.Biz(10504, "您正在通话中");
        }
        if (Views.activeCall(r.st, to.id) != null) {
            throw new BackendServer.Biz(10501, "对方忙线中，请稍后再拨");
        }
        Store.User payer = me.gender == 1 ? me : to.gender == 1 ? to : me;
        Store.User earner = payer == me ? to : me;
        if (type == 3) {
            if (me.gender == 0 || Views.vip(me) > 0 || me.guideTimes <= 0) {
                throw new BackendServer.Biz(10130, "免费体验次数已用完，开通VIP继续畅聊");
            }
            me.guideTimes--;
            price = 0;
        } else if (price < 0) {
            price = type == 2 ? earner.audioPrice : earner.videoPrice;
        }
        if (payer.coins < price) {
            if (payer == me) {
                throw new BackendServer.Biz(90001, "金币余额不足，请充值");
            }
            throw new BackendServer.Biz(90002, "对方余额不足，暂时无法接听");
        }
        Store.Call c = new Store.Call();
        c.channel = r.st.nextChannel++;
        c.caller = me.id;
        c.callee = to.id;
        c.type = type;
        c.price = price;
        c.payer = payer.id;
        c.created = Store.now();
        r.st.calls.put(c.channel, c);
        r.srv.comet.push(to.id, 2, o("channel_id", c.channel, "user", person(me), "call_type", type, "amount", price));
        return o("type", type, "body", o("channel_id", c.channel, "user", person(to), "call_type", type, "amount", price));
    }

    static void endCall(BackendServer.Req r, Store.Call c, int by, long duration) {
        boolean talked = c.state == 1;
        c.state = 2;
        if (talked) {
            c.duration = (int) Math.max(0, duration);
            Store.User payer = r.st.user(c.payer);
            Store.User earner = r.st.user(c.payer == c.caller ? c.callee : c.caller);
            int charge = Math.min(chargeFor(c, c.duration), payer.coins);
            if (charge > 0) {
                Wallet.spend(r, payer, charge, "通话", (c.type == 2 ? "语音" : "视频") + "通话" + c.duration + "秒，与" + earner.nick);
                Wallet.earn(r.st, earner, charge, "通话收入", (c.type == 2 ? "语音" : "视频") + "通话" + c.duration + "秒，与" + payer.nick);
            }
            c.charged = charge;
        }
        r.srv.comet.push(other(c, by), 4, o("channel_id", c.channel, "duration", c.duration));
        if (c.type == 3) {
            Store.User man = r.st.user(c.caller);
            Store.User guide = r.st.user(c.callee);
            r.srv.later(15, () -> {
                if (Views.vip(man) == 0) {
                    r.srv.comet.push(man.id, 8, o("user_id", guide.id, "nick_name", guide.nick, "avatar", guide.avatar));
                }
            });
        }
    }

    static Store.SpeedOrder currentOrder(Store st, Store.User me) {
        Store.SpeedOrder cur = null;
        for (Store.SpeedOrder o : st.speedOrders.values()) {
            if (o.userId == me.id && !o.expired && o.expire > Store.now()) {
                cur = o;
            }
        }
        return cur;
    }

    static boolean open(Store.SpeedOrder o) {
        return !o.expired && o.expire > Store.now();
    }

    /** a girl with auto-accept on takes a fitting order */
    static boolean autoAccepts(Store st, Store.User g, Store.SpeedOrder o) {
        Store.User owner = st.user(o.userId);
        return g.gender == 0 && g.verify == 2 && g.autoAccept && Views.online(g) && g.id != o.userId
                && o.amount >= g.autoAcceptAmount && (o.rating == 0 || Views.avgStars(st, g) >= o.rating)
                && !g.blacklist.contains(o.userId) && !owner.blacklist.contains(g.id) && Views.activeCall(st, g.id) == null;
    }

    static void register(BackendServer s) {
        s.route("POST", "call/request", r -> start(r, r.me(), r.target("user_id"), r.i("call_type", 1), -1));

        s.route("POST", "call/request/callback", r -> {
            Store.User me = r.me();
            int caller = r.needInt("callout");
            for (Store.Call c : r.st.calls.values()) {
                if (c.caller == caller && c.callee == me.id && c.state == 0) {
                    c.acknowledged = true;
                    return null;
                }
            }
            throw new BackendServer.Biz(10502, "通话已结束");
        });

        s.route("POST", "call/request/retry", r -> {
            Store.User me = r.me();
            int callee = r.needInt("user_id");
            Store.Call c = Views.activeCall(r.st, me.id);
            if (c != null && c.caller == me.id && c.callee == callee && c.state == 0) {
                r.msg = c.acknowledged ? "对方响铃中" : "正在呼叫";
                return null;
            }
            // code 0 tells the caller's retry loop to stop
            throw new BackendServer.Biz(0, c != null && c.callee == callee ? "对方已接听" : "通话已结束");
        });

        s.route("POST", "call/accept", r -> {
            Store.User me = r.me();
            Store.Call c = call(r, me);
            if (c.callee != me.id || c.state == 2) {
                throw new BackendServer.Biz(10502, "通话已结束");
            }
            if (c.state == 0) {
                c.state = 1;
                c.acceptedAt = Store.now();
                r.srv.comet.push(c.caller, 3, o("channel_id", String.valueOf(c.channel), "token", rtcToken(c, c.caller),
                        "next_refresh_token", minutesLeft(r.st, c)));
            }
            return o("token", rtcToken(c, me.id), "next_refresh_token", minutesLeft(r.st, c));
        });

        s.route("POST", "call/refresh_token", r -> {
            Store.User me = r.me();
            Store.Call c = call(r, me);
            if (c.state != 1) {
                throw new BackendServer.Biz(10502, "通话已结束");
            }
            if (c.type == 3) {
                if (elapsed(c) >= GUIDE_SECONDS) {
                    throw new BackendServer.Biz(90011, "免费体验时间已结束，开通VIP继续畅聊");
                }
            } else if (minutesLeft(r.st, c) < 1) {
                if (c.payer == me.id) {
                    throw new BackendServer.Biz(90001, "金币余额不足，请充值后继续通话");
                }
                throw new BackendServer.Biz(90011, "对方余额不足，通话即将结束");
            }
            return o("token", rtcToken(c, me.id), "next_refresh_token", minutesLeft(r.st, c));
        });

        s.route("POST", "call/hangup", r -> {
            Store.User me = r.me();
            Store.Call c = call(r, me);
            if (c.state == 2) {
                r.msg = "通话已结束";
            } else {
                endCall(r, c, me.id, r.has("duration") ? r.i("duration", 0) : elapsed(c));
                r.msg = "已挂断";
            }
            return o("duration", c.duration, "charged", c.charged);
        });

        s.route("POST", "call/heartbeat", r -> {
            Store.User me = r.me();
            Store.Call latest = null;
            for (Store.Call c : r.st.calls.values()) {
                if (c.caller == me.id || c.callee == me.id) {
                    latest = c;
                }
            }
            if (latest == null) {
                throw new BackendServer.Biz(10502, "通话不存在");
            }
            Views.activeCall(r.st, me.id);
            long now = Store.now();
            latest.beats.put(me.id, now);
            int other = other(latest, me.id);
            Long beat = latest.beats.get(other);
            int status = latest.state == 2 ? 9 : beat != null && now - beat > 10 ? 2 : 1;
            return o("target", o("status", o("value", status)));
        });

        s.route("GET", "call/rating", r -> {
            List<List<String>> l = new ArrayList<>();
            for (String[] g : Store.RATING_LABELS) {
                l.add(java.util.Arrays.asList(g));
            }
            return l;
        });

        s.route("POST", "call/rating", r -> {
            Store.User me = r.me();
            Store.User to = r.target("user_id");
            int stars = r.needInt("stars");
            if (stars < 1 || stars > 5) {
                throw new BackendServer.Biz(10000, "请选择评分");
            }
            Store.Rating rt = new Store.Rating();
            rt.from = me.id;
            rt.to = to.id;
            rt.stars = stars;
            rt.tags = new ArrayList<>();
            for (String t : r.s("tags", "").split(",")) {
                if (!t.trim().isEmpty()) {
                    rt.tags.add(t.trim());
                }
            }
            rt.time = Store.now();
            r.st.ratings.add(rt);
            r.msg = "评价成功";
            return null;
        });

        s.route("GET", "user/rating/list", r -> {
            r.me();
            Store.User of = r.has("user_id") ? r.target("user_id") : r.me();
            List<JsonObject> l = new ArrayList<>();
            for (Store.Rating rt : r.st.ratings) {
                Store.User from = r.st.user(rt.from);
                if (rt.to == of.id && from != null) {
                    l.add(0, o("user", Views.mini(from), "tags", rt.tags));
                }
            }
            return BackendServer.page(l, r.i("page", 1), Store.PAGE);
        });

        s.route("GET", "callme/prices", r -> Store.PRICES);

        s.route("POST", "callme/create", r -> {
            Store.User me = r.me();
            if (me.gender != 0 && Views.vip(me) == 0) {
                throw new BackendServer.Biz(10130, "立即成为VIP\n只有VIP才能发起速配");
            }
            if (currentOrder(r.st, me) != null) {
                throw new BackendServer.Biz(10901, "您已有进行中的速配");
            }
            int amount = r.needInt("amount");
            if (amount <= 0) {
                throw new BackendServer.Biz(10000, "请选择价格");
            }
            Wallet.spend(r, me, amount, "速配", "发起速配（" + amount + "金币/分钟）");
            Store.SpeedOrder o = new Store.SpeedOrder();
            o.id = r.st.nextSpeed++;
            o.userId = me.id;
            o.amount = amount;
            o.rating = r.i("rating", 0);
            o.created = Store.now();
            o.expire = o.created + Store.SPEED_SECONDS;
            r.st.speedOrders.put(o.id, o);
            for (Store.User g : r.st.users.values()) {
                if (autoAccepts(r.st, g, o)) {
                    o.accepted.add(g.id);
                }
            }
            if (!o.accepted.isEmpty()) {
                r.srv.comet.push(me.id, 6, o("order_id", o.id));
            }
            r.msg = "速配已发起";
            return null;
        });

        s.route("GET", "callme/order/current", r -> {
            Store.SpeedOrder o = currentOrder(r.st, r.me());
            return o == null ? null : o("id", o.id, "time_expire", o.expire);
        });

        s.route("POST", "callme/order/expire", r -> {
            Store.User me = r.me();
            Store.SpeedOrder o = r.st.speedOrders.get(r.needInt("order_id"));
            if (o == null || o.userId != me.id) {
                throw new BackendServer.Biz(10906, "订单不存在");
            }
            o.expired = true;
            r.msg = "速配已结束";
            return null;
        });

        s.route("GET", "callme/order/accept_users", r -> {
            Store.SpeedOrder o = currentOrder(r.st, r.me());
            if (o == null) {
                throw new BackendServer.Biz(10902, "速配已结束");
            }
            if (o.accepted.isEmpty()) {
                throw new BackendServer.Biz(404, "暂无女神接单");
            }
            List<JsonObject> l = new ArrayList<>();
            for (int id : o.accepted) {
                l.add(0, Views.mini(r.st.user(id)));
            }
            return o("records", l);
        });

        s.route("POST", "callme/order/call", r -> {
            Store.User me = r.me();
            Store.SpeedOrder o = r.st.speedOrders.get(r.needInt("order_id"));
            if (o == null || o.userId != me.id || !open(o)) {
                throw new BackendServer.Biz(10902, "速配已结束");
            }
            Store.User girl = r.target("user_id");
            if (!o.accepted.contains(girl.id)) {
                throw new BackendServer.Biz(10903, "该用户未接单");
            }
            return start(r, me, girl, 1, o.amount);
        });

        s.route("GET", "callme/order/acceptable", r -> {
            Store.User me = r.me();
            List<JsonObject> l = new ArrayList<>();
            List<Store.SpeedOrder> orders = new ArrayList<>(r.st.speedOrders.values());
            for (int i = orders.size() - 1; i >= 0; i--) {
                Store.SpeedOrder o = orders.get(i);
                Store.User owner = r.st.user(o.userId);
                if (!open(o) || o.userId == me.id || o.accepted.contains(me.id) || owner == null
                        || owner.blacklist.contains(me.id) || me.blacklist.contains(owner.id)) {
                    continue;
                }
                l.add(o("id", o.id, "amount", o.amount, "user", o("nick_name", owner.nick, "age", owner.age, "avatar", owner.avatar,
                        "gender", o("value", owner.gender), "vip", o("icon", Views.vipIcon(r.srv, Views.vip(owner))))));
            }
            int page = r.i("page", 1);
            return o("records", BackendServer.slice(l, page, Store.PAGE), "has_more", page * Store.PAGE < l.size());
        });

        s.route("POST", "callme/order/accept", r -> {
            Store.User me = r.me();
            Store.SpeedOrder o = r.st.speedOrders.get(r.needInt("order_id"));
            if (o == null || !open(o)) {
                throw new BackendServer.Biz(10904, "订单已过期");
            }
            if (o.userId == me.id || !o.accepted.add(me.id)) {
                throw new BackendServer.Biz(10905, "您已接过该订单");
            }
            r.srv.comet.push(o.userId, 6, o("order_id", o.id));
            r.msg = "接单成功，等待对方呼叫";
            return null;
        });

        s.route("POST", "callme/enable_auto_accept", r -> {
            Store.User me = r.me();
            me.autoAccept = r.b("enabled", false);
            if (r.has("amount")) {
                me.autoAcceptAmount = r.i("amount", 0);
            }
            if (me.autoAccept) {
                for (Store.SpeedOrder o : r.st.speedOrders.values()) {
                    if (open(o) && !o.accepted.contains(me.id) && autoAccepts(r.st, me, o)) {
                        o.accepted.add(me.id);
                        r.srv.comet.push(o.userId, 6, o("order_id", o.id));
                    }
                }
            }
            r.msg = me.autoAccept ? "已开启自动接单" : "已关闭自动接单";
            return null;
        });

        s.route("GET", "guide/users", r -> {
            Store.User me = r.me();
            long now = Store.now();
            boolean exchange = r.b("exchange", false);
            boolean eligible = me.gender == 1 && Views.vip(me) == 0 && me.guideTimes > 0;
            List<JsonObject> users = new ArrayList<>();
            if (eligible && (exchange || now >= me.guideNext)) {
                List<Store.User> girls = new ArrayList<>();
                for (Store.User g : Users.candidates(r)) {
                    if (Views.online(g) && Views.activeCall(r.st, g.id) == null) {
                        girls.add(g);
                    }
                }
                if (exchange) {
                    me.guideRound++;
                }
                for (int i = 0; i < Math.min(3, girls.size()); i++) {
                    users.add(Views.anchor(r, girls.get((me.guideRound * 3 + i) % girls.size())));
                }
                if (!exchange && !users.isEmpty()) {
                    me.guideNext = now + GUIDE_PAUSE;
                }
            }
            return o("continue", eligible, "times", me.guideTimes, "next_time", Math.max(now, me.guideNext), "users", users);
        });

        s.route("POST", "guide/call/unknown", r -> {
            Store.User me = r.me();
            me.guideTimes = Math.max(0, me.guideTimes - 1);
            me.guideNext = Store.now() + GUIDE_PAUSE;
            return null;
        });

        s.route("POST", "guide/call/hangup", r -> {
            Store.User me = r.me();
            r.target("user_id");
            me.guideNext = Store.now() + GUIDE_PAUSE;
            r.msg = r.i("action", 0) == 3 ? "未接听" : "已挂断";
            return null;
        });
    }
}
