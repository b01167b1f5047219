/*
 * The shop-server stand-in's account actions: the OS report, logging in with a password, an SMS code or a
 * QQ/WeChat openid (binding a phone on first use), registering with an invite code, the agreement page,
 * resetting and changing the password, the seller home, and the profile with its avatar upload. Users and
 * SMS codes are the Store's; which openid is bound to which phone is kept here.
 */
package shopserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AccountActions {

    private final Store store;
    /** The phone number that each QQ/WeChat openid is bound to. */
    private final Map<String, String> openids = new HashMap<>();
    /** Phone numbers that passed the code check but are bound to another openid: phone to the new openid. */
    private final Map<String, String> rebinds = new HashMap<>();

    private AccountActions(Store store) {
        this.store = store;
    }

    static void register(Store store, Map<String, ShopServer.Action> actions) {
        AccountActions account = new AccountActions(store);
        actions.put("app_user_phone", account::reportOs);
        actions.put("app_login", account::login);
        actions.put("app_sms_return_login", account::sendToUser);
        actions.put("app_pwd_login", account::smsLogin);
        actions.put("app_login_other", account::otherLogin);
        actions.put("app_sms_return_other", request -> {
            store.sendSms(request.get("mob"));
            return Store.ok();
        });
        actions.put("app_tie_other", account::bind);
        actions.put("app_tie_other_update", account::rebind);
        actions.put("app_sms_ver_code", account::sendRegisterCode);
        actions.put("app_register_v2", account::register);
        actions.put("app_agreement", request -> "<html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body>"
                + "<h3>用户协议</h3><p>注册即表示您同意按本平台的规则购物、付款和收货，并对自己账号下的操作负责。</p>"
                + "<p>我们只为提供服务使用您的手机号和资料，不向他人出售。</p></body></html>");
        actions.put("app_sms_return_code", account::sendToUser);
        actions.put("app_reset_pwd", account::resetPassword);
        actions.put("app_password", account::changePassword);
        actions.put("app_biz_home_page", account::sellerHome);
        actions.put("app_user_get", account::profile);
        actions.put("app_upload", account::upload);
        actions.put("app_user_edit", account::editProfile);
    }

    /** The login reply that the app's AnalLogin.getLoginVo reads. */
    private static Map<String, Object> loggedIn(Store.User user) {
        return Store.ok("tok", user.tok, "uid", user.uid, "rol", user.rol,
                "user", ShopServer.map("nickname", user.nickname, "photo", user.photo));
    }

    /** Whether the code is the one last sent to the phone; a right code is used up. */
    private boolean takeCode(ShopServer.Request request) {
        String code = request.get("code");
        if (code.isEmpty() || !code.equals(store.smsCodes.get(request.get("mob")))) {
            return false;
        }
        store.smsCodes.remove(request.get("mob"));
        return true;
    }

    private Object reportOs(ShopServer.Request request) {
        Store.User user = store.session(request);
        if (user == null) {
            return Store.fail("0", "请先登录");
        }
        user.os = request.get("phone");
        return Store.ok();
    }

    private Object login(ShopServer.Request request) {
        Store.User user = store.usersByMob.get(request.get("mob"));
        if (user == null) {
            return Store.fail("0", "该手机号未注册");
        }
        if (!user.pwd.equals(request.get("pwd"))) {
            return Store.fail("0", "密码错误");
        }
        return loggedIn(user);
    }

    /** Sends a code to a registered phone (SMS login, password reset). */
    private Object sendToUser(ShopServer.Request request) {
        if (!store.usersByMob.containsKey(request.get("mob"))) {
            return Store.fail("0", "该手机号未注册");
        }
        store.sendSms(request.get("mob"));
        return Store.ok();
    }

    private Object smsLogin(ShopServer.Request request) {
        Store.User user = store.usersByMob.get(request.get("mob"));
        if (user == null) {
            return Store.fail("0", "该手机号未注册");
        }
        if (!takeCode(request)) {
            return Store.fail("0", "验证码错误");
        }
        return loggedIn(user);
    }

    private Object otherLogin(ShopServer.Request request) {
        String mob = openids.get(request.get("openid"));
        if (request.get("openid").isEmpty() || mob == null) {
            return Store.fail("101", "未绑定手机号");
        }
        return loggedIn(store.usersByMob.get(mob));
    }

    /** Binds the openid to the phone, registering the phone when it is new; 4 when the phone has another openid. */
    private Object bind(ShopServer.Request request) {
        String openid = request.get("openid");
        String mob = request.get("mob");
        if (openid.isEmpty()) {
            return Store.fail("0", "授权信息无效");
        }
        if (!takeCode(request)) {
            return Store.fail("0", "验证码错误");
        }
        for (Map.Entry<String, String> bound : openids.entrySet()) {
            if (bound.getValue().equals(mob) && !bound.getKey().equals(openid)) {
                rebinds.put(mob, openid);
                return Store.fail("4", "该手机号已绑定其他账号");
            }
        }
        Store.User user = store.usersByMob.get(mob);
        if (user == null) {
            user = store.addUser(mob, "");
        }
        openids.put(openid, mob);
        return loggedIn(user);
    }

    /** Moves the phone from its old openid to the new one, after the code was checked by bind. */
    private Object rebind(ShopServer.Request request) {
        String mob = request.get("mob");
        String openid = request.get("openid");
        if (openid.isEmpty() || !openid.equals(rebinds.get(mob))) {
            return Store.fail("0", "请先验证手机号");
        }
        rebinds.remove(mob);
        openids.values().removeIf(mob::equals);
        openids.put(openid, mob);
        return loggedIn(store.usersByMob.get(mob));
    }

    /** Sends a code to a new phone; registering checks it. */
    private Object sendRegisterCode(ShopServer.Request request) {
        if (store.usersByMob.containsKey(request.get("mob"))) {
            return Store.fail("0", "该手机号已注册");
        }
        store.sendSms(request.get("mob"));
        return Store.ok();
    }

    private Object register(ShopServer.Request request) {
        String mob = request.get("mob");
        String inviter = request.get("yqm");
        if (store.usersByMob.containsKey(mob)) {
            return Store.fail("0", "该手机号已注册");
        }
        if (request.get("pwd").length() < 6) {
            return Store.fail("0", "密码至少6位");
        }
        if (!inviter.isEmpty() && !store.usersByMob.containsKey(inviter)) {
            return Store.fail("0", "邀请码不存在");
        }
        if (!takeCode(request)) {
            return Store.fail("0", "验证码错误");
        }
        Store.User user = store.addUser(mob, request.get("pwd"));
        user.inviter = inviter;
        return loggedIn(user);
    }

    private Object resetPassword(ShopServer.Request request) {
        Store.User user = store.usersByMob.get(request.get("mob"));
        if (user == null) {
            return Store.fail("0", "该手机号未注册");
        }
        if (!takeCode(request)) {
            return Store.fail("0", "验证码错误");
        }
        user.pwd = request.get("pwd");
        return Store.ok();
    }

    private Object changePassword(ShopServer.Request request) {
        Store.User user = store.session(request);
        if (user == null) {
            return Store.fail("0", "请先登录");
        }
        if (!user.mob.equals(request.get("mob"))) {
            return Store.fail("0", "手机号与当前账号不符");
        }
        if (!user.pwd.equals(request.get("pwdo"))) {
            return Store.fail("0", "原密码错误");
        }
        user.pwd = request.get("pwd");
        return Store.ok();
    }

    /** The seller home: the merchant's review state and kind, and its information once it has any. */
    private Object sellerHome(ShopServer.Request request) {
        Store.User user = store.session(request);
        if (user == null) {
            return Store.fail("0", "请先登录");
        }
        Map<String, Object> merchant = new LinkedHashMap<>(ShopServer.map("state", "1", "grouptype", "",
                "ifmarket", "0", "shopid", "", "identity", "", "businesstype", ""));
        merchant.putAll(user.merchant);
        return Store.ok("user", merchant);
    }

    private Object profile(ShopServer.Request request) {
        Store.User user = store.session(request);
        if (user == null) {
            return Store.fail("0", "请先登录");
        }
        return Store.ok("user", ShopServer.map("idnumber", user.idnumber, "photo", user.photo, "tel1", user.tel1,
                "nickname", user.nickname, "email", user.email, "sex", user.sex, "cityid", user.cityid));
    }

    /** Keeps each uploaded picture and answers with the list of their paths. */
    private Object upload(ShopServer.Request request) {
        // some screens (group reviews, merchant information) upload without uid and token
        List<String> paths = new ArrayList<>();
        for (byte[] file : request.files.values()) {
            paths.add(store.server.keepUpload(file, ".jpg"));
        }
        return paths;
    }

    private Object editProfile(ShopServer.Request request) {
        Store.User user = store.session(request);
        if (user == null) {
            return Store.fail("0", "请先登录");
        }
        user.nickname = request.get("nickname");
        if (request.fields.containsKey("photo")) {
            user.photo = request.get("photo");
        }
        user.cityid = request.get("cityID");
        user.email = request.get("email");
        user.sex = request.get("sex");
        user.tel1 = request.get("tel1");
        user.idnumber = request.get("IDnumber");
        return Store.ok();
    }
}
