package com.elraren.didi.server;

import static com.elraren.didi.server.HomeArea.pick;
import static com.elraren.didi.server.HomeArea.result;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

/**
 * The backend stand-in's area for accounts: login, register, codes, passwords, bindings.
 *
 * Tables: users (id, home_id, username, nickname, email, phone, password, avatar, level ...); sessions
 * (token → user_id; a third-party login not yet bound to an account holds openid, thirdtype, nickname, headimg
 * instead of user_id); codes (account, type, code, used: the codes "sent" by SMS or e-mail, the newest unused one
 * counts; a test reads it here as a user reads the message); third_accounts (user_id, openid, thirdtype).
 */
public class UserArea implements Area {

    static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /** The code type of the forgot-password codes (the app's own types are numbers). */
    static final String FIND = "find";

    private State st;

    @Override
    public void register(Map<String, Endpoint> e, State state) {
        st = state;
        e.put("user_login", this::login);
        e.put("user_register", this::register);
        e.put("check_account", r -> state(account(r.get("account")) != null));
        e.put("check_phone", r -> state(st.find("users", "phone", r.get("phone")) != null));
        e.put("app_send_code", this::sendCode);
        e.put("check_code", r -> state(codeOk(st, r.get("account"), r.get("type"), r.get("code"))));
        e.put("user_find_password", this::findPassword);
        e.put("third_login", this::thirdLogin);
        e.put("is_bind_third", this::isBindThird);
        e.put("bind_phone", this::bindPhone);
        e.put("bind_third", this::bindThird);
        e.put("user_logout", this::logout);
    }

    /** POST account (phone, e-mail or user name), password: {code 100, token, userinfo}, else {code, errorMsg{username|password}}. */
    private Object login(Req req) {
        Map<String, Object> user = account(req.get("account"));
        if (user == null) return refused(101, "username", "账号不存在");
        if (!State.same(user.get("password"), req.get("password"))) return refused(102, "password", "密码错误");
        return signedIn(result(100, "登录成功"), user);
    }

    /** POST account (phone), password, smscode (a type-1 code sent to it): adds the user and signs it in. */
    private Object register(Req req) {
        String phone = req.get("account"), password = req.get("password");
        if (!PHONE.matcher(phone).matches()) return refused(101, "username", "手机号格式有误");
        if (account(phone) != null) return refused(102, "username", "该手机号已注册");
        if (!codeOk(st, phone, "1", req.get("smscode"))) return refused(103, "username", "验证码错误");
        if (password.length() < 8 || password.length() > 20) return refused(104, "username", "请输入8~20位密码");
        use(phone, "1");
        return signedIn(result(100, "注册成功"), newUser(phone, password, ""));
    }

    /** account, type: "sends" a new code to a phone or e-mail: {errcode 100}, else {errcode, msg}. */
    private Object sendCode(Req req) {
        String account = req.get("account");
        boolean ok = PHONE.matcher(account).matches() || (!"1".equals(req.get("type")) && EMAIL.matcher(account).matches());
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("errcode", ok ? 100 : 101);
        out.put("msg", ok ? "发送成功" : "账号格式有误");
        if (ok) send(account, req.get("type"));
        return out;
    }

    /**
     * Forgot password in three steps: account (sends a code), account + code (checks it), account + code + pwd
     * (sets the password): {error 0}, else {error 1, msg}.
     */
    private Object findPassword(Req req) {
        String account = req.get("account"), code = req.get("code"), pwd = req.get("pwd");
        Map<String, Object> user = account(account);
        Map<String, Object> out = new LinkedHashMap<>();
        String refusal = null;
        if (user == null) refusal = "该账号未注册";
        else if (!code.isEmpty() && !codeOk(st, account, FIND, code)) refusal = "验证码错误";
        else if (!pwd.isEmpty() && (pwd.length() < 8 || pwd.length() > 20)) refusal = "请输入8~20位密码";
        out.put("error", refusal == null ? 0 : 1);
        if (refusal != null) {
            out.put("msg", refusal);
        } else if (code.isEmpty()) {
            send(account, FIND);
        } else if (!pwd.isEmpty()) {
            user.put("password", pwd);
            use(account, FIND);
        }
        return out;
    }

    /**
     * openid, thirdtype (1 QQ, 2 WeChat), nickname, headimg: a bound identity signs its account in {state 1, token,
     * userinfo}; an unbound one gets {state 0} and a token that holds the identity until a phone is bound to it.
     */
    private Object thirdLogin(Req req) {
        Map<String, Object> user = thirdUser(req);
        if (user != null) return signedIn(state(true), user);
        Map<String, Object> session = new LinkedHashMap<>();
        session.put("token", UUID.randomUUID().toString().replace("-", ""));
        session.put("openid", req.get("openid"));
        session.put("thirdtype", req.get("thirdtype"));
        session.put("nickname", req.get("nickname"));
        session.put("headimg", req.get("headimg"));
        st.table("sessions").add(session);
        Map<String, Object> out = state(false);
        out.put("token", session.get("token"));
        return out;
    }

    /** openid, thirdtype: {state 1, token, userinfo} when bound to an account, else {state 0}. */
    private Object isBindThird(Req req) {
        Map<String, Object> user = thirdUser(req);
        return user == null ? state(false) : signedIn(state(true), user);
    }

    /**
     * token, phone, password, confirmPassword, smscode (a type-1 code sent to the phone): binds the phone (and sets
     * the password) to the token's account; for the token of an unbound third-party login, makes the account with
     * that phone and binds the identity to it. {code 100}, else {code, msg}.
     */
    private Object bindPhone(Req req) {
        String phone = req.get("phone"), password = req.get("password");
        Map<String, Object> session = st.find("sessions", "token", req.get("token"));
        Map<String, Object> user = st.user(req.get("token"));
        if (session == null || (user == null && !session.containsKey("openid"))) return result(201, "请先登录");
        if (!PHONE.matcher(phone).matches()) return result(101, "手机号格式有误");
        if (st.find("users", "phone", phone) != null) return result(102, "账号已注册");
        if (!codeOk(st, phone, "1", req.get("smscode"))) return result(103, "验证码错误");
        if (password.length() < 8 || !password.equals(req.get("confirmPassword"))) return result(104, "密码有误");
        use(phone, "1");
        if (user == null) {
            user = newUser(phone, password, State.text(session.get("nickname")));
            bind(user, session.get("openid"), session.get("thirdtype"));
            session.put("user_id", user.get("id"));
        } else {
            user.put("phone", phone);
            user.put("password", password);
        }
        return result(100, "绑定成功");
    }

    /** openid, thirdtype, account, pwd: binds the identity to the account whose password it is. {code 100}, else {code, msg}. */
    private Object bindThird(Req req) {
        Map<String, Object> user = account(req.get("account"));
        if (user == null) return result(101, "账号不存在");
        if (!State.same(user.get("password"), req.get("pwd"))) return result(102, "密码错误");
        Map<String, Object> other = thirdUser(req);
        if (other != null && other != user) return result(103, "该第三方账号已绑定其他账号");
        if (other == null) bind(user, req.get("openid"), req.get("thirdtype"));
        return result(100, "绑定成功");
    }

    /** token: ends the session. */
    private Object logout(Req req) {
        st.table("sessions").removeIf(s -> State.same(s.get("token"), req.get("token")));
        return result(100, "退出成功");
    }

    // ---- helpers -----------------------------------------------------------------------------------------------

    /** The user whose phone, e-mail or user name the account is, or null. */
    private Map<String, Object> account(String account) {
        if (account == null || account.isEmpty()) return null;
        for (String column : new String[]{"phone", "email", "username"}) {
            Map<String, Object> user = st.find("users", column, account);
            if (user != null) return user;
        }
        return null;
    }

    private Map<String, Object> thirdUser(Req req) {
        for (Map<String, Object> t : st.all("third_accounts", "openid", req.get("openid"))) {
            if (State.same(t.get("thirdtype"), req.get("thirdtype"))) return st.find("users", "id", t.get("user_id"));
        }
        return null;
    }

    private void bind(Map<String, Object> user, Object openid, Object thirdtype) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", st.nextId("third_accounts"));
        row.put("user_id", user.get("id"));
        row.put("openid", openid);
        row.put("thirdtype", thirdtype);
        st.table("third_accounts").add(row);
    }

    private Map<String, Object> newUser(String phone, String password, String nickname) {
        long id = st.nextId("users");
        Map<String, Object> level = new LinkedHashMap<>();
        level.put("name", "夺宝新兵");
        level.put("pic", BackendServer.BASE_URL + "img/level/v1.png");
        level.put("next_level", "夺宝少尉");
        level.put("remain_expr", "100");
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", id);
        user.put("home_id", String.valueOf(1000000 + id));
        user.put("username", phone);
        user.put("nickname", nickname);
        user.put("email", "");
        user.put("phone", phone);
        user.put("password", password);
        user.put("avatar", "000000000000.jpg");
        user.put("sex", 3L);
        for (String k : new String[]{"birthday", "qq", "livecityname", "hometownname", "intro", "pay_password"}) user.put(k, "");
        user.put("experience", "0");
        user.put("point", 0L);
        user.put("money", 0L);
        user.put("commission", "0");
        user.put("small_free", 0L);
        user.put("level", level);
        st.table("users").add(user);
        return user;
    }

    /** Adds a session and the token and userinfo to the answer. */
    private Map<String, Object> signedIn(Map<String, Object> out, Map<String, Object> user) {
        out.put("token", st.login(user));
        out.put("userinfo", userinfo(user));
        return out;
    }

    /** A user as the app's User bean reads it. */
    static Map<String, Object> userinfo(Map<String, Object> user) {
        return pick(user, "id", "home_id", "username", "nickname", "email", "phone", "avatar", "sex", "birthday", "qq",
                "livecityname", "hometownname", "intro", "experience", "point", "money", "level");
    }

    private void send(String account, String type) {
        use(account, type);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", st.nextId("codes"));
        row.put("account", account);
        row.put("type", type);
        row.put("code", String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000)));
        row.put("used", 0L);
        st.table("codes").add(row);
    }

    /** True when the code is the account's unused code of that type (also for the other areas' codes). */
    static boolean codeOk(State st, String account, String type, String code) {
        for (Map<String, Object> c : st.all("codes", "account", account)) {
            if (State.same(c.get("type"), type) && State.num(c.get("used")) == 0 && State.same(c.get("code"), code)) return true;
        }
        return false;
    }

    private void use(String account, String type) {
        for (Map<String, Object> c : st.all("codes", "account", account)) {
            if (State.same(c.get("type"), type)) c.put("used", 1L);
        }
    }

    private static Map<String, Object> state(boolean yes) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("state", yes ? 1 : 0);
        return out;
    }

    private static Map<String, Object> refused(int code, String field, String msg) {
        Map<String, Object> out = result(code, msg);
        Map<String, Object> error = new LinkedHashMap<>();
        error.put(field, msg);
        out.put("errorMsg", error);
        return out;
    }
}
