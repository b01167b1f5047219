/*
 * The shop-server stand-in's wallet actions: the Mine page's header, the VIP page and its orders, red packets, the payment password
 * (set, change, recover by SMS, check), shopping cards (list, bind, the card shop's cart and orders, revealing
 * and claiming the cards of a paid order), the balance with its top-up orders and history, and the delivery
 * addresses. Money only moves here when the server's own records pay: orders start unpaid, and a top-up, VIP
 * or card order is paid only by the outside payment, which never answers here.
 */
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class WalletActions {

    private static final int PAGE = 10;

    /** One line of a user's card-shop cart. */
    public static class CartLine {
        public String id, uid, denomination;
        public int num;
    }

    private final Store store;
    /** The card-shop carts of all users. */
    public final List<CartLine> cart = new ArrayList<>();

    private WalletActions(Store store) {
        this.store = store;
    }

    /** The wallet of the store's server. */
    public static WalletActions of(Store store) {
        return store.area(WalletActions.class);
    }

    static void register(Store store, Map<String, ShopServer.Action> actions) {
        WalletActions wallet = new WalletActions(store);
        store.areas.put(WalletActions.class, wallet);
        actions.put("app_main_member_index", wallet::vipPage);
        actions.put("app_main_member_order", wallet::vipOrder);
        actions.put("app_main_member_home", wallet::minePage);
        actions.put("app_main_redenvelopes_money", request -> Store.ok("redenvelopes", money(wallet.redPacketsLeft(request.get("uid")))));
        actions.put("app_dp_main_redenvelopes_list", wallet::redPackets);
        actions.put("app_dp_main_redenvelopes", wallet::redPacket);
        actions.put("app_presentpwd_set_if", request -> {
            Store.User user = store.session(request);
            return user != null && !user.paypwd.isEmpty() ? Store.ok() : Store.fail("0", "未设置支付密码");
        });
        actions.put("app_presentpwd_set", wallet::setPayPassword);
        actions.put("app_presentpwd_update", wallet::changePayPassword);
        actions.put("app_presentpwd_verification", wallet::checkPayPassword);
        actions.put("app_dp_main_shopping_card_list", wallet::myCards);
        actions.put("app_dp_main_shopping_card_claim", wallet::claimCard);
        actions.put("app_my_wallet", request -> {
            Store.User user = store.session(request);
            return user == null ? Store.fail("0", "请先登录") : Store.ok("coin", money(user.balance));
        });
        actions.put("app_main_recharge_discount", request -> Store.ok("result", store.catalogue.get("rechargeDiscount")));
        actions.put("app_recharge_order", wallet::rechargeOrder);
        actions.put("app_coin_list", wallet::balanceHistory);
        actions.put("app_app_vcard_shoppingcart_list_num", request -> {
            int num = 0;
            for (CartLine line : wallet.cartOf(request.get("uid"))) {
                num += line.num;
            }
            return Store.ok("num", String.valueOf(num));
        });
        actions.put("app_vcard_shoppingcart_add", wallet::addToCart);
        actions.put("app_vcard_shoppingcart_list", request -> {
            List<Map<String, Object>> goods = new ArrayList<>();
            for (CartLine line : wallet.cartOf(request.get("uid"))) {
                goods.add(ShopServer.map("id", line.id, "denomination", line.denomination, "num", String.valueOf(line.num)));
            }
            return Store.ok("goods", goods);
        });
        actions.put("app_vcard_shoppingcart_delete", wallet::deleteFromCart);
        actions.put("app_vcard_shoppingcart_update", wallet::changeCartNum);
        actions.put("app_vcard_order_add", wallet::cardOrder);
        actions.put("app_main_shopping_card_order_list", wallet::cardOrders);
        actions.put("app_main_shopping_card_cancel", wallet::cancelCardOrder);
        actions.put("app_main_shopping_card_list_me", wallet::cardsOfOrder);
        actions.put("app_main_shopping_card_batchclaim", wallet::claimCardsOfOrder);
        actions.put("app_main_shopping_card_list", wallet::soldCards);
        actions.put("app_location_list", request -> Store.ok("list", wallet.addressesOf(request.get("uid"))));
        actions.put("app_location_default", request -> Store.ok("list", wallet.defaultAddress(request.get("uid"))));
        actions.put("app_location_add_v2", request -> wallet.saveAddress(request, null));
        actions.put("app_location_edit_v2", request -> wallet.saveAddress(request, wallet.address(request)));
        actions.put("app_location_delete", wallet::deleteAddress);
        actions.put("app_location_set_default", wallet::setDefaultAddress);
        actions.put("app_main_training_school_v2", request -> Store.ok("result", store.list("campuses")));
    }

    static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    private static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static <T> List<T> page(List<T> list, String page) {
        int from = (Math.max(1, (int) number(page)) - 1) * PAGE;
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE)));
    }

    // ---- VIP

    /** Whether the user's membership has not ended. */
    boolean isMember(Store.User user) {
        return user != null && !user.memberType.isEmpty() && user.memberEnd.compareTo(now()) > 0;
    }

    private Object vipPage(ShopServer.Request request) {
        Store.User user = store.session(request);
        if (user == null) {
            return Store.fail("0", "请先登录");
        }
        JsonObject page = store.catalogue.getAsJsonObject("vip").deepCopy();
        boolean member = isMember(user);
        page.addProperty("sta", "1");
        page.addProperty("member", member ? user.memberType : "普通用户");
        page.addProperty("memberend", member ? "有效期至" + user.memberEnd : "未开通会员");
        page.addProperty("type", member ? user.memberType : "");
        return page.toString();
    }

    private Object vipOrder(ShopServer.Request request) {
        Store.User user = store.session(request);
        if (user == null) {
            return Store.fail("0", "请先登录");
        }
        for (JsonElement element : store.catalogue.getAsJsonObject("vip").getAsJsonArray("memberprice")) {
            JsonObject price = element.getAsJsonObject();
            if (price.get("dm").getAsString().equals(request.get("type"))) {
                Store.Order order = store.addOrder("vip", user.uid);
                order.total = price.get("dmnr").getAsDouble();
                order.extra.put("member", price.get("py").getAsString());
                order.extra.put("days", price.get("dmmc").getAsString());
                return Store.ok("money", money(order.due()), "orderid", order.id);
            }
        }
        return Store.fail("0", "没有该会员类型");
    }

    /** The Mine page's header: the user's name, phone and photo, the membership, and how many cards are bound. */
    private Object minePage(ShopServer.Request request) {
        Store.User user = store.session(request);
        if (user == null) {
            return Store.fail("0", "请先登录");
        }
        boolean member = isMember(user);
        long cards = store.cards.stream().filter(card -> card.uid.equals(user.uid)).count();
        return Store.ok("nickname", user.nickname, "mobile", user.mob, "photo", user.photo,
                "member", member ? user.memberType : "普通会员", "memberend", member ? "有效期至" + user.memberEnd : "",
                "ifmember", member ? "1" : "0", "cardnum", String.valueOf(cards));
    }

    // ---- red packets

    double redPacketsLeft(String uid) {
        double left = 0;
        for (Store.RedPacket packet : store.redPackets) {
            if (packet.uid.equals(uid)) {
                left += packet.left;
            }
        }
        return left;
    }

    /** Spends up to the amount from the user's red packets, the oldest first, and returns what was spent. */
    double spendRedPackets(String uid, double amount) {
        double spent = 0;
        for (Store.RedPacket packet : store.redPackets) {
            if (packet.uid.equals(uid) && spent < amount) {
                double take = Math.min(packet.left, amount - spent);
                packet.left -= take;
                spent += take;
            }
        }
        return spent;
    }

    private Object redPackets(ShopServer.Request request) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.RedPacket packet : store.redPackets) {
            if (packet.uid.equals(request.get("uid")) && packet.time.startsWith(request.get("jstj"))) {
                list.add(ShopServer.map("money", money(packet.money), "time", packet.time));
            }
        }
        return Store.ok("list", list);
    }

    private Object redPacket(ShopServer.Request request) {
        for (Store.RedPacket packet : store.redPackets) {
            if (packet.uid.equals(request.get("uid")) && packet.id.equals(request.get("redbagid"))) {
                return Store.ok("list", ShopServer.map("money", money(packet.money), "businesslogo", packet.businesslogo));
            }
        }
        return Store.fail("0", "红包不存在");
    }

    // ---- payment password

    private static boolean sixDigits(String password) {
        return password.matches("\\d{6}");
    }

    private Object setPayPassword(ShopServer.Request request) {
        Store.User user = store.session(request);
        if (user == null) {
            return Store.fail("0", "请先登录");
        }
        if (!user.paypwd.isEmpty()) {
            return Store.fail("0", "支付密码已设置");
        }
        if (!sixDigits(request.get("pwd"))) {
            return Store.fail("0", "支付密码须为6位数字");
        }
        user.paypwd = request.get("pwd");
        return Store.ok();
    }

    /** Changes the password with the old one (tel, pwd, newpwd), or sets a new one with an SMS code (mob, code, pwd). */
    private Object changePayPassword(ShopServer.Request request) {
        Store.User user = store.session(request);
        if (user == null) {
            return Store.fail("0", "请先登录");
        }
        String password;
        if (request.fields.containsKey("code")) {
            String code = request.get("code");
            if (!user.mob.equals(request.get("mob")) || code.isEmpty() || !code.equals(store.smsCodes.get(user.mob))) {
                return Store.fail("0", "验证码错误");
            }
            password = request.get("pwd");
            if (!sixDigits(password)) {
                return Store.fail("0", "支付密码须为6位数字");
            }
            store.smsCodes.remove(user.mob);
        } else {
            if (!user.mob.equals(request.get("tel"))) {
                return Store.fail("0", "手机号不是当前账号的");
            }
            if (user.paypwd.isEmpty() || !user.paypwd.equals(request.get("pwd"))) {
                return Store.fail("0", "原支付密码错误");
            }
            password = request.get("newpwd");
            if (!sixDigits(password)) {
                return Store.fail("0", "支付密码须为6位数字");
            }
        }
        user.paypwd = password;
        return Store.ok();
    }

    private Object checkPayPassword(ShopServer.Request request) {
        Store.User user = store.session(request);
        if (user == null) {
            return Store.fail("0", "请先登录");
        }
        if (user.paypwd.isEmpty()) {
            return Store.fail("0", "请先在我的钱包里设置支付密码");
        }
        return user.paypwd.equals(request.get("pwd")) ? Store.ok() : Store.fail("0", "支付密码错误");
    }

    // ---- shopping cards

    private static Map<String, Object> card(Store.Card card) {
        return ShopServer.map("id", card.id, "cardnum", card.cardnum, "cardpwd", card.cardpwd,
                "denomination", money(card.denomination), "money", money(card.money), "full", money(card.full),
                "endtime", card.endtime, "state", card.state, "usestate", card.usestate, "tips", card.tips,
                "business_uid", card.business_uid, "vcardorderid", card.orderid, "time", card.endtime);
    }

    /** The user's cards with money left that can pay at the shop (a card with no shop pays anywhere). */
    List<Store.Card> usableCards(String uid, String shop) {
        List<Store.Card> usable = new ArrayList<>();
        for (Store.Card card : store.cards) {
            if (card.uid.equals(uid) && card.money > 0 && card.endtime.compareTo(now()) > 0
                    && (shop.isEmpty() || card.business_uid.isEmpty() || card.business_uid.equals(shop))) {
                usable.add(card);
            }
        }
        return usable;
    }

    /** Pays up to the amount from the user's cards of the ids ("1,2"); returns what they paid. */
    double spendCards(String uid, String ids, double amount) {
        double spent = 0;
        for (Store.Card card : store.cards) {
            if (card.uid.equals(uid) && Arrays.asList(ids.split(",")).contains(card.id) && spent < amount) {
                double take = Math.min(card.money, amount - spent);
                card.money -= take;
                card.usestate = card.money > 0 ? "1" : "2";
                spent += take;
            }
        }
        return spent;
    }

    private Object myCards(ShopServer.Request request) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Card card : usableCards(request.get("uid"), request.get("owner"))) {
            list.add(card(card));
        }
        return Store.ok("list", list);
    }

    private Object claimCard(ShopServer.Request request) {
        Store.User user = store.session(request);
        if (user == null) {
            return Store.fail("0", "请先登录");
        }
        for (Store.Card card : store.cards) {
            if (card.cardnum.equals(request.get("cardnum"))) {
                if (!card.cardpwd.equals(request.get("cardpwd"))) {
                    break;
                }
                if (!card.uid.isEmpty()) {
                    return Store.fail("0", card.uid.equals(user.uid) ? "该卡已绑定到当前账号" : "该卡已被绑定");
                }
                card.uid = user.uid;
                return Store.ok();
            }
        }
        return Store.fail("0", "卡号或密码错误");
    }

    private List<CartLine> cartOf(String uid) {
        List<CartLine> lines = new ArrayList<>();
        synchronized (cart) {
            for (CartLine line : cart) {
                if (line.uid.equals(uid)) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    private Object addToCart(ShopServer.Request request) {
        Store.User user = store.session(request);
        if (user == null) {
            return Store.fail("0", "请先登录");
        }
        double value = number(request.get("denomination"));
        String denomination = null;
        for (JsonElement sold : store.catalogue.getAsJsonObject("shopCards").getAsJsonArray("denominations")) {
            if (Double.parseDouble(sold.getAsString()) == value) {
                denomination = sold.getAsString();
            }
        }
        int num = (int) number(request.get("num"));
        if (denomination == null || num < 1) {
            return Store.fail("0", "没有该面额的购物卡");
        }
        for (CartLine line : cartOf(user.uid)) {
            if (line.denomination.equals(denomination)) {
                line.num += num;
                return Store.ok();
            }
        }
        CartLine line = new CartLine();
        synchronized (cart) {
            line.id = String.valueOf(cart.size() + 1);
            line.uid = user.uid;
            line.denomination = denomination;
            line.num = num;
            cart.add(line);
        }
        return Store.ok();
    }

    private List<CartLine> linesOf(ShopServer.Request request) {
        List<CartLine> lines = new ArrayList<>();
        for (CartLine line : cartOf(request.get("uid"))) {
            if (Arrays.asList(request.get("shoppingid").split(",")).contains(line.id)) {
                lines.add(line);
            }
        }
        return lines;
    }

    private Object deleteFromCart(ShopServer.Request request) {
        List<CartLine> lines = linesOf(request);
        synchronized (cart) {
            cart.removeAll(lines);
        }
        return lines.isEmpty() ? Store.fail("0", "购物车里没有该卡") : Store.ok();
    }

    /** state 1 adds one card of the line, any other state takes one off (the last one stays). */
    private Object changeCartNum(ShopServer.Request request) {
        for (CartLine line : linesOf(request)) {
            if ("1".equals(request.get("state"))) {
                line.num++;
            } else if (line.num > 1) {
                line.num--;
            } else {
                return Store.fail("0", "数量不能少于1");
            }
            return Store.ok("num", String.valueOf(line.num));
        }
        return Store.fail("0", "购物车里没有该卡");
    }

    private Object cardOrder(ShopServer.Request request) {
        Store.User user = store.session(request);
        List<CartLine> lines = linesOf(request);
        if (user == null || lines.isEmpty()) {
            return Store.fail("0", "请选择要购买的购物卡");
        }
        Store.Order order = store.addOrder("card", user.uid);
        for (CartLine line : lines) {
            Store.Line bought = new Store.Line();
            bought.retailid = line.denomination;
            bought.spmc = "购物卡";
            bought.price = Double.parseDouble(line.denomination);
            bought.number = line.num;
            order.lines.add(bought);
            order.total += bought.price * bought.number;
        }
        synchronized (cart) {
            cart.removeAll(lines);
        }
        return Store.ok("vcardorderid", order.id, "money", money(order.due()));
    }

    /** The card order's pay state as the app numbers it: 1 unpaid, 2 paid, 3 cancelled. */
    private static String payState(Store.Order order) {
        return "4".equals(order.state) ? "3" : order.state;
    }

    private Object cardOrders(ShopServer.Request request) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Order order : store.orders) {
            if ("card".equals(order.type) && order.uid.equals(request.get("uid")) && payState(order).equals(request.get("type"))) {
                List<Map<String, Object>> detail = new ArrayList<>();
                for (Store.Line line : order.lines) {
                    detail.add(ShopServer.map("denomination", line.retailid, "num", String.valueOf(line.number)));
                }
                list.add(ShopServer.map("id", order.id, "amount", money(order.due()), "time", order.time,
                        "paystate", payState(order), "detail", detail));
            }
        }
        return Store.ok("list", page(list, request.get("page")));
    }

    private Store.Order cardOrderOf(ShopServer.Request request) {
        Store.Order order = store.order(request.get("vcardorderid"));
        return order != null && "card".equals(order.type) && order.uid.equals(request.get("uid")) ? order : null;
    }

    private Object cancelCardOrder(ShopServer.Request request) {
        Store.Order order = cardOrderOf(request);
        if (order == null || !"1".equals(order.state)) {
            return Store.fail("0", "只能取消未支付的订单");
        }
        order.state = "4";
        return Store.ok();
    }

    /** The cards sold in a paid order of the user that it has not bound: their numbers and passwords show. */
    private Object cardsOfOrder(ShopServer.Request request) {
        Store.Order order = cardOrderOf(request);
        if (order == null || store.session(request) == null) {
            return Store.fail("0", "订单不存在");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Card card : store.cards) {
            if (card.orderid.equals(order.id)) {
                Map<String, Object> shown = card(card);
                shown.put("usestate", card.uid.isEmpty() ? "1" : "2");
                list.add(shown);
            }
        }
        return Store.ok("list", page(list, request.get("page")));
    }

    private Object claimCardsOfOrder(ShopServer.Request request) {
        Store.User user = store.session(request);
        List<String> ids = Arrays.asList(request.get("vcardid").split(","));
        int bound = 0;
        for (Store.Card card : store.cards) {
            Store.Order order = store.order(card.orderid);
            if (user != null && ids.contains(card.id) && card.uid.isEmpty() && order != null && order.uid.equals(user.uid)) {
                card.uid = user.uid;
                bound++;
            }
        }
        return bound == 0 ? Store.fail("0", "没有可绑定的卡") : Store.ok();
    }

    /** The cards of the user's paid orders: type 1 those with money left, type 2 those used up. */
    private Object soldCards(ShopServer.Request request) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Card card : store.cards) {
            Store.Order order = store.order(card.orderid);
            if (order != null && order.uid.equals(request.get("uid")) && (card.money > 0 ? "1" : "2").equals(request.get("type"))) {
                list.add(card(card));
            }
        }
        return Store.ok("list", page(list, request.get("page")));
    }

    // ---- balance

    private Object rechargeOrder(ShopServer.Request request) {
        Store.User user = store.session(request);
        if (user == null) {
            return Store.fail("0", "请先登录");
        }
        double amount = number(request.get("money"));
        if (amount <= 0) {
            return Store.fail("0", "充值金额不正确");
        }
        Store.Order order = store.addOrder("charge", user.uid);
        order.total = amount;
        return Store.ok("orderid", order.id, "money", money(order.due()));
    }

    /** The user's paid top-ups, the newest first. */
    private Object balanceHistory(ShopServer.Request request) {
        Store.User user = store.session(request);
        if (user == null) {
            return Store.fail("0", "请先登录");
        }
        List<Map<String, Object>> record = new ArrayList<>();
        for (Store.Order order : store.orders) {
            if ("charge".equals(order.type) && order.uid.equals(user.uid) && "2".equals(order.state)) {
                record.add(0, ShopServer.map("createtime", order.time, "flow", "充值", "money", money(order.total), "state", "1"));
            }
        }
        return Store.ok("record", page(record, request.get("page")));
    }

    // ---- addresses

    List<Store.Address> addressesOf(String uid) {
        List<Store.Address> list = new ArrayList<>();
        for (Store.Address address : store.addresses) {
            if (address.uid.equals(uid)) {
                list.add(address);
            }
        }
        return list;
    }

    /** The user's default address, or "" when there is none (the app reads an empty list as none). */
    Object defaultAddress(String uid) {
        for (Store.Address address : addressesOf(uid)) {
            if ("1".equals(address.ifdefault)) {
                return address;
            }
        }
        return "";
    }

    private Store.Address address(ShopServer.Request request) {
        for (Store.Address address : addressesOf(request.get("uid"))) {
            if (address.id.equals(request.get("locationid"))) {
                return address;
            }
        }
        return null;
    }

    /** Adds (address null) or edits an address; a user's first address is the default. */
    private Object saveAddress(ShopServer.Request request, Store.Address address) {
        Store.User user = store.session(request);
        if (user == null) {
            return Store.fail("0", "请先登录");
        }
        if (request.get("name").isEmpty() || !request.get("tel").matches("1\\d{10}") || request.get("doorplate").isEmpty()) {
            return Store.fail("0", "请填写收货人、11位手机号和门牌号");
        }
        if (address == null && request.fields.containsKey("locationid")) {
            return Store.fail("0", "地址不存在");
        }
        if (address == null) {
            address = new Store.Address();
            synchronized (store.addresses) {
                address.id = String.valueOf(store.addresses.size() + 1);
            }
            address.uid = user.uid;
            address.ifdefault = addressesOf(user.uid).isEmpty() ? "1" : "0";
            store.addresses.add(address);
        }
        Map<String, String> f = request.fields;
        address.name = f.get("name");
        address.sex = request.get("sex");
        address.tel = f.get("tel");
        address.province = request.get("province");
        address.city = request.get("city");
        address.area = request.get("area");
        address.areanumber = request.get("areanumber");
        address.park = request.get("park");
        address.college = request.get("college");
        address.dormitory = request.get("dormitory");
        address.doorplate = f.get("doorplate");
        address.address = request.get("address");
        return Store.ok("locationid", address.id);
    }

    private Object deleteAddress(ShopServer.Request request) {
        Store.Address address = address(request);
        if (address == null) {
            return Store.fail("0", "地址不存在");
        }
        if ("1".equals(address.ifdefault)) {
            return Store.fail("0", "默认地址不能删除");
        }
        store.addresses.remove(address);
        return Store.ok();
    }

    private Object setDefaultAddress(ShopServer.Request request) {
        Store.Address chosen = address(request);
        if (chosen == null || !"1".equals(request.get("ifdefault"))) {
            return Store.fail("0", "地址不存在");
        }
        for (Store.Address address : addressesOf(chosen.uid)) {
            address.ifdefault = address == chosen ? "1" : "0";
        }
        return Store.ok();
    }
}
