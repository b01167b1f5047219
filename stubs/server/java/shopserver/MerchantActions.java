/*
 * The shop-server stand-in's merchant actions: applying as a merchant or editing its information (which puts it
 * under review again), the code tables of those forms, the merchant's incoming orders from the shared order book
 * (listing, filtering by campus, cancelling, delivering one or a batch, confirming receipt, agreeing to refunds),
 * redeeming group-buy coupon codes, market staff handing over self-checkout goods, publishing and editing group
 * buys, and the settlement of group-buy income with its withdrawal. The group buys that merchants publish and
 * the orders whose income is being withdrawn are kept here.
 */
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MerchantActions {

    private static final int PAGE = 10;
    /** The fields of the merchant form that app_biz_edit keeps, and that app_biz_get gives back. */
    public static final List<String> FORM = Arrays.asList("dpxc", "dpxq", "businesslicense", "dpsy", "taxrc", "qtzjtp",
            "name", "nickname", "name1", "tel1", "tel2", "merchanttype", "abbreviation", "businessrange", "mainbusiness",
            "starttime", "endtime", "place", "placedetail", "accountname", "bank", "bankaccount", "accountnumber",
            "legalperson", "business", "yyzzzch", "swdjh", "type", "position1", "position2", "info", "remarks", "grouptype");
    /** The fields of the group-buy form. */
    private static final List<String> GROUP = Arrays.asList("groupname", "groupintroduce", "groupdetails", "groupprice",
            "retailprice", "starttime", "endtime", "reminder", "remarks", "stock", "type", "activity", "deliveryfee",
            "startingprice", "refund", "deposit", "image", "reservation", "rule", "notice", "number");

    /**
     * The group buys that merchants published, with their id, business_uid (the merchant's shop) and, as the form
     * sets none, a member price of the group price.
     */
    public static final List<Map<String, String>> groups = new CopyOnWriteArrayList<>();
    /** The ids of the group orders whose income a withdrawal asked for. */
    public static final Set<String> settling = Collections.synchronizedSet(new HashSet<>());

    private final Store store;

    private MerchantActions(Store store) {
        this.store = store;
    }

    static void register(Store store, Map<String, ShopServer.Action> actions) {
        MerchantActions merchant = new MerchantActions(store);
        actions.put("app_user_type", request -> Store.ok("result", store.list("merchantTypes")));
        actions.put("app_main_groupbuying_type", request -> Store.ok("result", store.list("groupBuyTypes")));
        actions.put("app_main_groupbuying_refund", request -> Store.ok("result", store.list("groupRefundTypes")));
        actions.put("app_main_bank", request -> Store.ok("result", store.list("banks")));
        actions.put("app_main_training_school_v3", request -> Store.ok("result", store.list("campuses")));
        actions.put("app_biz_get", merchant::info);
        actions.put("app_biz_edit", merchant::editInfo);
        actions.put("app_main_selfsupport", merchant::selfSupport);
        actions.put("app_main_order_list_b_v3", merchant::orders);
        actions.put("app_main_retail_orderb_cancel", merchant::cancel);
        actions.put("app_wstore_retail_delivery_information", request -> merchant.deliver(request, request.get("settlement_id")));
        actions.put("app_retail_delivery_information", request -> merchant.deliver(request, request.get("settlement_id")));
        actions.put("app_purchase_delivery_information", request -> merchant.deliver(request, request.get("purchase_id")));
        actions.put("app_main_confirmation_delivery", merchant::deliverAll);
        actions.put("app_main_confirm_receipt", merchant::receive);
        actions.put("app_main_b_agree_refund", merchant::agreeRefund);
        actions.put("app_buying_exchange_content", merchant::coupon);
        actions.put("app_buying_exchange_code", merchant::redeem);
        for (String type : new String[]{"market", "dpmarket"}) {
            String name = "app_" + ("market".equals(type) ? "" : "dp_") + "unmanned_supermarket_order_detail";
            ShopServer.Action buyers = actions.get(name);
            actions.put(name, request -> merchant.checkout(request, type, buyers));
        }
        ShopServer.Action refundDetail = actions.get("app_main_refund_detail");
        actions.put("app_main_refund_detail", request -> merchant.refundDetail(request, refundDetail));
        actions.put("app_unmanned_supermarket_order_confirm", request -> merchant.handOver(request, "market"));
        actions.put("app_dp_unmanned_supermarket_order_confirm", request -> merchant.handOver(request, "dpmarket"));
        actions.put("app_unmanned_supermarket_order_list_b", request -> merchant.handedOver(request, "market"));
        actions.put("app_dp_unmanned_supermarket_order_list_b", request -> merchant.handedOver(request, "dpmarket"));
        actions.put("app_group_buying_add_v2", merchant::publish);
        actions.put("app_group_buying_edit_v2", merchant::editGroup);
        actions.put("app_withdrawals_time_list", merchant::income);
        actions.put("app_withdrawals_time", merchant::withdraw);
    }

    // ---- merchant information ----

    /** PersonInfoBean: the merchant form as it was sent, with its review state (1 while none was sent). */
    private Object info(ShopServer.Request request) {
        Store.User user = store.session(request);
        if (user == null) {
            return Store.fail("0", "请先登录");
        }
        Map<String, Object> info = new LinkedHashMap<>();
        for (String field : FORM) {
            info.put(field, "");
        }
        info.put("state", "1");
        info.putAll(user.merchant);
        return Store.ok("user", info);
    }

    /** Keeps the merchant form and puts the merchant under review; the platform passes or refuses it. */
    private synchronized Object editInfo(ShopServer.Request request) {
        Store.User user = store.session(request);
        if (user == null) {
            return Store.fail("0", "请先登录");
        }
        if ("2".equals(user.merchant.get("state"))) {
            return Store.fail("0", "商家信息正在审核中");
        }
        String type = request.get("type");
        List<String> required = new ArrayList<>(Arrays.asList("abbreviation", "name", "name1", "tel1", "tel2", "place",
                "placedetail", "accountname", "bank", "bankaccount", "accountnumber", "dpsy", "info"));
        if ("3".equals(type)) {
            required.addAll(Arrays.asList("legalperson", "business", "yyzzzch", "businesslicense"));
        } else if (!"2".equals(type)) {
            return Store.fail("0", "请选择商家类型");
        }
        for (String field : required) {
            if (request.get(field).trim().isEmpty()) {
                return Store.fail("0", "请填写完整的商家信息");
            }
        }
        for (String field : FORM) {
            if (request.fields.containsKey(field)) {
                user.merchant.put(field, request.get(field));
            }
        }
        user.merchant.put("businesstype", type);
        user.merchant.put("businessscope", new ArrayList<>());
        user.merchant.put("state", "2");
        return Store.ok();
    }

    /** MainMineFragment: whether the merchant runs its own delivery (1) or not (2), before publishing a group buy. */
    private Object selfSupport(ShopServer.Request request) {
        Store.User user = user(request.get("uid"));
        if (user == null || !"3".equals(user.merchant.get("state"))) {
            return Store.fail("0", "商家尚未通过审核");
        }
        return Store.ok("selfsupport", "1".equals(user.merchant.get("selfsupport")) ? "1" : "2");
    }

    // ---- incoming orders ----

    /**
     * BNewOrdersListFragment: the merchant's orders in the state of the tab ("" all, 1 to pay, 3 to pick up,
     * 2 to deliver, 7 delivered, 6 done, 5 cancelled, 8 refunds), delivered to the campus and dormitory when
     * they are given; retail orders in list1, group orders in list2, self-checkouts in list3.
     */
    private Object orders(ShopServer.Request request) {
        Store.User user = user(request.get("uid"));
        List<Map<String, Object>> list1 = new ArrayList<>(), list2 = new ArrayList<>(), list3 = new ArrayList<>();
        for (Store.Order order : store.orders) {
            if (!owns(user, order) || !order.location.contains(request.get("college"))
                    || !order.location.contains(request.get("dormitory")) || !inTab(order, request.get("type"))) {
                continue;
            }
            Map<String, Object> row = row(order);
            (group(order) ? list2 : checkout(order) ? list3 : list1).add(row);
        }
        return Store.ok("list1", list1, "list2", list2, "list3", list3);
    }

    private static boolean inTab(Store.Order order, String tab) {
        String condition = condition(order);
        switch (tab) {
            case "1": return "待付款".equals(condition);
            case "2": return "待发货".equals(condition);
            case "3": return "待取货".equals(condition);
            case "5": return "已取消".equals(condition);
            case "6": return "已完成".equals(condition);
            case "7": return "已发货".equals(condition);
            case "8": return !"1".equals(order.tkstate);
            default: return true;
        }
    }

    /** A row of the merchant's order list, with what its detail screen and its printed receipt read. */
    private Map<String, Object> row(Store.Order order) {
        Store.User buyer = user(order.uid);
        List<Map<String, Object>> detail = new ArrayList<>();
        int number = 0;
        for (Store.Line line : order.lines) {
            detail.add(ShopServer.map("sptp", line.sptp, "spmc", line.spmc, "price", money(line.price),
                    "number", String.valueOf(line.number)));
            number += line.number;
        }
        Map<String, Object> row = ShopServer.map("id", order.id, "settlementno", number(order), "purchaseno", number(order),
                "detail", detail, "total", money(order.total), "time", order.time, "state", order.state,
                "usestate", order.usestate, "pjstate", order.pjstate, "tkstate", order.tkstate, "condition", condition(order),
                "mold", group(order) ? "团购" : "thirdgoods".equals(order.type) ? "第三方零售" : "自营零售",
                "moldtype", moldtype(order), "businesstype", group(order) ? "3" : "2", "business_uid", order.businessUid,
                "uid", order.uid, "user_id", order.uid, "photo", buyer == null ? "" : buyer.photo,
                "nickname", buyer == null ? "" : buyer.nickname, "mobile", buyer == null ? "" : buyer.mob,
                "name", order.name, "tel", order.tel, "location", order.location, "businessplace", order.place,
                "abbreviation", order.shopName, "distributiontype", order.distributiontype, "timearea", order.timearea,
                "remarks", order.remarks, "bz", order.remarks, "deliveryfee", money(order.deliveryfee),
                "shoppingbag", money(order.shoppingbag), "shoppingbagnum", String.valueOf(order.shoppingbagnum));
        row.put("image", order.extra.getOrDefault("image", ""));
        row.put("groupname", order.extra.getOrDefault("groupname", ""));
        row.put("groupprice", order.lines.isEmpty() ? money(order.total) : money(order.lines.get(0).price));
        row.put("number", String.valueOf(number));
        return row;
    }

    private static boolean group(Store.Order order) {
        return "group".equals(order.type);
    }

    private static boolean checkout(Store.Order order) {
        return order.type.endsWith("market");
    }

    private static String moldtype(Store.Order order) {
        if (!order.moldtype.isEmpty()) {
            return order.moldtype;
        } else if (group(order)) {
            return "2".equals(order.extra.get("type")) ? "新服务团购" : "新零售团购";
        } else if (checkout(order)) {
            return "自由购";
        }
        return "上门自提".equals(order.distributiontype) ? "自由取" : "自由送";
    }

    /** What the merchant's list shows of the order's state. */
    private static String condition(Store.Order order) {
        if ("1".equals(order.state)) {
            return "待付款";
        } else if ("4".equals(order.state)) {
            return "已取消";
        } else if ("2".equals(order.usestate)) {
            return "已完成";
        }
        String moldtype = moldtype(order);
        boolean pickup = "自由取".equals(moldtype) || "自由购".equals(moldtype) || "新服务团购".equals(moldtype)
                || "上门自提".equals(order.distributiontype);
        return pickup ? "待取货" : "1".equals(order.usestate) ? "已发货" : "待发货";
    }

    /** Whether the order was placed at the merchant's shop. */
    private static boolean owns(Store.User user, Store.Order order) {
        return user != null && !order.businessUid.isEmpty() && order.businessUid.equals(user.merchant.get("shopid"));
    }

    /** The merchant's order of the id, or null. */
    private Store.Order own(ShopServer.Request request, String id) {
        Store.Order order = store.order(id);
        return order != null && owns(user(request.get("uid")), order) ? order : null;
    }

    private synchronized Object cancel(ShopServer.Request request) {
        Store.Order order = own(request, request.get("orderid"));
        if (order == null) {
            return Store.fail("0", "订单不存在");
        }
        if (!"1".equals(order.state)) {
            return Store.fail("0", "订单已支付或已取消，无法取消");
        }
        order.state = "4";
        return Store.ok();
    }

    private static boolean deliverable(Store.Order order) {
        return order != null && "2".equals(order.state) && "-1".equals(order.usestate) && !"2".equals(order.tkstate)
                && !checkout(order);
    }

    private synchronized Object deliver(ShopServer.Request request, String id) {
        Store.Order order = own(request, id);
        if (!deliverable(order)) {
            return Store.fail("0", order == null ? "订单不存在" : "该订单不能发货");
        }
        order.usestate = "1";
        return Store.ok();
    }

    /** NewOrdersFragment: delivers each "type|orderid" of the parameter, or none of them when one cannot be. */
    private synchronized Object deliverAll(ShopServer.Request request) {
        List<Store.Order> batch = new ArrayList<>();
        for (String item : request.get("parameter").split(",")) {
            Store.Order order = own(request, item.substring(item.indexOf('|') + 1));
            if (!deliverable(order)) {
                return Store.fail("0", item.isEmpty() ? "请选择要发货的订单" : "订单" + item + "不能发货");
            }
            batch.add(order);
        }
        for (Store.Order order : batch) {
            order.usestate = "1";
        }
        return Store.ok();
    }

    private synchronized Object receive(ShopServer.Request request) {
        Store.Order order = own(request, request.get("orderid"));
        if (order == null || !"2".equals(order.state) || "2".equals(order.usestate) || "2".equals(order.tkstate)) {
            return Store.fail("0", order == null ? "订单不存在" : "该订单不能确认收货");
        }
        order.usestate = "2";
        return Store.ok();
    }

    /**
     * The merchant agrees to the refund that the buyer asked for: what the refund asks for, the amount paid less
     * the delivery fee of an order that was delivered, goes back to the buyer's balance.
     */
    private synchronized Object agreeRefund(ShopServer.Request request) {
        Store.Order order = own(request, request.get("orderid"));
        if (order == null || !"2".equals(order.tkstate)) {
            return Store.fail("0", order == null ? "订单不存在" : "该订单没有待处理的退款");
        }
        order.tkstate = "4";
        Store.User buyer = user(order.uid);
        if (buyer != null) {
            buyer.balance += order.due() - (order.location.isEmpty() ? 0 : order.deliveryfee);
        }
        return Store.ok();
    }

    /** BackMoneyDetailActivity from the merchant's list: the refund as the buyer who asked for it sees it. */
    private Object refundDetail(ShopServer.Request request, ShopServer.Action buyers) {
        Store.Order order = own(request, request.get("orderid"));
        Store.User buyer = order == null ? null : user(order.uid);
        if (buyer == null || buyers == null) {
            return buyers == null ? Store.fail("0", "没有退款申请") : buyers.handle(request);
        }
        ShopServer.Request asBuyer = new ShopServer.Request();
        asBuyer.fields.putAll(request.fields);
        asBuyer.fields.put("uid", buyer.uid);
        asBuyer.fields.put("tok", buyer.tok);
        return buyers.handle(asBuyer);
    }

    // ---- group-buy coupons ----

    /** The merchant's paid, unused group order of the coupon code, or null. */
    private Store.Order couponOrder(ShopServer.Request request) {
        Store.User user = store.session(request);
        String code = request.get("code").trim();
        for (Store.Order order : store.orders) {
            if (!code.isEmpty() && group(order) && code.equals(order.extra.get("code")) && owns(user, order)) {
                return order;
            }
        }
        return null;
    }

    private static String couponError(Store.Order order) {
        if (order == null) {
            return "券号不存在";
        } else if (!"2".equals(order.state) || "4".equals(order.tkstate)) {
            return "该券未支付或已退款";
        } else if ("2".equals(order.usestate)) {
            return "该券已使用";
        }
        return "2".equals(order.tkstate) ? "该券正在申请退款" : null;
    }

    /** GroupCouponVo: the group buy and the buyer of the coupon. */
    private Object coupon(ShopServer.Request request) {
        Store.Order order = couponOrder(request);
        String error = couponError(order);
        if (error != null) {
            return Store.fail("0", error);
        }
        Store.User buyer = user(order.uid);
        Map<String, String> group = groupBuy(order.extra.get("buying_id"));
        return Store.ok("groupbuying", ShopServer.map("groupname", order.extra.getOrDefault("groupname", group.get("groupname")),
                "groupprice", order.lines.isEmpty() ? group.get("groupprice") : money(order.lines.get(0).price),
                "retailprice", group.get("retailprice")),
                "userc", ShopServer.map("nickname", buyer == null ? "" : buyer.nickname, "mobile", buyer == null ? "" : buyer.mob));
    }

    private synchronized Object redeem(ShopServer.Request request) {
        Store.Order order = couponOrder(request);
        String error = couponError(order);
        if (error != null) {
            return Store.fail("0", error);
        }
        order.usestate = "2";
        return Store.ok();
    }

    // ---- self-checkout hand-over ----

    /**
     * The staff member of the market that the self-checkout order was made in, or null: shop id 0 is the campus
     * market's staff, any other the DaPeng store's of that id.
     */
    private Store.User staff(ShopServer.Request request, Store.Order order) {
        Store.User user = user(request.get("uid"));
        Object shopid = user == null ? null : user.merchant.get("shopid");
        boolean ofMarket = user != null && "1".equals(user.merchant.get("ifmarket")) && "3".equals(user.merchant.get("state"))
                && ("market".equals(order.type) ? "0".equals(shopid) : order.shopid.equals(shopid));
        return ofMarket ? user : null;
    }

    /**
     * BScanFreeOrderDetail and its DaPeng twin: the self-checkout order that the exit QR code names, as the market
     * staff sees it; the buyer's own look at it goes on to the buyers' action where there is one.
     */
    private Object checkout(ShopServer.Request request, String type, ShopServer.Action buyers) {
        Store.Order order = store.order(request.get("checkoutid"));
        boolean staff = order != null && type.equals(order.type) && staff(request, order) != null;
        if (!staff && (buyers != null || order == null || !order.uid.equals(request.get("uid")))) {
            return buyers != null ? buyers.handle(request) : Store.fail("0", "订单不存在");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Line line : order.lines) {
            list.add(ShopServer.map("number", String.valueOf(line.number), "price", money(line.price),
                    "spnr", ShopServer.map("sptm", barcode(order, line), "sptp", line.sptp, "spmc", line.spmc)));
        }
        return Store.ok("checkout", ShopServer.map("id", order.id, "settlementno", number(order), "time", order.time,
                "state", order.state, "usestate", order.usestate, "total", money(order.total), "list", list,
                "shoppingbag", money(order.shoppingbag), "shoppingbagnum", String.valueOf(order.shoppingbagnum),
                "shoppingbagsize", order.extra.getOrDefault("shoppingbagsize", "")));
    }

    /** The bar code of the line's goods, from the market's goods in the catalogue. */
    private String barcode(Store.Order order, Store.Line line) {
        for (JsonElement market : store.list("dpMarkets")) {
            for (JsonElement goods : market.getAsJsonObject().getAsJsonArray("goods")) {
                JsonObject item = goods.getAsJsonObject();
                if (line.retailid.equals(string(item, "id")) && order.shopid.equals(string(market.getAsJsonObject(), "shopid"))) {
                    return string(item, "sptm");
                }
            }
        }
        return line.retailid;
    }

    private synchronized Object handOver(ShopServer.Request request, String type) {
        Store.Order order = store.order(request.get("orderid"));
        if (order == null || !type.equals(order.type) || staff(request, order) == null) {
            return Store.fail("0", "订单不存在");
        } else if (!"2".equals(order.state)) {
            return Store.fail("0", "订单未支付");
        } else if ("2".equals(order.usestate)) {
            return Store.fail("0", "二维码已使用");
        }
        order.usestate = "2";
        order.extra.put("handedby", request.get("uid"));
        return Store.ok();
    }

    /** MarketRetailVo: the self-checkout orders whose goods the staff member handed over, the newest first. */
    private Object handedOver(ShopServer.Request request, String type) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Order order : store.orders) {
            if (type.equals(order.type) && !request.get("uid").isEmpty() && request.get("uid").equals(order.extra.get("handedby"))) {
                List<Map<String, Object>> detail = new ArrayList<>();
                for (Store.Line line : order.lines) {
                    detail.add(ShopServer.map("id", line.retailid, "settlementid", order.id, "retailid", line.retailid,
                            "price", money(line.price), "spmc", line.spmc, "sptp", line.sptp, "number", String.valueOf(line.number)));
                }
                list.add(0, ShopServer.map("id", order.id, "settlementno", number(order), "time", order.time,
                        "state", order.state, "usestate", order.usestate, "total", money(order.total), "shopid", order.shopid,
                        "moldtype", "自由购", "detail", detail));
            }
        }
        int page = Math.max(1, request.get("page").isEmpty() ? 1 : Integer.parseInt(request.get("page")));
        int from = Math.min(list.size(), (page - 1) * PAGE);
        return Store.ok("list", list.subList(from, Math.min(list.size(), from + PAGE)));
    }

    // ---- group buys ----

    /** The published or catalogue group buy of the id, or an empty one. */
    private Map<String, String> groupBuy(String id) {
        for (Map<String, String> group : groups) {
            if (group.get("id").equals(id)) {
                return group;
            }
        }
        Map<String, String> found = new LinkedHashMap<>();
        for (JsonElement element : store.list("groupBuys")) {
            if (string(element.getAsJsonObject(), "id").equals(id)) {
                for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                    found.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
        return found;
    }

    /** The first fault of the group-buy form, or null. */
    private static String groupError(ShopServer.Request request) {
        if (request.get("groupname").trim().isEmpty() || request.get("groupdetails").trim().isEmpty()) {
            return "团购名称和详情不能为空";
        }
        try {
            if (Double.parseDouble(request.get("groupprice")) <= 0 || Double.parseDouble(request.get("retailprice")) <= 0) {
                return "价格必须大于0";
            }
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
            if (!day.parse(request.get("starttime")).before(day.parse(request.get("endtime")))) {
                return "结束时间不能在开始时间之前";
            }
        } catch (NumberFormatException | ParseException e) {
            return "价格或时间格式有误";
        }
        if (!"1".equals(request.get("refund")) && !"2".equals(request.get("refund"))) {
            return "请选择退款类型";
        }
        return null;
    }

    private synchronized Object publish(ShopServer.Request request) {
        Store.User user = store.session(request);
        if (user == null || !"3".equals(user.merchant.get("state"))) {
            return Store.fail("0", "商家尚未通过审核");
        }
        String type = String.valueOf(user.merchant.get("grouptype"));
        if (!type.equals(request.get("type")) || !"1".equals(type) && !"2".equals(type)) {
            return Store.fail("0", "没有发布团购权限");
        }
        String error = groupError(request);
        if (error != null) {
            return Store.fail("0", error);
        }
        Map<String, String> group = new LinkedHashMap<>();
        group.put("id", "g" + (groups.size() + 1));
        group.put("business_uid", String.valueOf(user.merchant.get("shopid")));
        group.put("abbreviation", String.valueOf(user.merchant.getOrDefault("abbreviation", "")));
        group.put("assessment", "0");
        for (String field : GROUP) {
            group.put(field, request.get(field));
        }
        group.put("vipprice", group.get("groupprice"));
        groups.add(group);
        return Store.ok();
    }

    private synchronized Object editGroup(ShopServer.Request request) {
        Store.User user = store.session(request);
        Map<String, String> group = groupBuy(request.get("buyingid"));
        if (user == null || !groups.contains(group) || !group.get("business_uid").equals(user.merchant.get("shopid"))) {
            return Store.fail("0", "团购不存在");
        }
        String error = groupError(request);
        if (error != null) {
            return Store.fail("0", error);
        }
        for (String field : GROUP) {
            if (!"type".equals(field)) {
                group.put(field, request.get(field));
            }
        }
        group.put("vipprice", group.get("groupprice"));
        return Store.ok();
    }

    // ---- settlement ----

    /** The settlement stage of a group order: 1 paid but not used, 2 used, 3 its withdrawal asked for, else 0. */
    private static int stage(Store.Order order) {
        if (!group(order) || !"2".equals(order.state) || "4".equals(order.tkstate)) {
            return 0;
        } else if (settling.contains(order.id)) {
            return 3;
        }
        return "2".equals(order.usestate) ? 2 : 1;
    }

    /** The merchant's group orders in the stage. */
    private List<Store.Order> inStage(Store.User user, int stage) {
        List<Store.Order> found = new ArrayList<>();
        for (Store.Order order : store.orders) {
            if (owns(user, order) && stage(order) == stage) {
                found.add(order);
            }
        }
        return found;
    }

    /** SettlmentFragment: the merchant's group-buy income in the stage (dqstate), a row per group buy. */
    private Object income(ShopServer.Request request) {
        Store.User user = store.session(request);
        if (user == null) {
            return Store.fail("0", "请先登录");
        }
        double total = 0;
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        List<Store.Order> orders = inStage(user, Integer.parseInt("0" + request.get("dqstate").replaceAll("\\D", "")));
        for (Store.Order order : orders) {
            String id = order.extra.getOrDefault("buying_id", "");
            Map<String, String> group = groupBuy(id);
            Map<String, Object> row = rows.computeIfAbsent(id, key -> ShopServer.map("buying_id", key,
                    "groupname", order.extra.getOrDefault("groupname", group.getOrDefault("groupname", "")),
                    "image", order.extra.getOrDefault("image", group.getOrDefault("image", "")),
                    "endtime", group.getOrDefault("endtime", ""), "cost", 0.0));
            row.put("cost", (Double) row.get("cost") + order.due());
            total += order.due();
        }
        List<Map<String, Object>> list = new ArrayList<>(rows.values());
        for (Map<String, Object> row : list) {
            row.put("cost", money((Double) row.get("cost")));
        }
        int page = Math.max(1, request.get("page").isEmpty() ? 1 : Integer.parseInt(request.get("page")));
        int from = Math.min(list.size(), (page - 1) * PAGE);
        return Store.ok("totalcost", money(total), "count", String.valueOf(orders.size()),
                "list", list.subList(from, Math.min(list.size(), from + PAGE)));
    }

    /** MoneySettlementActivity: asks to withdraw all the settleable income, whose total the app sends back. */
    private synchronized Object withdraw(ShopServer.Request request) {
        Store.User user = store.session(request);
        if (user == null) {
            return Store.fail("0", "请先登录");
        }
        List<Store.Order> orders = inStage(user, 2);
        double total = 0;
        for (Store.Order order : orders) {
            total += order.due();
        }
        if (!"2".equals(request.get("dqstate")) || orders.isEmpty()) {
            return Store.fail("0", "没有可结算的收入");
        } else if (!money(total).equals(money(Double.parseDouble("0" + request.get("totalamount").replaceAll("[^\\d.]", ""))))) {
            return Store.fail("0", "结算金额有误");
        }
        for (Store.Order order : orders) {
            settling.add(order.id);
        }
        return Store.ok();
    }

    // ---- helpers ----

    private Store.User user(String uid) {
        for (Store.User user : store.usersByMob.values()) {
            if (user.uid.equals(uid)) {
                return user;
            }
        }
        return null;
    }

    /** The order number: the order's date and its id, or the number the buyers' side gave it. */
    private static String number(Store.Order order) {
        return order.extra.getOrDefault("settlementno",
                order.time.replaceAll("\\D", "").substring(0, 8) + String.format(Locale.ROOT, "%06d", Integer.parseInt(order.id)));
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }
}
