/*
 * The shop-server stand-in's actions on the shared order book as the buyer sees it: all my orders across their
 * kinds, cancelling, confirming receipt and buying again, an order's detail, reviewing its goods, asking for a
 * refund and following it, and the cashier: the WeChat Pay and Alipay signatures (the real SDKs leave those
 * payments unpaid here), paying with a shopping card, which pays only from what is left on the card, and the
 * paid order's detail. Actions that other order screens share are registered only where no other area has
 * registered them.
 */
package shopserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class OrderActions {

    /** The order kinds of the lists list0 to list6 of the buyer's order tab. */
    private static final List<String> LISTS = Arrays.asList("thirdgoods", "goods", "dpgoods", "market", "dpmarket", "group", "wrcs2.0");
    private static final String TIME = "yyyy-M-d H:mm:ss";

    private final Store store;
    /** The refund asked for each order: reason, explain, money, time and number. */
    final Map<String, Map<String, Object>> refunds = new ConcurrentHashMap<>();

    private OrderActions(Store store) {
        this.store = store;
    }

    static void register(Store store, Map<String, ShopServer.Action> actions) {
        OrderActions orders = new OrderActions(store);
        actions.put("app_main_order_list_c_v2", orders::list);
        for (String name : new String[]{"app_wstore_retail_order_cancel", "app_retail_order_cancel", "app_dp_retail_order_cancel"}) {
            actions.putIfAbsent(name, request -> orders.cancel(request, request.get("settlementid")));
        }
        for (String name : new String[]{"app_unmanned_supermarket_order_cancel", "app_dp_unmanned_supermarket_order_cancel"}) {
            actions.putIfAbsent(name, request -> orders.cancel(request, request.get("checkoutid")));
        }
        actions.putIfAbsent("app_group_order_cancel", request -> orders.cancel(request, request.get("orderid")));
        actions.putIfAbsent("app_purchase_confirm_receipt", request -> orders.confirm(request, request.get("purchase_id")));
        actions.putIfAbsent("app_main_retail_orderc_confirm", request -> orders.confirm(request, request.get("orderid")));
        actions.put("app_main_order_again_v2", orders::again);
        for (String name : new String[]{"app_wstore_retail_order_detail", "app_retail_order_detail", "app_dp_retail_order_detail"}) {
            actions.putIfAbsent(name, orders::settlement);
        }
        for (String name : new String[]{"app_wstore_retail_order_evaluate", "app_retail_order_goods_evaluate", "app_dp_retail_order_goods_evaluate"}) {
            actions.putIfAbsent(name, request -> orders.evaluate(request, request.get("settlementid")));
        }
        actions.putIfAbsent("app_unmanned_supermarket_order_goods_evaluate", request -> orders.evaluate(request, request.get("checkoutid")));
        actions.put("app_main_refund_index", orders::refundForm);
        actions.put("app_main_apply_refund", orders::applyRefund);
        actions.put("app_main_refund_detail", orders::refundDetail);
        actions.put("wxpay", orders::wxpay);
        actions.put("app_generate_signature", orders::alipay);
        actions.put("app_order_detail", orders::paidOrder);
        actions.putIfAbsent("app_main_vcard_payment", orders::cardPay);
    }

    // ---- the order tab ----

    /** CNewOrdersListFragment: the user's orders by kind; type is the tab (1 all, 2 unpaid, 6 to pick up, 3 to
     * receive, 4 done, 5 cancelled) and screen the filter (1 orders, 2 group orders). */
    private Object list(ShopServer.Request request) {
        Store.User user = store.session(request);
        if (user == null) {
            return Store.fail("0", "请先登录");
        }
        List<List<Object>> lists = new ArrayList<>();
        LISTS.forEach(kind -> lists.add(new ArrayList<>()));
        String screen = request.get("screen");
        for (Store.Order order : store.orders) {
            int index = LISTS.indexOf(order.type);
            boolean group = "group".equals(order.type);
            if (index < 0 || !user.uid.equals(order.uid) || "1".equals(screen) && group || "2".equals(screen) && !group
                    || !inTab(request.get("type"), condition(order))) {
                continue;
            }
            lists.get(index).add(row(order));
        }
        Map<String, Object> reply = Store.ok();
        for (int i = 0; i < lists.size(); i++) {
            reply.put("list" + i, lists.get(i));
        }
        return reply;
    }

    private static boolean inTab(String tab, String condition) {
        switch (tab) {
            case "2":
                return "待付款".equals(condition);
            case "6":
                return "待取货".equals(condition) || "待使用".equals(condition);
            case "3":
                return "待收货".equals(condition);
            case "4":
                return "待评价".equals(condition) || "已完成".equals(condition);
            case "5":
                return "已取消".equals(condition);
            default:
                return true;
        }
    }

    private Map<String, Object> row(Store.Order order) {
        List<Object> detail = new ArrayList<>();
        int number = 0;
        for (Store.Line line : order.lines) {
            detail.add(ShopServer.map("retailid", line.retailid, "spmc", line.spmc, "sptp", image(line.sptp),
                    "price", money(line.price), "number", String.valueOf(line.number)));
            number += line.number;
        }
        Map<String, Object> row = ShopServer.map("id", order.id, "businesstype", businessType(order),
                "ifrefund", refundable(order) ? "1" : "2", "tkstate", order.tkstate, "detail", detail,
                "abbreviation", order.shopName, "total", money(order.total), "time", order.time, "state", order.state,
                "usestate", order.usestate, "pjstate", order.pjstate, "moldtype", moldType(order),
                "shoppingbag", money(order.shoppingbag), "shoppingbagnum", String.valueOf(order.shoppingbagnum),
                "settlementno", number(order), "deliveryfee", money(order.deliveryfee), "condition", condition(order),
                "cost", money(order.due()), "coupon", money(order.due()), "business_uid", order.businessUid,
                "shopid", order.shopid);
        if ("group".equals(order.type)) {
            row.put("purchaseno", number(order));
            row.put("image", order.extra.getOrDefault("image", ""));
            row.put("number", String.valueOf(number));
            row.put("groupname", order.extra.getOrDefault("groupname", ""));
            row.put("buying_id", order.extra.getOrDefault("buying_id", ""));
            row.put("user_id", order.uid);
            row.put("distributiontype", order.distributiontype);
            if ("2".equals(order.state)) {
                row.put("code", order.extra.getOrDefault("code", number(order)));
            }
        }
        return row;
    }

    /** Cancels the user's unpaid order. */
    private synchronized Object cancel(ShopServer.Request request, String id) {
        Store.Order order = mine(request, id);
        if (order == null || !"1".equals(order.state)) {
            return Store.fail("0", order == null ? "订单不存在" : "订单已支付或已取消，不能取消");
        }
        order.state = "4";
        return Store.ok();
    }

    /** Confirms that the user received (or picked up) the goods of a paid order. */
    private synchronized Object confirm(ShopServer.Request request, String id) {
        Store.Order order = mine(request, id);
        if (order == null || !"2".equals(order.state) || "2".equals(order.usestate) || "2".equals(order.tkstate)) {
            return Store.fail("0", order == null ? "订单不存在" : "该订单不能确认收货");
        }
        order.usestate = "2";
        return Store.ok();
    }

    /** Buys again: a new unpaid order of the same shop, goods and delivery as a done or cancelled order. */
    private synchronized Object again(ShopServer.Request request) {
        Store.Order old = mine(request, request.get("orderid"));
        String condition = old == null ? "" : condition(old);
        if (!"已完成".equals(condition) && !"已取消".equals(condition) && !"待评价".equals(condition)) {
            return Store.fail("0", old == null ? "订单不存在" : "该订单不能再次购买");
        }
        Store.Order order = store.addOrder(old.type, old.uid);
        order.shopid = old.shopid;
        order.businessUid = old.businessUid;
        order.shopName = old.shopName;
        order.moldtype = old.moldtype;
        order.name = old.name;
        order.tel = old.tel;
        order.location = old.location;
        order.place = old.place;
        order.timearea = old.timearea;
        order.distributiontype = old.distributiontype;
        order.deliveryfee = old.deliveryfee;
        order.shoppingbag = old.shoppingbag;
        order.shoppingbagnum = old.shoppingbagnum;
        order.extra.putAll(old.extra);
        order.extra.remove("code");
        for (Store.Line line : old.lines) {
            Store.Line copy = new Store.Line();
            copy.retailid = line.retailid;
            copy.spmc = line.spmc;
            copy.sptp = line.sptp;
            copy.price = line.price;
            copy.number = line.number;
            order.lines.add(copy);
            order.total += copy.price * copy.number;
        }
        return Store.ok("orderid", order.id);
    }

    // ---- details and reviews ----

    /** The order detail screens of shop, market and DaPeng orders. */
    private Object settlement(ShopServer.Request request) {
        Store.Order order = mine(request, request.get("settlementid"));
        if (order == null) {
            return Store.fail("0", "订单不存在");
        }
        Store.User user = store.session(request);
        return Store.ok("settlement", ShopServer.map("id", order.id, "moldtype", moldType(order),
                "settlementno", number(order), "name", order.name, "tel", order.tel, "location", order.location,
                "time", order.time, "total", money(order.total), "shoppingbag", money(order.shoppingbag * order.shoppingbagnum),
                "list", goods(order), "timearea", order.timearea, "nickname", user.nickname, "mobile", user.mob,
                "place", order.place, "deliveryfee", money(order.deliveryfee), "distributiontype", order.distributiontype,
                "condition", condition(order)));
    }

    private static List<Object> goods(Store.Order order) {
        List<Object> list = new ArrayList<>();
        for (Store.Line line : order.lines) {
            list.add(ShopServer.map("retailid", line.retailid, "number", String.valueOf(line.number),
                    "price", money(line.price), "spnr", ShopServer.map("sptp", image(line.sptp), "spmc", line.spmc)));
        }
        return list;
    }

    /** Reviews a line of goods of an order to review: a score of 0.5 to 5 and a text; the order is reviewed once
     * all its lines are. */
    private synchronized Object evaluate(ShopServer.Request request, String id) {
        Store.Order order = mine(request, id);
        if (order == null || !"待评价".equals(condition(order))) {
            return Store.fail("0", order == null ? "订单不存在" : "该订单不能评价");
        }
        double score;
        try {
            score = Double.parseDouble(request.get("pjscore"));
        } catch (NumberFormatException e) {
            score = 0;
        }
        if (score <= 0 || score > 5 || request.get("pjcontent").trim().isEmpty()) {
            return Store.fail("0", score <= 0 || score > 5 ? "评分不能为0分" : "评价内容不能为空");
        }
        Store.Line found = null;
        for (Store.Line line : order.lines) {
            if (line.retailid.equals(request.get("retailid")) && line.pjscore.isEmpty()) {
                found = line;
            }
        }
        if (found == null) {
            return Store.fail("0", "该商品已评价或不在订单中");
        }
        found.pjscore = request.get("pjscore");
        found.pjcontent = request.get("pjcontent");
        if (order.lines.stream().noneMatch(line -> line.pjscore.isEmpty())) {
            order.pjstate = "1";
        }
        return Store.ok();
    }

    // ---- refunds ----

    /** BackMoneyActivity: what can be refunded, the reasons to choose from and what happens next. */
    private Object refundForm(ShopServer.Request request) {
        Store.Order order = mine(request, request.get("orderid"));
        if (order == null || !refundable(order) && !"2".equals(order.tkstate)) {
            return Store.fail("0", order == null ? "订单不存在" : "该订单不能申请退款");
        }
        Map<String, Object> refund = ShopServer.GSON.fromJson(store.catalogue.get("refund"), Map.class);
        return Store.ok("list", refundGoods(order), "reason", refund.get("reasons"), "explain", refund.get("explain"));
    }

    /** Asks for (or changes) the refund of a paid order that has not been received. */
    private synchronized Object applyRefund(ShopServer.Request request) {
        Store.Order order = mine(request, request.get("orderid"));
        if (request.get("reason").isEmpty()) {
            return Store.fail("0", "退款原因不能为空");
        }
        if (order == null || !refundable(order) && !"2".equals(order.tkstate)) {
            return Store.fail("0", order == null ? "订单不存在" : "该订单不能申请退款");
        }
        order.tkstate = "2";
        refunds.put(order.id, ShopServer.map("reason", request.get("reason"), "explain", request.get("explain"),
                "money", money(order.due() - (order.location.isEmpty() ? 0 : order.deliveryfee)),
                "time", new SimpleDateFormat(TIME, Locale.ROOT).format(new Date()), "number", "TK" + number(order)));
        return Store.ok();
    }

    /** BackMoneyDetailActivity: the refund asked, and how long the shop has left to answer it. */
    private Object refundDetail(ShopServer.Request request) {
        Store.Order order = mine(request, request.get("orderid"));
        Map<String, Object> refund = order == null ? null : refunds.get(order.id);
        if (refund == null) {
            return Store.fail("0", "没有退款申请");
        }
        Map<String, Object> texts = ShopServer.GSON.fromJson(store.catalogue.get("refund"), Map.class);
        long left;
        try {
            long asked = new SimpleDateFormat(TIME, Locale.ROOT).parse((String) refund.get("time")).getTime();
            left = Math.max(0, asked + ((Number) texts.get("days")).longValue() * 86400000L - System.currentTimeMillis()) / 60000;
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
        return Store.ok("refund", refund, "reminder", texts.get("reminder"), "tips", texts.get("tips"),
                "time", ShopServer.map("days", String.valueOf(left / 1440), "hours", String.valueOf(left / 60 % 24),
                        "minutes", String.valueOf(left % 60)), "list", refundGoods(order));
    }

    private Map<String, Object> refundGoods(Store.Order order) {
        int number = order.lines.stream().mapToInt(line -> line.number).sum();
        Object content = goods(order);
        if ("group".equals(order.type)) {
            content = ShopServer.map("groupname", order.extra.getOrDefault("groupname", ""),
                    "groupprice", order.lines.isEmpty() ? "0.00" : money(order.lines.get(0).price),
                    "image", order.extra.getOrDefault("image", ""));
        }
        return ShopServer.map("location", order.location, "deliveryfee", money(order.deliveryfee),
                "money", money(order.due()), "number", String.valueOf(number), "tkstate", order.tkstate, "content", content);
    }

    // ---- the cashier ----

    /** The WeChat Pay request of an unpaid order (osn "w" + the cashier's order id), signed as WeChat asks. */
    private Object wxpay(ShopServer.Request request) {
        Store.Order order = unpaid(request, request.get("osn"));
        if (order == null) {
            return Store.fail("0", "订单不存在或已支付");
        }
        Map<String, String> pay = new TreeMap<>();
        pay.put("appid", "YOUR_WECHAT_APP_ID");
        pay.put("partnerid", "makerspace");
        // The prepay id is built locally from an MD5 of the osn and the order's time, unlike
        // WeChat Pay, where the prepay id is issued by WeChat's unified order call.
        pay.put("prepayid", "wx" + md5(request.get("osn") + order.time).substring(0, 24));
        pay.put("noncestr", md5(String.valueOf(System.nanoTime())).substring(0, 16));
        pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.put("package", "Sign=WXPay");
        Map<String, Object> reply = Store.ok();
        reply.putAll(pay);
        // The sign is the upper-case MD5 of the key-sorted parameters with nothing appended.
        // WeChat Pay's MD5 signing differs: it appends the merchant's API key as "&key=..." before
        // hashing.
        reply.put("sign", md5(query(pay)).toUpperCase(Locale.ROOT));
        return reply;
    }

    /** The Alipay order string of an unpaid order (out_trade_no "z" + the cashier's order id), signed. */
    private Object alipay(ShopServer.Request request) {
        Store.Order order = unpaid(request, request.get("out_trade_no"));
        if (order == null) {
            return Store.fail("0", "订单不存在或已支付");
        }
        Map<String, String> pay = new TreeMap<>();
        pay.put("app_id", "makerspace");
        pay.put("method", "alipay.trade.app.pay");
        pay.put("charset", "utf-8");
        pay.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        pay.put("biz_content", ShopServer.GSON.toJson(ShopServer.map("out_trade_no", request.get("out_trade_no"),
                "total_amount", money(order.due()), "subject", request.get("subject"), "body", request.get("body"),
                "passback_params", request.get("passback_params"))));
        // The order string is signed with a plain MD5 of the key-sorted parameters and carries no
        // sign_type. Alipay's app payment is different: its order string is signed with the
        // merchant's RSA private key, RSA or RSA2, and names that sign_type.
        return Store.ok("alipay_info", query(pay) + "&sign=" + md5(query(pay)));
    }

    /** The cashier's paid-order detail: only an order that the server has seen paid. */
    private Object paidOrder(ShopServer.Request request) {
        Store.Order order = mine(request, id(request.get("orderid")));
        if (order == null || !"2".equals(order.state)) {
            return Store.fail("0", order == null ? "订单不存在" : "订单未支付");
        }
        List<Object> names = new ArrayList<>();
        boolean checkout = order.type.contains("market") || order.type.equals("wrcs2.0") || order.type.equals("ifureego");
        for (Store.Line line : order.lines) {
            names.add(checkout ? line.spmc : ShopServer.map("sptp", image(line.sptp), "spmc", line.spmc,
                    "price", money(line.price), "number", String.valueOf(line.number)));
        }
        Store.Line first = order.lines.isEmpty() ? new Store.Line() : order.lines.get(0);
        Map<String, Object> list = ShopServer.map("id", order.id, "purchaseno", number(order), "time", order.time,
                "name", "group".equals(order.type) ? order.extra.getOrDefault("groupname", first.spmc) : names,
                "cost", money(order.due()), "coupon", money(order.due()), "price", money(order.due()),
                "deliveryfee", money(order.deliveryfee), "shoppingbag", money(order.shoppingbag),
                "shoppingbagnum", String.valueOf(order.shoppingbagnum), "sptp", image(first.sptp),
                "number", String.valueOf(first.number), "memberdetail", ShopServer.map("id", order.id,
                        "py", order.extra.getOrDefault("py", "")), "redbagid", "", "businesslogo", "", "tip", "");
        if ("group".equals(order.type)) {
            list.put("price", money(first.price));
        }
        return Store.ok("list", list);
    }

    /** Pays the user's unpaid order (its server id) with one of the user's cards, when enough is left on it. */
    private synchronized Object cardPay(ShopServer.Request request) {
        Store.Order order = mine(request, request.get("orderid"));
        Store.Card card = null;
        for (Store.Card each : store.cards) {
            if (each.id.equals(request.get("vcardid")) && !each.uid.isEmpty() && each.uid.equals(request.get("uid"))) {
                card = each;
            }
        }
        if (order == null || !"1".equals(order.state) || card == null) {
            return Store.fail("0", order == null || card == null ? "订单或购物卡不存在" : "订单已支付或已取消");
        }
        if (card.money < order.due()) {
            return Store.fail("0", "购物卡余额不足");
        }
        card.money -= order.due();
        order.state = "2";
        return Store.ok();
    }

    // ---- helpers ----

    /** The user's (uid, and tok when posted) order of the id, or null. */
    private Store.Order mine(ShopServer.Request request, String id) {
        Store.User user = store.session(request);
        Store.Order order = store.order(id);
        return user != null && order != null && user.uid.equals(order.uid) ? order : null;
    }

    /** The user's unpaid order named by the cashier's id, after the payment's one-letter mark. */
    private Store.Order unpaid(ShopServer.Request request, String tradeNo) {
        Store.Order order = mine(request, id(tradeNo));
        return order != null && "1".equals(order.state) ? order : null;
    }

    /** The server id at the end of the cashier's order id: its kind's prefix, or a shop id and "-", come first. */
    private static String id(String cashierId) {
        return cashierId.replaceAll("^.*?(\\d+)$", "$1");
    }

    private static String condition(Store.Order order) {
        if ("4".equals(order.state)) {
            return "已取消";
        }
        if ("1".equals(order.state)) {
            return "待付款";
        }
        String mold = moldType(order);
        if (!"2".equals(order.usestate) && !"自由购".equals(mold)) {
            return "新服务团购".equals(mold) ? "待使用" : "自由取".equals(mold) || "上门自提".equals(order.distributiontype) ? "待取货" : "待收货";
        }
        return "2".equals(order.pjstate) ? "待评价" : "已完成";
    }

    private static String moldType(Store.Order order) {
        if (!order.moldtype.isEmpty()) {
            return order.moldtype;
        }
        if ("group".equals(order.type)) {
            return "2".equals(order.extra.get("grouptype")) ? "新服务团购" : "新零售团购";
        }
        if (order.type.contains("market") || "wrcs2.0".equals(order.type)) {
            return "自由购";
        }
        return "上门自提".equals(order.distributiontype) ? "自由取" : "自由送";
    }

    /** 1 self-run retail, 2 a shop's (third-party) retail, 3 group buy: the type of refunds and buying again. */
    private static String businessType(Store.Order order) {
        return "thirdgoods".equals(order.type) ? "2" : "group".equals(order.type) ? "3" : "1";
    }

    /** A refund may be asked for a paid order not yet received, unless it was a self-checkout. */
    private static boolean refundable(Store.Order order) {
        String condition = condition(order);
        return "1".equals(order.tkstate) && ("待取货".equals(condition) || "待收货".equals(condition) || "待使用".equals(condition));
    }

    private static String number(Store.Order order) {
        if (order.extra.containsKey("settlementno") || order.extra.containsKey("purchaseno")) {
            return order.extra.getOrDefault("settlementno", order.extra.get("purchaseno"));
        }
        return order.time.replaceAll("\\D", "").substring(0, 8) + String.format(Locale.ROOT, "%06d", Integer.parseInt(order.id));
    }

    private static String image(String sptp) {
        return sptp.split(",")[0];
    }

    static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    private static String query(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        params.forEach((key, value) -> query.append(query.length() == 0 ? "" : "&").append(key).append('=').append(value));
        return query.toString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
