// Stand-in for the app's backend: the in-memory store (tables of JSON rows loaded from seed.json) and the shared views.
package com.zendatra.bjt.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Store {
    static final Gson gson = new Gson();
    final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();
    /** WeChat payments awaiting WeChat's word, by order number, each with what paying it does. */
    final Map<String, Runnable> wxPending = new LinkedHashMap<>();
    JsonObject system;

    static Store load() throws Exception {
        Store s = new Store();
        JsonObject root = JsonParser.parseReader(new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> l = new ArrayList<>();
                for (JsonElement x : e.getValue().getAsJsonArray()) l.add(x.getAsJsonObject());
                s.tables.put(e.getKey(), l);
            }
        }
        s.system = root.getAsJsonObject("system");
        return s;
    }

    void reset() throws Exception {
        Store seed = load();
        tables.clear();
        tables.putAll(seed.tables);
        uploads.clear();
        wxPending.clear();
        system = seed.system;
    }

    /** Notes where a user (0: a client not logged in) was last, from the Lat/Lng that the app's requests send. */
    void located(int uid, double lat, double lng) {
        t("locations").removeIf(x -> i(x, "UserId") == uid);
        t("locations").add(o("UserId", uid, "Lat", lat, "Lng", lng));
    }

    // ---- table access

    List<JsonObject> t(String name) { return tables.computeIfAbsent(name, k -> new ArrayList<>()); }

    JsonObject row(String t, String idf, int id) {
        for (JsonObject o : t(t)) if (i(o, idf) == id) return o;
        return null;
    }

    JsonObject need(String t, String idf, int id, String what) {
        JsonObject o = row(t, idf, id);
        if (o == null) throw new Server.Err(what + "不存在");
        return o;
    }

    List<JsonObject> rows(String t, String f, int v) { return where(t, o -> i(o, f) == v); }

    List<JsonObject> where(String t, Predicate<JsonObject> p) { return t(t).stream().filter(p).collect(Collectors.toList()); }

    JsonObject add(String t, String idf, JsonObject r) {
        int max = 0;
        for (JsonObject o : t(t)) max = Math.max(max, i(o, idf));
        r.addProperty(idf, max + 1);
        t(t).add(r);
        return r;
    }

    void delIds(String t, String idf, String csv, int uid) {
        List<Integer> ids = ids(csv);
        t(t).removeIf(o -> ids.contains(i(o, idf)) && (uid == 0 || !o.has("UserId") || i(o, "UserId") == uid));
    }

    String sys(String f) { return s(system, f); }

    // ---- value helpers

    static int i(JsonObject o, String f) {
        JsonElement e = o == null ? null : o.get(f);
        if (e == null || e.isJsonNull()) return 0;
        try { return e.getAsInt(); } catch (Exception x) { try { return (int) Double.parseDouble(e.getAsString()); } catch (Exception y) { return 0; } }
    }

    static double d(JsonObject o, String f) {
        JsonElement e = o == null ? null : o.get(f);
        if (e == null || e.isJsonNull()) return 0;
        try { return e.getAsDouble(); } catch (Exception x) { return 0; }
    }

    static String s(JsonObject o, String f) {
        JsonElement e = o == null ? null : o.get(f);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k + 1 < kv.length; k += 2) o.add((String) kv[k], kv[k + 1] instanceof JsonElement ? (JsonElement) kv[k + 1] : gson.toJsonTree(kv[k + 1]));
        return o;
    }

    static JsonArray arr(Collection<? extends JsonElement> l) {
        JsonArray a = new JsonArray();
        for (JsonElement e : l) a.add(e);
        return a;
    }

    static JsonObject copy(JsonObject o) { return o == null ? new JsonObject() : o.deepCopy(); }

    static List<Integer> ids(String csv) {
        List<Integer> l = new ArrayList<>();
        for (String x : csv.split(",")) { try { l.add(Integer.parseInt(x.trim())); } catch (Exception ignored) { } }
        return l;
    }

    static double r2(double v) { return Math.round(v * 100) / 100.0; }

    static <T> List<T> page(List<T> l, Server.Req r) {
        int n = r.has("PageCount") ? r.i("PageCount") : 10, from = Math.max(0, r.i("PageNo")) * n;
        if (n <= 0 || from >= l.size()) return new ArrayList<>();
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + n)));
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }
    static String fmt(String f) { return new SimpleDateFormat(f).format(new Date()); }
    static long epoch() { return System.currentTimeMillis() / 1000; }
    static String orderNo() { return fmt("yyyyMMddHHmmss") + (100 + (int) (Math.random() * 900)); }

    static double dist(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
        return 12742 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
    }

    // ---- views (rows shaped as the app's entity classes)

    JsonObject user(JsonObject u) {
        JsonObject o = copy(u);
        o.remove("Password");
        o.remove("UnionId");
        o.remove("Deleted");
        return o;
    }

    /** Shop with Distance from (lat,lng) and this user's cart count for it. */
    JsonObject shop(JsonObject s, int uid, double lat, double lng) {
        JsonObject o = copy(s);
        o.remove("ManJianRules");
        double km = lat == 0 && lng == 0 ? 0.8 : dist(lat, lng, d(s, "Lat"), d(s, "Lng"));
        o.addProperty("Distance", String.format("%.1f", km));
        int n = 0;
        for (JsonObject c : cartRows(uid, i(s, "ShopId"))) n += i(c, "BuyCount");
        o.addProperty("BuyCartCount", n);
        o.addProperty("Pm_Collect", where("shop_collect", c -> i(c, "UserId") == uid && i(c, "ShopId") == i(s, "ShopId")).isEmpty() ? 0 : 1);
        return o;
    }

    JsonObject shop(int shopId, int uid) { return shop(need("shops", "ShopId", shopId, "商户"), uid, 0, 0); }

    JsonObject goods(JsonObject g, int uid) {
        JsonObject o = copy(g);
        o.addProperty("Id", i(g, "GoodsId"));
        if (!o.has("GoodsName")) o.addProperty("GoodsName", s(g, "Name"));
        o.addProperty("Pm_Collect", where("goods_collect", c -> i(c, "UserId") == uid && i(c, "GoodsId") == i(g, "GoodsId")).isEmpty() ? 0 : 1);
        return o;
    }

    JsonObject goodsFull(JsonObject g, int uid) {
        JsonObject o = goods(g, uid);
        JsonObject s = row("shops", "ShopId", i(g, "ShopId"));
        if (s != null) o.add("ShopObj", shop(s, uid, 0, 0));
        return o;
    }

    JsonArray goodsList(List<JsonObject> l, int uid) {
        JsonArray a = new JsonArray();
        for (JsonObject g : l) a.add(goods(g, uid));
        return a;
    }

    List<JsonObject> cartRows(int uid, int shopId) {
        return where("goods_cart", c -> i(c, "UserId") == uid && (shopId == 0 || i(c, "ShopId") == shopId));
    }

    static JsonObject format(JsonObject g, int fid) {
        if (fid == 0 || !g.has("GoodsFormatList")) return null;
        for (JsonElement e : g.getAsJsonArray("GoodsFormatList")) if (i(e.getAsJsonObject(), "GoodsFormatId") == fid) return e.getAsJsonObject();
        return null;
    }

    /** One cart row with goods data, prices and sums. */
    JsonObject cartItem(JsonObject c) {
        JsonObject g = row("goods", "GoodsId", i(c, "GoodsId")), f = format(g, i(c, "GoodsFormatId"));
        JsonObject sh = row("shops", "ShopId", i(c, "ShopId"));
        // an option's price is its price before the goods' Discount (a percentage), as the format dialog shows it
        double price = f != null ? r2(d(f, "Price") * d(g, "Discount") / 100) : d(g, "Price"), origin = f != null ? d(f, "Price") : d(g, "OriginPrice");
        if (origin < price) origin = price;
        // past the goods' LimitCount the original price, as adding to the cart announces
        int n = i(c, "BuyCount"), limited = i(g, "LimitCount") > 0 ? Math.min(n, i(g, "LimitCount")) : n;
        JsonObject o = copy(c);
        o.addProperty("MainImage", s(g, "MainImage"));
        o.addProperty("GoodsName", s(g, "Name"));
        o.addProperty("GoodsFormatName", f == null ? "" : s(f, "Name"));
        o.addProperty("GoodsAttrIds", s(c, "GoodsAttrIds"));
        o.addProperty("GoodsAttrNames", s(c, "GoodsAttrNames"));
        o.addProperty("EwCategoryId", i(g, "EwCategoryId"));
        o.addProperty("GoodsCategoryId", i(g, "GoodsCategoryId"));
        o.addProperty("GoodsPrice", price);
        o.addProperty("OriginPrice", origin);
        o.addProperty("Discount", d(g, "Discount"));
        o.addProperty("Pm_Sale", i(g, "Pm_Sale"));
        o.addProperty("LimitCount", i(g, "LimitCount"));
        o.addProperty("Pm_QiangGuo", i(g, "Pm_QiangGuo"));
        o.addProperty("Pm_XiaJia", g == null ? 1 : i(g, "Pm_XiaJia"));
        o.addProperty("SumPrice", r2(price * limited + origin * (n - limited)));
        o.addProperty("OriginPriceSum", r2(origin * n));
        o.addProperty("LunchPrice", r2((f != null ? d(f, "LunchBoxPrice") * Math.max(1, i(f, "LunchBoxCount")) : d(g, "LunchBoxPrice")) * n));
        o.addProperty("ShopName", s(sh, "Name"));
        o.addProperty("ShopPhoto", s(sh, "Photo"));
        return o;
    }

    /** The user's cart for one shop, with every total the app reads. couponId 0 = no coupon. */
    JsonObject cart(int uid, int shopId, int userCouponId) {
        JsonObject sh = row("shops", "ShopId", shopId);
        JsonArray items = new JsonArray();
        int count = 0;
        double sum = 0, origin = 0, lunch = 0;
        for (JsonObject c : cartRows(uid, shopId)) {
            JsonObject it = cartItem(c);
            items.add(it);
            count += i(c, "BuyCount");
            sum += d(it, "SumPrice");
            origin += d(it, "OriginPriceSum");
            lunch += d(it, "LunchPrice");
        }
        double man = 0;
        if (sh != null && sh.has("ManJianRules")) for (JsonElement e : sh.getAsJsonArray("ManJianRules")) {
            JsonArray m = e.getAsJsonArray();
            if (sum >= m.get(0).getAsDouble()) man = Math.max(man, m.get(1).getAsDouble());
        }
        double shou = count > 0 && rows("orders", "UserId", uid).isEmpty() ? d(sh, "NewUserPrice") : 0;
        double coupon = 0;
        JsonObject uc = row("user_coupons", "UserCouponId", userCouponId);
        if (uc != null && i(uc, "UserId") == uid) coupon = d(row("coupons", "CouponId", i(uc, "CouponId")), "Price");
        double ps = count > 0 ? d(sh, "PeiSongPrice") : 0;
        int usable = 0;
        for (JsonObject c : userCoupons(uid, shopId)) if (d(c, "MinPrice") <= origin) usable++;
        JsonObject o = new JsonObject();
        o.add("ShopObj", sh == null ? new JsonObject() : shop(sh, uid, 0, 0));
        o.add("GoodsCartList", items);
        o.addProperty("GoodsCartCount", count);
        o.addProperty("GoodsCartPriceSum", r2(sum));
        o.addProperty("OriginPriceSum", r2(origin));
        o.addProperty("LunchPriceSum", r2(lunch));
        o.addProperty("PeiSongPrice", ps);
        o.addProperty("ManJianPrice", man);
        o.addProperty("ShouPrice", shou);
        o.addProperty("CouponPrice", coupon);
        o.addProperty("UserCouponPrice", coupon);
        o.addProperty("CouponTip", usable > 0 ? "<font color='#FF5A00'>" + usable + "张可用</font>" : "暂无可用优惠券");
        o.addProperty("FianlPrice", r2(Math.max(0, sum + lunch + ps - man - shou - coupon)));
        o.addProperty("DifferQiSongPrice", r2(Math.max(0, d(sh, "QiSongPrice") - sum)));
        return o;
    }

    int cartCount(int uid, int shopId) {
        int n = 0;
        for (JsonObject c : cartRows(uid, shopId)) n += i(c, "BuyCount");
        return n;
    }

    /** The user's unused, undeleted coupons valid for a shop (shopId 0 = any shop), shaped as Coupon. */
    List<JsonObject> userCoupons(int uid, int shopId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject uc : rows("user_coupons", "UserId", uid)) {
            JsonObject c = row("coupons", "CouponId", i(uc, "CouponId"));
            if (c == null || i(uc, "Status") != 0 || i(uc, "Deleted") == 1) continue;
            if (shopId != 0 && i(c, "ShopId") != 0 && i(c, "ShopId") != shopId) continue;
            l.add(coupon(uc));
        }
        return l;
    }

    JsonObject coupon(JsonObject uc) {
        JsonObject c = copy(row("coupons", "CouponId", i(uc, "CouponId")));
        c.addProperty("UserCouponId", i(uc, "UserCouponId"));
        c.add("ShopObj", shop(row("shops", "ShopId", i(c, "ShopId")), 0, 0, 0));
        return c;
    }

    JsonObject address(JsonObject a) {
        JsonObject o = copy(a);
        JsonObject sc = row("schools", "SchoolId", i(a, "SchoolId"));
        o.add("SchoolObj", sc == null ? o("SchoolId", 0, "Name", "", "Distance", 0) : copy(sc));
        o.add("FloorObj", copy(row("floors", "FloorId", i(a, "FloorId"))));
        o.add("StoreyObj", copy(row("storeys", "StoreyId", i(a, "StoreyId"))));
        o.add("RoomObj", copy(row("rooms", "RoomId", i(a, "RoomId"))));
        return o;
    }

    String addressStr(JsonObject a) {
        StringBuilder b = new StringBuilder();
        b.append(s(row("schools", "SchoolId", i(a, "SchoolId")), "Name"));
        for (String[] t : new String[][]{{"floors", "FloorId"}, {"storeys", "StoreyId"}, {"rooms", "RoomId"}}) b.append(s(row(t[0], t[1], i(a, t[1])), "Name"));
        return b.append(s(a, "Address")).toString();
    }

    static final String[] STATUS = {"订单已提交", "商家已接单", "商家备餐中", "骑手已接单", "骑手配送中", "已送达", "订单已完成"};

    /** Full order: shop, rider, school/floor/storey objects and order goods. */
    JsonObject order(JsonObject r) {
        JsonObject o = copy(r);
        int st = i(r, "Status");
        o.addProperty("StatusTip", st < 0 ? s(r, "CancelTypeTip") : st == 0 ? (i(r, "Pm_Pay") == 0 ? "等待支付" : "等待商家接单") : STATUS[Math.min(st, 6)]);
        o.addProperty("AddTimeStr", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(i(r, "AddTime") * 1000L)));
        o.addProperty("AddTime", s(r, "AddTime"));
        o.add("ShopObj", shop(need("shops", "ShopId", i(r, "ShopId"), "商户"), i(r, "UserId"), 0, 0));
        JsonObject rider = row("riders", "RiderId", i(r, "RiderId"));
        o.add("RiderObj", rider == null ? o("RiderId", 0, "Name", "", "Phone", "", "Photo", "") : copy(rider));
        o.add("UserObj", user(row("users", "UserId", i(r, "UserId"))));
        o.add("SchoolObj", copy(row("schools", "SchoolId", i(r, "SchoolId"))));
        o.add("FloorObj", copy(row("floors", "FloorId", i(r, "FloorId"))));
        o.add("StoreyObj", copy(row("storeys", "StoreyId", i(r, "StoreyId"))));
        o.add("GoodsList", arr(rows("order_goods", "OrderId", i(r, "OrderId"))));
        o.addProperty("OwnerType", i(r, "PeiSongType") == 0 ? 1 : 0);
        o.addProperty("RiderDistance", rider == null ? 0 : 0.6);
        return o;
    }

    void orderTime(int orderId, String tip) {
        add("order_times", "OrderTimeId", o("OrderId", orderId, "Time", fmt("MM-dd HH:mm"), "Tip", tip));
    }

    /** Balance ledger row (Type 0 income, 1 expense). */
    JsonObject ledger(int uid, int type, double money, double integral, String name, String photo) {
        return add("user_pay_orders", "UserPayOrderId", o("UserId", uid, "Type", type, "OrderNo", orderNo(), "Money", r2(money),
                "Integral", integral, "Name", name, "Photo", photo, "AddTime", now()));
    }

    void addMoney(JsonObject u, double m) { u.addProperty("Money", r2(d(u, "Money") + m)); }
    void addIntegral(JsonObject u, double m) { u.addProperty("Integral", r2(d(u, "Integral") + m)); }

    String upload(byte[] b, String host) {
        String p = "/upload/" + (uploads.size() + 1) + ".jpg";
        uploads.put(p, b);
        return "https://img.example" + p;
    }
}
