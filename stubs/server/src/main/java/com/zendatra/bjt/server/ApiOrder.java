// Stand-in for the app's backend: take-away orders (checkout, pay, status actions, timeline), coupons and comments.
package com.zendatra.bjt.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendatra.bjt.server.Server.Err;
import com.zendatra.bjt.server.Server.Req;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.zendatra.bjt.server.Server.on;
import static com.zendatra.bjt.server.Store.*;

class ApiOrder {
    static Store S;

    static void register() {
        S = Server.store;
        on("take/writeOrder", ApiOrder::writeOrder);
        on("take/insOrder", ApiOrder::insOrder);
        on("ewangBk/getOrderPayDetail", r -> o("CheckPayId", 3, "OrderObj", S.order(mine(r)), "PayList", arr(S.t("pays"))));
        on("take/payOrder", ApiOrder::payOrder);
        on("take/getOrderDetail", r -> o("OrderObj", S.order(mine(r))));
        on("ewangBk/getOrderDetailForPage", r -> o("OrderObj", S.order(mine(r))));
        on("ewangBk/getOrderDetailForEdit", r -> o("OrderObj", S.order(mine(r))));
        on("ewangBk/getOrderList", ApiOrder::orderList);
        on("EwangBk/getOrderListForFloat", r -> { tick(); List<JsonObject> l = new ArrayList<>(); for (JsonObject x : S.rows("orders", "UserId", r.uid())) if (ofType(x, 2)) l.add(S.order(x)); return o("OrderList", arr(l)); });
        on("ewangBk/userOrderCuiDan", r -> { JsonObject x = mine(r); if (i(x, "Status") < 0 || i(x, "Status") >= 5) throw new Err("当前订单无需催单"); x.addProperty("Pm_Cui", 1); S.orderTime(i(x, "OrderId"), "用户催单"); return o("errorname", "已发送催单"); });
        on("ewangBk/cancelOrder", ApiOrder::cancelOrder);
        on("ewangBk/sureOrder", r -> { JsonObject x = mine(r); if (i(x, "Status") != 5) throw new Err("订单尚未送达"); x.addProperty("Status", 6); x.addProperty("CancelTypeTip", "订单已完成"); x.addProperty("OrderFinishTime", now()); S.orderTime(i(x, "OrderId"), "订单已完成"); return o("errorname", "确认成功"); });
        on("ewangBk/onceOrder", ApiOrder::onceOrder);
        on("ewangBk/userOrderTuiKuan", ApiOrder::tuiKuan);
        on("ewangBk/getOrderTime", r -> o("OrderTimeList", arr(S.rows("order_times", "OrderId", i(mine(r), "OrderId")))));
        on("ewangBk/updOrderBeiZhu", r -> { editable(r).addProperty("BeiZhu", r.s("BeiZhu")); return o("errorname", "修改成功"); });
        on("ewangBk/updOrderPhone", r -> { if (!r.s("Phone").matches("1\\d{10}")) throw new Err("请输入正确的手机号"); editable(r).addProperty("Phone", r.s("Phone")); return o("errorname", "修改成功"); });
        on("ewangBk/getCouponList", r -> o("CouponList", arr(S.userCoupons(i(r.user(), "UserId"), r.i("ShopId")))));
        on("ewangBk/getPeiSongTimeList", ApiOrder::peiSongTimes);
        on("ewangBk/getOrderDetailForComment", r -> { JsonObject x = S.order(S.need("orders", "OrderId", r.i("OrderId"), "订单")); return o("RiderObj", x.get("RiderObj"), "ShopObj", x.get("ShopObj")); });
        on("ewangBk/InsOrderComment", ApiOrder::insOrderComment);
        on("ewangBk/getShopCommentListByUser", r -> { List<JsonObject> l = new ArrayList<>(); for (JsonObject c : S.rows("shop_comments", "UserId", i(r.user(), "UserId"))) l.add(0, ApiShop.shopComment(c)); return o("ShopCommentList", arr(page(l, r))); });
        on("ewangBk/delShopComment", r -> { S.delIds("shop_comments", "ShopCommentId", r.s("ShopCommentId"), r.uid()); return o("errorname", "删除成功"); });
        on("ewangBk/getMyGoodsCommentList", r -> { List<JsonObject> l = new ArrayList<>(); for (JsonObject c : S.rows("goods_comments", "UserId", i(r.user(), "UserId"))) l.add(0, goodsComment(c)); return o("GoodsCommentList", arr(page(l, r))); });
        on("ewangBk/delGoodsComment", r -> { S.delIds("goods_comments", "GoodsCommentId", r.s("GoodsCommentId"), r.uid()); return o("errorname", "删除成功"); });
        on("ewangBk/getMyCouponList", ApiOrder::myCoupons);
        on("ewangBk/delCouponRecord", r -> { for (int id : ids(r.s("UserCouponIds"))) { JsonObject c = S.row("user_coupons", "UserCouponId", id); if (c != null && (r.uid() == 0 || i(c, "UserId") == r.uid())) c.addProperty("Deleted", 1); } return o("errorname", "删除成功"); });
        // goods comments of E-net orders
        on("ewangBk/getOrderGoodsListForComment", r -> o("OrderGoodsList", arr(S.rows("order_goods", "OrderId", r.i("OrderId")))));
        on("ewangBk/getOrderGoodsDetailForComment", r -> { JsonObject g = S.need("order_goods", "OrderGoodsId", r.i("OrderGoodsId"), "订单商品"); JsonObject x = S.order(S.need("orders", "OrderId", i(g, "OrderId"), "订单")); return o("RiderObj", x.get("RiderObj"), "OrderGoodsObj", g); });
        on("ewangBk/insGoodsComment", ApiOrder::insGoodsComment);
        // the shop's side, for tests and runs
        on("shop/acceptOrder", r -> shopMoves(r, 1));
        on("shop/deliverOrder", r -> shopMoves(r, 5));
    }

    static boolean ofType(JsonObject x, int type) {
        int st = i(x, "Status"), pay = i(x, "Pm_Pay");
        if (type == 1) return st == 0 && pay == 0;
        if (type == 2) return st >= 0 && st <= 5 && pay == 1;
        if (type == 3) return st == 6;
        if (type == 4) return st < 0;
        return true;
    }

    /** Moves orders along as a shop and rider would: unpaid ones expire after 15 minutes, paid ones advance a step a minute. */
    static void tick() {
        long now = epoch();
        for (JsonObject x : S.t("orders")) {
            int st = i(x, "Status");
            if (st == 0 && i(x, "Pm_Pay") == 0 && now - i(x, "AddTime") > 900) {
                cancel(x, 2, "超时未支付，订单已取消");
            } else if (st >= 0 && st < 5 && i(x, "Pm_Pay") == 1 && i(x, "Pm_Tui") == 1) {
                if (now - i(x, "TuiTime") > 60) cancel(x, 3, "商家已同意退款");
            } else if (st >= 0 && st < 5 && i(x, "Pm_Pay") == 1) {
                advance(x, (int) Math.min(5, (now - i(x, "PayTime")) / 60));
            }
        }
    }

    /** Moves a paid order on, a status at a time, up to status to. */
    static void advance(JsonObject x, int to) {
        for (int st = i(x, "Status") + 1; st <= to; st++) {
            x.addProperty("Status", st);
            if (st == 3 && i(x, "PeiSongType") == 0) x.addProperty("RiderId", 1);
            if (st == 5) x.addProperty("PeiSongFinishTime", fmt("HH:mm"));
            S.orderTime(i(x, "OrderId"), Store.STATUS[st]);
        }
    }

    /** The shop's side (not the app's API), called by a test or a run: a paid order the shop accepts (status 1) or delivers (status 5). */
    static JsonObject shopMoves(Req r, int to) {
        tick();
        JsonObject x = S.need("orders", "OrderId", r.i("OrderId"), "订单");
        if (i(x, "Pm_Pay") != 1 || i(x, "Status") < 0 || i(x, "Status") >= to) throw new Err("订单当前状态不能" + (to == 1 ? "接单" : "送达"));
        advance(x, to);
        return o();
    }

    static void cancel(JsonObject x, int type, String tip) {
        x.addProperty("Status", -1);
        x.addProperty("CancelType", type);
        x.addProperty("CancelTypeTip", tip);
        if (i(x, "Pm_Pay") == 1) {
            JsonObject u = S.row("users", "UserId", i(x, "UserId"));
            S.addMoney(u, d(x, "FianlPrice"));
            S.ledger(i(u, "UserId"), 0, d(x, "FianlPrice"), 0, "订单退款-" + s(x, "ShopName"), S.sys("LogoImg"));
        }
        JsonObject uc = S.row("user_coupons", "UserCouponId", i(x, "UserCouponId"));
        if (uc != null) uc.addProperty("Status", 0);
        S.orderTime(i(x, "OrderId"), tip);
    }

    static JsonObject mine(Req r) {
        tick();
        JsonObject x = S.need("orders", "OrderId", r.i("OrderId"), "订单");
        if (r.uid() != 0 && i(x, "UserId") != r.uid()) throw new Err("订单不存在");
        return x;
    }

    static JsonObject editable(Req r) {
        JsonObject x = mine(r);
        if (i(x, "Status") != 0) throw new Err("商家已接单，不能修改");
        return x;
    }

    static JsonObject defaultAddress(int uid, int id) {
        if (id > 0) {
            JsonObject a = S.row("addresses", "AddressId", id);
            return a != null && i(a, "UserId") == uid ? a : null;
        }
        List<JsonObject> l = S.rows("addresses", "UserId", uid);
        for (JsonObject a : l) if (i(a, "Pm_Default") == 1) return a;
        return l.isEmpty() ? null : l.get(0);
    }

    static JsonObject writeOrder(Req r) {
        int uid = i(r.user(), "UserId");
        JsonObject a = defaultAddress(uid, r.i("AddressId"));
        JsonObject o = o("ShopObj", S.shop(r.i("ShopId"), uid), "CartObj", S.cart(uid, r.i("ShopId"), r.i("UserCouponId")));
        o.add("AddressObj", a == null ? new com.google.gson.JsonPrimitive("") : S.address(a));
        return o;
    }

    static JsonObject insOrder(Req r) {
        JsonObject u = r.user();
        int uid = i(u, "UserId"), shopId = r.i("ShopId");
        JsonObject sh = S.need("shops", "ShopId", shopId, "商户");
        JsonObject c = S.cart(uid, shopId, r.i("UserCouponId"));
        if (i(c, "GoodsCartCount") == 0) throw new Err("购物车是空的");
        if (i(sh, "Pm_Close") != 1) throw new Err("商家休息中，暂不接单");
        if (d(c, "DifferQiSongPrice") > 0) throw new Err("未达到起送价");
        JsonObject a = defaultAddress(uid, r.i("AddressId"));
        if (a == null) throw new Err("请选择收货地址");
        JsonObject uc = S.row("user_coupons", "UserCouponId", r.i("UserCouponId"));
        if (uc != null) {
            if (i(uc, "UserId") != uid || i(uc, "Status") != 0) throw new Err("优惠券不可用");
            if (d(S.row("coupons", "CouponId", i(uc, "CouponId")), "MinPrice") > d(c, "OriginPriceSum")) throw new Err("未满足优惠券使用条件");
            uc.addProperty("Status", 1);
        }
        JsonObject x = S.add("orders", "OrderId", o("OrderNo", orderNo(), "UserId", uid, "ShopId", shopId, "ShopName", s(sh, "Name"),
                "AddressId", i(a, "AddressId"), "UserName", s(a, "Name"), "Phone", s(a, "Phone"), "Sex", i(a, "Sex"), "SchoolId", i(a, "SchoolId"),
                "FloorId", i(a, "FloorId"), "StoreyId", i(a, "StoreyId"), "DoorNumber", s(a, "DoorNumber"), "AddressStr", S.addressStr(a),
                "ShopLat", d(sh, "Lat"), "ShopLng", d(sh, "Lng"), "UserLat", d(a, "Lat"), "UserLng", d(a, "Lng"),
                "Status", 0, "Pm_Pay", 0, "PayId", 0, "PayTypeTip", "", "PayTime", 0, "AddTime", String.valueOf(epoch()),
                "Price", d(c, "GoodsCartPriceSum"), "OPrice", d(c, "OriginPriceSum"), "LunchPrice", d(c, "LunchPriceSum"), "PeiSongPrice", d(c, "PeiSongPrice"),
                "CouponPrice", d(c, "CouponPrice"), "UserCouponId", uc == null ? 0 : i(uc, "UserCouponId"), "ManJianPrice", d(c, "ManJianPrice"),
                "ShouPrice", d(c, "ShouPrice"), "FianlPrice", d(c, "FianlPrice"), "BeiZhu", r.s("BeiZhu"),
                // for 立即送达 the app sends the shop's PeiSongTimeStr: an immediate order has no YuPeiSongTime
                "YuPeiSongTime", r.s("YuPeiSongTime").equals(s(sh, "PeiSongTimeStr")) ? "" : r.s("YuPeiSongTime"), "PeiSongType", i(sh, "PeiSongType"), "PeiSongTime", s(sh, "PeiSongTimeStr"), "RiderId", 0,
                "Pm_Cui", 0, "Pm_Tui", 0, "OrderTuiReason", "", "Pm_Comment", 0, "CancelType", 0, "CancelTypeTip", "", "PeiSongFinishTime", "", "OrderFinishTime", ""));
        int oid = i(x, "OrderId");
        for (com.google.gson.JsonElement e : c.getAsJsonArray("GoodsCartList")) {
            JsonObject it = e.getAsJsonObject();
            JsonObject g = S.row("goods", "GoodsId", i(it, "GoodsId"));
            S.add("order_goods", "OrderGoodsId", o("OrderId", oid, "GoodsId", i(it, "GoodsId"), "MainImage", s(it, "MainImage"), "GoodsName", s(it, "GoodsName"),
                    "AttrName", s(it, "GoodsAttrNames"), "GoodsFormatId", i(it, "GoodsFormatId"), "GoodsFormatName", s(it, "GoodsFormatName"),
                    "BuyCount", i(it, "BuyCount"), "Price", d(it, "GoodsPrice"), "OriginPrice", d(it, "OriginPrice"), "SumPrice", d(it, "SumPrice"),
                    "Pm_Sale", i(it, "Pm_Sale"), "LunchBoxPrice", d(it, "LunchPrice"), "LunchBoxCount", 1, "LimitCount", i(it, "LimitCount"), "Pm_Comment", 0));
            g.addProperty("St_MonthCount", i(g, "St_MonthCount") + i(it, "BuyCount"));
        }
        S.t("goods_cart").removeIf(k -> i(k, "UserId") == uid && i(k, "ShopId") == shopId);
        S.orderTime(oid, "订单已提交");
        return o("OrderId", oid);
    }

    static JsonObject payOrder(Req r) {
        JsonObject x = mine(r), u = r.user();
        if (i(x, "Pm_Pay") == 1) throw new Err("订单已支付");
        if (i(x, "Status") != 0) throw new Err("订单已取消");
        int pay = r.i("PayId");
        if (pay == 1) return o("WeiXinPayObj", wxPay(s(x, "OrderNo"), () -> paid(x, 1, "微信支付")));
        // Alipay's app SDK needs an orderInfo string carrying real request fields and signed with
        // the merchant's key. This stub returns a fixed sign value instead, so it cannot open a
        // real Alipay payment. Nothing shown here marks a PayId 2 order paid.
        if (pay == 2) return o("orderInfo", "app_id=0&biz_content=" + s(x, "OrderNo") + "&method=alipay.trade.app.pay&sign=offline");
        if (pay != 3) throw new Err("请选择支付方式");
        double m = d(x, "FianlPrice");
        if (d(u, "Money") < m) throw new Err("余额不足");
        S.addMoney(u, -m);
        paid(x, 3, "余额支付");
        S.ledger(i(u, "UserId"), 1, m, 0, "外卖订单-" + s(x, "ShopName"), s(S.row("shops", "ShopId", i(x, "ShopId")), "Photo"));
        return o("errorname", "支付成功");
    }

    /** Marks an unpaid order paid the given way. */
    static void paid(JsonObject x, int payId, String tip) {
        if (i(x, "Pm_Pay") == 1) return;
        x.addProperty("Pm_Pay", 1);
        x.addProperty("PayId", payId);
        x.addProperty("PayTypeTip", tip);
        x.addProperty("PayTime", epoch());
        x.addProperty("PayTimeTip", now());
        S.orderTime(i(x, "OrderId"), "订单已支付");
    }

    /** WeChat pay data for order number no; onPaid runs only when WeChat reports it paid (wxPaid). */
    static JsonObject wxPay(String no, Runnable onPaid) {
        S.wxPending.remove(no); // a payment asked again is the newest
        S.wxPending.put(no, onPaid);
        // With WeChat Pay the prepay id comes from WeChat's order API, and the sign is computed
        // over these fields. This stub builds the prepay id from the order number and sends a
        // fixed sign, so the WeChat SDK would reject it. The order is paid only when wxPaid runs
        // the stored callback.
        return o("appid", "wx0000000000000000", "partnerid", "0000000000", "prepayid", "wx" + no, "package", "Sign=WXPay",
                "noncestr", Long.toHexString(System.nanoTime()), "timestamp", String.valueOf(epoch()), "sign", "OFFLINE");
    }

    /** WeChat reports the newest pending WeChat payment paid; false when none is pending. */
    static boolean wxPaid() {
        String no = null;
        for (String k : S.wxPending.keySet()) no = k;
        if (no == null) return false;
        S.wxPending.remove(no).run();
        return true;
    }

    static JsonObject orderList(Req r) {
        tick();
        int uid = i(r.user(), "UserId"), type = r.i("Type");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : S.rows("orders", "UserId", uid)) if (ofType(x, type)) l.add(0, S.order(x));
        return o("OrderList", arr(page(l, r)));
    }

    static JsonObject cancelOrder(Req r) {
        JsonObject x = mine(r);
        if (i(x, "Status") != 0) throw new Err("商家已接单，不能取消");
        cancel(x, 1, "用户取消");
        return o("errorname", "已取消订单");
    }

    static JsonObject onceOrder(Req r) {
        JsonObject x = mine(r);
        int uid = i(x, "UserId");
        for (JsonObject g : S.rows("order_goods", "OrderId", i(x, "OrderId"))) {
            JsonObject goods = S.row("goods", "GoodsId", i(g, "GoodsId"));
            if (goods == null || i(goods, "Pm_XiaJia") == 1) continue;
            List<JsonObject> l = S.where("goods_cart", c -> i(c, "UserId") == uid && i(c, "GoodsId") == i(g, "GoodsId") && i(c, "GoodsFormatId") == i(g, "GoodsFormatId") && s(c, "GoodsAttrNames").equals(s(g, "AttrName")));
            if (l.isEmpty()) S.add("goods_cart", "GoodsCartId", o("UserId", uid, "ShopId", i(x, "ShopId"), "GoodsId", i(g, "GoodsId"), "GoodsFormatId", i(g, "GoodsFormatId"),
                    "GoodsAttrIds", "", "GoodsAttrNames", s(g, "AttrName"), "BuyCount", i(g, "BuyCount"), "Pm_Select", 1));
            else l.get(0).addProperty("BuyCount", i(l.get(0), "BuyCount") + i(g, "BuyCount"));
        }
        return o("ShopObj", S.shop(i(x, "ShopId"), uid));
    }

    static JsonObject tuiKuan(Req r) {
        JsonObject x = mine(r);
        if (i(x, "Pm_Pay") != 1 || i(x, "Status") < 0 || i(x, "Status") >= 5) throw new Err("当前订单不能退款");
        if (i(x, "Pm_Tui") == 1) throw new Err("已申请退款，请等待");
        if (r.s("Reason").trim().isEmpty()) throw new Err("请填写退款原因");
        x.addProperty("Pm_Tui", 1);
        x.addProperty("TuiTime", epoch());
        x.addProperty("OrderTuiReason", r.s("Reason"));
        S.orderTime(i(x, "OrderId"), "用户申请退款");
        return o("errorname", "正在申请退款，请等待");
    }

    static JsonObject peiSongTimes(Req r) {
        JsonObject sh = S.need("shops", "ShopId", r.i("ShopId"), "商户");
        String[] span = s(sh, "SellTimeStr").split("\\+")[0].split("-");
        int open = mins(span[0]), close = span.length > 1 ? mins(span[1]) : 22 * 60;
        Calendar cal = Calendar.getInstance();
        int nowMin = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE) + 30;
        JsonArray week = new JsonArray(), times = new JsonArray();
        int id = 1;
        for (int day = 0; day < 2; day++) {
            String tip = day == 0 ? "今天" : "明天";
            week.add(tip);
            JsonArray l = new JsonArray();
            for (int t = Math.max(open, day == 0 ? (nowMin + 29) / 30 * 30 : open); t + 30 <= close; t += 30)
                l.add(o("Id", id++, "DayType", day, "DayTip", tip, "TimeStr", hm(t) + "-" + hm(t + 30), "PeiSongPrice", d(sh, "PeiSongPrice")));
            times.add(l);
        }
        return o("WeekList", week, "TimeList", times);
    }

    static int mins(String hm) {
        String[] p = hm.trim().split(":");
        try { return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]); } catch (Exception e) { return 0; }
    }

    static String hm(int m) { return String.format("%02d:%02d", m / 60, m % 60); }

    static String images(Req r) {
        StringBuilder b = new StringBuilder();
        for (byte[] f : r.files) b.append(b.length() == 0 ? "" : ",").append(S.upload(f, r.host));
        return b.toString();
    }

    static JsonObject insOrderComment(Req r) {
        JsonObject x = mine(r);
        int uid = i(r.user(), "UserId");
        if (i(x, "Status") != 6) throw new Err("订单完成后才能评价");
        if (i(x, "Pm_Comment") == 1) throw new Err("订单已评价");
        S.add("shop_comments", "ShopCommentId", o("OrderId", i(x, "OrderId"), "UserId", uid, "ShopId", i(x, "ShopId"), "RiderId", i(x, "RiderId"),
                "AddTime", now(), "BaoCore", r.d("BaoCore"), "ManCore", r.d("ManCore"), "WeiCore", String.valueOf(r.d("WeiCore")), "RiderManYi", r.i("RiderManYi"),
                "RiderComment", r.s("RiderComment"), "Image", images(r), "ShopComment", r.s("ShopComment"), "Pm_Ne", r.i("Pm_Ne"), "ReplyContent", ""));
        x.addProperty("Pm_Comment", 1);
        return o("errorname", "评价成功");
    }

    static JsonObject goodsComment(JsonObject c) {
        JsonObject o = copy(c);
        JsonObject u = S.row("users", "UserId", i(c, "UserId")), g = S.row("goods", "GoodsId", i(c, "GoodsId")), x = S.row("orders", "OrderId", i(c, "OrderId"));
        JsonObject uo = S.user(u);
        if (i(c, "Pm_NiMing") == 1) { uo.addProperty("Name", "匿名用户"); uo.addProperty("Photo", S.sys("UserPhoto")); }
        o.add("UserObj", uo);
        o.addProperty("GoodsName", s(g, "Name"));
        o.addProperty("MainImage", s(g, "MainImage"));
        o.addProperty("OrderNo", s(x, "OrderNo"));
        o.addProperty("Pm_Reply", s(c, "ReplyContent").isEmpty() ? 0 : 1);
        return o;
    }

    static JsonObject insGoodsComment(Req r) {
        int uid = i(r.user(), "UserId");
        JsonObject g = S.need("order_goods", "OrderGoodsId", r.i("OrderGoodsId"), "订单商品");
        if (i(g, "Pm_Comment") == 1) throw new Err("该商品已评价");
        if (r.s("Content").trim().isEmpty()) throw new Err("请填写评价内容");
        S.add("goods_comments", "GoodsCommentId", o("UserId", uid, "GoodsId", i(g, "GoodsId"), "OrderId", i(g, "OrderId"), "OrderGoodsId", i(g, "OrderGoodsId"),
                "Core", r.i("Core"), "RiderCore", r.i("RiderCore"), "Content", r.s("Content"), "Image", images(r), "Pm_NiMing", r.i("Pm_NiMing"),
                "Pm_Reply", 0, "ReplyContent", "", "Pm_Show", 1, "AddTime", now()));
        g.addProperty("Pm_Comment", 1);
        return o("errorname", "评价成功");
    }

    static JsonObject myCoupons(Req r) {
        int uid = i(r.user(), "UserId"), type = r.i("Type");
        String today = fmt("yyyy-MM-dd");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject uc : S.rows("user_coupons", "UserId", uid)) {
            if (i(uc, "Deleted") == 1) continue;
            JsonObject c = S.row("coupons", "CouponId", i(uc, "CouponId"));
            boolean expired = i(c, "Pm_Limit") != 1 && s(c, "EndTime").compareTo(today) < 0;
            int st = i(uc, "Status");
            if (type == 0 && st == 0 && !expired || type == 1 && st == 1 || type == 2 && st == 0 && expired) l.add(S.coupon(uc));
        }
        return o("CouponList", arr(page(l, r)));
    }
}
