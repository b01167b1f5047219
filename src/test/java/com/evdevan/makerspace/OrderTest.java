/*
 * Drives the app's order screens under Robolectric against a shared test server whose Store the
 * tests fill and then read back. Each test signs in its own phone number, seeds orders with
 * order() or group(), opens the order tab with openOrders(), and taps rows found through row().
 * Any screen the app starts is followed with start(), and dialogs are answered with confirm().
 * Waits go through await(), which also advances the main looper's clock so delayed work runs.
 * openOrders() sets the static main activity that row taps and start(main, ...) depend on, so a
 * test calls it before using them.
 */
package com.evdevan.makerspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evdevan.makerspace.activity.BackMoneyActivity;
import com.evdevan.makerspace.activity.BackMoneyDetailActivity;
import com.evdevan.makerspace.activity.CGroupDetailActivity;
import com.evdevan.makerspace.activity.DaPengFreeOrderDetailActivity;
import com.evdevan.makerspace.activity.DaPengMarketEvaluateActivity;
import com.evdevan.makerspace.activity.MainActivity;
import com.evdevan.makerspace.activity.MyCardListActivity;
import com.evdevan.makerspace.activity.ThirdMarketEvaluateActivity;
import com.evdevan.makerspace.activity.ThirdMarketOrderDetailActivity;
import com.evdevan.makerspace.fragment.NewOrdersFragment;
import com.evdevan.makerspace.market.activity.MarketEvaluateActivity;
import com.evdevan.makerspace.market.fragment.FreeEvaluateActivity;
import com.evdevan.makerspace.market.vo.OrderMarketBean;
import com.evdevan.makerspace.widget.MyNavigationView;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import shopserver.Store;

/** My orders across kinds, their reviews and refunds, a group order's code, and the cashier. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * Application context, used to build Intents and to reach the clipboard service.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The server's Store. Tests write orders, cards and user fields straight into its objects and
     * later assert on the fields that the app's requests changed.
     */
    private final Store store = TestServer.get().store;

    @Test
    public void seeAllMyOrdersThenCancelConfirmAndBuyAgain() {
        Store.User user = Starts.signIn(context, "13900024001");
        Store.Order unpaid = order(user, "thirdgoods", "2024-5-1 10:00:00", "1", "-1");
        Store.Order ready = order(user, "goods", "2024-5-2 10:00:00", "2", "1");
        // With self pickup, this paid order's row is expected to read 待取货 and to offer the
        // tv_takegood button.
        ready.distributiontype = "上门自提";
        Store.Order done = order(user, "dpgoods", "2024-5-3 10:00:00", "2", "2");
        done.pjstate = "1";
        // The rows are expected newest first: done (5-3) is row 0, ready (5-2) is row 1 and unpaid
        // (5-1) is row 2.
        RecyclerView list = openOrders(3);
        assertFalse(main.findViewById(R.id.tv_allprint).isShown());

        assertEquals(Arrays.asList("已完成", "待取货", "待付款"), Arrays.asList(text(list, 0, R.id.tv_state),
                text(list, 1, R.id.tv_state), text(list, 2, R.id.tv_state)));
        // The price comes from order(): 6.8 × 2 = 13.6, shown with two decimals as ￥13.60.
        assertEquals("￥13.60", text(list, 2, R.id.tv_allprice));

        row(list, 2).findViewById(R.id.tv_cancle).performClick();
        confirm();
        // The toast is awaited because the cancel goes through the server. The order's state is
        // expected to read "4" afterwards.
        await("the cancel", () -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("4", unpaid.state);

        // text() re-reads row 2 on each poll, so this waits until the list has reloaded after the
        // cancel.
        await("the list again", () -> "已取消".equals(text(list, 2, R.id.tv_state)), 10000);
        row(list, 1).findViewById(R.id.tv_takegood).performClick();
        confirm();
        await("the pickup", () -> "2".equals(ready.usestate), 10000);

        // Once picked up, the order has usestate "2" and no pjstate, so its row is expected to ask
        // for a review.
        await("the list again", () -> "待评价".equals(text(list, 1, R.id.tv_state)), 10000);
        row(list, 0).findViewById(R.id.tv_repay_order).performClick();
        confirm();
        // Buying again is expected to add a fourth row to the list.
        await("the new order", () -> row(list, 3) != null, 10000);
        Store.Order again = null;
        // Keeps the last of this user's orders in iteration order, which is taken as the order
        // made by buying again.
        for (Store.Order each : store.orders) {
            again = user.uid.equals(each.uid) ? each : again;
        }
        // The copy keeps the type dpgoods and the total 13.6, but it starts unpaid with state "1".
        assertEquals(Arrays.asList("dpgoods", "1", 13.6), Arrays.asList(again.type, again.state, again.total));
    }

    @Test
    public void theServerRefusesWhatTheOrderNoLongerAllows() {
        Store.User user = Starts.signIn(context, "13900024003");
        Store.Order unpaid = order(user, "goods", "2024-5-1 10:00:00", "1", "-1");
        Store.Order sent = order(user, "goods", "2024-5-2 10:00:00", "2", "1");
        RecyclerView list = openOrders(2);
        // These server-side changes come after the list has loaded, so the buttons on screen no
        // longer fit the orders' states.
        unpaid.state = "2";
        sent.usestate = "2";

        row(list, 1).findViewById(R.id.tv_cancle).performClick();
        confirm();
        await("the refusal", () -> ShadowToast.getTextOfLatestToast() != null, 10000);
        // Any refusal text passes, as long as it lacks 成功.
        assertFalse(ShadowToast.getTextOfLatestToast().contains("成功"));
        row(list, 0).findViewById(R.id.tv_backmoney).performClick();
        // The refund tap shows a loading dialog. Once it closes, no activity should have been
        // started.
        await("the refund form", () -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // Neither refused request may change the orders: the state stays "2" and tkstate stays
        // "1".
        assertEquals(Arrays.asList("2", "1"), Arrays.asList(unpaid.state, sent.tkstate));
    }

    @Test
    public void theAllOrdersTabFiltersOrdersFromGroupOrders() throws ReflectiveOperationException {
        Store.User user = Starts.signIn(context, "13900024002");
        order(user, "thirdgoods", "2024-5-1 10:00:00", "1", "-1");
        group(user, "2024-5-2 10:00:00", "1");
        RecyclerView list = openOrders(2);
        // The first tab view inside the strip that the tab layout holds as its child 0.
        View allTab = ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tl_orderlistsc)).getChildAt(0)).getChildAt(0);

        allTab.performClick();
        // NewOrdersFragment keeps the filter popup in a private field, so reflection is the only
        // way to reach its list.
        Field popup = NewOrdersFragment.class.getDeclaredField("popupWindow");
        popup.setAccessible(true);
        RecyclerView choices = ((PopupWindow) popup.get(main.ordersListFragment)).getContentView().findViewById(R.id.rv_call);
        // Idling lets the popup's list bind its rows before row 2 is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        row(choices, 2).performClick();

        // The filter at index 2 should leave only the group order, labelled 团购.
        await("group orders only", () -> list.getChildCount() == 1 && "团购".equals(text(list, 0, R.id.tv_ordertype)), 10000);
    }

    @Test
    public void evaluateTheGoodsOfAReceivedShopOrder() {
        Store.User user = Starts.signIn(context, "13900023001");
        Store.Order order = order(user, "thirdgoods", "2024-5-1 10:00:00", "2", "2");
        RecyclerView list = openOrders(1);

        // Tapping the row opens the order detail, which loads the goods lines into ll_orders.
        row(list, 0).performClick();
        ThirdMarketOrderDetailActivity detail = start(main, ThirdMarketOrderDetailActivity.class);
        LinearLayout goods = detail.findViewById(R.id.ll_orders);
        await("the goods", () -> goods.getChildCount() == 1, 10000);
        goods.getChildAt(0).performClick();
        ThirdMarketEvaluateActivity evaluate = start(detail, ThirdMarketEvaluateActivity.class);
        ((RatingBar) evaluate.findViewById(R.id.rb_bussness_num)).setRating(4);
        ((EditText) evaluate.findViewById(R.id.et_evaluate)).setText("很新鲜");
        evaluate.findViewById(R.id.bt_submit).performClick();

        await("the review", () -> evaluate.isFinishing(), 10000);
        assertEquals("评价成功!", ShadowToast.getTextOfLatestToast());
        // The rating 4 is stored as the string "4.0". The review lands on the first line, and the
        // order's pjstate becomes "1".
        assertEquals(Arrays.asList("4.0", "很新鲜", "1"), Arrays.asList(order.lines.get(0).pjscore, order.lines.get(0).pjcontent, order.pjstate));
        // The detail screen is expected to close along with the review screen.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aReviewNeedsAScoreAndATextAndEachKindPostsItsOwn() {
        Store.User user = Starts.signIn(context, "13900023002");
        // The first submits check the validation order: a zero rating is refused before an empty
        // text.
        Activity first = evaluate(MarketEvaluateActivity.class, order(user, "goods", "2024-5-1 10:00:00", "2", "2"));
        first.findViewById(R.id.bt_submit).performClick();
        assertEquals("评分不能为0分", ShadowToast.getTextOfLatestToast());
        ((RatingBar) first.findViewById(R.id.rb_bussness_num)).setRating(5);
        first.findViewById(R.id.bt_submit).performClick();
        assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());

        Store.Order dp = order(user, "dpgoods", "2024-5-2 10:00:00", "2", "2");
        Store.Order free = order(user, "market", "2024-5-3 10:00:00", "2", "2");
        // The first screen is reused after its refused submits. Each screen class posts to its own
        // order kind: goods, dpgoods and market.
        for (Activity screen : Arrays.asList(first, evaluate(DaPengMarketEvaluateActivity.class, dp), evaluate(FreeEvaluateActivity.class, free))) {
            ((RatingBar) screen.findViewById(R.id.rb_bussness_num)).setRating(5);
            ((EditText) screen.findViewById(R.id.et_evaluate)).setText("好");
            screen.findViewById(R.id.bt_submit).performClick();
            await("the review", screen::isFinishing, 10000);
        }
        for (Store.Order order : store.orders) {
            if (order.uid.equals(user.uid)) {
                // The order's type is the failure message, so a failure names the kind whose
                // review did not land.
                assertEquals(order.type, "1", order.pjstate);
            }
        }
    }

    @Test
    public void viewAGroupOrderWithItsPickupCodeAndAServiceVoucher() {
        Store.User user = Starts.signIn(context, "13900025001");
        // By time, service (5-2) is row 0, pickup (5-1) is row 1, and the wrcs2.0 order (4-30) is
        // row 2.
        Store.Order pickup = group(user, "2024-5-1 10:00:00", "1");
        pickup.state = "2";
        pickup.distributiontype = "上门自提";
        Store.Order service = group(user, "2024-5-2 10:00:00", "2");
        service.state = "2";
        // The voucher dialog is expected to show this code.
        service.extra.put("code", "73170401");
        order(user, "wrcs2.0", "2024-4-30 10:00:00", "2", "2");
        RecyclerView list = openOrders(3);

        row(list, 0).findViewById(R.id.tv_group_code).performClick();
        assertTrue(messageOf(ShadowDialog.getLatestDialog()).contains("券码：73170401"));
        row(list, 2).findViewById(R.id.tv_qrcode).performClick();
        // Only the started class is checked here, so the returned activity is not used.
        start(main, DaPengFreeOrderDetailActivity.class);

        row(list, 1).performClick();
        CGroupDetailActivity detail = start(main, CGroupDetailActivity.class);
        TextView code = detail.findViewById(R.id.tv_code);
        // tv_code fills only after the detail's request answers.
        await("the order", () -> code.getText().length() > 0, 10000);
        assertEquals("待取货", ((TextView) detail.findViewById(R.id.tv_state)).getText().toString());
        detail.findViewById(R.id.tv_copy_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold exactly the code shown on screen.
        assertEquals(code.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制订单号成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void askForARefundThenFollowIt() {
        Store.User user = Starts.signIn(context, "13900026001");
        Store.Order order = order(user, "thirdgoods", "2024-5-1 10:00:00", "2", "1");
        RecyclerView list = openOrders(1);

        row(list, 0).findViewById(R.id.tv_backmoney).performClick();
        BackMoneyActivity refund = start(main, BackMoneyActivity.class);
        // The refund amount is the order total 13.6.
        assertEquals("退款金额  ￥13.60", ((TextView) refund.findViewById(R.id.tv_backmoney)).getText().toString());
        refund.findViewById(R.id.tv_submit).performClick();
        // Submitting without a reason is refused before any request is made.
        assertEquals("退款原因不能为空！", ShadowToast.getTextOfLatestToast());
        refund.findViewById(R.id.rr_backreason).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        RecyclerView choices = reasons.findViewById(R.id.rv_backmoney_reason);
        // The reason list binds only after the looper idles, and getChildAt(0) is read without
        // row()'s layout pass.
        shadowOf(Looper.getMainLooper()).idle();
        choices.getChildAt(0).performClick();
        reasons.findViewById(R.id.tv_close).performClick();
        ((EditText) refund.findViewById(R.id.et_backmoney_info)).setText("买多了");
        refund.findViewById(R.id.tv_submit).performClick();
        confirm();
        await("the refund", refund::isFinishing, 10000);
        // After the refund request, tkstate reads "2".
        assertEquals(Arrays.asList("申请退款成功！", "2"), Arrays.asList(ShadowToast.getTextOfLatestToast(), order.tkstate));

        // openOrders() builds a fresh MainActivity, so the list reflects the new refund state.
        list = openOrders(1);
        // Once a refund is pending, the refund button is hidden and the refund-detail button
        // replaces it.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_backmoney).getVisibility());
        row(list, 0).findViewById(R.id.tv_backmoney_detail).performClick();
        BackMoneyDetailActivity detail = start(main, BackMoneyDetailActivity.class);
        // 不想要了 is the reason picked as the first choice.
        assertEquals("退款原因：不想要了", ((TextView) detail.findViewById(R.id.tv_backmoney_reason)).getText().toString());
        assertEquals("退款金额：￥13.60", ((TextView) detail.findViewById(R.id.tv_backmoney_all)).getText().toString());
        // The countdown starts at the moment of the request, so only the prefix is matched.
        assertTrue(((TextView) detail.findViewById(R.id.tv_end_time)).getText().toString().startsWith("还需要2天23时"));
    }

    @Test
    public void weChatPayAndAlipayLeaveTheOrderUnpaid() {
        Store.User user = Starts.signIn(context, "13900027001");
        Store.Order order = order(user, "thirdgoods", "2024-5-1 10:00:00", "1", "-1");
        RecyclerView list = openOrders(1);
        row(list, 0).findViewById(R.id.tv_gopay).performClick();
        WXPayEntryActivity cashier = start(main, WXPayEntryActivity.class);

        cashier.findViewById(R.id.rr_wxpay).performClick();
        // The confirmation names the amount 13.60 and the channel.
        assertEquals("支付订单13.60元(微信)", messageOf(ShadowDialog.getLatestDialog()));
        confirm();
        // No WeChat client is installed under Robolectric, so the app stops at this toast.
        assertEquals("您还未安装微信客户端，无法使用微信支付!", ShadowToast.getTextOfLatestToast());

        cashier.findViewById(R.id.rr_alipay).performClick();
        confirm();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The Alipay attempt shows a loading dialog. The wait is for it to close, within 8000 ms.
        await("the Alipay answer", () -> !loading.isShowing(), 8000);
        assertTrue(cashier.findViewById(R.id.rr_pay_type).isShown());
        // Neither attempt may mark the order paid.
        assertEquals("1", order.state);
    }

    @Test
    public void aCardPaysOnlyFromWhatIsLeftOnIt() {
        Store.User user = Starts.signIn(context, "13900027002");
        // Matches the password typed later, so only the balance can refuse the first payment.
        user.paypwd = "135790";
        Store.Order order = order(user, "ifureego", "2024-5-1 10:00:00", "1", "-1");
        Store.Card card = new Store.Card();
        card.id = "c27";
        card.uid = user.uid;
        card.cardnum = "8800270001";
        // A balance of 5 is below the 13.6 due.
        card.money = 5;
        card.denomination = 50;
        card.endtime = "2099-12-31 00:00:00";
        store.cards.add(card);
        // A cashier Intent for an ifureego order, which the order list does not open. The orderid
        // combines the mac "ifg01" with the order id.
        Intent pay = new Intent(context, WXPayEntryActivity.class).putExtra("orderid", "IFUREEGOifg01-" + order.id)
                .putExtra("type", "ifureego").putExtra("data", 13.6f).putExtra("mac", "ifg01");
        WXPayEntryActivity cashier = Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup().get();

        cashier.findViewById(R.id.rr_card).performClick();
        MyCardListActivity cards = start(cashier, MyCardListActivity.class);
        RecyclerView rows = cards.findViewById(R.id.swipe_target);
        // The cards screen lists this user's single card.
        await("the cards", () -> rows.getChildCount() == 1, 10000);
        rows.getChildAt(0).findViewById(R.id.iv_check).performClick();
        payWithPassword(cards, "135790");
        // The low balance is answered with a toast that starts with 请检查密码, and the order stays
        // unpaid.
        await("the answer", () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("请检查密码"), 10000);
        assertEquals("1", order.state);

        // The same cards screen is reused with the balance raised to 20.
        card.money = 20;
        payWithPassword(cards, "135790");
        await("the payment", cards::isFinishing, 10000);
        // 20 − 13.6 leaves 6.4. Rounding to cents removes the floating error in card.money.
        assertEquals(Arrays.asList("2", 6.4), Arrays.asList(order.state, Math.round(card.money * 100) / 100.0));
        // A successful card payment closes the cashier as well.
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void thePaidOrderDetailShowsOnlyAnOrderTheServerSawPaid() {
        Store.User user = Starts.signIn(context, "13900027003");
        WXPayEntryActivity unpaid = cashier(order(user, "goods", "2024-5-1 10:00:00", "1", "-1"));
        Store.Order covered = order(user, "goods", "2024-5-2 10:00:00", "1", "-1");
        // A discount equal to the total means nothing is due, and the server already holds the
        // order as paid.
        covered.discount = covered.total;
        covered.state = "2";
        WXPayEntryActivity paid = cashier(covered);
        PayResp success = new PayResp();
        success.errCode = 0;

        // errCode 0 reports a successful payment. The app then asks the server, which still holds
        // state "1".
        unpaid.onResp(success);
        confirm();
        Dialog loading = ShadowDialog.getLatestDialog();
        await("the server's answer", () -> !loading.isShowing(), 10000);
        // The pay-type section stays on screen because the server saw no payment.
        assertTrue(unpaid.findViewById(R.id.rr_pay_type).isShown());

        paid.onResp(success);
        confirm();
        TextView code = paid.findViewById(R.id.tv_order_code);
        await("the paid order", code::isShown, 10000);
        assertEquals(covered.id, code.getText().toString());
        // Nothing was due, so the amount reads ￥0.00.
        assertEquals("￥0.00", ((TextView) paid.findViewById(R.id.tv_money)).getText().toString());
        assertEquals(1, ((ViewGroup) paid.findViewById(R.id.ll_goods)).getChildCount());
    }

    /**
     * The orderid "LS" + id matches the settlementno that order() stores. The amount is
     * order.due() as a float.
     */
    private WXPayEntryActivity cashier(Store.Order order) {
        Intent pay = new Intent(context, WXPayEntryActivity.class).putExtra("orderid", "LS" + order.id)
                .putExtra("type", "goods").putExtra("data", (float) order.due());
        return Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup().get();
    }

    // ---- helpers ----

    private static MainActivity main;

    /** Opens the order tab of the signed-in buyer and waits for its first list to hold the rows. */
    static RecyclerView openOrders(int rows) {
        // Each call builds a new MainActivity and replaces the static main, so earlier lists
        // belong to the old activity.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((MyNavigationView) main.findViewById(R.id.bnv_home)).getBottomNavigationItemView(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.vp_orderlistsc);
        // A one-element holder lets the lambda hand the found list back.
        RecyclerView[] list = new RecyclerView[1];
        await(rows + " orders", () -> {
            // Page 0's fragment may have no view yet, and then the poll simply fails.
            View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
            list[0] = page == null ? null : page.findViewById(R.id.swipe_target);
            // The exact count plus a bound tv_state on the last row ensures every expected row is
            // drawn before the test goes on.
            return list[0] != null && row(list[0], 0) != null && list[0].getChildCount() == rows
                    && row(list[0], rows - 1).findViewById(R.id.tv_state) != null;
        }, 8000);
        return list[0];
    }

    static View row(RecyclerView list, int index) {
        // Idling first lets pending adapter updates reach the list.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric lays out nothing by itself. Without this measure and layout at 720 px wide,
        // up to 4000 px high, the list would have no children.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        // getChildAt returns null when fewer rows are laid out, and the wait conditions rely on
        // that.
        return list.getChildAt(index);
    }

    private static String text(RecyclerView list, int index, int id) {
        View row = row(list, index);
        // A missing row yields null, so await() conditions fail instead of throwing.
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits for the condition while the network answers and the main looper's clock runs on. */
    private static void await(String what, BooleanSupplier condition, long millis) {
        Starts.await(what, () -> {
            // Every check first moves the main looper's clock ahead 100 ms, so posted and delayed
            // work runs between polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, millis);
    }

    /** Starts the screen that the activity opened last, as the system does with its Intent. */
    private static <T extends Activity> T start(Activity from, Class<T> type) {
        // Robolectric only records started Intents, so the next one is awaited for up to 10000 ms
        // and then built by hand.
        Intent next = Starts.awaitNextActivity(from, 10000);
        // A wrong target class fails here, before any view of it is read.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Taps the positive button of the dialog on screen. */
    private static void confirm() {
        // The latest dialog may be either the support or the framework AlertDialog, so both
        // positive buttons are handled.
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        // Idling runs the work the button's click posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String messageOf(Dialog dialog) {
        // Reads the standard message view, which both AlertDialog kinds use for their message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void payWithPassword(MyCardListActivity cards, String password) {
        // tv_ok asks for the pay password in a dialog, which confirm() then submits.
        cards.findViewById(R.id.tv_ok).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
        confirm();
    }

    private Activity evaluate(Class<? extends Activity> type, Store.Order order) {
        // The review screens read only the order id and the first line's retailid from this bean,
        // under "data", with position 0.
        OrderMarketBean bean = new OrderMarketBean();
        bean.setId(order.id);
        OrderMarketBean.OrderMarketDetail line = new OrderMarketBean.OrderMarketDetail();
        line.setRetailid(order.lines.get(0).retailid);
        bean.setDetail(new ArrayList<>(Arrays.asList(line)));
        Intent intent = new Intent(context, type).putExtra("data", bean).putExtra("position", 0);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** An order of the user at the shop 101 of two apples, made as another job makes it. */
    private Store.Order order(Store.User user, String type, String time, String state, String usestate) {
        // addOrder creates the order for this user. The fields below then shape it as the app's
        // lists expect.
        Store.Order order = store.addOrder(type, user.uid);
        order.time = time;
        order.state = state;
        order.usestate = usestate;
        order.shopid = "101";
        order.businessUid = "101";
        order.shopName = "人民路便利店";
        Store.Line line = new Store.Line();
        line.retailid = "1001";
        line.spmc = "红富士苹果";
        line.sptp = "img.shop.example/goods-1001.png";
        line.price = 6.8;
        line.number = 2;
        order.lines.add(line);
        // The total matches the single line: 6.8 × 2 = 13.6.
        order.total = 13.6;
        // The settlement number is the one that cashier() sends as orderid.
        order.extra.put("settlementno", "LS" + order.id);
        return order;
    }

    /** A group order of the group buy 501 (grouptype 1 goods, 2 service). */
    private Store.Order group(Store.User user, String time, String grouptype) {
        // A group order starts unpaid, with state "1" and usestate "-1", and reuses the apple line
        // with the group buy's id 501 and name.
        Store.Order order = order(user, "group", time, "1", "-1");
        order.lines.get(0).retailid = "501";
        order.lines.get(0).spmc = "苹果香蕉组合";
        // Any grouptype other than "1" gets the service mold type.
        order.moldtype = "1".equals(grouptype) ? "新零售团购" : "新服务团购";
        order.extra.put("buying_id", "501");
        order.extra.put("groupname", "苹果香蕉组合");
        order.extra.put("image", "img.shop.example/group-501.png");
        order.extra.put("grouptype", grouptype);
        order.extra.put("purchaseno", "TG2024" + order.id);
        return order;
    }
}
