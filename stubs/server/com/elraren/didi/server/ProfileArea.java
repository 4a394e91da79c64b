package com.elraren.didi.server;

import static com.elraren.didi.server.HomeArea.result;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * The backend stand-in's area for profile, security settings, payment passwords, feedback.
 *
 * Users (table users) keep: nickname, sex (1 男, 2 女, 3 保密), birthday, qq, intro, now_province/now_city and
 * old_province/old_city (ids of table areas; their names kept as livecityname/hometownname "省,市"), avatar (a name served
 * under img/, uploads kept in table uploads: name, bytes), password, phone, email, pay_password, small_free (the
 * amount paid without the payment password, 0 = off), login_protect (1 = on).
 * Codes sent by SMS or e-mail are rows of table codes as UserArea keeps them (account, type, code, used; APP_SEND_CODE
 * is UserArea's): a test reads them there as a user reads the message. A checked code lets its user make the one
 * change it was sent for (user field "passed").
 * Feedback is kept in table feedback.
 */
public class ProfileArea implements Area {

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern DIGITS = Pattern.compile("^\\d+$");
    private static final Random RANDOM = new Random();

    private State st;

    @Override
    public void register(Map<String, Endpoint> e, State state) {
        st = state;
        e.put("user_profile", this::userProfile);
        e.put("edit_profile", this::editProfile);
        e.put("upload_avatar", this::uploadAvatar);
        e.put("security_setting_msg", this::securitySetting);
        e.put("edit_login_pwd", this::editLoginPwd);
        e.put("bind_send_msg", this::bindSendMsg);
        e.put("bind_valid_msg", this::bindValidMsg);
        e.put("check_payment_pw_msg", this::checkPaymentCode);
        e.put("open_pay_pw", this::openPayPw);
        e.put("revise_pay_pw", this::revisePayPw);
        e.put("close_pay_pw", this::closePayPw);
        e.put("open_small_pw", this::openSmallPw);
        e.put("updata_small_pw", this::updataSmallPw);
        e.put("close_small_pw", this::closeSmallPw);
        e.put("open_entry_protection", req -> protection(req, true));
        e.put("colse_entry_protection", req -> protection(req, false));
        e.put("suggestion", this::suggestion);
    }

    // ---- profile -----------------------------------------------------------------------------------------------

    /** The token's user as the app's User reads it; an empty body when no one is signed in. */
    private Object userProfile(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        return user == null ? "" : profile(st, user);
    }

    /** A user row as the app's User reads it (no passwords). */
    static Map<String, Object> profile(State st, Map<String, Object> user) {
        Map<String, Object> out = HomeArea.pick(user, "id", "home_id", "username", "nickname", "email", "phone",
                "avatar", "birthday", "qq", "livecityname", "hometownname", "intro", "experience", "level");
        out.put("id", State.text(user.get("id")));
        out.put("sex", State.num(user.get("sex")));
        out.put("point", State.text(user.get("point")));
        out.put("money", State.text(user.get("money")));
        return out;
    }

    /**
     * Changes the non-empty fields among nickname, sex, birthday, qq, intro, now_province+now_city and
     * old_province+old_city; each is checked first and nothing is changed when one is refused.
     */
    private Object editProfile(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return result(201, "请先登录");
        Map<String, Object> change = new LinkedHashMap<>();
        String nickname = req.get("nickname");
        if (!nickname.isEmpty()) {
            if (nickname.length() < 2 || nickname.length() > 20 || nickname.contains(" ")) {
                return result(101, "昵称长度为2-20字符，且不能包含空格");
            }
            change.put("nickname", nickname);
        }
        String sex = req.get("sex");
        if (!sex.isEmpty()) {
            if (!sex.matches("[123]")) return result(101, "性别不正确");
            change.put("sex", Long.parseLong(sex));
        }
        String birthday = req.get("birthday");
        if (!birthday.isEmpty()) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            f.setLenient(false);
            try {
                if (f.parse(birthday).getTime() > System.currentTimeMillis()) return result(101, "生日不能晚于今天");
            } catch (ParseException ex) {
                return result(101, "生日格式不正确");
            }
            change.put("birthday", birthday);
        }
        String qq = req.get("qq");
        if (!qq.isEmpty()) {
            if (!DIGITS.matcher(qq).matches() || qq.length() < 5 || qq.length() > 11) return result(101, "请输入正确的QQ号码");
            change.put("qq", qq);
        }
        String intro = req.get("intro");
        if (!intro.isEmpty()) {
            if (intro.length() > 120) return result(101, "签名不能超过120字");
            change.put("intro", intro);
        }
        for (String[] pc : new String[][]{{"now_province", "now_city", "livecityname"}, {"old_province", "old_city", "hometownname"}}) {
            String prov = req.get(pc[0]), city = req.get(pc[1]);
            if (prov.isEmpty() && city.isEmpty()) continue;
            Map<String, Object> p = st.find("areas", "id", prov), c = st.find("areas", "id", city);
            if (p == null || c == null || State.num(p.get("parent_id")) != 0 || !State.same(c.get("parent_id"), p.get("id"))) {
                return result(101, "所选地区不正确");
            }
            change.put(pc[0], State.num(p.get("id")));
            change.put(pc[1], State.num(c.get("id")));
            change.put(pc[2], State.text(p.get("name")) + "," + State.text(c.get("name")));
        }
        if (change.isEmpty()) return result(101, "没有要修改的资料");
        user.putAll(change);
        return result(100, "修改成功");
    }

    /**
     * Multipart "avatar" (token in the query): kept in table uploads under a new name, which becomes the user's
     * avatar. {error: 0, basename} or {error, msg}.
     */
    private Object uploadAvatar(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        Map<String, Object> out = new LinkedHashMap<>();
        byte[] file = req.files.get("avatar");
        if (user == null) {
            out.put("error", 1);
            out.put("msg", "请先登录");
        } else if (file == null || file.length == 0) {
            out.put("error", 2);
            out.put("msg", "没有收到图片");
        } else {
            String name = "avatar_" + State.text(user.get("id")) + "_" + st.nextId("uploads") + ".jpg";
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", st.nextId("uploads"));
            row.put("name", name);
            row.put("bytes", file);
            st.table("uploads").add(row);
            user.put("avatar", name);
            out.put("error", 0);
            out.put("basename", name);
        }
        return out;
    }

    // ---- security settings -------------------------------------------------------------------------------------

    /** {loginPwd, payPwd, smallPayMoney, loginRemind, phone: {phone, flag, val}, email: {email, flag, val}}. */
    private Object securitySetting(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return result(201, "请先登录");
        String phone = State.text(user.get("phone")), email = State.text(user.get("email"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("loginPwd", !State.text(user.get("password")).isEmpty());
        out.put("payPwd", !State.text(user.get("pay_password")).isEmpty());
        out.put("smallPayMoney", State.num(user.get("small_free")));
        out.put("loginRemind", State.num(user.get("login_protect")) == 1);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("phone", phone);
        p.put("flag", !phone.isEmpty());
        p.put("val", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
        out.put("phone", p);
        Map<String, Object> m = new LinkedHashMap<>();
        int at = email.indexOf('@');
        m.put("email", email);
        m.put("flag", !email.isEmpty());
        m.put("val", at < 0 ? email : email.substring(0, Math.min(2, at)) + "****" + email.substring(at));
        out.put("email", m);
        return out;
    }

    /** oldPwd must be the user's password; newPwd 8-20 characters of two kinds, repeated, not the old one. */
    private Object editLoginPwd(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return result(201, "请先登录");
        String oldPwd = req.get("oldPwd"), newPwd = req.get("newPwd");
        if (!oldPwd.equals(State.text(user.get("password")))) return result(101, "原密码错误");
        if (!newPwd.equals(req.get("newPwdAgain"))) return result(101, "两次输入的密码不一致");
        if (!strongPwd(newPwd)) return result(101, "密码格式有误，请输入8-20位字母、数字或符号两种或以上组合");
        if (newPwd.equals(oldPwd)) return result(101, "新密码不能与原密码相同");
        user.put("password", newPwd);
        return result(100, "密码修改成功");
    }

    static boolean strongPwd(String pwd) {
        if (pwd.length() < 8 || pwd.length() > 20) return false;
        int kinds = (pwd.matches(".*[A-Za-z].*") ? 1 : 0) + (pwd.matches(".*\\d.*") ? 1 : 0)
                + (pwd.matches(".*[^A-Za-z\\d].*") ? 1 : 0);
        return kinds >= 2;
    }

    // ---- codes for binding (BIND_SEND_MSG / BIND_VALID_MSG) ---------------------------------------------------

    /**
     * Where a bind code goes: the new phone or e-mail when one is given (type 4 with phone, type 6 with email),
     * else the user's own phone (f 0) or e-mail (f 1). {account} or {error}.
     */
    private String bindTarget(Map<String, Object> user, Req req, Map<String, Object> refusal) {
        String type = req.get("type");
        if (!req.get("phone").isEmpty()) {
            String phone = req.get("phone");
            if (!"4".equals(type) || !PHONE.matcher(phone).matches()) return refuse(refusal, "请输入正确的手机号码");
            if (phone.equals(State.text(user.get("phone")))) return refuse(refusal, "新手机号不能与原手机号相同");
            if (takenBy(phone, "phone", user)) return refuse(refusal, "该手机号已被其他账号绑定");
            return phone;
        }
        if (!req.get("email").isEmpty()) {
            String email = req.get("email");
            if (!"6".equals(type) || !EMAIL.matcher(email).matches()) return refuse(refusal, "请输入正确的邮箱地址");
            if (email.equals(State.text(user.get("email")))) return refuse(refusal, "新邮箱不能与原邮箱相同");
            if (takenBy(email, "email", user)) return refuse(refusal, "该邮箱已被其他账号绑定");
            return email;
        }
        if (!type.matches("[3-6]")) return refuse(refusal, "参数错误");
        boolean mail = "1".equals(req.get("f"));
        String own = State.text(user.get(mail ? "email" : "phone"));
        if (own.isEmpty()) return refuse(refusal, mail ? "您还没有绑定邮箱" : "您还没有绑定手机");
        return own;
    }

    private static String refuse(Map<String, Object> refusal, String msg) {
        refusal.putAll(result(101, msg));
        return null;
    }

    private boolean takenBy(String value, String column, Map<String, Object> user) {
        for (Map<String, Object> u : st.all("users", column, value)) {
            if (!State.same(u.get("id"), user.get("id"))) return true;
        }
        return false;
    }

    private Object bindSendMsg(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return result(201, "请先登录");
        Map<String, Object> refusal = new LinkedHashMap<>();
        String account = bindTarget(user, req, refusal);
        if (account == null) return refusal;
        sendCode(st, account, req.get("type"));
        return result(100, "发送成功");
    }

    /**
     * Checks a bind code. For the user's own phone or e-mail it lets the user bind a new one next; with a new
     * phone or e-mail (after that) it binds it.
     */
    private Object bindValidMsg(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return result(201, "请先登录");
        Map<String, Object> refusal = new LinkedHashMap<>();
        String account = bindTarget(user, req, refusal);
        if (account == null) return refusal;
        boolean change = !req.get("phone").isEmpty() || !req.get("email").isEmpty();
        if (change && !"bind".equals(user.get("passed"))) return result(101, "请先验证当前绑定的手机或邮箱");
        if (!takeCode(st, account, req.get("type"), req.get("code"))) return result(101, "验证码错误");
        if (!change) {
            user.put("passed", "bind");
            return result(100, "验证成功");
        }
        user.remove("passed");
        user.put(req.get("phone").isEmpty() ? "email" : "phone", account);
        return result(100, "绑定成功");
    }

    /** Keeps a new six-digit code for an account and purpose (the SMS or e-mail a user would read), as UserArea does. */
    static void sendCode(State st, String account, String type) {
        useCodes(st, account, type);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", st.nextId("codes"));
        row.put("account", account);
        row.put("type", type);
        row.put("code", String.format("%06d", RANDOM.nextInt(1_000_000)));
        row.put("used", 0L);
        st.table("codes").add(row);
    }

    /** True when the code is the account's unused code for the purpose; it serves once. */
    static boolean takeCode(State st, String account, String type, String code) {
        if (!UserArea.codeOk(st, account, type, code)) return false;
        useCodes(st, account, type);
        return true;
    }

    private static void useCodes(State st, String account, String type) {
        for (Map<String, Object> c : st.all("codes", "account", account)) {
            if (State.same(c.get("type"), type)) c.put("used", 1L);
        }
    }

    // ---- payment password and small no-password payment --------------------------------------------------------

    /**
     * CHECK_PAYMENT_PW_MSG (token, type, code, account = the user's phone): {state: 1} when the code is right; it
     * lets the user make the change of that type (8 open / 34 close / 9 change the payment password, 35 open /
     * 37 change the small no-password payment).
     */
    private Object checkPaymentCode(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        Map<String, Object> out = new LinkedHashMap<>();
        boolean ok = user != null && State.same(user.get("phone"), req.get("account"))
                && takeCode(st, req.get("account"), req.get("type"), req.get("code"));
        if (ok) user.put("passed", req.get("type"));
        out.put("state", ok ? 1 : 0);
        return out;
    }

    /** The user of the token, when a code of the given type was checked for this change (used up here). */
    private Map<String, Object> passed(Req req, String type, Map<String, Object> refusal) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) {
            refusal.putAll(result(201, "请先登录"));
            return null;
        }
        if (!type.equals(user.get("passed"))) {
            refusal.putAll(result(101, "请先验证手机号"));
            return null;
        }
        return user;
    }

    private static boolean payPwdOk(String pwd) {
        return pwd.length() >= 6 && pwd.length() <= 20;
    }

    private Object openPayPw(Req req) {
        Map<String, Object> refusal = new LinkedHashMap<>();
        Map<String, Object> user = passed(req, "8", refusal);
        if (user == null) return refusal;
        if (!payPwdOk(req.get("paypwd"))) return result(101, "支付密码为6-20位");
        user.remove("passed");
        user.put("pay_password", req.get("paypwd"));
        return result(100, "支付密码已开启");
    }

    private Object revisePayPw(Req req) {
        Map<String, Object> refusal = new LinkedHashMap<>();
        Map<String, Object> user = passed(req, "9", refusal);
        if (user == null) return refusal;
        if (!payPwdOk(req.get("paypwd"))) return result(101, "支付密码为6-20位");
        user.remove("passed");
        user.put("pay_password", req.get("paypwd"));
        return result(100, "支付密码修改成功");
    }

    private Object closePayPw(Req req) {
        Map<String, Object> refusal = new LinkedHashMap<>();
        Map<String, Object> user = passed(req, "34", refusal);
        if (user == null) return refusal;
        user.remove("passed");
        user.put("pay_password", "");
        return result(100, "支付密码已关闭");
    }

    /** A whole amount of 1 to 1000 yuan, or -1. */
    private static long amount(String s) {
        if (!DIGITS.matcher(s).matches() || s.length() > 4) return -1;
        long v = Long.parseLong(s);
        return v >= 1 && v <= 1000 ? v : -1;
    }

    private Object openSmallPw(Req req) {
        Map<String, Object> refusal = new LinkedHashMap<>();
        Map<String, Object> user = passed(req, "35", refusal);
        if (user == null) return refusal;
        long v = amount(req.get("smallpay"));
        if (v < 0) return result(101, "免密金额需为1-1000元的整数");
        user.remove("passed");
        user.put("small_free", v);
        return result(100, "小额免密已开启");
    }

    private Object updataSmallPw(Req req) {
        Map<String, Object> refusal = new LinkedHashMap<>();
        Map<String, Object> user = passed(req, "37", refusal);
        if (user == null) return refusal;
        long v = amount(req.get("smallpay"));
        if (v < 0) return result(101, "免密金额需为1-1000元的整数");
        if (State.num(user.get("small_free")) <= 0) return result(101, "小额免密未开启");
        user.remove("passed");
        user.put("small_free", v);
        return result(100, "免密金额已修改");
    }

    private Object closeSmallPw(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return result(201, "请先登录");
        if (State.num(user.get("small_free")) <= 0) return result(101, "小额免密未开启");
        user.put("small_free", 0L);
        return result(100, "小额免密已关闭");
    }

    /** Login protection on (open=1) or off (open=0). */
    private Object protection(Req req, boolean on) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return result(201, "请先登录");
        if (!req.get("open").equals(on ? "1" : "0")) return result(101, "参数错误");
        user.put("login_protect", on ? 1L : 0L);
        return result(100, on ? "登录保护已开启" : "登录保护已关闭");
    }

    // ---- feedback ----------------------------------------------------------------------------------------------

    /** Keeps a feedback (content, contact: a phone or e-mail, type: the index of the app's type list). */
    private Object suggestion(Req req) {
        String content = req.get("content").trim(), contact = req.get("contact").trim();
        if (content.length() < 50) return result(101, "问题描述不能少于50字");
        if (!PHONE.matcher(contact).matches() && !EMAIL.matcher(contact).matches()) return result(101, "联系方式格式有误");
        if (req.getInt("type", -1) < 0) return result(101, "请选择问题类型");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", st.nextId("feedback"));
        row.put("type", req.getInt("type", 0));
        row.put("contact", contact);
        row.put("content", content);
        row.put("time", HomeArea.time(System.currentTimeMillis()));
        st.table("feedback").add(row);
        return result(100, "提交成功，感谢您的反馈");
    }
}
