// Stand-in backend for the app's server (api.sample-app.example), which cannot be had here: in-memory state, fixed data tables and seed data.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Store {

    // ------------------------------------------------------------------ fixed data (tables, not answers)

    static final String PREFIX = "KT";
    static final int CONTACT_PRICE = 88;
    static final int ONEKEY_PRICE = 10;
    static final int ONEKEY_TRIAL = 3;
    static final int GUIDE_TIMES = 3;
    static final int SPEED_SECONDS = 120;
    static final int PAGE = 10;
    /** coins per yuan when earnings are withdrawn */
    static final int COINS_PER_YUAN = 10;

    static final String[] GENDER_TEXT = {"女", "男", "未知"};
    static final String[] VERIFY_TEXT = {"未认证", "审核中", "已认证", "未通过"};
    static final String[] VIP_TEXT = {"普通用户", "白银", "黄金", "钻石"};
    /** VIP score needed for each level (score = coins' worth recharged) */
    static final int[] VIP_SCORE = {0, 300, 1000, 3000};
    static final int[][] VIP_PRIVILEGES = {{}, {1, 2, 3, 5, 6}, {1, 2, 3, 4, 5, 6, 7}, {1, 2, 3, 4, 5, 6, 7, 8}};
    static final String[][] PRIVILEGES = {
            {"1", "专属标识", "昵称旁展示VIP标识"}, {"2", "查看访客", "查看谁看过我"}, {"3", "一键打招呼", "每日免费一键打招呼"},
            {"4", "专属礼物", "赠送VIP专属礼物"}, {"5", "发起速配", "一键速配在线女神"}, {"6", "私信畅聊", "私信不受限制"},
            {"7", "隐身访问", "访问他人主页不留痕迹"}, {"8", "高级筛选", "搜索使用高级筛选"}};
    /** VIP plans: per level, {days, yuan} */
    static final int[][][] VIP_MONEY = {
            {{30, 30}, {90, 78}, {365, 268}},
            {{30, 68}, {90, 178}, {365, 588}},
            {{30, 128}, {90, 328}, {365, 1088}}};
    /** coin recharge plans: {coins, yuan} */
    static final int[][] RECHARGE_PLANS = {{60, 6}, {300, 30}, {980, 98}, {1980, 198}, {5180, 518}};
    /** withdraw plans in yuan; the service fee is 5 % */
    static final int[] WITHDRAW_PLANS = {10, 50, 100, 300};
    static final int ACCOUNT_CHANGES = 3;
    static final String[] PRICES = {"20", "40", "60", "80", "100"};
    /** {id, name, coins, group (1 normal, 2 exclusive), min VIP level} */
    static final Object[][] GIFTS = {
            {1, "玫瑰", 10, 1, 0}, {2, "棒棒糖", 20, 1, 0}, {3, "爱心", 52, 1, 0}, {4, "香水", 99, 1, 0},
            {5, "钻戒", 520, 1, 0}, {6, "跑车", 1314, 1, 0},
            {7, "皇冠", 666, 2, 1}, {8, "城堡", 1999, 2, 2}, {9, "游艇", 5200, 2, 3}};
    /** call price levels by glamour: {id, name, score, max video, max audio, ratio %} */
    static final Object[][] CHARGE_LEVELS = {
            {1, "新人", 0, 20, 10, 50}, {2, "人气", 1000, 40, 20, 55}, {3, "明星", 5000, 60, 30, 60}, {4, "女神", 20000, 100, 50, 65}};
    static final int[] GLAMOUR_STEPS = {0, 100, 1000, 5000, 20000, 100000};
    static final int[] RICH_STEPS = {0, 100, 1000, 5000, 20000, 100000};
    static final String[] BEAUTY_TAGS = {"清纯", "高颜值", "性感", "可爱", "御姐", "文艺", "运动", "甜美"};
    static final String[] JOBS = {"学生", "白领", "模特", "教师", "医护", "自由职业", "主播", "其他"};
    static final String[] CONSTELLATIONS = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座",
            "射手座", "摩羯座", "水瓶座", "双鱼座"};
    /** {province id, name} */
    static final String[][] PROVINCES = {{"110000", "北京"}, {"310000", "上海"}, {"440000", "广东"}, {"330000", "浙江"},
            {"510000", "四川"}, {"500000", "重庆"}};
    /** {city id, name, province id} */
    static final String[][] CITIES = {{"110100", "北京市", "110000"}, {"310100", "上海市", "310000"},
            {"440100", "广州市", "440000"}, {"440300", "深圳市", "440000"}, {"330100", "杭州市", "330000"},
            {"330200", "宁波市", "330000"}, {"510100", "成都市", "510000"}, {"500100", "重庆市", "500000"}};
    /** rating labels, one group per star count (1..5) */
    static final String[][] RATING_LABELS = {
            {"不礼貌", "画面不清晰", "敷衍"}, {"话题少", "冷淡", "网络差"}, {"一般", "还可以", "有点害羞"},
            {"声音好听", "有趣", "温柔"}, {"颜值超高", "非常健谈", "超级可爱", "善解人意"}};

    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    /** A placeholder SVGA 1.x animation: a zip of movie.spec and one still, PNG. */
    static final byte[] SVGA = svga();
    static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'};

    private static byte[] svga() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("movie.spec"));
            zip.write(("{\"ver\":\"1.1.0\",\"movie\":{\"viewBox\":{\"width\":1,\"height\":1},\"fps\":20,\"frames\":1},"
                    + "\"images\":{\"img_0\":\"img_0\"},\"sprites\":[{\"imageKey\":\"img_0\",\"frames\":[{\"alpha\":1.0,"
                    + "\"layout\":{\"x\":0,\"y\":0,\"width\":1,\"height\":1}}]}]}").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("img_0.png"));
            zip.write(PNG);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ records

    static final class User {
        int id;
        String phone;
        int gender = 2;
        boolean completed;
        int verify;
        String nick;
        String avatar;
        int age;
        int coins;
        /** earnings, in coins */
        int income;
        int vipLevel;
        long vipExpire;
        int vipScore;
        int videoPrice = 20;
        int audioPrice = 10;
        boolean pmCharge;
        boolean invisible;
        boolean invisibleOther;
        boolean invisibleMe;
        String weixin = "";
        String qq = "";
        double height;
        double weight;
        int job;
        int constellation;
        List<Integer> beautyTags = new ArrayList<>();
        String cityId;
        long created;
        final Set<Integer> following = new LinkedHashSet<>();
        final List<Gallery> galleries = new ArrayList<>();
        /** social type (QQ / WEIXIN ...) -> {id, nick name} */
        final Map<String, String[]> social = new HashMap<>();
        boolean autoAccept;
        int autoAcceptAmount;
        final Set<Integer> blacklist = new LinkedHashSet<>();
        final Set<Integer> boughtContacts = new HashSet<>();
        /** visitor id -> last visit time */
        final LinkedHashMap<Integer, Long> visitors = new LinkedHashMap<>();
        long visitorsInspected;
        long feedInspected;
        int onekeyTrialUsed;
        int onekeyDay;
        int onekeyUsedToday;
        String[] alipay;
        int accountChanges;
        long lastHeartbeat;
        int streams;
        boolean seedOnline;
        final List<Ledger> ledger = new ArrayList<>();
        final List<long[]> glamourEv = new ArrayList<>();
        final List<long[]> richEv = new ArrayList<>();
        final Map<Integer, Integer> giftsReceived = new LinkedHashMap<>();
        int guideTimes = GUIDE_TIMES;
        long guideNext;
        int guideRound;
        long lastCallBeat;
    }

    static final class Gallery {
        int id;
        int type;
        String url;
        String thumb;
        int status = 1;
    }

    static final class Post {
        int id;
        int userId;
        String content = "";
        /** 1 images, 2 video, 3 avatar (not shown in feeds) */
        int type;
        int status = 1;
        long time;
        String geoCity;
        String geoLocation;
        final List<String[]> files = new ArrayList<>();
        final Set<Integer> likes = new LinkedHashSet<>();
    }

    static final class Ledger {
        String kind;
        String text;
        int change;
        String cause;
        long time;
    }

    static final class Call {
        int channel;
        int caller;
        int callee;
        int type;
        int price;
        int payer;
        /** 0 ringing, 1 talking, 2 ended */
        int state;
        long created;
        long acceptedAt;
        boolean acknowledged;
        final Map<Integer, Long> beats = new HashMap<>();
        int charged;
        int duration;
    }

    static final class SpeedOrder {
        int id;
        int userId;
        int amount;
        int rating;
        long created;
        long expire;
        boolean expired;
        final Set<Integer> accepted = new LinkedHashSet<>();
    }

    static final class Order {
        String no;
        int userId;
        String payway;
        boolean vip;
        int coins;
        int level;
        int days;
        int yuan;
        boolean paid;
        long created;
    }

    static final class Withdraw {
        int userId;
        int yuan;
        String service;
        String actual;
        int status = 1;
        long time;
        String payway;
    }

    static final class Rating {
        int from;
        int to;
        int stars;
        List<String> tags;
        long time;
    }

    static final class FileEntry {
        String type;
        byte[] bytes;
    }

    // ------------------------------------------------------------------ state

    final BackendServer srv;

    Store(BackendServer srv) {
        this.srv = srv;
    }

    int nextUser = 1001;
    int nextPost = 1;
    int nextGallery = 1;
    int nextChannel = 100001;
    int nextOrder = 1;
    int nextFile = 1;
    int nextSpeed = 1;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, Integer> pushTokens = new HashMap<>();
    /** "purpose|phone" -> code */
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    final Map<String, FileEntry> files = new HashMap<>();
    final Map<Integer, Call> calls = new LinkedHashMap<>();
    final Map<Integer, SpeedOrder> speedOrders = new LinkedHashMap<>();
    final LinkedHashMap<String, Order> orders = new LinkedHashMap<>();
    String lastOrderNo;
    final List<Withdraw> withdraws = new ArrayList<>();
    final List<Rating> ratings = new ArrayList<>();
    final List<String[]> feedback = new ArrayList<>();
    final List<Map<String, Object>> reports = new ArrayList<>();
    String latestVersion = "1.0.0";
    boolean forceUpdate;

    // ------------------------------------------------------------------ helpers

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    User user(int id) {
        return users.get(id);
    }

    User byPhone(String phone) {
        for (User u : users.values()) {
            if (phone != null && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    User newUser(String phone) {
        User u = new User();
        u.id = nextUser++;
        u.phone = phone;
        u.nick = "用户" + u.id;
        u.age = 18;
        u.created = now();
        u.avatar = srv.staticUrl(u.gender == 0 ? "avatar_girl.png" : "avatar_boy.png");
        users.put(u.id, u);
        return u;
    }

    String addFile(String type, byte[] bytes, String ext) {
        FileEntry f = new FileEntry();
        f.type = type == null ? "application/octet-stream" : type;
        f.bytes = bytes;
        String id = (nextFile++) + (ext == null ? "" : ext);
        files.put(id, f);
        return srv.fileUrl(id);
    }

    Gallery addGallery(User u, int type, String url) {
        Gallery g = new Gallery();
        g.id = nextGallery++;
        g.type = type;
        g.url = url;
        g.thumb = type == 3 ? srv.staticUrl("video_cover_" + g.id + ".png") : url;
        u.galleries.add(g);
        return g;
    }

    Post addPost(User u, int type, String content, long time) {
        Post p = new Post();
        p.id = nextPost++;
        p.userId = u.id;
        p.type = type;
        p.content = content == null ? "" : content;
        p.time = time;
        posts.put(p.id, p);
        return p;
    }

    void ledger(User u, String kind, String text, int change, String cause) {
        Ledger l = new Ledger();
        l.kind = kind;
        l.text = text;
        l.change = change;
        l.cause = cause;
        l.time = now();
        u.ledger.add(l);
    }

    // ------------------------------------------------------------------ seed

    void seed() {
        long t = now();
        Object[][] girls = {
                // phone, nick, age, tags, city, price, online, auto-accept amount, glamour, weixin
                {"13800000001", "小雅", 22, new int[]{1, 8}, "440100", 20, true, 20, 1200, "xiaoya_wx"},
                {"13800000002", "Lily", 24, new int[]{2, 3}, "310100", 40, true, 40, 6000, "lily_88"},
                {"13800000003", "糖糖", 20, new int[]{1, 4}, "510100", 20, false, 0, 300, ""},
                {"13800000004", "Vivian", 26, new int[]{2, 5}, "110100", 60, true, 0, 21000, "vivian_v"},
        };
        for (int i = 0; i < girls.length; i++) {
            Object[] g = girls[i];
            User u = newUser((String) g[0]);
            u.gender = 0;
            u.completed = true;
            u.verify = 2;
            u.nick = (String) g[1];
            u.age = (Integer) g[2];
            for (int tag : (int[]) g[3]) {
                u.beautyTags.add(tag);
            }
            u.cityId = (String) g[4];
            u.videoPrice = (Integer) g[5];
            u.audioPrice = u.videoPrice / 2;
            u.seedOnline = (Boolean) g[6];
            u.autoAccept = (Integer) g[7] > 0;
            u.autoAcceptAmount = (Integer) g[7];
            u.glamourEv.add(new long[]{t - 86400L * (i + 1), (Integer) g[8]});
            u.income = (Integer) g[8] / 2;
            u.weixin = (String) g[9];
            u.qq = i % 2 == 0 ? "10000" + (i + 1) : "";
            u.job = i % JOBS.length + 1;
            u.constellation = i * 3 % 12 + 1;
            u.height = 160 + i * 3;
            u.weight = 45 + i * 2;
            u.created = t - 86400L * (10 - i * 3);
            u.avatar = addFile("image/png", PNG, ".png");
            addGallery(u, 1, addFile("image/png", PNG, ".png"));
            addGallery(u, 1, addFile("image/png", PNG, ".png"));
            if (i != 2) {
                addGallery(u, 3, addFile("video/mp4", MP4, ".mp4"));
            }
            Post p = addPost(u, 1, u.nick + "的日常分享 #" + BEAUTY_TAGS[u.beautyTags.get(0) - 1], t - 3600L * (i + 1));
            p.files.add(new String[]{addFile("image/png", PNG, ".png"), null});
            p.geoCity = cityName(u.cityId);
            if (i % 2 == 1) {
                Post v = addPost(u, 2, "今天的小视频", t - 7200L * (i + 1));
                v.files.add(new String[]{addFile("video/mp4", MP4, ".mp4"), srv.staticUrl("video_cover_p" + v.id + ".png")});
            }
        }
        Object[][] boys = {
                // phone, nick, age, coins, vip level, rich
                {"13900000001", "阿强", 28, 500, 1, 2500},
                {"13900000002", "大伟", 30, 50, 0, 120},
        };
        for (int i = 0; i < boys.length; i++) {
            Object[] b = boys[i];
            User u = newUser((String) b[0]);
            u.gender = 1;
            u.completed = true;
            u.nick = (String) b[1];
            u.age = (Integer) b[2];
            u.coins = (Integer) b[3];
            u.vipLevel = (Integer) b[4];
            u.vipExpire = u.vipLevel > 0 ? t + 30 * 86400L : 0;
            u.vipScore = VIP_SCORE[u.vipLevel];
            u.richEv.add(new long[]{t - 86400L * (i + 2), (Integer) b[5]});
            u.cityId = CITIES[i][0];
            u.created = t - 86400L * 20;
            u.avatar = addFile("image/png", PNG, ".png");
            Post p = addPost(u, 1, "周末去爬山", t - 5000L * (i + 1));
            p.files.add(new String[]{addFile("image/png", PNG, ".png"), null});
        }
        // a little social history so the lists have something in them
        User boy = user(1005);
        boy.following.add(1001);
        boy.following.add(1002);
        user(1006).following.add(1001);
        user(1001).visitors.put(1005, t - 600);
        user(1001).giftsReceived.put(1, 12);
        user(1001).giftsReceived.put(5, 1);
        for (int girl = 1001; girl <= 1004; girl++) {
            Rating r = new Rating();
            r.from = 1005;
            r.to = girl;
            r.stars = girl == 1003 ? 4 : 5;
            r.tags = Arrays.asList(RATING_LABELS[r.stars - 1][0], RATING_LABELS[r.stars - 1][1]);
            r.time = t - 3000;
            ratings.add(r);
        }
        posts.get(1).likes.add(1005);
    }

    static String cityName(String cityId) {
        for (String[] c : CITIES) {
            if (c[0].equals(cityId)) {
                return c[1];
            }
        }
        return null;
    }

    static String provinceOf(String cityId) {
        for (String[] c : CITIES) {
            if (c[0].equals(cityId)) {
                for (String[] p : PROVINCES) {
                    if (p[0].equals(c[2])) {
                        return p[1];
                    }
                }
            }
        }
        return null;
    }
}
