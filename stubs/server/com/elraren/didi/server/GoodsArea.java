package com.elraren.didi.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's area for goods and periods: goods detail, a goods' periods and past winners, period detail,
 * join records, the winner's codes and the honour roll of a period. (The goods list, categories and the announced
 * lists are in HomeArea.)
 *
 * Join records come from the table "buys" (id, user_id, period_id, goods_id, nums, codes [..], created_at ms, written
 * when an order is paid); a seed row may give "created_in" (seconds from the seed's load) instead of created_at, and
 * the buyer's user_name, user_avatar, user_home_id and ip_addr for a buyer who has no row in users.
 */
public class GoodsArea implements Area {

    private State st;

    @Override
    public void register(Map<String, Endpoint> e, State state) {
        st = state;
        e.put("get_goods_info", this::goodsInfo);
        e.put("get_goods_period_list", this::goodsPeriodList);
        e.put("get_old_period_list", this::oldPeriodList);
        e.put("get_period_info", this::periodInfo);
        e.put("get_buy_list", this::buyList);
        e.put("get_all_codes", this::allCodes);
        e.put("get_honour", this::honour);
        e.put("h5/text_img", req -> textImg(st.find("goods", "id", req.get("id")), "photos", "home_img_website/"));
    }

    /** A goods' text-and-picture page: its name, brief and pictures (the list under the key given, served under the image folder given). */
    static String textImg(Map<String, Object> g, String pictures, String folder) {
        List<String> lines = new ArrayList<>();
        if (g == null) {
            lines.add("商品不存在");
        } else {
            lines.add(State.text(g.get("name")));
            lines.add(State.text(g.get("brief")));
            if (g.get(pictures) instanceof List) {
                for (Object p : (List<?>) g.get(pictures)) lines.add("<img src=\"" + BackendServer.BASE_URL + "img/" + folder + State.text(p) + "\">");
            }
        }
        return BackendServer.html("图文详情", lines);
    }

    /**
     * A goods with its current period as the detail screen reads it (GoodsInfo: id, name, brief, picture, buy_unit,
     * photoList, periodInfo; periodInfo null when no period is open). An unknown goods answers a bare array, which
     * the app can't bind and so shows as "no such goods".
     */
    private Object goodsInfo(Req req) {
        Map<String, Object> g = st.find("goods", "id", req.get("id"));
        if (g == null) return new ArrayList<>();
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", State.text(g.get("id")));
        out.put("name", State.text(g.get("name")));
        out.put("brief", State.text(g.get("brief")));
        out.put("picture", State.text(g.get("picture")));
        out.put("buy_unit", State.num(g.get("buy_unit")));
        List<String> photos = new ArrayList<>();
        if (g.get("photos") instanceof List) {
            for (Object p : (List<?>) g.get("photos")) photos.add(State.text(p));
        }
        if (photos.isEmpty()) photos.add(State.text(g.get("picture")));
        out.put("photoList", photos);
        Map<String, Object> p = HomeArea.currentPeriod(st, g.get("id"));
        Map<String, Object> info = null;
        if (p != null) {
            long price = State.num(g.get("price"));
            long sales = State.num(p.get("sales"));
            info = new LinkedHashMap<>();
            info.put("id", State.text(p.get("id")));
            info.put("period_id", State.text(p.get("id")));
            info.put("product_id", State.text(g.get("id")));
            info.put("goods_id", State.text(g.get("id")));
            info.put("goods_name", State.text(g.get("name")));
            info.put("goods_brief", State.text(g.get("brief")));
            info.put("goods_picture", State.text(g.get("picture")));
            info.put("goods_catid", State.text(g.get("cat_id")));
            info.put("period_number", State.num(p.get("period_number")));
            info.put("price", HomeArea.price(price));
            info.put("buy_unit", State.num(g.get("buy_unit")));
            info.put("limit_num", State.num(g.get("limit_num")));
            info.put("sales_num", String.valueOf(sales));
            info.put("left_num", price - sales);
            info.put("progress", String.valueOf(price == 0 ? 0 : sales * 100 / price));
            info.put("left_time", "0");
            info.put("status", 0);
            info.put("cur_period_num", State.text(p.get("period_number")));
            info.put("start_time", String.valueOf(startAt(p)));
        }
        out.put("periodInfo", info);
        return out;
    }

    /** A goods' full periods (counting down or announced), newest first: {list: [GoodsPeriod{id, product_id, period_number}]}. */
    private Object goodsPeriodList(Req req) {
        List<Map<String, Object>> periods = new ArrayList<>();
        for (Map<String, Object> p : st.all("periods", "goods_id", req.get("id"))) {
            if (HomeArea.drawAt(st, p) >= 0) periods.add(p);
        }
        periods.sort(Comparator.comparingLong((Map<String, Object> p) -> -State.num(p.get("period_number"))));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : State.page(periods, req.getInt("page", 1), req.getInt("perpage", 10))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", State.text(p.get("id")));
            row.put("product_id", State.text(p.get("goods_id")));
            row.put("period_number", State.num(p.get("period_number")));
            rows.add(row);
        }
        return HomeArea.list(rows, periods.size());
    }

    /** A goods' announced periods with their winners, newest first: {list: [HistoryPeriod]}. */
    private Object oldPeriodList(Req req) {
        List<Map<String, Object>> periods = new ArrayList<>();
        for (Map<String, Object> p : HomeArea.drawnPeriods(st, 0, false)) {
            if (State.same(p.get("goods_id"), req.get("id"))) periods.add(p);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : State.page(periods, req.getInt("page", 1), req.getInt("perpage", 10))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("period_id", State.text(p.get("id")));
            row.put("period_number", State.text(p.get("period_number")));
            row.put("raff_time", HomeArea.time(HomeArea.drawAt(st, p)));
            row.put("uid", State.text(p.get("uid")));
            row.put("user_name", State.text(p.get("user_name")));
            row.put("user_home_id", State.text(p.get("user_home_id")));
            row.put("user_avatar", State.text(p.get("user_avatar")));
            row.put("user_addr", State.text(p.get("user_addr")));
            row.put("lucky_code", State.text(p.get("lucky_code")));
            row.put("user_buy_num", State.text(p.get("user_buy_num")));
            rows.add(row);
        }
        return HomeArea.list(rows, periods.size());
    }

    /**
     * A full period (counting down or announced) as PublishPeriodInfo: {periodInfo}; the winner shows once the draw is
     * made; current_number is the goods' open period (empty when none); start_time and end_time (the draw) as text.
     */
    private Object periodInfo(Req req) {
        Map<String, Object> p = st.find("periods", "id", req.get("id"));
        Map<String, Object> out = new LinkedHashMap<>();
        if (p == null || HomeArea.drawAt(st, p) < 0) {
            out.put("periodInfo", null);
            return out;
        }
        Map<String, Object> g = st.find("goods", "id", p.get("goods_id"));
        Map<String, Object> row = HomeArea.periodRow(st, p);
        boolean shown = HomeArea.announced(st, p);
        Map<String, Object> cur = HomeArea.currentPeriod(st, p.get("goods_id"));
        row.put("status", shown ? "2" : "1");
        row.put("goods_brief", State.text(g.get("brief")));
        row.put("goods_catid", State.text(g.get("cat_id")));
        row.put("goods_info", State.text(g.get("brief")));
        row.put("start_time", HomeArea.time(startAt(p)));
        row.put("end_time", shown ? HomeArea.time(HomeArea.drawAt(st, p)) : "");
        row.put("current_number", cur == null ? "" : State.text(cur.get("period_number")));
        row.put("current_id", cur == null ? "" : State.text(cur.get("id")));
        out.put("periodInfo", row);
        return out;
    }

    /** A period's join records, newest first: {list: [JoinPersonRecord]}. */
    private Object buyList(Req req) {
        List<Map<String, Object>> buys = buys(req.get("id"));
        List<Map<String, Object>> newest = new ArrayList<>(buys);
        Collections.reverse(newest);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> b : State.page(newest, req.getInt("page", 1), req.getInt("perpage", 10))) {
            Map<String, Object> u = buyer(b);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("user_id", State.text(b.get("user_id")));
            row.put("user_name", State.text(u.get("name")));
            row.put("user_home_id", State.text(u.get("home_id")));
            row.put("user_avatar", State.text(u.get("avatar")));
            row.put("buy_ip_addr", State.text(b.get("ip_addr")));
            row.put("buy_num", State.text(b.get("nums")));
            row.put("buy_time", HomeArea.time(buyAt(b)));
            rows.add(row);
        }
        return HomeArea.list(rows, buys.size());
    }

    /** The codes the winner of an announced period bought in it, one entry a buy: a bare array of {codes: "c1,c2", buy_time}. */
    private Object allCodes(Req req) {
        Map<String, Object> p = st.find("periods", "id", req.get("pid"));
        List<Map<String, Object>> out = new ArrayList<>();
        if (p == null || !HomeArea.announced(st, p)) return out;
        for (Map<String, Object> b : buys(p.get("id"))) {
            if (!State.same(b.get("user_id"), p.get("uid"))) continue;
            StringBuilder codes = new StringBuilder();
            if (b.get("codes") instanceof List) {
                for (Object c : (List<?>) b.get("codes")) {
                    if (codes.length() > 0) codes.append(',');
                    codes.append(State.text(c));
                }
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("codes", codes.toString());
            row.put("buy_time", HomeArea.time(buyAt(b)));
            out.add(row);
        }
        return out;
    }

    /**
     * A period's honour roll (Honour): the first buyer, the richest (most shares over the period, "num"), and the
     * buyer who filled it (only once full); each with name, avatar, home id and user id. {} for a period no one joined.
     */
    private Object honour(Req req) {
        Map<String, Object> p = st.find("periods", "id", req.get("id"));
        List<Map<String, Object>> buys = p == null ? new ArrayList<>() : buys(p.get("id"));
        Map<String, Object> out = new LinkedHashMap<>();
        if (buys.isEmpty()) return out;
        Map<String, Long> sums = new LinkedHashMap<>();
        for (Map<String, Object> b : buys) sums.merge(State.text(b.get("user_id")), State.num(b.get("nums")), Long::sum);
        String rich = null;
        for (Map.Entry<String, Long> s : sums.entrySet()) {
            if (rich == null || s.getValue() > sums.get(rich)) rich = s.getKey();
        }
        Map<String, Object> richBuy = null;
        for (Map<String, Object> b : buys) {
            if (State.same(b.get("user_id"), rich)) richBuy = b;
        }
        put(out, "first", "first_avatar", "first_home_id", "first_user_id", buys.get(0));
        put(out, "richest", "rich_avatar", "rich_home_id", "rich_user_id", richBuy);
        out.put("num", String.valueOf(sums.get(rich)));
        put(out, "end", "end_avatar", "end_home_id", "end_user_id",
                HomeArea.drawAt(st, p) >= 0 ? buys.get(buys.size() - 1) : null);
        return out;
    }

    private void put(Map<String, Object> out, String name, String avatar, String homeId, String userId, Map<String, Object> buy) {
        Map<String, Object> u = buy == null ? new LinkedHashMap<>() : buyer(buy);
        out.put(name, State.text(u.get("name")));
        out.put(avatar, State.text(u.get("avatar")));
        out.put(homeId, State.text(u.get("home_id")));
        out.put(userId, buy == null ? "" : State.text(buy.get("user_id")));
    }

    /** A period's buys, oldest first. */
    private List<Map<String, Object>> buys(Object periodId) {
        List<Map<String, Object>> out = st.all("buys", "period_id", periodId);
        out.sort(Comparator.comparingLong(this::buyAt).thenComparingLong(b -> State.num(b.get("id"))));
        return out;
    }

    /** When a buy was made (ms). */
    private long buyAt(Map<String, Object> b) {
        if (b.containsKey("created_at")) return State.num(b.get("created_at"));
        return st.seededAt + State.num(b.get("created_in")) * 1000;
    }

    /** When a period opened (ms): "start_in" seconds from the seed's load. */
    private long startAt(Map<String, Object> p) {
        return st.seededAt + State.num(p.get("start_in")) * 1000;
    }

    /** The buyer of a buy as shown: the user's row when there is one, else the names kept on the buy. */
    private Map<String, Object> buyer(Map<String, Object> b) {
        Map<String, Object> u = st.find("users", "id", b.get("user_id"));
        Map<String, Object> out = new LinkedHashMap<>();
        if (u != null) {
            String nick = State.text(u.get("nickname"));
            out.put("name", nick.isEmpty() ? State.text(u.get("username")) : nick);
            out.put("avatar", State.text(u.get("avatar")));
            out.put("home_id", State.text(u.get("home_id")));
        } else {
            out.put("name", State.text(b.get("user_name")));
            out.put("avatar", State.text(b.get("user_avatar")));
            out.put("home_id", State.text(b.get("user_home_id")));
        }
        return out;
    }
}
