// Stand-in for the app's backend: take-away home, shop lists/search/detail, browse history, favourites and the cart.
package com.zendatra.bjt.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendatra.bjt.server.Server.Err;
import com.zendatra.bjt.server.Server.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.zendatra.bjt.server.Server.on;
import static com.zendatra.bjt.server.Store.*;

class ApiShop {
    static Store S;

    static void register() {
        S = Server.store;
        on("take/getHomeMessage", ApiShop::takeHome);
        on("custom/getHomeMessage", r -> o("CycleImageList", arr(place("cycle_images", "tk", r.i("ShopTkCategoryId"))), "ShortcutList", arr(place("shortcuts", "tk", r.i("ShopTkCategoryId")))));
        on("take/getHomeShopList", ApiShop::homeShopList);
        on("ewangBk/getHomeShopList", ApiShop::homeShopList);
        on("ewangBk/getShopGoodsCartCount", r -> o("GoodsCartCount", S.cartCount(r.uid(), r.i("ShopId"))));
        on("take/getGoodsCartCount", r -> o("GoodsCartCount", S.cartCount(r.uid(), 0)));
        on("take/getShopList", ApiShop::shopList);
        on("ewangBk/getSearchDetail", r -> searchDetail(r, "take", "HotSearchList", "SearchHistList"));
        on("ewangBk/clearSearchHist", r -> { S.t("search_hist").removeIf(h -> i(h, "UserId") == r.uid() && !s(h, "Module").equals("qjb")); return o(); });
        on("ewangBk/searchShopGoods", ApiShop::searchShopGoods);
        on("ewangBk/getShopBrowseList", r -> shopMarks(r, "shop_browse", "ShopBrowseId", "ShopBrowseList"));
        on("ewangBk/delShopBrowse", r -> { S.delIds("shop_browse", "ShopBrowseId", r.s("ShopBrowseIds"), r.uid()); return o(); });
        on("ewangBk/getShopCollectList", r -> shopMarks(r, "shop_collect", "ShopCollectId", "ShopCollectList"));
        on("ewangBk/delShopCollect", r -> { S.delIds("shop_collect", "ShopCollectId", r.s("ShopCollectIds"), r.uid()); return o(); });
        on("Video/editShopCollect", r -> o("isGz", toggleCollect(r)));
        on("ewangBk/editShopCollect", r -> o("Pm_Collect", toggleCollect(r)));
        on("ewangBk/getShopAddress", r -> o("ShopObj", S.shop(r.i("ShopId"), r.uid())));
        on("ewangBk/getShopDetailForPay", r -> o("ShopObj", S.shop(r.i("ShopId"), r.uid())));
        on("take/getShopDetail", ApiShop::shopDetail);
        on("ewangBk/getShopDetail", ApiShop::shopDetail);
        on("ewangBk/getShopCommentList", ApiShop::shopCommentList);
        // cart
        on("ewangBk/insGoodsCart", r -> changeCart(r, 1));
        on("ewang/insGoodsCart", r -> changeCart(r, Math.max(1, r.i("BuyCount"))));
        on("ewangBk/reduceGoodsCart", r -> changeCart(r, -1));
        on("ewangBk/clearGoodsCart", r -> { S.t("goods_cart").removeIf(c -> i(c, "UserId") == i(r.user(), "UserId") && i(c, "ShopId") == r.i("ShopId")); return o("CartObj", S.cart(r.uid(), r.i("ShopId"), 0)); });
        on("ewangBk/getUserCart", ApiShop::userCart);
        on("ewangBk/delGoodsCarts", r -> { S.delIds("goods_cart", "GoodsCartId", r.s("Ids"), i(r.user(), "UserId")); return o(); });
        on("take/submitSettle", ApiShop::submitSettle);
        on("ewangBk/getEwShopCart", r -> o("CartObj", S.cart(r.uid(), ewShopId(r), 0)));
        on("ewangBk/getEwShopCartCount", r -> { JsonObject c = S.cart(r.uid(), ewShopId(r), 0); return o("GoodsCartCount", s(c, "GoodsCartCount"), "GoodsCartPrice", s(c, "GoodsCartPriceSum")); });
        on("ewangBk/getGoodsDetail", r -> o("GoodsObj", S.goodsFull(S.need("goods", "GoodsId", r.i("GoodsId"), "商品"), r.uid())));
        on("ewangBk/getGoodsDetailForShare", r -> o("GoodsObj", S.goodsFull(S.need("goods", "GoodsId", r.i("GoodsId"), "商品"), r.uid())));
        // supermarket cart screen
        on("ewangBk/getGoodsCartList", r -> { JsonObject sums = selectSums(r);
            sums.add("GoodsCartList", arr(S.cartRows(i(r.user(), "UserId"), ewShopId(r)).stream().map(S::cartItem).collect(java.util.stream.Collectors.toList()))); return sums; });
        on("GoodsList/UpdPm_Select", r -> { cartRow(r).addProperty("Pm_Select", r.i("Pm_Select")); return selectSums(r); });
        on("GoodsList/UpdAllPm_Select", r -> { for (JsonObject c : S.rows("goods_cart", "UserId", i(r.user(), "UserId"))) c.addProperty("Pm_Select", r.i("Pm_Select")); return selectSums(r); });
        on("ewang/updGoodsCartCount", r -> { if (r.i("BuyCount") < 1) throw new Err("数量不能小于1"); cartRow(r).addProperty("BuyCount", r.i("BuyCount")); return selectSums(r); });
        on("GoodsList/delGoodsList", r -> { S.delIds("goods_cart", "GoodsCartId", r.s("GoodsListIds"), i(r.user(), "UserId")); return o(); });
        on("ewang/getUserGoodsCartCount", r -> o("GoodsCount", S.cartCount(r.uid(), ewShopId(r))));
    }

    /** Rows of a table for one screen area (Place) and category (0 = any). */
    static List<JsonObject> place(String t, String place, int cat) {
        return S.where(t, x -> s(x, "Place").equals(place) && (cat == 0 || i(x, "ShopTkCategoryId") == 0 || i(x, "ShopTkCategoryId") == cat));
    }

    static int ewShopId(Req r) {
        JsonObject h = S.row("storehouses", "StorehouseId", r.has("StorehouseId") && r.i("StorehouseId") > 0 ? r.i("StorehouseId") : 1);
        return h == null ? 0 : i(h, "ShopId");
    }

    static JsonObject takeHome(Req r) {
        JsonObject u = S.row("users", "UserId", r.uid());
        JsonObject sc = S.row("schools", "SchoolId", u == null ? 1 : i(u, "SchoolId"));
        return o("SchoolObj", sc == null ? o("SchoolId", 0, "Name", "请选择学校", "Distance", 0) : sc,
                "CycleImageList", arr(place("cycle_images", "take", 0)), "ShortcutList", arr(place("shortcuts", "take", 0)));
    }

    static List<JsonObject> sortShops(List<JsonObject> l, int sort) {
        Comparator<JsonObject> c = null;
        if (sort == 2) c = Comparator.comparingDouble(x -> Double.parseDouble(s(x, "Distance")));
        if (sort == 3) c = Comparator.comparingDouble(x -> -d(x, "St_Score"));
        if (sort == 4) c = Comparator.comparingDouble(x -> d(x, "QiSongPrice"));
        if (sort == 5) c = Comparator.comparingDouble(x -> d(x, "PeiSongPrice"));
        if (sort == 6) c = Comparator.comparingInt(x -> -i(x, "St_SellCount"));
        if (c != null) l.sort(c);
        return l;
    }

    static JsonObject homeShopList(Req r) {
        JsonObject sc = S.row("shortcuts", "ShortcutId", r.i("ShortcutId"));
        int cat = sc != null ? i(sc, "ShopTkCategoryId") : r.i("ShopTkCategoryId");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : S.where("shops", x -> i(x, "ShopType") == 0 && (cat == 0 || i(x, "ShopTkCategoryId") == cat))) l.add(S.shop(x, r.uid(), r.d("Lat"), r.d("Lng")));
        int ot = r.i("OrderType");
        sortShops(l, ot == 2 ? 6 : ot == 3 ? 2 : ot == 4 ? 3 : 0);
        JsonObject o = o("ShopList", arr(page(l, r)));
        o.add("ShortcutObj", sc != null ? sc : o("ShortcutId", 0, "ShortcutName", "附近商家", "ShortcutImage", "", "ShortcutLink", ""));
        return o;
    }

    static void searchHist(Req r, String module, String name) {
        if (r.uid() == 0 || name.trim().isEmpty()) return;
        S.t("search_hist").removeIf(h -> i(h, "UserId") == r.uid() && s(h, "Module").equals(module) && s(h, "Name").equals(name));
        S.add("search_hist", "SearchHistId", o("UserId", r.uid(), "Module", module, "Name", name, "AddTime", now()));
    }

    static JsonObject searchDetail(Req r, String module, String hotKey, String histKey) {
        List<JsonObject> h = S.where("search_hist", x -> i(x, "UserId") == r.uid() && s(x, "Module").equals(module));
        java.util.Collections.reverse(h);
        return o(hotKey, arr(S.where("hot_search", x -> s(x, "Module").equals(module))), histKey, arr(h));
    }

    static JsonObject shopList(Req r) {
        String q = r.s("SearchName").trim();
        searchHist(r, "take", q);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject sh : S.t("shops")) {
            if (i(sh, "ShopType") != 0) continue;
            if (r.i("ManPeiSongPrice") == 1 && d(sh, "PeiSongPrice") > 0) continue;
            if (r.i("ZQiSongPrice") == 1 && d(sh, "QiSongPrice") > 15) continue;
            if (r.i("NewShop") == 1 && i(sh, "NewShop") != 1) continue;
            if (r.i("EPeiSongType") == 1 && i(sh, "PeiSongType") != 0) continue;
            if (r.i("ManJan") == 1 && s(sh, "ManJian").isEmpty()) continue;
            if (r.i("SouDan") == 1 && d(sh, "NewUserPrice") <= 0) continue;
            boolean byName = s(sh, "Name").contains(q);
            List<JsonObject> g = S.where("goods", x -> i(x, "ShopId") == i(sh, "ShopId") && (byName || s(x, "Name").contains(q)));
            if (!byName && g.isEmpty()) continue;
            JsonObject o = S.shop(sh, r.uid(), r.d("Lat"), r.d("Lng"));
            o.add("GoodsList", S.goodsList(g, r.uid()));
            l.add(o);
        }
        return o("ShopList", arr(page(sortShops(l, r.i("SortType")), r)));
    }

    static JsonObject searchShopGoods(Req r) {
        String q = r.s("SearchValue").trim();
        searchHist(r, "take", q);
        List<JsonObject> g = S.where("goods", x -> i(x, "ShopId") == r.i("ShopId") && s(x, "Name").contains(q));
        return o("GoodsList", S.goodsList(g, r.uid()), "CartObj", S.cart(r.uid(), r.i("ShopId"), 0));
    }

    static JsonObject shopMarks(Req r, String t, String idf, String key) {
        JsonObject u = r.user();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : S.rows(t, "UserId", i(u, "UserId"))) {
            JsonObject sh = S.row("shops", "ShopId", i(m, "ShopId"));
            if (sh != null) l.add(o(idf, i(m, idf), "AddTime", s(m, "AddTime"), "ShopObj", S.shop(sh, i(u, "UserId"), r.d("Lat"), r.d("Lng"))));
        }
        l.sort(Comparator.comparing((JsonObject x) -> s(x, "AddTime")).reversed());
        return o(key, arr(page(l, r)));
    }

    static int toggleCollect(Req r) {
        int uid = i(r.user(), "UserId"), shopId = r.i("ShopId");
        S.need("shops", "ShopId", shopId, "商户");
        List<JsonObject> l = S.where("shop_collect", c -> i(c, "UserId") == uid && i(c, "ShopId") == shopId);
        if (!l.isEmpty()) { S.t("shop_collect").removeAll(l); return 0; }
        S.add("shop_collect", "ShopCollectId", o("UserId", uid, "ShopId", shopId, "AddTime", fmt("yyyy-MM-dd")));
        return 1;
    }

    static JsonObject shopDetail(Req r) {
        JsonObject sh = S.need("shops", "ShopId", r.i("ShopId"), "商户");
        int uid = r.uid(), shopId = i(sh, "ShopId");
        if (uid > 0) {
            S.t("shop_browse").removeIf(b -> i(b, "UserId") == uid && i(b, "ShopId") == shopId);
            S.add("shop_browse", "ShopBrowseId", o("UserId", uid, "ShopId", shopId, "AddTime", fmt("yyyy-MM-dd")));
        }
        JsonObject so = S.shop(sh, uid, r.d("Lat"), r.d("Lng"));
        List<JsonObject> cm = S.rows("shop_comments", "ShopId", shopId);
        so.addProperty("AllCommentCount", cm.size());
        so.addProperty("GoodCommentCount", (int) cm.stream().filter(c -> d(c, "ManCore") >= 4).count());
        so.addProperty("MidCommentCount", (int) cm.stream().filter(c -> d(c, "ManCore") >= 2 && d(c, "ManCore") < 4).count());
        so.addProperty("BadCommentCount", (int) cm.stream().filter(c -> d(c, "ManCore") < 2).count());
        so.addProperty("HadImageCommentCount", (int) cm.stream().filter(c -> !s(c, "Image").isEmpty()).count());
        List<JsonObject> g = S.rows("goods", "ShopId", shopId);
        JsonArray gl = new JsonArray();
        for (JsonObject x : g) gl.add(S.goodsFull(x, uid));
        JsonArray coupons = new JsonArray();
        for (JsonObject c : S.where("coupons", c -> i(c, "ShopId") == shopId)) {
            JsonObject cc = copy(c);
            cc.add("ShopObj", so);
            coupons.add(cc);
        }
        JsonObject o = o("ShopObj", so, "CartObj", S.cart(uid, shopId, 0), "ShopCommentCount", cm.size(), "GoodsList", gl,
                "GoodsCategoryList", arr(S.rows("goods_categories", "ShopId", shopId)), "CouponList", coupons);
        JsonObject act = S.row("goods", "GoodsId", i(sh, "TkLiekeActivityId"));
        o.add("ActivityObj", act == null ? new JsonObject() : S.goods(act, uid));
        return o;
    }

    static JsonObject shopComment(JsonObject c) {
        JsonObject o = copy(c);
        JsonObject u = S.row("users", "UserId", i(c, "UserId")), sh = S.row("shops", "ShopId", i(c, "ShopId"));
        boolean anon = i(c, "Pm_Ne") == 1;
        o.addProperty("UserName", anon ? "匿名用户" : s(u, "Name"));
        o.addProperty("UserPhoto", anon ? S.sys("UserPhoto") : s(u, "Photo"));
        o.addProperty("ShopName", s(sh, "Name"));
        o.addProperty("ShopPhoto", s(sh, "Photo"));
        o.addProperty("Pm_Reply", s(c, "ReplyContent").isEmpty() ? 0 : 1);
        JsonArray img = new JsonArray();
        for (String x : s(c, "Image").split(",")) if (!x.isEmpty()) img.add(x);
        o.add("ImageList", img);
        o.add("OrderGoodsList", arr(S.rows("order_goods", "OrderId", i(c, "OrderId"))));
        return o;
    }

    static JsonObject shopCommentList(Req r) {
        int type = r.i("Type");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : S.rows("shop_comments", "ShopId", r.i("ShopId"))) {
            double m = d(c, "ManCore");
            if (type == 1 && m < 4 || type == 2 && (m < 2 || m >= 4) || type == 3 && m >= 2 || type == 4 && s(c, "Image").isEmpty()) continue;
            l.add(0, shopComment(c));
        }
        return o("ShopCommentList", arr(page(l, r)));
    }

    static JsonObject changeCart(Req r, int delta) {
        int uid = i(r.user(), "UserId");
        JsonObject g = S.need("goods", "GoodsId", r.i("GoodsId"), "商品");
        JsonObject sh = S.need("shops", "ShopId", i(g, "ShopId"), "商户");
        int fid = r.i("GoodsFormatId");
        if (fid == 0 && i(g, "Pm_Format") == 1 && g.getAsJsonArray("GoodsFormatList").size() > 0)
            fid = i(g.getAsJsonArray("GoodsFormatList").get(0).getAsJsonObject(), "GoodsFormatId");
        int f = fid;
        String attrs = r.s("GoodsAttrNames");
        List<JsonObject> l = S.where("goods_cart", c -> i(c, "UserId") == uid && i(c, "GoodsId") == i(g, "GoodsId") && i(c, "GoodsFormatId") == f && s(c, "GoodsAttrNames").equals(attrs));
        String tip = "";
        if (delta > 0) {
            if (i(sh, "Pm_Close") != 1) throw new Err("商家休息中，暂不接单");
            if (i(g, "Pm_XiaJia") == 1) throw new Err("商品已下架");
            JsonObject c = l.isEmpty() ? S.add("goods_cart", "GoodsCartId", o("UserId", uid, "ShopId", i(g, "ShopId"), "GoodsId", i(g, "GoodsId"),
                    "GoodsFormatId", f, "GoodsAttrIds", "", "GoodsAttrNames", attrs, "BuyCount", 0, "Pm_Select", 1)) : l.get(0);
            c.addProperty("BuyCount", i(c, "BuyCount") + delta);
            if (i(g, "LimitCount") > 0 && i(c, "BuyCount") > i(g, "LimitCount")) tip = "该商品每单限购" + i(g, "LimitCount") + "份，超出部分恢复原价";
        } else if (!l.isEmpty()) {
            JsonObject c = l.get(0);
            c.addProperty("BuyCount", i(c, "BuyCount") - 1);
            if (i(c, "BuyCount") <= 0) S.t("goods_cart").remove(c);
        }
        return o("ErrorTip", tip, "CartObj", S.cart(uid, i(g, "ShopId"), 0));
    }

    static JsonObject userCart(Req r) {
        int uid = i(r.user(), "UserId");
        JsonArray a = new JsonArray();
        for (JsonObject sh : S.t("shops")) if (!S.cartRows(uid, i(sh, "ShopId")).isEmpty()) a.add(S.cart(uid, i(sh, "ShopId"), 0));
        return o("CartList", a);
    }

    static JsonObject submitSettle(Req r) {
        JsonObject c = S.cart(i(r.user(), "UserId"), r.i("ShopId"), 0);
        if (i(c, "GoodsCartCount") == 0) throw new Err("购物车是空的");
        if (i(c.getAsJsonObject("ShopObj"), "Pm_Close") != 1) throw new Err("商家休息中，暂不接单");
        if (d(c, "DifferQiSongPrice") > 0) throw new Err("还差" + d(c, "DifferQiSongPrice") + "元起送");
        return o();
    }

    static JsonObject cartRow(Req r) {
        JsonObject c = S.need("goods_cart", "GoodsCartId", r.i("GoodsCartId"), "购物车商品");
        if (i(c, "UserId") != i(r.user(), "UserId")) throw new Err("购物车商品不存在");
        return c;
    }

    static JsonObject selectSums(Req r) {
        double sum = 0;
        int n = 0;
        for (JsonObject c : S.cartRows(r.uid(), ewShopId(r))) if (i(c, "Pm_Select") == 1) { sum += d(S.cartItem(c), "SumPrice"); n += i(c, "BuyCount"); }
        JsonObject c = S.row("goods_cart", "GoodsCartId", r.i("GoodsCartId"));
        return o("Pm_Select", r.i("Pm_Select"), "BuyCount", c == null ? r.i("BuyCount") : i(c, "BuyCount"), "PaySum", r2(sum), "SelectGoodsCount", n);
    }
}
