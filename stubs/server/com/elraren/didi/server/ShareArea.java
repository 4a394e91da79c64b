package com.elraren.didi.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's area for share posts (晒单), their likes and comments, picture uploads, the share links,
 * the user home pages, and the share task.
 *
 * Tables:
 * - shares {id, user_id, period_id, order_id, title, content, pictures [names], is_pass (0 pending, 1 passed,
 *   2 refused), point, created_at ms (or created_in: seconds from the seed's load)}. The poster is the users row of
 *   user_id, else the period's winner (uid, user_name, user_home_id, user_avatar).
 * - share_hits {share_id, device_id}, comment_hits {comment_id, device_id}: one like per device.
 * - comments {id, share_id, user_id, content (HTML, escaped), created_at ms | created_in}.
 * - uploads {id, name, user_id, bytes}: pictures sent with share_img_upload, served back by name under img/.
 * - share_config {id, kind (invite, zhongjiang, product, share, free, lottery, act_order), source (optional),
 *   share_type, share_name, share_desc, share_img, share_link, share_only_link}.
 * - users "page_limit" {type, num} (optional): what others see of a home page: type 0 nothing, 1 all (default),
 *   2 the newest num rows.
 * - user_tasks {id, user_id, task_id, status (1 done, reward to claim; 2 claimed), day yyyy-MM-dd}.
 * Shared: users, periods, goods, buys, orders (RecordArea.advance moves an order once it is shared).
 */
public class ShareArea implements Area {

    private State st;

    @Override
    public void register(Map<String, Endpoint> e, State state) {
        st = state;
        e.put("get_share_topic_list", this::topicList);
        e.put("get_share_list", this::goodsShares);
        e.put("get_share_detail", this::detail);
        e.put("get_comment_list", this::commentList);
        e.put("comment", this::comment);
        e.put("hit", this::hit);
        e.put("comment_hit", this::commentHit);
        e.put("share_img_upload", this::imgUpload);
        e.put("share_add", this::add);
        e.put("share_edit", this::edit);
        e.put("get_topic_list", this::myShares);
        e.put("get_share_url", this::shareUrl);
        e.put("user_info", this::userInfo);
        e.put("userpage_goods_buy_list", this::pageBuys);
        e.put("userpage_product_list", this::pageWon);
        e.put("userpage_share_list", this::pageShares);
        e.put("complete_task", this::completeTask);
    }

    // ---- post lists --------------------------------------------------------------------------------------------

    /**
     * The passed posts: catId a goods category (0 all), orderFlag 10 newest first, 20 most liked, 30 most commented;
     * is_up for the asking device. {list: [ShaiDan], totalCount}.
     */
    private Object topicList(Req req) {
        long cat = req.getInt("catId", 0);
        List<Map<String, Object>> posts = new ArrayList<>();
        for (Map<String, Object> s : st.table("shares")) {
            if (State.num(s.get("is_pass")) != 1) continue;
            Map<String, Object> g = goods(s);
            if (cat != 0 && (g == null || State.num(g.get("cat_id")) != cat)) continue;
            posts.add(s);
        }
        Comparator<Map<String, Object>> newest = Comparator.comparingLong(s -> -at(s));
        switch (req.get("orderFlag")) {
            case "20":
                posts.sort(Comparator.comparingLong((Map<String, Object> s) -> -hits(s)).thenComparing(newest));
                break;
            case "30":
                posts.sort(Comparator.comparingLong((Map<String, Object> s) -> -st.all("comments", "share_id", s.get("id")).size()).thenComparing(newest));
                break;
            default:
                posts.sort(newest);
        }
        return rows(posts, req, true);
    }

    /** The passed posts of one goods (pid), newest first: {list: [ShaiDanForGoods], totalCount}. */
    private Object goodsShares(Req req) {
        List<Map<String, Object>> posts = new ArrayList<>();
        for (Map<String, Object> s : st.table("shares")) {
            Map<String, Object> g = goods(s);
            if (State.num(s.get("is_pass")) == 1 && g != null && State.same(g.get("id"), req.get("pid"))) posts.add(s);
        }
        posts.sort(Comparator.comparingLong(s -> -at(s)));
        return rows(posts, req, false);
    }

    /** The token's user's posts in every review state, newest first: {list: [ShaiDan], totalCount}. */
    private Object myShares(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        List<Map<String, Object>> posts = st.all("shares", "user_id", user.get("id"));
        posts.sort(Comparator.comparingLong(s -> -at(s)));
        return rows(posts, req, true);
    }

    private Map<String, Object> rows(List<Map<String, Object>> posts, Req req, boolean withProduct) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> s : State.page(posts, req.getInt("page", 1), req.getInt("perpage", 10))) {
            rows.add(row(s, req.get("deviceId"), withProduct));
        }
        return HomeArea.list(rows, posts.size());
    }

    /** A post as ShaiDan (and, without product_name, ShaiDanForGoods) reads it. */
    private Map<String, Object> row(Map<String, Object> s, String device, boolean withProduct) {
        Map<String, Object> p = st.find("periods", "id", s.get("period_id"));
        Map<String, Object> g = goods(s);
        Map<String, Object> who = poster(s);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", State.text(s.get("id")));
        r.put("title", State.text(s.get("title")));
        r.put("content", State.text(s.get("content")));
        r.put("created_at", HomeArea.time(at(s)));
        r.put("pictures", pictures(s));
        r.put("header_image", g == null ? "" : State.text(g.get("picture")));
        r.put("user_avatar", who.get("avatar"));
        r.put("user_name", who.get("name"));
        r.put("user_id", who.get("id"));
        r.put("user_home_id", who.get("home_id"));
        r.put("period_number", p == null ? "" : State.text(p.get("period_number")));
        if (withProduct) r.put("product_name", g == null ? "" : State.text(g.get("name")));
        r.put("user_buy_num", buyNum(s));
        r.put("comment_num", String.valueOf(st.all("comments", "share_id", s.get("id")).size()));
        r.put("up_num", hits(s));
        r.put("is_up", liked("share_hits", "share_id", s.get("id"), device) ? 1 : 0);
        if (withProduct) {
            r.put("is_pass", State.num(s.get("is_pass")));
            r.put("point", State.text(s.get("point")));
        }
        return r;
    }

    // ---- detail and comments -----------------------------------------------------------------------------------

    /**
     * One post: {info: ShaiDanInfo (created_at in ms), pictures: [{url}], periodInfo: PeriodInfo of the won period}.
     * Only passed posts, and the poster's own through the token. {code 101, msg} for none.
     */
    private Object detail(Req req) {
        Map<String, Object> s = st.find("shares", "id", req.get("id"));
        Map<String, Object> user = st.user(req.get("token"));
        if (s == null || State.num(s.get("is_pass")) != 1 && (user == null || !State.same(user.get("id"), s.get("user_id")))) {
            return HomeArea.result(101, "该晒单不存在");
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", State.text(s.get("id")));
        info.put("title", State.text(s.get("title")));
        info.put("content", State.text(s.get("content")));
        info.put("created_at", String.valueOf(at(s)));
        info.put("point", State.text(s.get("point")));
        info.put("is_up", liked("share_hits", "share_id", s.get("id"), req.get("deviceId")) ? 1 : 0);
        List<Map<String, Object>> pics = new ArrayList<>();
        for (String name : pictures(s)) {
            Map<String, Object> pic = new LinkedHashMap<>();
            pic.put("url", BackendServer.BASE_URL + "img/home_user_post_website/" + name);
            pics.add(pic);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("info", info);
        out.put("pictures", pics);
        Map<String, Object> p = st.find("periods", "id", s.get("period_id"));
        Map<String, Object> g = goods(s);
        if (g != null) {
            Map<String, Object> who = poster(s);
            Map<String, Object> pi = new LinkedHashMap<>();
            pi.put("id", State.text(p.get("id")));
            pi.put("period_id", State.text(p.get("id")));
            pi.put("goods_id", State.text(g.get("id")));
            pi.put("goods_name", State.text(g.get("name")));
            pi.put("goods_picture", State.text(g.get("picture")));
            pi.put("period_number", State.num(p.get("period_number")));
            pi.put("price", HomeArea.price(State.num(g.get("price"))));
            pi.put("user_id", who.get("id"));
            pi.put("user_name", who.get("name"));
            pi.put("user_home_id", who.get("home_id"));
            pi.put("user_avatar", who.get("avatar"));
            pi.put("user_buy_num", buyNum(s));
            pi.put("lucky_code", State.text(p.get("lucky_code")));
            pi.put("raff_time", HomeArea.drawAt(st, p) < 0 ? "" : HomeArea.time(HomeArea.drawAt(st, p)));
            out.put("periodInfo", pi);
        }
        return out;
    }

    /** A post's comments, newest first, with is_up for the asking device: {list: [Comment], totalCount}. */
    private Object commentList(Req req) {
        List<Map<String, Object>> all = st.all("comments", "share_id", req.get("id"));
        all.sort(Comparator.comparingLong((Map<String, Object> c) -> -at(c)).thenComparingLong(c -> -State.num(c.get("id"))));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : State.page(all, req.getInt("page", 1), req.getInt("perpage", 10))) {
            Map<String, Object> who = person(c.get("user_id"));
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", State.text(c.get("id")));
            r.put("user_avatar", who.get("avatar"));
            r.put("user_name", who.get("name"));
            r.put("user_id", who.get("id"));
            r.put("user_home_id", who.get("home_id"));
            r.put("created_at", HomeArea.time(at(c)));
            r.put("content", State.text(c.get("content")));
            r.put("is_up", liked("comment_hits", "comment_id", c.get("id"), req.get("deviceId")) ? 1 : 0);
            r.put("comment_up_num", st.all("comment_hits", "comment_id", c.get("id")).size());
            rows.add(r);
        }
        return HomeArea.list(rows, all.size());
    }

    /** share_topic_id, content, token: adds the user's comment to a passed post. {code 100} or a refusal. */
    private Object comment(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        Map<String, Object> s = st.find("shares", "id", req.get("share_topic_id"));
        if (s == null || State.num(s.get("is_pass")) != 1) return HomeArea.result(101, "该晒单不存在");
        String text = req.get("content").trim();
        if (text.isEmpty()) return HomeArea.result(102, "请输入评论内容");
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", st.nextId("comments"));
        c.put("share_id", s.get("id"));
        c.put("user_id", user.get("id"));
        c.put("content", text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        c.put("created_at", System.currentTimeMillis());
        st.table("comments").add(c);
        return HomeArea.result(100, "评论成功");
    }

    /** id (post), deviceId: one like per device. {code 100} the first time, 102 after. */
    private Object hit(Req req) {
        Map<String, Object> s = st.find("shares", "id", req.get("id"));
        if (s == null) return HomeArea.result(101, "该晒单不存在");
        return like("share_hits", "share_id", s.get("id"), req.get("deviceId"));
    }

    /** id (comment), deviceId: one like per device. */
    private Object commentHit(Req req) {
        Map<String, Object> c = st.find("comments", "id", req.get("id"));
        if (c == null) return HomeArea.result(101, "该评论不存在");
        return like("comment_hits", "comment_id", c.get("id"), req.get("deviceId"));
    }

    private Object like(String table, String column, Object id, String device) {
        if (device.isEmpty()) return HomeArea.result(103, "无法识别设备");
        if (liked(table, column, id, device)) return HomeArea.result(102, "您已经赞过了");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put(column, id);
        row.put("device_id", device);
        st.table(table).add(row);
        return HomeArea.result(100, "点赞成功");
    }

    // ---- publishing --------------------------------------------------------------------------------------------

    /** Multipart imageFile, token in the query: kept in uploads under a new name. {code 100, msg: name} or {code, msg: reason}. */
    private Object imgUpload(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        byte[] file = req.files.get("imageFile");
        if (file == null || file.length == 0) return HomeArea.result(102, "没有收到图片");
        long id = st.nextId("uploads");
        String name = "share_" + State.text(user.get("id")) + "_" + id + ".jpg";
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", id);
        row.put("name", name);
        row.put("user_id", user.get("id"));
        row.put("bytes", file);
        st.table("uploads").add(row);
        return HomeArea.result(100, name);
    }

    /**
     * period_id, order_id, title, content, picture (names, comma-joined), token: a post for a won goods that was received
     * (order status 5) and not yet shared; it waits for review and the order moves on to 8. {code 100} or a refusal.
     */
    private Object add(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        Map<String, Object> o = st.find("orders", "id", req.get("order_id"));
        if (o == null || !State.same(o.get("user_id"), user.get("id")) || !State.same(o.get("period_id"), req.get("period_id"))) {
            return HomeArea.result(101, "订单不存在");
        }
        if (st.find("shares", "order_id", o.get("id")) != null) return HomeArea.result(103, "该商品已晒单");
        if (State.num(o.get("status")) != 5) return HomeArea.result(102, "确认收货后才能晒单");
        List<String> pics = new ArrayList<>();
        Map<String, Object> refusal = checked(req, user, pics);
        if (refusal != null) return refusal;
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("id", st.nextId("shares"));
        s.put("user_id", user.get("id"));
        s.put("period_id", o.get("period_id"));
        s.put("order_id", o.get("id"));
        s.put("title", req.get("title").trim());
        s.put("content", req.get("content").trim());
        s.put("pictures", pics);
        s.put("is_pass", 0L);
        s.put("point", "0");
        s.put("created_at", System.currentTimeMillis());
        st.table("shares").add(s);
        RecordArea.advance(o, 8, "已晒单", "晒单已提交，等待审核");
        return HomeArea.result(100, "晒单成功，等待审核");
    }

    /** id, title, content, picture, token: rewrites the user's post not yet passed; it waits for review again. */
    private Object edit(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        Map<String, Object> s = st.find("shares", "id", req.get("id"));
        if (s == null || !State.same(s.get("user_id"), user.get("id"))) return HomeArea.result(101, "该晒单不存在");
        if (State.num(s.get("is_pass")) == 1) return HomeArea.result(102, "审核通过的晒单不能修改");
        List<String> pics = new ArrayList<>();
        Map<String, Object> refusal = checked(req, user, pics);
        if (refusal != null) return refusal;
        s.put("title", req.get("title").trim());
        s.put("content", req.get("content").trim());
        s.put("pictures", pics);
        s.put("is_pass", 0L);
        return HomeArea.result(100, "修改成功，等待审核");
    }

    /** The rules of a post: title 5+, content 100–800 characters, 3+ pictures, each the user's upload or already in a post. */
    private Map<String, Object> checked(Req req, Map<String, Object> user, List<String> pics) {
        String title = req.get("title").trim(), content = req.get("content").trim();
        if (title.length() < 5) return HomeArea.result(104, "标题不少于5个字");
        if (content.length() < 100) return HomeArea.result(105, "内容不少于100字");
        if (content.length() > 800) return HomeArea.result(106, "内容不能超过800字");
        for (String name : req.get("picture").split(",")) {
            name = name.trim();
            if (name.isEmpty() || pics.contains(name)) continue;
            Map<String, Object> up = st.find("uploads", "name", name);
            boolean mine = up != null && State.same(up.get("user_id"), user.get("id"));
            if (!mine && !posted(user, name)) return HomeArea.result(107, "图片不存在，请重新上传");
            pics.add(name);
        }
        if (pics.size() < 3) return HomeArea.result(108, "至少上传3张图片");
        return null;
    }

    private boolean posted(Map<String, Object> user, String name) {
        for (Map<String, Object> s : st.all("shares", "user_id", user.get("id"))) {
            if (pictures(s).contains(name)) return true;
        }
        return false;
    }

    // ---- share links -------------------------------------------------------------------------------------------

    /** The share settings for the asking source, one object per kind (GetShareUrl). */
    private Object shareUrl(Req req) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map<String, Object> c : st.table("share_config")) {
            if (c.get("source") != null && !State.same(c.get("source"), req.get("source"))) continue;
            Map<String, Object> k = HomeArea.pick(c, "share_type", "share_name", "share_desc", "share_img", "share_link");
            k.put("share_only_link", State.num(c.get("share_only_link")));
            out.put(State.text(c.get("kind")), k);
        }
        return out;
    }

    // ---- user home page ----------------------------------------------------------------------------------------

    /** home_id: the user's public profile (User) with level; an empty body for no such user. */
    private Object userInfo(Req req) {
        Map<String, Object> u = st.find("users", "home_id", req.get("home_id"));
        if (u == null) return "";
        Map<String, Object> out = HomeArea.pick(u, "home_id", "username", "nickname", "avatar", "intro", "experience", "level",
                "livecityname", "hometownname", "phone");
        out.put("id", State.text(u.get("id")));
        out.put("sex", State.num(u.get("sex")));
        return out;
    }

    /** A home page's buy records, one row per period, newest first (MyBuyRecord). */
    private Object pageBuys(Req req) {
        Object uid = pageUser(req);
        Map<String, List<Map<String, Object>>> byPeriod = new LinkedHashMap<>();
        for (Map<String, Object> b : uid == null ? new ArrayList<Map<String, Object>>() : st.all("buys", "user_id", uid)) {
            Map<String, Object> p = st.find("periods", "id", b.get("period_id"));
            if (p == null || st.find("goods", "id", p.get("goods_id")) == null) continue;
            byPeriod.computeIfAbsent(State.text(p.get("id")), k -> new ArrayList<>()).add(b);
        }
        List<List<Map<String, Object>>> groups = new ArrayList<>(byPeriod.values());
        groups.sort(Comparator.comparingLong((List<Map<String, Object>> g) -> -RecordArea.lastBuy(st, g)));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (List<Map<String, Object>> buys : groups) {
            rows.add(RecordArea.recordRow(st, st.find("periods", "id", buys.get(0).get("period_id")), buys));
        }
        return pageList(req, uid, rows);
    }

    /** A home page's won goods (orders), newest first (GetGoods). */
    private Object pageWon(Req req) {
        Object uid = pageUser(req);
        List<Map<String, Object>> orders = uid == null ? new ArrayList<>() : st.all("orders", "user_id", uid);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : orders) {
            Map<String, Object> p = st.find("periods", "id", o.get("period_id"));
            Map<String, Object> g = p == null ? null : st.find("goods", "id", p.get("goods_id"));
            if (g == null) continue;
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("order_id", State.text(o.get("id")));
            r.put("period_id", State.text(p.get("id")));
            r.put("goods_id", State.text(g.get("id")));
            r.put("goods_name", State.text(g.get("name")));
            r.put("goods_picture", State.text(g.get("picture")));
            r.put("period_number", State.text(p.get("period_number")));
            r.put("lucky_code", State.text(p.get("lucky_code")));
            r.put("raff_time", HomeArea.time(HomeArea.drawAt(st, p)));
            r.put("end_time", HomeArea.time(HomeArea.drawAt(st, p)));
            r.put("limit_num", State.num(g.get("limit_num")));
            r.put("buy_unit", State.num(g.get("buy_unit")));
            rows.add(r);
        }
        rows.sort(Comparator.comparing((Map<String, Object> r) -> (String) r.get("raff_time")).reversed());
        return pageList(req, uid, rows);
    }

    /** A home page's posts: all of one's own (token), else the passed ones (ShaiDan). */
    private Object pageShares(Req req) {
        Object uid = pageUser(req);
        boolean own = own(req, uid);
        List<Map<String, Object>> posts = new ArrayList<>();
        if (uid != null) {
            for (Map<String, Object> s : st.all("shares", "user_id", uid)) {
                if (own || State.num(s.get("is_pass")) == 1) posts.add(s);
            }
        }
        posts.sort(Comparator.comparingLong(s -> -at(s)));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> s : posts) rows.add(row(s, req.get("deviceId"), true));
        return pageList(req, uid, rows);
    }

    /** One page of a home page's rows as others may see them: {list, totalCount, limitType, limitNum}. */
    private Map<String, Object> pageList(Req req, Object uid, List<Map<String, Object>> rows) {
        long type = 1, num = rows.size();
        Map<String, Object> u = uid == null ? null : st.find("users", "id", uid);
        if (u != null && u.get("page_limit") instanceof Map && !own(req, uid)) {
            Map<?, ?> limit = (Map<?, ?>) u.get("page_limit");
            type = State.num(limit.get("type"));
            num = type == 0 ? 0 : type == 2 ? Math.min(rows.size(), State.num(limit.get("num"))) : rows.size();
        }
        List<Map<String, Object>> shown = rows.subList(0, (int) num);
        Map<String, Object> out = HomeArea.list(State.page(shown, req.getInt("page", 1), req.getInt("perpage", 10)), shown.size());
        out.put("limitType", type);
        out.put("limitNum", num);
        return out;
    }

    /** The user id behind a home_id: a users row, else a period winner with that home id; null for none. */
    private Object pageUser(Req req) {
        String home = req.get("home_id");
        Map<String, Object> u = st.find("users", "home_id", home);
        if (u != null) return u.get("id");
        Map<String, Object> p = st.find("periods", "user_home_id", home);
        return p == null ? null : p.get("uid");
    }

    private boolean own(Req req, Object uid) {
        Map<String, Object> user = st.user(req.get("token"));
        return user != null && State.same(user.get("id"), uid);
    }

    // ---- tasks -------------------------------------------------------------------------------------------------

    /** task_id, token: marks the user's task done for today (status 1, its reward to claim); {code 100} or a refusal. */
    private Object completeTask(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        String task = req.get("task_id");
        if (task.isEmpty()) return HomeArea.result(101, "任务不存在");
        String day = HomeArea.time(System.currentTimeMillis()).substring(0, 10);
        for (Map<String, Object> t : st.all("user_tasks", "user_id", user.get("id"))) {
            if (State.same(t.get("task_id"), task) && State.same(t.get("day"), day)) return HomeArea.result(102, "今日任务已完成");
        }
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("id", st.nextId("user_tasks"));
        t.put("user_id", user.get("id"));
        t.put("task_id", task);
        t.put("status", 1L);
        t.put("day", day);
        st.table("user_tasks").add(t);
        return HomeArea.result(100, "任务完成");
    }

    // ---- helpers -----------------------------------------------------------------------------------------------

    private Map<String, Object> goods(Map<String, Object> share) {
        Map<String, Object> p = st.find("periods", "id", share.get("period_id"));
        return p == null ? null : st.find("goods", "id", p.get("goods_id"));
    }

    /** The poster of a post: {id, name, home_id, avatar}. */
    private Map<String, Object> poster(Map<String, Object> share) {
        if (st.find("users", "id", share.get("user_id")) != null) return person(share.get("user_id"));
        Map<String, Object> p = st.find("periods", "id", share.get("period_id"));
        Map<String, Object> who = new LinkedHashMap<>();
        who.put("id", State.text(share.get("user_id")));
        who.put("name", p == null ? "" : State.text(p.get("user_name")));
        who.put("home_id", p == null ? "" : State.text(p.get("user_home_id")));
        who.put("avatar", p == null ? "" : State.text(p.get("user_avatar")));
        return who;
    }

    /** A users row as the lists name it: {id, name (nickname, else username), home_id, avatar}. */
    private Map<String, Object> person(Object userId) {
        Map<String, Object> u = st.find("users", "id", userId);
        Map<String, Object> who = new LinkedHashMap<>();
        who.put("id", State.text(userId));
        String name = u == null ? "" : State.text(u.get("nickname"));
        who.put("name", name.isEmpty() && u != null ? State.text(u.get("username")) : name);
        who.put("home_id", u == null ? "" : State.text(u.get("home_id")));
        who.put("avatar", u == null ? "" : State.text(u.get("avatar")));
        return who;
    }

    /** How many shares the poster bought in the won period: their buys, else the period's count. */
    private String buyNum(Map<String, Object> share) {
        long n = 0;
        for (Map<String, Object> b : st.all("buys", "period_id", share.get("period_id"))) {
            if (State.same(b.get("user_id"), share.get("user_id"))) n += State.num(b.get("nums"));
        }
        if (n > 0) return String.valueOf(n);
        Map<String, Object> p = st.find("periods", "id", share.get("period_id"));
        return p == null ? "0" : State.text(p.get("user_buy_num"));
    }

    private static List<String> pictures(Map<String, Object> share) {
        List<String> out = new ArrayList<>();
        if (share.get("pictures") instanceof List) for (Object n : (List<?>) share.get("pictures")) out.add(State.text(n));
        return out;
    }

    private long hits(Map<String, Object> share) {
        return st.all("share_hits", "share_id", share.get("id")).size();
    }

    private boolean liked(String table, String column, Object id, String device) {
        if (device == null || device.isEmpty()) return false;
        for (Map<String, Object> h : st.all(table, column, id)) {
            if (State.same(h.get("device_id"), device)) return true;
        }
        return false;
    }

    /** When a row was made (ms): created_at, else created_in seconds from the seed's load. */
    private long at(Map<String, Object> row) {
        if (row.get("created_at") != null) return State.num(row.get("created_at"));
        return st.seededAt + State.num(row.get("created_in")) * 1000;
    }
}
