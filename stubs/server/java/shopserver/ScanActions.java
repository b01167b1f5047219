/*
 * The shop-server stand-in's scanning and shops without staff: the barcode lookup, the IFureeGo vending points
 * (goods tagged with RFID), the unmanned shop (its door log, its orders, the registered faces) and the DaPeng
 * self-checkout (stores, cart, orders), over the catalogue's goods, dpMarkets, shoppingBags,
 * vendingPoints and nomanShops. Orders go into the shared order book, unpaid until paid; their detail, cancelling
 * and reviews are the order book's actions.
 * It also stands in for the devices in those shops, which no app screen drives: the unmanned shop's door, which
 * reads a customer's entry QR code, and the check-out terminals, which bill the goods scanned there and show
 * the QR code that the app scans to pay.
 */
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class ScanActions {

    /** How many orders a page of an order list holds. */
    private static final int PAGE = 10;
    /** How long an entry QR code opens the door, in milliseconds: the app renews it every minute. */
    private static final long ENTRY_CODE_LIFE = 90_000;

    /** A row of a user's self-checkout cart. */
    public static class CartRow {
        public String id, uid, shopid;
        public JsonObject goods;
        public int num = 1;
    }

    /** A door opening: who (phone number), which shop's door, when. */
    public static class DoorOpening {
        public String mobile, name, time;
    }

    private final Store store;
    public final List<CartRow> cart = new CopyOnWriteArrayList<>();
    public final List<DoorOpening> doorLog = new CopyOnWriteArrayList<>();
    /** The face photo (Base64) registered for each uid; none here, as registering stops at the face service's licence. */
    final Map<String, String> faces = new ConcurrentHashMap<>();
    private int cartIds;

    private ScanActions(Store store) {
        this.store = store;
    }

    /** The state of these actions on the store's server. */
    public static ScanActions of(Store store) {
        return store.area(ScanActions.class);
    }

    static void register(Store store, Map<String, ShopServer.Action> actions) {
        ScanActions scan = new ScanActions(store);
        store.areas.put(ScanActions.class, scan);
        actions.put("app_main_barcode_search", scan::barcodeSearch);
        actions.put("app_main_retail_detail", scan::vendingGoods);
        actions.put("app_main_retail_price", scan::vendingOrder);
        actions.put("app_main_wrcs_order_list", scan::unmannedOrders);
        actions.put("app_main_wrcs_order_detail", scan::unmannedOrder);
        actions.put("app_main_door_list", scan::doorList);
        actions.put("app_main_person_photo", scan::facePhoto);
        actions.put("app_main_marketlist", scan::markets);
        actions.put("app_main_shopping_bag", request -> Store.ok("result", store.list("shoppingBags")));
        actions.put("app_dp_unmanned_supermarket_info", scan::marketGoods);
        actions.put("app_dp_unmanned_supermarket_updateuid", scan::claimCheckout);
        actions.put("app_dp_unmanned_supermarket_cart_add", scan::cartAdd);
        actions.put("app_dp_unmanned_supermarket_cart_num", scan::cartNumber);
        actions.put("app_dp_unmanned_supermarket_cart_list", scan::cartList);
        actions.put("app_dp_unmanned_supermarket_cart_update", scan::cartUpdate);
        actions.put("app_dp_unmanned_supermarket_cart_delete", scan::cartDelete);
        actions.put("app_dp_unmanned_supermarket_order_add2", scan::checkout);
        actions.put("app_dp_unmanned_supermarket_order_list", scan::checkouts);
    }

    // ---- the devices ----

    /**
     * The unmanned shop's door reading an entry QR code: the DES text of "phone_millis" that the app shows.
     * It opens (and logs the opening) for a registered phone number and a code less than ENTRY_CODE_LIFE old.
     */
    public synchronized boolean openDoor(String shopId, String qr) {
        String text;
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec("12345678".getBytes(StandardCharsets.UTF_8))));
            text = new String(cipher.doFinal(Base64.getDecoder().decode(qr)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return false;
        }
        int cut = text.lastIndexOf('_');
        long age;
        try {
            age = System.currentTimeMillis() - Long.parseLong(text.substring(cut + 1));
        } catch (NumberFormatException e) {
            return false;
        }
        String mobile = text.substring(0, Math.max(cut, 0));
        JsonObject shop = find("nomanShops", "id", shopId);
        if (shop == null || !store.usersByMob.containsKey(mobile) || age < 0 || age > ENTRY_CODE_LIFE) {
            return false;
        }
        DoorOpening opening = new DoorOpening();
        opening.mobile = mobile;
        opening.name = shop.get("name").getAsString();
        opening.time = now();
        doorLog.add(opening);
        return true;
    }

    /**
     * The unmanned shop's check-out terminal: it bills the goods scanned there (by barcode) to the customer who
     * last came in through the door, and returns the text of the QR code that it shows, or null.
     */
    public synchronized String unmannedTerminal(String shopId, String... barcodes) {
        JsonObject shop = find("nomanShops", "id", shopId);
        Store.User customer = null;
        for (DoorOpening opening : doorLog) {
            if (shop != null && opening.name.equals(shop.get("name").getAsString())) {
                customer = store.usersByMob.get(opening.mobile);
            }
        }
        if (customer == null) {
            return null;
        }
        Store.Order order = bill("wrcs2.0", customer, shop, barcodes);
        return order == null ? null : "http://pay.shop.example/wrcs?checkoutid=" + order.id + "&totalmoney=" + money(order.due());
    }

    /**
     * A DaPeng store's check-out terminal: it bills the goods scanned there to no one yet and returns the text
     * of its QR code, "WRCSDDJS-shopid-checkoutid-amount", which the buyer scans to take the order on; or null.
     */
    public synchronized String dapengTerminal(String shopId, String... barcodes) {
        Store.Order order = bill("dpmarket", null, find("dpMarkets", "shopid", shopId), barcodes);
        return order == null ? null : "WRCSDDJS-" + shopId + "-" + order.id + "-" + money(order.due());
    }

    /** An unpaid order of the goods, at the member's prices for a member, with both totals kept. */
    private Store.Order bill(String type, Store.User customer, JsonObject shop, String... barcodes) {
        List<JsonObject> goods = new ArrayList<>();
        for (String barcode : barcodes) {
            JsonObject found = shop == null ? null : goodsOf(shop, "sptm", barcode);
            if (found == null) {
                return null;
            }
            goods.add(found);
        }
        if (goods.isEmpty()) {
            return null;
        }
        Store.Order order = store.addOrder(type, customer == null ? "" : customer.uid);
        order.shopid = shop.has("shopid") ? shop.get("shopid").getAsString() : shop.get("id").getAsString();
        order.businessUid = order.shopid;
        double total = 0;
        double viptotal = 0;
        for (JsonObject found : goods) {
            addLine(order, found, 1, isMember(customer) ? "vipprice" : "price");
            total += found.get("price").getAsDouble();
            viptotal += found.get("vipprice").getAsDouble();
        }
        order.extra.put("ifmember", isMember(customer) ? "1" : "0");
        order.extra.put("fulltotal", money(total));
        order.extra.put("viptotal", money(viptotal));
        return order;
    }

    // ---- scanning and vending ----

    /** GoodInfoActivity: a product by its barcode (txm), from the goods on sale and the shops' goods. */
    private Object barcodeSearch(ShopServer.Request request) {
        String code = request.get("txm");
        JsonObject found = null;
        for (JsonElement goods : store.list("goods")) {
            if (found == null && code.equals(text(goods.getAsJsonObject(), "sptm"))) {
                found = goods.getAsJsonObject();
            }
        }
        for (String shops : new String[]{"dpMarkets", "nomanShops", "vendingPoints"}) {
            for (JsonElement shop : store.list(shops)) {
                if (found == null) {
                    found = goodsOf(shop.getAsJsonObject(), "sptm", code);
                }
            }
        }
        if (found == null) {
            return Store.fail("0", "暂无此商品");
        }
        return Store.ok("list", ShopServer.map("sptp", text(found, "sptp").split(",")[0],
                "spmc", text(found, "spmc"), "price", text(found, "price")));
    }

    /** The vending point's goods of the RFID tags (comma-separated) that no paid order holds yet. */
    private List<JsonObject> unpaidTags(JsonObject point, String rfid) {
        List<String> sold = new ArrayList<>();
        for (Store.Order order : store.orders) {
            if ("ifureego".equals(order.type) && "2".equals(order.state)) {
                order.lines.forEach(line -> sold.add(line.retailid));
            }
        }
        List<JsonObject> found = new ArrayList<>();
        List<String> tags = Arrays.asList(rfid.toLowerCase(Locale.ROOT).split(","));
        for (JsonElement goods : point.getAsJsonArray("goods")) {
            String tag = text(goods.getAsJsonObject(), "rfid");
            if (tags.contains(tag) && !sold.contains(tag)) {
                found.add(goods.getAsJsonObject());
            }
        }
        return found;
    }

    /** ScanQrCodeActivity: what was taken from a vending point (BaseScanGoodBean); an empty list when paid. */
    private Object vendingGoods(ShopServer.Request request) {
        JsonObject point = findIgnoringCase("vendingPoints", request.get("shopid"));
        if (point == null) {
            return Store.fail("0", "售货机不存在");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject goods : unpaidTags(point, request.get("rfid"))) {
            list.add(ShopServer.map("spmc", text(goods, "spmc"), "sptm", text(goods, "sptm"),
                    "price", text(goods, "price"), "vipprice", text(goods, "vipprice")));
        }
        return Store.ok("ifmember", isMember(store.session(request)) ? "1" : "0", "shopid", request.get("shopid"), "rfid", request.get("rfid"), "list", list);
    }

    /** ScanPayGoodAdapter: an unpaid order of what was taken; its id "shopid-n" is handed to the cashier. */
    private synchronized Object vendingOrder(ShopServer.Request request) {
        Store.User user = store.session(request);
        JsonObject point = findIgnoringCase("vendingPoints", request.get("shopid"));
        List<JsonObject> goods = point == null ? Collections.emptyList() : unpaidTags(point, request.get("rfid"));
        if (user == null || goods.isEmpty()) {
            return Store.fail("0", user == null ? "请先登录" : "已支付");
        }
        Store.Order order = store.addOrder("ifureego", user.uid);
        order.shopid = request.get("shopid");
        order.extra.put("rfid", request.get("rfid"));
        for (JsonObject found : goods) {
            addLine(order, found, 1, isMember(user) ? "vipprice" : "price");
        }
        return Store.ok("orderid", order.shopid + "-" + order.id);
    }

    // ---- the unmanned shop ----

    /** NoManOrderFragment: the user's unmanned-shop orders, the newest first, a page at a time. */
    private Object unmannedOrders(ShopServer.Request request) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Order order : page(ordersOf("wrcs2.0", request.get("uid"), ""), request.get("page"))) {
            List<Map<String, Object>> detail = new ArrayList<>();
            for (Store.Line line : order.lines) {
                detail.add(ShopServer.map("sptp", line.sptp));
            }
            list.add(ShopServer.map("id", order.id, "time", order.time, "condition", condition(order), "mold", "无人超市",
                    "ifmemeber", order.extra.get("ifmember"), "viptotal", order.extra.get("viptotal"),
                    "total", order.extra.get("fulltotal"), "detail", detail));
        }
        return Store.ok("list", list);
    }

    /** NomanGoodDetailActivity: one of the user's unmanned-shop orders. */
    private Object unmannedOrder(ShopServer.Request request) {
        Store.Order order = own("wrcs2.0", request);
        if (order == null) {
            return Store.fail("0", "订单不存在");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Line line : order.lines) {
            list.add(ShopServer.map("price", money(line.price), "spmc", line.spmc));
        }
        return Store.ok("checkout", ShopServer.map("settlementno", settlementNo(order), "time", order.time,
                "viptotal", order.extra.get("viptotal"), "total", order.extra.get("fulltotal"), "list", list));
    }

    /** OpenDoorListActivity: the door openings of the phone number, the newest first. */
    private Object doorList(ShopServer.Request request) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (DoorOpening opening : doorLog) {
            if (!request.get("mobile").isEmpty() && opening.mobile.equals(request.get("mobile"))) {
                list.add(0, ShopServer.map("name", opening.name, "time", opening.time));
            }
        }
        return Store.ok("list", list);
    }

    /** NoManMineFragment: the face photo registered for the user ("" while none is). */
    private Object facePhoto(ShopServer.Request request) {
        Store.User user = store.session(request);
        return user == null ? Store.fail("0", "请先登录") : Store.ok("photo", faces.getOrDefault(user.uid, ""));
    }

    // ---- DaPeng self-checkout ----

    /** DaPengSelectShopActivity: the self-checkout stores (BaseShopListBean). */
    private Object markets(ShopServer.Request request) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement market : store.list("dpMarkets")) {
            JsonObject shop = market.getAsJsonObject().deepCopy();
            shop.remove("goods");
            list.add(shop);
        }
        return Store.ok("list", list);
    }

    /** DaPengQrCodeActivity: the store's product of a scanned barcode. */
    private Object marketGoods(ShopServer.Request request) {
        JsonObject market = find("dpMarkets", "shopid", request.get("shopid"));
        JsonObject goods = market == null ? null : goodsOf(market, "sptm", request.get("sptm"));
        return goods == null ? Store.fail("0", "本店暂无此商品") : Store.ok("list", goods);
    }

    /** ScanQrCodeActivity: the buyer takes on a DaPeng terminal's check-out that no one has taken yet. */
    private synchronized Object claimCheckout(ShopServer.Request request) {
        Store.User user = store.session(request);
        Store.Order order = store.order(request.get("checkoutid"));
        if (user == null) {
            return Store.fail("0", "请先登录");
        }
        if (order == null || !"dpmarket".equals(order.type) || !order.shopid.equals(request.get("shopid"))) {
            return Store.fail("0", "订单不存在");
        }
        if (!order.uid.isEmpty() && !order.uid.equals(user.uid) || !"1".equals(order.state)) {
            return Store.fail("0", "订单已失效");
        }
        order.uid = user.uid;
        return Store.ok();
    }

    private synchronized Object cartAdd(ShopServer.Request request) {
        Store.User user = store.session(request);
        JsonObject market = find("dpMarkets", "shopid", request.get("shopid"));
        JsonObject goods = market == null ? null : goodsOf(market, "sptm", request.get("sptm"));
        if (user == null || goods == null) {
            return Store.fail("0", user == null ? "请先登录" : "本店暂无此商品");
        }
        for (CartRow row : cart) {
            if (row.uid.equals(user.uid) && row.shopid.equals(request.get("shopid")) && row.goods.equals(goods)) {
                row.num++;
                return Store.ok("list", goods);
            }
        }
        CartRow row = new CartRow();
        row.id = String.valueOf(++cartIds);
        row.uid = user.uid;
        row.shopid = request.get("shopid");
        row.goods = goods;
        cart.add(row);
        return Store.ok("list", goods);
    }

    private List<CartRow> cartOf(ShopServer.Request request) {
        List<CartRow> rows = new ArrayList<>();
        for (CartRow row : cart) {
            if (row.uid.equals(request.get("uid")) && (request.get("shopid").isEmpty() || row.shopid.equals(request.get("shopid")))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private Object cartNumber(ShopServer.Request request) {
        int num = 0;
        for (CartRow row : cartOf(request)) {
            num += row.num;
        }
        return Store.ok("num", String.valueOf(num));
    }

    /** DaPengFreeCartActivity: the cart (SchoolCarListVo). */
    private Object cartList(ShopServer.Request request) {
        List<Map<String, Object>> goods = new ArrayList<>();
        for (CartRow row : cartOf(request)) {
            goods.add(ShopServer.map("id", row.id, "retailid", text(row.goods, "id"), "num", String.valueOf(row.num),
                    "list", Collections.singletonList(row.goods)));
        }
        return Store.ok("goods", goods);
    }

    /** One more (state 1) or one less (state 2) of a cart row; never less than one. */
    private synchronized Object cartUpdate(ShopServer.Request request) {
        for (CartRow row : cartOf(request)) {
            if (row.id.equals(request.get("shoppingid"))) {
                if ("2".equals(request.get("state")) && row.num == 1) {
                    return Store.fail("0", "数量不能少于1");
                }
                row.num += "1".equals(request.get("state")) ? 1 : -1;
                return Store.ok();
            }
        }
        return Store.fail("0", "购物车无此商品");
    }

    /** Removes the user's cart rows of the ids (comma-separated); the row ids name the store. */
    private synchronized Object cartDelete(ShopServer.Request request) {
        List<String> ids = Arrays.asList(request.get("shoppingid").split(","));
        cart.removeIf(row -> row.uid.equals(request.get("uid")) && ids.contains(row.id));
        return Store.ok();
    }

    /**
     * DaPengFreeCartOrderPreviewAct: an order of the chosen cart rows and bags; the buyer's red packets (when
     * asked) and then the cards named (vcardid) pay towards it from what is left on them. What is still due is
     * paid at the cashier.
     */
    private synchronized Object checkout(ShopServer.Request request) {
        Store.User user = store.session(request);
        List<String> ids = Arrays.asList(request.get("shoppingcartid").split(","));
        List<CartRow> rows = new ArrayList<>();
        for (CartRow row : cartOf(request)) {
            if (ids.contains(row.id)) {
                rows.add(row);
            }
        }
        if (user == null || rows.isEmpty()) {
            return Store.fail("0", user == null ? "请先登录" : "请选择商品");
        }
        JsonObject bag = null;
        for (JsonElement size : store.list("shoppingBags")) {
            if (!request.get("shoppingbag").isEmpty()
                    && size.getAsJsonObject().get("py").getAsDouble() == Double.parseDouble(request.get("shoppingbag"))) {
                bag = size.getAsJsonObject();
            }
        }
        if (bag == null && !request.get("shoppingbag").isEmpty()) {
            return Store.fail("0", "无此购物袋");
        }
        Store.Order order = store.addOrder("dpmarket", user.uid);
        order.shopid = request.get("shopid");
        order.businessUid = order.shopid;
        for (CartRow row : rows) {
            addLine(order, row.goods, row.num, "price");
        }
        if (bag != null) {
            order.shoppingbag = bag.get("py").getAsDouble();
            order.shoppingbagnum = Integer.parseInt(request.get("shoppingbagnum"));
            order.extra.put("shoppingbagsize", bag.get("dmnr").getAsString());
        }
        for (Store.RedPacket packet : store.redPackets) {
            if ("1".equals(request.get("ifredenvelopes")) && user.uid.equals(packet.uid)) {
                double taken = Math.min(packet.left, order.due());
                packet.left -= taken;
                order.discount += taken;
            }
        }
        List<String> cardIds = Arrays.asList(request.get("vcardid").split(","));
        for (Store.Card card : store.cards) {
            if (cardIds.contains(card.id) && user.uid.equals(card.uid)) {
                double taken = Math.min(card.money, order.due());
                card.money -= taken;
                card.usestate = card.money > 0 ? "1" : "2";
                order.discount += taken;
            }
        }
        if (order.due() == 0) {
            order.state = "2";
        }
        cart.removeAll(rows);
        return Store.ok("checkoutid", order.id);
    }

    /** DaPengFreeOrderFragment: type 0 all, 1 unpaid, 3 to review, 4 cancelled; the newest first. */
    private Object checkouts(ShopServer.Request request) {
        List<Store.Order> found = new ArrayList<>();
        for (Store.Order order : ordersOf("dpmarket", request.get("uid"), request.get("shopid"))) {
            String type = request.get("type");
            if ("0".equals(type) || "1".equals(type) && "1".equals(order.state) || "4".equals(type) && "4".equals(order.state)
                    || "3".equals(type) && "2".equals(order.state) && "2".equals(order.pjstate)) {
                found.add(order);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Order order : page(found, request.get("page"))) {
            List<Map<String, Object>> detail = new ArrayList<>();
            for (Store.Line line : order.lines) {
                detail.add(ShopServer.map("id", line.retailid, "settlementid", order.id, "retailid", line.retailid,
                        "price", money(line.price), "spmc", line.spmc, "sptp", line.sptp, "number", String.valueOf(line.number)));
            }
            list.add(ShopServer.map("id", order.id, "time", order.time, "state", order.state, "pjstate", order.pjstate,
                    "settlementno", settlementNo(order), "condition", condition(order), "total", money(order.total),
                    "coupon", money(order.due()), "shopid", order.shopid, "business_uid", order.shopid,
                    "shoppingbag", money(order.shoppingbag), "shoppingbagnum", String.valueOf(order.shoppingbagnum),
                    "shoppingbagsize", order.extra.getOrDefault("shoppingbagsize", ""), "moldtype", "自由购", "detail", detail));
        }
        return Store.ok("list", list);
    }

    // ---- helpers ----

    private Store.Order own(String type, ShopServer.Request request) {
        Store.Order order = store.order(request.get("checkoutid"));
        return order != null && type.equals(order.type) && order.uid.equals(request.get("uid")) ? order : null;
    }

    /** The user's orders of the type (at the shop, unless shopid is empty), the newest first. */
    private List<Store.Order> ordersOf(String type, String uid, String shopid) {
        List<Store.Order> found = new ArrayList<>();
        for (Store.Order order : store.orders) {
            if (type.equals(order.type) && !uid.isEmpty() && uid.equals(order.uid) && (shopid.isEmpty() || shopid.equals(order.shopid))) {
                found.add(0, order);
            }
        }
        return found;
    }

    private static <T> List<T> page(List<T> all, String page) {
        int from = (Math.max(1, page.isEmpty() ? 1 : Integer.parseInt(page)) - 1) * PAGE;
        return from >= all.size() ? Collections.emptyList() : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    private static String condition(Store.Order order) {
        switch (order.state) {
            case "1":
                return "待付款";
            case "4":
                return "已取消";
            default:
                return "2".equals(order.pjstate) ? "待评价" : "已完成";
        }
    }

    private static String settlementNo(Store.Order order) {
        return order.time.replaceAll("\\D", "").substring(0, 8) + String.format(Locale.ROOT, "%06d", Integer.parseInt(order.id));
    }

    private static void addLine(Store.Order order, JsonObject goods, int number, String price) {
        Store.Line line = new Store.Line();
        line.retailid = text(goods, "id").isEmpty() ? text(goods, "rfid") : text(goods, "id");
        line.spmc = text(goods, "spmc");
        line.sptp = text(goods, "sptp");
        line.price = goods.get(price).getAsDouble();
        line.number = number;
        order.lines.add(line);
        order.total += line.price * number;
    }

    private boolean isMember(Store.User user) {
        WalletActions wallet = WalletActions.of(store);
        return wallet != null && wallet.isMember(user);
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement element : store.list(list)) {
            if (value.equals(text(element.getAsJsonObject(), key))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** A vending point by its shop id, which reaches the app lower-cased from the QR code's link. */
    private JsonObject findIgnoringCase(String list, String shopid) {
        for (JsonElement element : store.list(list)) {
            if (text(element.getAsJsonObject(), "shopid").equalsIgnoreCase(shopid)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject goodsOf(JsonObject shop, String key, String value) {
        for (JsonElement goods : shop.getAsJsonArray("goods")) {
            if (value.equals(text(goods.getAsJsonObject(), key))) {
                return goods.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }
}
