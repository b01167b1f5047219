/*
 * The shop-server stand-in's campus market (actions app_retail_*, app_shopping_cart_*, ...) and DaPeng markets
 * (the same actions with the app_dp_ prefix, which post the market's shopid): home, categories, goods lists,
 * details, carts, favourites, browsing history, delivery slots and conditions, and their orders in the Store's
 * order book (type goods and dpgoods); and the campus self-checkout (app_unmanned_supermarket_*, order type
 * market). Markets, their goods, categories and slots come from the catalogue keys markets and marketGoods.
 * Also the enterprise-service demands (categories from demandTypes, the voice note and photos uploaded), the
 * services on offer (the service group buys), the site-wide goods search and the old micro-shop page.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MarketActions {

    /** The campus market's shopid; every other market is a DaPeng one. */
    static final String CAMPUS = "0";
    private static final int PAGE = 10;


    /** A cart line: whose, which goods and how many; free marks the self-checkout cart. */
    public static final class CartLine {
        public String id, uid, shopid, retailid;
        public int num;
        public boolean free;
    }

    /** A favourite (kept) or a browsed goods of a user. */
    public static final class Mark {
        public String id, uid, retailid;
    }

    private final Store store;
    public final List<CartLine> carts = new CopyOnWriteArrayList<>();
    public final List<Mark> favourites = new CopyOnWriteArrayList<>();
    public final List<Mark> history = new CopyOnWriteArrayList<>();
    /** The published demands: uid, type, secondtype, zwms, luyin, uploadurl and time, as posted. */
    public final List<Map<String, String>> demands = new CopyOnWriteArrayList<>();
    /** How many of each goods the orders that stand took from its stock. */
    private final Map<String, Integer> sold = new HashMap<>();
    private int nextId;

    private MarketActions(Store store) {
        this.store = store;
    }

    /** The markets' state on the store's server. */
    public static MarketActions of(Store store) {
        return store.area(MarketActions.class);
    }

    static void register(Store store, Map<String, ShopServer.Action> actions) {
        MarketActions m = new MarketActions(store);
        store.areas.put(MarketActions.class, m);
        for (String p : new String[]{"", "dp_"}) {
            boolean dp = !p.isEmpty();
            actions.put("app_" + p + "rol_campus_market", r -> m.home(r, dp));
            actions.put("app_" + p + "commodity_classification", r -> m.classify(r, dp));
            actions.put("app_" + p + "retail_list", r -> m.goodsList(r, dp));
            actions.put("app_" + p + "retail_detail", r -> m.detail(r, dp));
            actions.put("app_" + p + "shopping_cart_add", r -> m.addToCart(r, dp, false));
            actions.put("app_" + p + "shopping_cart_list", r -> m.cart(r, dp, false));
            actions.put("app_" + p + "shopping_cart_update", r -> m.changeNum(r, dp, false));
            actions.put("app_" + p + "shopping_cart_delete", r -> m.deleteLines(r, dp, false));
            actions.put("app_" + p + "supermarket_cart_num", r -> m.cartNum(r, dp, false));
            actions.put("app_" + p + "collection_retail", r -> m.keep(r, dp));
            actions.put("app_" + p + "collection_retail_cancel", r -> m.unkeep(r));
            actions.put("app_" + p + "collection_retail_list", r -> m.kept(r, dp));
            actions.put("app_" + p + "browse_add", r -> m.browse(r, dp));
            actions.put("app_" + p + "browse_list", r -> m.browsed(r, dp));
            actions.put("app_" + p + "browse_delete", r -> m.clearHistory(r, dp));
            actions.put("app_" + p + "browse_collection_num", r -> m.counts(r, dp));
            actions.put("app_" + p + "comments_retail_list", r -> m.comments(r));
            actions.put("app_" + p + "main_distribution_condition", r -> Store.ok("result", m.market(r, dp).get("delivery")));
            actions.put("app_" + p + "retail_order_list", r -> m.orders(r, dp ? "dpgoods" : "goods"));
            actions.put("app_" + p + "retail_order_cancel", r -> m.cancel(r, dp ? "dpgoods" : "goods", "settlementid"));
            actions.put("app_" + p + "retail_order_updatestate", r -> m.receive(r, dp));
            actions.put("app_" + p + "retail_order_detail", r -> m.orderDetail(r, dp));
        }
        actions.put("app_fy_timearea", r -> Store.ok("result", m.slots(r, false, false)));
        actions.put("app_dp_timearea", r -> Store.ok("result", m.slots(r, true, true), "data", m.slots(r, true, false)));
        actions.put("app_retail_order_add3", r -> m.placeOrder(r, false));
        actions.put("app_dp_retail_order_add2", r -> m.placeOrder(r, true));
        // the campus self-checkout
        actions.put("app_unmanned_supermarket_info", m::byCode);
        actions.put("app_unmanned_supermarket_cart_add", r -> m.addToCart(r, false, true));
        actions.put("app_unmanned_supermarket_cart_num", r -> m.cartNum(r, false, true));
        actions.put("app_unmanned_supermarket_cart_list", r -> m.cart(r, false, true));
        actions.put("app_unmanned_supermarket_cart_update", r -> m.changeNum(r, false, true));
        actions.put("app_unmanned_supermarket_cart_delete", r -> m.deleteLines(r, false, true));
        actions.put("app_unmanned_supermarket_order_add2", m::checkout);
        actions.put("app_unmanned_supermarket_order_list", r -> m.orders(r, "market"));
        actions.put("app_unmanned_supermarket_order_cancel", r -> m.cancel(r, "market", "checkoutid"));
        actions.putIfAbsent("app_main_shopping_bag", r -> Store.ok("result", store.list("shoppingBags")));
        // enterprise services
        actions.put("app_main_demand_category", r -> Store.ok("result", m.demandTypes(null)));
        actions.put("app_main_demand_category_second", r -> Store.ok("result", m.demandTypes(r.get("yjfl"))));
        actions.put("app_upload_sound", r -> {
            List<String> paths = new ArrayList<>();
            for (byte[] file : r.files.values()) {
                paths.add(store.server.keepUpload(file, ".amr"));
            }
            return paths;
        });
        actions.put("app_order_add_n2", m::publishDemand);
        actions.put("app_main_new_service", m::services);
        actions.putIfAbsent("app_main_merchant", r -> store.session(r) == null ? Store.fail("0", "请先登录")
                : Store.ok("result", store.list("merchantTypes")));
        // the site-wide search and the old micro-shop page
        actions.put("app_main_retails_list", m::searchAll);
        actions.put("app_wstore_info", m::microShop);
    }

    // ---- the catalogue

    /** The market that the request names (DaPeng) or the campus market. */
    private JsonObject market(ShopServer.Request request, boolean dp) {
        String shopid = dp ? request.get("shopid") : CAMPUS;
        for (JsonElement market : store.list("markets")) {
            if (shopid.equals(str(market, "shopid"))) {
                return market.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    private JsonObject goods(String id) {
        for (JsonElement goods : store.list("marketGoods")) {
            if (id.equals(str(goods, "id"))) {
                JsonObject copy = goods.getAsJsonObject().deepCopy();
                copy.addProperty("stock", String.valueOf(copy.get("stock").getAsInt() - sold.getOrDefault(id, 0)));
                return copy;
            }
        }
        return null;
    }

    /** Whether the goods is on sale in the kind of market (and the market, where the request names one). */
    private static boolean inMarket(JsonObject goods, ShopServer.Request request, boolean dp) {
        String shopid = goods == null ? null : str(goods, "shopid");
        return goods != null && dp != CAMPUS.equals(shopid) && (!dp || request.get("shopid").isEmpty() || request.get("shopid").equals(shopid));
    }

    private List<JsonObject> marketGoods(ShopServer.Request request, boolean dp) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement goods : store.list("marketGoods")) {
            JsonObject one = goods(str(goods, "id"));
            if (inMarket(one, request, dp)) {
                found.add(one);
            }
        }
        return found;
    }

    private static String str(JsonElement object, String key) {
        JsonElement value = object.getAsJsonObject().get(key);
        return value == null ? "" : value.getAsString();
    }

    private static <T> List<T> page(List<T> all, ShopServer.Request request) {
        int page = Math.max(1, request.get("page").isEmpty() ? 1 : Integer.parseInt(request.get("page")));
        return new ArrayList<>(all.subList(Math.min(all.size(), (page - 1) * PAGE), Math.min(all.size(), page * PAGE)));
    }

    private Object home(ShopServer.Request request, boolean dp) {
        JsonObject market = market(request, dp);
        if (market.size() == 0) {
            return Store.fail("0", "超市不存在");
        }
        List<Map<String, Object>> shelves = new ArrayList<>();
        for (JsonElement category : market.getAsJsonArray("categories")) {
            List<JsonObject> goods = new ArrayList<>();
            for (JsonObject one : marketGoods(request, dp)) {
                if (str(one, "shopid").equals(str(market, "shopid")) && str(one, "yjfl").equals(str(category, "dmnr"))) {
                    goods.add(one);
                }
            }
            shelves.add(ShopServer.map("id", str(category, "id"), "dm", str(category, "dm"), "dmnr", str(category, "dmnr"), "list", goods));
        }
        return Store.ok("campus", market, "notices", market.get("notices"), "urls", market.get("urls"), "qtsp", shelves);
    }

    /** The categories in dm order; the first one that has goods comes with its first page of them. */
    private Object classify(ShopServer.Request request, boolean dp) {
        JsonObject market = market(request, dp);
        JsonArray categories = market.has("categories") ? market.getAsJsonArray("categories") : new JsonArray();
        List<Map<String, Object>> result = new ArrayList<>();
        boolean filled = false;
        for (JsonElement category : categories) {
            List<JsonObject> goods = new ArrayList<>();
            for (JsonObject one : marketGoods(request, dp)) {
                if (!filled && str(one, dp ? "ejfl" : "yjfl").equals(str(category, "dmnr"))) {
                    goods.add(one);
                }
            }
            filled |= !goods.isEmpty();
            result.add(ShopServer.map("id", str(category, "id"), "dm", str(category, "dm"), "dmnr", str(category, "dmnr"), "list", page(goods, request)));
        }
        return Store.ok("result", result);
    }

    /** Goods of the market, searched by name (jstj) and category (yjfl, ejfl), sorted and paged as asked. */
    private Object goodsList(ShopServer.Request request, boolean dp) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject one : marketGoods(request, dp)) {
            if (str(one, "spmc").contains(request.get("jstj")) && (request.get("yjfl").isEmpty() || request.get("yjfl").equals(str(one, "yjfl")))
                    && (request.get("ejfl").isEmpty() || request.get("ejfl").equals(str(one, "ejfl")))) {
                found.add(one);
            }
        }
        return Store.ok("list", page(sorted(found, request, "spxl", "sppf", "price"), request));
    }

    /** Sorted as the request asks: sorttype 2, 3 or 4 by the key of sales, score or price, sort 0 up, else down. */
    private static List<JsonObject> sorted(List<JsonObject> found, ShopServer.Request request, String... keys) {
        int type = parse(request.get("sorttype"));
        if (type >= 2 && type <= 4) {
            Comparator<JsonObject> order = Comparator.comparingDouble(one -> Double.parseDouble(str(one, keys[type - 2])));
            found.sort("0".equals(request.get("sort")) ? order : order.reversed());
        }
        return found;
    }

    private static int parse(String number) {
        return number.isEmpty() ? 0 : Integer.parseInt(number);
    }

    private Object detail(ShopServer.Request request, boolean dp) {
        JsonObject goods = goods(request.get("retailid"));
        if (!inMarket(goods, request, dp)) {
            return Store.fail("0", "商品不存在");
        }
        JsonObject market = null;
        for (JsonElement one : store.list("markets")) {
            market = str(one, "shopid").equals(str(goods, "shopid")) ? one.getAsJsonObject() : market;
        }
        for (String key : new String[]{"abbreviation", "place", "logo", "tel2"}) {
            goods.add(key, market.get(key));
        }
        goods.add("store", market.get("abbreviation"));
        goods.add("tel1", market.get("tel2"));
        goods.addProperty("business_uid", str(goods, "shopid"));
        goods.addProperty("ifcollection", mark(favourites, request.get("uid"), goods) == null ? "0" : "1");
        goods.add("pjcontent", ShopServer.GSON.toJsonTree(reviews(goods.get("id").getAsString())));
        return Store.ok("list", goods);
    }

    /** The reviews that buyers wrote of the goods in their orders. */
    private List<Map<String, Object>> reviews(String retailid) {
        List<Map<String, Object>> reviews = new ArrayList<>();
        for (Store.Order order : store.orders) {
            for (Store.Line line : order.lines) {
                if (line.retailid.equals(retailid) && !line.pjcontent.isEmpty()) {
                    reviews.add(ShopServer.map("assessment", line.pjscore, "pjcontent", line.pjcontent));
                }
            }
        }
        return reviews;
    }

    private Object comments(ShopServer.Request request) {
        return Store.ok("list", page(reviews(request.get("retailid")), request));
    }

    // ---- carts

    private boolean isUser(ShopServer.Request request) {
        return store.session(request) != null;
    }

    private List<CartLine> lines(ShopServer.Request request, boolean dp, boolean free) {
        List<CartLine> lines = new ArrayList<>();
        for (CartLine line : carts) {
            if (line.uid.equals(request.get("uid")) && line.free == free && inMarket(goods(line.retailid), request, dp)) {
                lines.add(line);
            }
        }
        return lines;
    }

    private CartLine line(ShopServer.Request request, boolean dp, boolean free, String id) {
        for (CartLine line : lines(request, dp, free)) {
            if (line.id.equals(id)) {
                return line;
            }
        }
        return null;
    }

    private synchronized Object addToCart(ShopServer.Request request, boolean dp, boolean free) {
        if (!isUser(request)) {
            return Store.fail("0", "请先登录");
        }
        JsonObject goods = null;
        if (free) {
            for (JsonObject one : marketGoods(request, false)) {
                goods = str(one, "sptm").equals(request.get("sptm")) ? one : goods;
            }
        } else {
            goods = goods(request.get("retailid"));
        }
        if (!inMarket(goods, request, dp)) {
            return Store.fail("0", "商品不存在");
        }
        CartLine line = null;
        for (CartLine one : lines(request, dp, free)) {
            line = one.retailid.equals(str(goods, "id")) ? one : line;
        }
        int num = (line == null ? 0 : line.num) + (free ? 1 : Math.max(1, parse(request.get("num"))));
        if (num > goods.get("stock").getAsInt()) {
            return Store.fail("0", "库存不足");
        }
        if (line == null) {
            line = new CartLine();
            line.id = String.valueOf(++nextId);
            line.uid = request.get("uid");
            line.shopid = str(goods, "shopid");
            line.retailid = str(goods, "id");
            line.free = free;
            carts.add(line);
        }
        line.num = num;
        return Store.ok("list", goods);
    }

    private Object cart(ShopServer.Request request, boolean dp, boolean free) {
        List<Map<String, Object>> goods = new ArrayList<>();
        for (CartLine line : lines(request, dp, free)) {
            List<JsonObject> list = new ArrayList<>();
            list.add(goods(line.retailid));
            goods.add(ShopServer.map("id", line.id, "retailid", line.retailid, "num", String.valueOf(line.num), "list", list));
        }
        return Store.ok("goods", goods);
    }

    /** state 1 adds one, 2 takes one off. */
    private synchronized Object changeNum(ShopServer.Request request, boolean dp, boolean free) {
        CartLine line = line(request, dp, free, request.get("shoppingid"));
        if (line == null) {
            return Store.fail("0", "购物车中没有该商品");
        }
        int num = line.num + ("1".equals(request.get("state")) ? 1 : -1);
        if (num < 1) {
            return Store.fail("0", "数量不能少于1");
        }
        if (num > goods(line.retailid).get("stock").getAsInt()) {
            return Store.fail("0", "库存不足");
        }
        line.num = num;
        return Store.ok();
    }

    private Object deleteLines(ShopServer.Request request, boolean dp, boolean free) {
        List<CartLine> gone = new ArrayList<>();
        for (String id : request.get("shoppingid").split(",")) {
            CartLine line = line(request, dp, free, id);
            if (line == null) {
                return Store.fail("0", "购物车中没有该商品");
            }
            gone.add(line);
        }
        carts.removeAll(gone);
        return Store.ok();
    }

    private Object cartNum(ShopServer.Request request, boolean dp, boolean free) {
        int num = 0;
        for (CartLine line : lines(request, dp, free)) {
            num += line.num;
        }
        return Store.ok("num", String.valueOf(num));
    }

    // ---- favourites and browsing history

    private Mark mark(List<Mark> marks, String uid, JsonObject goods) {
        for (Mark mark : marks) {
            if (mark.uid.equals(uid) && mark.retailid.equals(str(goods, "id"))) {
                return mark;
            }
        }
        return null;
    }

    private List<JsonObject> marked(List<Mark> marks, ShopServer.Request request, boolean dp) {
        List<JsonObject> found = new ArrayList<>();
        for (Mark mark : marks) {
            JsonObject goods = goods(mark.retailid);
            if (mark.uid.equals(request.get("uid")) && inMarket(goods, request, dp)) {
                goods.addProperty("collectionid", mark.id);
                found.add(0, goods);
            }
        }
        return found;
    }

    private synchronized Object keep(ShopServer.Request request, boolean dp) {
        JsonObject goods = goods(request.get("retailid"));
        if (!isUser(request) || !inMarket(goods, request, dp)) {
            return Store.fail("0", "收藏失败");
        }
        if (mark(favourites, request.get("uid"), goods) == null) {
            Mark mark = new Mark();
            mark.id = String.valueOf(++nextId);
            mark.uid = request.get("uid");
            mark.retailid = str(goods, "id");
            favourites.add(mark);
        }
        return Store.ok();
    }

    /** Drops favourites by their collectionid list, or the one of the retailid. */
    private Object unkeep(ShopServer.Request request) {
        List<String> ids = List.of(request.get("collectionid").split(","));
        boolean gone = favourites.removeIf(mark -> mark.uid.equals(request.get("uid"))
                && (ids.contains(mark.id) || mark.retailid.equals(request.get("retailid"))));
        return gone ? Store.ok() : Store.fail("0", "没有该收藏");
    }

    private Object kept(ShopServer.Request request, boolean dp) {
        return Store.ok("list", page(marked(favourites, request, dp), request));
    }

    private synchronized Object browse(ShopServer.Request request, boolean dp) {
        JsonObject goods = goods(request.get("retailid"));
        if (!isUser(request) || !inMarket(goods, request, dp)) {
            return Store.fail("0", "商品不存在");
        }
        history.remove(mark(history, request.get("uid"), goods));
        Mark mark = new Mark();
        mark.id = String.valueOf(++nextId);
        mark.uid = request.get("uid");
        mark.retailid = str(goods, "id");
        history.add(mark);
        return Store.ok();
    }

    private Object browsed(ShopServer.Request request, boolean dp) {
        return Store.ok("list", page(marked(history, request, dp), request));
    }

    private Object clearHistory(ShopServer.Request request, boolean dp) {
        history.removeIf(mark -> mark.uid.equals(request.get("uid")) && inMarket(goods(mark.retailid), request, dp));
        return Store.ok();
    }

    private Object counts(ShopServer.Request request, boolean dp) {
        return Store.ok("collectionnum", String.valueOf(marked(favourites, request, dp).size()),
                "browsenum", String.valueOf(marked(history, request, dp).size()));
    }

    // ---- delivery and orders

    /** The market's delivery slots ({dmnr: "08:00-10:00"}); open: only those that end later today. */
    private List<Map<String, Object>> slots(ShopServer.Request request, boolean dp, boolean open) {
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        List<Map<String, Object>> slots = new ArrayList<>();
        JsonObject market = market(request, dp);
        for (JsonElement slot : market.has("slots") ? market.getAsJsonArray("slots") : new JsonArray()) {
            if (!open || slot.getAsString().substring(6).compareTo(now) > 0) {
                slots.add(ShopServer.map("dm", String.valueOf(slots.size() + 1), "dmnr", slot.getAsString()));
            }
        }
        return slots;
    }

    /** Places the order of the posted preview (result) from the buyer's cart lines, at the catalogue's prices. */
    private synchronized Object placeOrder(ShopServer.Request request, boolean dp) {
        JsonObject preview = JsonParser.parseString(request.get("result")).getAsJsonObject();
        ShopServer.Request asked = new ShopServer.Request();
        asked.fields.put("uid", str(preview, "uid"));
        asked.fields.put("shopid", str(preview, "shopid"));
        if (!isUser(asked)) {
            return Store.fail("0", "请先登录");
        }
        JsonObject market = market(asked, dp);
        List<CartLine> lines = new ArrayList<>();
        for (String id : str(preview, "shoppingcartid").split(",")) {
            CartLine line = line(asked, dp, false, id);
            if (line == null || !line.shopid.equals(str(market, "shopid"))) {
                return Store.fail("0", "购物车中没有该商品");
            }
            lines.add(line);
        }
        boolean pickup = "上门自提".equals(str(preview, "distributiontype"));
        if (str(preview, "timearea").isEmpty()) {
            return Store.fail("0", "时间不能为空");
        }
        if (!pickup && (str(preview, "location").isEmpty() || str(preview, "tel").isEmpty())) {
            return Store.fail("0", "收货地址不能为空");
        }
        Store.Order order = store.addOrder(dp ? "dpgoods" : "goods", str(preview, "uid"));
        for (CartLine cartLine : lines) {
            JsonObject goods = goods(cartLine.retailid);
            if (cartLine.num > goods.get("stock").getAsInt()) {
                store.orders.remove(order);
                return Store.fail("0", str(goods, "spmc") + "库存不足");
            }
            Store.Line line = new Store.Line();
            line.retailid = cartLine.retailid;
            line.spmc = str(goods, "spmc");
            line.sptp = str(goods, "sptp").split(",")[0];
            line.price = goods.get("price").getAsDouble();
            line.number = cartLine.num;
            order.lines.add(line);
            order.total += line.price * line.number;
        }
        // the campus market delivers from its starting price (dmnr) on; both charge py below zxbz
        JsonObject delivery = market.getAsJsonObject("delivery");
        if (!pickup && !dp && order.total < delivery.get("dmnr").getAsDouble()) {
            store.orders.remove(order);
            return Store.fail("0", "商品总额没有达到起送价");
        }
        for (Store.Line line : order.lines) {
            sold.merge(line.retailid, line.number, Integer::sum);
        }
        carts.removeAll(lines);
        order.shopid = str(market, "shopid");
        order.businessUid = order.shopid;
        order.shopName = str(market, "abbreviation");
        order.moldtype = pickup ? "自由取" : "自由送";
        order.distributiontype = str(preview, "distributiontype");
        order.deliveryfee = pickup || order.total >= delivery.get("zxbz").getAsDouble() ? 0 : delivery.get("py").getAsDouble();
        order.name = str(preview, "name");
        order.tel = str(preview, "tel");
        order.location = pickup ? "" : str(preview, "location");
        order.place = str(market, "place");
        order.timearea = str(preview, "timearea");
        order.remarks = str(preview, "remarks");
        discount(order, "1".equals(str(preview, "ifredenvelopes")), str(preview, "vcardid"));
        return Store.ok("settlementid", order.id);
    }

    /** Takes the buyer's red packets (when asked) and then the chosen cards off what is due; what they cover is paid. */
    private void discount(Store.Order order, boolean redPackets, String cardIds) {
        for (Store.RedPacket packet : store.redPackets) {
            if (redPackets && packet.uid.equals(order.uid)) {
                double take = Math.min(packet.left, order.due());
                packet.left -= take;
                order.discount += take;
            }
        }
        for (Store.Card card : store.cards) {
            if (card.uid.equals(order.uid) && List.of(cardIds.split(",")).contains(card.id)) {
                double take = Math.min(card.money, order.due());
                card.money -= take;
                card.usestate = card.money > 0 ? "1" : "2";
                order.discount += take;
            }
        }
        if (order.due() == 0) {
            order.state = "2";
        }
    }

    private List<Store.Order> ordersOf(ShopServer.Request request, String type) {
        List<Store.Order> found = new ArrayList<>();
        for (Store.Order order : store.orders) {
            if (order.type.equals(type) && order.uid.equals(request.get("uid"))
                    && (request.get("shopid").isEmpty() || request.get("shopid").equals(order.shopid))) {
                found.add(0, order);
            }
        }
        return found;
    }

    /** type 0 all, 1 unpaid, 2 paid and not received, 3 received, 4 cancelled. */
    private Object orders(ShopServer.Request request, String type) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Order order : ordersOf(request, type)) {
            boolean received = "2".equals(order.usestate) || "market".equals(type);
            String state = order.state.equals("2") ? (received ? "3" : "2") : order.state;
            if (request.get("type").equals("0") || request.get("type").equals(state)) {
                list.add(bean(order));
            }
        }
        return Store.ok("list", page(list, request));
    }

    /** The order as the lists read it (OrderMarketBean). */
    private static Map<String, Object> bean(Store.Order order) {
        List<Map<String, Object>> detail = new ArrayList<>();
        for (Store.Line line : order.lines) {
            detail.add(ShopServer.map("number", String.valueOf(line.number), "settlementid", order.id, "retailid", line.retailid,
                    "price", money(line.price), "spmc", line.spmc, "sptp", line.sptp));
        }
        String condition = order.state.equals("1") ? "待付款" : order.state.equals("4") ? "已取消"
                : !"2".equals(order.usestate) && !order.type.equals("market") ? ("自由取".equals(order.moldtype) ? "待取货" : "待收货")
                : order.pjstate.equals("2") ? "待评价" : "已完成";
        return ShopServer.map("id", order.id, "settlementno", number(order), "time", order.time, "state", order.state,
                "usestate", order.usestate, "pjstate", order.pjstate, "condition", condition, "moldtype", order.moldtype,
                "total", money(order.total), "deliveryfee", money(order.deliveryfee),
                "coupon", money(order.due() - order.deliveryfee), "cost", money(order.due()),
                "shoppingbag", money(order.shoppingbag), "shoppingbagnum", String.valueOf(order.shoppingbagnum),
                "name", order.name, "tel", order.tel, "location", order.location, "place", order.place, "timearea", order.timearea,
                "abbreviation", order.shopName, "shopid", order.shopid, "business_uid", order.businessUid, "detail", detail);
    }

    private static String number(Store.Order order) {
        return order.time.replaceAll("\\D", "").substring(0, 8) + String.format("%06d", Integer.parseInt(order.id));
    }

    private static String money(double amount) {
        return String.format("%.2f", amount);
    }

    private Store.Order order(ShopServer.Request request, String type, String idKey) {
        for (Store.Order order : ordersOf(request, type)) {
            if (order.id.equals(request.get(idKey))) {
                return order;
            }
        }
        return null;
    }

    /** Cancels an unpaid order and gives its goods back to the stock. */
    private synchronized Object cancel(ShopServer.Request request, String type, String idKey) {
        Store.Order order = order(request, type, idKey);
        if (order == null || !order.state.equals("1")) {
            return Store.fail("0", order == null ? "订单不存在" : "只有待付款的订单可以取消");
        }
        order.state = "4";
        for (Store.Line line : order.lines) {
            sold.merge(line.retailid, -line.number, Integer::sum);
        }
        return Store.ok();
    }

    /** The buyer confirms that a paid order arrived, or was picked up. */
    private Object receive(ShopServer.Request request, boolean dp) {
        Store.Order order = order(request, dp ? "dpgoods" : "goods", "settlementid");
        if (order == null || !order.state.equals("2") || order.usestate.equals("2")) {
            return Store.fail("0", order == null ? "订单不存在" : "订单未支付或已收货");
        }
        order.usestate = "2";
        return Store.ok();
    }

    private Object orderDetail(ShopServer.Request request, boolean dp) {
        Store.Order order = order(request, dp ? "dpgoods" : "goods", "settlementid");
        if (order == null) {
            return Store.fail("0", "订单不存在");
        }
        Map<String, Object> settlement = bean(order);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Line line : order.lines) {
            list.add(ShopServer.map("number", String.valueOf(line.number), "price", money(line.price),
                    "spnr", ShopServer.map("spmc", line.spmc, "sptp", line.sptp)));
        }
        settlement.put("list", list);
        return Store.ok("settlement", settlement);
    }

    // ---- the campus self-checkout

    private Object byCode(ShopServer.Request request) {
        for (JsonObject goods : marketGoods(request, false)) {
            if (str(goods, "sptm").equals(request.get("sptm"))) {
                return Store.ok("list", goods);
            }
        }
        return Store.fail("0", "本店没有该商品");
    }

    /** Checks out the scanned cart lines, with the bags at the catalogue's price. */
    private synchronized Object checkout(ShopServer.Request request) {
        if (!isUser(request)) {
            return Store.fail("0", "请先登录");
        }
        List<CartLine> lines = new ArrayList<>();
        for (String id : request.get("shoppingcartid").split(",")) {
            CartLine line = line(request, false, true, id);
            if (line == null) {
                return Store.fail("0", "购物车中没有该商品");
            }
            lines.add(line);
        }
        int bags = parse(request.get("shoppingbagnum"));
        boolean known = request.get("shoppingbag").isEmpty();
        for (JsonElement bag : store.list("shoppingBags")) {
            known |= !known && Double.parseDouble(str(bag, "py")) == Double.parseDouble(request.get("shoppingbag"));
        }
        if (!known || bags < 0) {
            return Store.fail("0", "没有该购物袋");
        }
        Store.Order order = store.addOrder("market", request.get("uid"));
        order.shopid = CAMPUS;
        order.businessUid = CAMPUS;
        order.shopName = str(market(request, false), "abbreviation");
        order.shoppingbag = request.get("shoppingbag").isEmpty() ? 0 : Double.parseDouble(request.get("shoppingbag"));
        order.shoppingbagnum = order.shoppingbag == 0 ? 0 : bags;
        for (CartLine cartLine : lines) {
            JsonObject goods = goods(cartLine.retailid);
            Store.Line line = new Store.Line();
            line.retailid = cartLine.retailid;
            line.spmc = str(goods, "spmc");
            line.sptp = str(goods, "sptp").split(",")[0];
            line.price = goods.get("price").getAsDouble();
            line.number = cartLine.num;
            order.lines.add(line);
            order.total += line.price * line.number;
        }
        carts.removeAll(lines);
        discount(order, "1".equals(request.get("ifredenvelopes")), request.get("vcardid"));
        return Store.ok("checkoutid", order.id);
    }

    // ---- enterprise services

    /** The demand categories, or the second level of the one named. */
    private List<JsonElement> demandTypes(String first) {
        List<JsonElement> types = new ArrayList<>();
        for (JsonElement type : store.list("demandTypes")) {
            if (first == null) {
                JsonObject copy = type.getAsJsonObject().deepCopy();
                copy.remove("second");
                types.add(copy);
            } else if (first.equals(str(type, "dmnr"))) {
                type.getAsJsonObject().getAsJsonArray("second").forEach(types::add);
            }
        }
        return types;
    }

    /** Keeps the demand of a signed-in user: a category, its second-level ids, the text, voice note and photos. */
    private Object publishDemand(ShopServer.Request request) {
        if (store.session(request) == null) {
            return Store.fail("0", "请先登录");
        }
        JsonObject type = null;
        for (JsonElement one : store.list("demandTypes")) {
            type = str(one, "id").equals(request.get("type")) ? one.getAsJsonObject() : type;
        }
        String text = request.get("zwms").substring(request.get("zwms").indexOf("||") + 2);
        if (type == null || text.trim().isEmpty()) {
            return Store.fail("0", type == null ? "没有该需求类型" : "需求内容不能为空");
        }
        for (String id : request.get("secondtype").split(",")) {
            if (!id.isEmpty() && !type.getAsJsonArray("second").toString().contains("\"id\":\"" + id + "\"")) {
                return Store.fail("0", "没有该需求类型");
            }
        }
        Map<String, String> demand = new HashMap<>();
        for (String key : new String[]{"uid", "type", "secondtype", "zwms", "luyin", "uploadurl"}) {
            demand.put(key, request.get(key));
        }
        demand.put("time", new SimpleDateFormat("yyyy-M-d H:mm:ss").format(new Date()));
        demands.add(demand);
        return Store.ok();
    }

    /** The service group buys on sale (searched by jstj): the most bought on top, and all of them below. */
    private Object services(ShopServer.Request request) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject group : groups(request)) {
            if ("2".equals(str(group, "type"))) {
                found.add(group);
            }
        }
        List<JsonObject> top = new ArrayList<>(found);
        top.sort(Comparator.comparingInt(one -> -one.get("salesnum").getAsInt()));
        return Store.ok("topnewservices", top.subList(0, Math.min(12, top.size())), "bottomnewservices", found);
    }

    /** The group buys on sale whose name holds jstj, with how many were bought. */
    private List<JsonObject> groups(ShopServer.Request request) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement group : store.list("groupBuys")) {
            if (str(group, "endtime").compareTo(now) > 0 && str(group, "groupname").contains(request.get("jstj"))) {
                JsonObject copy = group.getAsJsonObject().deepCopy();
                int sold = 0;
                for (Store.Order order : store.orders) {
                    sold += "group".equals(order.type) && !"1".equals(order.state) && !"4".equals(order.state)
                            && str(copy, "id").equals(order.extra.get("buying_id")) ? 1 : 0;
                }
                copy.addProperty("salesnum", String.valueOf(sold));
                found.add(copy);
            }
        }
        return found;
    }

    // ---- the site-wide search and the micro-shop page

    /** Goods of the campus and DaPeng markets and of the shops, and group buys, whose names hold jstj. */
    private Object searchAll(ShopServer.Request request) {
        List<JsonObject> campus = new ArrayList<>(), dapeng = new ArrayList<>(), shops = new ArrayList<>(), groups = new ArrayList<>();
        for (JsonElement goods : store.list("marketGoods")) {
            JsonObject one = goods(str(goods, "id"));
            boolean dp = !CAMPUS.equals(str(one, "shopid"));
            JsonObject market = null;
            for (JsonElement m : store.list("markets")) {
                market = str(m, "shopid").equals(str(one, "shopid")) ? m.getAsJsonObject() : market;
            }
            found(dp ? dapeng : campus, one, request, dp ? "劝宝超市" : "校园超市", str(market, "abbreviation"));
        }
        for (JsonElement goods : store.list("goods")) {
            JsonObject one = goods.getAsJsonObject().deepCopy();
            String shop = "";
            for (JsonElement s : store.list("shops")) {
                shop = str(s, "id").equals(str(one, "shopid")) ? str(s, "abbreviation") : shop;
            }
            found(shops, one, request, "第三方便利店", shop);
        }
        for (JsonObject group : groups(request)) {
            group.addProperty("mold", "团购");
            group.addProperty("moldtype", "2".equals(str(group, "type")) ? "新服务团购" : "新零售团购");
            groups.add(group);
        }
        return Store.ok("list", page(sorted(campus, request, "spxl", "sppf", "price"), request),
                "dplist", page(sorted(dapeng, request, "spxl", "sppf", "price"), request),
                "otherlist", page(sorted(shops, request, "spxl", "sppf", "price"), request),
                "grouplist", page(sorted(groups, request, "salesnum", "assessment", "groupprice"), request));
    }

    private static void found(List<JsonObject> into, JsonObject goods, ShopServer.Request request, String mold, String shop) {
        if (str(goods, "spmc").contains(request.get("jstj")) && (request.get("ejfl").isEmpty() || request.get("ejfl").equals(str(goods, "ejfl")))) {
            goods.addProperty("mold", mold);
            goods.addProperty("moldtype", "零售");
            goods.addProperty("abbreviation", shop);
            into.add(goods);
        }
    }

    /** A shop with its pictures, and a page of its group buys. */
    private Object microShop(ShopServer.Request request) {
        for (JsonElement shop : store.list("shops")) {
            if (str(shop, "id").equals(request.get("wstore_id"))) {
                JsonObject wstore = shop.getAsJsonObject().deepCopy();
                wstore.add("dpxc", wstore.get("dpsy"));
                List<JsonObject> buying = new ArrayList<>();
                for (JsonElement group : store.list("groupBuys")) {
                    if (str(group, "business_uid").equals(request.get("wstore_id"))) {
                        buying.add(group.getAsJsonObject());
                    }
                }
                return Store.ok("wstore", wstore, "buying", page(buying, request));
            }
        }
        return Store.fail("0", "店铺不存在");
    }
}
