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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class Store {

    /** A registered user. */
    public static class User {
        public String uid, mob, pwd, tok = "", nickname = "", photo = "", rol = "1";
    }

    final ShopServer server;
    final JsonObject catalogue;
    public final Map<String, User> usersByMob = new LinkedHashMap<>();
    /** The last SMS code sent to each phone number. */
    public final Map<String, String> smsCodes = new LinkedHashMap<>();
    private final Random random = new Random();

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

    /** Registers a user, as the register action does, and gives it a session token. */
    public User addUser(String mob, String pwd) {
        User user = new User();
        user.uid = String.valueOf(usersByMob.size() + 1);
        user.mob = mob;
        user.pwd = pwd;
        user.tok = Long.toHexString(random.nextLong());
        usersByMob.put(mob, user);
        return user;
    }

    /** Sends (prints and keeps) a new six-digit code to the phone number. */
    String sendSms(String mob) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mob, code);
        System.out.println("SMS to " + mob + ": " + code);
        return code;
    }

    void register(Map<String, ShopServer.Action> actions) {
        // the version check: the app compares the version with its own and prompts when it differs
        actions.put("app_system_version", request -> ok("result", catalogue.get("appVersion")));
        // the OS report: kept on the user
        actions.put("app_user_phone", request -> ok());
    }
}
