/*
 * The shop-server stand-in's buyer home: the page that the app shows at start, built from the catalogue's
 * home content (banners, news, business types), its goods and services on sale, the group buys on offer
 * and the shops.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class HomeActions {

    /** How many goods, services and group-buy pairs the home page lists. */
    private static final int ROW = 6;

    private final Store store;

    private HomeActions(Store store) {
        this.store = store;
    }

    static void register(Store store, Map<String, ShopServer.Action> actions) {
        HomeActions home = new HomeActions(store);
        actions.put("app_rol_change_b2c_201903", home::buyerHome);
    }

    /** The buyer home that NewHomeFragment.setCHome reads through AnalLogin. */
    private Object buyerHome(ShopServer.Request request) {
        JsonObject page = store.catalogue.getAsJsonObject("home").deepCopy();
        page.addProperty("sta", "1");
        page.add("homeretails", bestSelling("1"));
        page.add("retailx", bestSelling("2"));
        // the goods and the services rows are shown in pairs, one of each at the same index
        JsonArray goods = groupBuysOnOffer(store, "1");
        JsonArray services = groupBuysOnOffer(store, "2");
        int pairs = Math.min(ROW, Math.min(goods.size(), services.size()));
        page.add("buyingsgoods", first(goods, pairs));
        page.add("buyingsservice", first(services, pairs));
        page.add("microshops", store.list("shops"));
        return page.toString();
    }

    /** Goods ("1") or services ("2") of the open shops that are in stock, the best-selling first. */
    private JsonArray bestSelling(String type) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : store.list("goods")) {
            JsonObject goods = element.getAsJsonObject();
            if (type.equals(goods.get("type").getAsString()) && goods.get("stock").getAsInt() > 0
                    && isOpen(goods.get("shopid").getAsString())) {
                found.add(goods);
            }
        }
        found.sort(Comparator.comparingInt((JsonObject goods) -> goods.get("spxl").getAsInt()).reversed());
        JsonArray list = new JsonArray();
        found.stream().limit(ROW).forEach(list::add);
        return list;
    }

    /** Group buys of goods ("1"), services ("2") or both ("") whose end has not passed and that have stock left. */
    static JsonArray groupBuysOnOffer(Store store, String type) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        JsonArray list = new JsonArray();
        for (JsonElement element : store.list("groupBuys")) {
            JsonObject group = element.getAsJsonObject();
            if ((type.isEmpty() || type.equals(group.get("type").getAsString()))
                    && group.get("endtime").getAsString().compareTo(now) > 0 && group.get("stock").getAsInt() > 0) {
                list.add(group);
            }
        }
        return list;
    }

    private boolean isOpen(String shopId) {
        for (JsonElement shop : store.list("shops")) {
            if (shopId.equals(shop.getAsJsonObject().get("id").getAsString())) {
                return "1".equals(shop.getAsJsonObject().get("ifopen").getAsString());
            }
        }
        return false;
    }

    private static JsonArray first(JsonArray array, int count) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < count; i++) {
            list.add(array.get(i));
        }
        return list;
    }
}
