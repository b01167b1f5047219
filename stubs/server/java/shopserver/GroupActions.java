/*
 * The shop-server stand-in's group-buy actions: the group buys on offer (the catalogue's and those that merchants
 * published, with their shop's phone, place and delivery terms) listed, searched, sorted and paged, one group buy
 * with its reviews, the order preview, joining (an order in the Store's order book, of type "group", that red
 * packets and shopping cards may pay), the buyer's order detail, confirming receipt and reviewing. The reviews are
 * kept here.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GroupActions {

    private static final int PAGE = 10;

    private final Store store;
    private final WalletActions wallet;
    /** The buyers' reviews of group buys, with the keys of the app's ReviewBean. */
    public final List<Map<String, Object>> reviews = new CopyOnWriteArrayList<>();

    private GroupActions(Store store) {
        this.store = store;
        wallet = WalletActions.of(store);
    }

    /** The group buys of the store's server. */
    public static GroupActions of(Store store) {
        return store.area(GroupActions.class);
    }

    static void register(Store store, Map<String, ShopServer.Action> actions) {
        GroupActions groups = new GroupActions(store);
        store.areas.put(GroupActions.class, groups);
        actions.put("app_buying_detail_b", groups::detail);
        actions.put("app_comments_buying_list", request -> Store.ok("list", groups.reviewsOf(request.get("buying_id"))));
        actions.put("app_buying_list_c", request -> groups.list(request, false));
        actions.put("app_buying_list_b", request -> groups.list(request, true));
        actions.put("app_main_group_preview_content_v1", groups::preview);
        actions.put("app_buying_order_add_v3", groups::join);
        actions.put("app_purchase_detail", groups::purchase);
        actions.put("app_purchase_confirm_receipt", groups::confirmReceipt);
        actions.put("app_comment_buying_add", groups::review);
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The catalogue's group buys and those that merchants published. */
    private JsonArray groupBuys() {
        JsonArray all = store.list("groupBuys").deepCopy();
        MerchantActions.groups.forEach(group -> all.add(ShopServer.GSON.toJsonTree(group)));
        return all;
    }

    private static JsonObject find(JsonArray list, String id) {
        for (JsonElement element : list) {
            if (text(element.getAsJsonObject(), "id").equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject shopOf(JsonObject group) {
        JsonObject shop = find(store.list("shops"), text(group, "business_uid"));
        return shop == null ? new JsonObject() : shop;
    }

    /** How many of the group buy were ordered, cancelled orders aside. */
    private int sold(String id) {
        int sold = 0;
        for (Store.Order order : store.orders) {
            if ("group".equals(order.type) && id.equals(order.extra.get("buying_id")) && !"4".equals(order.state)) {
                sold += order.lines.get(0).number;
            }
        }
        return sold;
    }

    private List<Map<String, Object>> reviewsOf(String buyingId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> review : reviews) {
            if (buyingId.equals(review.get("buyingid"))) {
                list.add(0, review);
            }
        }
        return list;
    }

    /** The group buy as the app shows it: the catalogue's record with its stock left, sales, rating and shop. */
    private JsonObject shown(JsonObject group) {
        JsonObject shown = group.deepCopy();
        String id = text(group, "id");
        int left = (int) number(text(group, "stock")) - sold(id);
        shown.addProperty("stock", String.valueOf(left));
        shown.addProperty("number", String.valueOf(sold(id)));
        List<Map<String, Object>> rated = reviewsOf(id);
        if (!rated.isEmpty()) {
            double sum = 0;
            for (Map<String, Object> review : rated) {
                sum += number((String) review.get("assessment"));
            }
            shown.addProperty("assessment", String.format(Locale.ROOT, "%.1f", sum / rated.size()));
        }
        JsonObject shop = shopOf(group);
        shown.addProperty("tel1", text(shop, "tel2"));
        shown.addProperty("place", text(shop, "place"));
        shown.addProperty("outtime", text(group, "endtime").compareTo(WalletActions.now()) > 0 ? "0" : "1");
        shown.addProperty("sfsj", "1");
        shown.addProperty("typename", "1".equals(text(group, "type")) ? "商品类" : "服务类");
        return shown;
    }

    private boolean onOffer(JsonObject shown) {
        return "0".equals(text(shown, "outtime")) && number(text(shown, "stock")) > 0;
    }

    private Object detail(ShopServer.Request request) {
        JsonObject group = find(groupBuys(), request.get("buying_id"));
        if (group == null) {
            return Store.fail("0", "该团购不存在");
        }
        return Store.ok("ifmember", wallet.isMember(store.session(request)) ? "1" : "0", "list", shown(group),
                "review", reviewsOf(text(group, "id")));
    }

    /** The buyer's list (on offer only) or the seller's own group buys, filtered, sorted and paged as asked. */
    private Object list(ShopServer.Request request, boolean seller) {
        Store.User user = store.session(request);
        if (seller && user == null) {
            return Store.fail("0", "请先登录");
        }
        String word = request.get("jstj");
        String type = request.get("type").isEmpty() ? request.get("fwlx") : request.get("type");
        String shop = seller ? String.valueOf(user.merchant.get("shopid")) : request.get("business_uid");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : groupBuys()) {
            JsonObject shown = shown(element.getAsJsonObject());
            if ((seller || onOffer(shown)) && (type.isEmpty() || type.equals(text(shown, "type")))
                    && (!seller && shop.isEmpty() || shop.equals(text(shown, "business_uid")))
                    && (text(shown, "groupname") + text(shown, "groupdetails") + text(shown, "abbreviation")).contains(word)) {
                found.add(shown);
            }
        }
        String key = "4".equals(request.get("sorttype")) ? "groupprice" : "2".equals(request.get("sorttype")) ? "number"
                : "3".equals(request.get("sorttype")) ? "assessment" : null;
        if (key != null && !request.get("sort").isEmpty()) {
            Comparator<JsonObject> order = Comparator.comparingDouble(group -> number(text(group, key)));
            found.sort("1".equals(request.get("sort")) ? order.reversed() : order);
        }
        int from = (Math.max(1, (int) number(request.get("page"))) - 1) * PAGE;
        List<JsonObject> page = from >= found.size() ? new ArrayList<>() : found.subList(from, Math.min(found.size(), from + PAGE));
        return Store.ok("list", page);
    }

    /** What the order screen needs: delivery choices and times, the shop's delivery terms, red packets, the default address. */
    private Object preview(ShopServer.Request request) {
        Store.User user = store.session(request);
        JsonObject group = find(groupBuys(), request.get("buyingid"));
        if (user == null) {
            return Store.fail("0", "请先登录");
        }
        if (group == null || !onOffer(shown(group))) {
            return Store.fail("0", "该团购已结束");
        }
        JsonObject delivery = store.catalogue.getAsJsonObject("groupDelivery");
        JsonObject shop = shopOf(group);
        return Store.ok("redenvelopes", WalletActions.money(wallet.redPacketsLeft(user.uid)),
                "express", delivery.get("express"), "pickuptime", delivery.get("pickuptime"),
                "deliverytime", delivery.get("deliverytime"), "tips", delivery.get("tips"), "buyingbag", delivery.get("buyingbag"),
                "dispatchings", delivers(group) ? "1" : "0", "list", wallet.defaultAddress(user.uid),
                "dispatching", ShopServer.map("startingprice", "0", "freeprice", text(shop, "freeshipping"),
                        "deliveryfee", text(shop, "deliveryfee")),
                "businessplace", text(shop, "place"));
    }

    /** Whether the shop of the goods group buy delivers itself (its express names a fee). */
    private boolean delivers(JsonObject group) {
        return "1".equals(text(group, "type")) && !text(shopOf(group), "express").isEmpty();
    }

    /**
     * Joins a group buy: checks the limit and the stock, prices it (the member price for members, the deposit of a
     * service that asks one), adds the bag and the shop's delivery fee, and lets red packets and the chosen cards pay
     * what they can. What is left is paid at the cashier; an order that nothing is left on is paid now.
     */
    private Object join(ShopServer.Request request) {
        Store.User user = store.session(request);
        JsonObject group = find(groupBuys(), request.get("buying_id"));
        if (user == null) {
            return Store.fail("0", "请先登录");
        }
        if (group == null || !onOffer(shown(group))) {
            return Store.fail("0", "该团购已结束");
        }
        int number = (int) number(request.get("number"));
        int limit = (int) number(text(group, "xg"));
        if (number < 1 || (limit > 0 && number > limit)) {
            return Store.fail("0", limit > 0 ? "每单限购" + limit + "件" : "购买数量不正确");
        }
        if (number > number(text(shown(group), "stock"))) {
            return Store.fail("0", "库存不足");
        }
        boolean goods = "1".equals(text(group, "type"));
        boolean delivered = "商家自送".equals(request.get("distributiontype"));
        if (goods && !delivered && !"上门自提".equals(request.get("distributiontype"))) {
            return Store.fail("0", "请选择配送方式");
        }
        if (delivered && (!delivers(group) || request.get("name").isEmpty() || request.get("tel").isEmpty()
                || request.get("location").isEmpty())) {
            return Store.fail("0", delivers(group) ? "请填写收货地址" : "该商家不配送");
        }
        double price = number(text(group, wallet.isMember(user) ? "vipprice" : "groupprice"));
        double deposit = number(text(group, "deposit"));
        JsonObject shop = shopOf(group);
        Store.Order order = store.addOrder("group", user.uid);
        Store.Line line = new Store.Line();
        line.retailid = text(group, "id");
        line.spmc = text(group, "groupname");
        line.price = !goods && deposit > 0 ? deposit : price;
        line.number = number;
        order.lines.add(line);
        order.total = line.price * number;
        if (goods) {
            order.shoppingbag = number(text(store.catalogue.getAsJsonObject("groupDelivery").getAsJsonObject("buyingbag"), "dmnr"));
            order.shoppingbagnum = 1;
            order.distributiontype = request.get("distributiontype");
            order.timearea = request.get("timearea");
            order.place = text(shop, "place");
        }
        if (delivered) {
            order.name = request.get("name");
            order.tel = request.get("tel");
            order.location = request.get("location");
            double free = number(text(shop, "freeshipping"));
            order.deliveryfee = order.total > 0 && order.total < free ? number(text(shop, "deliveryfee")) : 0;
        }
        order.remarks = request.get("bz");
        order.businessUid = text(group, "business_uid");
        order.shopName = text(group, "abbreviation");
        order.moldtype = goods ? "新零售团购" : "新服务团购";
        order.extra.put("buying_id", line.retailid);
        order.extra.put("groupname", line.spmc);
        order.extra.put("image", text(group, "image"));
        order.extra.put("grouptype", text(group, "type"));
        order.extra.put("purchaseno", "TG" + order.time.replaceAll("\\D", "") + order.id);
        if ("1".equals(request.get("ifredenvelopes"))) {
            order.discount += wallet.spendRedPackets(user.uid, order.total + order.deliveryfee);
        }
        if (!request.get("vcardid").isEmpty()) {
            order.discount += wallet.spendCards(user.uid, request.get("vcardid"), order.due());
        }
        if (order.due() == 0) {
            order.state = "2";
            order.extra.put("code", String.format("%08d", Long.parseLong(order.id) * 7919 % 100000000));
        }
        return Store.ok("purchaseid", order.id);
    }

    private Store.Order groupOrder(ShopServer.Request request) {
        Store.User user = store.session(request);
        Store.Order order = store.order(request.get("purchase_id"));
        return user != null && order != null && "group".equals(order.type) && order.uid.equals(user.uid) ? order : null;
    }

    /**
     * The buyer's group order. The order book counts usestate -1 not sent, 1 sent, 2 received; the group screens
     * count 3 for sent (receipt can be confirmed) and 4 for received (it can be reviewed).
     */
    private Object purchase(ShopServer.Request request) {
        Store.Order order = groupOrder(request);
        if (order == null) {
            return Store.fail("0", "订单不存在");
        }
        Store.User user = store.session(request);
        JsonObject group = find(groupBuys(), order.extra.get("buying_id"));
        JsonObject shop = shopOf(group);
        String usestate = "1".equals(order.usestate) ? "3" : "2".equals(order.usestate) ? "4" : order.usestate;
        List<Map<String, Object>> codes = new ArrayList<>();
        if (order.extra.containsKey("code")) {
            codes.add(ShopServer.map("code", order.extra.get("code"), "usestate", "2".equals(order.usestate) ? "1" : "0"));
        }
        Map<String, Object> list = ShopServer.map("id", order.id, "purchaseno", order.extra.get("purchaseno"),
                "buying_id", order.extra.get("buying_id"), "user_id", order.businessUid, "name", order.name, "tel", order.tel,
                "location", order.location, "distributiontype", order.distributiontype, "timearea", order.timearea,
                "mobile", user.mob, "nickname", user.nickname, "number", String.valueOf(order.lines.get(0).number),
                "shoppingbag", WalletActions.money(order.shoppingbag * order.shoppingbagnum), "total", WalletActions.money(order.due()),
                "time", order.time, "state", order.state, "usestate", usestate, "pjstate", order.pjstate,
                "applystate", "1".equals(order.tkstate) ? "0" : order.tkstate, "assessment", order.extra.getOrDefault("assessment", "0"),
                "b_abbreviation", order.shopName, "b_tel", text(shop, "tel2"), "b_place", order.place.isEmpty() ? text(shop, "place") : order.place);
        return Store.ok("list", list, "buying", group, "code", codes);
    }

    private Object confirmReceipt(ShopServer.Request request) {
        Store.Order order = groupOrder(request);
        if (order == null || !"2".equals(order.state) || !"1".equals(order.usestate)) {
            return Store.fail("0", "订单尚未发货");
        }
        order.usestate = "2";
        return Store.ok();
    }

    private Object review(ShopServer.Request request) {
        Store.Order order = groupOrder(request);
        if (order == null || !"2".equals(order.usestate) || !"2".equals(order.pjstate)) {
            return Store.fail("0", "收货后才能评价");
        }
        double assessment = number(request.get("assessment"));
        if (assessment < 1 || assessment > 5) {
            return Store.fail("0", "请为团购打分");
        }
        Store.User user = store.session(request);
        reviews.add(ShopServer.map("id", String.valueOf(reviews.size() + 1), "purchaseid", order.id,
                "buyingid", order.extra.get("buying_id"), "userid", user.uid,
                "nickname", user.nickname.isEmpty() ? user.mob.substring(0, 3) + "****" + user.mob.substring(user.mob.length() - 4) : user.nickname,
                "logo", user.photo, "assessment", request.get("assessment"), "content", request.get("content"),
                "image", request.get("image"), "createtime", WalletActions.now(), "replycontent", "", "replytime", ""));
        order.pjstate = "1";
        order.extra.put("assessment", request.get("assessment"));
        return Store.ok();
    }
}
