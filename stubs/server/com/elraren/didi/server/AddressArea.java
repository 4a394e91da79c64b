package com.elraren.didi.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The backend stand-in's area for delivery addresses and virtual accounts.
 *
 * Tables:
 * - addresses {id, user_id, name, mobilephone, telephone, prov, city, area (ids of table areas, the ids that the
 *   app's res/raw/areas.json ships), provName, cityName, areaName, address, code, default_address_status}
 * - virtual_addresses {id, user_id, type ("tb" Alipay, "dh" phone, "qb" QQ), account, name}
 * A delivery address chosen for a won goods is kept on the order (orders / act_orders: address_id, ship_time,
 * mark_text), which then moves on to status 1 (RecordArea.advance).
 */
public class AddressArea implements Area {

    private static final Pattern QQ = Pattern.compile("^\\d{5,12}$");

    private State st;

    @Override
    public void register(Map<String, Endpoint> e, State state) {
        st = state;
        e.put("get_address_list", this::addressList);
        e.put("add_address", this::addAddress);
        e.put("del_address", this::delAddress);
        e.put("get_all_address_list", this::allAddressList);
        e.put("get_virtual_adrs", this::virtualList);
        e.put("add_virtual_address", this::addVirtual);
        e.put("delete_virtual_address", this::delVirtual);
        e.put("submit_address", r -> submitAddress(r, "orders"));
        e.put("act_submit_address", r -> submitAddress(r, "act_orders"));
    }

    // ---- delivery addresses -----------------------------------------------------------------------------------

    /** The user's delivery addresses, the default first: {list: [Address], totalCount}. */
    private Object addressList(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        List<Map<String, Object>> all = addresses(user);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> a : State.page(all, req.getInt("page", 1), req.getInt("perpage", 10))) rows.add(addressRow(a));
        return HomeArea.list(rows, all.size());
    }

    /**
     * Adds a delivery address (addressId empty) or changes the user's address of that id: name, mobilephone,
     * telephone, prov/city/area (a province, one of its cities, one of its districts), address, code,
     * default_address_status. {code, msg, id}.
     */
    private Object addAddress(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        String name = req.get("name").trim(), mobile = req.get("mobilephone").trim(), street = req.get("address").trim();
        String code = req.get("code").trim();
        if (name.isEmpty()) return HomeArea.result(101, "请输入收件人姓名");
        if (!UserArea.PHONE.matcher(mobile).matches()) return HomeArea.result(101, "请输入正确的手机号");
        Map<String, Object> prov = st.find("areas", "id", req.get("prov"));
        Map<String, Object> city = st.find("areas", "id", req.get("city"));
        Map<String, Object> area = st.find("areas", "id", req.get("area"));
        if (prov == null || city == null || area == null || State.num(prov.get("parent_id")) != 0
                || !State.same(city.get("parent_id"), prov.get("id")) || !State.same(area.get("parent_id"), city.get("id"))) {
            return HomeArea.result(101, "请选择所在区域");
        }
        if (street.isEmpty()) return HomeArea.result(101, "请输入您的详细地址");
        if (!code.isEmpty() && !code.matches("\\d{6}")) return HomeArea.result(101, "请输入您六位数邮编");
        String id = req.get("addressId");
        Map<String, Object> row;
        if (id.isEmpty() || "0".equals(id)) {
            row = new LinkedHashMap<>();
            row.put("id", st.nextId("addresses"));
            row.put("user_id", user.get("id"));
            st.table("addresses").add(row);
        } else {
            row = own("addresses", id, user);
            if (row == null) return HomeArea.result(102, "地址不存在");
        }
        boolean isDefault = "1".equals(req.get("default_address_status"));
        if (isDefault) {
            for (Map<String, Object> other : addresses(user)) other.put("default_address_status", 0L);
        }
        row.put("name", name);
        row.put("mobilephone", mobile);
        row.put("telephone", req.get("telephone").trim());
        row.put("prov", State.num(prov.get("id")));
        row.put("city", State.num(city.get("id")));
        row.put("area", State.num(area.get("id")));
        row.put("provName", State.text(prov.get("name")));
        row.put("cityName", State.text(city.get("name")));
        row.put("areaName", State.text(area.get("name")));
        row.put("address", street);
        row.put("code", code);
        row.put("default_address_status", isDefault ? 1L : 0L);
        Map<String, Object> out = HomeArea.result(100, "保存成功");
        out.put("id", State.text(row.get("id")));
        return out;
    }

    /** Removes the user's address of that id. */
    private Object delAddress(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        Map<String, Object> row = own("addresses", req.get("addressId"), user);
        if (row == null) return HomeArea.result(101, "地址不存在");
        st.table("addresses").remove(row);
        return HomeArea.result(100, "删除成功");
    }

    /** Both lists at once: {goods: {list, totalCount, totalPage}, virtuals: {list, totalCount, totalPage}}. */
    private Object allAddressList(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        List<Map<String, Object>> goods = new ArrayList<>(), virtuals = new ArrayList<>();
        if (user != null) {
            for (Map<String, Object> a : addresses(user)) goods.add(addressRow(a));
            for (Map<String, Object> v : st.all("virtual_addresses", "user_id", user.get("id"))) virtuals.add(virtualRow(v));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("goods", page(goods));
        out.put("virtuals", page(virtuals));
        return out;
    }

    // ---- virtual accounts -------------------------------------------------------------------------------------

    /** The user's accounts of one kind (type): {list: [VirtualAddress], totalCount}. */
    private Object virtualList(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> v : st.all("virtual_addresses", "user_id", user.get("id"))) {
            if (State.same(v.get("type"), req.get("type"))) all.add(v);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> v : State.page(all, req.getInt("page", 1), req.getInt("perpage", 10))) rows.add(virtualRow(v));
        return HomeArea.list(rows, all.size());
    }

    /**
     * Adds an account (addressId "0") or changes the user's account of that id: type, account (Alipay: phone or
     * e-mail, with the name; dh: phone; qb: 5 to 12 digits or e-mail), name. One account of a kind once. {code, msg, id}.
     */
    private Object addVirtual(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        String type = req.get("type"), account = req.get("account").trim(), name = req.get("name").trim();
        boolean phone = UserArea.PHONE.matcher(account).matches(), email = UserArea.EMAIL.matcher(account).matches();
        switch (type) {
            case "tb":
                if (!phone && !email) return HomeArea.result(101, "请输入正确的支付宝账号");
                if (name.isEmpty()) return HomeArea.result(101, "请填写账号认证的对应姓名");
                break;
            case "dh":
                if (!phone) return HomeArea.result(101, "请输入正确的手机号");
                break;
            case "qb":
                if (!QQ.matcher(account).matches() && !email) return HomeArea.result(101, "请输入正确的QQ号");
                break;
            default:
                return HomeArea.result(101, "账号类型不正确");
        }
        String id = req.get("addressId");
        boolean adding = id.isEmpty() || "0".equals(id);
        Map<String, Object> row = adding ? null : own("virtual_addresses", id, user);
        if (!adding && row == null) return HomeArea.result(102, "账号不存在");
        for (Map<String, Object> v : st.all("virtual_addresses", "user_id", user.get("id"))) {
            if (v != row && State.same(v.get("type"), type) && State.same(v.get("account"), account)) {
                return HomeArea.result(103, "tb".equals(type) ? "该支付宝账号已存在" : "dh".equals(type) ? "该手机号已存在" : "该QQ号已存在");
            }
        }
        if (adding) {
            row = new LinkedHashMap<>();
            row.put("id", st.nextId("virtual_addresses"));
            row.put("user_id", user.get("id"));
            st.table("virtual_addresses").add(row);
        }
        row.put("type", type);
        row.put("account", account);
        row.put("name", "tb".equals(type) ? name : "");
        Map<String, Object> out = HomeArea.result(100, "保存成功");
        out.put("id", State.text(row.get("id")));
        return out;
    }

    /** Removes the user's account of that id. */
    private Object delVirtual(Req req) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        Map<String, Object> row = own("virtual_addresses", req.get("addressId"), user);
        if (row == null) return HomeArea.result(101, "账号不存在");
        st.table("virtual_addresses").remove(row);
        return HomeArea.result(100, "删除成功");
    }

    // ---- a won goods' delivery address ----------------------------------------------------------------------

    /**
     * Names the delivery address (useraddressid) of a won goods or activity prize (orderId) that waits for one
     * (status 0, 6 or 7), with ship_time and mark_text; the order moves on to status 1.
     */
    private Object submitAddress(Req req, String table) {
        Map<String, Object> user = st.user(req.get("token"));
        if (user == null) return HomeArea.result(201, "请先登录");
        Map<String, Object> o = own(table, req.get("orderId"), user);
        if (o == null) return HomeArea.result(101, "订单不存在");
        long status = State.num(o.get("status"));
        if (status != 0 && status != 6 && status != 7) return HomeArea.result(102, "该订单已确认收货地址");
        Map<String, Object> a = own("addresses", req.get("useraddressid"), user);
        if (a == null) return HomeArea.result(103, "请选择收货地址");
        o.put("address_id", a.get("id"));
        o.remove("ship");
        o.put("ship_time", req.get("ship_time"));
        o.put("mark_text", req.get("mark_text"));
        RecordArea.advance(o, 1, "等待商品派发", "已确认收货地址");
        return HomeArea.result(100, "确认成功");
    }

    // ---- helpers ------------------------------------------------------------------------------------------------

    /** The user's delivery addresses, the default first, then by id. */
    private List<Map<String, Object>> addresses(Map<String, Object> user) {
        List<Map<String, Object>> all = st.all("addresses", "user_id", user.get("id"));
        all.sort(Comparator.comparingLong((Map<String, Object> a) -> -State.num(a.get("default_address_status")))
                .thenComparingLong(a -> State.num(a.get("id"))));
        return all;
    }

    /** The row of a table with that id when it belongs to the user, else null. */
    private Map<String, Object> own(String table, String id, Map<String, Object> user) {
        Map<String, Object> row = id.isEmpty() ? null : st.find(table, "id", id);
        return row == null || !State.same(row.get("user_id"), user.get("id")) ? null : row;
    }

    /** An address as Address reads it. */
    private static Map<String, Object> addressRow(Map<String, Object> a) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : new String[]{"id", "name", "mobilephone", "telephone", "prov", "city", "area", "provName", "cityName",
                "areaName", "address", "code"}) {
            r.put(k, State.text(a.get(k)));
        }
        r.put("default_address_status", State.num(a.get("default_address_status")));
        return r;
    }

    /** An account as VirtualAddress (and Address, with type and account) reads it. */
    private static Map<String, Object> virtualRow(Map<String, Object> v) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : new String[]{"id", "type", "account", "name"}) r.put(k, State.text(v.get(k)));
        return r;
    }

    /** One whole list as AllAddress reads it: {list, totalCount, totalPage} (counts as text). */
    private static Map<String, Object> page(List<Map<String, Object>> rows) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("list", rows);
        out.put("totalCount", String.valueOf(rows.size()));
        out.put("totalPage", rows.isEmpty() ? "0" : "1");
        return out;
    }
}
