/*
 * The shop-server stand-in's third-party shops ("wstore"): the shop list and each shop's home and categories over
 * the catalogue's shops, categories and goods; the goods search; the goods detail with its reviews (those that
 * buyers wrote on their orders); each user's cart, favourites and browsing history per shop; the order preview
 * (delivery choices and times from the catalogue's shopDelivery, the shop's delivery terms, red packets, the
 * default address) and the shop orders, which go into the shared order book unpaid unless red packets and cards
 * paid all of them; the buyer's order list and detail, cancelling and confirming receipt.
 */
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ShopActions {

    /** How many rows a page of a list holds. */
    private static final int PAGE = 10;

    /** A line of a user's cart in a shop (num of the goods), a favourite goods, or a visit to a goods page. */
    public static class Mark {
        public String id, uid, shopId, retailid;
        public int num = 1;
    }

    private final Store store;
    public final List<Mark> carts = new CopyOnWriteArrayList<>();
    public final List<Mark> favourites = new CopyOnWriteArrayList<>();
    /** The visits, the latest first, one for each goods. */
    public final List<Mark> history = new CopyOnWriteArrayList<>();
    /** How many of each goods the orders that stand took from its stock. */
    private final Map<String, Integer> sold = new HashMap<>();
    private int nextId;

    private ShopActions(Store store) {
        this.store = store;
    }

    /** The shops' state on the store's server. */
    public static ShopActions of(Store store) {
        return store.area(ShopActions.class);
    }

    static void register(Store store, Map<String, ShopServer.Action> actions) {
        ShopActions shops = new ShopActions(store);
        store.areas.put(ShopActions.class, shops);
        actions.put("app_wstore_list", shops::shopList);
        actions.put("app_wstore_info_v2", shops::shopHome);
        actions.put("app_wstore_commodity_classification", shops::categories);
        actions.put("app_wstore_retail_list", shops::goodsList);
        actions.put("app_wstore_retail_detail", shops::goodsDetail);
        actions.put("app_comments_list", request -> Store.ok("list", page(shops.reviewsOf(request.get("retailid")), request.get("page"))));
        actions.put("app_wstore_shopping_cart_list", shops::cartList);
        actions.put("app_wstore_supermarket_cart_num", shops::cartNum);
        actions.put("app_wstore_shopping_cart_add", shops::addToCart);
        actions.put("app_wstore_shopping_cart_update", shops::changeNum);
        actions.put("app_wstore_shopping_cart_delete", shops::deleteLines);
        actions.put("app_wstore_collection_retail", shops::keep);
        actions.put("app_wstore_collection_retail_cancel", shops::unkeep);
        actions.put("app_wstore_collection_retail_list", shops::kept);
        actions.put("app_wstore_browse_add", shops::browse);
        actions.put("app_wstore_browse_list", shops::browsed);
        actions.put("app_wstore_browse_delete", shops::clearHistory);
        actions.put("app_wstore_browse_collection_num", request -> Store.ok(
                "collectionnum", String.valueOf(shops.marks(shops.favourites, request).size()),
                "browsenum", String.valueOf(shops.marks(shops.history, request).size())));
        actions.put("app_main_wstore_preview_content_v1", shops::preview);
        actions.put("app_wstore_retail_order_add_v3", shops::placeOrder);
        actions.put("app_wstore_retail_order_list", shops::orders);
        actions.put("app_wstore_retail_order_detail", shops::orderDetail);
        actions.put("app_wstore_retail_order_cancel", shops::cancel);
        actions.put("app_wstore_retail_order_updatestate", shops::receive);
    }

    // ---- helpers

    private static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static <T> List<T> page(List<T> list, String page) {
        int from = (Math.max(1, (int) number(page)) - 1) * PAGE;
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE)));
    }

    private JsonObject find(String list, String id) {
        for (JsonElement element : store.list(list)) {
            if (text(element.getAsJsonObject(), "id").equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private boolean isOpen(JsonObject shop) {
        return shop != null && "1".equals(text(shop, "ifopen"));
    }

    /** A goods as the app shows it: its stock less what the orders took. */
    private JsonObject shown(JsonObject goods) {
        JsonObject copy = goods.deepCopy();
        copy.addProperty("stock", String.valueOf((int) number(text(goods, "stock")) - sold.getOrDefault(text(goods, "id"), 0)));
        return copy;
    }

    /** The goods of the id that an open shop has on its shelf, as shown, or null. */
    private JsonObject onSale(String id) {
        JsonObject goods = find("goods", id);
        return goods != null && "1".equals(text(goods, "sfsj")) && isOpen(find("shops", text(goods, "shopid"))) ? shown(goods) : null;
    }

    private synchronized String nextId() {
        return String.valueOf(++nextId);
    }

    /** The user's marks of the list, in the shop that the request names (all shops when it names none). */
    private List<Mark> marks(List<Mark> list, ShopServer.Request request) {
        List<Mark> found = new ArrayList<>();
        String shop = request.get("business_uid");
        for (Mark mark : list) {
            if (mark.uid.equals(request.get("uid")) && (shop.isEmpty() || "null".equals(shop) || shop.equals(mark.shopId))) {
                found.add(mark);
            }
        }
        return found;
    }

    // ---- shops and goods

    /** SearchShopActivity and ShopListAct: the shops whose name or trade has the word (wdname), open ones first. */
    private Object shopList(ShopServer.Request request) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : store.list("shops")) {
            JsonObject shop = element.getAsJsonObject();
            if ((text(shop, "abbreviation") + text(shop, "mainbusiness")).contains(request.get("wdname"))) {
                found.add(shop);
            }
        }
        found.sort(Comparator.comparing((JsonObject shop) -> !isOpen(shop))
                .thenComparing(shop -> -number(text(shop, "score"))));
        int size = Math.max(1, (int) number(request.get("size")));
        int from = (Math.max(1, (int) number(request.get("page"))) - 1) * size;
        return Store.ok("wstore", from >= found.size() ? new ArrayList<>() : found.subList(from, Math.min(found.size(), from + size)));
    }

    /** ThirdHomeFragment: the shop, its notices, group buys on offer and banner, and a page of its goods. */
    private Object shopHome(ShopServer.Request request) {
        JsonObject shop = find("shops", request.get("wstore_id"));
        if (shop == null) {
            return Store.fail("0", "店铺不存在");
        }
        List<JsonObject> buying = new ArrayList<>();
        for (JsonElement group : HomeActions.groupBuysOnOffer(store, "")) {
            if (text(shop, "id").equals(text(group.getAsJsonObject(), "business_uid"))) {
                buying.add(group.getAsJsonObject());
            }
        }
        return Store.ok("wstore", shop, "notices", text(shop, "notices"), "buying", buying,
                "newshopadpics", shop.get("newshopadpics"), "retails", page(goodsOf(shop, "", "", "", "", ""), request.get("page")));
    }

    /** The goods on sale that match: shop, type, first and second category and a word of the name, description or category. */
    private List<JsonObject> goodsOf(JsonObject shop, String type, String yjfl, String ejfl, String word, String shopId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : store.list("goods")) {
            JsonObject goods = onSale(text(element.getAsJsonObject(), "id"));
            if (goods != null && (shop == null || text(shop, "id").equals(text(goods, "shopid")))
                    && (shopId.isEmpty() || shopId.equals(text(goods, "shopid")))
                    && (type.isEmpty() || type.equals(text(goods, "type")))
                    && (yjfl.isEmpty() || yjfl.equals(text(goods, "yjfl"))) && (ejfl.isEmpty() || ejfl.equals(text(goods, "ejfl")))
                    && (text(goods, "spmc") + text(goods, "spms") + text(goods, "yjfl")).contains(word)) {
                found.add(goods);
            }
        }
        return found;
    }

    /** ThirdClassifyFragment: the shop's categories in their order, the first with its goods. */
    private Object categories(ShopServer.Request request) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (JsonElement element : store.list("categories")) {
            JsonObject category = element.getAsJsonObject();
            if (text(category, "shopid").equals(request.get("business_uid"))) {
                result.add(ShopServer.map("id", text(category, "id"), "dm", text(category, "dm"), "dmnr", text(category, "dmnr"),
                        "list", new ArrayList<>()));
            }
        }
        result.sort(Comparator.comparingDouble(category -> number((String) category.get("dm"))));
        if (!result.isEmpty()) {
            result.get(0).put("list", goodsOf(null, "", (String) result.get(0).get("dmnr"), "", "", request.get("business_uid")));
        }
        return Store.ok("result", result);
    }

    /** The goods search, in a shop or in all: filtered, sorted by price (sorttype 4) or sales (2), 1 down 2 up, and paged. */
    private Object goodsList(ShopServer.Request request) {
        String shop = "null".equals(request.get("business_uid")) ? "" : request.get("business_uid");
        List<JsonObject> found = goodsOf(null, request.get("type"), request.get("yjfl"), request.get("ejfl"), request.get("jstj"), shop);
        String key = "4".equals(request.get("sorttype")) ? "price" : "2".equals(request.get("sorttype")) ? "spxl" : null;
        if (key != null && !request.get("sort").isEmpty()) {
            Comparator<JsonObject> order = Comparator.comparingDouble(goods -> number(text(goods, key)));
            found.sort("1".equals(request.get("sort")) ? order.reversed() : order);
        }
        return Store.ok("list", page(found, request.get("page")));
    }

    /** The reviews that buyers wrote on the shop orders of the goods, the latest first. */
    private List<Map<String, Object>> reviewsOf(String retailid) {
        List<Map<String, Object>> reviews = new ArrayList<>();
        for (Store.Order order : store.orders) {
            for (Store.Line line : order.lines) {
                if ("thirdgoods".equals(order.type) && line.retailid.equals(retailid) && !line.pjcontent.isEmpty()) {
                    reviews.add(0, ShopServer.map("assessment", line.pjscore, "pjcontent", line.pjcontent));
                }
            }
        }
        return reviews;
    }

    /** ThirdGoodsDetailAct: the goods with its shop, whether the user keeps it, and its reviews. */
    private Object goodsDetail(ShopServer.Request request) {
        JsonObject goods = onSale(request.get("retailid"));
        if (goods == null) {
            return Store.fail("0", "该商品已下架");
        }
        JsonObject shop = find("shops", text(goods, "shopid"));
        boolean kept = false;
        for (Mark mark : favourites) {
            kept |= mark.uid.equals(request.get("uid")) && mark.retailid.equals(text(goods, "id"));
        }
        for (String key : new String[]{"place", "position1", "position2", "abbreviation", "logo", "tel2", "wstorecategory", "wstoreinfo"}) {
            goods.addProperty(key, text(shop, key));
        }
        goods.addProperty("business_uid", text(shop, "id"));
        goods.addProperty("store", text(shop, "abbreviation"));
        goods.addProperty("ssdp", text(shop, "abbreviation"));
        goods.addProperty("tel1", text(shop, "tel2"));
        goods.addProperty("tel", text(shop, "tel2"));
        goods.addProperty("activity", text(shop, "notices"));
        goods.addProperty("ifcollection", kept ? "1" : "0");
        goods.add("pjcontent", ShopServer.GSON.toJsonTree(reviewsOf(text(goods, "id"))));
        return Store.ok("list", goods);
    }

    // ---- cart

    private Object cartList(ShopServer.Request request) {
        Store.User user = store.session(request);
        List<Map<String, Object>> goods = new ArrayList<>();
        for (Mark line : marks(carts, request)) {
            JsonObject item = onSale(line.retailid);
            if (item != null) {
                goods.add(ShopServer.map("id", line.id, "retailid", line.retailid, "num", String.valueOf(line.num),
                        "list", Collections.singletonList(item)));
            }
        }
        WalletActions wallet = WalletActions.of(store);
        return Store.ok("goods", goods, "ifmember", user != null && wallet != null && wallet.isMember(user) ? "1" : "0");
    }

    private Object cartNum(ShopServer.Request request) {
        int num = 0;
        for (Mark line : marks(carts, request)) {
            num += line.num;
        }
        return Store.ok("num", String.valueOf(num));
    }

    /** Adds num of the goods to the user's cart in its shop, as far as the stock goes. */
    private synchronized Object addToCart(ShopServer.Request request) {
        JsonObject goods = onSale(request.get("retailid"));
        int num = (int) number(request.get("num"));
        if (store.session(request) == null) {
            return Store.fail("0", "请先登录");
        }
        if (goods == null || num < 1) {
            return Store.fail("0", "该商品已下架");
        }
        Mark line = null;
        for (Mark mark : carts) {
            if (mark.uid.equals(request.get("uid")) && mark.retailid.equals(text(goods, "id"))) {
                line = mark;
            }
        }
        if ((line == null ? 0 : line.num) + num > number(text(goods, "stock"))) {
            return Store.fail("0", "库存不足");
        }
        if (line == null) {
            line = new Mark();
            line.id = nextId();
            line.uid = request.get("uid");
            line.shopId = text(goods, "shopid");
            line.retailid = text(goods, "id");
            line.num = 0;
            carts.add(line);
        }
        line.num += num;
        return Store.ok();
    }

    private List<Mark> linesOf(ShopServer.Request request) {
        List<String> ids = Arrays.asList(request.get("shoppingid").split(","));
        List<Mark> found = new ArrayList<>();
        for (Mark line : carts) {
            if (line.uid.equals(request.get("uid")) && ids.contains(line.id)) {
                found.add(line);
            }
        }
        return found;
    }

    /** One more (state 1) or one less (state 2, down to one) of a cart line. */
    private synchronized Object changeNum(ShopServer.Request request) {
        List<Mark> lines = linesOf(request);
        if (lines.isEmpty()) {
            return Store.fail("0", "购物车中没有该商品");
        }
        Mark line = lines.get(0);
        JsonObject goods = onSale(line.retailid);
        if ("1".equals(request.get("state"))) {
            if (goods == null || line.num + 1 > number(text(goods, "stock"))) {
                return Store.fail("0", "库存不足");
            }
            line.num++;
        } else if ("2".equals(request.get("state")) && line.num > 1) {
            line.num--;
        } else {
            return Store.fail("0", "数量不能少于1");
        }
        return Store.ok();
    }

    private Object deleteLines(ShopServer.Request request) {
        List<Mark> lines = linesOf(request);
        if (lines.isEmpty()) {
            return Store.fail("0", "购物车中没有该商品");
        }
        carts.removeAll(lines);
        return Store.ok();
    }

    // ---- favourites and browsing history

    private Object keep(ShopServer.Request request) {
        JsonObject goods = onSale(request.get("retailid"));
        if (store.session(request) == null || goods == null) {
            return Store.fail("0", goods == null ? "该商品已下架" : "请先登录");
        }
        for (Mark mark : favourites) {
            if (mark.uid.equals(request.get("uid")) && mark.retailid.equals(text(goods, "id"))) {
                return Store.fail("0", "已收藏");
            }
        }
        Mark mark = new Mark();
        mark.id = nextId();
        mark.uid = request.get("uid");
        mark.shopId = text(goods, "shopid");
        mark.retailid = text(goods, "id");
        favourites.add(mark);
        return Store.ok();
    }

    /** Drops favourites by goods (retailid, from the goods page) or by their ids (collectionid "1,2", from the list). */
    private Object unkeep(ShopServer.Request request) {
        List<String> ids = Arrays.asList(request.get("collectionid").split(","));
        List<Mark> dropped = new ArrayList<>();
        for (Mark mark : favourites) {
            if (mark.uid.equals(request.get("uid")) && (mark.retailid.equals(request.get("retailid")) || ids.contains(mark.id))) {
                dropped.add(mark);
            }
        }
        if (dropped.isEmpty()) {
            return Store.fail("0", "没有该收藏");
        }
        favourites.removeAll(dropped);
        return Store.ok();
    }

    private Object kept(ShopServer.Request request) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Mark mark : marks(favourites, request)) {
            JsonObject goods = shown(find("goods", mark.retailid));
            list.add(ShopServer.map("id", mark.retailid, "collectionid", mark.id, "spmc", text(goods, "spmc"),
                    "sptp", text(goods, "sptp"), "price", text(goods, "price"), "vipprice", text(goods, "vipprice"),
                    "yjfl", text(goods, "yjfl"), "stock", text(goods, "stock")));
        }
        return Store.ok("list", page(list, request.get("page")));
    }

    private synchronized Object browse(ShopServer.Request request) {
        JsonObject goods = find("goods", request.get("retailid"));
        if (store.session(request) == null || goods == null) {
            return Store.fail("0", "没有该商品");
        }
        history.removeIf(mark -> mark.uid.equals(request.get("uid")) && mark.retailid.equals(text(goods, "id")));
        Mark mark = new Mark();
        mark.id = nextId();
        mark.uid = request.get("uid");
        mark.shopId = text(goods, "shopid");
        mark.retailid = text(goods, "id");
        history.add(0, mark);
        return Store.ok();
    }

    /** The goods that the user looked at, the latest first; sfsj tells whether each is still on sale ("1"). */
    private Object browsed(ShopServer.Request request) {
        List<JsonObject> list = new ArrayList<>();
        for (Mark mark : marks(history, request)) {
            JsonObject goods = shown(find("goods", mark.retailid));
            goods.addProperty("sfsj", onSale(mark.retailid) != null ? "1" : "2");
            list.add(goods);
        }
        return Store.ok("list", page(list, request.get("page")));
    }

    private Object clearHistory(ShopServer.Request request) {
        history.removeAll(marks(history, request));
        return Store.ok();
    }

    // ---- orders

    /** The shop's delivery choices: pickup, and its own delivery with its starting price, free-delivery total and fee. */
    private static List<Map<String, Object>> deliveryChoices(JsonObject shop) {
        return Arrays.asList(ShopServer.map("dm", "1", "dmnr", "上门自提", "xtbz", "0", "zxbz", "0", "py", "0"),
                ShopServer.map("dm", "2", "dmnr", "商家自送", "xtbz", text(shop, "startingprice"),
                        "zxbz", text(shop, "freeshipping"), "py", text(shop, "deliveryfee")));
    }

    /** ThirdCarFragment: what the order screen needs before the user settles the cart. */
    private Object preview(ShopServer.Request request) {
        Store.User user = store.session(request);
        JsonObject shop = find("shops", request.get("business_uid"));
        if (user == null || !isOpen(shop)) {
            return Store.fail("0", user == null ? "请先登录" : "该店铺已经暂停营业");
        }
        JsonObject delivery = store.catalogue.getAsJsonObject("shopDelivery");
        WalletActions wallet = WalletActions.of(store);
        return Store.ok("pickuptime", delivery.get("pickuptime"), "deliverytime", delivery.get("deliverytime"),
                "tips", delivery.get("tips"), "buyingbag", delivery.get("buyingbag"),
                "redenvelopes", WalletActions.money(wallet.redPacketsLeft(user.uid)),
                "location", wallet.defaultAddress(user.uid), "express", deliveryChoices(shop),
                "dispatching", text(shop, "express").isEmpty() ? "0" : "1");
    }

    /**
     * ThirdOrderPreviewAct: the order of the posted result (OrderPreviewBean). The server prices the goods itself
     * (member prices for members), checks the stock and the delivery terms, adds the bag and the delivery fee, and
     * lets red packets and the chosen cards pay what they can; an order that nothing is left on is paid now. The
     * ordered cart lines leave the cart.
     */
    private synchronized Object placeOrder(ShopServer.Request request) {
        JsonObject result;
        try {
            result = JsonParser.parseString(request.get("result")).getAsJsonObject();
        } catch (RuntimeException e) {
            return Store.fail("0", "订单内容有误");
        }
        Store.User user = null;
        for (Store.User each : store.usersByMob.values()) {
            user = each.uid.equals(text(result, "uid")) ? each : user;
        }
        JsonObject shop = find("shops", text(result, "business_uid"));
        if (user == null) {
            return Store.fail("0", "请先登录");
        }
        if (!isOpen(shop)) {
            return Store.fail("0", "该店铺已经暂停营业");
        }
        WalletActions wallet = WalletActions.of(store);
        List<Store.Line> lines = new ArrayList<>();
        double total = 0;
        for (JsonElement element : result.getAsJsonArray("detail")) {
            JsonObject goods = onSale(text(element.getAsJsonObject(), "retailid"));
            int number = (int) number(text(element.getAsJsonObject(), "number"));
            if (goods == null || !text(goods, "shopid").equals(text(shop, "id"))) {
                return Store.fail("0", "有商品已下架");
            }
            if (number < 1 || number > number(text(goods, "stock"))) {
                return Store.fail("0", text(goods, "spmc") + "库存不足");
            }
            Store.Line line = new Store.Line();
            line.retailid = text(goods, "id");
            line.spmc = text(goods, "spmc");
            line.sptp = text(goods, "sptp").split(",")[0];
            line.price = number(text(goods, wallet.isMember(user) ? "vipprice" : "price"));
            line.number = number;
            lines.add(line);
            total += line.price * number;
        }
        if (lines.isEmpty()) {
            return Store.fail("0", "请选择要结算的商品");
        }
        boolean delivered = "商家自送".equals(text(result, "distributiontype"));
        if (delivered && text(shop, "express").isEmpty()) {
            return Store.fail("0", "该商家不配送");
        }
        if (delivered && (text(result, "name").isEmpty() || text(result, "tel").isEmpty() || text(result, "location").isEmpty())) {
            return Store.fail("0", "收货地址不能为空！");
        }
        if (delivered && total < number(text(shop, "startingprice"))) {
            return Store.fail("0", "商品总额没有达到￥" + text(shop, "startingprice") + "起送价！");
        }
        Store.Order order = store.addOrder("thirdgoods", user.uid);
        order.lines.addAll(lines);
        order.total = total;
        order.shopid = text(shop, "id");
        order.businessUid = text(shop, "id");
        order.shopName = text(shop, "abbreviation");
        order.place = text(shop, "place");
        order.moldtype = delivered ? "自由送" : "自由取";
        order.distributiontype = delivered ? "商家自送" : "上门自提";
        order.timearea = text(result, "timearea");
        order.remarks = text(result, "remarks");
        order.shoppingbag = number(text(store.catalogue.getAsJsonObject("shopDelivery").getAsJsonObject("buyingbag"), "dmnr"));
        order.shoppingbagnum = 1;
        if (delivered) {
            order.name = text(result, "name");
            order.tel = text(result, "tel");
            order.location = text(result, "location");
            order.deliveryfee = total < number(text(shop, "freeshipping")) ? number(text(shop, "deliveryfee")) : 0;
        }
        order.extra.put("settlementno", "LS" + order.time.replaceAll("\\D", "") + order.id);
        if ("1".equals(text(result, "ifredenvelopes"))) {
            order.discount += wallet.spendRedPackets(user.uid, order.total + order.deliveryfee);
        }
        if (!text(result, "vcardid").isEmpty()) {
            order.discount += wallet.spendCards(user.uid, text(result, "vcardid"), order.due());
        }
        if (order.due() == 0) {
            order.state = "2";
        }
        for (Store.Line line : lines) {
            sold.merge(line.retailid, line.number, Integer::sum);
        }
        List<String> ordered = Arrays.asList(text(result, "shoppingcartid").split(","));
        carts.removeIf(line -> line.uid.equals(order.uid) && ordered.contains(line.id));
        return Store.ok("settlementid", order.id);
    }

    /** What the order lists show as its state, and which buttons they offer with it. */
    private static String condition(Store.Order order) {
        if ("1".equals(order.state)) {
            return "待付款";
        }
        if ("4".equals(order.state)) {
            return "已取消";
        }
        if ("-1".equals(order.usestate)) {
            return "未发货";
        }
        if ("1".equals(order.usestate)) {
            return "自由取".equals(order.moldtype) ? "待取货" : "待收货";
        }
        return "2".equals(order.pjstate) ? "待评价" : "已完成";
    }

    private static String money(double value) {
        return WalletActions.money(value);
    }

    /** ThirdMarketOrderFragment: the user's shop orders, the latest first, of a tab (0 all, 1 to pay, 2 to receive, 3 done, 4 cancelled). */
    private Object orders(ShopServer.Request request) {
        String shop = "null".equals(request.get("business_uid")) ? "" : request.get("business_uid");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Order order : store.orders) {
            boolean paid = "2".equals(order.state);
            boolean inTab = "1".equals(request.get("type")) ? "1".equals(order.state)
                    : "2".equals(request.get("type")) ? paid && !"2".equals(order.usestate)
                    : "3".equals(request.get("type")) ? paid && "2".equals(order.usestate)
                    : "4".equals(request.get("type")) ? "4".equals(order.state) : true;
            if ("thirdgoods".equals(order.type) && order.uid.equals(request.get("uid")) && inTab
                    && (shop.isEmpty() || shop.equals(order.businessUid))) {
                List<Map<String, Object>> detail = new ArrayList<>();
                for (Store.Line line : order.lines) {
                    detail.add(ShopServer.map("id", line.retailid, "settlementid", order.id, "retailid", line.retailid,
                            "number", String.valueOf(line.number), "price", money(line.price), "spmc", line.spmc, "sptp", line.sptp));
                }
                list.add(0, ShopServer.map("id", order.id, "time", order.time, "state", order.state, "usestate", order.usestate,
                        "pjstate", order.pjstate, "condition", condition(order), "settlementno", order.extra.get("settlementno"),
                        "total", money(order.total), "deliveryfee", money(order.deliveryfee),
                        "coupon", money(order.due() - order.deliveryfee), "cost", money(order.due()),
                        "business_uid", order.businessUid, "shopid", order.shopid, "abbreviation", order.shopName,
                        "place", order.place, "moldtype", order.moldtype, "name", order.name, "tel", order.tel,
                        "location", order.location, "shoppingbag", money(order.shoppingbag),
                        "shoppingbagnum", String.valueOf(order.shoppingbagnum), "detail", detail));
            }
        }
        return Store.ok("list", page(list, request.get("page")));
    }

    private Store.Order orderOf(ShopServer.Request request) {
        Store.Order order = store.order(request.get("settlementid"));
        return order != null && "thirdgoods".equals(order.type) && order.uid.equals(request.get("uid")) ? order : null;
    }

    private Object orderDetail(ShopServer.Request request) {
        Store.Order order = orderOf(request);
        if (order == null) {
            return Store.fail("0", "订单不存在");
        }
        Store.User user = null;
        for (Store.User each : store.usersByMob.values()) {
            user = each.uid.equals(order.uid) ? each : user;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Line line : order.lines) {
            list.add(ShopServer.map("retailid", line.retailid, "number", String.valueOf(line.number), "price", money(line.price),
                    "spnr", ShopServer.map("spmc", line.spmc, "sptp", line.sptp)));
        }
        return Store.ok("settlement", ShopServer.map("id", order.id, "moldtype", order.moldtype,
                "settlementno", order.extra.get("settlementno"), "name", order.name, "tel", order.tel, "location", order.location,
                "time", order.time, "total", money(order.total), "shoppingbag", money(order.shoppingbag * order.shoppingbagnum),
                "deliveryfee", money(order.deliveryfee), "distributiontype", order.distributiontype, "timearea", order.timearea,
                "place", order.place, "nickname", user.nickname, "mobile", user.mob, "list", list));
    }

    /** Cancels an unpaid order; its goods go back to stock. */
    private synchronized Object cancel(ShopServer.Request request) {
        Store.Order order = orderOf(request);
        if (order == null || !"1".equals(order.state)) {
            return Store.fail("0", order == null ? "订单不存在" : "该订单不能取消");
        }
        order.state = "4";
        for (Store.Line line : order.lines) {
            sold.merge(line.retailid, -line.number, Integer::sum);
        }
        return Store.ok();
    }

    /** Confirms the receipt (or pickup) of a paid order that the shop sent or readied. */
    private Object receive(ShopServer.Request request) {
        Store.Order order = orderOf(request);
        if (order == null || !"2".equals(order.state) || !"1".equals(order.usestate)) {
            return Store.fail("0", order == null ? "订单不存在" : "商家还未发货");
        }
        order.usestate = "2";
        return Store.ok();
    }
}
