// Stand-in for the app's backend: the E-net supermarket (home, categories, goods lists and detail, flash sale, browse/collect, comments).
package com.zendatra.bjt.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zendatra.bjt.server.Server.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static com.zendatra.bjt.server.Server.on;
import static com.zendatra.bjt.server.Store.*;

class ApiEw {
    static Store S;

    static void register() {
        S = Server.store;
        on("ewangBk/getHomeMessage", ApiEw::home);
        on("ewang/getEwCategoryList", r -> o("EwCategoryList", arr(cats(r.i("EwCategoryId") == -1 ? 0 : r.i("EwCategoryId")))));
        on("ewangBk/getEwCategoryList", r -> o("EwCategoryList", arr(cats(0))));
        on("ewangBk/getChildEwCategoryList", r -> { List<JsonObject> l = cats(r.i("EwCategoryId")); if (l.isEmpty()) l.add(S.need("ew_categories", "EwCategoryId", r.i("EwCategoryId"), "分类")); return o("EwCategoryList", arr(l)); });
        on("ewangBk/getGoodsList", r -> o("GoodsList", S.goodsList(page(inCat(r.i("EwCategoryId")), r), r.uid())));
        on("ewang/getGoodsList", r -> o("GoodsList", S.goodsList(page(inCat(r.i("EwCategoryId")), r), r.uid())));
        on("ewangBk/getEwCategoryGoodsList", r -> o("GoodsList", S.goodsList(page(inCat(r.i("EwCategoryId")), r), r.uid())));
        on("ewangBk/getQiangGuoGoodsList", ApiEw::qiangGuo);
        on("ewangBk/getHomeLifeCategoryList", r -> { JsonObject h = S.need("home_life", "HomeLifeId", r.i("HomeLifeId"), "专题"); List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : h.getAsJsonArray("EwCategoryIds")) { JsonObject c = S.row("ew_categories", "EwCategoryId", e.getAsInt()); if (c != null) l.add(c); } return o("HomeLifeObj", h, "EwCategoryList", arr(l)); });
        on("ewangBk/getHomeLifeGoodList", r -> { List<Integer> ids = idList(S.need("home_life", "HomeLifeId", r.i("HomeLifeId"), "专题"), "GoodsIds");
            return o("GoodsList", S.goodsList(page(S.where("goods", g -> ids.contains(i(g, "GoodsId")) && (r.i("EwCategoryId") == 0 || i(g, "EwCategoryId") == r.i("EwCategoryId"))), r), r.uid())); });
        on("ewangBk/getEwGoodsList", ApiEw::search);
        on("ewangBk/getEwGoodsCommentList", ApiEw::comments);
        on("ewangBk/getEwGoodsDescribe", r -> o("GoodsObj", S.goods(S.need("goods", "GoodsId", r.i("GoodsId"), "商品"), r.uid())));
        on("ewangBk/getEwbGoodsDetail", ApiEw::detail);
        on("ewangBk/getEwGoodsRecomList", r -> { JsonObject g = S.need("goods", "GoodsId", r.i("GoodsId"), "商品"); JsonObject c = S.row("ew_categories", "EwCategoryId", i(g, "EwCategoryId"));
            return o("GoodsList", S.goodsList(page(S.where("goods", x -> i(x, "GoodsId") != i(g, "GoodsId") && i(x, "ShopId") == i(g, "ShopId") && (c == null || i(S.row("ew_categories", "EwCategoryId", i(x, "EwCategoryId")), "ParentId") == i(c, "ParentId"))), r), r.uid())); });
        on("ewang/getShortcutEwCategoryList", r -> { List<JsonObject> l = new ArrayList<>(); for (int id : idList(S.need("shortcuts", "ShortcutId", r.i("ShortcutId"), "入口"), "EwCategoryIds")) l.add(S.row("ew_categories", "EwCategoryId", id)); return o("EwCategoryList", arr(l)); });
        on("ewangBk/getShortcutGoodsList", r -> { List<Integer> ids = idList(S.need("shortcuts", "ShortcutId", r.i("ShortcutId"), "入口"), "EwCategoryIds");
            return o("GoodsList", S.goodsList(page(S.where("goods", g -> r.i("EwCategoryId") > 0 ? i(g, "EwCategoryId") == r.i("EwCategoryId") : ids.contains(i(g, "EwCategoryId"))), r), r.uid())); });
        on("ewangBk/getGoodsBrowseList", r -> marks(r, "goods_browse", "GoodsBrowseId", "GoodsBrowseList"));
        on("ewangBk/delGoodsBrowse", r -> { S.delIds("goods_browse", "GoodsBrowseId", r.s("GoodsBrowseIds"), r.uid()); return o(); });
        on("ewangBk/getGoodsCollectList", r -> marks(r, "goods_collect", "GoodsCollectId", "GoodsCollectList"));
        on("ewangBk/delGoodsCollect", r -> { S.delIds("goods_collect", "GoodsCollectId", r.s("GoodsCollectIds"), r.uid()); return o("errorname", "删除成功"); });
        on("ewang/insCollectGoods", ApiEw::collect);
    }

    static List<Integer> idList(JsonObject o, String f) {
        List<Integer> l = new ArrayList<>();
        if (o.has(f)) for (JsonElement e : o.getAsJsonArray(f)) l.add(e.getAsInt());
        return l;
    }

    static List<JsonObject> cats(int parent) { return S.where("ew_categories", c -> i(c, "ParentId") == parent); }

    /** Goods of a category and its children. */
    static List<JsonObject> inCat(int cat) {
        return S.where("goods", g -> i(g, "EwCategoryId") > 0 && (cat <= 0 || i(g, "EwCategoryId") == cat || i(S.row("ew_categories", "EwCategoryId", i(g, "EwCategoryId")), "ParentId") == cat));
    }

    /** The storehouse nearest to the request's Lat/Lng. */
    static JsonObject nearestStorehouse(Req r) {
        JsonObject h = S.t("storehouses").get(0);
        double best = Double.MAX_VALUE;
        for (JsonObject x : S.t("storehouses")) {
            double km = dist(r.d("Lat"), r.d("Lng"), d(x, "Lat"), d(x, "Lng"));
            if (km < best) { best = km; h = x; }
        }
        return h;
    }

    static JsonObject home(Req r) {
        JsonObject h = nearestStorehouse(r);
        JsonArray life = new JsonArray();
        for (JsonObject l : S.t("home_life")) {
            JsonObject o = copy(l);
            List<Integer> ids = idList(l, "GoodsIds");
            o.add("GoodsList", S.goodsList(S.where("goods", g -> ids.contains(i(g, "GoodsId"))), r.uid()));
            life.add(o);
        }
        return o("StoreHouseObj", h, "CycleImageList", arr(ApiShop.place("cycle_images", "ew", 0)), "EwCategoryList", arr(cats(0)),
                "NoticeList", arr(S.t("notices")), "HomeBrandPhoto", S.sys("HomeBrandPhoto"), "HomeLifeList", life, "ShortcutList", arr(ApiShop.place("shortcuts", "ew", 0)));
    }

    static JsonObject slot(JsonObject q) {
        String day = fmt("yyyy-MM-dd");
        JsonObject o = copy(q);
        o.addProperty("Day", "今天");
        o.addProperty("StartTime", day + " " + s(q, "StartHM") + ":00");
        o.addProperty("EndTime", day + " " + s(q, "EndHM") + ":00");
        o.addProperty("TimeStr", s(q, "StartHM"));
        return o;
    }

    static JsonObject qiangGuo(Req r) {
        List<JsonObject> slots = new ArrayList<>();
        for (JsonObject q : S.t("qiang_guo")) slots.add(slot(q));
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JsonObject sel = null;
        for (JsonObject q : slots) if (r.i("QiangGuoId") == i(q, "QiangGuoId")) sel = q;
        if (sel == null) for (JsonObject q : slots) if (sel == null && s(q, "EndTime").compareTo(now) > 0) sel = q;
        if (sel == null) sel = slots.get(0);
        int id = i(sel, "QiangGuoId");
        List<JsonObject> g = S.where("goods", x -> i(x, "Pm_QiangGuo") == 1 && i(x, "QiangGuoId") == id);
        if (r.has("GoodsCount")) g = g.subList(0, Math.min(g.size(), r.i("GoodsCount")));
        else g = page(g, r);
        return o("SelectQiangGuoObj", sel, "QiangGuoList", arr(slots), "QiangGuoGoodsList", S.goodsList(g, r.uid()));
    }

    static JsonObject search(Req r) {
        String q = r.s("GoodsName").trim();
        // The e-shop's search screen reads and clears the takeaway's history (getSearchDetail, clearSearchHist).
        ApiShop.searchHist(r, "take", q);
        double lo = r.d("StartPrice"), hi = r.d("EndPrice");
        List<JsonObject> l = S.where("goods", g -> i(g, "EwCategoryId") > 0 && s(g, "Name").contains(q) && (lo <= 0 || d(g, "Price") >= lo) && (hi <= 0 || d(g, "Price") <= hi)
                && (r.i("CategoryId") == 0 || i(g, "EwCategoryId") == r.i("CategoryId") || i(S.row("ew_categories", "EwCategoryId", i(g, "EwCategoryId")), "ParentId") == r.i("CategoryId")));
        int sort = r.i("SortType");
        if (sort == 1) l.sort(Comparator.comparingInt(g -> -i(g, "St_MonthCount")));
        if (sort == 2) l.sort(Comparator.comparingDouble(g -> d(g, "Price")));
        if (sort == 3) l.sort(Comparator.comparingDouble(g -> -d(g, "Price")));
        if (sort == 0) l.sort(Comparator.comparingInt(g -> -i(g, "GoodsId")));
        JsonObject c = S.row("ew_categories", "EwCategoryId", r.i("CategoryId"));
        return o("GoodsList", S.goodsList(page(l, r), r.uid()), "CategoryObj", o("CategoryId", r.i("CategoryId"), "CategoryName", s(c, "Name"), "CategoryTVImg", "img/ew_cat_" + r.i("CategoryId") + ".png"));
    }

    static JsonObject comments(Req r) {
        List<JsonObject> all = S.where("goods_comments", c -> i(c, "GoodsId") == r.i("GoodsId") && i(c, "Pm_Show") == 1);
        int type = r.i("Type");
        List<JsonObject> l = new ArrayList<>();
        double sum = 0, rider = 0;
        int good = 0, mid = 0, bad = 0, img = 0;
        for (JsonObject c : all) {
            int core = i(c, "Core");
            sum += core;
            rider += i(c, "RiderCore");
            if (core >= 4) good++; else if (core == 3) mid++; else bad++;
            if (!s(c, "Image").isEmpty()) img++;
            if (type == 1 && core < 4 || type == 2 && core != 3 || type == 3 && core > 2 || type == 4 && s(c, "Image").isEmpty()) continue;
            l.add(0, ApiOrder.goodsComment(c));
        }
        int n = all.size();
        return o("GoodsCommentList", arr(page(l, r)), "CommentCount", n,
                "CoreObj", o("GoodsCore", String.format("%.1f", n == 0 ? 5.0 : sum / n), "RiderCore", n == 0 ? 5.0 : r2(rider / n), "RiderGoodsPercent", String.valueOf(n == 0 ? 100 : good * 100 / n)),
                "CountObj", o("AllCoreCount", n, "GoodsCoreCount", good, "MidCoreCount", mid, "BadCoreCount", bad, "HadImageCount", img));
    }

    static JsonObject detail(Req r) {
        JsonObject g = S.need("goods", "GoodsId", r.i("GoodsId"), "商品");
        int uid = r.uid();
        if (uid > 0) {
            S.t("goods_browse").removeIf(b -> i(b, "UserId") == uid && i(b, "GoodsId") == i(g, "GoodsId"));
            S.add("goods_browse", "GoodsBrowseId", o("UserId", uid, "GoodsId", i(g, "GoodsId"), "AddTime", fmt("yyyy-MM-dd")));
        }
        JsonObject o = o("GoodsObj", S.goodsFull(g, uid), "GoodsServiceList", arr(S.t("goods_services")), "FastTime", S.sys("FastTime"), "ManJianTip", s(S.row("shops", "ShopId", i(g, "ShopId")), "ManJianTip"));
        JsonObject q = S.row("qiang_guo", "QiangGuoId", i(g, "QiangGuoId"));
        if (q != null) {
            try { o.addProperty("EndTimestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s(slot(q), "EndTime")).getTime() / 1000); } catch (Exception e) { o.addProperty("EndTimestamp", epoch()); }
        }
        return o;
    }

    static JsonObject marks(Req r, String t, String idf, String key) {
        int uid = i(r.user(), "UserId");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : S.rows(t, "UserId", uid)) {
            JsonObject g = S.row("goods", "GoodsId", i(m, "GoodsId"));
            if (g != null) l.add(o(idf, i(m, idf), "AddTime", s(m, "AddTime"), "GoodsObj", S.goods(g, uid)));
        }
        l.sort(Comparator.comparing((JsonObject x) -> s(x, "AddTime")).reversed());
        return o(key, arr(page(l, r)));
    }

    static JsonObject collect(Req r) {
        int uid = i(r.user(), "UserId");
        JsonObject g = S.need("goods", "GoodsId", r.i("GoodsId"), "商品");
        List<JsonObject> l = S.where("goods_collect", c -> i(c, "UserId") == uid && i(c, "GoodsId") == i(g, "GoodsId"));
        if (!l.isEmpty()) { S.t("goods_collect").removeAll(l); return o("Pm_Collect", 0, "errorname", "已取消收藏"); }
        S.add("goods_collect", "GoodsCollectId", o("UserId", uid, "GoodsId", i(g, "GoodsId"), "AddTime", fmt("yyyy-MM-dd")));
        return o("Pm_Collect", 1, "errorname", "收藏成功");
    }
}
