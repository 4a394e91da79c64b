package com.elraren.didi.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The backend stand-in's area for buy records, winnings, won goods and their orders, activity prizes, exchanges.
 *
 * Tables:
 * - buys {id, user_id, period_id, goods_id, nums, codes: [...], created_at ms (or created_in: seconds from the seed's load)}
 * - orders (won goods) {id, user_id, period_id, notified, seen, status, status_name, delivery_id (1 goods, 3 card codes,
 *   5 Alipay, 6/9 QQ, 7/10 phone top-up, 8 JD card), par_value, face_value, status_type ("1" direct, "2" outside page),
 *   allow_share, tips_content, tips_img, ship {username, tel, area, addr} or address_id (table addresses),
 *   account {account, name}, operator, cards [{id, card, pwd, parvalue, time, shown}], logs [{content, at ms | in s}]}
 *   Order status: 0/6/7 details wanted, 1 being handled, 4 sent (confirm receipt), 5 received (share), 8 done, 9 expired.
 * - act_orders (activity prizes) {id, user_id, act_id, name, picture, won_in, status, status_name, seen, ship, logs}
 * - exchanges {id, user_id, order_id, type, type_name, face_price, account, status, status_name, created_at}
 * - card_operators {id, type, name, icon}: the card kinds of a card-code prize ("hgb" = coins).
 * Other areas move an order with {@link #advance}.
 */
public class RecordArea implements Area {

    private State st;

    @Override
    public void register(Map<String, Endpoint> e, State state) {
        st = state;
        e.put("get_my_buy_record", this::myBuyRecord);
        e.put("get_my_buy_record_detail", this::myBuyRecordDetail);
        e.put("get_order_list", r -> orderList(r, "orders"));
        e.put("act_order_list", r -> orderList(r, "act_orders"));
        e.put("get_order_info", r -> orderInfo(r, false));
        e.put("get_act_orde_info", r -> orderInfo(r, true));
        e.put("submit_goods", r -> submitGoods(r, "orders"));
        e.put("act_submit_goods", r -> submitGoods(r, "act_orders"));
        e.put("data_operator", this::dataOperator);
        e.put("get_card_operators", this::cardOperators);
        e.put("get_card_pwd_cami", this::cardList);
        e.put("show_card_pwd_cami", this::showCard);
        e.put("get_jd_card_list", this::jdCardList);
        e.put("get_jd_card", this::jdCard);
        e.put("virtual_card_data", this::virtualCardData);
        e.put("limit_jump", this::limitJump);
        e.put("get_exchange_record", this::exchangeRecord);
        e.put("get_winning_record_data", this::winningRecord);
        e.put("h5/my_codes", this::myCodesPage);
    }

    // ---- buy records -------------------------------------------------------------------------------------------

    /** The user's buys per period, newest first: status -1 all, 0 in progress (selling or counting down), 1 announced; region the time filter. */
    private Object myBuyRecord(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        int status = req.getInt("status", -1);
        long since = since(req.getInt("region", 0));
        Map<String, List<Map<String, Object>>> byPeriod = new LinkedHashMap<>();
        for (Map<String, Object> b : st.all("buys", "user_id", user.get("id"))) {
            byPeriod.computeIfAbsent(State.text(b.get("period_id")), k -> new ArrayList<>()).add(b);
        }
        List<List<Map<String, Object>>> groups = new ArrayList<>(byPeriod.values());
        groups.sort(Comparator.comparingLong((List<Map<String, Object>> buys) -> -lastBuy(st, buys)));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (List<Map<String, Object>> buys : groups) {
            Map<String, Object> p = st.find("periods", "id", buys.get(0).get("period_id"));
            if (p == null || st.find("goods", "id", p.get("goods_id")) == null) continue;
            int state = state(st, p);
            if (status == 0 && state == 2 || status == 1 && state != 2) continue;
            if (lastBuy(st, buys) < since) continue;
            rows.add(recordRow(st, p, buys));
        }
        return HomeArea.list(State.page(rows, req.getInt("page", 1), req.getInt("perpage", 10)), rows.size());
    }

    /** A buy-record row (MyBuyRecord) for a period and the user's buys in it; the user home page lists these too. */
    static Map<String, Object> recordRow(State st, Map<String, Object> p, List<Map<String, Object>> buys) {
        Map<String, Object> g = st.find("goods", "id", p.get("goods_id"));
        long price = State.num(g.get("price")), sales = State.num(p.get("sales"));
        int state = state(st, p);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("product_id", State.text(g.get("id")));
        r.put("goods_id", State.text(g.get("id")));
        r.put("period_id", State.text(p.get("id")));
        r.put("period_number", State.text(p.get("period_number")));
        r.put("goods_name", State.text(g.get("name")));
        r.put("goods_picture", State.text(g.get("picture")));
        r.put("price", HomeArea.price(price));
        r.put("code_quantity", String.valueOf(price));
        r.put("code_sales", String.valueOf(sales));
        r.put("left_num", String.valueOf(price - sales));
        r.put("limit_num", State.num(g.get("limit_num")));
        r.put("buy_unit", State.num(g.get("buy_unit")));
        r.put("user_buy_num", String.valueOf(nums(buys)));
        r.put("user_buy_time", HomeArea.time(lastBuy(st, buys)));
        r.put("status", state);
        r.put("left_time", HomeArea.leftTime(st, p));
        boolean shown = state == 2;
        r.put("end_time", shown ? HomeArea.time(HomeArea.drawAt(st, p)) : "");
        r.put("raff_time", shown ? HomeArea.time(HomeArea.drawAt(st, p)) : "");
        r.put("user_name", shown ? State.text(p.get("user_name")) : "");
        r.put("uid", shown ? State.text(p.get("uid")) : "");
        r.put("user_home_id", shown ? State.text(p.get("user_home_id")) : "");
        r.put("lucky_code", shown ? State.text(p.get("lucky_code")) : "");
        return r;
    }

    /** One period with the user's buys in it: {periodInfo, buyDetail: [{buy_time, buy_num, codes}]}. */
    private Object myBuyRecordDetail(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        Map<String, Object> p = st.find("periods", "id", req.get("id"));
        Map<String, Object> g = p == null ? null : st.find("goods", "id", p.get("goods_id"));
        if (g == null) return HomeArea.result(101, "该期不存在");
        List<Map<String, Object>> buys = mine(p.get("id"), user);
        List<Map<String, Object>> detail = new ArrayList<>();
        for (Map<String, Object> b : buys) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("buy_time", HomeArea.time(buyAt(st, b)));
            d.put("buy_num", State.text(b.get("nums")));
            d.put("codes", codes(b));
            detail.add(d);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("periodInfo", periodInfo(p, g, nums(buys)));
        out.put("buyDetail", detail);
        return out;
    }

    /** The buy record detail's codes page (period_id, token): the user's buys in that period, a line each with its codes. */
    private Object myCodesPage(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        List<String> lines = new ArrayList<>();
        for (Map<String, Object> b : mine(req.get("period_id"), user)) {
            lines.add(HomeArea.time(buyAt(st, b)) + " 参与" + State.text(b.get("nums")) + "人次：" + String.join(" ", codes(b)));
        }
        if (lines.isEmpty()) lines.add(user == null ? "请先登录" : "您没有参与本期夺宝");
        return BackendServer.html("我的夺宝号码", lines);
    }

    private Map<String, Object> periodInfo(Map<String, Object> p, Map<String, Object> g, long userBuys) {
        long price = State.num(g.get("price")), sales = State.num(p.get("sales"));
        int state = state(st, p);
        boolean shown = state == 2;
        Map<String, Object> cur = HomeArea.currentPeriod(st, g.get("id"));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", State.text(p.get("id")));
        r.put("period_id", State.text(p.get("id")));
        r.put("product_id", State.text(g.get("id")));
        r.put("goods_id", State.text(g.get("id")));
        r.put("goods_name", State.text(g.get("name")));
        r.put("goods_brief", State.text(g.get("brief")));
        r.put("goods_picture", State.text(g.get("picture")));
        r.put("period_number", State.num(p.get("period_number")));
        r.put("price", HomeArea.price(price));
        r.put("buy_unit", State.num(g.get("buy_unit")));
        r.put("limit_num", State.num(g.get("limit_num")));
        r.put("sales_num", String.valueOf(sales));
        r.put("left_num", price - sales);
        r.put("status", state);
        r.put("user_buy_num", String.valueOf(userBuys));
        r.put("left_time", String.valueOf(HomeArea.leftTime(st, p)));
        r.put("end_time", HomeArea.drawAt(st, p) < 0 ? "" : HomeArea.time(HomeArea.fullAt(st, p)));
        r.put("raff_time", shown ? msTime(HomeArea.drawAt(st, p)) : "");
        r.put("lucky_code", shown ? State.text(p.get("lucky_code")) : "");
        r.put("uid", shown ? State.text(p.get("uid")) : "");
        r.put("user_name", shown ? State.text(p.get("user_name")) : "");
        r.put("user_home_id", shown ? State.text(p.get("user_home_id")) : "");
        r.put("user_avatar", shown ? State.text(p.get("user_avatar")) : "");
        r.put("cur_period_num", cur == null ? "" : State.text(cur.get("period_number")));
        return r;
    }

    // ---- won goods and activity prizes --------------------------------------------------------------------------

    /** The user's won goods (or activity prizes), newest first, filtered by region; looking marks them seen. {list, totalCount}. */
    private Object orderList(Req req, String table) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        long since = since(req.getInt("region", 0));
        List<Map<String, Object>> orders = new ArrayList<>();
        for (Map<String, Object> o : st.all(table, "user_id", user.get("id"))) {
            o.put("seen", 1L);
            if (wonAt(o) >= since) orders.add(o);
        }
        orders.sort(Comparator.comparingLong((Map<String, Object> o) -> -wonAt(o)));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : State.page(orders, req.getInt("page", 1), req.getInt("perpage", 10))) {
            rows.add(goodsRow(o, user));
        }
        return HomeArea.list(rows, orders.size());
    }

    /** An order as GetGoods reads it. */
    private Map<String, Object> goodsRow(Map<String, Object> o, Map<String, Object> user) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("order_id", State.text(o.get("id")));
        Map<String, Object> p = st.find("periods", "id", o.get("period_id"));
        Map<String, Object> g = p == null ? null : st.find("goods", "id", p.get("goods_id"));
        if (g != null) {
            r.put("period_id", State.text(p.get("id")));
            r.put("goods_id", State.text(g.get("id")));
            r.put("goods_name", State.text(g.get("name")));
            r.put("goods_picture", State.text(g.get("picture")));
            r.put("period_number", State.text(p.get("period_number")));
            r.put("lucky_code", State.text(p.get("lucky_code")));
            r.put("buy_num", String.valueOf(userBuys(p, user)));
            r.put("limit_num", State.num(g.get("limit_num")));
            r.put("buy_unit", State.num(g.get("buy_unit")));
        } else {
            r.put("goods_name", State.text(o.get("name")));
            r.put("goods_picture", State.text(o.get("picture")));
        }
        r.put("raff_time", msTime(wonAt(o)));
        r.put("end_time", msTime(wonAt(o)));
        r.put("status", State.num(o.get("status")));
        r.put("status_name", State.text(o.get("status_name")));
        r.put("delivery_id", State.num(o.get("delivery_id")));
        r.put("par_value", State.num(o.get("par_value")));
        r.put("allow_share", State.num(o.get("allow_share")));
        r.put("face_value", State.text(o.get("face_value")));
        r.put("status_type", State.text(o.get("status_type")));
        r.put("tips_content", State.text(o.get("tips_content")));
        r.put("tips_img", State.text(o.get("tips_img")));
        return r;
    }

    /** One order with its period (or activity product), delivery address, top-up account and log: {data: OrderInfo}. */
    private Object orderInfo(Req req, boolean act) {
        Map<String, Object> o = own(act ? "act_orders" : "orders", req);
        if (o == null) return HomeArea.result(101, "订单不存在");
        Map<String, Object> user = st.user(req.get("token"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("delivery_id", State.text(o.get("delivery_id")));
        d.put("status", State.num(o.get("status")));
        d.put("status_name", State.text(o.get("status_name")));
        d.put("allow_share", State.text(o.get("allow_share")));
        Map<String, Object> p = st.find("periods", "id", o.get("period_id"));
        Map<String, Object> g = p == null ? null : st.find("goods", "id", p.get("goods_id"));
        if (g != null) {
            Map<String, Object> info = periodInfo(p, g, userBuys(p, user));
            info.put("raff_time", msTime(wonAt(o)));
            d.put("periodInfo", info);
        }
        if (act) {
            Map<String, Object> prod = new LinkedHashMap<>();
            prod.put("picture", State.text(o.get("picture")));
            prod.put("name", State.text(o.get("name")));
            prod.put("raff_time", msTime(wonAt(o)));
            d.put("productInfo", prod);
        }
        d.put("shipInfo", ship(o));
        Object account = o.get("account");
        d.put("addressInfo", account instanceof Map ? HomeArea.pick(cast(account), "account", "name") : null);
        d.put("accountText", account instanceof Map ? State.text(cast(account).get("account")) : "");
        d.put("orderLogs", logs(o));
        Map<String, Object> out = HomeArea.result(100, "");
        out.put("data", d);
        return out;
    }

    /** Confirms the receipt of a sent order (status 4 → 5). */
    private Object submitGoods(Req req, String table) {
        Map<String, Object> o = own(table, req);
        if (o == null) return HomeArea.result(101, "订单不存在");
        if (State.num(o.get("status")) != 4) return HomeArea.result(102, "该订单当前不能确认收货");
        advance(o, 5, "已签收", "您已确认收货，快去晒单吧");
        return HomeArea.result(100, "确认收货成功");
    }

    // ---- card codes ---------------------------------------------------------------------------------------------

    /** The card kinds a card-code prize can be taken as: {list: [OperatorsBean{type, icon, name}]}. */
    private Object dataOperator(Req req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : st.table("card_operators")) rows.add(HomeArea.pick(c, "type", "icon", "name"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("list", rows);
        return out;
    }

    /** Takes a card-code prize (status 0) as the chosen kind: "hgb" adds par_value coins to the balance, else cards are dealt. */
    private Object cardOperators(Req req) {
        Map<String, Object> o = own("orders", req);
        if (o == null || State.num(o.get("delivery_id")) != 3) return HomeArea.result(101, "订单不存在");
        Map<String, Object> kind = st.find("card_operators", "type", req.get("type"));
        if (kind == null) return HomeArea.result(102, "请选择充值卡类型");
        if (State.num(o.get("status")) != 0) return HomeArea.result(103, "该订单已派发");
        long value = State.num(o.get("par_value"));
        if ("hgb".equals(req.get("type"))) {
            Map<String, Object> user = st.user(req.get("token"));
            user.put("money", State.num(user.get("money")) + value);
            o.put("operator", "夺宝币");
            advance(o, 8, "已兑换夺宝币", "已兑换" + value + "个夺宝币");
            return HomeArea.result(100, "兑换成功");
        }
        List<Map<String, Object>> cards = new ArrayList<>();
        Random rnd = new Random(State.num(o.get("id")) * 31 + req.get("type").hashCode());
        long each = value >= 100 ? value / 2 : value;
        for (int i = 0; i < value / each; i++) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", State.num(o.get("id")) * 100 + i + 1);
            c.put("card", String.format("%016d", Math.abs(rnd.nextLong()) % 10_000_000_000_000_000L));
            c.put("pwd", String.format("%018d", Math.abs(rnd.nextLong()) % 1_000_000_000_000_000_000L));
            c.put("parvalue", String.valueOf(each));
            c.put("time", HomeArea.time(System.currentTimeMillis()));
            c.put("shown", 0L);
            cards.add(c);
        }
        o.put("cards", cards);
        o.put("operator", State.text(kind.get("name")));
        advance(o, 4, "查看卡密", State.text(kind.get("name")) + "充值卡已派发");
        return HomeArea.result(100, "派发成功");
    }

    /** The cards dealt for an order, passwords masked until shown: code 100 once a kind is chosen, {list, type}. */
    private Object cardList(Req req) {
        Map<String, Object> o = own("orders", req);
        if (o == null) return HomeArea.result(101, "订单不存在");
        if (!o.containsKey("operator")) return HomeArea.result(102, "尚未选择充值卡类型");
        List<Map<String, Object>> rows = new ArrayList<>();
        Object cards = o.get("cards");
        if (cards instanceof List) for (Object c : (List<?>) cards) rows.add(cardRow(cast(c)));
        Map<String, Object> out = HomeArea.result(100, "");
        out.put("list", rows);
        out.put("type", State.text(o.get("operator")));
        return out;
    }

    /** A card's clear password (the card must be in one of the user's orders): {code, result}. */
    private Object showCard(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        for (Map<String, Object> o : st.all("orders", "user_id", user.get("id"))) {
            List<Map<String, Object>> cards = new ArrayList<>();
            if (o.get("cards") instanceof List) for (Object c : (List<?>) o.get("cards")) cards.add(cast(c));
            if (o.get("jd_card") instanceof Map) cards.add(cast(o.get("jd_card")));
            for (Map<String, Object> c : cards) {
                if (!State.same(c.get("id"), req.get("id"))) continue;
                c.put("shown", 1L);
                if (State.num(o.get("status")) == 4) advance(o, 8, "查看卡密", "卡密已查看");
                Map<String, Object> out = HomeArea.result(100, "");
                out.put("result", State.text(c.get("pwd")));
                return out;
            }
        }
        return HomeArea.result(101, "卡密不存在");
    }

    /** The JD card of an order once taken: code 100 with {list: KaMiBean (one object), type}. */
    private Object jdCardList(Req req) {
        Map<String, Object> o = own("orders", req);
        if (o == null) return HomeArea.result(101, "订单不存在");
        if (!(o.get("jd_card") instanceof Map)) return HomeArea.result(102, "尚未领取");
        Map<String, Object> out = HomeArea.result(100, "");
        out.put("list", cardRow(cast(o.get("jd_card"))));
        out.put("type", "jd");
        return out;
    }

    /** Takes the JD card of a waiting order (delivery 8, status 0). */
    private Object jdCard(Req req) {
        Map<String, Object> o = own("orders", req);
        if (o == null || State.num(o.get("delivery_id")) != 8) return HomeArea.result(101, "订单不存在");
        if (State.num(o.get("status")) != 0 || !"jd".equals(req.get("type"))) return HomeArea.result(102, "该订单已领取");
        Random rnd = new Random(State.num(o.get("id")));
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", State.num(o.get("id")) * 100 + 1);
        c.put("card", "JD" + String.format("%014d", Math.abs(rnd.nextLong()) % 100_000_000_000_000L));
        c.put("pwd", String.format("%016d", Math.abs(rnd.nextLong()) % 10_000_000_000_000_000L));
        c.put("parvalue", State.text(o.get("face_value")));
        c.put("mode", "show");
        c.put("time", HomeArea.time(System.currentTimeMillis()));
        c.put("shown", 0L);
        o.put("jd_card", c);
        advance(o, 8, "已领取", "京东E卡已派发");
        return HomeArea.result(100, "领取成功");
    }

    private static Map<String, Object> cardRow(Map<String, Object> c) {
        Map<String, Object> r = HomeArea.pick(c, "id", "card", "parvalue", "mode", "time");
        r.put("id", State.text(c.get("id")));
        String pwd = State.text(c.get("pwd"));
        r.put("pwd", State.num(c.get("shown")) == 1 ? pwd : "*".repeat(pwd.length()));
        return r;
    }

    // ---- top-ups through the outside page, exchanges ------------------------------------------------------------

    /**
     * Hands a waiting top-up prize to the outside exchange page for the chosen account (addressId, table
     * virtual_addresses): records the exchange, moves the order on, and names the page {url, script, resultUrl}.
     */
    private Object virtualCardData(Req req) {
        Map<String, Object> o = own("orders", req);
        long delivery = o == null ? 0 : State.num(o.get("delivery_id"));
        if (delivery < 5 || delivery == 8 || delivery > 10) return HomeArea.result(101, "订单不存在");
        long status = State.num(o.get("status"));
        if (status != 0 && status != 6 && status != 7) return HomeArea.result(102, "该订单已提交");
        Map<String, Object> acc = st.find("virtual_addresses", "id", req.get("addressId"));
        if (acc == null || !State.same(acc.get("user_id"), o.get("user_id"))) return HomeArea.result(103, "请选择充值账号");
        String type = delivery == 5 ? "tb" : delivery == 6 || delivery == 9 ? "qb" : "dh";
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("account", State.text(acc.get("account")));
        account.put("name", State.text(acc.get("name")));
        o.put("account", account);
        Map<String, Object> ex = new LinkedHashMap<>();
        ex.put("id", st.nextId("exchanges"));
        ex.put("user_id", o.get("user_id"));
        ex.put("order_id", o.get("id"));
        ex.put("type", type);
        ex.put("type_name", "tb".equals(type) ? "支付宝充值" : "qb".equals(type) ? "Q币充值" : "话费充值");
        ex.put("face_price", State.text(o.get("face_value")));
        ex.put("account", State.text(acc.get("account")));
        ex.put("status", 0L);
        ex.put("status_name", "审核中");
        ex.put("created_at", System.currentTimeMillis());
        st.table("exchanges").add(ex);
        if ((delivery == 9 || delivery == 10) && "1".equals(State.text(o.get("status_type")))) {
            advance(o, 8, "订单完成", "已直接充值到账"); // direct top-ups are done at once
        } else {
            advance(o, 1, "信息审核中", "已提交充值账号，等待审核");
        }
        Map<String, Object> out = HomeArea.result(100, "提交成功");
        out.put("url", BackendServer.BASE_URL + "h5/exchange?order_id=" + State.text(o.get("id")) + "&type=" + type);
        out.put("script", "var f=document.forms[0];if(f&&f.account){f.account.value='" + State.text(acc.get("account")) + "';}");
        out.put("resultUrl", BackendServer.BASE_URL + "h5/exchange_result");
        return out;
    }

    /** Whether an order went through the outside exchange page (code 100), so its exchange records can be shown. */
    private Object limitJump(Req req) {
        Map<String, Object> o = own("orders", req);
        if (o == null) return HomeArea.result(101, "订单不存在");
        return st.find("exchanges", "order_id", o.get("id")) == null
                ? HomeArea.result(102, "没有兑换记录") : HomeArea.result(100, "");
    }

    /** The user's exchanges, newest first: {list: [ExchangeRecordBean], totalCount}. */
    private Object exchangeRecord(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        List<Map<String, Object>> all = st.all("exchanges", "user_id", user.get("id"));
        all.sort(Comparator.comparingLong((Map<String, Object> x) -> -at(st, x, "created_at", "created_in")));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> x : State.page(all, req.getInt("page", 1), req.getInt("perpage", 10))) {
            Map<String, Object> r = new LinkedHashMap<>();
            for (String k : new String[]{"id", "type", "type_name", "face_price", "account", "status", "status_name"}) {
                r.put(k, State.text(x.get(k)));
            }
            r.put("time", HomeArea.time(at(st, x, "created_at", "created_in")));
            rows.add(r);
        }
        return HomeArea.list(rows, all.size());
    }

    /** The user's wins in one find-page activity (act_orders with act_id = id), newest first: {list: [{username, reward, time}]}. */
    private Object winningRecord(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        List<Map<String, Object>> wins = new ArrayList<>();
        for (Map<String, Object> o : st.all("act_orders", "user_id", user.get("id"))) {
            if (State.same(o.get("act_id"), req.get("id"))) wins.add(o);
        }
        wins.sort(Comparator.comparingLong((Map<String, Object> o) -> -wonAt(o)));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : State.page(wins, req.getInt("page", 1), req.getInt("perpage", 10))) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("username", State.text(user.get("nickname")));
            r.put("reward", State.text(o.get("name")));
            r.put("time", HomeArea.time(wonAt(o)));
            rows.add(r);
        }
        return HomeArea.list(rows, wins.size());
    }

    // ---- helpers ------------------------------------------------------------------------------------------------

    /** Moves an order (or activity prize) to a status and logs the step; for the other areas too (e.g. an address submitted). */
    public static void advance(Map<String, Object> order, int status, String statusName, String log) {
        order.put("status", (long) status);
        order.put("status_name", statusName);
        Object logs = order.get("logs");
        List<Object> list = logs instanceof List ? castList(logs) : new ArrayList<>();
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("content", log);
        entry.put("at", System.currentTimeMillis());
        list.add(entry);
        order.put("logs", list);
    }

    /** The order's log as OrderLog rows, the latest step current; a win always opens it. */
    private List<Map<String, Object>> logs(Map<String, Object> o) {
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<String, Object> first = new LinkedHashMap<>();
        first.put("content", "恭喜您获得该商品");
        first.put("at", wonAt(o));
        List<Map<String, Object>> steps = new ArrayList<>();
        steps.add(first);
        if (o.get("logs") instanceof List) for (Object l : (List<?>) o.get("logs")) steps.add(cast(l));
        for (int i = 0; i < steps.size(); i++) {
            Map<String, Object> s = steps.get(i);
            boolean current = i == steps.size() - 1;
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("content", State.text(s.get("content")));
            r.put("time", HomeArea.time(at(st, s, "at", "in")));
            r.put("current", current);
            r.put("currentText", "");
            r.put("contentColor", current ? "#ef2828" : "");
            rows.add(r);
        }
        return rows;
    }

    /** The delivery address of an order: its own "ship", else the address it names (table addresses); blank fields when none. */
    private Map<String, Object> ship(Map<String, Object> o) {
        Map<String, Object> s = new LinkedHashMap<>();
        if (o.get("ship") instanceof Map) {
            Map<String, Object> ship = cast(o.get("ship"));
            for (String k : new String[]{"username", "tel", "area", "addr"}) s.put(k, State.text(ship.get(k)));
            return s;
        }
        Map<String, Object> a = o.get("address_id") == null ? null : st.find("addresses", "id", o.get("address_id"));
        s.put("username", a == null ? "" : State.text(a.get("name")));
        s.put("tel", a == null ? "" : State.text(a.get("mobilephone")));
        s.put("area", a == null ? "" : (State.text(a.get("provName")) + State.text(a.get("cityName")) + State.text(a.get("areaName"))));
        s.put("addr", a == null ? "" : State.text(a.get("address")));
        return s;
    }

    /** The row of a table named by the request's id when it belongs to the token's user, else null. */
    private Map<String, Object> own(String table, Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        Map<String, Object> o = st.find(table, "id", req.get("id"));
        return user == null || o == null || !State.same(o.get("user_id"), user.get("id")) ? null : o;
    }

    /** 0 on sale, 1 counting down to the draw, 2 announced. */
    private static int state(State st, Map<String, Object> p) {
        if (HomeArea.drawAt(st, p) < 0) return 0;
        return HomeArea.announced(st, p) ? 2 : 1;
    }

    /** When an order was won: its period's draw, or "won_in" (seconds from the seed's load) for activity prizes. */
    private long wonAt(Map<String, Object> o) {
        Map<String, Object> p = st.find("periods", "id", o.get("period_id"));
        return p != null && HomeArea.drawAt(st, p) >= 0 ? HomeArea.drawAt(st, p) : at(st, o, "won_at", "won_in");
    }

    private static long at(State st, Map<String, Object> row, String msKey, String inKey) {
        if (row.get(msKey) != null) return State.num(row.get(msKey));
        return st.seededAt + State.num(row.get(inKey)) * 1000;
    }

    private static long buyAt(State st, Map<String, Object> b) {
        return at(st, b, "created_at", "created_in");
    }

    static long lastBuy(State st, List<Map<String, Object>> buys) {
        long last = 0;
        for (Map<String, Object> b : buys) last = Math.max(last, buyAt(st, b));
        return last;
    }

    private static long nums(List<Map<String, Object>> buys) {
        long n = 0;
        for (Map<String, Object> b : buys) n += State.num(b.get("nums"));
        return n;
    }

    private long userBuys(Map<String, Object> p, Map<String, Object> user) {
        return nums(mine(p.get("id"), user));
    }

    /** The user's buys in a period; none when signed out. */
    private List<Map<String, Object>> mine(Object periodId, Map<String, Object> user) {
        List<Map<String, Object>> mine = new ArrayList<>();
        if (user == null) return mine;
        for (Map<String, Object> b : st.all("buys", "period_id", periodId)) {
            if (State.same(b.get("user_id"), user.get("id"))) mine.add(b);
        }
        return mine;
    }

    private static List<String> codes(Map<String, Object> b) {
        List<String> out = new ArrayList<>();
        if (b.get("codes") instanceof List) for (Object c : (List<?>) b.get("codes")) out.add(State.text(c));
        return out;
    }

    /** The start of the time filter's span (ms): 0 all, 1 today, 2 the last week, 3 the last month, 4 the last three months. */
    private static long since(int region) {
        long now = System.currentTimeMillis();
        switch (region) {
            case 1:
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                return c.getTimeInMillis();
            case 2:
                return now - 7 * 86_400_000L;
            case 3:
                return now - 30 * 86_400_000L;
            case 4:
                return now - 90 * 86_400_000L;
            default:
                return Long.MIN_VALUE;
        }
    }

    /** A time with milliseconds, as the order screens read it (they cut it at the last '.'). */
    private static String msTime(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date(ms));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> castList(Object o) {
        return (List<Object>) o;
    }
}
