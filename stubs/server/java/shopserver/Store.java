/*
 * The shop-server stand-in's state and actions: users with their tokens and the SMS codes it sent, kept in
 * memory, over the catalogue that it loads at start (catalogue.json beside this program: what no screen of
 * the app creates). Each action answers in the `sta`/`err` envelope with the keys that the app reads.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Store {

    /** A registered user. */
    public static class User {
        public String uid, mob, pwd, tok = "", nickname = "", photo = "", rol = "1";
        /** The profile, the phone OS that the app reports, and the phone number of who invited the user. */
        public String idnumber = "", tel1 = "", email = "", sex = "", cityid = "", os = "", inviter = "";
        /** The merchant information with its review state ("state": 1 none, 2 in review, 3 passed, 4 refused). */
        public final Map<String, Object> merchant = new LinkedHashMap<>();
        /** The six-digit payment password ("" until set) and the balance, which only a top-up adds to. */
        public String paypwd = "";
        public double balance;
        /** The VIP level (the catalogue's memberprice py, "" for none) and the day it ends. */
        public String memberType = "", memberEnd = "";
    }

    /** A shopping card: its owner's uid ("" until bound), what is left on it, and when it can pay (full, state). */
    public static class Card {
        public String id, uid = "", cardnum, cardpwd, business_uid = "", endtime = "", state = "1", usestate = "1", tips = "";
        public double denomination, money, full;
        /** The card order that it was sold in ("" for a card sold elsewhere). */
        public String orderid = "";
    }

    /**
     * An order of any kind in the shared order book. Its type is the cashier's name of the kind: thirdgoods
     * (a shop order), goods (a market order), dpgoods (a DaPeng order), market and dpmarket (self-checkouts),
     * group, and so on. state: 1 unpaid, 2 paid, 4 cancelled; usestate: -1 not sent, 1 sent or ready for pickup,
     * 2 received; pjstate: 2 to review, 1 reviewed; tkstate: 1 no refund asked, 2 asked, 3 refused, 4 refunded.
     */
    public static class Order {
        public String id, type, uid, time, shopid = "", businessUid = "", shopName = "", moldtype = "";
        public String state = "1", usestate = "-1", pjstate = "2", tkstate = "1";
        /** Delivery: name, tel and location; pickup: place; both: timearea and distributiontype (商家自送/上门自提). */
        public String name = "", tel = "", location = "", place = "", timearea = "", distributiontype = "", remarks = "";
        /** The goods total, and what is added to it and taken off it to give what is due. */
        public double total, deliveryfee, shoppingbag, discount;
        public int shoppingbagnum;
        public final List<Line> lines = new ArrayList<>();
        /** What else a kind keeps, such as a group buy's buying_id, groupname, image, code and grouptype. */
        public final Map<String, String> extra = new LinkedHashMap<>();

        /** What the buyer pays: the goods, the delivery fee and the bags, less red packets or cards. */
        public double due() {
            return Math.max(0, total + deliveryfee + shoppingbag * shoppingbagnum - discount);
        }
    }

    /** A red packet given to a user, such as after paying an order. */
    public static class RedPacket {
        public String id, uid, time, businesslogo = "";
        public double money, left;
    }

    /** A delivery address, with the keys that the app's address screens read; ifdefault 1 marks the default. */
    public static class Address {
        public String id, uid, name, sex, tel, province, city, area, areanumber, park, college, dormitory, doorplate,
                address, ifdefault = "0";
    }

    /** One line of goods in an order, with the buyer's review of it. */
    public static class Line {
        public String retailid, spmc, sptp = "", pjscore = "", pjcontent = "";
        public double price;
        public int number;
    }

    final ShopServer server;
    public final JsonObject catalogue;
    public final Map<String, User> usersByMob = new LinkedHashMap<>();
    /** The last SMS code sent to each phone number. */
    public final Map<String, String> smsCodes = new LinkedHashMap<>();
    /** The order book that all order kinds share. */
    public final List<Order> orders = new CopyOnWriteArrayList<>();
    /** The shopping cards, sold or bound. */
    public final List<Card> cards = new CopyOnWriteArrayList<>();
    /** The red packets that users were given; left is what is not yet spent. */
    public final List<RedPacket> redPackets = new CopyOnWriteArrayList<>();
    /** The delivery addresses of all users. */
    public final List<Address> addresses = new CopyOnWriteArrayList<>();
    private final Random random = new Random();
    /** The last uid given out: each user gets a new one, also when a phone is registered again. */
    private int lastUid;
    /** The state of each area's actions on this server, by their class. */
    final Map<Class<?>, Object> areas = new ConcurrentHashMap<>();

    Store(ShopServer server) {
        this.server = server;
        catalogue = JsonParser.parseReader(new InputStreamReader(
                Store.class.getResourceAsStream("/catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> reply = ShopServer.map(keysAndValues);
        reply.put("sta", "1");
        return reply;
    }

    static Map<String, Object> fail(String sta, String err) {
        return ShopServer.map("sta", sta, "err", err);
    }

    JsonArray list(String name) {
        JsonElement element = catalogue.get(name);
        return element == null ? new JsonArray() : element.getAsJsonArray();
    }

    /** The user whose uid and token the app posted, or null. */
    User session(ShopServer.Request request) {
        for (User user : usersByMob.values()) {
            if (user.uid.equals(request.get("uid")) && (request.get("tok").isEmpty() || user.tok.equals(request.get("tok")))) {
                return user;
            }
        }
        return null;
    }

    /** The state of the area's actions on this server. */
    <T> T area(Class<T> type) {
        return type.cast(areas.get(type));
    }

    /** Registers a user, as the register action does, and gives it a session token. */
    public User addUser(String mob, String pwd) {
        User user = new User();
        user.uid = String.valueOf(++lastUid);
        user.mob = mob;
        user.pwd = pwd;
        user.tok = Long.toHexString(random.nextLong());
        usersByMob.put(mob, user);
        return user;
    }

    /** Adds an unpaid order of the type to the book, with the next id and the time now. */
    public synchronized Order addOrder(String type, String uid) {
        Order order = new Order();
        order.id = String.valueOf(orders.size() + 1);
        order.type = type;
        order.uid = uid;
        order.time = new SimpleDateFormat("yyyy-M-d H:mm:ss").format(new Date());
        orders.add(order);
        return order;
    }

    /** The order of the id, or null. */
    public Order order(String id) {
        for (Order order : orders) {
            if (order.id.equals(id)) {
                return order;
            }
        }
        return null;
    }

    /** Sends (prints and keeps) a new six-digit code to the phone number. */
    void sendSms(String mob) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mob, code);
        System.out.println("SMS to " + mob + ": " + code);
    }

    void register(Map<String, ShopServer.Action> actions) {
        // the version check: the app compares the version with its own and prompts when it differs
        actions.put("app_system_version", request -> ok("result", catalogue.get("appVersion")));
        AccountActions.register(this, actions);
        HomeActions.register(this, actions);
        ScanActions.register(this, actions); EventActions.register(this, actions);
        WalletActions.register(this, actions); GroupActions.register(this, actions);
        MarketActions.register(this, actions);
        ShopActions.register(this, actions);
        OrderActions.register(this, actions);
        MerchantActions.register(this, actions);
    }
}
