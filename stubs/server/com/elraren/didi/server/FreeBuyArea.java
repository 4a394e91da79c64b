package com.elraren.didi.server;

import static com.elraren.didi.server.HomeArea.list;
import static com.elraren.didi.server.HomeArea.result;
import static com.elraren.didi.server.HomeArea.time;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The backend stand-in's area for zero-buy goods, codes and draws.
 *
 * Tables:
 * - free_goods {id, name, brief, price, picture, images: [names of the big pictures]}
 * - free_periods {id, goods_id, period_number, start_in, end_in (seconds from the seed's load)}; once its end is
 *   past a period is drawn when next read: "drawn" 1, and when it had codes the winner "winner_id" and "lucky_code".
 *   A seed row may carry its draw already.
 * - free_codes {id, period_id, user_id, code, pay_type (1 join, 2 share, 3 invite, 4 points), pay_bank, time}
 * - free_invites {id, period_id, inviter_id, user_id (the friend who registered), code, time}
 * - free_results {user_id, period_id, code (100 = done), msg}: the last join/share/exchange of a user in a period,
 *   which FREE_BUY_BUY_RESULT answers.
 */
public class FreeBuyArea implements Area {

    /** The points one exchanged code costs. */
    static final int POINTS_FOR_CODE = 30;
    /** The first code of a period. */
    static final long FIRST_CODE = 10000001L;

    private State st;

    @Override
    public void register(Map<String, Endpoint> e, State state) {
        st = state;
        e.put("free_buy_product_list", this::productList);
        e.put("free_buy_period_list", this::periodList);
        e.put("free_buy_product_info", this::productInfo);
        e.put("free_buy_period_info", this::periodInfo);
        e.put("free_buy_product_images", this::productImages);
        e.put("free_buy_my_codes", this::myCodes);
        e.put("free_buy_buy", this::buy);
        e.put("free_buy_buy_result", this::buyResult);
        e.put("free_buy_invite_list", this::inviteList);
        e.put("h5/zero_buy_text_img", req -> GoodsArea.textImg(st.find("free_goods", "id", req.get("id")), "images", "home_img_website_of_zero_buy_big/"));
    }

    // ---- lists -------------------------------------------------------------------------------------------------

    /**
     * The periods not yet ended (running ones first, by end; then not-started ones, by start), paged:
     * {list: [ZeroBuy], phone (1 = the token's user has a phone), address (1 = has an address)}.
     */
    private Object productList(Req req) {
        List<Map<String, Object>> open = new ArrayList<>();
        for (Map<String, Object> p : st.table("free_periods")) {
            if (now() < endAt(p)) open.add(p);
        }
        open.sort(Comparator.comparingInt((Map<String, Object> p) -> started(p) ? 0 : 1)
                .thenComparingLong(p -> started(p) ? endAt(p) : startAt(p)).thenComparingLong(p -> State.num(p.get("id"))));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : State.page(open, req.getInt("page", 1), req.getInt("perpage", 10))) {
            Map<String, Object> row = row(p);
            if (row != null) rows.add(row);
        }
        Map<String, Object> user = st.user(req.get("token"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("list", rows);
        out.put("phone", user != null && !State.text(user.get("phone")).isEmpty() ? 1 : 0);
        out.put("address", user != null && !st.all("addresses", "user_id", user.get("id")).isEmpty() ? 1 : 0);
        return out;
    }

    /** The ended periods, drawn, latest end first, paged: {list: [ZeroBuy with the winner]}. */
    private Object periodList(Req req) {
        List<Map<String, Object>> ended = new ArrayList<>();
        for (Map<String, Object> p : st.table("free_periods")) {
            if (now() >= endAt(p)) ended.add(p);
        }
        ended.sort(Comparator.comparingLong((Map<String, Object> p) -> -endAt(p)).thenComparingLong(p -> -State.num(p.get("id"))));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : State.page(ended, req.getInt("page", 1), req.getInt("perpage", 10))) {
            Map<String, Object> row = row(p);
            if (row != null) rows.add(row);
        }
        return list(rows, ended.size());
    }

    // ---- detail ------------------------------------------------------------------------------------------------

    /** The goods' open period (else its latest) as ZeroBuyInfo, with the token's user's codes in is_buy; {} when unknown. */
    private Object productInfo(Req req) {
        Map<String, Object> best = null;
        for (Map<String, Object> p : st.all("free_periods", "goods_id", req.get("id"))) {
            if (best == null || rank(p) > rank(best)) best = p;
        }
        return best == null ? new LinkedHashMap<>() : info(best, st.user(req.get("token")));
    }

    /** A period as ZeroBuyInfo (drawn when its end is past); {} when unknown. */
    private Object periodInfo(Req req) {
        Map<String, Object> p = st.find("free_periods", "id", req.get("id"));
        return p == null ? new LinkedHashMap<>() : info(p, st.user(req.get("token")));
    }

    /** The goods' big pictures: {list: [names]}. */
    private Object productImages(Req req) {
        Map<String, Object> g = st.find("free_goods", "id", req.get("id"));
        List<String> names = new ArrayList<>();
        if (g != null && g.get("images") instanceof List) {
            for (Object n : (List<?>) g.get("images")) names.add(State.text(n));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("list", names);
        return out;
    }

    // ---- codes -------------------------------------------------------------------------------------------------

    /** The token's user's codes in a period: {list: [{code}], end_time (the draw), invite_num (friends who gave a code)}. */
    private Object myCodes(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return result(201, "请先登录");
        Map<String, Object> p = st.find("free_periods", "id", req.get("id"));
        if (p == null) return result(202, "活动不存在");
        List<Map<String, Object>> codes = new ArrayList<>();
        for (Map<String, Object> c : codesOf(p, user)) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("code", State.text(c.get("code")));
            codes.add(row);
        }
        int invites = 0;
        for (Map<String, Object> i : st.all("free_invites", "period_id", p.get("id"))) {
            if (State.same(i.get("inviter_id"), user.get("id"))) invites++;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("list", codes);
        out.put("end_time", time(endAt(p)));
        out.put("invite_num", invites);
        return out;
    }

    /**
     * Joins a running period or earns one more code in it: payType 1 join (once; a phone and an address needed),
     * 2 share (payBank 1 Moments or 2 QZone, once each, after joining), 4 exchange 30 points (after joining).
     * The outcome is kept for FREE_BUY_BUY_RESULT; the app reads nothing of this answer.
     */
    private Object buy(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return result(201, "请先登录");
        Map<String, Object> p = st.find("free_periods", "id", req.get("id"));
        String refusal = refusal(p, user, req.get("payType"), req.get("payBank"));
        Map<String, Object> outcome;
        if (refusal != null) {
            outcome = result(203, refusal);
        } else {
            String payType = req.get("payType");
            if ("4".equals(payType)) user.put("point", State.num(user.get("point")) - POINTS_FOR_CODE);
            Map<String, Object> c = addCode(p, user, Integer.parseInt(payType), req.get("payBank"));
            outcome = result(100, "获得夺宝号码：" + c.get("code"));
        }
        if (p != null) {
            Map<String, Object> kept = null;
            for (Map<String, Object> r : st.all("free_results", "period_id", p.get("id"))) {
                if (State.same(r.get("user_id"), user.get("id"))) kept = r;
            }
            if (kept == null) {
                kept = new LinkedHashMap<>();
                kept.put("user_id", user.get("id"));
                kept.put("period_id", p.get("id"));
                st.table("free_results").add(kept);
            }
            kept.put("code", outcome.get("code"));
            kept.put("msg", outcome.get("msg"));
        }
        return outcome;
    }

    /** Why a join/share/exchange is refused, or null. */
    private String refusal(Map<String, Object> p, Map<String, Object> user, String payType, String payBank) {
        if (p == null) return "活动不存在";
        if (!started(p)) return "活动尚未开始";
        if (now() >= endAt(p)) return "活动已结束";
        List<Map<String, Object>> mine = codesOf(p, user);
        boolean joined = false;
        for (Map<String, Object> c : mine) {
            if (State.num(c.get("pay_type")) == 1) joined = true;
        }
        switch (payType) {
            case "1":
                if (joined) return "您已参与本期0元夺宝";
                if (State.text(user.get("phone")).isEmpty()) return "需绑定手机号才能参与活动";
                if (st.all("addresses", "user_id", user.get("id")).isEmpty()) return "需填写收货地址才能参与活动";
                return null;
            case "2":
                if (!joined) return "请先参与本期0元夺宝";
                if (!"1".equals(payBank) && !"2".equals(payBank)) return "分享平台错误";
                for (Map<String, Object> c : mine) {
                    if (State.num(c.get("pay_type")) == 2 && State.same(c.get("pay_bank"), payBank)) return "您已通过该平台分享获得过夺宝号码";
                }
                return null;
            case "4":
                if (!joined) return "请先参与本期0元夺宝";
                if (State.num(user.get("point")) < POINTS_FOR_CODE) return "您的福分不足";
                return null;
            default:
                return "参与方式错误";
        }
    }

    /** The outcome of the token's user's last join/share/exchange in the period: {code (100 = done), msg}. */
    private Object buyResult(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return result(201, "请先登录");
        for (Map<String, Object> r : st.all("free_results", "period_id", req.get("id"))) {
            if (State.same(r.get("user_id"), user.get("id"))) return result((int) State.num(r.get("code")), State.text(r.get("msg")));
        }
        return result(202, "没有参与记录");
    }

    /** The friends who registered through the token's user's share of a period, newest first, paged: {list: [InviteRecord]}. */
    private Object inviteList(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return result(201, "请先登录");
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> i : st.all("free_invites", "period_id", req.get("pid"))) {
            if (State.same(i.get("inviter_id"), user.get("id"))) mine.add(i);
        }
        mine.sort(Comparator.comparing((Map<String, Object> i) -> State.text(i.get("time"))).reversed());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> i : State.page(mine, req.getInt("page", 1), req.getInt("perpage", 10))) {
            Map<String, Object> friend = st.find("users", "id", i.get("user_id"));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("user_avatar", friend == null ? "" : State.text(friend.get("avatar")));
            row.put("user_nickname", friend == null ? "" : State.text(friend.get("nickname")));
            row.put("invite_time", State.text(i.get("time")));
            row.put("code", State.text(i.get("code")));
            row.put("status", 1);
            rows.add(row);
        }
        return list(rows, mine.size());
    }

    // ---- helpers -----------------------------------------------------------------------------------------------

    private long now() {
        return System.currentTimeMillis();
    }

    private long startAt(Map<String, Object> p) {
        return st.seededAt + State.num(p.get("start_in")) * 1000;
    }

    private long endAt(Map<String, Object> p) {
        return st.seededAt + State.num(p.get("end_in")) * 1000;
    }

    private boolean started(Map<String, Object> p) {
        return now() >= startAt(p);
    }

    /** Whole seconds from now until the time (0 when past). */
    private long secondsUntil(long at) {
        long ms = at - now();
        return ms <= 0 ? 0 : (ms + 999) / 1000;
    }

    /** The user's codes in a period, in the order given. */
    private List<Map<String, Object>> codesOf(Map<String, Object> p, Map<String, Object> user) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : st.all("free_codes", "period_id", p.get("id"))) {
            if (State.same(c.get("user_id"), user.get("id"))) out.add(c);
        }
        return out;
    }

    /** Orders a goods' periods: open ones before ended ones, then by number. */
    private long rank(Map<String, Object> p) {
        return (now() < endAt(p) ? 1_000_000L : 0) + State.num(p.get("period_number"));
    }

    /** Hands the user the period's next code. */
    private Map<String, Object> addCode(Map<String, Object> p, Map<String, Object> user, int payType, String payBank) {
        long code = FIRST_CODE - 1;
        for (Map<String, Object> c : st.all("free_codes", "period_id", p.get("id"))) code = Math.max(code, State.num(c.get("code")));
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", st.nextId("free_codes"));
        c.put("period_id", p.get("id"));
        c.put("user_id", user.get("id"));
        c.put("code", String.valueOf(code + 1));
        c.put("pay_type", (long) payType);
        c.put("pay_bank", payBank);
        c.put("time", time(now()));
        st.table("free_codes").add(c);
        return c;
    }

    /**
     * Draws an ended period once: the winner is the holder of the code at (sum of all codes) mod (number of codes)
     * in the order they were handed out; a period without codes ends without a winner.
     */
    private void drawIfDue(Map<String, Object> p) {
        if (now() < endAt(p) || State.num(p.get("drawn")) == 1) return;
        List<Map<String, Object>> codes = st.all("free_codes", "period_id", p.get("id"));
        if (!codes.isEmpty()) {
            long sum = 0;
            for (Map<String, Object> c : codes) sum += State.num(c.get("code"));
            Map<String, Object> lucky = codes.get((int) Math.floorMod(sum, (long) codes.size()));
            p.put("winner_id", lucky.get("user_id"));
            p.put("lucky_code", State.text(lucky.get("code")));
        }
        p.put("drawn", 1L);
    }

    /** Number of users who joined the period. */
    private long joined(Map<String, Object> p) {
        long n = 0;
        for (Map<String, Object> c : st.all("free_codes", "period_id", p.get("id"))) {
            if (State.num(c.get("pay_type")) == 1) n++;
        }
        return n;
    }

    /**
     * A period as ZeroBuy reads it: goods_status 1 not started (left_time until the start), 2 running (until the end),
     * 3 ended (0, with the winner once drawn). Null when its goods is missing.
     */
    private Map<String, Object> row(Map<String, Object> p) {
        Map<String, Object> g = st.find("free_goods", "id", p.get("goods_id"));
        if (g == null) return null;
        drawIfDue(p);
        boolean ended = now() >= endAt(p);
        int status = ended ? 3 : started(p) ? 2 : 1;
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("start_time", new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(startAt(p))));
        row.put("goods_status", status);
        row.put("left_time", status == 1 ? secondsUntil(startAt(p)) : secondsUntil(endAt(p)));
        row.put("goods_id", State.text(g.get("id")));
        row.put("period_id", State.text(p.get("id")));
        row.put("goods_name", State.text(g.get("name")));
        row.put("goods_brief", State.text(g.get("brief")));
        row.put("price", State.text(g.get("price")));
        row.put("sales_num", String.valueOf(joined(p)));
        row.put("goods_picture", State.text(g.get("picture")));
        Map<String, Object> winner = ended ? st.find("users", "id", p.get("winner_id")) : null;
        row.put("lucky_code", winner == null ? "" : State.text(p.get("lucky_code")));
        row.put("user_name", winner == null ? "" : State.text(winner.get("nickname")));
        row.put("user_home_id", winner == null ? "" : State.text(winner.get("home_id")));
        row.put("user_avatar", winner == null ? "" : State.text(winner.get("avatar")));
        row.put("user_addr", winner == null ? "" : place(winner));
        row.put("raff_time", ended ? time(endAt(p)) : "");
        row.put("user_id", winner == null ? "" : State.text(winner.get("id")));
        return row;
    }

    /** The detail: a row plus desc (the picture-and-text page) and is_buy (1 when the asking user has joined the period). */
    private Object info(Map<String, Object> p, Map<String, Object> user) {
        Map<String, Object> row = row(p);
        if (row == null) return new LinkedHashMap<>();
        row.put("desc", BackendServer.BASE_URL + "h5/zero_buy_desc?id=" + State.text(p.get("goods_id")));
        int joins = 0;
        if (user != null) {
            for (Map<String, Object> c : codesOf(p, user)) {
                if (State.num(c.get("pay_type")) == 1) joins++;
            }
        }
        row.put("is_buy", joins);
        return row;
    }

    /** Where a winner is from: the province and city of their default (else first) address. */
    private String place(Map<String, Object> user) {
        Map<String, Object> best = null;
        for (Map<String, Object> a : st.all("addresses", "user_id", user.get("id"))) {
            if (best == null || State.num(a.get("default_address_status")) == 1) best = a;
        }
        return best == null ? "未知" : State.text(best.get("provName")) + State.text(best.get("cityName"));
    }
}
