package com.elraren.didi.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's area for balance, recharge, money log, transfers, commission withdrawals, red packets.
 *
 * Tables: money_log (user_id, type 0 recharge / 1 spend / 2 transfer, money signed, payment, status, to_account,
 * time_in seconds from the seed's load or at ms), recharges (online recharge orders: order_no, user_id, money,
 * channel, status 0 waiting / 1 paid), recharge_cards (card, password, money, used_by 0 = unused), commissions
 * (user_id earning, user_nickname, user_avatar, money, commission, time), mentions (withdrawal applications),
 * coupons (red packets: user_id, coupon_code, type 1 amount off / 2 discount / 3 exchange, amount, need, give,
 * status 0 unused / 1 used / 2, 3 expired, receive_in, end_in). Money and points of a user: users.money, users.point;
 * commission: users.commission (yuan, text).
 */
public class MoneyArea implements Area {

    private State st;

    @Override
    public void register(Map<String, Endpoint> e, State state) {
        st = state;
        e.put("get_money_log", this::moneyLog);
        e.put("recharge_for_card", this::rechargeForCard);
        e.put("recharge_transfer", this::transfer);
        e.put("get_mention_list", this::mentionList);
        e.put("get_mention_apply", this::mentionApply);
        e.put("mention_recharge", this::mentionRecharge);
        e.put("get_commission_list", this::commissionList);
        e.put("usercoupons_exchange", this::couponsExchange);
        // CHECK_PPWD (the transfer's payment password check) is the cart area's.
        // The checkout's usable packets (type=use) come from the cart area, which works out their deductions.
        final Endpoint coupons = e.get("get_usercoupons_list");
        e.put("get_usercoupons_list", req -> "use".equals(req.get("type")) && coupons != null ? coupons.answer(req) : couponsList(req));
        // Recharge orders are made and checked here; other orders go on to the cart area's endpoints.
        final Endpoint order = e.get("create_order");
        e.put("create_order", req -> "recharge".equals(req.get("payType")) ? rechargeOrder(req)
                : order != null ? order.answer(req) : createFail("订单类型错误"));
        final Endpoint result = e.get("recharge_result");
        e.put("recharge_result", req -> {
            Map<String, Object> r = st.find("recharges", "order_no", req.get("o"));
            if (r == null && result != null) return result.answer(req);
            return rechargeResult(req, r);
        });
    }

    // ---- recharge ----------------------------------------------------------------------------------------------

    /** POST {payType=recharge, payBank (a pay channel's sdk_type), payMoney 1..5000}: a waiting recharge order and what its channel's SDK needs. */
    private Object rechargeOrder(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return createFail("请先登录");
        Map<String, Object> channel = st.find("pay_channels", "sdk_type", req.get("payBank"));
        if (channel == null) return createFail("请选择支付方式");
        long money = State.num(req.get("payMoney"));
        if (money < 1 || money > 5000 || !String.valueOf(money).equals(req.get("payMoney"))) return createFail("充值金额应为1至5000的整数");
        long limit = State.num(channel.get("sdk_limit"));
        if (limit > 0 && money > limit) return createFail(State.text(channel.get("sdk_limit_title")));
        String no = "R" + (System.currentTimeMillis() % 100_000_000L) + st.nextId("recharges");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", st.nextId("recharges"));
        row.put("order_no", no);
        row.put("user_id", user.get("id"));
        row.put("money", money);
        row.put("channel", State.text(channel.get("sdk_name")));
        row.put("status", 0L);
        row.put("at", System.currentTimeMillis());
        st.table("recharges").add(row);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", 100);
        out.put("orderid", no);
        String bank = req.get("payBank");
        if ("iapp".equals(bank) || "alipay".equals(bank)) {
            out.put("transdata", "transid=" + no + "&money=" + money);
        } else if ("union".equals(bank)) {
            out.put("tn", "TN" + no);
        } else if ("zhifukachat".equals(bank)) {
            out.put("orderNo", no);
            out.put("orderName", "夺宝币充值");
            out.put("orderDetail", "充值" + money + "夺宝币");
            out.put("orderAmount", String.valueOf(money * 100));
            out.put("notifyUrl", BackendServer.BASE_URL + "api/recharge_result");
            out.put("channelType", "13");
            out.put("customerId", "C" + user.get("id"));
            out.put("key", "K" + no);
        }
        return out;
    }

    private static Map<String, Object> createFail(String message) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", 101);
        out.put("message", message);
        return out;
    }

    /**
     * {o, token}: asked after the channel's SDK reported the payment made (the channel's notice stands in for
     * it): the waiting order is paid once, the balance rises; {url, order} when paid, else {code, msg} without url.
     */
    private Object rechargeResult(Req req, Map<String, Object> r) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        if (r == null) {
            // a cart order paid through a channel: its number goes on to the cart area's PAY_ORDER and PAY_RESULT
            Map<String, Object> p = st.find("pay_orders", "order_no", req.get("o"));
            if (p == null || !State.same(p.get("user_id"), user.get("id"))) return HomeArea.result(202, "订单不存在");
            Map<String, Object> out = HomeArea.result(100, "");
            out.put("url", BackendServer.BASE_URL + "h5/pay_result?o=" + p.get("order_no"));
            out.put("order", State.text(p.get("order_no")));
            return out;
        }
        if (!State.same(r.get("user_id"), user.get("id"))) return HomeArea.result(202, "订单不存在");
        if (State.num(r.get("status")) == 0) {
            r.put("status", 1L);
            addMoney(user, State.num(r.get("money")));
            log(st, user.get("id"), 0, State.num(r.get("money")), State.text(r.get("channel")), null);
        }
        Map<String, Object> out = HomeArea.result(100, "充值成功");
        out.put("url", BackendServer.BASE_URL + "h5/recharge_result?o=" + r.get("order_no"));
        out.put("order", State.text(r.get("order_no")));
        return out;
    }

    /** {card, password, token}: an unused card with that password raises the balance by its value; code 100. */
    private Object rechargeForCard(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        Map<String, Object> card = st.find("recharge_cards", "card", req.get("card").trim());
        if (card == null || !State.same(card.get("password"), req.get("password").trim())) {
            return HomeArea.result(101, "卡号或密码错误");
        }
        if (State.num(card.get("used_by")) != 0) return HomeArea.result(102, "该充值卡已使用");
        card.put("used_by", user.get("id"));
        long money = State.num(card.get("money"));
        addMoney(user, money);
        log(st, user.get("id"), 0, money, "充值卡充值", null);
        return HomeArea.result(100, "充值成功");
    }

    // ---- money log and transfers -------------------------------------------------------------------------------

    /**
     * {page, perpage, type 0 recharge / 1 spend / 2 transfer, region 0 all / 1 today / 2 week / 3 month / 4 three
     * months, token}: {list: [MyAccountDetails], totalMoney} (type 2: totalInMoney, totalOutMoney), newest first.
     */
    private Object moneyLog(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        int type = req.getInt("type", 0);
        long since = since(req.getInt("region", 0));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : st.all("money_log", "user_id", user.get("id"))) {
            if (State.num(r.get("type")) == type && at(r) >= since) rows.add(r);
        }
        rows.sort(Comparator.comparingLong((Map<String, Object> r) -> -at(r)));
        long in = 0, out = 0;
        for (Map<String, Object> r : rows) {
            long m = State.num(r.get("money"));
            if (m >= 0) in += m; else out -= m;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : State.page(rows, req.getInt("page", 1), req.getInt("perpage", 10))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("pay_time", HomeArea.time(at(r)));
            row.put("money", State.text(r.get("money")));
            row.put("payment", State.text(r.get("payment")));
            row.put("status", State.text(r.get("status")));
            row.put("to_account", State.text(r.get("to_account")));
            list.add(row);
        }
        Map<String, Object> answer = HomeArea.list(list, rows.size());
        if (type == 2) {
            answer.put("totalInMoney", String.valueOf(in));
            answer.put("totalOutMoney", String.valueOf(out));
        } else {
            answer.put("totalMoney", String.valueOf(type == 1 ? out : in));
        }
        return answer;
    }

    /**
     * {account = amount, username = recipient phone or e-mail, comment, paypwd, token}: moves whole coins to
     * another user when the payment password is right; code 100.
     */
    private Object transfer(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        String ppwd = State.text(user.get("pay_password"));
        if (ppwd.isEmpty()) return HomeArea.result(102, "请先设置支付密码");
        if (!ppwd.equals(req.get("paypwd"))) return HomeArea.result(103, "支付密码错误");
        long amount = State.num(req.get("account"));
        if (amount < 1 || !String.valueOf(amount).equals(req.get("account"))) return HomeArea.result(104, "转账金额有误");
        if (amount > State.num(user.get("money"))) return HomeArea.result(105, "账户余额不足");
        String name = req.get("username").trim();
        Map<String, Object> to = name.isEmpty() ? null : st.find("users", "phone", name);
        if (to == null && !name.isEmpty()) to = st.find("users", "email", name);
        if (to == null) return HomeArea.result(106, "收款账号不存在");
        if (State.same(to.get("id"), user.get("id"))) return HomeArea.result(107, "不能转账给自己");
        addMoney(user, -amount);
        addMoney(to, amount);
        log(st, user.get("id"), 2, -amount, "转出", name);
        log(st, to.get("id"), 2, amount, "转入", account(user));
        return HomeArea.result(100, "转账成功");
    }

    // ---- commission ----------------------------------------------------------------------------------------------

    /** {page, perpage, token}: the commission earned from invited users, newest first: {list: [Commission]}. */
    private Object commissionList(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        List<Map<String, Object>> rows = newest(st.all("commissions", "user_id", user.get("id")));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : State.page(rows, req.getInt("page", 1), req.getInt("perpage", 10))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("user_avatar", State.text(r.get("user_avatar")));
            row.put("user_nickname", State.text(r.get("user_nickname")));
            row.put("created_time", HomeArea.time(at(r)));
            row.put("money", State.text(r.get("money")));
            row.put("commission", State.text(r.get("commission")));
            list.add(row);
        }
        return HomeArea.list(list, rows.size());
    }

    /** {page, perpage, token}: the user's withdrawal applications, newest first: {list: [WithdrawalRecord]}. */
    private Object mentionList(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        List<Map<String, Object>> rows = newest(st.all("mentions", "user_id", user.get("id")));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : State.page(rows, req.getInt("page", 1), req.getInt("perpage", 10))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("money", State.text(r.get("money")));
            row.put("apply_time", String.valueOf(at(r)));
            row.put("statusText", State.text(r.get("statusText")));
            list.add(row);
        }
        return HomeArea.list(list, rows.size());
    }

    /** {money ≥ 100 whole yuan, account (holder), bank, branch, bank_number, phone, token}: error 0 when applied. */
    private Object mentionApply(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return error(1, "请先登录");
        long money = State.num(req.get("money"));
        if (money < 100 || !String.valueOf(money).equals(req.get("money"))) return error(2, "提现金额应大于100");
        for (String k : new String[]{"account", "bank", "branch", "bank_number", "phone"}) {
            if (req.get(k).trim().isEmpty()) return error(3, "请填写完整的银行卡信息");
        }
        if (!req.get("phone").matches("1\\d{10}")) return error(3, "联系电话有误");
        BigDecimal left = commission(user).subtract(BigDecimal.valueOf(money));
        if (left.signum() < 0) return error(4, "佣金余额不足");
        user.put("commission", yuan(left));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", st.nextId("mentions"));
        row.put("user_id", user.get("id"));
        row.put("money", money);
        for (String k : new String[]{"account", "bank", "branch", "bank_number", "phone"}) row.put(k, req.get(k).trim());
        row.put("status", 0L);
        row.put("statusText", "审核中");
        row.put("at", System.currentTimeMillis());
        st.table("mentions").add(row);
        return error(0, "提现申请已提交，请等待审核");
    }

    /** {price ≥ 1 whole yuan, token, source}: commission into the balance, one coin a yuan; error 0. */
    private Object mentionRecharge(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return error(1, "请先登录");
        long price = State.num(req.get("price"));
        if (price < 1 || !String.valueOf(price).equals(req.get("price"))) return error(2, "转入金额有误");
        BigDecimal left = commission(user).subtract(BigDecimal.valueOf(price));
        if (left.signum() < 0) return error(4, "佣金余额不足");
        user.put("commission", yuan(left));
        addMoney(user, price);
        log(st, user.get("id"), 0, price, "佣金转入", null);
        return error(0, "转入成功");
    }

    // ---- red packets ---------------------------------------------------------------------------------------------

    /**
     * {type=all (my red packets) with filter 1 unused, 2 used or expired (an unused packet past its end counts as
     * expired); page, perpage, token}: {list: [RedPacket]}, newest first. (type=use without the cart area: the
     * unused, unexpired amount-off and discount packets.)
     */
    private Object couponsList(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        boolean use = "use".equals(req.get("type"));
        String filter = req.get("filter");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : st.all("coupons", "user_id", user.get("id"))) {
            int status = status(c);
            if (use ? status != 0 || State.num(c.get("type")) == 3
                    : "1".equals(filter) ? status != 0 : "2".equals(filter) && status == 0) continue;
            rows.add(c);
        }
        rows.sort(Comparator.comparingLong((Map<String, Object> c) -> -time(c, "receive")));
        if (!req.get("page").isEmpty()) rows = State.page(rows, req.getInt("page", 1), req.getInt("perpage", 10));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : rows) {
            Map<String, Object> row = HomeArea.pick(c, "type", "amount", "need", "name", "give", "range", "source", "desc", "coupon_code", "deduction");
            row.put("end_time", String.valueOf(time(c, "end")));
            row.put("receive_time", String.valueOf(time(c, "receive")));
            row.put("status", status(c));
            row.put("user_code_id", State.text(c.get("id")));
            list.add(row);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("list", list);
        return out;
    }

    /** POST {user_code_id, coupon_code}, ?token: an unused exchange packet turns into points or coins; code 0. */
    private Object couponsExchange(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        Map<String, Object> c = st.find("coupons", "id", req.get("user_code_id"));
        if (c == null || !State.same(c.get("user_id"), user.get("id")) || !State.same(c.get("coupon_code"), req.get("coupon_code"))) {
            return HomeArea.result(101, "红包不存在");
        }
        if (State.num(c.get("type")) != 3) return HomeArea.result(102, "该红包不能兑换");
        int status = status(c);
        if (status == 1) return HomeArea.result(103, "该红包已兑换");
        if (status != 0) return HomeArea.result(104, "该红包已过期");
        long amount = State.num(c.get("amount"));
        if ("point".equals(c.get("give"))) {
            user.put("point", State.num(user.get("point")) + amount);
        } else if ("money".equals(c.get("give"))) {
            addMoney(user, amount);
            log(st, user.get("id"), 0, amount, "红包兑换", null);
        } else {
            return HomeArea.result(102, "该红包不能兑换");
        }
        c.put("status", 1L);
        return HomeArea.result(0, "兑换成功");
    }

    // ---- helpers -------------------------------------------------------------------------------------------------

    /** Records a line of a user's money log (type 0 recharge, 1 spend, 2 transfer; money signed): for the other areas too. */
    public static void log(State st, Object userId, int type, long money, String payment, String toAccount) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", st.nextId("money_log"));
        row.put("user_id", userId);
        row.put("type", (long) type);
        row.put("money", money);
        row.put("payment", payment);
        row.put("status", "1");
        if (toAccount != null) row.put("to_account", toAccount);
        row.put("at", System.currentTimeMillis());
        st.table("money_log").add(row);
    }

    private static void addMoney(Map<String, Object> user, long delta) {
        user.put("money", State.num(user.get("money")) + delta);
    }

    private static String account(Map<String, Object> user) {
        String phone = State.text(user.get("phone"));
        return phone.isEmpty() ? State.text(user.get("email")) : phone;
    }

    /** When a row happened (ms): "at", or "time_in"/"created_in" seconds from the seed's load. */
    private long at(Map<String, Object> r) {
        if (r.containsKey("at")) return State.num(r.get("at"));
        Object in = r.containsKey("time_in") ? r.get("time_in") : r.get("created_in");
        return st.seededAt + State.num(in) * 1000;
    }

    /** A packet's "receive" or "end" time (ms), from "<name>_in" seconds relative to the seed's load. */
    private long time(Map<String, Object> c, String name) {
        return st.seededAt + State.num(c.get(name + "_in")) * 1000;
    }

    /** A packet's status, 2 once its end time has passed while unused. */
    private int status(Map<String, Object> c) {
        int status = (int) State.num(c.get("status"));
        return status == 0 && time(c, "end") < System.currentTimeMillis() ? 2 : status;
    }

    private List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
        rows.sort(Comparator.comparingLong((Map<String, Object> r) -> -at(r)));
        return rows;
    }

    /** The start (ms) of a time filter: 0 all, 1 today, 2 the last week, 3 the last month, 4 the last three months. */
    private static long since(int region) {
        long now = System.currentTimeMillis();
        switch (region) {
            case 1:
                return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            case 2:
                return now - 7L * 86_400_000;
            case 3:
                return now - 30L * 86_400_000;
            case 4:
                return now - 90L * 86_400_000;
            default:
                return Long.MIN_VALUE;
        }
    }

    private static BigDecimal commission(Map<String, Object> user) {
        try {
            return new BigDecimal(State.text(user.get("commission")).isEmpty() ? "0" : State.text(user.get("commission")));
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** Yuan as the app shows them: "12" or "12.50". */
    private static String yuan(BigDecimal v) {
        return v.stripTrailingZeros().scale() <= 0 ? v.setScale(0, RoundingMode.DOWN).toPlainString() : v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** {error, msg}: the commission calls' answer (error 0 = done). */
    private static Map<String, Object> error(int error, String msg) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("error", error);
        out.put("msg", msg);
        return out;
    }
}
