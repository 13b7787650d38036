// Stand-in backend for the app's server (api.sample-app.example), which cannot be had here: posts, galleries, uploads.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.Json.o;

final class Feed {
    private static final int MAX_GALLERY = 8;

    private Feed() {
    }

    static String ext(BackendServer.Part p) {
        String n = p.filename == null ? "" : p.filename;
        int dot = n.lastIndexOf('.');
        if (dot >= 0 && n.length() - dot <= 6) {
            return n.substring(dot).toLowerCase();
        }
        return isVideo(p) ? ".mp4" : ".png";
    }

    static boolean isVideo(BackendServer.Part p) {
        String n = p.filename == null ? "" : p.filename.toLowerCase();
        return p.type != null && p.type.startsWith("video/") || n.endsWith(".mp4") || n.endsWith(".mov") || n.endsWith(".3gp");
    }

    static List<BackendServer.Part> files(BackendServer.Req r) {
        List<BackendServer.Part> l = new ArrayList<>();
        for (BackendServer.Part p : r.parts) {
            if (p.filename != null) {
                l.add(p);
            }
        }
        return l;
    }

    /** uploaded parts into the user's gallery; GalleryInfo {galleries:[{id, url}]} */
    static JsonObject toGallery(BackendServer.Req r, Store.User me, List<BackendServer.Part> parts) {
        if (parts.isEmpty()) {
            throw new BackendServer.Biz(10601, "请选择要上传的文件");
        }
        if (me.galleries.size() + parts.size() > MAX_GALLERY) {
            throw new BackendServer.Biz(10603, "图片/视频已达上限");
        }
        List<JsonObject> out = new ArrayList<>();
        for (BackendServer.Part p : parts) {
            Store.Gallery g = r.st.addGallery(me, isVideo(p) ? 3 : 1, r.st.addFile(p.type, p.bytes, ext(p)));
            out.add(o("id", g.id, "url", g.url));
        }
        return o("galleries", out);
    }

    static boolean blocked(Store st, Store.User me, int other) {
        Store.User u = st.user(other);
        return u == null || me.blacklist.contains(other) || u.blacklist.contains(me.id);
    }

    static List<Store.Post> feed(BackendServer.Req r, boolean followingOnly) {
        Store.User me = r.me();
        List<Store.Post> l = new ArrayList<>();
        for (Store.Post p : r.st.posts.values()) {
            if (p.type == 3 || p.status != 1 || blocked(r.st, me, p.userId) && p.userId != me.id) {
                continue;
            }
            if (followingOnly && !me.following.contains(p.userId)) {
                continue;
            }
            l.add(p);
        }
        l.sort((x, y) -> x.time != y.time ? Long.compare(y.time, x.time) : Integer.compare(y.id, x.id));
        return l;
    }

    static JsonObject records(BackendServer.Req r, List<Store.Post> l, int page) {
        List<JsonObject> out = new ArrayList<>();
        for (Object p : BackendServer.slice(l, page, Store.PAGE)) {
            out.add(Views.dynamic(r, (Store.Post) p));
        }
        return o("records", out);
    }

    static Store.Post ownPost(BackendServer.Req r) {
        Store.Post p = r.st.posts.get(r.needInt("post_id"));
        if (p == null) {
            throw new BackendServer.Biz(10602, "动态不存在");
        }
        return p;
    }

    static void register(BackendServer s) {
        s.route("POST", "post/new", r -> {
            Store.User me = r.me();
            List<BackendServer.Part> parts = files(r);
            if (r.b("is_avatar", false)) {
                if (parts.isEmpty() || isVideo(parts.get(0))) {
                    throw new BackendServer.Biz(10601, "请上传头像图片");
                }
                String url = r.st.addFile(parts.get(0).type, parts.get(0).bytes, ext(parts.get(0)));
                me.avatar = url;
                Users.importIm(me);
                Store.Post p = r.st.addPost(me, 3, "", Store.now());
                p.files.add(new String[]{url, null});
                r.msg = "上传成功";
                return o("avatar", url, "post_id", p.id);
            }
            if (r.b("is_gallery", false)) {
                r.msg = "上传成功";
                return toGallery(r, me, parts);
            }
            String content = r.s("content", "").trim();
            if (parts.isEmpty() && content.isEmpty()) {
                throw new BackendServer.Biz(10601, "请输入内容或选择图片/视频");
            }
            int videos = 0;
            for (BackendServer.Part p : parts) {
                videos += isVideo(p) ? 1 : 0;
            }
            if (videos > 1 || videos == 1 && parts.size() > 1 || parts.size() > 9) {
                throw new BackendServer.Biz(10604, "最多9张图片或1个视频");
            }
            Store.Post p = r.st.addPost(me, videos == 1 ? 2 : 1, content, Store.now());
            p.geoCity = r.s("geo_city");
            p.geoLocation = r.s("geo_location");
            List<JsonObject> out = new ArrayList<>();
            int n = 0;
            for (BackendServer.Part part : parts) {
                String url = r.st.addFile(part.type, part.bytes, ext(part));
                p.files.add(new String[]{url, isVideo(part) ? r.srv.staticUrl("video_cover_p" + p.id + ".png") : null});
                out.add(o("id", ++n, "url", url));
            }
            r.msg = "发布成功";
            return o("galleries", out, "post_id", p.id);
        });

        s.route("POST", "user/verify_video", r -> {
            Store.User me = r.me();
            if (me.verify == 2) {
                throw new BackendServer.Biz(10605, "您已通过认证");
            }
            if (me.verify == 1) {
                throw new BackendServer.Biz(10606, "认证资料审核中，请耐心等待");
            }
            List<BackendServer.Part> parts = files(r);
            if (parts.size() < 3) {
                throw new BackendServer.Biz(10601, "请上传3张自拍照");
            }
            Users.applyProfile(r, me);
            toGallery(r, me, parts);
            me.verify = 1;
            r.msg = "认证资料已提交，请等待审核";
            return null;
        });

        s.route("GET", "post/discovery", r -> records(r, feed(r, false), r.i("page", 1)));

        s.route("GET", "post/following", r -> {
            r.me().feedInspected = Store.now();
            return records(r, feed(r, true), r.i("page", 1));
        });

        s.route("GET", "user/post/list", r -> {
            Store.User me = r.me();
            Store.User of = r.has("user_id") ? r.target("user_id") : me;
            int type = r.i("type", 0);
            List<Store.Post> l = new ArrayList<>();
            for (Store.Post p : feed(r, false)) {
                if (p.userId == of.id && (type == 0 || p.type == type)) {
                    l.add(p);
                }
            }
            return records(r, l, r.i("page", 1));
        });

        s.route("GET", "user/post/latest", r -> {
            Store.User me = r.me();
            int type = r.i("type", 0);
            Store.Post latest = null;
            for (Store.Post p : r.st.posts.values()) {
                if (p.userId == me.id && (type == 0 || p.type == type) && (latest == null || p.time >= latest.time)) {
                    latest = p;
                }
            }
            return latest == null ? null : Views.dynamic(r, latest);
        });

        s.route("GET", "user/post/notice/uninspect", r -> {
            Store.User me = r.me();
            int n = 0;
            for (Store.Post p : feed(r, true)) {
                if (p.time > me.feedInspected && p.userId != me.id) {
                    n++;
                }
            }
            return o("new_feeds", n);
        });

        s.route("POST", "post/like", r -> {
            Store.User me = r.me();
            Store.Post p = ownPost(r);
            if (p.likes.remove(me.id)) {
                r.msg = "已取消点赞";
            } else {
                p.likes.add(me.id);
                r.msg = "点赞成功";
            }
            return o("liked", p.likes.contains(me.id), "total_likes", p.likes.size());
        });

        s.route("DELETE", "post/delete", r -> {
            Store.User me = r.me();
            Store.Post p = ownPost(r);
            if (p.userId != me.id) {
                throw new BackendServer.Biz(10607, "只能删除自己的动态");
            }
            r.st.posts.remove(p.id);
            r.msg = "删除成功";
            return null;
        });

        s.route("GET", "user/gallery/list", r -> {
            r.me();
            return Views.galleries(r.has("user_id") ? r.target("user_id") : r.me());
        });

        s.route("DELETE", "user/gallery", r -> {
            Store.User me = r.me();
            int id = r.needInt("gallery_id");
            if (!me.galleries.removeIf(g -> g.id == id)) {
                throw new BackendServer.Biz(10608, "相册不存在");
            }
            r.msg = "删除成功";
            return Views.galleries(me);
        });

        s.route("GET", "user/gallery/exists", r -> {
            Store.User me = r.me();
            Store.User of = r.has("user_id") ? r.target("user_id") : me;
            int type = r.i("type", 0);
            boolean exists = false;
            for (Store.Gallery g : of.galleries) {
                exists |= type == 0 || g.type == type;
            }
            return o("exists", exists);
        });

        s.route("GET", "user/gallery/video/feed", r -> {
            Store.User me = r.me();
            int from = r.i("user_id", 0);
            List<Store.User> withVideo = new ArrayList<>();
            for (Store.User u : Users.candidates(r)) {
                if (u.id != from && !Views.videos(u).isEmpty()) {
                    withVideo.add(u);
                }
            }
            if (withVideo.isEmpty()) {
                return null;
            }
            Users.sortOnlineFirst(r, withVideo);
            int page = Math.max(1, r.i("page", 1));
            return Views.anchor(r, withVideo.get((page - 1) % withVideo.size()));
        });
    }
}
