// Stand-in for the app's backend: app update, wallet and pay codes, texts and pages, notices, feedback, estate, home feeds, video, articles.
package com.zendatra.bjt.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendatra.bjt.server.Server.Err;
import com.zendatra.bjt.server.Server.Req;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static com.zendatra.bjt.server.Server.on;
import static com.zendatra.bjt.server.Server.page;
import static com.zendatra.bjt.server.Store.*;

class ApiMisc {
    static Store S;

    static void register() {
        S = Server.store;
        on("ewangBk/getAndroidAppMsg", ApiMisc::appMsg);
        // wallet
        on("ewangBk/getRechargeConfigList", r -> o("RechargeConfigList", arr(S.t("recharge_configs"))));
        on("ewangBk/userPayOrder", ApiMisc::recharge);
        on("ewangBk/getUserPayOrderList", r -> ledger(r, true));
        on("ewangBk/getUserPayList", r -> ledger(r, false));
        on("Custom/getUserPayDetail", r -> o("Obj", S.need("user_pay_orders", "UserPayOrderId", r.i("UserPayOrderId"), "记录")));
        on("ewangBk/getUserPayCode", r -> { int uid = i(r.user(), "UserId"); String code = "28" + (System.currentTimeMillis() % 10000000000L) + (1000 + uid % 9000) + (int) (Math.random() * 100);
            S.add("pay_codes", "PosPayCodeId", o("PayCode", code, "UserId", String.valueOf(uid), "Status", 0, "Money", "0.00", "OrderNo", "", "AddTime", now())); return o("PayCode", code); });
        on("ewangBk/isPayCodeScan", ApiMisc::isPayCodeScan);
        on("ewangBk/getPayCodeDetail", r -> o("PosPayCodeObj", payCode(r.s("PayCode"))));
        on("ewangBk/jbPayOrder", ApiMisc::jbPayOrder);
        on("ewangBk/payByJinBao", r -> o());
        // the shop's side, for tests and runs: a shop's POS scans the user's pay code for an amount
        on("shop/posScan", ApiMisc::posScan);
        // texts, notices, feedback, service
        on("ewangBk/getUserXieYi", r -> o("SystemObj", S.system));
        on("ewangBk/getXfAreaTip", r -> o("SystemObj", S.system));
        on("custom/getQjbNoticeList", ApiMisc::notices);
        on("custom/ReadNotice", r -> { int uid = i(r.user(), "UserId"); S.need("notices", "NoticeId", r.i("NoticeId"), "消息");
            if (S.where("notice_read", x -> i(x, "UserId") == uid && i(x, "NoticeId") == r.i("NoticeId")).isEmpty()) S.t("notice_read").add(o("UserId", uid, "NoticeId", r.i("NoticeId"))); return o(); });
        on("ewangBk/insFeedbackImages", r -> o("Photos", ApiOrder.images(r)));
        on("ewangBk/insQjbOrderTuiImages", r -> o("Photos", ApiOrder.images(r)));
        on("ewangBk/insFeedback", r -> { if (r.s("Content").trim().isEmpty()) throw new Err("请填写反馈内容");
            S.add("user_feedback", "UserFeedbackId", o("UserId", i(r.user(), "UserId"), "Type", "意见反馈", "Content", r.s("Content"), "Photos", r.s("Photos"), "AddTime", now(), "Reply", "")); return o("errorname", "提交成功"); });
        on("ewangBk/getUserFeedbackList", r -> { List<JsonObject> l = S.rows("user_feedback", "UserId", i(r.user(), "UserId")); java.util.Collections.reverse(l); return o("UserFeedbackList", arr(Store.page(l, r))); });
        on("Custom/getKeFuUserId", r -> { r.user(); return o("KeFuUserId", i(S.system, "KeFuUserId")); });
        // estate
        on("Estate/getEstateList", r -> o("EstateList", arr(S.where("estates", x -> s(x, "Name").contains(r.s("Name")) && (r.s("Area").isEmpty() || s(x, "Area").contains(r.s("Area")))))));
        on("Estate/insEstateUser", ApiMisc::insEstateUser);
        on("Estate/getHome", ApiMisc::estateHome);
        on("Estate/getEstateArticleList", r -> o("EstateArticleList", arr(Store.page(S.where("articles", x -> i(x, "Pm_Estate") == 1 && s(x, "Title").contains(r.s("Name"))
                && (r.i("ArticleCategoryId") == 0 || i(x, "ArticleCategoryId") == r.i("ArticleCategoryId"))), r))));
        on("Estate/getEstateFeedbackTypeList", r -> o("EstateFeedbackTypeList", arr(S.t("estate_feedback_types"))));
        on("Estate/insEstateFeedback", ApiMisc::insEstateFeedback);
        on("Estate/getEstateFeedbackList", r -> { List<JsonObject> l = S.rows("estate_feedback", "UserId", i(r.user(), "UserId")); java.util.Collections.reverse(l); return o("EstateFeedbackList", arr(Store.page(l, r))); });
        on("Estate/getEstatePayDetail", ApiMisc::estatePayDetail);
        on("Estate/payEstateOrder", ApiMisc::payEstateOrder);
        on("Estate/getEstateOrderList", r -> { List<JsonObject> l = S.rows("estate_orders", "UserId", i(r.user(), "UserId")); java.util.Collections.reverse(l); return o("EstateOrderList", arr(Store.page(l, r))); });
        // home feeds, video, news, articles, chat
        on("EwangBk/getHomeDetail", ApiMisc::homeDetail);
        on("TkActivity/getTkHome", r -> { JsonObject o = homeDetail(r); o.add("ShopList", arr(activityGoods(r))); return o; });
        on("TkActivity/getTkLiekeActivityList", r -> o("ShopList", arr(Store.page(activityGoods(r), r))));
        on("video/getVideoList", r -> { List<JsonObject> l = new ArrayList<>(); for (JsonObject v : S.t("videos")) l.add(video(v, r.uid())); return o("VideoList", arr(Store.page(l, r))); });
        on("Video/editVideoDz", ApiMisc::videoDz);
        on("video/getVideoPlList", r -> { List<JsonObject> l = S.rows("video_pl", "VideoId", r.i("VideoId")); List<JsonObject> out = new ArrayList<>(); for (JsonObject p : l) out.add(0, videoPl(p, r.uid())); return o("CommentCount", l.size(), "VideoPlList", arr(Store.page(out, r))); });
        on("video/addVideoPl", r -> { JsonObject u = r.user(); JsonObject v = S.need("videos", "VideoId", r.i("VideoId"), "视频"); if (r.s("Content").trim().isEmpty()) throw new Err("请输入评论内容");
            S.add("video_pl", "VideoPlId", o("VideoId", r.i("VideoId"), "UserId", i(u, "UserId"), "Content", r.s("Content"), "AddTime", now(), "DzCount", 0)); v.addProperty("PlCount", i(v, "PlCount") + 1); return o("errorname", "评论成功"); });
        on("Video/editVideoPlDz", ApiMisc::videoPlDz);
        on("Client/getNewsList", r -> o("List", arr(Store.page(S.where("news", x -> r.s("category").isEmpty() || s(x, "category").equals(r.s("category"))), r))));
        on("ewang/getArticleList", r -> { Req q = r; q.p.put("PageNo", String.valueOf(Math.max(0, r.i("PageNo") - 1))); return o("ArticleList", arr(Store.page(S.where("articles", x -> i(x, "Pm_Estate") == 0), q))); });
        on("Article/getArticleDetail", ApiMisc::articleDetail);
        on("ewangBk/getDetailForChat", ApiMisc::detailForChat);
        // pages
        // each page shows the subject that its z parameter names
        for (String c : new String[]{"take", "ewangBk"}) page(c + "/getSystemUrl", r -> {
            if (!List.of("LogoutPage", "IntegralText").contains(r.s("Field"))) throw new Err("页面不存在");
            return Server.html("说明", S.sys(r.s("Field"))); });
        page("Estate/getEstateArticlePage", r -> { JsonObject a = S.need("articles", "ArticleId", r.i("ArticleId"), "文章"); return Server.html(s(a, "Title"), s(a, "Content")); });
        page("Estate/getEstateDetailPage", r -> { JsonObject eu = estateUser(i(r.user(), "UserId"));
            if (eu == null) throw new Err("您还没有绑定小区");
            JsonObject e = S.row("estates", "EstateId", i(eu, "EstateId"));
            return Server.html("小区详情", "<p>" + s(e, "Name") + "：" + s(e, "Detail") + "</p>"); });
        page("ewangBk/getGoodsSharePage", r -> { JsonObject g = S.need("goods", "GoodsId", r.i("GoodsId"), "商品"); return Server.html(s(g, "Name"), "<img src=\"" + s(g, "MainImage") + "\" width=\"100%\"><p>￥" + s(g, "Price") + "</p><p>" + s(g, "Describe") + "</p>"); });
        page("Estate/getEstatePayDetailPage", r -> Server.html("物业费说明", S.sys("EstatePayText")));
    }

    static String faq() {
        StringBuilder b = new StringBuilder();
        for (JsonObject q : S.t("questions")) b.append("<h4>").append(s(q, "Content")).append("</h4><p>").append(s(q, "Answer")).append("</p>");
        return b.toString();
    }

    static JsonObject appMsg(Req r) {
        for (JsonObject v : S.t("app_versions")) {
            if (i(v, "Type") == r.i("Type") && i(v, "VersionCode") > r.i("Version"))
                return o("update", "Yes", "new_version", s(v, "new_version"), "apk_file_url", s(v, "apk_file_url"), "update_log", s(v, "update_log"),
                        "target_size", s(v, "target_size"), "constraint", false, "new_md5", s(v, "new_md5"));
        }
        return o("update", "No");
    }

    /** WeChat pay data for a recharge; nothing is credited or recorded until WeChat reports it paid. */
    static JsonObject recharge(Req r) {
        JsonObject u = r.user();
        JsonObject c = S.need("recharge_configs", "RechargeConfigId", r.i("RechargeConfigId"), "充值项");
        String no = orderNo();
        return o("WeiXinPayObj", ApiOrder.wxPay(no, () -> {
            S.addMoney(u, d(c, "Money"));
            S.addIntegral(u, d(c, "Integral"));
            JsonObject l = S.ledger(i(u, "UserId"), 0, d(c, "Money"), d(c, "Integral"), "余额充值", S.sys("LogoImg"));
            l.addProperty("OrderNo", no);
            l.addProperty("Recharge", 1);
            integralRecord(i(u, "UserId"), 1, d(c, "Integral"), "充值赠送积分");
        }));
    }

    static void integralRecord(int uid, int add, double v, String tip) {
        if (v > 0) S.add("integral_records", "IntegralRecordId", o("UserId", uid, "Type", add == 1 ? 1 : 2, "OrderId", 0, "StatusTxt", tip, "Add", add, "Integral", v, "AddTime", now()));
    }

    static JsonObject ledger(Req r, boolean rechargeOnly) {
        List<JsonObject> l = S.where("user_pay_orders", x -> i(x, "UserId") == i(r.user(), "UserId") && (!rechargeOnly || i(x, "Recharge") == 1));
        java.util.Collections.reverse(l);
        return o("UserPayOrderList", arr(Store.page(l, r)));
    }

    static JsonObject payCode(String code) {
        List<JsonObject> l = S.where("pay_codes", x -> s(x, "PayCode").equals(code));
        if (l.isEmpty()) throw new Err("付款码不存在");
        return l.get(0);
    }

    /** Long poll: waits up to 15 s for a shop to scan the code. */
    static JsonObject isPayCodeScan(Req r) throws InterruptedException {
        JsonObject c = payCode(r.s("PayCode"));
        long end = System.currentTimeMillis() + 15000;
        while (i(c, "Status") == 0 && System.currentTimeMillis() < end) S.wait(500);
        if (i(c, "Status") == 0) throw new Err("付款码未使用");
        return o();
    }

    /** The shop's side (not the app's API): the shop ShopId takes Money from the balance of the user whose unused pay code is scanned. */
    static JsonObject posScan(Req r) {
        JsonObject c = payCode(r.s("PayCode")), sh = S.need("shops", "ShopId", r.i("ShopId"), "商户");
        if (i(c, "Status") != 0) throw new Err("付款码已使用");
        JsonObject u = S.need("users", "UserId", i(c, "UserId"), "用户");
        double m = r2(r.d("Money"));
        if (m <= 0) throw new Err("请输入支付金额");
        if (d(u, "Money") < m) throw new Err("余额不足");
        S.addMoney(u, -m);
        JsonObject l = S.ledger(i(u, "UserId"), 1, m, 0, s(sh, "Name"), s(sh, "Photo"));
        c.addProperty("Status", 1);
        c.addProperty("Money", String.format("%.2f", m));
        c.addProperty("OrderNo", s(l, "OrderNo"));
        S.notifyAll();
        return o("PosPayCodeObj", c);
    }

    static JsonObject jbPayOrder(Req r) {
        JsonObject u = r.user(), sh = S.need("shops", "ShopId", r.i("ShopId"), "商户");
        double m = r2(r.d("Money"));
        if (m <= 0) throw new Err("请输入支付金额");
        if (d(u, "Money") < m) throw new Err("余额不足");
        S.addMoney(u, -m);
        JsonObject l = S.ledger(i(u, "UserId"), 1, m, 0, s(sh, "Name"), s(sh, "Photo"));
        JsonObject c = S.add("pay_codes", "PosPayCodeId", o("PayCode", "", "UserId", String.valueOf(i(u, "UserId")), "Status", 1, "Money", String.format("%.2f", m),
                "OrderNo", s(l, "OrderNo"), "AddTime", now(), "BeiZhu", r.s("BeiZhu")));
        return o("PosPayCodeObj", c, "errorname", "支付成功");
    }

    static JsonObject notices(Req r) {
        int uid = r.uid();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject n : S.t("notices")) {
            JsonObject o = copy(n);
            o.addProperty("IsRead", S.where("notice_read", x -> i(x, "UserId") == uid && i(x, "NoticeId") == i(n, "NoticeId")).isEmpty() ? 0 : 1);
            l.add(0, o);
        }
        return o("NoticeList", arr(Store.page(l, r)));
    }

    static JsonObject estateUser(int uid) {
        List<JsonObject> l = S.rows("estate_users", "UserId", uid);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    static JsonObject insEstateUser(Req r) {
        JsonObject u = r.user();
        S.need("estates", "EstateId", r.i("EstateId"), "小区");
        if (r.s("Address").trim().isEmpty()) throw new Err("请填写房号");
        if (r.s("Name").trim().isEmpty()) throw new Err("请填写姓名");
        ApiUser.checkCode(r.s("Phone"), r.s("Code"));
        S.t("estate_users").removeIf(x -> i(x, "UserId") == i(u, "UserId"));
        S.add("estate_users", "EstateUserId", o("UserId", i(u, "UserId"), "EstateId", r.i("EstateId"), "HouseNo", r.s("HouseNo"), "Address", r.s("Address"),
                "Name", r.s("Name"), "Sex", r.i("Sex"), "Phone", r.s("Phone"), "Status", 0, "PayMoney", 120.0, "AddTime", now()));
        return o("errorname", "绑定成功");
    }

    /** The estate office's side: it approves the user's binding (Status 1), which is under review until then. */
    static void approveEstateUser(int uid) {
        JsonObject eu = estateUser(uid);
        if (eu != null) eu.addProperty("Status", 1);
    }

    static JsonObject estateHome(Req r) {
        JsonObject eu = estateUser(i(r.user(), "UserId"));
        if (eu == null) throw new Err(10002, "您还没有绑定小区");
        if (i(eu, "Status") == 0) throw new Err(10003, "绑定审核中");
        return o("EstateObj", S.row("estates", "EstateId", i(eu, "EstateId")), "CycleImageList", arr(ApiShop.place("cycle_images", "estate", 0)),
                "ShortcutList", arr(ApiShop.place("shortcuts", "estate", 0)), "EstateArticleCategoryList", arr(S.t("article_categories")));
    }

    static JsonObject insEstateFeedback(Req r) {
        JsonObject u = r.user();
        if (r.s("Content").trim().isEmpty()) throw new Err("请填写问题描述");
        JsonObject t = S.row("estate_feedback_types", "EstateFeedbackTypeId", r.i("EstateFeedbackTypeId"));
        if (t == null) throw new Err("请选择问题类型");
        S.add("estate_feedback", "UserFeedbackId", o("UserId", i(u, "UserId"), "Type", s(t, "Name"), "Photos", r.s("Photos"), "Content", r.s("Content"),
                "Name", r.s("Name"), "Phone", r.s("Phone"), "Address", r.s("Address"), "AddTime", now(), "Reply", ""));
        return o("errorname", "提交成功");
    }

    static JsonObject estatePayDetail(Req r) {
        JsonObject u = r.user(), eu = estateUser(i(u, "UserId"));
        if (eu == null) throw new Err(10002, "您还没有绑定小区");
        JsonObject e = S.row("estates", "EstateId", i(eu, "EstateId"));
        double due = d(eu, "PayMoney"), pts = Math.min(Math.floor(d(u, "Integral")), due * 100);
        return o("PayList", arr(S.where("pays", p -> i(p, "PayId") != 2)), "PayMoney", String.format("%.2f", due), "Integral", String.valueOf((int) d(u, "Integral")),
                "WyName", s(e, "Name") + "物业", "Name", s(eu, "Name"), "HouseNo", s(eu, "HouseNo"), "Address", s(eu, "Address"),
                "PayIntegral", pts, "LeaveMoney", String.format("%.2f", due - pts / 100));
    }

    static JsonObject payEstateOrder(Req r) {
        JsonObject u = r.user(), eu = estateUser(i(u, "UserId"));
        if (eu == null) throw new Err(10002, "您还没有绑定小区");
        double due = d(eu, "PayMoney");
        if (due <= 0) throw new Err("暂无待缴费用");
        double pts = Math.min(Math.floor(d(u, "Integral")), due * 100), leave = r2(due - pts / 100);
        String no = orderNo();
        Runnable paid = () -> {
            if (d(eu, "PayMoney") <= 0) return; // a payment completes only a fee still due
            S.addIntegral(u, -pts);
            eu.addProperty("PayMoney", 0.0);
            integralRecord(i(u, "UserId"), 0, pts, "物业缴费抵扣");
            S.add("estate_orders", "EstateOrderId", o("UserId", i(u, "UserId"), "Money", due, "Integral", (int) pts, "OrderNo", no, "LeaveMoney", leave, "AddTime", now()));
        };
        if (r.i("PayId") == 1) return o("WeiXinPayObj", ApiOrder.wxPay(no, paid));
        if (d(u, "Money") < leave) throw new Err("余额不足");
        S.addMoney(u, -leave);
        S.ledger(i(u, "UserId"), 1, leave, pts, "物业缴费", S.sys("LogoImg"));
        paid.run();
        return o("errorname", "缴费成功");
    }

    static JsonObject homeDetail(Req r) {
        JsonObject h = ApiEw.nearestStorehouse(r);
        JsonArray area = new JsonArray();
        area.add(com.google.gson.JsonParser.parseString(s(h, "QuYuArr")));
        int uid = r.uid();
        List<JsonObject> hot = new ArrayList<>();
        for (JsonObject x : S.where("shops", x -> i(x, "Hot") == 1)) hot.add(S.shop(x, uid, r.d("Lat"), r.d("Lng")));
        return o("StroehouseObj", h, "AreaList", area, "ShopHotList", arr(hot), "CycleImageList", arr(ApiShop.place("cycle_images", "bk", 0)),
                "StorehouseStcList", arr(S.t("storehouse_stc")), "SystemObj", S.system, "QjbCategoryList", arr(S.where("qjb_categories", x -> i(x, "ParentId") == 0)),
                "CartGoodsCount", S.cartCount(uid, 0));
    }

    static List<JsonObject> activityGoods(Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : S.where("goods", x -> i(x, "TkLiekeActivityId") > 0)) {
            JsonObject o = S.goods(g, r.uid()), sh = S.row("shops", "ShopId", i(g, "ShopId"));
            o.addProperty("GoodsName", s(g, "Name"));
            o.addProperty("Name", s(sh, "Name"));
            o.addProperty("Photo", s(sh, "Photo"));
            o.addProperty("BuyCount", i(g, "St_MonthCount"));
            l.add(o);
        }
        return l;
    }

    static JsonObject video(JsonObject v, int uid) {
        JsonObject o = copy(v), sh = S.row("shops", "ShopId", i(v, "ShopId"));
        o.add("ShopObj", sh == null ? new JsonObject() : S.shop(sh, uid, 0, 0));
        o.addProperty("ShopName", s(sh, "Name"));
        o.addProperty("ShopPhoto", s(sh, "Photo"));
        o.add("GoodsList", S.goodsList(S.rows("goods", "ShopId", i(v, "ShopId")).subList(0, Math.min(2, S.rows("goods", "ShopId", i(v, "ShopId")).size())), uid));
        o.addProperty("isDz", S.where("video_likes", x -> i(x, "UserId") == uid && i(x, "VideoId") == i(v, "VideoId")).isEmpty() ? 0 : 1);
        o.addProperty("isGz", S.where("shop_collect", x -> i(x, "UserId") == uid && i(x, "ShopId") == i(v, "ShopId")).isEmpty() ? 0 : 1);
        return o;
    }

    static JsonObject videoDz(Req r) {
        int uid = i(r.user(), "UserId");
        JsonObject v = S.need("videos", "VideoId", r.i("VideoId"), "视频");
        List<JsonObject> l = S.where("video_likes", x -> i(x, "UserId") == uid && i(x, "VideoId") == i(v, "VideoId"));
        if (l.isEmpty()) S.t("video_likes").add(o("UserId", uid, "VideoId", i(v, "VideoId")));
        else S.t("video_likes").removeAll(l);
        v.addProperty("DzCount", Math.max(0, i(v, "DzCount") + (l.isEmpty() ? 1 : -1)));
        return o("isDz", l.isEmpty() ? 1 : 0, "DzCount", i(v, "DzCount"));
    }

    static JsonObject videoPl(JsonObject p, int uid) {
        JsonObject o = copy(p), u = S.row("users", "UserId", i(p, "UserId"));
        o.addProperty("UserName", s(u, "Name"));
        o.addProperty("UserPhoto", s(u, "Photo"));
        o.addProperty("isDz", S.where("video_pl_likes", x -> i(x, "UserId") == uid && i(x, "VideoPlId") == i(p, "VideoPlId")).isEmpty() ? 0 : 1);
        return o;
    }

    static JsonObject videoPlDz(Req r) {
        int uid = r.uid();
        JsonObject p = S.need("video_pl", "VideoPlId", r.i("VideoPlId"), "评论");
        List<JsonObject> l = S.where("video_pl_likes", x -> i(x, "UserId") == uid && i(x, "VideoPlId") == i(p, "VideoPlId"));
        if (l.isEmpty()) S.t("video_pl_likes").add(o("UserId", uid, "VideoPlId", i(p, "VideoPlId")));
        else S.t("video_pl_likes").removeAll(l);
        p.addProperty("DzCount", Math.max(0, i(p, "DzCount") + (l.isEmpty() ? 1 : -1)));
        return o("isDz", l.isEmpty() ? 1 : 0, "DzCount", i(p, "DzCount"));
    }

    static String b64(String v) { return Base64.getEncoder().encodeToString(v.getBytes(StandardCharsets.UTF_8)); }

    static JsonObject articleDetail(Req r) {
        JsonObject a = S.need("articles", "ArticleId", r.i("ArticleId"), "文章");
        a.addProperty("ReadCount", i(a, "ReadCount") + 1);
        boolean enc = i(a, "Pm_Type") == 0;
        JsonObject one = new JsonObject();
        for (String k : new String[]{"Title", "Summary", "Author", "ReadCount", "AuthorPhoto", "Content", "MainImages", "VideoUrl"}) one.addProperty(k, enc ? b64(s(a, k)) : s(a, k));
        JsonArray two = new JsonArray();
        for (JsonObject info : S.rows("article_infos", "ArticleId", i(a, "ArticleId"))) {
            if (enc) two.add(o("GoodsId", b64(s(info, "GoodsId"))));
            else two.add(info);
        }
        JsonArray l1 = new JsonArray();
        l1.add(one);
        return o("Article_getArticleDetail_list1", l1, "Article_getArticleDetail_list2", two);
    }

    static JsonObject detailForChat(Req r) {
        JsonObject u = r.user();
        JsonObject f = S.row("users", "UserId", r.i("FId"));
        JsonObject o = o("Pm_ShangJia", f != null && i(f, "Pm_ShangJia") == 1 ? 1 : 0, "UserObj", S.user(u),
                "FUserObj", f == null ? o("UserId", 0, "Name", "在线客服", "Photo", S.sys("LogoImg")) : S.user(f), "QuestionList", arr(S.t("questions")));
        JsonObject g = S.row("qjb_goods", "GoodsId", r.i("GoodsId"));
        if (g != null) o.add("GoodsObj", g);
        return o;
    }
}
