/*
 * Robolectric tests that drive the account screens against the test server's Store. Each test
 * builds activities, types into fields by view id, taps views and idles the main looper. Work that
 * waits on a server reply is then polled through Starts helpers until a toast, a dialog, a
 * finishing activity or a Store change appears. Results are checked both in Store users and in
 * PreferenceConfig. The store is shared, so every test uses its own phone number, puts back any
 * catalogue edit in finally, and has the sign-in property cleared after it.
 */
package com.evdevan.makerspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evdevan.makerspace.activity.BindTellAct;
import com.evdevan.makerspace.activity.ChangeInfoActivity;
import com.evdevan.makerspace.activity.ChangePasswordActivity;
import com.evdevan.makerspace.activity.FindPwdAct;
import com.evdevan.makerspace.activity.LoginAct;
import com.evdevan.makerspace.activity.MainActivity;
import com.evdevan.makerspace.activity.PersonInfoActivity;
import com.evdevan.makerspace.activity.RegisterAct;
import com.evdevan.makerspace.activity.SetActivity;
import com.evdevan.makerspace.activity.WebActivity;
import com.evdevan.makerspace.activity.shop.fragment.MainMineFragment;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shopserver.Store;

/** Keeping the app current, logging in, registering, passwords, settings, buyer/seller mode and the profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Passed to every Starts wait call in this class.
     */
    private static final long WAIT = 10000;

    /**
     * Tests add users to this store and read back sent SMS codes and saved user fields from it.
     */
    private final Store store = TestServer.get().store;
    /**
     * Reads the same preferences the screens write, such as uid, token and client state.
     */
    private final PreferenceConfig prefs = new PreferenceConfig(RuntimeEnvironment.getApplication());

    @After
    public void forgetTheSignInAccount() {
        // The third-party login tests set this property to choose the account the sign-in buttons
        // receive; clearing it keeps one test's account out of the next.
        System.clearProperty("makerspace.signin.account");
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work the click posted to the main thread, so checks that need no server
        // reply, such as the empty-field toasts, can be asserted right after the tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a profile row, types the value on the edit screen that it opens, saves it and hands the result back. */
    private static void editField(PersonInfoActivity person, int row, String value) {
        tap(person, row);
        // This pops the intent the row started; building ChangeInfoActivity from it gives the edit
        // screen the same extras.
        Intent edit = shadowOf(person).getNextStartedActivity();
        ChangeInfoActivity change = Robolectric.buildActivity(ChangeInfoActivity.class, edit).setup().get();
        type(change, R.id.et_info, value);
        change.tv_right.performClick();
        // Delivers the edit screen's result intent as RESULT_OK, as if the user had returned from
        // it.
        shadowOf(person).receiveResult(edit, Activity.RESULT_OK, shadowOf(change).getResultIntent());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void awaitToast(String toast) {
        // Used for toasts that only appear after a server reply.
        Starts.await("toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()), WAIT);
    }

    /** Asks for a code on the screen, lets the reply arrive and types the code that the SMS gateway stand-in sent. */
    private void typeSentCode(Activity activity, String mob, int codeButton, int codeField) {
        // Removing any older code means the wait below can only pass on the code sent by this tap.
        store.smsCodes.remove(mob);
        tap(activity, codeButton);
        // It also waits for the latest dialog to close, so the screen has handled the reply before
        // the code is typed.
        Starts.await("SMS to " + mob, () -> store.smsCodes.containsKey(mob) && !ShadowDialog.getLatestDialog().isShowing(), WAIT);
        type(activity, codeField, store.smsCodes.get(mob));
    }

    /** BindTellAct as the login screens open it for an openid, with the phone typed and its code sent. */
    private BindTellAct bindScreen(String openid, String mob) {
        // The openid goes in the "ID" extra, which is where
        // aFirstQqLoginBindsAPhoneAndTheNextLogsInAtOnce finds it on the intent from the login
        // screen.
        BindTellAct bind = Robolectric.buildActivity(BindTellAct.class,
                new Intent(RuntimeEnvironment.getApplication(), BindTellAct.class).putExtra("ID", openid)).setup().get();
        type(bind, R.id.ed_tel_bind, mob);
        typeSentCode(bind, mob, R.id.tv_code_bind, R.id.ed_code_bind);
        return bind;
    }

    /**
     * The other dialogs are android.support.v7 AlertDialogs, found through ShadowDialog.
     */
    private static AlertDialog awaitDialog() {
        Starts.await("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), WAIT);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The update prompt is a framework android.app.AlertDialog, so it is found through
     * ShadowAlertDialog.
     */
    private static android.app.AlertDialog awaitUpdatePrompt() {
        Starts.await("update prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), WAIT);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aNewerVersionIsOfferedAtMostOnceADayAndTheOsIsReported() {
        Store.User user = Starts.signIn(RuntimeEnvironment.getApplication(), "13800000201");
        JsonObject version = store.catalogue.getAsJsonObject("appVersion");
        // A deep copy survives the edits below, so the finally block can put back the published
        // version.
        JsonObject published = version.deepCopy();
        try {
            version.addProperty("version", "1.0.1");
            version.addProperty("content", "修复了下单的问题");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Advances the looper clock by two seconds so that work posted with a delay up to then
            // runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            android.app.AlertDialog prompt = awaitUpdatePrompt();
            assertEquals("修复了下单的问题", shadowOf(prompt).getMessage().toString());
            assertTrue(shadowOf(prompt).isCancelable());
            // The version check also reports the OS; it is stored as "0" on the user.
            Starts.await("OS report", () -> "0".equals(user.os), WAIT);

            // Declining the prompt records the time of the offer in the preferences.
            prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(prefs.getUpdateTime() > 0);

            // Resetting clears the old prompt, so any prompt shown by the second check would be
            // found.
            ShadowAlertDialog.reset();
            main.getAppVersion();
            // This waits for the request dialog to close, which means the reply was handled; no
            // prompt follows within the same day.
            Starts.await("version reply", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing(), WAIT);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            store.catalogue.add("appVersion", published);
        }
    }

    @Test
    public void aRequiredUpdateCannotBeDismissed() {
        JsonObject published = store.catalogue.getAsJsonObject("appVersion").deepCopy();
        try {
            store.catalogue.getAsJsonObject("appVersion").addProperty("version", "1.1.0");
            // With bz set to "1", the update is required and the prompt cannot be cancelled.
            store.catalogue.getAsJsonObject("appVersion").addProperty("bz", "1");
            Robolectric.buildActivity(MainActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertFalse(shadowOf(awaitUpdatePrompt()).isCancelable());
        } finally {
            store.catalogue.add("appVersion", published);
        }
    }

    @Test
    public void logInWithPhoneAndPassword() {
        Store.User user = store.addUser("13800000301", "secret1");
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        type(login, R.id.ed_tell_newLogin, "13800000301");
        type(login, R.id.ed_pwd_newLogin, "secret1");
        tap(login, R.id.tv_save_pwdLogin);
        Starts.await("login", login::isFinishing, WAIT);
        // A successful login saves the user's uid and token.
        assertEquals(user.uid, prefs.getUid());
        assertEquals(user.tok, prefs.getToken());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        store.addUser("13800000302", "secret1");
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        // With both fields empty, the phone-number toast shows at once, without a request.
        tap(login, R.id.tv_save_pwdLogin);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.ed_tell_newLogin, "13800000302");
        type(login, R.id.ed_pwd_newLogin, "secret2");
        tap(login, R.id.tv_save_pwdLogin);
        awaitToast("密码错误");
        assertFalse(login.isFinishing());
        // The password field still holds the wrong password; only the number changes, to one that
        // has no account.
        type(login, R.id.ed_tell_newLogin, "13800000399");
        tap(login, R.id.tv_save_pwdLogin);
        awaitToast("该手机号未注册");
    }

    @Test
    public void logInWithAnSmsCode() {
        Store.User user = store.addUser("13800000401", "secret1");
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        ((TabLayout) login.findViewById(R.id.tab_login)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        type(login, R.id.ed_tel_codeLogin, "13800000401");
        typeSentCode(login, "13800000401", R.id.tv_code_codeLogin, R.id.ed_code_codeLogin);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        tap(login, R.id.tv_save_codeLogin);
        Starts.await("login", login::isFinishing, WAIT);
        assertEquals(user.tok, prefs.getToken());
        // The server removes a code once it is used.
        assertFalse("a code is used once", store.smsCodes.containsKey("13800000401"));
    }

    @Test
    public void aWrongCodeIsRefused() {
        store.addUser("13800000402", "secret1");
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        type(login, R.id.ed_tel_codeLogin, "13800000402");
        tap(login, R.id.tv_save_codeLogin);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        typeSentCode(login, "13800000402", R.id.tv_code_codeLogin, R.id.ed_code_codeLogin);
        // The "x" prefix makes the code wrong whatever digits were sent.
        type(login, R.id.ed_code_codeLogin, "x" + store.smsCodes.get("13800000402"));
        tap(login, R.id.tv_save_codeLogin);
        awaitToast("验证码错误");
        assertFalse(login.isFinishing());
    }

    @Test
    public void aFirstQqLoginBindsAPhoneAndTheNextLogsInAtOnce() {
        System.setProperty("makerspace.signin.account", "{\"uid\":\"qq-501\",\"name\":\"小明\"}");
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        tap(login, R.id.iv_QQ_newLogin);
        // The first login from this account has no bound phone, so the login screen opens the bind
        // screen.
        Intent next = Starts.awaitNextActivity(login, WAIT);
        assertEquals(BindTellAct.class.getName(), next.getComponent().getClassName());
        assertEquals("qq-501", next.getStringExtra("ID"));

        BindTellAct bind = bindScreen("qq-501", "13800000501");
        tap(bind, R.id.tv_save_bind);
        Starts.await("bound", bind::isFinishing, WAIT);
        Store.User user = store.usersByMob.get("13800000501");
        assertEquals(user.uid, prefs.getUid());
        // Binding finishes the bind screen and the login screen that opened it.
        assertTrue(login.isFinishing());

        // Clearing the token logs the app out; the second tap, now with the openid bound, logs in
        // without binding.
        prefs.setToken("");
        LoginAct again = Robolectric.buildActivity(LoginAct.class).setup().get();
        tap(again, R.id.iv_QQ_codeLogin);
        Starts.await("login", again::isFinishing, WAIT);
        assertEquals(user.tok, prefs.getToken());
    }

    @Test
    public void aPhoneOfAnotherAccountMovesToTheNewOneAfterConfirming() {
        BindTellAct first = bindScreen("qq-502", "13800000502");
        tap(first, R.id.tv_save_bind);
        Starts.await("bound", first::isFinishing, WAIT);

        BindTellAct bind = bindScreen("wx-502", "13800000502");
        tap(bind, R.id.tv_save_bind);
        // The first dialog's custom bind view asks to move the phone, and the second dialog
        // confirms the move.
        awaitDialog().findViewById(R.id.tv_bind_dialogBind).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("绑定成功");
        assertTrue(bind.isFinishing());

        // WeChat (the openid) now logs in; QQ has to bind a phone again.
        System.setProperty("makerspace.signin.account", "{\"uid\":\"qq-502\",\"openid\":\"wx-502\"}");
        // The iv_weChat_codeLogin button now logs in as the account that took over the phone,
        // while iv_QQ_codeLogin goes to binding again.
        prefs.setToken("");
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        tap(login, R.id.iv_weChat_codeLogin);
        Starts.await("login", login::isFinishing, WAIT);
        assertEquals(store.usersByMob.get("13800000502").tok, prefs.getToken());
        LoginAct qq = Robolectric.buildActivity(LoginAct.class).setup().get();
        tap(qq, R.id.iv_QQ_codeLogin);
        assertEquals(BindTellAct.class.getName(), Starts.awaitNextActivity(qq, WAIT).getComponent().getClassName());
    }

    @Test
    public void weChatNeedsItsAppAndAWrongCodeBindsNothing() {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        tap(login, R.id.iv_weChat_newLogin);
        // No such client app is installed under Robolectric, so the tap only shows a toast.
        assertEquals("您还未安装微信客户端，无法使用微信登陆!", ShadowToast.getTextOfLatestToast());

        BindTellAct bind = bindScreen("qq-503", "13800000503");
        // Picks a code that differs from the one sent: if "000000" was sent, "111111" is typed,
        // otherwise "000000".
        type(bind, R.id.ed_code_bind, "000000".equals(store.smsCodes.get("13800000503")) ? "111111" : "000000");
        tap(bind, R.id.tv_save_bind);
        Starts.await("reply", () -> !ShadowDialog.getLatestDialog().isShowing(), WAIT);
        assertFalse(bind.isFinishing());
        // A failed bind creates no user for the number.
        assertNull(store.usersByMob.get("13800000503"));
    }

    @Test
    public void registerWithAnSmsCodeAndAnInviteCodeAfterReadingTheAgreement() throws Exception {
        store.addUser("13800000600", "secret1");
        RegisterAct register = Robolectric.buildActivity(RegisterAct.class).setup().get();
        tap(register, R.id.agreeTxt);
        Intent agreement = shadowOf(register).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, agreement).setup().get();
        // The agreement screen loads a URL ending in the agreement action; the same path fetched
        // from the server must contain the agreement title.
        String url = shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("a=app_agreement"));
        assertTrue(new String(new java.net.URL(TestServer.get().address() + "/index.php?g=user&m=public&a=app_agreement")
                .openStream().readAllBytes(), "UTF-8").contains("用户协议"));

        type(register, R.id.ed_tell_register, "13800000601");
        typeSentCode(register, "13800000601", R.id.tv_sendCode_register, R.id.ed_code_register);
        type(register, R.id.ed_pwd_register, "abc123");
        // The invite code is the inviting user's phone number, and it is saved as the new user's
        // inviter.
        type(register, R.id.ed_invite_register, "13800000600");
        tap(register, R.id.regBtn);
        Intent next = Starts.awaitNextActivity(register, WAIT);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Store.User user = store.usersByMob.get("13800000601");
        assertEquals("13800000600", user.inviter);
        assertEquals(user.tok, prefs.getToken());
        // A new user starts in client state "1", which switchToSellerModeAndBack shows to be buyer
        // mode.
        assertEquals("1", prefs.getClientState());
    }

    @Test
    public void aWrongCodeOrAnUnknownInviteCodeIsRefused() {
        RegisterAct register = Robolectric.buildActivity(RegisterAct.class).setup().get();
        type(register, R.id.ed_tell_register, "13800000602");
        typeSentCode(register, "13800000602", R.id.tv_sendCode_register, R.id.ed_code_register);
        // The code sent is read back from the field so it can be typed again after the wrong try.
        String code = text(register, R.id.ed_code_register);
        type(register, R.id.ed_pwd_register, "abc123");
        type(register, R.id.ed_code_register, "000000".equals(code) ? "111111" : "000000");
        tap(register, R.id.regBtn);
        awaitToast("验证码错误");
        type(register, R.id.ed_code_register, code);
        type(register, R.id.ed_invite_register, "13800000699");
        tap(register, R.id.regBtn);
        awaitToast("邀请码不存在");
        assertNull(store.usersByMob.get("13800000602"));
    }

    @Test
    public void resetAForgottenPassword() {
        Store.User user = store.addUser("13800000701", "old111");
        FindPwdAct find = Robolectric.buildActivity(FindPwdAct.class).setup().get();
        type(find, R.id.ed_tel_findPwd, "13800000701");
        typeSentCode(find, "13800000701", R.id.tv_code_findPwd, R.id.ed_code_findPwd);
        type(find, R.id.ed_pwd_findPwd, "new222");
        tap(find, R.id.tv_save_findPwd);
        Starts.await("reset", find::isFinishing, WAIT);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("new222", user.pwd);
    }

    @Test
    public void aMissingOrWrongCodeKeepsThePassword() {
        Store.User user = store.addUser("13800000702", "old111");
        FindPwdAct find = Robolectric.buildActivity(FindPwdAct.class).setup().get();
        type(find, R.id.ed_tel_findPwd, "13800000702");
        type(find, R.id.ed_pwd_findPwd, "new222");
        tap(find, R.id.tv_save_findPwd);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // Any typed code that was never sent is refused, and the password stays as it was.
        type(find, R.id.ed_code_findPwd, "12345");
        tap(find, R.id.tv_save_findPwd);
        awaitToast("验证码错误");
        assertEquals("old111", user.pwd);
    }

    @Test
    public void changeThePasswordInTheSettingsAndLogOut() {
        Store.User user = Starts.signIn(RuntimeEnvironment.getApplication(), "13800000801");
        MainActivity main = Starts.openMine();
        // MainMineFragment.fragment holds the fragment Starts.openMine showed; tapping its
        // settings row starts SetActivity.
        MainMineFragment.fragment.getView().findViewById(R.id.rr_set).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SetActivity.class.getName(), settings.getComponent().getClassName());

        SetActivity set = Robolectric.buildActivity(SetActivity.class, settings).setup().get();
        tap(set, R.id.rr_change_password);
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class,
                shadowOf(set).getNextStartedActivity()).setup().get();
        type(change, R.id.et_phone_num, "13800000801");
        // Starts.signIn users have the password 123456, as aShortNewOrWrongOldPasswordIsRefused
        // checks.
        type(change, R.id.et_old_password, "123456");
        type(change, R.id.et_new_password, "654321");
        tap(change, R.id.bt_save);
        Starts.await("changed", change::isFinishing, WAIT);
        assertEquals("654321", user.pwd);

        tap(set, R.id.tv_logout);
        // Confirming logout empties uid and token, opens LoginAct and finishes the settings
        // screen.
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", prefs.getUid());
        assertEquals("", prefs.getToken());
        assertEquals(LoginAct.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        assertTrue(set.isFinishing());
    }

    @Test
    public void aShortNewOrWrongOldPasswordIsRefused() {
        Store.User user = Starts.signIn(RuntimeEnvironment.getApplication(), "13800000802");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.et_phone_num, "13800000802");
        type(change, R.id.et_old_password, "123456");
        // Three characters are below the 6-12 range, so the check fails before any request.
        type(change, R.id.et_new_password, "654");
        tap(change, R.id.bt_save);
        assertEquals("新密码需为6-12位", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_old_password, "111111");
        type(change, R.id.et_new_password, "654321");
        tap(change, R.id.bt_save);
        awaitToast("原密码错误");
        assertEquals("123456", user.pwd);
    }

    @Test
    public void switchToSellerModeAndBack() {
        Store.User user = Starts.signIn(RuntimeEnvironment.getApplication(), "13800000901");
        // With merchant state "2", the switch goes to seller mode; that mode stores state "2" and
        // market "0".
        user.merchant.put("state", "2");
        Starts.openMine();
        MainMineFragment mine = MainMineFragment.fragment;
        assertEquals("切换到卖家模式", mine.tv_client.getText().toString());
        mine.getView().findViewById(R.id.rr_client).performClick();
        Starts.await("seller mode", () -> "2".equals(prefs.getClientState()), WAIT);
        assertEquals("切换到买家模式", mine.tv_client.getText().toString());
        assertEquals("2", prefs.getState());
        assertEquals("0", prefs.getMarket());

        mine.getView().findViewById(R.id.rr_client).performClick();
        Starts.await("buyer mode", () -> "1".equals(prefs.getClientState()), WAIT);
        assertEquals("切换到卖家模式", mine.tv_client.getText().toString());
    }

    @Test
    public void editTheProfileWithANewAvatar() throws Exception {
        Store.User user = Starts.signIn(RuntimeEnvironment.getApplication(), "13800001001");
        user.nickname = "老王";
        user.tel1 = "13900001001";
        Store.Card card = new Store.Card();
        // One card owned by the user makes the header show a count of one card.
        card.id = card.cardnum = card.cardpwd = "6200001001";
        card.uid = user.uid;
        store.cards.add(card);
        MainActivity main = Starts.openMine();
        View mine = MainMineFragment.fragment.getView();
        List<String> header = new ArrayList<>();
        for (int id : new int[]{R.id.tv_nickname, R.id.tv_member_name, R.id.tv_card_number, R.id.tv_gopay}) {
            header.add(((TextView) mine.findViewById(id)).getText().toString());
        }
        assertEquals(Arrays.asList("老王", "普通会员", "1张", "IFuree会员 去开通"), header);
        mine.findViewById(R.id.iv_icon).performClick();
        PersonInfoActivity person = Robolectric.buildActivity(PersonInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Starts.await("profile", () -> "老王".equals(text(person, R.id.tv_nike_name)), WAIT);
        // The profile shows tel1 with its middle four digits masked.
        assertEquals("139****1001", text(person, R.id.tv_phone));

        // tv_right is tapped before the fields are edited and again to save them.
        person.tv_right.performClick();
        editField(person, R.id.rr_nike_name, "小王");
        editField(person, R.id.rr_idcard_num, "110101199001011234");

        tap(person, R.id.rr_icon);
        Intent pick = shadowOf(person).getNextStartedActivity();
        File picture = new File(person.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a 40×40 PNG into the cache directory as the picked image.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.setPath(picture.getPath());
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // Returns the picture in the form ImagePicker results take: its result code plus a list of
        // ImageItem.
        shadowOf(person).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        // The upload's dialog closing means the upload reply has been handled.
        Starts.await("avatar upload", () -> !ShadowDialog.getLatestDialog().isShowing(), WAIT);

        person.tv_right.performClick();
        Starts.await("saved", () -> "修改用户信息成功！".equals(ShadowToast.getTextOfLatestToast()), WAIT);
        assertEquals("小王", user.nickname);
        assertEquals("13900001001", user.tel1);
        assertEquals("110101199001011234", user.idnumber);
        assertTrue(user.photo, user.photo.endsWith(".jpg"));
        assertTrue(new java.net.URL("http://" + user.photo).openStream().readAllBytes().length > 0);

        person.tv_right.performClick();
        // After two more taps and a save, the ID number stays unchanged.
        person.tv_right.performClick();
        Starts.await("saved again", () -> !ShadowDialog.getLatestDialog().isShowing(), WAIT);
        assertEquals("110101199001011234", user.idnumber);
    }

    @Test
    public void aLongNicknameOrABadEmailIsRefused() {
        ChangeInfoActivity nickname = Robolectric.buildActivity(ChangeInfoActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ChangeInfoActivity.class).putExtra("TITLE", "昵称")).setup().get();
        // Eleven characters, one over the ten-character limit.
        type(nickname, R.id.et_info, "一二三四五六七八九十一");
        nickname.tv_right.performClick();
        assertEquals("昵称不能超过10个字", ShadowToast.getTextOfLatestToast());
        ChangeInfoActivity email = Robolectric.buildActivity(ChangeInfoActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ChangeInfoActivity.class).putExtra("TITLE", "邮箱")).setup().get();
        // Has no domain after the @, so the format check fails.
        type(email, R.id.et_info, "wang@");
        email.tv_right.performClick();
        assertEquals("您输入的邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        // Neither screen finishes after a refused value.
        assertFalse(nickname.isFinishing() || email.isFinishing());
    }
}
