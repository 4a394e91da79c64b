package com.elraren.didi.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The backend stand-in's area for the start and the tab screens: start page, device record, update, login options,
 * new messages, pay channels, banners, winners ticker, goods list, categories, the latest-announced tab, find list,
 * balance and winnings.
 *
 * Periods (table "periods": goods_id, period_number, sales, start_in): a row without "draw_in" is a goods' current
 * period; a row with "draw_in" (seconds from the seed's load, State.seededAt) is full (optional "full_in") and counts
 * down until then, and is announced after it with its winner (uid, user_name, user_home_id, user_avatar, user_addr,
 * user_buy_num) and lucky_code. The static helpers here give the
 * period's state and the rows the app's beans read, for the other areas to use too.
 */
public class HomeArea implements Area {

    private State st;

    @Override
    public void register(Map<String, Endpoint> e, State state) {
        st = state;
        e.put("app_openpic", this::appOpenpic);
        e.put("app_start", this::appStart);
        e.put("app_update", this::appUpdate);
        e.put("app_login", this::appLogin);
        e.put("app_new_pm", this::appNewPm);
        e.put("app_sdk", this::appSdk);
        e.put("get_banner_list", this::bannerList);
        e.put("get_publish_goods", req -> periodList(req, "catId"));
        e.put("get_goods_list", this::goodsList);
        e.put("get_goods_catlist", this::goodsCatList);
        e.put("get_period_list", req -> periodList(req, "cid"));
        e.put("find_list_data", this::findList);
        e.put("get_share_success", this::shareSuccess);
        e.put("get_money", this::money);
        e.put("is_winning", this::isWinning);
        e.put("check_winning", this::checkWinning);
    }

    // ---- start -------------------------------------------------------------------------------------------------

    /** The start page shown now: the newest row of start_pages (StartPage: name, link, picture, time); {} when none. */
    private Object appOpenpic(Req req) {
        Map<String, Object> page = null;
        for (Map<String, Object> row : st.table("start_pages")) {
            if (page == null || State.num(row.get("id")) > State.num(page.get("id"))) page = row;
        }
        return page == null ? new LinkedHashMap<>() : pick(page, "name", "link", "picture", "time");
    }

    /** POST {code: device id, package: channel}, ?version=: records the device's start; the app only logs the answer. */
    private Object appStart(Req req) {
        if (!"POST".equalsIgnoreCase(req.method)) return result(105, "请求方式错误");
        String code = req.get("code"), pkg = req.get("package");
        Map<String, Object> device = null;
        for (Map<String, Object> row : st.all("devices", "code", code)) {
            if (State.same(row.get("package"), pkg)) device = row;
        }
        String now = time(System.currentTimeMillis());
        if (device == null) {
            device = new LinkedHashMap<>();
            device.put("id", st.nextId("devices"));
            device.put("code", code);
            device.put("package", pkg);
            device.put("first_start", now);
            device.put("starts", 0L);
            st.table("devices").add(device);
        }
        device.put("version", req.get("version"));
        device.put("last_start", now);
        device.put("starts", State.num(device.get("starts")) + 1);
        return result(100, "ok");
    }

    /** The newest version for the asking source (SoftVersion: up_code, up_file, up_isauto, up_name, up_des). */
    private Object appUpdate(Req req) {
        Map<String, Object> best = null;
        for (Map<String, Object> row : st.table("versions")) {
            if (row.containsKey("source") && !req.get("source").isEmpty() && !State.same(row.get("source"), req.get("source"))) continue;
            if (best == null || State.num(row.get("up_code")) > State.num(best.get("up_code"))) best = row;
        }
        return best == null ? new LinkedHashMap<>() : pick(best, "up_code", "up_file", "up_isauto", "up_name", "up_des");
    }

    /** Which third-party logins the login screen offers: {login_qq, login_wechat}, 1 = shown. */
    private Object appLogin(Req req) {
        Map<String, Object> out = new LinkedHashMap<>();
        List<Map<String, Object>> config = st.table("app_config");
        Map<String, Object> c = config.isEmpty() ? new LinkedHashMap<>() : config.get(0);
        out.put("login_qq", State.num(c.get("login_qq")));
        out.put("login_wechat", State.num(c.get("login_wechat")));
        return out;
    }

    /** {new_pm: 1} when the token's user has an unread message (table messages: user_id, read). */
    private Object appNewPm(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        int unread = 0;
        if (user != null) {
            for (Map<String, Object> m : st.all("messages", "user_id", user.get("id"))) {
                if (State.num(m.get("read")) == 0) unread++;
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("new_pm", unread > 0 ? 1 : 0);
        return out;
    }

    /** The pay channels as a bare array of PayType (sdk_name, sdk_type, sdk_des, sdk_limit, sdk_limit_title). */
    private Object appSdk(Req req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : st.table("pay_channels")) {
            out.add(pick(row, "sdk_name", "sdk_type", "sdk_des", "sdk_limit", "sdk_limit_title"));
        }
        return out;
    }

    // ---- home tab ----------------------------------------------------------------------------------------------

    /** The first num banners as a bare array of Banner (name, picture, link). */
    private Object bannerList(Req req) {
        int num = req.getInt("num", 5);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : st.table("banners")) {
            if (out.size() >= num) break;
            out.add(pick(row, "name", "picture", "link"));
        }
        return out;
    }

    /**
     * The goods with their current periods: {list: [AllGoods], totalCount, cname}.
     * Filters: cid (category, 0 = all), limit ("1" = limited goods only), buyUnit ("10" = ten-yuan goods), keywords.
     * orderFlag: 10 progress, 20 popularity (people joined over all periods), 40 newest, 50 total needed rising,
     * 51 total needed falling.
     */
    private Object goodsList(Req req) {
        int cid = req.getInt("cid", 0);
        String keywords = req.get("keywords").trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> goods = new ArrayList<>();
        for (Map<String, Object> g : st.table("goods")) {
            if (cid != 0 && State.num(g.get("cat_id")) != cid) continue;
            if ("1".equals(req.get("limit")) && State.num(g.get("limit_num")) <= 0) continue;
            if (!req.get("buyUnit").isEmpty() && State.num(g.get("buy_unit")) != req.getInt("buyUnit", 1)) continue;
            if (!keywords.isEmpty() && !(State.text(g.get("name")) + " " + State.text(g.get("brief")))
                    .toLowerCase(Locale.ROOT).contains(keywords)) continue;
            goods.add(g);
        }
        Comparator<Map<String, Object>> byId = Comparator.comparingLong(g -> State.num(g.get("id")));
        Comparator<Map<String, Object>> order;
        switch (req.get("orderFlag")) {
            case "10":
                order = Comparator.comparingDouble((Map<String, Object> g) -> -progress(st, g)).thenComparing(byId);
                break;
            case "40":
                order = byId.reversed();
                break;
            case "50":
                order = Comparator.comparingLong((Map<String, Object> g) -> State.num(g.get("price"))).thenComparing(byId);
                break;
            case "51":
                order = Comparator.comparingLong((Map<String, Object> g) -> -State.num(g.get("price"))).thenComparing(byId);
                break;
            default: // 20
                order = Comparator.comparingLong((Map<String, Object> g) -> -popularity(st, g)).thenComparing(byId);
        }
        goods.sort(order);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> g : State.page(goods, req.getInt("page", 1), req.getInt("perpage", 10))) {
            rows.add(goodsRow(st, g));
        }
        Map<String, Object> out = list(rows, goods.size());
        Map<String, Object> cat = cid == 0 ? null : st.find("goods_cats", "id", cid);
        out.put("cname", cat == null ? "" : State.text(cat.get("name")));
        return out;
    }

    /** The categories: {list: [GoodsCat{id, name}]}. */
    private Object goodsCatList(Req req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : st.table("goods_cats")) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", State.num(c.get("id")));
            row.put("name", State.text(c.get("name")));
            rows.add(row);
        }
        return list(rows, rows.size());
    }

    /**
     * The latest-announced tab and the home ticker's winners: isRevealed=1 the announced periods (PublishGoods, newest
     * first), isRevealed=0 those counting down (RaffleGoods, soonest first); the category named by catKey (0 = all);
     * paged. {list, totalCount}.
     */
    private Object periodList(Req req, String catKey) {
        boolean counting = "0".equals(req.get("isRevealed"));
        List<Map<String, Object>> periods = drawnPeriods(st, req.getInt(catKey, 0), counting);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : State.page(periods, req.getInt("page", 1), req.getInt("perpage", 10))) {
            rows.add(periodRow(st, p));
        }
        return list(rows, periods.size());
    }

    // ---- find tab ----------------------------------------------------------------------------------------------

    /** The shown find items: {findList: [FindBean{id, type, title, sub_title, flag, url, icon, status}]}. */
    private Object findList(Req req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> f : st.table("find_items")) {
            if (State.num(f.get("status")) != 1) continue;
            rows.add(pick(f, "id", "type", "title", "sub_title", "flag", "url", "icon", "status"));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("findList", rows);
        return out;
    }

    /** A share made from a web page (type "2" the find page): recorded for the token's user (table web_shares); {code: 0, msg}. */
    private Object shareSuccess(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return result(201, "请先登录");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", st.nextId("web_shares"));
        row.put("user_id", user.get("id"));
        row.put("type", req.get("type"));
        row.put("time", time(System.currentTimeMillis()));
        st.table("web_shares").add(row);
        return result(0, "分享成功");
    }

    // ---- me tab ------------------------------------------------------------------------------------------------

    /**
     * The token's user's balance: {money, point (whole numbers), commission, coupon (usable red packets, table coupons:
     * user_id, status 0 = unused, end_in = seconds from the seed's load until it expires), ppwd (1 = a payment password
     * is set), free (small amount paid without it)}.
     */
    private Object money(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return result(201, "请先登录");
        int coupons = 0;
        for (Map<String, Object> c : st.all("coupons", "user_id", user.get("id"))) {
            if (State.num(c.get("status")) == 0
                    && st.seededAt + State.num(c.get("end_in")) * 1000 >= System.currentTimeMillis()) coupons++;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("money", State.num(user.get("money")));
        out.put("point", State.num(user.get("point")));
        out.put("commission", user.get("commission") == null ? "0" : State.text(user.get("commission")));
        out.put("coupon", String.valueOf(coupons));
        out.put("ppwd", State.text(user.get("pay_password")).isEmpty() ? 0 : 1);
        out.put("free", State.num(user.get("small_free")));
        return out;
    }

    /**
     * Whether the token's user has won goods (table orders) or activity prizes (table act_orders) not yet looked at
     * (row "seen" 0): {new_order_tip, new_act_order_tip}, 1 = yes.
     */
    private Object isWinning(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return result(201, "请先登录");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("new_order_tip", unseen(st.all("orders", "user_id", user.get("id"))) ? 1 : 0);
        out.put("new_act_order_tip", unseen(st.all("act_orders", "user_id", user.get("id"))) ? 1 : 0);
        return out;
    }

    /**
     * The token's user's wins not yet announced to them (orders with "notified" 0): {code: 200, info: [WinningBean]};
     * each is announced once.
     */
    private Object checkWinning(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return result(201, "请先登录");
        List<Map<String, Object>> info = new ArrayList<>();
        for (Map<String, Object> o : st.all("orders", "user_id", user.get("id"))) {
            if (State.num(o.get("notified")) != 0) continue;
            Map<String, Object> p = st.find("periods", "id", o.get("period_id"));
            Map<String, Object> g = p == null ? null : st.find("goods", "id", p.get("goods_id"));
            if (g == null || !announced(st, p)) continue;
            Map<String, Object> w = new LinkedHashMap<>();
            w.put("order_id", State.num(o.get("id")));
            w.put("brand_id", State.num(g.get("brand_id")));
            w.put("period_number", State.num(p.get("period_number")));
            w.put("product_id", State.num(g.get("id")));
            w.put("cat_id", State.num(g.get("cat_id")));
            w.put("price", State.num(g.get("price")));
            w.put("name", State.text(g.get("name")));
            w.put("brief", State.text(g.get("brief")));
            w.put("period_id", State.text(p.get("id")));
            w.put("picture", State.text(g.get("picture")));
            w.put("lucky_code", State.text(p.get("lucky_code")));
            w.put("create_time", o.containsKey("create_time") ? State.text(o.get("create_time")) : time(drawAt(st, p)));
            info.add(w);
            o.put("notified", 1L);
        }
        Map<String, Object> out = result(200, "");
        out.put("info", info);
        return out;
    }

    // ---- helpers for the periods and goods (also for the other areas) ------------------------------------------

    /** When a full period is drawn (ms), or -1 for a current period. */
    static long drawAt(State st, Map<String, Object> period) {
        if (period == null || !period.containsKey("draw_in")) return -1;
        return st.seededAt + State.num(period.get("draw_in")) * 1000;
    }

    /** When a full period filled up (ms): "full_in" (seconds from the seed's load), else 3 minutes before its draw, and not after the load. */
    static long fullAt(State st, Map<String, Object> period) {
        if (period.containsKey("full_in")) return st.seededAt + State.num(period.get("full_in")) * 1000;
        return Math.min(drawAt(st, period) - 180_000, st.seededAt);
    }

    /** Seconds left until the draw: 0 once drawn (or for a current period). */
    static long leftTime(State st, Map<String, Object> period) {
        long at = drawAt(st, period);
        if (at < 0) return 0;
        long ms = at - System.currentTimeMillis();
        return ms <= 0 ? 0 : (ms + 999) / 1000;
    }

    /** True when the period's draw has been made. */
    static boolean announced(State st, Map<String, Object> period) {
        long at = drawAt(st, period);
        return at >= 0 && at <= System.currentTimeMillis();
    }

    /** The goods' current period (the open one with the highest number), or null. */
    static Map<String, Object> currentPeriod(State st, Object goodsId) {
        Map<String, Object> best = null;
        for (Map<String, Object> p : st.all("periods", "goods_id", goodsId)) {
            if (p.containsKey("draw_in")) continue;
            if (best == null || State.num(p.get("period_number")) > State.num(best.get("period_number"))) best = p;
        }
        return best;
    }

    /** The full periods of a category (0 = all): announced ones newest first, or counting-down ones soonest first. */
    static List<Map<String, Object>> drawnPeriods(State st, long cid, boolean counting) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : st.table("periods")) {
            if (drawAt(st, p) < 0 || announced(st, p) == counting) continue;
            Map<String, Object> g = st.find("goods", "id", p.get("goods_id"));
            if (g == null || (cid != 0 && State.num(g.get("cat_id")) != cid)) continue;
            out.add(p);
        }
        Comparator<Map<String, Object>> byDraw = Comparator.comparingLong(p -> drawAt(st, p));
        out.sort(counting ? byDraw : byDraw.reversed());
        return out;
    }

    /** A goods with its current period, as AllGoods reads it. */
    static Map<String, Object> goodsRow(State st, Map<String, Object> g) {
        Map<String, Object> p = currentPeriod(st, g.get("id"));
        long price = State.num(g.get("price"));
        long sales = p == null ? 0 : State.num(p.get("sales"));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("product_id", State.text(g.get("id")));
        row.put("price", price(price));
        row.put("name", State.text(g.get("name")));
        row.put("picture", State.text(g.get("picture")));
        row.put("period_number", p == null ? 0 : State.num(p.get("period_number")));
        row.put("left_num", price - sales);
        row.put("sales_num", String.valueOf(sales));
        row.put("period_id", p == null ? "" : State.text(p.get("id")));
        row.put("followed", "0");
        row.put("limit_num", State.num(g.get("limit_num")));
        row.put("buy_unit", State.num(g.get("buy_unit")));
        return row;
    }

    /**
     * A full period as the announced list (PublishGoods) and the countdown list (RaffleGoods) read it; the winner
     * shows only once the draw is made.
     */
    static Map<String, Object> periodRow(State st, Map<String, Object> p) {
        Map<String, Object> g = st.find("goods", "id", p.get("goods_id"));
        boolean shown = announced(st, p);
        long at = drawAt(st, p);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("period_id", State.num(p.get("id")));
        row.put("period_number", State.num(p.get("period_number")));
        row.put("goods_id", State.text(g.get("id")));
        row.put("goods_name", State.text(g.get("name")));
        row.put("goods_picture", State.text(g.get("picture")));
        row.put("price", price(State.num(g.get("price"))));
        row.put("buy_unit", State.num(g.get("buy_unit")));
        row.put("limit_num", State.num(g.get("limit_num")));
        row.put("left_time", leftTime(st, p));
        row.put("end_time", time(fullAt(st, p)));
        row.put("raff_time", shown ? time(at) : "");
        row.put("publish_time", shown ? time(at) : "");
        row.put("uid", shown ? State.text(p.get("uid")) : "");
        row.put("user_name", shown ? State.text(p.get("user_name")) : "");
        row.put("user_home_id", shown ? State.text(p.get("user_home_id")) : "");
        row.put("user_avatar", shown ? State.text(p.get("user_avatar")) : "");
        row.put("user_addr", shown ? State.text(p.get("user_addr")) : "");
        row.put("lucky_code", shown ? State.text(p.get("lucky_code")) : "");
        row.put("user_buy_num", shown ? State.text(p.get("user_buy_num")) : "");
        row.put("user_buy_time", shown ? time(fullAt(st, p)) : "");
        Map<String, Object> share = st.find("shares", "period_id", p.get("id"));
        row.put("share_id", share == null ? "" : State.text(share.get("id")));
        return row;
    }

    /** Share of the current period sold (0..1). */
    static double progress(State st, Map<String, Object> g) {
        Map<String, Object> p = currentPeriod(st, g.get("id"));
        long price = Math.max(1, State.num(g.get("price")));
        return p == null ? 0 : (double) State.num(p.get("sales")) / price;
    }

    /** People joined over all the goods' periods. */
    static long popularity(State st, Map<String, Object> g) {
        long sum = 0;
        for (Map<String, Object> p : st.all("periods", "goods_id", g.get("id"))) sum += State.num(p.get("sales"));
        return sum;
    }

    /** A whole price as the app's "299.00" text. */
    static String price(long yuan) {
        return yuan + ".00";
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(ms));
    }

    static boolean unseen(List<Map<String, Object>> rows) {
        for (Map<String, Object> r : rows) {
            if (State.num(r.get("seen")) == 0) return true;
        }
        return false;
    }

    /** {code, msg}. */
    static Map<String, Object> result(int code, String msg) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", code);
        out.put("msg", msg);
        return out;
    }

    /** {list, totalCount}. */
    static Map<String, Object> list(List<Map<String, Object>> rows, int total) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("list", rows);
        out.put("totalCount", total);
        return out;
    }

    /** A copy of the named columns of a row. */
    static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, row.get(k));
        return out;
    }
}
