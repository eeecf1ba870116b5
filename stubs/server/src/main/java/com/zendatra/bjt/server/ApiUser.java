// Stand-in for the app's backend: account calls (SMS codes, logins, profile, password) and schools/addresses.
package com.zendatra.bjt.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendatra.bjt.server.Server.Err;
import com.zendatra.bjt.server.Server.Req;

import java.util.Comparator;
import java.util.List;

import static com.zendatra.bjt.server.Server.on;
import static com.zendatra.bjt.server.Store.*;

class ApiUser {
    static Store S;

    static void register() {
        S = Server.store;
        for (String c : new String[]{"take", "ewangBk", "ewang"}) on(c + "/getPhoneValidateCode", r -> sendCode(r.s("Phone")));
        on("ewangBk/getPhoneCodeAfterWx", r -> sendCode(r.s("Phone")));
        for (String c : new String[]{"take", "ewangBk"}) {
            on(c + "/loginByPhone", ApiUser::loginByPhone);
            on(c + "/loginByAccount", ApiUser::loginByAccount);
            on(c + "/loginByWXin", r -> loginByWx(r, r.s("UserName")));
        }
        on("ewangBk/loginByWXin2", r -> loginByWx(r, r.s("Name")));
        on("ewangBk/checkCodeAfterWx", ApiUser::checkCodeAfterWx);
        on("ewangBk/getUserDetail", r -> o("UserObj", S.user(r.user())));
        on("EwangBk/getUserChangeDetail", r -> o("UserObj", S.user(r.user())));
        on("take/getUserDetail", ApiUser::takeUserDetail);
        on("take/getUserDetailForMain", ApiUser::userDetailForMain);
        on("take/updPassword", ApiUser::updPassword);
        on("ewangBk/updUserPhoto", ApiUser::updUserPhoto);
        on("take/logoutUserCode", r -> { checkCode(r.user().get("Phone").getAsString(), r.s("Code")); return o(); });
        on("take/logoutUser", r -> { r.user().addProperty("Deleted", 1); return o("errorname", "注销成功"); });
        on("User/UserRegister", ApiUser::userRegister);
        // schools and addresses
        on("take/getNearSchoolList", ApiUser::schools);
        on("take/getSchoolList", ApiUser::schools);
        on("take/bindSchool", r -> { S.need("schools", "SchoolId", r.i("SchoolId"), "学校"); r.user().addProperty("SchoolId", r.i("SchoolId")); return o("errorname", "绑定成功"); });
        on("take/getFloorList", r -> o("FloorList", arr(S.rows("floors", "SchoolId", i(r.user(), "SchoolId")))));
        on("take/getStoreyList", r -> o("StoreyList", arr(S.rows("storeys", "FloorId", r.i("FloorId")))));
        on("take/getRoomList", r -> o("RoomList", arr(S.rows("rooms", "StoreyId", r.i("StoreyId")))));
        on("take/getAddressList", ApiUser::addressList);
        on("take/getAddressDetail", ApiUser::addressDetail);
        on("take/editAddress", ApiUser::editAddress);
    }

    static JsonObject sendCode(String phone) {
        if (!phone.matches("1\\d{10}")) throw new Err("请输入正确的手机号");
        S.t("sms_codes").removeIf(c -> s(c, "Phone").equals(phone));
        String code = S.sys("SmsCode");
        S.t("sms_codes").add(o("Phone", phone, "Code", code, "AddTime", now()));
        System.out.println("sms code for " + phone + ": " + code);
        return o("errorname", "验证码已发送");
    }

    static void checkCode(String phone, String code) {
        if (S.where("sms_codes", c -> s(c, "Phone").equals(phone) && s(c, "Code").equals(code)).isEmpty()) throw new Err("验证码错误");
    }

    static JsonObject byPhone(String phone) {
        List<JsonObject> l = S.where("users", u -> s(u, "Phone").equals(phone) && i(u, "Deleted") == 0);
        return l.isEmpty() ? null : l.get(0);
    }

    static JsonObject newUser(String phone, String name, String photo, int sex) {
        int n = S.t("users").size() + 1;
        return S.add("users", "UserId", o("OpenId", "", "UnionId", "", "Name", name.isEmpty() ? "用户" + (phone.length() > 4 ? phone.substring(phone.length() - 4) : n) : name,
                "Photo", photo.isEmpty() ? S.sys("UserPhoto") : photo, "Phone", phone, "Sex", sex, "Account", phone, "Password", "",
                "Money", 0.0, "Integral", 0.0, "UserNo", String.format("BJT%04d", n), "YaoImg", "", "SchoolId", 1, "Deleted", 0));
    }

    static JsonObject loginByPhone(Req r) {
        checkCode(r.s("Phone"), r.s("Code"));
        JsonObject u = byPhone(r.s("Phone"));
        if (u == null) u = newUser(r.s("Phone"), "", "", 0);
        return o("UserObj", S.user(u), "errorname", "登录成功");
    }

    static JsonObject loginByAccount(Req r) {
        String a = r.s("Account");
        List<JsonObject> l = S.where("users", u -> i(u, "Deleted") == 0 && (s(u, "Account").equals(a) || s(u, "Phone").equals(a)));
        if (l.isEmpty() || s(l.get(0), "Password").isEmpty() || !s(l.get(0), "Password").equals(r.s("Password"))) throw new Err("账号或密码错误");
        return o("UserObj", S.user(l.get(0)), "errorname", "登录成功");
    }

    static JsonObject loginByWx(Req r, String name) {
        String open = r.s("OpenId"), union = r.s("UnionId");
        if (open.isEmpty() && union.isEmpty()) throw new Err("微信授权失败");
        List<JsonObject> l = S.where("users", u -> i(u, "Deleted") == 0 && ((!union.isEmpty() && s(u, "UnionId").equals(union)) || (!open.isEmpty() && s(u, "OpenId").equals(open))));
        JsonObject u = l.isEmpty() ? newUser("", name, r.s("Photo"), r.i("Sex")) : l.get(0);
        u.addProperty("OpenId", open);
        u.addProperty("UnionId", union);
        return o("UserObj", S.user(u));
    }

    static JsonObject checkCodeAfterWx(Req r) {
        String phone = r.s("Phone");
        checkCode(phone, r.s("Code"));
        JsonObject wx = r.user(), u = byPhone(phone);
        if (u != null && u != wx) {
            u.addProperty("OpenId", s(wx, "OpenId"));
            u.addProperty("UnionId", s(wx, "UnionId"));
            wx.addProperty("Deleted", 1);
        } else {
            u = wx;
            u.addProperty("Phone", phone);
            u.addProperty("Account", phone);
        }
        return o("UserObj", S.user(u), "errorname", "绑定成功");
    }

    static JsonObject takeUserDetail(Req r) {
        JsonObject u = S.user(r.user());
        if (r.s("Fields").isEmpty()) return o("UserObj", u);
        JsonObject f = new JsonObject();
        for (String k : r.s("Fields").split(",")) if (u.has(k.trim())) f.add(k.trim(), u.get(k.trim()));
        return o("UserObj", f);
    }

    static JsonObject userDetailForMain(Req r) {
        JsonObject u = r.user();
        JsonObject o = o("UserObj", S.user(u));
        for (int t = 1; t <= 4; t++) {
            int type = t;
            o.addProperty("OrderType" + (t - 1), S.where("orders", x -> i(x, "UserId") == i(u, "UserId") && ApiOrder.ofType(x, type)).size());
        }
        return o;
    }

    static JsonObject updPassword(Req r) {
        if (r.s("Password").length() < 6) throw new Err("密码至少6位");
        checkCode(r.s("Phone"), r.s("Code"));
        JsonObject u = byPhone(r.s("Phone"));
        if (u == null) throw new Err("用户不存在");
        u.addProperty("Password", r.s("Password"));
        return o("errorname", "修改成功");
    }

    static JsonObject updUserPhoto(Req r) {
        JsonObject u = r.user();
        if (r.files.isEmpty()) throw new Err("请选择图片");
        String url = S.upload(r.files.get(0), r.host);
        u.addProperty("Photo", url);
        return o("Photo", url, "errorname", "修改成功");
    }

    static JsonObject userRegister(Req r) {
        String phone = r.s("Phone");
        if (!phone.matches("1\\d{10}")) throw new Err("请输入正确的手机号");
        if (r.s("Password").length() < 6) throw new Err("密码至少6位");
        if (!r.s("Password").equals(r.s("Password1"))) throw new Err("两次密码不一致");
        checkCode(phone, r.s("Code"));
        if (byPhone(phone) != null) throw new Err("该手机号已注册");
        newUser(phone, "", "", 0).addProperty("Password", r.s("Password"));
        return o("errorname", "注册成功");
    }

    /** The schools by their distance from the user: from where the user's requests last were, else from the user's school. */
    static JsonObject schools(Req r) {
        String name = r.s("Name");
        JsonObject last = S.row("locations", "UserId", r.uid());
        JsonObject from = last != null ? last : S.row("schools", "SchoolId", i(S.row("users", "UserId", r.uid()), "SchoolId"));
        JsonArray a = new JsonArray();
        S.where("schools", x -> s(x, "Name").contains(name)).stream()
                .map(x -> { JsonObject c = copy(x); c.addProperty("Distance", from == null ? 0 : r2(dist(d(from, "Lat"), d(from, "Lng"), d(x, "Lat"), d(x, "Lng")))); return c; })
                .sorted(Comparator.comparingDouble(x -> d(x, "Distance"))).forEach(a::add);
        return o("SchoolList", a);
    }

    static JsonObject addressList(Req r) {
        JsonObject u = r.user();
        JsonArray l = new JsonArray(), ul = new JsonArray();
        List<JsonObject> rows = S.rows("addresses", "UserId", i(u, "UserId"));
        rows.sort(Comparator.comparingInt(x -> -i(x, "Pm_Default")));
        for (JsonObject a : rows) {
            l.add(S.address(a));
            ul.add(userAddress(a));
        }
        return o("AddressList", l, "UserAddressList", ul);
    }

    static JsonObject userAddress(JsonObject a) {
        return o("UserAddressId", i(a, "AddressId"), "UserId", i(a, "UserId"), "Name", s(a, "Name"), "Sex", i(a, "Sex"), "Phone", s(a, "Phone"),
                "City", s(a, "City"), "lng", d(a, "Lng"), "lat", d(a, "Lat"), "Address", S.addressStr(a), "DoorNumber", s(a, "DoorNumber"), "isArea", true);
    }

    static JsonObject addressDetail(Req r) {
        if (r.i("AddressId") == 0) {
            JsonObject sc = S.row("schools", "SchoolId", i(r.user(), "SchoolId"));
            return o("SchoolObj", sc == null ? o("SchoolId", 0, "Name", "", "Distance", 0) : sc);
        }
        JsonObject a = S.need("addresses", "AddressId", r.i("AddressId"), "地址");
        return o("AddressObj", S.address(a));
    }

    static JsonObject editAddress(Req r) {
        JsonObject u = r.user();
        if (r.s("Name").trim().isEmpty()) throw new Err("请填写联系人");
        if (!r.s("Phone").matches("1\\d{10}")) throw new Err("请填写正确的手机号");
        JsonObject a;
        if (r.i("AddressId") == 0) {
            a = S.add("addresses", "AddressId", o("UserId", i(u, "UserId"), "Pm_Default", S.rows("addresses", "UserId", i(u, "UserId")).isEmpty() ? 1 : 0));
        } else {
            a = S.need("addresses", "AddressId", r.i("AddressId"), "地址");
            if (i(a, "UserId") != i(u, "UserId")) throw new Err("地址不存在");
        }
        JsonObject fl = S.row("floors", "FloorId", r.i("FloorId"));
        JsonObject sc = S.row("schools", "SchoolId", fl != null ? i(fl, "SchoolId") : i(u, "SchoolId"));
        for (String k : new String[]{"Name", "Phone", "DoorNumber", "Address"}) a.addProperty(k, r.s(k));
        for (String k : new String[]{"Sex", "FloorId", "StoreyId", "RoomId"}) a.addProperty(k, r.i(k));
        a.addProperty("SchoolId", i(sc, "SchoolId"));
        a.addProperty("City", s(sc, "City"));
        a.addProperty("Lat", d(sc, "Lat"));
        a.addProperty("Lng", d(sc, "Lng"));
        return o("errorname", "保存成功");
    }
}
