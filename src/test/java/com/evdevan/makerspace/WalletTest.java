/*
 * Drives the app's wallet screens under Robolectric against the in-process shop server that
 * TestServer starts, then checks both what the screens show and what that server's Store holds.
 * Each test signs in its own mobile number, seeds the Store directly with red packets, cards,
 * orders or addresses, and opens screens with open(). It acts on them with tap, type and touch,
 * and waits with Starts.await until the main looper and the network have produced the expected
 * state. Robolectric records a started screen but does not run it, so each test takes the recorded
 * Intent from the shadow and builds the next activity from it. Results travel back by hand through
 * receiveResult.
 */
package com.evdevan.makerspace;

import static com.evdevan.makerspace.GroupTest.awaitDialog;
import static com.evdevan.makerspace.GroupTest.awaitToast;
import static com.evdevan.makerspace.GroupTest.enterPassword;
import static com.evdevan.makerspace.GroupTest.items;
import static com.evdevan.makerspace.GroupTest.tap;
import static com.evdevan.makerspace.GroupTest.text;
import static com.evdevan.makerspace.GroupTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.evdevan.makerspace.activity.AddAddressActivity;
import com.evdevan.makerspace.activity.BindShopCartActivity;
import com.evdevan.makerspace.activity.CardShopCartActivity;
import com.evdevan.makerspace.activity.CardShopDetailActivity;
import com.evdevan.makerspace.activity.CardShopOrdersActivity;
import com.evdevan.makerspace.activity.ChangeMoneyPasword;
import com.evdevan.makerspace.activity.CreateCardShopActivity;
import com.evdevan.makerspace.activity.ForgotGetMoneyPasswordActivity;
import com.evdevan.makerspace.activity.GoldIngotListAct;
import com.evdevan.makerspace.activity.MainActivity;
import com.evdevan.makerspace.activity.MyCardListActivity;
import com.evdevan.makerspace.activity.MyGoldIngotAct;
import com.evdevan.makerspace.activity.MyMoneyActivity;
import com.evdevan.makerspace.activity.RechargeActivity;
import com.evdevan.makerspace.activity.RedPackListActivity;
import com.evdevan.makerspace.activity.SetMoneyPasswordActivity;
import com.evdevan.makerspace.activity.ShowCardPasswrodActivity;
import com.evdevan.makerspace.activity.shop.VipActivity;
import com.evdevan.makerspace.market.activity.AddressListActivity;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import shopserver.Store;
import shopserver.WalletActions;

/** VIP, the wallet and red packets, the payment password, shopping cards, top-ups and addresses. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * TestServer.get() also sets the makerspace.server property. This field is initialised when
     * the test instance is created, before any test method runs, so every screen a test opens
     * already points at this store.
     */
    private final Store store = TestServer.get().store;

    /**
     * Writes the new user's uid and token into the application's PreferenceConfig, so any screen
     * opened afterwards starts as that user.
     */
    private static Store.User signIn(String mob) {
        return Starts.signIn(RuntimeEnvironment.getApplication(), mob);
    }

    /**
     * Sets the text directly, with no key events. A view under that id that is not an EditText
     * fails with a ClassCastException.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * setup() takes the activity through create, start and resume to visible, so views are
     * inflated and any load it starts on resume is already under way.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Every view of the id under the root, laid out first. */
    private static List<View> all(View root, int id) {
        // Every visited view, root and children alike, is laid out at these bounds before it is
        // searched, so a list that fills its rows during layout has them as children here.
        root.layout(0, 0, 720, 2560);
        // The order is depth first with each view before its children. A root that itself carries
        // the id is element 0, and the result is empty when nothing matches.
        List<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    /** A finger's tap on the view, as the touch screen hands it to the window. */
    private static void touch(View view) {
        // The tap lands on the view's centre in window coordinates. For example, a view at x 240
        // with width 240 is tapped at x 360, and the event passes through the window's own touch
        // handling rather than a listener call.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp, so the press has no length and cannot reach a
        // long-press timeout.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        // Advancing the main looper's clock by a second runs what the two events posted, including
        // anything posted with a delay of up to a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The amount travels as the float extra data, and a missing extra reads as 0. The comparison
     * allows a difference of 0.001, so 288f must arrive as about 288.
     */
    private static void assertCashier(Intent cashier, String orderid, String type, float money) {
        assertEquals(WXPayEntryActivity.class.getName(), cashier.getComponent().getClassName());
        assertEquals(orderid, cashier.getStringExtra("orderid"));
        assertEquals(type, cashier.getStringExtra("type"));
        assertEquals(money, cashier.getFloatExtra("data", 0), 0.001f);
    }

    /**
     * Returns the matching order that comes last in store.orders, or null when none matches. Other
     * tests in this class share the store and may leave orders of the same type behind.
     */
    private Store.Order lastOrder(String type) {
        Store.Order last = null;
        for (Store.Order order : store.orders) {
            if (type.equals(order.type)) {
                last = order;
            }
        }
        return last;
    }

    /**
     * The VIP list is expected to show two offers, and the second carries the open button.
     * Clicking it must create an order in state "1" and pass that order's id, prefixed with VIP,
     * to the cashier. The user's memberType stays empty because nothing has been paid.
     */
    @Test
    public void buyingTheVipMembershipHandsAnUnpaidOrderToTheCashier() {
        Store.User user = signIn("13800000321");
        MainActivity main = open(MainActivity.class, new Intent());
        tap(main, R.id.iv_remand);
        Intent page = Starts.awaitNextActivity(main, 10000);
        VipActivity vip = open(VipActivity.class, page);
        View list = vip.findViewById(R.id.rv_vip);
        assertTrue(texts(list).contains("普通用户"));
        List<View> offers = all(list, R.id.tv_openvip);
        assertEquals(2, offers.size());
        assertEquals("我要开通", ((android.widget.TextView) offers.get(1)).getText().toString());

        offers.get(1).performClick();
        Intent cashier = Starts.awaitNextActivity(vip, 10000);
        Store.Order order = lastOrder("vip");
        assertCashier(cashier, "VIP" + order.id, "vip", 288f);
        assertEquals(user.uid, order.uid);
        assertEquals("1", order.state);
        assertEquals("", user.memberType);
    }

    @Test
    public void seeMyWalletAndRedPackets() {
        Store.User user = signIn("13800000331");
        // Two packets of 5 and 3.5 add up to 8.5, which the wallet must show as ￥8.50 once its
        // load returns.
        GroupTest.redPacket(store, user, 5);
        GroupTest.redPacket(store, user, 3.5);
        MyMoneyActivity wallet = open(MyMoneyActivity.class, new Intent());
        Starts.await("red packets", () -> "￥8.50".equals(text(wallet, R.id.tv_redpack)), 10000);

        tap(wallet, R.id.rr_redpack);
        // The list opens from the intent the wallet recorded for the tap. Of the two packets, the
        // 3.5 one must appear as ￥3.50.
        RedPackListActivity packets = open(RedPackListActivity.class, shadowOf(wallet).getNextStartedActivity());
        Starts.await("list", () -> items(packets, R.id.swipe_target) == 2, 10000);
        assertTrue(texts(packets.findViewById(R.id.swipe_target)).contains("￥3.50"));
    }

    @Test
    public void setAndThenChangeThePaymentPassword() {
        Store.User user = signIn("13800000341");
        MyMoneyActivity wallet = open(MyMoneyActivity.class, new Intent());
        tap(wallet, R.id.rr_pay_password);
        Intent first = Starts.awaitNextActivity(wallet, 10000);
        assertEquals("1", first.getStringExtra("type"));
        SetMoneyPasswordActivity set = open(SetMoneyPasswordActivity.class, first);
        type(set, R.id.et_password, "123456");
        // 123465 differs from 123456, so the first save must be refused before the matching retry
        // succeeds.
        type(set, R.id.et_password_again, "123465");
        tap(set, R.id.bt_save);
        awaitToast("两次输入的密码不一致");
        type(set, R.id.et_password_again, "123456");
        tap(set, R.id.bt_save);
        awaitToast("设置支付密码成功");
        assertEquals("123456", user.paypwd);

        tap(wallet, R.id.rr_pay_password);
        Intent change = Starts.awaitNextActivity(wallet, 10000);
        ChangeMoneyPasword changer = open(ChangeMoneyPasword.class, change);
        type(changer, R.id.et_phone_num, user.mob);
        // The old password is wrong at first, so the change fails and user.paypwd stays 123456.
        // With the right one it becomes 654321.
        type(changer, R.id.et_old_password, "111111");
        type(changer, R.id.et_new_password, "654321");
        tap(changer, R.id.bt_save);
        awaitToast("修改支付密码失败");
        type(changer, R.id.et_old_password, "123456");
        tap(changer, R.id.bt_save);
        awaitToast("修改支付密码成功");
        assertEquals("654321", user.paypwd);
    }

    @Test
    public void recoverThePaymentPasswordWithAnSmsCode() {
        Store.User user = signIn("13800000342");
        user.paypwd = "123456";
        ForgotGetMoneyPasswordActivity forgot = open(ForgotGetMoneyPasswordActivity.class, new Intent());
        type(forgot, R.id.et_phone, user.mob);
        tap(forgot, R.id.tv_get_code);
        awaitToast("发送验证码成功!");
        // The code the server sent is read straight from the store's smsCodes under the user's
        // mobile number.
        String right = store.smsCodes.get(user.mob);
        // the server checks the code when the new password is set: a wrong one first, then the right one
        for (String code : new String[]{"000000".equals(right) ? "111111" : "000000", right}) {
            type(forgot, R.id.et_code, code);
            tap(forgot, R.id.tv_next);
            // Each round opens a new password screen from the intent the forgot screen just
            // recorded. The wrong round must leave 123456 in place, and the right round must store
            // 246810.
            SetMoneyPasswordActivity set = open(SetMoneyPasswordActivity.class, shadowOf(forgot).getNextStartedActivity());
            type(set, R.id.et_password, "246810");
            type(set, R.id.et_password_again, "246810");
            tap(set, R.id.bt_save);
            awaitToast(code.equals(right) ? "设置支付密码成功" : "设置支付密码失败");
            assertEquals(code.equals(right) ? "246810" : "123456", user.paypwd);
        }
    }

    private Store.Card card(String cardnum, double money) {
        Store.Card card = new Store.Card();
        // The id is one more than the number of cards already in the shared store, so with two
        // cards present the new card gets "3".
        card.id = String.valueOf(store.cards.size() + 1);
        card.cardnum = cardnum;
        card.cardpwd = "8" + cardnum.substring(cardnum.length() - 5);
        // Face value and balance start equal, and the far end time keeps the card in date.
        card.denomination = card.money = money;
        card.endtime = "2099-12-31 23:59:59";
        store.cards.add(card);
        return card;
    }

    @Test
    public void bindAShoppingCardAndPickItToPayWith() {
        Store.User user = signIn("13800000351");
        Store.Card card = card("6200000351", 100);
        // An empty bussnessuid opens the list only for viewing, which is why the confirm button is
        // hidden.
        MyCardListActivity cards = open(MyCardListActivity.class, new Intent().putExtra("bussnessuid", ""));
        assertFalse(cards.findViewById(R.id.tv_ok).isShown());
        cards.tv_right.performClick();
        Intent bind = shadowOf(cards).getNextStartedActivity();
        BindShopCartActivity binder = open(BindShopCartActivity.class, bind);
        type(binder, R.id.et_cardcode, card.cardnum);
        type(binder, R.id.et_cardpass, "000000");
        tap(binder, R.id.tv_bind);
        // Each bind goes through a confirm dialog before the request is sent, so the toast comes
        // only after the positive button is pressed.
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("卡号或密码错误");
        type(binder, R.id.et_cardpass, card.cardpwd);
        tap(binder, R.id.tv_bind);
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("绑定成功！");
        assertEquals(user.uid, card.uid);
        // The bind screen's result is handed back to the card list by hand, which makes it reload
        // and show the newly bound card.
        shadowOf(cards).receiveResult(bind, Activity.RESULT_OK, shadowOf(binder).getResultIntent());
        Starts.await("my cards", () -> items(cards, R.id.swipe_target) == 1, 10000);
        assertTrue(texts(cards.findViewById(R.id.swipe_target)).contains("余额：￥100.00"));

        // A non-empty bussnessuid, the from extra and an amount of 60 open the same screen for
        // choosing cards to pay with, so tv_ok becomes usable.
        MyCardListActivity pick = open(MyCardListActivity.class, new Intent().putExtra("bussnessuid", "101")
                .putExtra("from", "from").putExtra("money", 60f));
        Starts.await("cards to pay with", () -> items(pick, R.id.swipe_target) == 1, 10000);
        all(pick.findViewById(R.id.swipe_target), R.id.iv_check).get(0).performClick();
        tap(pick, R.id.tv_ok);
        // The result holds the chosen card's id, then its balance as the text 100.0.
        String[] chosen = shadowOf(pick).getResultIntent().getStringArrayExtra("strs");
        assertEquals(card.id, chosen[0]);
        assertEquals("100.0", chosen[1]);
    }

    @Test
    public void aTopUpStaysUnpaidAndTheHistoryShowsOnlyPaidTopUps() {
        Store.User user = signIn("13800000361");
        MyGoldIngotAct balance = open(MyGoldIngotAct.class, new Intent().putExtra("TITLE", "账户余额"));
        // The title extra selects the account balance, which a new user starts at ￥0.00.
        Starts.await("balance", () -> "￥0.00".equals(text(balance, R.id.tv_num_walletNum)), 10000);
        tap(balance, R.id.rr_charge);
        RechargeActivity recharge = open(RechargeActivity.class, Starts.awaitNextActivity(balance, 10000));
        tap(recharge, R.id.tv_repay);
        awaitToast("请选择或输入充值金额");
        // The fourth cell of the amount grid is tapped by touch so that the grid's own item
        // handling selects it. It is the amount the assertion later expects at 50.
        touch(((GridView) recharge.findViewById(R.id.gv_money)).getChildAt(3));
        tap(recharge, R.id.tv_repay);
        Intent cashier = Starts.awaitNextActivity(recharge, 10000);
        Store.Order topUp = lastOrder("charge");
        assertCashier(cashier, "CZ" + topUp.id, "charge", 50f);
        assertEquals("1", topUp.state);
        assertEquals(0, user.balance, 0);

        tap(balance, R.id.rr_detail);
        Intent history = shadowOf(balance).getNextStartedActivity();
        GoldIngotListAct unpaid = open(GoldIngotListAct.class, history);
        // An empty list gives no count to wait for, so the test waits until the latest dialog has
        // closed and reads that as the end of the load.
        Starts.await("no history", () -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertEquals(0, items(unpaid, R.id.swipe_target));
        // as the payment's notice would: the top-up is paid and credited
        topUp.state = "2";
        user.balance = 50;
        // A new history screen from the same intent reloads, and the top-up now in state "2" must
        // appear as one row.
        GoldIngotListAct paid = open(GoldIngotListAct.class, history);
        Starts.await("history", () -> items(paid, R.id.swipe_target) == 1, 10000);
    }

    /**
     * Sums num over the cart lines that belong to the user, and returns 0 when the user has none.
     * Two lines of one card each give 2.
     */
    private int cartCount(Store.User user) {
        int count = 0;
        for (WalletActions.CartLine line : WalletActions.of(store).cart) {
            count += line.uid.equals(user.uid) ? line.num : 0;
        }
        return count;
    }

    @Test
    public void buyShoppingCardsInTheCardShopAndPayAtTheCashier() {
        Store.User user = signIn("13800000371");
        CreateCardShopActivity shop = open(CreateCardShopActivity.class, new Intent());
        GridView amounts = shop.findViewById(R.id.gv_money);
        // A lone dot is no amount, so adding to the cart must be refused.
        type(shop, R.id.et_money, ".");
        tap(shop, R.id.tv_addcart);
        awaitToast("请选择或输入充值金额");
        // The item click is made on a fresh view from the adapter at positions 5 and then 4. The
        // two amounts together are the 300 the cashier must receive.
        amounts.performItemClick(amounts.getAdapter().getView(5, null, amounts), 5, 5);
        tap(shop, R.id.tv_addcart);
        awaitToast("添加购物卡成功！");
        amounts.performItemClick(amounts.getAdapter().getView(4, null, amounts), 4, 4);
        tap(shop, R.id.tv_addcart);
        Starts.await("cart", () -> cartCount(user) == 2, 10000);

        tap(shop, R.id.rr_card_shop);
        CardShopCartActivity cart = open(CardShopCartActivity.class, shadowOf(shop).getNextStartedActivity());
        ListView lines = cart.findViewById(R.id.swipe_target);
        Starts.await("cart lines", () -> lines.getAdapter().getCount() == 2, 10000);
        ((CheckBox) cart.findViewById(R.id.cb_selectall)).setChecked(true);
        tap(cart, R.id.tv_settle_accounts);
        Intent cashier = Starts.awaitNextActivity(cart, 10000);
        Store.Order order = lastOrder("card");
        assertCashier(cashier, "DZGWK" + order.id, "card", 300f);
        assertEquals("1", order.state);
        assertEquals(0, cartCount(user));
    }

    @Test
    public void revealAndClaimTheCardsOfAPaidCardOrder() {
        Store.User user = signIn("13800000372");
        user.paypwd = "123456";
        // Builds a paid card order by hand: one line of price 100, total 100, state "2", and a
        // card linked to it through orderid.
        Store.Order order = store.addOrder("card", user.uid);
        Store.Line line = new Store.Line();
        line.retailid = "100";
        line.price = 100;
        line.number = 1;
        order.lines.add(line);
        order.total = 100;
        // as the payment's notice would: the order is paid and its card issued
        order.state = "2";
        Store.Card card = card("6200000372", 100);
        card.orderid = order.id;

        CardShopOrdersActivity orders = open(CardShopOrdersActivity.class, new Intent());
        View paid = null;
        for (Fragment fragment : orders.getSupportFragmentManager().getFragments()) {
            // The orders screen holds one fragment per tab. The one whose agrs1 argument is 2
            // holds the paid orders, matching the order's state "2".
            if (fragment.getArguments().getInt("agrs1") == 2) {
                paid = fragment.getView().findViewById(R.id.swipe_target);
            }
        }
        // The result is copied into a final local so the lambda below can use it.
        View paidList = paid;
        // all() returns the list itself first because it carries the searched id, so this checks
        // the text of the whole paid list.
        Starts.await("paid orders", () -> texts(all(paidList, R.id.swipe_target).get(0)).contains("已付款"), 10000);
        ((ViewGroup) paidList).getChildAt(0).performClick();
        CardShopDetailActivity detail = open(CardShopDetailActivity.class, shadowOf(orders).getNextStartedActivity());
        assertEquals("已支付", text(detail, R.id.tv_staus));
        tap(detail, R.id.rr_showpassword);
        // Showing card passwords asks for the payment password, which this test seeded as 123456.
        enterPassword("123456");
        ShowCardPasswrodActivity shown = open(ShowCardPasswrodActivity.class, Starts.awaitNextActivity(detail, 10000));
        Starts.await("cards", () -> items(shown, R.id.swipe_target) == 1, 10000);
        // Element 0 is the list itself, so this looks for the card's password anywhere in it.
        assertTrue(texts(all(shown.findViewById(R.id.swipe_target), R.id.swipe_target).get(0)).contains("密码：" + card.cardpwd));

        all(shown.findViewById(R.id.swipe_target), R.id.tv_bind).get(0).performClick();
        // Claiming the card through its bind button must set the card's uid to this user. The
        // reloaded list must then mark the card as bound and show exactly one bound badge.
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Starts.await("claimed", () -> user.uid.equals(card.uid), 10000);
        View list = shown.findViewById(R.id.swipe_target);
        Starts.await("the list again", () -> texts(all(list, R.id.swipe_target).get(0)).contains("已绑定"), 10000);
        assertEquals(1, all(list, R.id.tv_bind_card).size());
    }

    /** Confirms the picker's first choices. */
    private static void pickFirst() {
        // The picker counts as ready only once the latest dialog is a platform AlertDialog and is
        // showing. Pressing its positive button accepts whatever it preselects.
        Starts.await("picker", () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the choice reach the address screen before the next field is filled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills in the address screen (the pickers' first area and building) and saves it. */
    static void fillAddress(AddAddressActivity adding, String name, String tel) {
        // Both pickers are answered in turn, area before building. With the first choices, the
        // saved address's college comes out as 南山大学.
        type(adding, R.id.et_name_addAddress, name);
        type(adding, R.id.et_tell_addAddress, tel);
        tap(adding, R.id.rr_area);
        pickFirst();
        tap(adding, R.id.rr_school);
        pickFirst();
        type(adding, R.id.et_address_detail, "202室");
        adding.tv_right.performClick();
        // The screen finishes after a successful save, so isFinishing() is taken to mean the
        // server has the address.
        Starts.await("address saved", () -> adding.isFinishing(), 10000);
    }

    @Test
    public void addEditChooseTheDefaultAndDeleteDeliveryAddresses() {
        Store.User user = signIn("13800000381");
        GroupTest.address(store, user, "李四");
        AddressListActivity list = open(AddressListActivity.class, new Intent());
        ListView rows = list.findViewById(R.id.lv_address);
        Starts.await("addresses", () -> rows.getAdapter().getCount() == 1, 10000);

        tap(list, R.id.bt_save);
        Intent add = shadowOf(list).getNextStartedActivity();
        AddAddressActivity adding = open(AddAddressActivity.class, add);
        type(adding, R.id.et_name_addAddress, "王五");
        // A seven-digit number must fail the phone check before anything is sent.
        type(adding, R.id.et_tell_addAddress, "1380000");
        adding.tv_right.performClick();
        awaitToast("收货人电话格式不正确");
        fillAddress(adding, "王五", "13800000382");
        // Returning the add screen's result makes the address list reload, bringing the count to
        // two.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, shadowOf(adding).getResultIntent());
        Starts.await("two addresses", () -> rows.getAdapter().getCount() == 2, 10000);
        // The new address is taken as the last one in the store, and it must not start as the
        // default.
        Store.Address added = store.addresses.get(store.addresses.size() - 1);
        assertEquals("王五", added.name);
        assertEquals("南山大学", added.college);
        assertEquals("0", added.ifdefault);

        // A fresh row view from the adapter for position 1, the added address. The listeners bound
        // to it act on that position without the row being on screen.
        View second = rows.getAdapter().getView(1, null, rows);
        second.findViewById(R.id.rr_default).performClick();
        Starts.await("default", () -> "1".equals(added.ifdefault), 10000);
        second.findViewById(R.id.tv_edit).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        // Editing reopens the add screen from the recorded intent and changes the same store entry
        // in place rather than adding a new one.
        fillAddress(open(AddAddressActivity.class, edit), "王五一", "13800000383");
        assertEquals("王五一", added.name);
        assertEquals("13800000383", added.tel);
        View first = rows.getAdapter().getView(0, null, rows);
        // Row 0 is the seeded address, and deleting it takes a confirm dialog. The wait ends once
        // no address of this user is still named 李四.
        first.findViewById(R.id.tv_delete).performClick();
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Starts.await("deleted", () -> store.addresses.stream().noneMatch(a -> a.uid.equals(user.uid) && a.name.equals("李四")), 10000);
    }
}
