package com.elraren.didi.server;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's area for invites, rich lists, ranking rules, points, sign-in and tasks.
 *
 * Tables:
 * - active_texts {kind, title, desc, img, link, lines [..]}: the fixed texts of the pages: kind "invite" (title, desc,
 *   banner img, link base + the user's home_id, lines = explanation), "rich_day" / "rich_month" (title img, lines),
 *   "honour" (desc), "sign" (lines = rules), "task_1" / "task_2" / "task_3" (img, lines).
 * - invites {id, user_id (who invited), user_nickname, user_avatar, code, status 0 not yet bought / 1 bought, point,
 *   invite_in (seconds from the seed's load) or invite_at ms}.
 * - honour_rules {id, icon, title, desc}.
 * - point_log {id, user_id, point ("+100" / "-50"), desc, type, current_point, created_in or created_at ms}.
 * - sign_rewards {id, days, name, icon, type (1 points, 2 coins, 3 red packet), num}; signs {id, user_id, days
 *   (days in a row), day yyyy-MM-dd, or day_in seconds from the seed's load}.
 * - tasks {task_id, type (1 new, 2 daily, 3 grow-up), v1 (grow-up tab), level, name, award, award_type, award_num,
 *   num (goal), kind (what the progress counts: manual, help, avatar, birthday, phone, address, buys, buy_today,
 *   experience, recharge)}.
 * Shared: users (point, money, experience), buys, goods, addresses, money_log (recharges: type 0, status 1),
 * coupons, commissions (MoneyArea), user_tasks {user_id, task_id, status 1 done / 2 claimed, day} (ShareArea's
 * complete_task writes the done rows; receive_reward here writes the claimed ones).
 */
public class InviteArea implements Area {

    /** The shared secret the app's sign-in request is signed with (SignBoardActivity.getSignBoardData). */
    static final String SIGN_SECRET = "SIGN_SECRET_PLACEHOLDER";

    private State st;

    @Override
    public void register(Map<String, Endpoint> e, State state) {
        st = state;
        e.put("get_invite_url", this::inviteUrl);
        e.put("get_invite_list", this::inviteList);
        e.put("get_history", this::history);
        e.put("rich_detail", this::richDetail);
        e.put("get_honour_desc", this::honourDesc);
        e.put("get_integral_list", this::integralList);
        e.put("load_sign_list_data", this::signList);
        e.put("get_sign_board_data", this::sign);
        e.put("get_grow_up_task_data", this::taskList);
        e.put("receive_reward", this::receiveReward);
    }

    // ---- invites -----------------------------------------------------------------------------------------------

    /** {source, token}: the user's invite page (Invite: title, desc, link, banner or null, instruction[]); "" when not signed in. */
    private Object inviteUrl(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return "";
        Map<String, Object> t = texts("invite");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("title", State.text(t.get("title")));
        out.put("desc", State.text(t.get("desc")));
        out.put("link", State.text(t.get("link")) + State.text(user.get("home_id")));
        out.put("banner", t.get("img") == null ? null : State.text(t.get("img")));
        out.put("instruction", lines(t));
        return out;
    }

    /** {page, perpage, token}: the users this user invited, newest first: {list: [InviteRecord]}. */
    private Object inviteList(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        List<Map<String, Object>> rows = newest(st.all("invites", "user_id", user.get("id")), "invite");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : State.page(rows, req.getInt("page", 1), req.getInt("perpage", 10))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("user_avatar", State.text(r.get("user_avatar")));
            row.put("user_nickname", State.text(r.get("user_nickname")));
            row.put("invite_time", HomeArea.time(at(r, "invite")));
            row.put("code", State.text(r.get("code")));
            row.put("status", State.num(r.get("status")));
            list.add(row);
        }
        return HomeArea.list(list, rows.size());
    }

    /** {token}: {invited_num, consume_num, points (from invites), commission (earned in all, yuan)}. */
    private Object history(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        List<Map<String, Object>> invites = st.all("invites", "user_id", user.get("id"));
        long consumed = 0, points = 0;
        for (Map<String, Object> r : invites) {
            if (State.num(r.get("status")) == 1) consumed++;
            points += State.num(r.get("point"));
        }
        BigDecimal earned = BigDecimal.ZERO;
        for (Map<String, Object> c : st.all("commissions", "user_id", user.get("id"))) {
            earned = earned.add(new BigDecimal(State.text(c.get("commission")).isEmpty() ? "0" : State.text(c.get("commission"))));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("invited_num", invites.size());
        out.put("consume_num", consumed);
        out.put("points", points);
        out.put("commission", earned.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
        return out;
    }

    // ---- rich list and ranking rules ---------------------------------------------------------------------------

    /**
     * {type day|month, token}: who spent most today (the largest single buy) or this month (the sum of buys), from
     * the buys (nums × the goods' buy_unit): {list: [LocalTyrant], desc [..], img, append: the asking user's own
     * row, or "" when they spent nothing in that time}.
     */
    private Object richDetail(Req req) {
        boolean day = !"month".equals(req.get("type"));
        String now = HomeArea.time(System.currentTimeMillis()).substring(0, day ? 10 : 7);
        Map<String, Long> spent = new LinkedHashMap<>();
        for (Map<String, Object> b : st.table("buys")) {
            if (!HomeArea.time(at(b, "created")).startsWith(now)) continue;
            Map<String, Object> g = st.find("goods", "id", b.get("goods_id"));
            long money = State.num(b.get("nums")) * Math.max(1, g == null ? 1 : State.num(g.get("buy_unit")));
            spent.merge(State.text(b.get("user_id")), money, day ? Math::max : Long::sum);
        }
        List<String> ids = new ArrayList<>(spent.keySet());
        ids.sort(Comparator.comparingLong((String id) -> -spent.get(id)).thenComparingLong(Long::parseLong));
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> row = tyrant(id, spent.get(id));
            if (row != null && list.size() < 10) list.add(row);
        }
        Map<String, Object> t = texts(day ? "rich_day" : "rich_month");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("list", list);
        out.put("desc", lines(t));
        out.put("img", State.text(t.get("img")));
        Map<String, Object> user = st.user(req.get("token"));
        Map<String, Object> own = user == null ? null : tyrant(State.text(user.get("id")), spent.get(State.text(user.get("id"))));
        out.put("append", own == null ? "" : own);
        return out;
    }

    private Map<String, Object> tyrant(String userId, Long money) {
        Map<String, Object> u = st.find("users", "id", userId);
        if (u == null || money == null) return null;
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("avatar", BackendServer.BASE_URL + "img/home_user_img_website/" + State.text(u.get("avatar")));
        row.put("username", State.text(u.get("nickname")).isEmpty() ? State.text(u.get("username")) : State.text(u.get("nickname")));
        row.put("money", money + "元");
        row.put("home_id", State.text(u.get("home_id")));
        row.put("user_id", userId);
        return row;
    }

    /** The ranking rules: {list: [HonourRule{icon, title, desc}], desc}. */
    private Object honourDesc(Req req) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : st.table("honour_rules")) list.add(HomeArea.pick(r, "icon", "title", "desc"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("list", list);
        out.put("desc", State.text(texts("honour").get("desc")));
        return out;
    }

    // ---- points ------------------------------------------------------------------------------------------------

    /** {page, region (-1 all, else the last N days), perpage, token}: the points log, newest first: {list, totalPoints}. */
    private Object integralList(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        int region = req.getInt("region", -1);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : newest(st.all("point_log", "user_id", user.get("id")), "created")) {
            if (region < 0 || at(r, "created") >= System.currentTimeMillis() - region * 86_400_000L) rows.add(r);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : State.page(rows, req.getInt("page", 1), req.getInt("perpage", 10))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", State.text(r.get("id")));
            row.put("point", State.text(r.get("point")));
            row.put("desc", State.text(r.get("desc")));
            row.put("type", State.text(r.get("type")));
            row.put("current_point", State.text(r.get("current_point")));
            row.put("user_id", State.text(r.get("user_id")));
            row.put("created_at", HomeArea.time(at(r, "created")));
            list.add(row);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("list", list);
        out.put("totalPoints", State.num(user.get("point")));
        return out;
    }

    // ---- sign-in -----------------------------------------------------------------------------------------------

    /** {token}: {continueDays, isSign (1 = signed today), content: the rules, list: the rewards by day}. */
    private Object signList(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        Map<String, Object> last = lastSign(user);
        String today = today(0);
        boolean signed = last != null && today.equals(signDay(last));
        boolean running = last != null && (signed || today(-1).equals(signDay(last)));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : st.table("sign_rewards")) {
            Map<String, Object> row = HomeArea.pick(r, "id", "days", "name", "icon", "type", "num");
            row.put("status", running && State.num(r.get("days")) <= State.num(last.get("days")) ? 1 : 0);
            list.add(row);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("continueDays", running ? State.num(last.get("days")) : 0);
        out.put("isSign", signed ? 1 : 0);
        out.put("content", lines(texts("sign")));
        out.put("list", list);
        return out;
    }

    /**
     * {token, time, deviceId, sign = md5(secret + time + deviceId + user id)}: signs the user in for today and gives
     * the reward of the day in a row: {code 100, msg: SignBoardSuccess}; 101 a bad signature, 102 no recharge yet,
     * 103 already signed today.
     */
    private Object sign(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        String expected = md5(SIGN_SECRET + req.get("time") + req.get("deviceId") + State.text(user.get("id")));
        if (!expected.equals(req.get("sign"))) return HomeArea.result(101, "签到验证失败");
        Map<String, Object> last = lastSign(user);
        if (last != null && today(0).equals(signDay(last))) return HomeArea.result(103, "今天已经签到过了");
        boolean recharged = false;
        for (Map<String, Object> m : st.all("money_log", "user_id", user.get("id"))) {
            if (State.num(m.get("type")) == 0 && State.num(m.get("status")) == 1) recharged = true;
        }
        if (!recharged) return HomeArea.result(102, "充值后再来签到吧");
        long days = last != null && today(-1).equals(signDay(last)) ? State.num(last.get("days")) + 1 : 1;
        List<Map<String, Object>> rewards = st.table("sign_rewards");
        Map<String, Object> reward = rewards.isEmpty() ? null : rewards.get((int) ((days - 1) % rewards.size()));
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("id", st.nextId("signs"));
        s.put("user_id", user.get("id"));
        s.put("days", days);
        s.put("day", today(0));
        st.table("signs").add(s);
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("days", days);
        if (reward != null) {
            give(user, State.num(reward.get("type")), State.num(reward.get("num")), "签到奖励");
            msg.putAll(HomeArea.pick(reward, "id", "icon", "name", "type"));
            msg.put("num", State.text(reward.get("num")));
        }
        Map<String, Object> out = HomeArea.result(100, "");
        out.put("msg", msg);
        return out;
    }

    private Map<String, Object> lastSign(Map<String, Object> user) {
        Map<String, Object> last = null;
        for (Map<String, Object> s : st.all("signs", "user_id", user.get("id"))) {
            if (last == null || signDay(s).compareTo(signDay(last)) >= 0) last = s;
        }
        return last;
    }

    private String signDay(Map<String, Object> s) {
        return s.containsKey("day") ? State.text(s.get("day"))
                : HomeArea.time(st.seededAt + State.num(s.get("day_in")) * 1000).substring(0, 10);
    }

    private static String today(int plusDays) {
        return HomeArea.time(System.currentTimeMillis() + plusDays * 86_400_000L).substring(0, 10);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- tasks -------------------------------------------------------------------------------------------------

    /** {type 1 new / 2 daily / 3 grow-up, v1 (grow-up tab), token}: {list: [GrowUpTaskBean], desc [..], img}. */
    private Object taskList(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        String type = req.get("type");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> t : st.all("tasks", "type", type)) {
            if ("3".equals(type) && !State.same(t.get("v1"), req.get("v1"))) continue;
            list.add(taskRow(user, t));
        }
        Map<String, Object> txt = texts("task_" + type);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("list", list);
        out.put("desc", lines(txt));
        out.put("img", State.text(txt.get("img")));
        return out;
    }

    /** {task_id, token}: gives a done task's reward once: {code 100, msg, list: the task now}; 101 not done, 102 claimed. */
    private Object receiveReward(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        Map<String, Object> t = st.find("tasks", "task_id", req.get("task_id"));
        if (t == null) return HomeArea.result(104, "任务不存在");
        long status = State.num(taskRow(user, t).get("status"));
        if (status == 0) return HomeArea.result(101, "任务还未完成");
        if (status == 2) return HomeArea.result(102, "奖励已领取");
        Map<String, Object> mark = mark(user, t);
        if (mark == null) {
            mark = new LinkedHashMap<>();
            mark.put("id", st.nextId("user_tasks"));
            mark.put("user_id", user.get("id"));
            mark.put("task_id", State.text(t.get("task_id")));
            mark.put("day", today(0));
            st.table("user_tasks").add(mark);
        }
        mark.put("status", 2L);
        give(user, State.num(t.get("award_type")), State.num(t.get("award_num")), "任务奖励：" + State.text(t.get("name")));
        Map<String, Object> out = HomeArea.result(100, "领取成功");
        out.put("list", taskRow(user, t));
        return out;
    }

    /** The user's done/claimed row of a task (today's for a daily task), or null. */
    private Map<String, Object> mark(Map<String, Object> user, Map<String, Object> t) {
        for (Map<String, Object> m : st.all("user_tasks", "user_id", user.get("id"))) {
            if (State.same(m.get("task_id"), t.get("task_id"))
                    && (State.num(t.get("type")) != 2 || today(0).equals(State.text(m.get("day"))))) return m;
        }
        return null;
    }

    private Map<String, Object> taskRow(Map<String, Object> user, Map<String, Object> t) {
        Map<String, Object> mark = mark(user, t);
        long goal = Math.max(1, State.num(t.get("num")));
        long progress = Math.min(goal, measure(user, State.text(t.get("kind")), mark));
        long status = mark != null && State.num(mark.get("status")) == 2 ? 2 : progress >= goal ? 1 : 0;
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", State.num(t.get("task_id")));
        row.put("task_id", State.text(t.get("task_id")));
        row.put("name", State.text(t.get("name")));
        row.put("type", State.num(t.get("type")));
        row.put("num", String.valueOf(goal));
        row.put("progress", String.valueOf(progress));
        row.put("status", status);
        row.put("award", State.text(t.get("award")));
        row.put("award_type", State.num(t.get("award_type")));
        row.put("award_num", State.text(t.get("award_num")));
        row.put("level", State.num(t.get("level")));
        row.put("user_id", State.num(user.get("id")));
        return row;
    }

    /** How far the user is with what a task counts. */
    private long measure(Map<String, Object> user, String kind, Map<String, Object> mark) {
        Object id = user.get("id");
        switch (kind) {
            case "avatar":
                return State.text(user.get("avatar")).isEmpty() ? 0 : 1;
            case "birthday":
                return State.text(user.get("birthday")).isEmpty() ? 0 : 1;
            case "phone":
                return State.text(user.get("phone")).isEmpty() ? 0 : 1;
            case "address":
                return st.all("addresses", "user_id", id).size();
            case "buys":
                return st.all("buys", "user_id", id).size();
            case "buy_today": {
                long n = 0;
                for (Map<String, Object> b : st.all("buys", "user_id", id)) {
                    if (HomeArea.time(at(b, "created")).startsWith(today(0))) n++;
                }
                return n;
            }
            case "experience":
                return State.num(user.get("experience"));
            case "recharge": {
                long sum = 0;
                for (Map<String, Object> m : st.all("money_log", "user_id", id)) {
                    if (State.num(m.get("type")) == 0 && State.num(m.get("status")) == 1) sum += State.num(m.get("money"));
                }
                return sum;
            }
            default: // manual: done through complete_task
                return mark == null ? 0 : 1;
        }
    }

    // ---- helpers -----------------------------------------------------------------------------------------------

    /** Gives a reward: type 1 points (logged), 2 coins, 3 a red packet worth num yuan, valid 30 days. */
    private void give(Map<String, Object> user, long type, long num, String desc) {
        if (type == 1) {
            long now = State.num(user.get("point")) + num;
            user.put("point", now);
            Map<String, Object> log = new LinkedHashMap<>();
            log.put("id", st.nextId("point_log"));
            log.put("user_id", user.get("id"));
            log.put("point", String.valueOf(num));
            log.put("desc", desc);
            log.put("type", "1");
            log.put("current_point", String.valueOf(now));
            log.put("created_at", System.currentTimeMillis());
            st.table("point_log").add(log);
        } else if (type == 2) {
            user.put("money", State.num(user.get("money")) + num);
        } else if (type == 3) {
            long since = (System.currentTimeMillis() - st.seededAt) / 1000;
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", st.nextId("coupons"));
            c.put("user_id", user.get("id"));
            c.put("coupon_code", "R" + System.currentTimeMillis());
            c.put("name", desc);
            c.put("type", 1L);
            c.put("amount", num);
            c.put("need", 0L);
            c.put("status", 0L);
            c.put("receive_in", since);
            c.put("end_in", since + 30 * 86400L);
            st.table("coupons").add(c);
        }
    }

    private Map<String, Object> texts(String kind) {
        Map<String, Object> t = st.find("active_texts", "kind", kind);
        return t == null ? new LinkedHashMap<>() : t;
    }

    private static List<String> lines(Map<String, Object> t) {
        List<String> out = new ArrayList<>();
        if (t.get("lines") instanceof List) {
            for (Object o : (List<?>) t.get("lines")) out.add(State.text(o));
        }
        return out;
    }

    /** When a row happened (ms): "<prefix>_at" in ms, else "<prefix>_in" seconds from the seed's load. */
    private long at(Map<String, Object> r, String prefix) {
        if (r.get(prefix + "_at") != null) return State.num(r.get(prefix + "_at"));
        return st.seededAt + State.num(r.get(prefix + "_in")) * 1000;
    }

    private List<Map<String, Object>> newest(List<Map<String, Object>> rows, String prefix) {
        List<Map<String, Object>> out = new ArrayList<>(rows);
        out.sort(Comparator.comparingLong((Map<String, Object> r) -> -at(r, prefix)));
        return out;
    }
}
