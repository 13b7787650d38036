// Stand-in backend for the app's server (api.sample-app.example), which cannot be had here: the JSON shapes the entity classes read.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.Json.a;
import static server.Json.o;
import static server.Json.vt;

final class Views {
    private Views() {
    }

    // ------------------------------------------------------------------ computed facts

    static int vip(Store.User u) {
        return u.vipLevel > 0 && u.vipExpire > Store.now() ? u.vipLevel : 0;
    }

    static boolean online(Store.User u) {
        return u.streams > 0 || u.seedOnline || Store.now() - u.lastHeartbeat < 60;
    }

    static Store.Call activeCall(Store st, int userId) {
        for (Store.Call c : st.calls.values()) {
            if (c.state < 2 && (c.caller == userId || c.callee == userId)) {
                if (c.state == 0 && Store.now() - c.created > 75) {
                    c.state = 2; // nobody answered
                    continue;
                }
                return c;
            }
        }
        return null;
    }

    /** 10 idle, 5 busy, 0 offline; the non-honest view hides invisible users. */
    static JsonObject status(Store st, Store.User u, boolean honest) {
        if (!honest && u.invisible) {
            return vt(0, "离线");
        }
        if (activeCall(st, u.id) != null) {
            return vt(5, "忙碌");
        }
        return online(u) ? vt(10, "空闲") : vt(0, "离线");
    }

    static long sum(List<long[]> events, long since) {
        long s = 0;
        for (long[] e : events) {
            if (e[0] >= since) {
                s += e[1];
            }
        }
        return s;
    }

    static int glamour(Store.User u) {
        return (int) sum(u.glamourEv, 0);
    }

    static int rich(Store.User u) {
        return (int) sum(u.richEv, 0);
    }

    static int level(int score, int[] steps) {
        int lv = 0;
        for (int i = 0; i < steps.length; i++) {
            if (score >= steps[i]) {
                lv = i;
            }
        }
        return lv;
    }

    static String glamourIcon(BackendServer s, Store.User u) {
        return s.staticUrl("glamour_" + level(glamour(u), Store.GLAMOUR_STEPS) + ".png");
    }

    static String richIcon(BackendServer s, Store.User u) {
        return s.staticUrl("rich_" + level(rich(u), Store.RICH_STEPS) + ".png");
    }

    static String vipIcon(BackendServer s, int level) {
        return level == 0 ? "" : s.staticUrl("vip_" + level + ".png");
    }

    static double avgStars(Store st, Store.User u) {
        int n = 0;
        int total = 0;
        for (Store.Rating r : st.ratings) {
            if (r.to == u.id) {
                n++;
                total += r.stars;
            }
        }
        return n == 0 ? 5.0 : (double) total / n;
    }

    static Object[] chargeLevel(Store.User u) {
        Object[] best = Store.CHARGE_LEVELS[0];
        for (Object[] l : Store.CHARGE_LEVELS) {
            if (glamour(u) >= (Integer) l[2]) {
                best = l;
            }
        }
        return best;
    }

    static String genderText(int g) {
        return Store.GENDER_TEXT[g >= 0 && g < 3 ? g : 2];
    }

    static List<Store.Gallery> videos(Store.User u) {
        List<Store.Gallery> v = new ArrayList<>();
        for (Store.Gallery g : u.galleries) {
            if (g.type == 3) {
                v.add(g);
            }
        }
        return v;
    }

    static String zoneText(Store.User u) {
        String p = Store.provinceOf(u.cityId);
        String c = Store.cityName(u.cityId);
        return (p == null ? "" : p) + (c == null ? "" : c);
    }

    // ------------------------------------------------------------------ shapes

    /** entity.home.AnchorInfo, as the viewer (r.user) sees it. */
    static JsonObject anchor(BackendServer.Req r, Store.User u) {
        JsonArray video = new JsonArray();
        for (Store.Gallery g : videos(u)) {
            video.add(o("url", g.url, "cover", g.thumb));
        }
        Long visited = r.user == null ? null : r.user.visitors.get(u.id);
        return o("id", u.id, "nick_name", u.nick, "avatar", u.avatar, "age", u.age,
                "gender", vt(u.gender, genderText(u.gender)),
                "vip", o("value", vip(u)),
                "status", status(r.st, u, false),
                "vstatus", status(r.st, u, true),
                "stats", o("glamour", o("icon", glamourIcon(r.srv, u)), "rich", o("icon", richIcon(r.srv, u))),
                "rate", o("user", o("icon", r.srv.staticUrl("stars_" + Math.round(avgStars(r.st, u)) + ".png"))),
                "is_followed", r.user != null && r.user.following.contains(u.id),
                "has_video", video.size() > 0,
                "is_new", Store.now() - u.created < 3 * 86400L,
                "time_visitted", visited == null ? 0 : visited,
                "gallery", o("video", video));
    }

    /** {id, nick_name, avatar, age, gender{value}}: the small user shape of several lists. */
    static JsonObject mini(Store.User u) {
        return o("id", u.id, "nick_name", u.nick, "avatar", u.avatar, "age", u.age, "gender", o("value", u.gender));
    }

    static JsonObject vipLevel(BackendServer s, Store.User u) {
        int v = vip(u);
        return o("value", v, "text", Store.VIP_TEXT[v], "icon", vipIcon(s, v));
    }

    /** UserInfo.BalanceBean */
    static JsonObject balance(BackendServer s, Store.User u) {
        return o("balance", u.coins, "withdraw_balance", u.income, "vip_level", vipLevel(s, u));
    }

    static JsonObject tag(int value, String[] table) {
        return value >= 1 && value <= table.length ? vt(value, table[value - 1]) : vt(0, "");
    }

    static JsonArray beautyTags(Store.User u) {
        JsonArray a = new JsonArray();
        for (int t : u.beautyTags) {
            a.add(tag(t, Store.BEAUTY_TAGS));
        }
        return a;
    }

    /** entity.user.UserInfo (user/profile/summary) */
    static JsonObject userInfo(BackendServer s, Store st, Store.User u) {
        String province = Store.provinceOf(u.cityId);
        String city = Store.cityName(u.cityId);
        return o("id", u.id, "nick_name", u.nick, "avatar", u.avatar, "mobile", u.phone == null ? "" : u.phone, "age", u.age,
                "gender", vt(u.gender, genderText(u.gender)),
                "verify", o("status", vt(u.verify, Store.VERIFY_TEXT[u.verify])),
                "settings", o("video_price", u.videoPrice, "audio_price", u.audioPrice, "pm_charge_enabled", u.pmCharge ? 1 : 0,
                        "invisible", u.invisible, "invisible_other", u.invisibleOther, "invisible_me", u.invisibleMe),
                "balance", balance(s, u),
                "zone", o("province", o("name", province == null ? "" : province), "city", o("name", city == null ? "" : city)),
                "weixin", u.weixin, "qq", u.qq, "height", u.height, "weight", u.weight,
                "job", tag(u.job, Store.JOBS), "constellation", tag(u.constellation, Store.CONSTELLATIONS),
                "beauty_tags", beautyTags(u),
                "level", o("glamour", o("score", glamour(u)), "rich", o("score", rich(u))));
    }

    /** entity.user.LoginUserInfo: what a login answers. */
    static JsonObject login(BackendServer s, Store.User u, String token) {
        int v = vip(u);
        return o("userId", u.id, "authorized_key", token, "profile_completed", u.completed,
                "verify", u.verify, "verify_text", Store.VERIFY_TEXT[u.verify],
                "name", u.nick, "headimg", u.avatar, "mobile", u.phone == null ? "" : u.phone,
                "mobile_bind_completed", u.phone != null && !u.phone.isEmpty(),
                "age", u.age, "gender", u.gender, "video_price", u.videoPrice, "audio_price", u.audioPrice,
                "changePm", u.pmCharge, "balance", u.coins, "withdraw_balance", u.income,
                "vip_level", v, "vip_text", Store.VIP_TEXT[v], "vipImg", vipIcon(s, v),
                "province", Store.provinceOf(u.cityId), "city", Store.cityName(u.cityId),
                "weixin", u.weixin, "qq", u.qq, "weight", u.weight, "height", u.height,
                "job", tag(u.job, Store.JOBS).get("text").getAsString(),
                "constellation", tag(u.constellation, Store.CONSTELLATIONS).get("text").getAsString(),
                "beauty_tags", beautyTags(u), "glamour", glamour(u), "rich", rich(u));
    }

    private static JsonObject vipStep(BackendServer s, int level) {
        int lv = Math.max(0, Math.min(level, Store.VIP_TEXT.length - 1));
        return o("value", lv, "text", Store.VIP_TEXT[lv], "icon", vipIcon(s, lv),
                "badge", lv == 0 ? "" : s.staticUrl("vip_badge_" + lv + ".svga"),
                "avatar_frame", lv == 0 ? "" : s.staticUrl("vip_frame_" + lv + ".png"),
                "background", lv == 0 ? "" : s.staticUrl("vip_bg_" + lv + ".png"),
                "chat_bubble", lv == 0 ? "" : s.staticUrl("vip_bubble_" + lv + ".png"),
                "score_level", o("name", Store.VIP_TEXT[lv], "score", Store.VIP_SCORE[lv]));
    }

    /** entity.user.UserVipInfo (user/level/vip) */
    static JsonObject userVip(BackendServer s, Store.User u) {
        int v = vip(u);
        return o("score", u.vipScore, "current", vipStep(s, v), "next", vipStep(s, v + 1));
    }

    /** entity.dynamic.DynamicInfo */
    static JsonObject dynamic(BackendServer.Req r, Store.Post p) {
        Store.User u = r.st.user(p.userId);
        JsonArray files = new JsonArray();
        for (String[] f : p.files) {
            String cover = f[1] == null ? f[0] : f[1];
            files.add(o("url", f[0], "cover", o("thumb", cover, "small", cover)));
        }
        int v = vip(u);
        String[] typeText = {"", "图片", "视频", "头像"};
        String[] statusText = {"", "已发布", "", "审核中", "未通过"};
        return o("id", p.id,
                "user", o("id", u.id, "nick_name", u.nick, "avatar", u.avatar, "age", u.age,
                        "gender", vt(u.gender, genderText(u.gender)),
                        "vip", o("value", v, "avatar_frame", v == 0 ? "" : r.srv.staticUrl("vip_frame_" + v + ".png")),
                        "stats", o("glamour", o("icon", glamourIcon(r.srv, u)), "rich", o("icon", richIcon(r.srv, u)))),
                "content", p.content, "type", vt(p.type, typeText[p.type]), "status", vt(p.status, statusText[p.status]),
                "total_likes", p.likes.size(), "liked", r.user != null && p.likes.contains(r.user.id),
                "time_created", p.time,
                "geo", o("city", p.geoCity == null ? "" : p.geoCity, "location", p.geoLocation == null ? "" : p.geoLocation),
                "files", files);
    }

    /** entity.user.UserGalleryInfo */
    static JsonObject gallery(Store.Gallery g) {
        return o("id", g.id, "url", g.url, "thumbnail", g.thumb, "type", o("value", g.type), "status", g.status);
    }

    static JsonArray galleries(Store.User u) {
        List<JsonObject> l = new ArrayList<>();
        for (Store.Gallery g : u.galleries) {
            l.add(gallery(g));
        }
        return a(l);
    }
}
