// Stand-in for the app's backend: the points mall (home, search, goods, cart, points orders, returns, points ledger).
package com.zendatra.bjt.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zendatra.bjt.server.Server.Err;
import com.zendatra.bjt.server.Server.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.zendatra.bjt.server.Server.on;
import static com.zendatra.bjt.server.Store.*;

class ApiQjb {
    static Store S;
    static final String[] STATUS = {"待发货", "已发货", "订单完成，等待评论", "订单完成"};

    static void register() {
        S = Server.store;
        on("Custom/getHomeMsg", ApiQjb::home);
        on("ewangBk/getQjbSearchList", ApiQjb::search);
        on("ewangBk/getQjbBrandList", r -> o("BrandList", arr(S.t("qjb_brands"))));
        on("Category/getCategoryList", r -> { JsonArray a = new JsonArray(); for (JsonObject c : S.rows("qjb_categories", "ParentId", 0)) { JsonObject o = copy(c); o.add("ChildList", arr(S.rows("qjb_categories", "ParentId", i(c, "CategoryId")))); a.add(o); } return o("List", a); });
        on("Goods/getGoodDetail", r -> o("GoodObj", S.need("qjb_goods", "GoodsId", r.i("GoodsId"), "商品")));
        on("ewangBk/getQjbGoodsDetail", r -> o("GoodsObj", goods(r), "GoodsCartCount", cartCount(r.uid())));
        on("ewangBk/getQjbGoodsCartCount", r -> o("GoodsCartCount", cartCount(r.uid())));
        on("ewangBk/addQjbGoodsCart", ApiQjb::addCart);
        on("ewangBk/atOnceBuy", ApiQjb::atOnceBuy);
        on("ewangBk/getQjbGoodsCartList", r -> cart(r));
        on("ewangBk/addQjbGoodsCartCount", r -> { JsonObject c = cartRow(r); c.addProperty("BuyCount", i(c, "BuyCount") + 1); return cart(r); });
        on("ewangBk/descQjbGoodsCartCount", r -> { JsonObject c = cartRow(r); if (i(c, "BuyCount") <= 1) throw new Err("数量不能少于1件"); c.addProperty("BuyCount", i(c, "BuyCount") - 1); return cart(r); });
        on("Custom/delSelcetCart", r -> { S.delIds("qjb_cart", "GoodsCartId", r.s("GoodsCartIds"), r.uid()); return o("errorname", "删除成功"); });
        on("Custom/UpdCartSelect", r -> { JsonObject c = cartRow(r); c.addProperty("Pm_Select", 1 - i(c, "Pm_Select")); return o(); });
        on("Custom/UpdAllSelect", r -> { for (JsonObject c : S.rows("qjb_cart", "UserId", i(r.user(), "UserId"))) c.addProperty("Pm_Select", 1 - r.i("Pm_AllSelect")); return o(); });
        on("EwangBk/getQjbOrderDetail", ApiQjb::orderPreview);
        on("ewangBk/insQjbOrder", ApiQjb::insOrder);
        on("Custom/getOrderDetailPay", ApiQjb::orderDetail);
        on("Custom/getTrackList", r -> { JsonObject x = myOrder(r, r.i("OrderId")); List<JsonObject> t = S.rows("qjb_order_tracks", "OrderId", i(x, "OrderId")); java.util.Collections.reverse(t);
            return o("TrackList", arr(t), "DeliveryNo", s(x, "TrackNo"), "ShipName", s(x, "TrackName")); });
        on("Custom/getGiftOrderList", r -> { tick(); List<JsonObject> l = new ArrayList<>(); for (JsonObject x : S.rows("qjb_orders", "UserId", i(r.user(), "UserId"))) if (r.i("Pm_Status") <= 0 || i(x, "Pm_Status") == r.i("Pm_Status")) l.add(0, order(x)); return o("OrderList", arr(page(l, r))); });
        on("Custom/SrueShouHuo", r -> { JsonObject x = myOrder(r, r.i("OrderId")); if (i(x, "Pm_Status") != 2) throw new Err("订单尚未发货"); x.addProperty("Pm_Status", 3); return o("errorname", "确认收货成功"); });
        on("ewangBk/getUserDetailForQjb", ApiQjb::userDetail);
        on("Custom/getShouHouOrderList", r -> { tick(); List<JsonObject> l = new ArrayList<>(); for (JsonObject x : S.rows("qjb_orders", "UserId", i(r.user(), "UserId"))) if (i(x, "Pm_Status") >= 2) l.add(0, order(x)); return o("OrderList", arr(page(l, r))); });
        on("Custom/getTuiOrderList", r -> { List<JsonObject> l = S.where("qjb_returns", x -> i(x, "UserId") == i(r.user(), "UserId") && (r.i("Type") != 1 || i(x, "Pm_Status") < 3)); java.util.Collections.reverse(l); return o("OrderList", arr(page(l, r))); });
        on("ewangBk/getQjbOrderTuiDetail", r -> o("OrderGoodsObj", S.need("qjb_order_goods", "OrderGoodsId", r.i("OrderGoodsId"), "订单商品")));
        on("Custom/getTuiXiang", r -> { List<JsonObject> l = S.where("qjb_returns", x -> i(x, "OrderGoodsId") == r.i("OrderGoodsId")); if (l.isEmpty()) throw new Err("退货记录不存在"); return o("Obj", l.get(l.size() - 1)); });
        on("ewangBk/insQjbOrderTui", ApiQjb::insTui);
        on("ewangBk/getQjbSearchDetail", r -> ApiShop.searchDetail(r, "qjb", "QjbHotSearchList", "QjbSearchHistList"));
        on("ewangBk/clearQjbSearchHist", r -> { S.t("search_hist").removeIf(h -> i(h, "UserId") == r.uid() && s(h, "Module").equals("qjb")); return o(); });
        on("ewangBk/getUserIntegral", r -> { JsonObject u = r.user(); int uid = i(u, "UserId"); double used = 0; for (JsonObject x : S.rows("qjb_orders", "UserId", uid)) used += d(x, "GoodsPaySum");
            return o("ConsumeCount", String.valueOf((int) used), "BuyCount", String.valueOf(S.rows("qjb_orders", "UserId", uid).size()), "Integral", String.valueOf((int) d(u, "Integral"))); });
        // Not part of the backend: the shop's side, which a test or a run calls to ship the paid points orders at once.
        on("standin/shipQjbOrders", r -> { ship(-1); return o(); });
        // The shop's side, for tests and runs: the shop handles the return asked for the order goods OrderGoodsId, with its Message.
        on("shop/handleReturn", ApiQjb::handleReturn);
        on("ewangBk/getUserIntegralList", r -> { List<JsonObject> l = S.rows("integral_records", "UserId", i(r.user(), "UserId")); java.util.Collections.reverse(l); return o("IntegralRecordList", arr(page(l, r))); });
    }

    static JsonObject home(Req r) {
        JsonArray cats = new JsonArray();
        for (JsonObject c : S.rows("qjb_categories", "ParentId", 0)) {
            JsonObject o = copy(c);
            o.add("GoodList", arr(S.where("qjb_goods", g -> inCat(g, i(c, "CategoryId")))));
            cats.add(o);
        }
        return o("CycleImageList", arr(ApiShop.place("cycle_images", "qjb", 0)), "ShortcutList", arr(ApiShop.place("shortcuts", "qjb", 0)),
                "Pm_BrandShow", 1, "BrandList", arr(S.t("qjb_brands")), "Pm_SpecialShow", 1, "ChoiceList", arr(S.t("qjb_choices")),
                "CategoryList", cats, "QjbCategoryList", arr(S.rows("qjb_categories", "ParentId", 0)));
    }

    static boolean inCat(JsonObject g, int cat) {
        return cat == 0 || i(g, "CategoryId") == cat || i(S.row("qjb_categories", "CategoryId", i(g, "CategoryId")), "ParentId") == cat;
    }

    static JsonObject search(Req r) {
        String q = r.s("Name").trim();
        ApiShop.searchHist(r, "qjb", q);
        List<Integer> brands = ids(r.s("BrandIds") + "," + (r.i("Pm_Brand") > 1 ? r.s("Pm_Brand") : ""));
        List<Integer> mult = ids(r.s("GiftDiscountIds"));
        double lo = r.d("StartPrice"), hi = r.d("EndPrice");
        List<JsonObject> l = S.where("qjb_goods", g -> s(g, "GoodsName").contains(q) && inCat(g, r.i("CategoryId")) && (brands.isEmpty() || brands.contains(i(g, "BrandId")))
                && (r.i("ChoiceId") == 0 || i(g, "ChoiceId") == r.i("ChoiceId")) && (r.i("Pm_New") == 0 || i(g, "Pm_New") == 1) && (mult.isEmpty() || mult.contains(i(g, "GiftDiscountId")))
                && (lo <= 0 || d(g, "PresentPrice") >= lo) && (hi <= 0 || d(g, "PresentPrice") <= hi));
        int t = r.i("Type");
        l.sort(t == 1 ? Comparator.comparingInt(g -> -i(g, "St_BuyCount")) : t == 2 ? Comparator.comparingDouble(g -> d(g, "PresentPrice"))
                : t == 3 ? Comparator.comparingDouble(g -> -d(g, "PresentPrice")) : Comparator.comparingInt(g -> -i(g, "GoodsId")));
        JsonObject cat = S.row("qjb_categories", "CategoryId", r.i("CategoryId")), ch = S.row("qjb_choices", "ChoiceId", r.i("ChoiceId"));
        return o("GoodsList", arr(page(l, r)), "BrandList", arr(S.t("qjb_brands")), "CategoryObj", cat == null ? o("CategoryId", 0, "CategoryName", "", "CategoryTVImg", "") : cat,
                "ChoiceObj", ch == null ? o("ChoiceId", 0, "Name", "", "Photo", "") : ch);
    }

    /** Goods with the chosen attribute values marked (first value of each attribute by default) and the chosen count. */
    static JsonObject goods(Req r) {
        JsonObject g = copy(S.need("qjb_goods", "GoodsId", r.i("GoodsId"), "商品"));
        List<Integer> sel = ids(r.s("GoodsAttrIds"));
        double extra = 0;
        for (JsonElement a : g.getAsJsonArray("AttributeList")) {
            JsonArray vals = a.getAsJsonObject().getAsJsonArray("GoodsAttrList");
            boolean any = false;
            for (JsonElement v : vals) any |= sel.contains(i(v.getAsJsonObject(), "GoodsAttrId"));
            for (int k = 0; k < vals.size(); k++) {
                JsonObject v = vals.get(k).getAsJsonObject();
                boolean on = any ? sel.contains(i(v, "GoodsAttrId")) : k == 0;
                v.addProperty("Pm_Select", on);
                if (on) extra += d(v, "AttrPrice");
            }
        }
        g.addProperty("PresentPrice", d(g, "PresentPrice") + extra);
        g.addProperty("BuyCount", Math.max(1, r.i("BuyCount")));
        g.add("ShipModelObj", copy(S.row("ship_models", "ShipModelId", i(g, "ShipModelId"))));
        return g;
    }

    static String attrIds(JsonObject g) {
        StringBuilder b = new StringBuilder();
        for (JsonElement a : g.getAsJsonArray("AttributeList")) for (JsonElement v : a.getAsJsonObject().getAsJsonArray("GoodsAttrList"))
            if (v.getAsJsonObject().get("Pm_Select").getAsBoolean()) b.append(b.length() == 0 ? "" : ",").append(i(v.getAsJsonObject(), "GoodsAttrId"));
        return b.toString();
    }

    static String attrNames(int goodsId, String ids) {
        JsonObject g = S.row("qjb_goods", "GoodsId", goodsId);
        List<Integer> sel = ids(ids);
        StringBuilder b = new StringBuilder();
        for (JsonElement a : g.getAsJsonArray("AttributeList")) for (JsonElement v : a.getAsJsonObject().getAsJsonArray("GoodsAttrList"))
            if (sel.contains(i(v.getAsJsonObject(), "GoodsAttrId"))) b.append(b.length() == 0 ? "" : " ").append(s(v.getAsJsonObject(), "AttrValue"));
        return b.toString();
    }

    static int cartCount(int uid) {
        int n = 0;
        for (JsonObject c : S.rows("qjb_cart", "UserId", uid)) n += i(c, "BuyCount");
        return n;
    }

    static double ship(JsonObject g, int count) {
        JsonObject m = S.row("ship_models", "ShipModelId", i(g, "ShipModelId"));
        if (m == null || i(m, "Pm_FreeShip") == 1) return 0;
        int over = Math.max(0, count - i(m, "DefaultCount")), step = Math.max(1, i(m, "AddCount"));
        return r2(d(m, "DefaultPrice") + Math.ceil(over / (double) step) * d(m, "AddPrice"));
    }

    /** A cart line (also used for buy-now) shaped as QjbGoodsCart. */
    static JsonObject line(JsonObject c) {
        JsonObject g = S.row("qjb_goods", "GoodsId", i(c, "GoodsId")), m = S.row("ship_models", "ShipModelId", i(g, "ShipModelId"));
        double extra = 0;
        List<Integer> sel = ids(s(c, "GoodsAttrIds"));
        for (JsonElement a : g.getAsJsonArray("AttributeList")) for (JsonElement v : a.getAsJsonObject().getAsJsonArray("GoodsAttrList"))
            if (sel.contains(i(v.getAsJsonObject(), "GoodsAttrId"))) extra += d(v.getAsJsonObject(), "AttrPrice");
        JsonObject o = copy(c);
        o.addProperty("GoodsName", s(g, "GoodsName"));
        o.addProperty("GoodsOrigImg", s(g, "GoodsOrigImg"));
        o.addProperty("PresentPrice", d(g, "PresentPrice") + extra);
        o.addProperty("VipPrice", d(g, "VipPrice"));
        o.addProperty("ShipPrice", ship(g, i(c, "BuyCount")));
        o.addProperty("AttrName", attrNames(i(g, "GoodsId"), s(c, "GoodsAttrIds")));
        o.addProperty("ShipModelId", i(g, "ShipModelId"));
        o.addProperty("Pm_FreeShip", i(m, "Pm_FreeShip"));
        o.addProperty("ShipType", i(m, "ShipType"));
        o.addProperty("DefaultPrice", d(m, "DefaultPrice"));
        o.addProperty("DefaultCount", i(m, "DefaultCount"));
        o.addProperty("AddPrice", d(m, "AddPrice"));
        o.addProperty("AddCount", i(m, "AddCount"));
        o.addProperty("YunType", "0");
        return o;
    }

    static JsonObject cartRow(Req r) {
        JsonObject c = S.need("qjb_cart", "GoodsCartId", r.i("GoodsCartId"), "购物车商品");
        if (r.uid() != 0 && i(c, "UserId") != r.uid()) throw new Err("购物车商品不存在");
        return c;
    }

    static JsonObject cart(Req r) {
        JsonObject u = r.user();
        JsonArray a = new JsonArray();
        int n = 0;
        double sum = 0;
        for (JsonObject c : S.rows("qjb_cart", "UserId", i(u, "UserId"))) {
            JsonObject l = line(c);
            a.add(l);
            if (i(c, "Pm_Select") == 1) { n += i(c, "BuyCount"); sum += d(l, "PresentPrice") * i(c, "BuyCount"); }
        }
        return o("UserObj", S.user(u), "BuyCount", n, "PayPriceSum", r2(sum), "GoodsCartList", a);
    }

    static JsonObject addCart(Req r) {
        int uid = i(r.user(), "UserId");
        JsonObject g = goods(r);
        String attrs = attrIds(g);
        int n = Math.max(1, r.i("BuyCount"));
        List<JsonObject> l = S.where("qjb_cart", c -> i(c, "UserId") == uid && i(c, "GoodsId") == i(g, "GoodsId") && s(c, "GoodsAttrIds").equals(attrs));
        if (l.isEmpty()) S.add("qjb_cart", "GoodsCartId", o("UserId", uid, "GoodsId", i(g, "GoodsId"), "GoodsAttrIds", attrs, "BuyCount", n, "Pm_Select", 1, "AddTime", now()));
        else l.get(0).addProperty("BuyCount", i(l.get(0), "BuyCount") + n);
        return o("GoodsCartCount", cartCount(uid), "errorname", "加入购物车成功");
    }

    static JsonElement address(int uid, int id) {
        JsonObject a = ApiOrder.defaultAddress(uid, id);
        return a == null ? new JsonPrimitive("") : ApiUser.userAddress(a);
    }

    static JsonObject atOnceBuy(Req r) {
        JsonObject u = r.user();
        JsonObject g = goods(r);
        JsonObject l = line(o("GoodsCartId", 0, "UserId", i(u, "UserId"), "GoodsId", i(g, "GoodsId"), "GoodsAttrIds", attrIds(g), "BuyCount", Math.max(1, r.i("BuyCount")), "Pm_Select", 1));
        return o("ShipPrice", d(l, "ShipPrice"), "GoodsPaySum", r2(d(l, "PresentPrice") * i(l, "BuyCount")), "UserObj", S.user(u),
                "UserAddressObj", address(i(u, "UserId"), 0), "GoodsCartObj", l);
    }

    static List<JsonObject> selectedLines(int uid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : S.rows("qjb_cart", "UserId", uid)) if (i(c, "Pm_Select") == 1) l.add(line(c));
        return l;
    }

    static JsonObject orderPreview(Req r) {
        JsonObject u = r.user();
        List<JsonObject> l = selectedLines(i(u, "UserId"));
        double sum = 0, ship = 0;
        for (JsonObject x : l) { sum += d(x, "PresentPrice") * i(x, "BuyCount"); ship += d(x, "ShipPrice"); }
        return o("UserObj", S.user(u), "AddressObj", address(i(u, "UserId"), 0), "GoodsCartList", arr(l), "GoodsPaySum", r2(sum), "ShipPrice", r2(ship));
    }

    static JsonObject insOrder(Req r) {
        JsonObject u = r.user();
        int uid = i(u, "UserId");
        List<JsonObject> lines;
        boolean now = r.i("GoodsId") > 0;
        if (now) {
            JsonObject g = goods(r);
            lines = new ArrayList<>();
            lines.add(line(o("GoodsCartId", 0, "UserId", uid, "GoodsId", i(g, "GoodsId"), "GoodsAttrIds", attrIds(g), "BuyCount", Math.max(1, r.i("BuyCount")), "Pm_Select", 1)));
        } else {
            lines = selectedLines(uid);
        }
        if (lines.isEmpty()) throw new Err("请选择要兑换的商品");
        JsonObject a = ApiOrder.defaultAddress(uid, r.i("UserAddressId"));
        if (a == null) throw new Err("请选择收货地址");
        double pts = 0, ship = 0;
        int n = 0;
        for (JsonObject x : lines) { pts += d(x, "PresentPrice") * i(x, "BuyCount"); ship += d(x, "ShipPrice"); n += i(x, "BuyCount"); }
        if (d(u, "Integral") < pts) throw new Err("积分不足");
        S.addIntegral(u, -pts);
        ApiMisc.integralRecord(uid, 0, pts, "积分商城兑换");
        // A shipping fee is paid with WeChat (the order screen's 运费支付方式): such an order waits unpaid for it.
        int paid = ship > 0 ? 0 : 1;
        JsonObject x = S.add("qjb_orders", "OrderId", o("OrderNo", orderNo(), "UserId", uid, "UserName", s(u, "Name"), "Pm_Status", 1, "Pm_Pay", paid, "PayId", paid == 1 ? 3 : 1, "PayName", paid == 1 ? "积分兑换" : "微信支付",
                "OrderTime", now(), "PayTime", now(), "PayEpoch", epoch(), "Receiver", s(a, "Name"), "Phone", s(a, "Phone"), "DetailAddr", S.addressStr(a), "AddressId", i(a, "AddressId"),
                "GoodsPaySum", r2(pts), "ShipPrice", r2(ship), "PaySum", r2(pts), "FinalPayMoney", r2(ship), "BuyGoodsCount", n, "TrackNo", "", "TrackName", "", "TrackPy", "", "TrackShortName", "", "LeaveWord", ""));
        for (JsonObject l : lines) {
            S.add("qjb_order_goods", "OrderGoodsId", o("OrderId", i(x, "OrderId"), "UserId", uid, "GoodsId", i(l, "GoodsId"), "GoodsNo", s(S.row("qjb_goods", "GoodsId", i(l, "GoodsId")), "GoodsNo"),
                    "GoodsName", s(l, "GoodsName"), "GoodsOrigImg", s(l, "GoodsOrigImg"), "GoodsAttrIds", s(l, "GoodsAttrIds"), "GoodsAttrNames", s(l, "AttrName"),
                    "BuyCount", i(l, "BuyCount"), "PresentPrice", d(l, "PresentPrice"), "VipPrice", d(l, "VipPrice"), "GoodsPrice", d(l, "PresentPrice"), "Pm_Status", 0));
            JsonObject g = S.row("qjb_goods", "GoodsId", i(l, "GoodsId"));
            g.addProperty("St_BuyCount", i(g, "St_BuyCount") + i(l, "BuyCount"));
        }
        if (!now) S.t("qjb_cart").removeIf(c -> i(c, "UserId") == uid && i(c, "Pm_Select") == 1);
        JsonObject out = o("Pm_Pay", paid, "OrderId", i(x, "OrderId"), "errorname", "购买成功");
        // The WeChat data comes from ApiOrder.wxPay, with its fixed sign and a prepay id made from
        // the order number, not issued by WeChat. The shipping fee is settled only when
        // ApiOrder.wxPaid runs this callback. Until then, ship() leaves the order unshipped.
        if (paid == 0) out.add("WeiXinPayObj", ApiOrder.wxPay(s(x, "OrderNo"), () -> {
            x.addProperty("Pm_Pay", 1);
            x.addProperty("PayEpoch", epoch());
        }));
        return out;
    }

    /** Paid points orders ship two minutes after they are placed. */
    static void tick() { ship(120); }

    static void ship(long after) {
        for (JsonObject x : S.t("qjb_orders")) {
            if (i(x, "Pm_Status") == 1 && i(x, "Pm_Pay") == 1 && epoch() - i(x, "PayEpoch") > after) {
                x.addProperty("Pm_Status", 2);
                x.addProperty("TrackNo", "SF" + s(x, "OrderNo"));
                x.addProperty("TrackName", "顺丰速运");
                S.add("qjb_order_tracks", "TrackId", o("OrderId", i(x, "OrderId"), "AcceptStation", "商家已发货，快件已揽收", "AcceptTime", now()));
            }
        }
    }

    static JsonObject order(JsonObject x) {
        JsonObject o = copy(x);
        int st = Math.max(1, Math.min(4, i(x, "Pm_Status")));
        o.addProperty("StatusTxt", STATUS[st - 1]);
        o.addProperty("SmallStatusTxt", st == 1 ? "商家正在备货" : st == 2 ? "商品运输中" : "感谢您的兑换");
        o.add("GoodsList", arr(S.rows("qjb_order_goods", "OrderId", i(x, "OrderId"))));
        List<JsonObject> t = S.rows("qjb_order_tracks", "OrderId", i(x, "OrderId"));
        if (!t.isEmpty()) o.add("DeliveryMsg", t.get(t.size() - 1));
        return o;
    }

    static JsonObject myOrder(Req r, int id) {
        tick();
        int uid = i(r.user(), "UserId");
        List<JsonObject> l = S.rows("qjb_orders", "UserId", uid);
        if (id == 0 && !l.isEmpty()) return l.get(l.size() - 1);
        JsonObject x = S.need("qjb_orders", "OrderId", id, "订单");
        if (i(x, "UserId") != uid) throw new Err("订单不存在");
        return x;
    }

    static JsonObject orderDetail(Req r) { return o("OrderObj", order(myOrder(r, r.i("OrderId")))); }

    static JsonObject userDetail(Req r) {
        tick();
        JsonObject u = r.user();
        JsonArray a = new JsonArray();
        for (int st = 1; st <= 4; st++) {
            int k = st;
            a.add(o("Status", st, "OrderCount", S.where("qjb_orders", x -> i(x, "UserId") == i(u, "UserId") && i(x, "Pm_Status") == k).size()));
        }
        return o("UserObj", S.user(u), "QjbOrderStatusList", a);
    }

    static JsonObject insTui(Req r) {
        int uid = i(r.user(), "UserId");
        JsonObject g = S.need("qjb_order_goods", "OrderGoodsId", r.i("OrderGoodsId"), "订单商品");
        JsonObject x = S.need("qjb_orders", "OrderId", i(g, "OrderId"), "订单");
        if (i(x, "UserId") != uid) throw new Err("订单不存在");
        if (i(g, "Pm_Status") == 4) throw new Err("已申请退货");
        if (r.i("TuiCount") < 1 || r.i("TuiCount") > i(g, "BuyCount")) throw new Err("退货数量不正确");
        if (r.s("Reason").trim().isEmpty()) throw new Err("请填写退货原因");
        S.add("qjb_returns", "GiftGoodReturnId", o("UserId", uid, "OrderGoodsId", i(g, "OrderGoodsId"), "Type", r.i("Type"), "OrderNo", s(x, "OrderNo"), "Images", r.s("Images"),
                "GoodsName", s(g, "GoodsName"), "GoodsOrigImg", s(g, "GoodsOrigImg"), "Pm_Status", 0, "AddTime", now(), "ShipId", 0, "DeliveryNo", "",
                "Reason", r.s("Reason"), "TuiCount", r.i("TuiCount"), "Liuyan", ""));
        g.addProperty("Pm_Status", 4);
        return o("errorname", "提交成功");
    }

    /** The return is handled (3): the goods show as handled (1), and the return's detail shows the shop's message as its 审核留言 (Reason). */
    static JsonObject handleReturn(Req r) {
        JsonObject g = S.need("qjb_order_goods", "OrderGoodsId", r.i("OrderGoodsId"), "订单商品");
        List<JsonObject> l = S.where("qjb_returns", x -> i(x, "OrderGoodsId") == i(g, "OrderGoodsId") && i(x, "Pm_Status") == 0);
        if (i(g, "Pm_Status") != 4 || l.isEmpty()) throw new Err("没有待处理的退货");
        l.get(0).addProperty("Pm_Status", 3);
        l.get(0).addProperty("Reason", r.s("Message"));
        g.addProperty("Pm_Status", 1);
        return o();
    }
}
