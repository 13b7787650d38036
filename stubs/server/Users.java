// Stand-in backend for the app's server (api.sample-app.example), which cannot be had here: launch, login, profiles, user lists, social.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.imsdk.TIMFriendshipManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static server.Json.o;
import static server.Json.vt;

final class Users {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Users() {
    }

    static String newToken(Store st, int userId) {
        String t = "tk" + Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        st.tokens.put(t, userId);
        return t;
    }

    /** Writes the user's nickname and avatar into the IM's profiles, as the real server's account import does. */
    static void importIm(Store.User u) {
        TIMFriendshipManager.getInstance().importAccount(Store.PREFIX + "_" + u.id, u.nick, u.avatar);
    }

    static String sendCode(Store st, String purpose, String phone) {
        // No message reaches the phone here: the code is only stored in codes under
        // "purpose|phone" and in lastSms under the phone. A working verification-code login has to
        // deliver the code to the user, because checkCode passes only when the same code comes
        // back.
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        st.codes.put(purpose + "|" + phone, code);
        st.lastSms.put(phone, code);
        return code;
    }

    static void checkCode(Store st, String purpose, String phone, String code) {
        String want = st.codes.get(purpose + "|" + phone);
        if (want == null || !want.equals(code == null ? "" : code.trim())) {
            throw new BackendServer.Biz(10002, "验证码错误");
        }
        st.codes.remove(purpose + "|" + phone);
    }

    static String phone(BackendServer.Req r, String name) {
        String p = r.need(name);
        if (!p.matches("1\\d{10}")) {
            throw new BackendServer.Biz(10001, "手机号格式不正确");
        }
        return p;
    }

    static JsonObject login(BackendServer.Req r, Store.User u) {
        r.msg = "登录成功";
        return Views.login(r.srv, u, newToken(r.st, u.id));
    }

    /** users the viewer may see: profile complete, verified girls, not blocked either way */
    static List<Store.User> visible(BackendServer.Req r) {
        List<Store.User> l = new ArrayList<>();
        Store.User me = r.me();
        for (Store.User u : r.st.users.values()) {
            if (u.id == me.id || !u.completed || (u.gender == 0 && u.verify != 2)) {
                continue;
            }
            if (me.blacklist.contains(u.id) || u.blacklist.contains(me.id)) {
                continue;
            }
            l.add(u);
        }
        return l;
    }

    /** the other gender (girls for a viewer of unknown gender) */
    static List<Store.User> candidates(BackendServer.Req r) {
        List<Store.User> l = new ArrayList<>();
        int want = r.me().gender == 0 ? 1 : 0;
        for (Store.User u : visible(r)) {
            if (u.gender == want) {
                l.add(u);
            }
        }
        return l;
    }

    static int statusRank(BackendServer.Req r, Store.User u) {
        return Views.status(r.st, u, false).get("value").getAsInt();
    }

    static void sortOnlineFirst(BackendServer.Req r, List<Store.User> l) {
        l.sort(Comparator.<Store.User>comparingInt(u -> -statusRank(r, u))
                .thenComparingInt(u -> -(u.gender == 0 ? Views.glamour(u) : Views.rich(u)))
                .thenComparingInt(u -> u.id));
    }

    static List<JsonObject> anchors(BackendServer.Req r, List<Store.User> l) {
        List<JsonObject> out = new ArrayList<>();
        for (Store.User u : l) {
            out.add(Views.anchor(r, u));
        }
        return out;
    }

    static String mask(String s) {
        if (s == null || s.isEmpty()) {
            return "";
        }
        return s.substring(0, Math.min(2, s.length())) + "****";
    }

    static List<String> tags(Store.User u) {
        List<String> t = new ArrayList<>();
        for (int b : u.beautyTags) {
            t.add(Store.BEAUTY_TAGS[b - 1]);
        }
        if (u.job > 0) {
            t.add(Store.JOBS[u.job - 1]);
        }
        if (u.constellation > 0) {
            t.add(Store.CONSTELLATIONS[u.constellation - 1]);
        }
        return t;
    }

    static List<Integer> parseTags(String csv) {
        List<Integer> l = new ArrayList<>();
        for (String s : csv.split(",")) {
            s = s.trim();
            if (s.isEmpty()) {
                continue;
            }
            int v;
            try {
                v = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                throw new BackendServer.Biz(10000, "标签不正确");
            }
            if (v < 1 || v > Store.BEAUTY_TAGS.length) {
                throw new BackendServer.Biz(10000, "标签不正确");
            }
            if (!l.contains(v)) {
                l.add(v);
            }
        }
        return l;
    }

    /** the social account a third-party login sends: {type, id, nick name} */
    static String[] social(BackendServer.Req r) {
        String type = r.need("social_type").toUpperCase();
        JsonObject info;
        try {
            info = JsonParser.parseString(r.need("userinfo")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new BackendServer.Biz(10004, "授权信息不正确");
        }
        String id = null;
        for (String k : new String[]{"uid", "openid", "unionid", "id"}) {
            if (info.has(k) && !info.get(k).getAsString().isEmpty()) {
                id = info.get(k).getAsString();
                break;
            }
        }
        if (id == null) {
            throw new BackendServer.Biz(10004, "授权信息不正确");
        }
        String nick = "";
        for (String k : new String[]{"name", "screen_name", "nickname"}) {
            if (info.has(k)) {
                nick = info.get(k).getAsString();
                break;
            }
        }
        return new String[]{type, id, nick};
    }

    static Store.User bySocial(Store st, String type, String id) {
        for (Store.User u : st.users.values()) {
            String[] s = u.social.get(type);
            if (s != null && s[0].equals(id)) {
                return u;
            }
        }
        return null;
    }

    static void applyProfile(BackendServer.Req r, Store.User u) {
        if (r.has("nick_name")) {
            u.nick = r.s("nick_name").trim();
        }
        if (r.has("age")) {
            int age = r.i("age", 0);
            if (age < 18 || age > 99) {
                throw new BackendServer.Biz(10013, "年龄最小为18岁");
            }
            u.age = age;
        }
        if (r.has("zone_id")) {
            if (Store.cityName(r.s("zone_id")) == null) {
                throw new BackendServer.Biz(10011, "城市不存在");
            }
            u.cityId = r.s("zone_id");
        }
        if (r.params.containsKey("weixin")) {
            u.weixin = r.s("weixin").trim();
        }
        if (r.params.containsKey("qq")) {
            u.qq = r.s("qq").trim();
        }
        if (r.has("height")) {
            u.height = r.d("height", 0);
        }
        if (r.has("weight")) {
            u.weight = r.d("weight", 0);
        }
        if (r.has("job")) {
            int j = r.i("job", 0);
            if (j < 1 || j > Store.JOBS.length) {
                throw new BackendServer.Biz(10000, "职业不正确");
            }
            u.job = j;
        }
        if (r.has("constellation")) {
            int c = r.i("constellation", 0);
            if (c < 1 || c > Store.CONSTELLATIONS.length) {
                throw new BackendServer.Biz(10000, "星座不正确");
            }
            u.constellation = c;
        }
        if (r.has("beauty_tags")) {
            u.beautyTags = parseTags(r.s("beauty_tags"));
        }
    }

    static JsonObject rankUser(Store.User u) {
        return o("id", u.id, "nick_name", u.nick, "avatar", u.avatar, "gender", o("value", u.gender));
    }

    static List<Object[]> ranking(BackendServer.Req r) {
        String type = r.s("rank_type", "glamour");
        long since = Store.now() - ("month".equals(r.s("period_type")) ? 30 : 7) * 86400L;
        boolean glamour = !"rich".equals(type);
        List<Object[]> l = new ArrayList<>();
        for (Store.User u : r.st.users.values()) {
            if (u.gender != (glamour ? 0 : 1)) {
                continue;
            }
            long v = Views.sum(glamour ? u.glamourEv : u.richEv, since);
            if (v > 0) {
                l.add(new Object[]{u, v});
            }
        }
        l.sort((x, y) -> Long.compare((Long) y[1], (Long) x[1]));
        return l;
    }

    static void oneKeyDay(Store.User u) {
        int day = (int) (Store.now() / 86400);
        if (u.onekeyDay != day) {
            u.onekeyDay = day;
            u.onekeyUsedToday = 0;
        }
    }

    static boolean oneKeyTrial(Store.User u) {
        return u.gender != 0 && Views.vip(u) == 0;
    }

    static int oneKeyLeft(Store.User u) {
        oneKeyDay(u);
        if (oneKeyTrial(u)) {
            return Math.max(0, Store.ONEKEY_TRIAL - u.onekeyTrialUsed);
        }
        int free = u.gender == 0 ? 5 : 5 + 5 * Views.vip(u);
        return Math.max(0, free - u.onekeyUsedToday);
    }

    // ------------------------------------------------------------------ routes

    static void register(BackendServer s) {
        s.route("GET", "launch_v2", r -> o(
                "session_id", Long.toHexString(RANDOM.nextLong()), "ip", "127.0.0.1", "clock_enabled", false,
                "push", o("host", "127.0.0.1", "port", r.srv.cometPort(), "command", Comet.COMMAND, "ssl", false),
                "heartbeat", o("normal_delay", Comet.NOOP_SECONDS),
                "prefix", Store.PREFIX,
                "settings", o("ddos_defense", false, "enabled_chat_charge", true, "service_weixin", "kefu_standin")));

        s.route("GET", "check_upgrade/android", r -> o("version", r.st.latestVersion,
                "content", "版本 " + r.st.latestVersion + "：修复已知问题，提升稳定性",
                "apkUrl", r.srv.fileUrl("app-" + r.st.latestVersion + ".apk"), "force_update", r.st.forceUpdate));

        s.route("POST", "sms/send_register_verify_code", r -> {
            sendCode(r.st, "login", phone(r, "mobile"));
            r.msg = "验证码已发送";
            return null;
        });

        s.route("POST", "user/login/mobile/callback", r -> {
            String phone = phone(r, "mobile");
            checkCode(r.st, "login", phone, r.need("verify_code"));
            Store.User u = r.st.byPhone(phone);
            return login(r, u != null ? u : r.st.newUser(phone));
        });

        s.route("POST", "user/login/onekey/callback", r -> {
            String token = r.need("access_token");
            if (!token.matches("onekey:1\\d{10}")) {
                throw new BackendServer.Biz(10003, "一键登录失败，请使用其他方式登录");
            }
            String phone = token.substring("onekey:".length());
            Store.User u = r.st.byPhone(phone);
            return login(r, u != null ? u : r.st.newUser(phone));
        });

        s.route("POST", "user/login/callback", r -> {
            String[] soc = social(r);
            Store.User u = bySocial(r.st, soc[0], soc[1]);
            if (u == null) {
                u = r.st.newUser(null);
                u.social.put(soc[0], new String[]{soc[1], soc[2]});
                if (!soc[2].isEmpty()) {
                    u.nick = soc[2];
                }
            }
            return login(r, u);
        });

        s.route("POST", "user/social/bind/callback", r -> {
            Store.User me = r.me();
            String[] soc = social(r);
            Store.User other = bySocial(r.st, soc[0], soc[1]);
            if (other != null && other.id != me.id) {
                throw new BackendServer.Biz(10102, "该账号已绑定其他用户");
            }
            me.social.put(soc[0], new String[]{soc[1], soc[2]});
            r.msg = "绑定成功";
            return null;
        });

        s.route("GET", "user/social/binded", r -> {
            Store.User me = r.me();
            String[] qq = me.social.get("QQ");
            String[] wx = me.social.get("WEIXIN");
            return o("qq", qq == null ? null : o("nick_name", qq[1].isEmpty() ? qq[0] : qq[1]),
                    "weixin", wx == null ? null : o("nick_name", wx[1].isEmpty() ? wx[0] : wx[1]),
                    "userPasswrd", me.phone == null ? null : o("mobile", me.phone));
        });

        s.route("POST", "user/bind_mobile", r -> {
            Store.User me = r.me();
            String phone = phone(r, "mobile");
            checkCode(r.st, "login", phone, r.need("verify_code"));
            Store.User other = r.st.byPhone(phone);
            if (other != null && other.id != me.id) {
                throw new BackendServer.Biz(10103, "该手机号已绑定其他账号");
            }
            me.phone = phone;
            r.msg = "绑定成功";
            return null;
        });

        s.route("POST", "user/info/init", r -> {
            Store.User me = r.me();
            r.need("nick_name");
            int gender = r.needInt("gender");
            if (gender != 0 && gender != 1) {
                throw new BackendServer.Biz(10000, "请选择性别");
            }
            r.need("age");
            applyProfile(r, me);
            boolean defaultAvatar = me.avatar.contains("/files/static/avatar_");
            me.gender = gender;
            me.completed = true;
            if (defaultAvatar) {
                me.avatar = r.srv.staticUrl(gender == 0 ? "avatar_girl.png" : "avatar_boy.png");
            }
            importIm(me);
            r.msg = "资料已完善";
            return null;
        });

        s.route("POST", "user/info/modify", r -> {
            applyProfile(r, r.me());
            importIm(r.me());
            r.msg = "修改成功";
            return null;
        });

        s.route("GET", "user/profile/summary", r -> Views.userInfo(r.srv, r.st, r.me()));

        s.route("GET", "user/profile/home", r -> {
            Store.User me = r.me();
            Store.User u = r.target("user_id");
            if (u.id != me.id) {
                u.visitors.remove(me.id);
                u.visitors.put(me.id, Store.now());
            }
            boolean bought = u.id == me.id || me.boughtContacts.contains(u.id);
            List<JsonObject> gal = new ArrayList<>();
            for (Store.Gallery g : u.galleries) {
                gal.add(o("type", vt(g.type, g.type == 3 ? "视频" : "图片"), "url", g.url, "thumbnail", g.thumb));
            }
            int v = Views.vip(u);
            double avg = Views.avgStars(r.st, u);
            return o("id", u.id, "im_id", Store.PREFIX + "_" + u.id, "nick_name", u.nick, "avatar", u.avatar, "age", u.age,
                    "gender", vt(u.gender, Views.genderText(u.gender)), "tags", tags(u),
                    "weixin", bought ? u.weixin : mask(u.weixin), "qq", bought ? u.qq : mask(u.qq),
                    "is_buy_contact", bought, "is_followed", me.following.contains(u.id),
                    "settings", o("video_price", u.videoPrice),
                    "balance", o("vip_level", o("value", v, "icon", Views.vipIcon(r.srv, v),
                            "avatar_frame", v == 0 ? "" : r.srv.staticUrl("vip_frame_" + v + ".png"))),
                    "stats", o("avg_stars", vt((int) Math.round(avg * 10), String.format("%.1f", avg))),
                    "level", o("glamour", o("icon", Views.glamourIcon(r.srv, u)), "rich", o("icon", Views.richIcon(r.srv, u))),
                    "galleries", gal,
                    "share", o("url", r.srv.rootUrl() + "share/" + u.id,
                            "title", u.nick + "的主页", "description", u.nick + "，" + u.age + "岁，" + Views.zoneText(u),
                            "image", u.avatar));
        });

        s.route("GET", "user/status", r -> {
            r.me();
            return Views.anchor(r, r.target("user_id"));
        });

        s.route("GET", "tag/beauty", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (int i = 0; i < Store.BEAUTY_TAGS.length; i++) {
                l.add(vt(i + 1, Store.BEAUTY_TAGS[i]));
            }
            return l;
        });

        s.route("GET", "tag/user", r -> {
            r.me();
            List<JsonObject> beauty = new ArrayList<>();
            List<JsonObject> job = new ArrayList<>();
            List<JsonObject> cons = new ArrayList<>();
            for (int i = 0; i < Store.BEAUTY_TAGS.length; i++) {
                beauty.add(vt(i + 1, Store.BEAUTY_TAGS[i]));
            }
            for (int i = 0; i < Store.JOBS.length; i++) {
                job.add(vt(i + 1, Store.JOBS[i]));
            }
            for (int i = 0; i < Store.CONSTELLATIONS.length; i++) {
                cons.add(vt(i + 1, Store.CONSTELLATIONS[i]));
            }
            return o("beauty", beauty, "job", job, "constellation", cons);
        });

        s.route("GET", "zone/province", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (String[] p : Store.PROVINCES) {
                l.add(o("id", p[0], "name", p[1]));
            }
            return l;
        });

        s.route("GET", "zone/children", r -> {
            String zone = r.need("zone_id");
            List<JsonObject> l = new ArrayList<>();
            for (String[] c : Store.CITIES) {
                if (c[2].equals(zone)) {
                    for (String[] p : Store.PROVINCES) {
                        if (p[0].equals(zone)) {
                            l.add(o("id", c[0], "name", c[1], "province", p[1]));
                        }
                    }
                }
            }
            return l;
        });

        s.route("POST", "user/logout", r -> {
            r.me();
            r.st.tokens.remove(r.token);
            r.msg = "已退出登录";
            return null;
        });

        s.route("POST", "user/settings", r -> {
            Store.User me = r.me();
            me.invisible = r.b("invisible", me.invisible);
            me.invisibleOther = r.b("invisible_other", me.invisibleOther);
            me.invisibleMe = r.b("invisible_me", me.invisibleMe);
            r.msg = "设置成功";
            return null;
        });

        s.route("GET", "user/setting/charge", r -> {
            Store.User me = r.me();
            List<JsonObject> levels = new ArrayList<>();
            for (Object[] l : Store.CHARGE_LEVELS) {
                levels.add(o("id", l[0], "name", l[1], "score", l[2], "max_video_price", l[3], "max_audio_price", l[4],
                        "amount_ratio", l[5], "icon", r.srv.staticUrl("charge_level_" + l[0] + ".png")));
            }
            return o("settings", o("video_price", me.videoPrice, "audio_price", me.audioPrice, "pm_charge_enabled", me.pmCharge ? 1 : 0),
                    "levels", levels);
        });

        s.route("POST", "user/setting/video/charge", r -> {
            Store.User me = r.me();
            int value = r.needInt("value");
            if (value <= 0 || value > (Integer) Views.chargeLevel(me)[3]) {
                throw new BackendServer.Biz(10701, "魅力等级不足，无法设置该价格");
            }
            me.videoPrice = value;
            me.audioPrice = Math.max(1, value / 2);
            r.msg = "设置成功";
            return null;
        });

        s.route("GET", "user/level/glamour", r -> {
            r.me();
            return o("score", Views.glamour(r.target("user_id")));
        });

        s.route("GET", "user/level/vip", r -> {
            r.me();
            return Views.userVip(r.srv, r.has("user_id") ? r.target("user_id") : r.me());
        });

        s.route("GET", "user/list/recommend", r -> {
            Store.User me = r.me();
            List<Store.User> l = new ArrayList<>();
            String tag = r.s("tag");
            for (Store.User u : candidates(r)) {
                if (r.b("exclude_follow", false) && me.following.contains(u.id)) {
                    continue;
                }
                if (tag != null && !tag.isEmpty() && !tags(u).contains(tag)) {
                    continue;
                }
                l.add(u);
            }
            sortOnlineFirst(r, l);
            return BackendServer.page(anchors(r, l), r.i("page", 1), Store.PAGE);
        });

        s.route("GET", "user/list/latest", r -> {
            List<Store.User> l = candidates(r);
            l.sort(Comparator.<Store.User>comparingLong(u -> -u.created).thenComparingInt(u -> -u.id));
            return BackendServer.page(anchors(r, l), r.i("page", 1), Store.PAGE);
        });

        s.route("GET", "user/list/following", r -> {
            Store.User me = r.me();
            List<Store.User> l = new ArrayList<>();
            for (int id : me.following) {
                Store.User u = r.st.user(id);
                if (u != null) {
                    l.add(0, u);
                }
            }
            return BackendServer.page(anchors(r, l), r.i("page", 1), Store.PAGE);
        });

        s.route("GET", "user/list/follower", r -> {
            Store.User me = r.me();
            Store.User of = r.has("user_id") ? r.target("user_id") : me;
            List<Store.User> l = new ArrayList<>();
            for (Store.User u : r.st.users.values()) {
                if (u.following.contains(of.id)) {
                    l.add(u);
                }
            }
            return BackendServer.page(anchors(r, l), r.i("page", 1), Store.PAGE);
        });

        s.route("GET", "user/total/follower", r -> {
            Store.User me = r.me();
            Store.User of = r.has("user_id") ? r.target("user_id") : me;
            int n = 0;
            for (Store.User u : r.st.users.values()) {
                if (u.following.contains(of.id)) {
                    n++;
                }
            }
            return o("total_followers", n);
        });

        s.route("GET", "callme/onekey", r -> {
            Store.User me = r.me();
            List<Store.User> l = new ArrayList<>();
            for (Store.User u : candidates(r)) {
                if (!me.following.contains(u.id)) {
                    l.add(u);
                }
            }
            sortOnlineFirst(r, l);
            return BackendServer.page(anchors(r, l), 1, 9);
        });

        s.route("POST", "callme/onekey", r -> {
            Store.User me = r.me();
            List<Store.User> picked = new ArrayList<>();
            for (String id : r.need("user_id").split(",")) {
                try {
                    Store.User u = r.st.user(Integer.parseInt(id.trim()));
                    if (u != null && u.id != me.id && !picked.contains(u)) {
                        picked.add(u);
                    }
                } catch (NumberFormatException ignored) {
                    // skip
                }
            }
            if (picked.isEmpty()) {
                throw new BackendServer.Biz(10000, "请选择您要打招呼的用户");
            }
            int left = oneKeyLeft(me);
            if (oneKeyTrial(me)) {
                if (left == 0) {
                    throw new BackendServer.Biz(10221, "试用次数已用完，开通VIP，每日免费一键打招呼");
                }
                me.onekeyTrialUsed++;
            } else if (left > 0) {
                me.onekeyUsedToday++;
            } else {
                Wallet.spend(r, me, Store.ONEKEY_PRICE, "一键打招呼", "一键打招呼" + picked.size() + "人");
            }
            r.msg = "打招呼成功";
            return BackendServer.page(anchors(r, picked), 1, picked.size());
        });

        s.route("GET", "callme/onekey/times", r -> {
            Store.User me = r.me();
            return o("times", oneKeyLeft(me), "can_buy", !oneKeyTrial(me), "amount", Store.ONEKEY_PRICE);
        });

        s.route("GET", "user/visitor/list", r -> {
            Store.User me = r.me();
            List<Map.Entry<Integer, Long>> visits = new ArrayList<>(me.visitors.entrySet());
            visits.sort((x, y) -> Long.compare(y.getValue(), x.getValue()));
            List<JsonObject> l = new ArrayList<>();
            for (Map.Entry<Integer, Long> e : visits) {
                Store.User u = r.st.user(e.getKey());
                if (u != null) {
                    JsonObject a = Views.anchor(r, u);
                    a.addProperty("time_visitted", e.getValue());
                    a.addProperty("is_new", e.getValue() > me.visitorsInspected);
                    l.add(a);
                }
            }
            me.visitorsInspected = Store.now();
            return BackendServer.page(l, r.i("page", 1), Store.PAGE);
        });

        s.route("GET", "user/visitor/uninspect", r -> {
            Store.User me = r.me();
            int n = 0;
            for (long t : me.visitors.values()) {
                if (t > me.visitorsInspected) {
                    n++;
                }
            }
            return o("new_visitors", n);
        });

        s.route("GET", "user/search", r -> {
            String word = r.s("word", "").trim();
            String age = r.s("age", "不限");
            String gender = r.s("gender", "不限");
            String zone = r.s("zone", "不限");
            List<Store.User> l = new ArrayList<>();
            for (Store.User u : visible(r)) {
                if (!word.isEmpty() && !u.nick.contains(word) && !String.valueOf(u.id).equals(word)) {
                    continue;
                }
                if (gender.equals("男") && u.gender != 1 || gender.equals("女") && u.gender != 0) {
                    continue;
                }
                if (age.matches("\\d+-\\d+")) {
                    String[] ab = age.split("-");
                    if (u.age < Integer.parseInt(ab[0]) || u.age > Integer.parseInt(ab[1])) {
                        continue;
                    }
                } else if (age.matches("\\d+以上") && u.age < Integer.parseInt(age.replace("以上", ""))) {
                    continue;
                }
                if (!zone.equals("不限") && !zone.equals("全国")) {
                    String p = Store.provinceOf(u.cityId);
                    String c = Store.cityName(u.cityId);
                    boolean in = p != null && zone.contains(p) || c != null && (zone.contains(c) || zone.contains(c.replace("市", "")));
                    if (!in) {
                        continue;
                    }
                }
                l.add(u);
            }
            sortOnlineFirst(r, l);
            return BackendServer.page(anchors(r, l), r.i("page", 1), Store.PAGE);
        });

        s.route("GET", "user/search/recommend", r -> {
            List<Store.User> l = candidates(r);
            sortOnlineFirst(r, l);
            return BackendServer.page(anchors(r, l), 1, 6);
        });

        s.route("GET", "rank", r -> {
            r.me();
            List<JsonObject> l = new ArrayList<>();
            for (Object[] e : ranking(r)) {
                if (l.size() < 20) {
                    l.add(o("user", rankUser((Store.User) e[0]), "rank_value", e[1]));
                }
            }
            return l;
        });

        s.route("GET", "rank/user", r -> {
            Store.User u = r.has("user_id") ? r.target("user_id") : r.me();
            r.me();
            List<Object[]> l = ranking(r);
            long value = 0;
            int pos = -1;
            for (int i = 0; i < l.size(); i++) {
                if (l.get(i)[0] == u) {
                    value = (Long) l.get(i)[1];
                    pos = i + 1;
                }
            }
            return o("user", o("nick_name", u.nick, "avatar", u.avatar), "rank_value", value, "ranking", pos);
        });

        s.route("POST", "user/follow", r -> {
            Store.User me = r.me();
            Store.User u = r.target("user_id");
            if (u.id == me.id) {
                throw new BackendServer.Biz(10012, "不能关注自己");
            }
            boolean now;
            if (me.following.remove(u.id)) {
                now = false;
                r.msg = "已取消关注";
            } else {
                me.following.add(u.id);
                now = true;
                r.msg = "关注成功";
            }
            return o("is_followed", now);
        });

        s.route("POST", "user/blacklist", r -> {
            Store.User me = r.me();
            Store.User u = r.target("black_user_id");
            if (u.id == me.id) {
                throw new BackendServer.Biz(10014, "不能拉黑自己");
            }
            me.blacklist.add(u.id);
            me.following.remove(u.id);
            r.msg = "已加入黑名单";
            return null;
        });

        s.route("GET", "user/blacklist", r -> {
            Store.User me = r.me();
            List<JsonObject> l = new ArrayList<>();
            for (int id : me.blacklist) {
                Store.User u = r.st.user(id);
                if (u != null) {
                    l.add(0, o("user", Views.mini(u)));
                }
            }
            return o("records", BackendServer.slice(l, r.i("page", 1), Store.PAGE));
        });

        s.route("DELETE", "user/blacklist", r -> {
            Store.User me = r.me();
            if (!me.blacklist.remove(r.needInt("black_user_id"))) {
                throw new BackendServer.Biz(10015, "该用户不在黑名单中");
            }
            r.msg = "已移出黑名单";
            return null;
        });

        s.route("GET", "user/blacklist/exists", r -> o("in_blacklist", r.me().blacklist.contains(r.needInt("black_user_id"))));

        s.route("POST", "pm/launch", r -> {
            Store.User me = r.me();
            String imId = Store.PREFIX + "_" + me.id;
            importIm(me);
            return o("user_id", imId, "sign", Wallet.sha256(imId + ":" + Store.now()));
        });

        s.route("POST", "push/refresh_token", r -> {
            Store.User me = r.me();
            String t = "pt" + Long.toHexString(RANDOM.nextLong());
            r.st.pushTokens.put(t, me.id);
            return o("token", t);
        });

        s.route("POST", "heartbeat", r -> {
            r.me().lastHeartbeat = Store.now();
            return null;
        });

        s.route("POST", "feedback/submit", r -> {
            Store.User me = r.me();
            String content = r.need("content");
            r.st.feedback.add(new String[]{String.valueOf(me.id), content, String.valueOf(Store.now())});
            r.msg = "感谢您的反馈";
            return null;
        });

        s.route("POST", "report/submit", r -> {
            Store.User me = r.me();
            List<String> urls = new ArrayList<>();
            for (BackendServer.Part p : r.parts) {
                if (p.filename != null) {
                    urls.add(r.st.addFile(p.type, p.bytes, Feed.ext(p)));
                }
            }
            Map<String, Object> rep = new java.util.LinkedHashMap<>();
            rep.put("from", me.id);
            rep.put("type", r.s("type"));
            rep.put("content", r.s("content", ""));
            rep.put("source", r.s("source"));
            rep.put("reported_id", r.need("reported_id"));
            rep.put("files", urls);
            r.st.reports.add(rep);
            r.msg = "举报成功，我们会尽快处理";
            return null;
        });
    }
}
