package com.elraren.didi.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend stand-in's area for the cart, orders and payments.
 *
 * Table "carts" (a user's server cart): {id, user_id, goods_id, period_id, old_period_id, nums, is_buy}; period_id is
 * the period the row buys, old_period_id the one it held before it was moved on to the next period (the list with
 * check=1 moves rows whose period is sold out), is_buy 1 marks the rows chosen at checkout (CART_CHECK).
 * Table "pay_orders": {id, order_no, user_id, items [{cart_id, goods_id, period_id, nums}], points (points used),
 * balance, external (coins left to an outside channel), pay_bank, coupons [coupon ids], status (0 made, 1 paid,
 * 2 failed), results {success, fail, some}, created_at ms}.
 * Table "buys" (shared: buy records, join records): {id, user_id, period_id, goods_id, nums, codes [...], created_at ms}.
 * Table "coupons" (red packets, shared with the money area): {id, user_id, type (1 amount off, 2 discount, 3 exchange),
 * amount, need, name, give, end_time, receive_time, range, source, desc, status (0 unused, 1 used, 2/3 expired),
 * coupon_code}.
 * A period is open while it has no "draw_in" and is not sold out; the buy that fills it closes it (full now, drawn
 * three minutes later, the lucky code picked from its buys) and opens the goods' next period.
 */
public class CartArea implements Area {

    private State st;

    @Override
    public void register(Map<String, Endpoint> e, State state) {
        st = state;
        e.put("cart_add", this::cartAdd);
        e.put("get_cart_list", this::cartList);
        e.put("cart_del", this::cartDel);
        e.put("cart_changenum", this::changeNum);
        e.put("cart_check", this::cartCheck);
        e.put("cart_invalid", this::cartInvalid);
        e.put("create_order", this::createOrder);
        e.put("pay_order", this::payOrder);
        e.put("pay_result", this::payResult);
        e.put("check_ppwd", this::checkPpwd);
        e.put("get_usercoupons_list", this::couponList);
        // CART_SAVE (account issue): POST ?token=, body data[<goods id>]=<nums>: the guest cart merged at login.
        e.put("cart_save", req -> {
            Map<String, Object> user = st.user(req.get("token"));
            if (user == null) return HomeArea.result(201, "请先登录");
            for (Map.Entry<String, String> d : req.params.entrySet()) {
                String k = d.getKey();
                Map<String, Object> g = k.startsWith("data[") && k.endsWith("]") ? st.find("goods", "id", k.substring(5, k.length() - 1)) : null;
                if (g != null) putInCart(st, user.get("id"), g.get("id"), State.num(d.getValue()));
            }
            return HomeArea.result(100, "");
        });
        e.put("h5/h5_compute", this::computePage);
    }

    // ---- cart --------------------------------------------------------------------------------------------------

    /**
     * periodid, num, token: adds num shares of an open period to the user's cart: {code 100, productId}. Refusals:
     * 101 the period is sold out, 102 it is closed (counting down or drawn), 103 failure (not signed in, no such
     * period, no num), 104 over the goods' limit with what the cart holds, 105 over it with what the user has already
     * bought of the period, 10099 the account is frozen (users.frozen 1).
     */
    private Object cartAdd(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        Map<String, Object> p = st.find("periods", "id", req.get("periodid"));
        Map<String, Object> g = p == null ? null : st.find("goods", "id", p.get("goods_id"));
        long num = req.getInt("num", 0);
        if (user == null || g == null || num < 1) return HomeArea.result(103, "加入购物车失败");
        if (State.num(user.get("frozen")) == 1) return HomeArea.result(10099, "账户已冻结");
        if (p.containsKey("draw_in")) return HomeArea.result(102, "本期已结束");
        if (!open(st, p)) return HomeArea.result(101, "此商品已被抢光啦");
        long limit = State.num(g.get("limit_num"));
        if (limit > 0) {
            Map<String, Object> row = row(user, State.text(g.get("id")));
            long inCart = row == null || !State.same(row.get("period_id"), p.get("id")) ? 0 : State.num(row.get("nums"));
            if (bought(user, p) + num > limit) return HomeArea.result(105, "已超出限购数量");
            if (bought(user, p) + inCart + num > limit) return HomeArea.result(104, "已超出限购数量");
        }
        putInCart(st, user.get("id"), g.get("id"), num);
        Map<String, Object> out = HomeArea.result(100, "");
        out.put("productId", State.text(g.get("id")));
        return out;
    }

    /** {list: [Cart]} of the token's user, oldest first; is_buy=1 only the chosen rows; check=1 moves sold-out rows on. */
    private Object cartList(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        boolean onlyChosen = "1".equals(req.get("is_buy"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : st.all("carts", "user_id", user.get("id"))) {
            if (onlyChosen && State.num(c.get("is_buy")) != 1) continue;
            if ("1".equals(req.get("check"))) moveOn(c);
            Map<String, Object> row = cartRow(c);
            if (row != null) rows.add(row);
        }
        return HomeArea.list(rows, rows.size());
    }

    /** cid: one cart id or "id1,id2," — removes those rows of the token's user. */
    private Object cartDel(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        Set<String> ids = new HashSet<>(Arrays.asList(req.get("cid").split(",")));
        int n = st.table("carts").size();
        st.table("carts").removeIf(c -> State.same(c.get("user_id"), user.get("id")) && ids.contains(State.text(c.get("id"))));
        return HomeArea.result(n == st.table("carts").size() ? 101 : 100, "");
    }

    /** pid (goods id), num: the row's new count, kept within the period's left and the goods' limit. */
    private Object changeNum(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        Map<String, Object> row = row(user, req.get("pid"));
        int num = req.getInt("num", 0);
        if (row == null || num < 1) return HomeArea.result(101, "修改失败");
        Map<String, Object> g = st.find("goods", "id", row.get("goods_id"));
        Map<String, Object> p = st.find("periods", "id", row.get("period_id"));
        long max = p == null ? num : State.num(g.get("price")) - State.num(p.get("sales"));
        if (State.num(g.get("limit_num")) > 0) max = Math.min(max, State.num(g.get("limit_num")));
        row.put("nums", Math.max(1, Math.min(num, max)));
        return HomeArea.result(100, "");
    }

    /**
     * status "1,1,…", product "pid,…": the rows with status 1 are chosen for checkout (is_buy), the others not.
     * {code 100, invalid: chosen rows whose period is sold out, num: chosen rows}.
     */
    private Object cartCheck(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        String[] status = req.get("status").split(",");
        String[] product = req.get("product").split(",");
        Set<String> chosen = new HashSet<>();
        for (int i = 0; i < product.length && i < status.length; i++) {
            if ("1".equals(status[i].trim())) chosen.add(product[i].trim());
        }
        int invalid = 0, num = 0;
        for (Map<String, Object> c : st.all("carts", "user_id", user.get("id"))) {
            boolean buy = chosen.contains(State.text(c.get("goods_id")));
            c.put("is_buy", buy ? 1L : 0L);
            if (!buy) continue;
            num++;
            if (!open(st, st.find("periods", "id", c.get("period_id")))) invalid++;
        }
        Map<String, Object> out = HomeArea.result(num == 0 ? 101 : 100, num == 0 ? "请选择商品" : "");
        out.put("invalid", invalid);
        out.put("num", num);
        return out;
    }

    /** Drops the chosen rows whose period is sold out (the user declined the next period). */
    private Object cartInvalid(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        st.table("carts").removeIf(c -> State.same(c.get("user_id"), user.get("id")) && State.num(c.get("is_buy")) == 1
                && !open(st, st.find("periods", "id", c.get("period_id"))));
        return HomeArea.result(100, "");
    }

    // ---- orders and payment ------------------------------------------------------------------------------------

    /**
     * POST {payType, payName balance|platform, payBank, integral (points), payMoney (coins for the outside channel),
     * userSource, ppwd, coupons "user_code_id_coupon_code,…"}, token in the URL: an order of the chosen cart rows.
     * Balance orders answer {code 100, type balance, order}; outside channels answer what their SDK is handed.
     */
    private Object createOrder(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return error(201, "请先登录");
        List<Map<String, Object>> items = new ArrayList<>();
        long total = 0;
        for (Map<String, Object> c : st.all("carts", "user_id", user.get("id"))) {
            if (State.num(c.get("is_buy")) != 1) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("cart_id", c.get("id"));
            item.put("goods_id", c.get("goods_id"));
            item.put("period_id", c.get("period_id"));
            item.put("nums", State.num(c.get("nums")));
            items.add(item);
            total += State.num(c.get("nums"));
        }
        if (items.isEmpty()) return error(101, "购物车中没有要支付的商品");
        List<Object> couponIds = new ArrayList<>();
        long deduction = 0;
        for (String pair : req.get("coupons").split(",")) {
            if (pair.trim().isEmpty()) continue;
            String id = pair.substring(0, Math.max(0, pair.indexOf('_')));
            Map<String, Object> c = st.find("coupons", "id", id);
            if (c == null || !State.same(c.get("user_id"), user.get("id")) || State.num(c.get("status")) != 0
                    || !pair.equals(id + "_" + State.text(c.get("coupon_code")))) {
                return error(104, "红包不可用");
            }
            couponIds.add(c.get("id"));
            deduction += deduction(c, total);
        }
        long payable = Math.max(0, total - deduction);
        long points = State.num(req.get("integral"));
        long external = "platform".equals(req.get("payName")) ? State.num(req.get("payMoney")) : 0;
        long balance = payable - points / 100 - external;
        if (points < 0 || points % 100 != 0 || points > State.num(user.get("point"))) return error(102, "福分不足");
        if (balance < 0) return error(103, "支付金额有误");
        if (balance > State.num(user.get("money"))) return error(103, "余额不足");
        String pwd = State.text(user.get("pay_password"));
        if (!pwd.isEmpty() && points + balance > 0 && payable > State.num(user.get("small_free"))
                && !pwd.equals(req.get("ppwd"))) {
            return error(105, "支付密码错误");
        }
        String bank = external > 0 ? req.get("payBank") : "";
        if (external > 0 && !Arrays.asList("zhifukachat", "union", "iapp", "alipay").contains(bank)) {
            return error(106, "不支持的支付方式");
        }
        long id = st.nextId("pay_orders");
        String no = "P" + (st.seededAt / 1000) + id;
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("id", id);
        order.put("order_no", no);
        order.put("user_id", user.get("id"));
        order.put("items", items);
        order.put("points", points);
        order.put("balance", balance);
        order.put("external", external);
        order.put("pay_bank", bank);
        order.put("coupons", couponIds);
        order.put("status", 0L);
        order.put("created_at", System.currentTimeMillis());
        st.table("pay_orders").add(order);

        Map<String, Object> out = HomeArea.result(100, "");
        switch (bank) {
            case "":
                out.put("type", "balance");
                out.put("order", no);
                break;
            case "zhifukachat":
                out.put("orderNo", no);
                out.put("orderName", "夺宝订单" + no);
                out.put("orderDetail", items.size() + "件商品");
                out.put("orderAmount", String.valueOf(external * 100));
                out.put("notifyUrl", BackendServer.BASE_URL + "api/pay_notify");
                out.put("channelType", "13");
                out.put("customerId", "100001");
                out.put("key", "k" + id);
                break;
            case "union":
                out.put("orderid", no);
                out.put("tn", "tn" + no);
                break;
            default: // iapp, alipay: the string their SDK is handed
                out.put("orderid", no);
                out.put("transdata", "out_trade_no=" + no + "&total_fee=" + external + "&subject=夺宝订单");
        }
        return out;
    }

    /**
     * POST {o}, token in the URL: pays a balance order with the points and balance it names. Each goods gets what
     * is left of its period (and of its limit): all (success), part (some) or nothing (fail); what was not bought
     * goes back to the balance. The buys are recorded, the red packets used, the paid rows leave the cart.
     */
    private Object payOrder(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        Map<String, Object> order = order(user, req.get("o"));
        if (order == null) return HomeArea.result(201, "订单不存在");
        if (State.num(order.get("status")) != 0) return HomeArea.result(100, "");
        long points = State.num(order.get("points")), balance = State.num(order.get("balance"));
        // an outside channel's share is never reported paid here; a balance order needs its funds still there
        if (State.num(order.get("external")) > 0 || points > State.num(user.get("point"))
                || balance > State.num(user.get("money"))) {
            order.put("status", 2L);
            return HomeArea.result(201, "支付失败");
        }
        user.put("point", State.num(user.get("point")) - points);
        user.put("money", State.num(user.get("money")) - balance);
        long now = System.currentTimeMillis();
        List<Map<String, Object>> success = new ArrayList<>(), fail = new ArrayList<>(), some = new ArrayList<>();
        long refund = 0;
        for (Object o : (List<?>) order.get("items")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> item = (Map<String, Object>) o;
            long nums = State.num(item.get("nums"));
            Map<String, Object> p = st.find("periods", "id", item.get("period_id"));
            Map<String, Object> g = st.find("goods", "id", item.get("goods_id"));
            long bought = 0;
            if (g != null && open(st, p)) {
                bought = Math.min(nums, State.num(g.get("price")) - State.num(p.get("sales")));
                long limit = State.num(g.get("limit_num"));
                if (limit > 0) bought = Math.min(bought, Math.max(0, limit - bought(user, p)));
            }
            if (bought > 0) buy(user, g, p, bought, now);
            refund += nums - bought;
            Map<String, Object> r = payRow(g, p, bought, nums, now);
            (bought == nums ? success : bought == 0 ? fail : some).add(r);
            st.table("carts").removeIf(c -> State.same(c.get("id"), item.get("cart_id")));
        }
        user.put("money", State.num(user.get("money")) + refund);
        long spent = 0;
        for (Map<String, Object> r : success) spent += State.num(r.get("nums"));
        for (Map<String, Object> r : some) spent += State.num(r.get("nums"));
        if (spent > 0) MoneyArea.log(st, user.get("id"), 1, -spent, "夺宝消费", null); // the spending record
        for (Object id : (List<?>) order.get("coupons")) {
            Map<String, Object> c = st.find("coupons", "id", id);
            if (c != null) c.put("status", 1L);
        }
        Map<String, Object> results = new LinkedHashMap<>();
        results.put("success", success);
        results.put("fail", fail);
        results.put("some", some);
        order.put("results", results);
        order.put("status", 1L);
        return HomeArea.result(100, "");
    }

    /** {o, token}: code 0 while the order is unpaid, 201 when it failed, 100 with the success, fail and some lists. */
    private Object payResult(Req req) {
        Map<String, Object> order = order(st.user(req.get("token")), req.get("o"));
        if (order == null) return HomeArea.result(201, "订单不存在");
        long status = State.num(order.get("status"));
        if (status == 0) return HomeArea.result(0, "处理中");
        if (status == 2) return HomeArea.result(201, "支付失败");
        Map<String, Object> out = HomeArea.result(100, "");
        out.putAll(castMap(order.get("results")));
        return out;
    }

    /** {pwd, token}: code 1 when pwd is the user's payment password. */
    private Object checkPpwd(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        String pwd = State.text(user.get("pay_password"));
        boolean pass = !pwd.isEmpty() && pwd.equals(req.get("pwd"));
        return HomeArea.result(pass ? 1 : 0, pass ? "" : "支付密码错误");
    }

    // ---- red packets -------------------------------------------------------------------------------------------

    /**
     * type=use: the unused amount-off and discount packets that the chosen cart rows may use, each with its
     * deduction; type=all: filter 1 unused, 2 used or expired, paged. {list: [RedPacket], totalCount}.
     */
    private Object couponList(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        boolean use = "use".equals(req.get("type"));
        long total = 0;
        for (Map<String, Object> c : st.all("carts", "user_id", user.get("id"))) {
            if (State.num(c.get("is_buy")) == 1) total += State.num(c.get("nums"));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : st.all("coupons", "user_id", user.get("id"))) {
            long status = State.num(c.get("status"));
            if (use) {
                long type = State.num(c.get("type"));
                if (status != 0 || (type != 1 && type != 2) || State.num(c.get("need")) > total
                        || (c.containsKey("end_in") && st.seededAt + State.num(c.get("end_in")) * 1000 < System.currentTimeMillis())) {
                    continue;
                }
            } else if ("1".equals(req.get("filter")) ? status != 0 : "2".equals(req.get("filter")) && status == 0) {
                continue;
            }
            Map<String, Object> row = HomeArea.pick(c, "type", "amount", "need", "name", "give", "end_time",
                    "receive_time", "range", "source", "desc", "status", "coupon_code");
            row.put("type", State.num(c.get("type")));
            row.put("status", status);
            row.put("amount", State.text(c.get("amount")));
            row.put("need", State.text(c.get("need")));
            // times as ms text; seed rows give them in seconds from the seed's load ("end_in", "receive_in")
            if (c.containsKey("end_in")) row.put("end_time", String.valueOf(st.seededAt + State.num(c.get("end_in")) * 1000));
            if (c.containsKey("receive_in")) row.put("receive_time", String.valueOf(st.seededAt + State.num(c.get("receive_in")) * 1000));
            row.put("user_code_id", State.text(c.get("id")));
            row.put("deduction", use ? deduction(c, total) : 0);
            rows.add(row);
        }
        int total2 = rows.size();
        if (!use) rows = State.page(rows, req.getInt("page", 1), req.getInt("perpage", 100));
        return HomeArea.list(rows, total2);
    }

    /** Coins a packet takes off an order of the given total: the amount (type 1) or the discount (type 2, "9" = 9折). */
    static long deduction(Map<String, Object> coupon, long total) {
        double amount = Double.parseDouble(State.text(coupon.get("amount")).isEmpty() ? "0" : State.text(coupon.get("amount")));
        if (State.num(coupon.get("type")) == 2) return total - (long) Math.ceil(total * amount / 10);
        if (State.num(coupon.get("type")) == 1 && State.num(coupon.get("need")) <= total) return Math.min(total, (long) amount);
        return 0;
    }

    // ---- helpers -----------------------------------------------------------------------------------------------

    /** Adds nums of a goods' current period to a user's cart (or to the row it has): for the cart-add and merge calls. */
    public static Map<String, Object> putInCart(State st, Object userId, Object goodsId, long nums) {
        Map<String, Object> p = HomeArea.currentPeriod(st, goodsId);
        for (Map<String, Object> c : st.all("carts", "user_id", userId)) {
            if (State.same(c.get("goods_id"), goodsId)) {
                c.put("nums", State.num(c.get("nums")) + nums);
                return c;
            }
        }
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", st.nextId("carts"));
        c.put("user_id", userId);
        c.put("goods_id", goodsId);
        c.put("period_id", p == null ? "" : p.get("id"));
        c.put("old_period_id", "");
        c.put("nums", nums);
        c.put("is_buy", 0L);
        st.table("carts").add(c);
        return c;
    }

    /** True while a period takes buys: not full, not drawn. */
    public static boolean open(State st, Map<String, Object> p) {
        if (p == null || p.containsKey("draw_in")) return false;
        Map<String, Object> g = st.find("goods", "id", p.get("goods_id"));
        return g != null && State.num(p.get("sales")) < State.num(g.get("price"));
    }

    /** Moves a row whose period is sold out on to its goods' current period, keeping the old one. */
    private void moveOn(Map<String, Object> c) {
        if (open(st, st.find("periods", "id", c.get("period_id")))) return;
        Map<String, Object> next = HomeArea.currentPeriod(st, c.get("goods_id"));
        if (next == null || !open(st, next)) return;
        c.put("old_period_id", State.text(c.get("period_id")));
        c.put("period_id", next.get("id"));
    }

    /** A cart row as the app's Cart reads it. */
    private Map<String, Object> cartRow(Map<String, Object> c) {
        Map<String, Object> g = st.find("goods", "id", c.get("goods_id"));
        if (g == null) return null;
        Map<String, Object> p = st.find("periods", "id", c.get("period_id"));
        long price = State.num(g.get("price"));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", State.num(c.get("id")));
        row.put("product_id", State.text(g.get("id")));
        row.put("period_id", State.text(c.get("period_id")));
        row.put("old_period_id", State.text(c.get("old_period_id")));
        row.put("period_number", p == null ? 0 : State.num(p.get("period_number")));
        row.put("name", State.text(g.get("name")));
        row.put("picture", State.text(g.get("picture")));
        row.put("price", String.valueOf(price));
        row.put("left_num", p == null ? 0 : Math.max(0, price - State.num(p.get("sales"))));
        row.put("limit_num", State.num(g.get("limit_num")));
        row.put("buy_unit", State.num(g.get("buy_unit")));
        row.put("nums", State.num(c.get("nums")));
        return row;
    }

    private Map<String, Object> row(Map<String, Object> user, String goodsId) {
        for (Map<String, Object> c : st.all("carts", "user_id", user.get("id"))) {
            if (State.same(c.get("goods_id"), goodsId)) return c;
        }
        return null;
    }

    private Map<String, Object> order(Map<String, Object> user, String no) {
        Map<String, Object> order = st.find("pay_orders", "order_no", no);
        return user == null || order == null || !State.same(order.get("user_id"), user.get("id")) ? null : order;
    }

    /** What a user has bought of a period so far. */
    private long bought(Map<String, Object> user, Map<String, Object> p) {
        long n = 0;
        for (Map<String, Object> b : st.all("buys", "period_id", p.get("id"))) {
            if (State.same(b.get("user_id"), user.get("id"))) n += State.num(b.get("nums"));
        }
        return n;
    }

    /** Records a buy with its codes (numbered from 10000001 in the period), and closes the period when it fills. */
    private void buy(Map<String, Object> user, Map<String, Object> g, Map<String, Object> p, long nums, long now) {
        long sales = State.num(p.get("sales"));
        List<String> codes = new ArrayList<>();
        for (long i = 1; i <= nums; i++) codes.add(String.valueOf(10000000 + sales + i));
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("id", st.nextId("buys"));
        b.put("user_id", user.get("id"));
        b.put("period_id", p.get("id"));
        b.put("goods_id", g.get("id"));
        b.put("nums", nums);
        b.put("codes", codes);
        b.put("created_at", now);
        st.table("buys").add(b);
        p.put("sales", sales + nums);
        if (sales + nums >= State.num(g.get("price"))) close(g, p, now);
    }

    /** What a buy adds to its period's draw: the last five digits of its time (ms). */
    private static long drawValue(Map<String, Object> b) {
        return State.num(b.get("created_at")) % 100000;
    }

    /** The draw rule: the sum of the buys' values over the period's shares, counted from the first code. */
    private static String luckyCode(long sum, long price) {
        return String.valueOf(10000001 + sum % Math.max(1, price));
    }

    /** The calculation page (pid): the period's buys with their values, the sum, the shares and, once full, the lucky code by the draw rule. */
    private Object computePage(Req req) {
        Map<String, Object> p = st.find("periods", "id", req.get("pid"));
        Map<String, Object> g = p == null ? null : st.find("goods", "id", p.get("goods_id"));
        if (g == null) return BackendServer.html("计算详情", List.of("该期不存在"));
        List<String> lines = new ArrayList<>();
        lines.add("(第" + State.text(p.get("period_number")) + "期)" + State.text(g.get("name")));
        long sum = 0, price = State.num(g.get("price"));
        for (Map<String, Object> b : st.all("buys", "period_id", p.get("id"))) {
            Map<String, Object> u = st.find("users", "id", b.get("user_id"));
            long value = drawValue(b);
            lines.add((u == null ? "" : State.text(u.get("nickname"))) + " 参与" + State.text(b.get("nums")) + "人次，数值：" + value);
            sum += value;
        }
        lines.add("数值之和：" + sum);
        lines.add("总需人次：" + price);
        lines.add(p.containsKey("draw_in") ? "幸运号码：" + sum + " % " + price + " + 10000001 = " + luckyCode(sum, price) : "本期尚未满员");
        return BackendServer.html("计算详情", lines);
    }

    /**
     * A full period: drawn three minutes on, its lucky code picked from the codes sold, the winner's won-goods order
     * made (announced once the draw is due); the goods' next period opens.
     */
    private void close(Map<String, Object> g, Map<String, Object> p, long now) {
        long at = (now - st.seededAt) / 1000;
        p.put("full_in", at);
        p.put("draw_in", at + 180);
        long price = State.num(g.get("price"));
        List<Map<String, Object>> buys = st.all("buys", "period_id", p.get("id"));
        long seed = 0;
        for (Map<String, Object> b : buys) seed += drawValue(b);
        String lucky = luckyCode(seed, price);
        p.put("lucky_code", lucky);
        for (Map<String, Object> b : buys) {
            if (!((List<?>) b.get("codes")).contains(lucky)) continue;
            Map<String, Object> u = st.find("users", "id", b.get("user_id"));
            p.put("uid", State.num(b.get("user_id")));
            p.put("user_name", u == null ? "" : State.text(u.get("nickname")));
            p.put("user_home_id", u == null ? "" : State.text(u.get("home_id")));
            p.put("user_avatar", u == null ? "" : State.text(u.get("avatar")));
            p.put("user_addr", u == null ? "" : State.text(u.get("livecityname")));
            long n = 0;
            for (Map<String, Object> o : buys) if (State.same(o.get("user_id"), b.get("user_id"))) n += State.num(o.get("nums"));
            p.put("user_buy_num", String.valueOf(n));
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("id", st.nextId("orders"));
            order.put("user_id", State.num(b.get("user_id")));
            order.put("period_id", p.get("id"));
            order.put("notified", 0L);
            order.put("seen", 0L);
            order.put("status", 0L);
            order.put("status_name", "等待填写收货地址");
            order.put("delivery_id", 1L);
            order.put("allow_share", 1L);
            st.table("orders").add(order);
        }
        Map<String, Object> next = new LinkedHashMap<>();
        next.put("id", st.nextId("periods"));
        next.put("goods_id", g.get("id"));
        next.put("period_number", State.num(p.get("period_number")) + 1);
        next.put("sales", 0L);
        next.put("start_in", at);
        st.table("periods").add(next);
    }

    /** A row of the payment result (PayResult): nums joined, post_nums paid. */
    private Map<String, Object> payRow(Map<String, Object> g, Map<String, Object> p, long nums, long paid, long now) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("product_id", g == null ? "" : State.text(g.get("id")));
        r.put("period_id", p == null ? "" : State.text(p.get("id")));
        r.put("period_number", p == null ? 0 : State.num(p.get("period_number")));
        r.put("name", g == null ? "" : State.text(g.get("name")));
        r.put("picture", g == null ? "" : State.text(g.get("picture")));
        r.put("nums", nums);
        r.put("post_nums", paid);
        r.put("item_buy_time", HomeArea.time(now));
        return r;
    }

    /** {code, message}: the refusal CREATE_ORDER answers (the app reads "message"). */
    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> out = HomeArea.result(code, message);
        out.put("message", message);
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object o) {
        return (Map<String, Object>) o;
    }
}
