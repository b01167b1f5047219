/*
 * The shop-server stand-in's events (the catalogue's events, with who signed up for each) and the invite
 * line of the app's recommend page (the user's phone number).
 */
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class EventActions {

    private final Store store;
    /** The uids signed up for each event id (none here: the check-in stops at the face service's licence). */
    final Map<String, List<String>> signups = new ConcurrentHashMap<>();

    private EventActions(Store store) {
        this.store = store;
    }

    static void register(Store store, Map<String, ShopServer.Action> actions) {
        EventActions events = new EventActions(store);
        actions.put("app_main_attend_meeting", events::events);
        actions.put("app_main_meeting_detail", events::event);
        actions.put("app_user_get_mob", events::mobile);
    }

    /** An event as SignupBean reads it, with how many signed up and the user's name to sign up with. */
    private JsonObject withSignups(JsonObject event, Store.User user) {
        JsonObject bean = event.deepCopy();
        bean.addProperty("signnumber", String.valueOf(signedUp(event).size()));
        bean.addProperty("joinname", user == null ? "" : user.nickname);
        bean.addProperty("company", "");
        return bean;
    }

    private List<String> signedUp(JsonObject event) {
        return signups.computeIfAbsent(event.get("id").getAsString(), id -> new CopyOnWriteArrayList<>());
    }

    /** SignupFragment: type 2 all events, type 1 the events the user signed up for. */
    private Object events(ShopServer.Request request) {
        Store.User user = store.session(request);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : store.list("events")) {
            JsonObject event = element.getAsJsonObject();
            if (!"1".equals(request.get("type")) || user != null && signedUp(event).contains(user.uid)) {
                list.add(withSignups(event, user));
            }
        }
        return Store.ok("list", list);
    }

    /** SignupAdapter: one event, for SignupDetailActivity. */
    private Object event(ShopServer.Request request) {
        for (JsonElement element : store.list("events")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(request.get("meetingid"))) {
                return Store.ok("list", withSignups(element.getAsJsonObject(), store.session(request)));
            }
        }
        return Store.fail("0", "活动不存在");
    }

    /** RecommendActivity: the phone number that the user invites others with. */
    private Object mobile(ShopServer.Request request) {
        Store.User user = store.session(request);
        return user == null ? Store.fail("0", "请先登录") : Store.ok("mobile", user.mob);
    }
}
