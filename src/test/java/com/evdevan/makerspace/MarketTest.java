/*
 * Drives the app's market, service-demand, search and older-generation screens end to end. Each
 * test builds real activities with Robolectric, taps views found by their shown text, and waits
 * for results with Starts.await, which checks a condition repeatedly for up to 10000 ms. Results
 * are checked both on screen and on the objects of the shared TestServer store, which the server
 * updates directly. Tests share that one store, so each signs in with its own phone number, and a
 * test that changes the shared catalogue restores it in a finally block. texts joins every shown
 * TextView with '|', so an expected string such as "||2|" also matches empty views between the
 * texts.
 */
package com.evdevan.makerspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.evdevan.makerspace._2019.activity.ApplyWithdrawal2Activity;
import com.evdevan.makerspace._2019.activity.CashWithdrawal2Activity;
import com.evdevan.makerspace._2019.activity.Forget2Activity;
import com.evdevan.makerspace._2019.activity.ForgetSuccess2Activity;
import com.evdevan.makerspace._2019.activity.Login2Activity;
import com.evdevan.makerspace._2019.activity.Reg2Activity;
import com.evdevan.makerspace._2019.activity.Shop2Activity;
import com.evdevan.makerspace._2019.activity.Smslogin2Activity;
import com.evdevan.makerspace._2019.activity.WithdrawalHistory2Activity;
import com.evdevan.makerspace.activity.AllGoodsSearchListAct;
import com.evdevan.makerspace.activity.CommonSubmitAct;
import com.evdevan.makerspace.activity.DaPengBrowsingHistoryActivity;
import com.evdevan.makerspace.activity.DaPengCollectionGoodActivity;
import com.evdevan.makerspace.activity.DaPengDeliveryActivity;
import com.evdevan.makerspace.activity.DaPengEvaluateGoodListActivity;
import com.evdevan.makerspace.activity.DaPengGoodsDetailAct;
import com.evdevan.makerspace.activity.DaPengMarketOrderActivity;
import com.evdevan.makerspace.activity.DaPengOrderPreviewAct;
import com.evdevan.makerspace.activity.DapengMarketActivity;
import com.evdevan.makerspace.activity.FreeCartActivity;
import com.evdevan.makerspace.activity.FreeCartOrderPreviewAct;
import com.evdevan.makerspace.activity.GoodsSearchHistoryActivity;
import com.evdevan.makerspace.activity.MyCardListActivity;
import com.evdevan.makerspace.activity.NewServiceActivity;
import com.evdevan.makerspace.activity.QrCodeActivity;
import com.evdevan.makerspace.activity.SelectBussnessTypeActivity;
import com.evdevan.makerspace.activity.SelectDemandTypeActivity;
import com.evdevan.makerspace.activity.ShopDetailActivity;
import com.evdevan.makerspace.activity.ThirdGoodsListAct;
import com.evdevan.makerspace.activity.ThirdMarketSearchActivity;
import com.evdevan.makerspace.fragment.DaPengCarFragment;
import com.evdevan.makerspace.fragment.DaPengClassifyFragment;
import com.evdevan.makerspace.fragment.DaPengHomeFragment;
import com.evdevan.makerspace.market.activity.BrowsingHistoryActivity;
import com.evdevan.makerspace.market.activity.CollectionGoodActivity;
import com.evdevan.makerspace.market.activity.DeliveryActivity;
import com.evdevan.makerspace.market.activity.FreeCartQrCodeActivity;
import com.evdevan.makerspace.market.activity.GoodsDetailAct;
import com.evdevan.makerspace.market.activity.MarketOrderActivity;
import com.evdevan.makerspace.market.activity.MarketOrderDetailActivity;
import com.evdevan.makerspace.market.activity.MarketSearchActivity;
import com.evdevan.makerspace.market.activity.OrderPreviewAct;
import com.evdevan.makerspace.market.activity.SchoolGoodsListAct;
import com.evdevan.makerspace.market.activity.SchoolMainActivity;
import com.evdevan.makerspace.market.fragment.FreeCartOrdersActivity;
import com.evdevan.makerspace.market.fragment.SchoolCarFragment;
import com.evdevan.makerspace.market.fragment.SchoolClassifyFragment;
import com.evdevan.makerspace.market.fragment.SchoolHomeFragment;
import com.evdevan.makerspace.vo.BusinessBean;
import com.evdevan.makerspace.widget.MyNavigationView;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lzy.imagepicker.bean.ImageItem;
import com.welnodor.record.AudioManager;
import com.welnodor.record.AudioRecordTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shopserver.MarketActions;
import shopserver.Store;

/** The campus and DaPeng markets, the enterprise-service demand, the site-wide search, the 2019 screens. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    @Test
    public void browseTheCampusMarketAndOrderWithDelivery() {
        // The default address is needed because the order below is delivered, and its delivery
        // fields come from this address.
        Store.User user = signInWithAddress("13900006001");
        SchoolMainActivity main = campus();
        // Both texts must appear, so the market header and the first goods from the server have
        // both been loaded before anything is tapped.
        Starts.await("home", () -> texts(main).contains("校园超市") && texts(main).contains("可乐 330ml"), 10000);
        // a goods cell shows the picture that its adapter fills, and the other picture takes no room
        View picture = main.findViewById(R.id.iv_img_itemHomeGoods);
        // The heights are reliable here because the await above called texts(main), which runs a
        // full layout pass before they are read.
        assertTrue(picture.getHeight() > 0 && ((View) picture.getParent()).findViewById(R.id.iv_picture).getHeight() == 0);

        // Tab 1 is the categories page; nav also runs the looper so the tab switch finishes before
        // the await.
        nav(main, 1);
        Starts.await("categories", () -> texts(main).contains("绿茶 500ml"), 10000);
        tap(main, "搜索商品");
        MarketSearchActivity search = open(MarketSearchActivity.class, Starts.awaitNextActivity(main, 10000));
        ((EditText) search.findViewById(R.id.et_search)).setText("茶");
        search.findViewById(R.id.tv_doSearch).performClick();
        SchoolGoodsListAct tea = open(SchoolGoodsListAct.class, Starts.awaitNextActivity(search, 10000));
        Starts.await("tea", () -> texts(tea).contains("绿茶 500ml") && !texts(tea).contains("可乐"), 10000);
        // The tap goes to main, which is still on its categories tab even though two more
        // activities have been opened from it, because Robolectric keeps each built activity
        // usable.
        tap(main, "零食");
        Starts.await("snacks", () -> texts(main).contains("薯片 70g"), 10000);
        tap(main, "薯片 70g");
        GoodsDetailAct detail = open(GoodsDetailAct.class, Starts.awaitNextActivity(main, 10000));
        Starts.await("detail", () -> texts(detail).contains("￥7.50"), 10000);
        // Each round resets the toast record first, so the second await cannot be satisfied by the
        // toast left by the first tap.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            detail.findViewById(R.id.tv_buy_groupDetail).performClick();
            Starts.await("added", () -> "成功添加到购物车".equals(ShadowToast.getTextOfLatestToast()), 10000);
        }
        nav(main, 3);
        // The empty segments come from empty TextViews in the row; the final 2 is the quantity
        // after the two taps.
        Starts.await("cart", () -> texts(main).contains("薯片 70g||￥7.50||2|"), 10000);
        // findViewById returns the first match inside the list, so this ticks the only row in the
        // cart.
        page(main, SchoolCarFragment.class).findViewById(R.id.swipe_target).findViewById(R.id.iv_check).performClick();
        // 2 × 7.50 gives the 15.00 total, and the settle button counts the two ticked items.
        assertShows(main, "合计：￥15.00|去结算(2)");
        main.findViewById(R.id.tv_settle_accounts).performClick();
        OrderPreviewAct preview = open(OrderPreviewAct.class, Starts.awaitNextActivity(main, 10000));
        // The extra 2.00 over the goods' 15.00 does not appear when the same two bags of chips are
        // ordered in untickTheRedPacketWhereDeliveryIsFreeFrom12, where zxbz is lowered to 12.
        assertEquals("实付款：￥17.00", ((TextView) preview.findViewById(R.id.tv_total_money)).getText().toString());
        preview.findViewById(R.id.tv_submitorders).performClick();
        Intent pay = Starts.awaitNextActivity(preview, 10000);

        // Picks the newest order this user has in the store, which is the one just submitted.
        Store.Order order = last(user);
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        // Campus orders go to the cashier as "OLS" plus the store id; DaPeng orders use "DPLS"
        // instead.
        assertEquals("OLS" + order.id, pay.getStringExtra("orderid"));
        assertEquals("goods", pay.getStringExtra("type"));
        assertEquals(17f, pay.getFloatExtra("data", 0), 0.001);
        // State "1" means placed but not yet paid, which matches the payment screen being opened
        // rather than the order being settled in the app.
        assertEquals("1", order.state);
        assertEquals(17.0, order.due(), 0.001);
        assertEquals("薯片 70g", order.lines.get(0).spmc);
        // Settled lines leave the server cart, so no cart line with this uid may remain.
        assertTrue(MarketActions.of(TestServer.get().store).carts.stream().noneMatch(line -> line.uid.equals(user.uid)));
    }

    @Test
    public void followCampusOrdersCancelConfirmAndDetail() {
        Store.User user = Starts.signIn(RuntimeEnvironment.getApplication(), "13900006002");
        // Orders are seeded straight into the store, one placed and unpaid and one paid, each
        // holding two colas.
        Store.Order unpaid = order(user, "goods", "1");
        Store.Order paid = order(user, "goods", "2");
        SchoolMainActivity main = campus();
        nav(main, 4);
        main.findViewById(R.id.rr_orders).performClick();
        MarketOrderActivity orders = open(MarketOrderActivity.class, Starts.awaitNextActivity(main, 10000));
        Starts.await("orders", () -> texts(orders).contains("取消订单") && texts(orders).contains("确认收货"), 10000);

        tap(orders, "取消订单");
        positive();
        // The await reads the same Order object that addOrder returned, so it sees the server
        // change that object in place after the cancel is confirmed.
        Starts.await("cancelled", () -> "4".equals(unpaid.state), 10000);
        tap(orders, "确认收货");
        positive();
        // Confirming receipt changes usestate, not state; "2" is the value the server sets for a
        // received order.
        Starts.await("received", () -> "2".equals(paid.usestate), 10000);

        tap(orders, "已完成");
        Starts.await("done", () -> texts(orders).contains("待评价"), 10000);
        tap(orders, "待评价");
        MarketOrderDetailActivity detail = open(MarketOrderDetailActivity.class, Starts.awaitNextActivity(orders, 10000));
        // The item count of 2 comes from the single line of two colas that the order helper
        // creates.
        Starts.await("detail", () -> texts(detail).contains("商品清单（2件商品）"), 10000);
        assertShows(detail, "可乐 330ml");
        // A received order offers neither paying again nor cancelling, so neither button may be
        // shown.
        assertFalse(detail.findViewById(R.id.tv_repay).isShown() || detail.findViewById(R.id.tv_cancle).isShown());
    }

    @Test
    public void keepFavouritesAndBrowsingHistory() {
        Starts.signIn(RuntimeEnvironment.getApplication(), "13900006003");
        // The extra named orderid carries the goods id; 3002 is the green tea.
        GoodsDetailAct detail = open(GoodsDetailAct.class, new Intent(RuntimeEnvironment.getApplication(), GoodsDetailAct.class)
                .putExtra("orderid", "3002"));
        Starts.await("detail", () -> texts(detail).contains("绿茶 500ml"), 10000);
        detail.findViewById(R.id.iv_collect).performClick();
        Starts.await("kept", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 10000);

        SchoolMainActivity main = campus();
        nav(main, 4);
        // The single history entry comes from opening the goods detail above, and the favourite
        // from the tap on its collect icon.
        Starts.await("counts", () -> texts(main).contains("收藏商品1件|") && texts(main).contains("浏览记录1个|"), 10000);
        tap(main, "收藏商品1件");
        CollectionGoodActivity kept = open(CollectionGoodActivity.class, Starts.awaitNextActivity(main, 10000));
        Starts.await("favourites", () -> texts(kept).contains("绿茶 500ml"), 10000);
        tap(main, "浏览记录1个");
        BrowsingHistoryActivity history = open(BrowsingHistoryActivity.class, Starts.awaitNextActivity(main, 10000));
        Starts.await("history", () -> texts(history).contains("绿茶 500ml"), 10000);
        // Clearing the history asks for confirmation, which positive() accepts.
        tap(history, "清空");
        positive();
        Starts.await("cleared", () -> !texts(history).contains("绿茶 500ml"), 10000);

        // The earlier success toast is cleared so that only the result of the second tap on the
        // still-open detail screen can end the await.
        ShadowToast.reset();
        // Tapping the collect icon again on the same screen removes the favourite, so the icon
        // works as a toggle.
        detail.findViewById(R.id.iv_collect).performClick();
        Starts.await("dropped", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void selfCheckoutScanPayWithRedPacketsAndShowTheExitQr() throws Exception {
        Store.User user = Starts.signIn(RuntimeEnvironment.getApplication(), "13900006004");
        // This password is the one typed into the payment dialog further down.
        user.paypwd = "123456";
        Store.RedPacket packet = new Store.RedPacket();
        packet.id = "r6004";
        packet.uid = user.uid;
        packet.time = "2024-3-1 10:00:00";
        // The red packet starts with 10 in both its total and its remaining amount; the assert on
        // packet.left later checks what the purchase took from it.
        packet.money = packet.left = 10;
        TestServer.get().store.redPackets.add(packet);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanTest.showTheCamera(BarcodeFormat.EAN_13, "6930010000018");
        QrCodeActivity scan;
        FreeCartQrCodeActivity start;
        try {
            SchoolMainActivity main = campus();
            nav(main, 2);
            start = open(FreeCartQrCodeActivity.class, Starts.awaitNextActivity(main, 10000));
            start.findViewById(R.id.good_scan).performClick();
            scan = open(QrCodeActivity.class, Starts.awaitNextActivity(start, 10000));
            Starts.await("scanned", () -> {
                // The paused main looper clock is moved on by 100 ms each time the condition is
                // checked, so delayed work posted by the scanner gets to run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return "可乐 330ml\n￥3.00".equals(ShadowToast.getTextOfLatestToast());
            }, 10000);
            scan.findViewById(R.id.iv_cart_num).performClick();
        } finally {
            // The camera property is cleared in the finally block, even when a step fails, so the
            // barcode set up above does not carry over into other tests.
            System.clearProperty("makerspace.camera.picture");
        }
        FreeCartActivity cart = open(FreeCartActivity.class, Starts.awaitNextActivity(scan, 10000));
        Starts.await("cart", () -> texts(cart).contains("可乐 330ml"), 10000);
        cart.findViewById(R.id.iv_check).performClick();
        cart.findViewById(R.id.tv_settle_accounts).performClick();
        FreeCartOrderPreviewAct preview = open(FreeCartOrderPreviewAct.class, Starts.awaitNextActivity(cart, 10000));
        // The self-checkout preview shows no plus button, so quantities cannot be changed at this
        // step.
        assertFalse(preview.findViewById(R.id.iv_plus).isShown());
        preview.findViewById(R.id.tv_submitorders).performClick();
        // With the red packet ticked, submitting asks for the balance password in an AlertDialog
        // instead of opening the cashier.
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.et_password)).setText("123456");
        positive();
        Starts.await("paid", () -> "支付成功！".equals(ShadowToast.getTextOfLatestToast()), 10000);

        Store.Order order = last(user);
        assertEquals("market", order.type);
        assertEquals("2", order.state);
        // The 3.00 cola is taken in full from the 10 red packet, so 7 remains and the order is
        // saved as paid ("2") without going to the cashier.
        assertEquals(7.0, packet.left, 0.001);
        ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.iv_qrcode);
        // The dialog's QR image decodes to the order's store id, which is what the exit scanner
        // reads.
        assertEquals(order.id, decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));

        tap(start, "自由购订单");
        FreeCartOrdersActivity orders = open(FreeCartOrdersActivity.class, Starts.awaitNextActivity(start, 10000));
        Starts.await("orders", () -> texts(orders).contains("待评价|"), 10000);

        // with the red packet unticked and no card picked, the next cola is paid at the cashier
        cartLine(user, "f6004", "3001", 1, true);
        // The cart seeded just above holds one self-checkout cola, and this button opens that cart
        // from the start screen.
        start.findViewById(R.id.tv_good_cart).performClick();
        FreeCartActivity again = open(FreeCartActivity.class, Starts.awaitNextActivity(start, 10000));
        Starts.await("cart again", () -> texts(again).contains("可乐 330ml"), 10000);
        again.findViewById(R.id.iv_check).performClick();
        again.findViewById(R.id.tv_settle_accounts).performClick();
        FreeCartOrderPreviewAct unticked = open(FreeCartOrderPreviewAct.class, Starts.awaitNextActivity(again, 10000));
        // Unticking the red packet leaves the whole 3.00 to pay; the card picker is opened and
        // confirmed without choosing a card.
        unticked.findViewById(R.id.cb_redpack).performClick();
        unticked.findViewById(R.id.rr_card).performClick();
        Intent pick = Starts.awaitNextActivity(unticked, 10000);
        MyCardListActivity cards = open(MyCardListActivity.class, pick);
        cards.findViewById(R.id.tv_ok).performClick();
        // Robolectric does not pass results between activities built separately, so the card
        // list's result is handed to the preview by hand.
        shadowOf(unticked).receiveResult(pick, Activity.RESULT_OK, shadowOf(cards).getResultIntent());
        unticked.findViewById(R.id.tv_submitorders).performClick();
        Intent cashier = Starts.awaitNextActivity(unticked, 10000);
        assertEquals(WXPayEntryActivity.class.getName(), cashier.getComponent().getClassName());
        // The full 3.00 goes to the cashier and the order stays unpaid ("1").
        assertEquals(3f, cashier.getFloatExtra("data", 0), 0.001);
        assertEquals("1", last(user).state);
    }

    @Test
    public void selfCheckoutCartKeepsTheCountThatTheServerHolds() {
        Store.User user = Starts.signIn(RuntimeEnvironment.getApplication(), "13900006009");
        // The line is seeded with 2, which is the goods' whole stock, and it is returned so its
        // num can be checked after the refused tap.
        MarketActions.CartLine line = cartLine(user, "f6009", "3004", 2, true);
        SchoolMainActivity main = campus();
        nav(main, 2);
        FreeCartQrCodeActivity start = open(FreeCartQrCodeActivity.class, Starts.awaitNextActivity(main, 10000));
        start.findViewById(R.id.tv_good_cart).performClick();
        FreeCartActivity cart = open(FreeCartActivity.class, Starts.awaitNextActivity(start, 10000));
        Starts.await("cart", () -> texts(cart).contains("牙膏 120g"), 10000);

        View row = cart.findViewById(R.id.swipe_target);
        row.findViewById(R.id.iv_check).performClick();

        // the stock is 2, so a third is refused and the row keeps 2
        row.findViewById(R.id.iv_plus).performClick();
        Starts.await("refused", () -> "库存不足".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertShows(cart, "-|2|+|");
        // The server line object is unchanged, so the refused tap sent no new count.
        assertEquals(2, line.num);
        cart.findViewById(R.id.tv_settle_accounts).performClick();
        FreeCartOrderPreviewAct preview = open(FreeCartOrderPreviewAct.class, Starts.awaitNextActivity(cart, 10000));
        // Both pieces are still billed: 2 × 12.00 = 24.00.
        assertShows(preview, "合计￥24.00");
    }

    @Test
    public void stockStartingPriceAndPickingUpInstead() {
        Starts.signIn(RuntimeEnvironment.getApplication(), "13900006005");
        GoodsDetailAct toothpaste = open(GoodsDetailAct.class, new Intent(RuntimeEnvironment.getApplication(), GoodsDetailAct.class)
                .putExtra("orderid", "3004"));
        // The two adds use up the stock of 2, so the third must be refused; each round clears the
        // toast record before tapping.
        for (String toast : new String[]{"成功添加到购物车", "成功添加到购物车", "库存不足"}) {
            ShadowToast.reset();
            toothpaste.findViewById(R.id.tv_buy_groupDetail).performClick();
            Starts.await(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()), 10000);
        }

        // A second user is used so the toothpaste added above does not end up in this cart.
        Store.User user = signInWithAddress("13900006006");
        SchoolMainActivity main = campus();
        GoodsDetailAct cola = open(GoodsDetailAct.class, new Intent(RuntimeEnvironment.getApplication(), GoodsDetailAct.class)
                .putExtra("orderid", "3001"));
        // Adding from a separately opened detail screen still reaches the campus cart tab, which
        // loads its rows from the server.
        cola.findViewById(R.id.tv_buy_groupDetail).performClick();
        nav(main, 3);
        Starts.await("cart", () -> texts(main).contains("可乐 330ml"), 10000);
        page(main, SchoolCarFragment.class).findViewById(R.id.swipe_target).findViewById(R.id.iv_check).performClick();
        main.findViewById(R.id.tv_settle_accounts).performClick();
        OrderPreviewAct preview = open(OrderPreviewAct.class, Starts.awaitNextActivity(main, 10000));
        preview.findViewById(R.id.tv_submitorders).performClick();
        // The toast is checked straight after the tap without waiting, so the starting-price check
        // runs in the app without a server call: 3.00 is below 10.0.
        assertEquals("商品总额没有达到￥10.0起送价！", ShadowToast.getTextOfLatestToast());

        preview.findViewById(R.id.rr_delivery).performClick();
        Intent choose = Starts.awaitNextActivity(preview, 10000);
        DeliveryActivity delivery = open(DeliveryActivity.class, choose);
        delivery.findViewById(R.id.rb_self).performClick();
        delivery.findViewById(R.id.rr_selfdate).performClick();
        // Accepts the pickup-time dialog with whatever slot it selects first.
        positive();
        // the first pickup slot is today's next one that has not ended, or after the last one tomorrow's first
        String picked = ((TextView) delivery.findViewById(R.id.tv_changedate)).getText().toString();
        // If the picked slot starts with today's month and day, its last five characters (the end
        // time, HH:mm) must not be earlier than now; otherwise it must already be 22:00 or later.
        // For example, at 21:30 a slot ending "22:00" passes, and at 22:10 a slot for tomorrow
        // does. Zero-padded HH:mm strings sort in time order, which is why compareTo works here.
        Calendar day = Calendar.getInstance();
        String now = new SimpleDateFormat("HH:mm").format(day.getTime());
        boolean today = picked.startsWith((day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "号");
        assertTrue(picked + " at " + now, today ? picked.substring(picked.length() - 5).compareTo(now) >= 0 : now.compareTo("22:00") >= 0);
        delivery.findViewById(R.id.tv_ok).performClick();
        // The delivery screen's result is handed to the preview by hand, as with every result
        // passed between built activities.
        shadowOf(preview).receiveResult(choose, Activity.RESULT_OK, shadowOf(delivery).getResultIntent());
        // The pickup place is the place extra passed in by campus().
        assertShows(preview, "北门一楼服务台");
        preview.findViewById(R.id.tv_submitorders).performClick();
        Intent pay = Starts.awaitNextActivity(preview, 10000);
        assertEquals(3f, pay.getFloatExtra("data", 0), 0.001);
        assertEquals("自由取", last(user).moldtype);
        // Picking up alone makes the order "自由取" with no delivery fee, so the cola's 3.00 is the
        // whole amount.
        assertEquals(0.0, last(user).deliveryfee, 0.001);
    }

    @Test
    public void untickTheRedPacketWhereDeliveryIsFreeFrom12() {
        Store.User user = signInWithAddress("13900006007");
        Store.RedPacket packet = new Store.RedPacket();
        packet.id = "r6007";
        packet.uid = user.uid;
        packet.money = packet.left = 5;
        TestServer.get().store.redPackets.add(packet);
        cartLine(user, "c6007", "3003", 2, false);
        // The first market's delivery settings are changed in the shared catalogue JSON, which the
        // server reads each time it answers.
        JsonObject delivery = TestServer.get().store.catalogue.getAsJsonArray("markets").get(0).getAsJsonObject().getAsJsonObject("delivery");
        delivery.addProperty("zxbz", "12");
        try {
            SchoolMainActivity main = campus();
            nav(main, 3);
            Starts.await("cart", () -> texts(main).contains("薯片 70g"), 10000);
            page(main, SchoolCarFragment.class).findViewById(R.id.swipe_target).findViewById(R.id.iv_check).performClick();
            main.findViewById(R.id.tv_settle_accounts).performClick();
            OrderPreviewAct preview = open(OrderPreviewAct.class, Starts.awaitNextActivity(main, 10000));
            assertShows(preview, "红包抵扣5.00元");
            // Two bags of chips at 7.50 make 15.00; the 5 red packet brings that down to 10.00.
            assertShows(preview, "实付款：￥10.00");
            // unticked, the red packet is neither shown as deducted nor guarded by the balance password
            preview.findViewById(R.id.cb_redpack).performClick();
            assertShows(preview, "红包抵扣0.00元");
            assertShows(preview, "实付款：￥15.00");
            preview.findViewById(R.id.tv_submitorders).performClick();
            Intent pay = Starts.awaitNextActivity(preview, 10000);
            assertEquals(15f, pay.getFloatExtra("data", 0), 0.001);
            assertEquals(15.0, last(user).due(), 0.001);
        } finally {
            // Puts back 25, the threshold the other tests expect, even when an assert above
            // failed.
            delivery.addProperty("zxbz", "25");
        }
    }

    @Test
    public void aSecondVisitShowsTheShelvesOnceAndCategoriesPageOn() {
        Starts.signIn(RuntimeEnvironment.getApplication(), "13900006007");
        JsonArray catalogue = TestServer.get().store.catalogue.getAsJsonArray("marketGoods");
        List<JsonObject> waters = new ArrayList<>(); // ten more drinks, after the green tea's pattern
        for (int i = 1; i <= 10; i++) {
            // Each copy is a deep copy so that setting its id and name leaves the original green
            // tea unchanged; the ids run from 3101 to 3110.
            JsonObject water = catalogue.get(1).getAsJsonObject().deepCopy();
            water.addProperty("id", String.valueOf(3100 + i));
            water.addProperty("spmc", "矿泉水 " + i + "号");
            catalogue.add(water);
            waters.add(water);
        }
        try {
            // The first visit only fills what the market keeps for later visits; the second
            // activity built below is the one checked.
            SchoolMainActivity first = campus();
            Starts.await("first visit", () -> texts(first).contains("可乐 330ml"), 10000);
            SchoolMainActivity main = campus();
            Starts.await("home", () -> texts(main).contains("可乐 330ml"), 10000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the home kept from the first visit is drawn half a second late
            assertEquals(4, ((RecyclerView) page(main, SchoolHomeFragment.class).findViewById(R.id.swipe_target)).getAdapter().getItemCount());

            // 饮料 holds twelve goods, ten to a page: swiping up at the end of the list brings the last two under the first ten
            nav(main, 1);
            View categories = page(main, SchoolClassifyFragment.class);
            RecyclerView goods = categories.findViewById(R.id.swipe_target);
            Starts.await("first page", () -> texts(main).contains("可乐 330ml") && goods.getAdapter().getItemCount() == 10, 10000);
            // Scrolling to the tenth row puts the list at its end, and the layout pass that
            // follows applies the scroll before the pull.
            goods.scrollToPosition(9);
            laidOut(main);
            pullUp(categories.findViewById(R.id.swipeToLoadLayout));
            // The wait stops on any change in the count, and the assert then requires exactly 12,
            // so the first page must not be loaded a second time.
            Starts.await("next page", () -> goods.getAdapter().getItemCount() != 10, 10000);
            assertEquals(12, goods.getAdapter().getItemCount());
        } finally {
            // Removes each added copy from the shared catalogue, so other tests see the original
            // goods.
            waters.forEach(catalogue::remove);
        }
    }

    @Test
    public void theCartsAllCheckFollowsTheRowsAndTheEditMode() {
        Store.User user = Starts.signIn(RuntimeEnvironment.getApplication(), "13900006008");
        cartLine(user, "c6008", "3001", 1, false);
        SchoolMainActivity main = campus();
        nav(main, 3);
        Starts.await("cart", () -> texts(main).contains("可乐 330ml"), 10000);
        View cart = page(main, SchoolCarFragment.class);
        // The all-check is the iv_check inside the bottom bar, which is not the one in the row.
        View all = cart.findViewById(R.id.rl_bottom).findViewById(R.id.iv_check);
        // the only row ticked is all of them, so the all-check then clears it
        cart.findViewById(R.id.swipe_target).findViewById(R.id.iv_check).performClick();
        all.performClick();
        cart.findViewById(R.id.tv_settle_accounts).performClick();
        // With nothing ticked, settling is refused with a toast and no preview opens.
        assertEquals("请选择要结算的商品", ShadowToast.getTextOfLatestToast());
        // 修改 clears all the rows, so the all-check then picks them all for deleting
        all.performClick();
        tap(main, "修改");
        all.performClick();
        cart.findViewById(R.id.tv_delete).performClick();
        positive();
        // Deleting from the cart is confirmed on the server: no cart line with this uid may
        // remain.
        Starts.await("deleted", () -> MarketActions.of(TestServer.get().store).carts.stream().noneMatch(line -> line.uid.equals(user.uid)), 10000);
    }

    @Test
    public void browseTheDaPengMarketAndOrderInADeliverySlot() {
        Store.User user = signInWithAddress("13900006101");
        // The DaPeng market takes the shop id, place and shop name from its intent extras, and the
        // name is what the home page shows.
        DapengMarketActivity main = open(DapengMarketActivity.class, new Intent(RuntimeEnvironment.getApplication(), DapengMarketActivity.class)
                .putExtra("shopid", "dp1").putExtra("place", "南山区科技园路1号").putExtra("shopname", "大鹏自由购·南山店"));
        Starts.await("home", () -> texts(main).contains("大鹏自由购·南山店") && texts(main).contains("鲜牛奶 950ml"), 10000);
        nav(main, 1);
        Starts.await("categories", () -> texts(main).contains("酸奶 4杯"), 10000);
        tap(main, "烘焙");
        Starts.await("bakery", () -> texts(main).contains("法式面包"), 10000);
        nav(main, 0);
        tap(main, "鲜牛奶 950ml");
        DaPengGoodsDetailAct detail = open(DaPengGoodsDetailAct.class, Starts.awaitNextActivity(main, 10000));
        Starts.await("detail", () -> texts(detail).contains("￥16.80"), 10000);
        detail.findViewById(R.id.tv_buy_groupDetail).performClick();
        Starts.await("added", () -> "成功添加到购物车".equals(ShadowToast.getTextOfLatestToast()), 10000);

        nav(main, 3);
        Starts.await("cart", () -> texts(main).contains("鲜牛奶 950ml"), 10000);
        View line = page(main, DaPengCarFragment.class).findViewById(R.id.swipe_target);
        // Each plus waits for its "修改成功!" toast, so the count is saved on the server before the
        // next tap.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            line.findViewById(R.id.iv_plus).performClick();
            Starts.await("more", () -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()), 10000);
        }
        Starts.await("three", () -> texts(main).contains("￥16.80||3|"), 10000);
        line.findViewById(R.id.iv_check).performClick();
        // Three bottles at 16.80 make 50.40.
        assertShows(main, "合计：￥50.40");
        main.findViewById(R.id.tv_settle_accounts).performClick();
        DaPengOrderPreviewAct preview = open(DaPengOrderPreviewAct.class, Starts.awaitNextActivity(main, 10000));
        TextView slot = preview.findViewById(R.id.tv_date_time);
        // The preview fills its default delivery slot on its own, in a form like "M月D号[周X]
        // HH:00-HH:00".
        Starts.await("slot", () -> slot.getText().toString().matches("\\d+月\\d+号\\[周.\\]  \\d\\d:00-\\d\\d:00"), 10000);
        preview.findViewById(R.id.rr_delivery).performClick();
        Intent choose = Starts.awaitNextActivity(preview, 10000);
        DaPengDeliveryActivity delivery = open(DaPengDeliveryActivity.class, choose);
        TextView picked = delivery.findViewById(R.id.tv_express_datetime);
        Starts.await("slots", () -> picked.getText().length() > 0, 10000);
        delivery.findViewById(R.id.rb_express).performClick();
        delivery.findViewById(R.id.rr_express).performClick();
        // Confirms the slot dialog opened from rr_express with the slot it selects first.
        positive();
        delivery.findViewById(R.id.tv_ok).performClick();
        shadowOf(preview).receiveResult(choose, Activity.RESULT_OK, shadowOf(delivery).getResultIntent());
        // The slot chosen on the delivery screen is carried into the preview unchanged.
        assertEquals(picked.getText().toString(), slot.getText().toString());
        // At 50.40 the order is above the 40.00 free-delivery level mentioned below, so the fee
        // shows as ￥0.
        Starts.await("address and fee", () -> texts(preview).contains("上海市上海市杨浦区东区3号楼305") && texts(preview).contains("|￥0|"), 10000);
        preview.findViewById(R.id.tv_submitorders).performClick();
        Intent pay = Starts.awaitNextActivity(preview, 10000);

        Store.Order order = last(user);
        // Type, delivery kind and location are joined into one string so they are checked in a
        // single assert; the location is the address from signInWithAddress joined without
        // separators.
        assertEquals("dpgoods|自营快递|上海市上海市杨浦区东区3号楼305", order.type + "|" + order.distributiontype + "|" + order.location);
        assertEquals(slot.getText().toString(), order.timearea);
        assertEquals(50.4, order.due(), 0.001);
        assertEquals("DPLS" + order.id, pay.getStringExtra("orderid"));
        assertEquals("dpgoods", pay.getStringExtra("type"));
        assertEquals(50.4f, pay.getFloatExtra("data", 0), 0.001);

        // one bottle is below the free delivery from 40.00: the 5.00 fee is due, less a red packet of 20.00
        Store.RedPacket packet = new Store.RedPacket();
        packet.id = "r6101";
        packet.uid = user.uid;
        packet.money = packet.left = 20;
        TestServer.get().store.redPackets.add(packet);
        ShadowToast.reset();
        // The cart was emptied by the order above, so adding once more from the still-open detail
        // leaves exactly one bottle.
        detail.findViewById(R.id.tv_buy_groupDetail).performClick();
        Starts.await("added again", () -> "成功添加到购物车".equals(ShadowToast.getTextOfLatestToast()), 10000);
        Starts.await("one", () -> texts(main).contains("￥16.80||1|"), 10000);
        line.findViewById(R.id.iv_check).performClick();
        main.findViewById(R.id.tv_settle_accounts).performClick();
        DaPengOrderPreviewAct express = open(DaPengOrderPreviewAct.class, Starts.awaitNextActivity(main, 10000));
        express.findViewById(R.id.rr_delivery).performClick();
        choose = Starts.awaitNextActivity(express, 10000);
        DaPengDeliveryActivity byExpress = open(DaPengDeliveryActivity.class, choose);
        Starts.await("slots", () -> ((TextView) byExpress.findViewById(R.id.tv_express_datetime)).getText().length() > 0, 10000);
        byExpress.findViewById(R.id.rb_express).performClick();
        // This time the slot is not changed; the one already loaded is kept.
        byExpress.findViewById(R.id.tv_ok).performClick();
        shadowOf(express).receiveResult(choose, Activity.RESULT_OK, shadowOf(byExpress).getResultIntent());
        // The amount traces as 16.80 + 5.00 fee = 21.80, less the 20.00 red packet, giving 1.80.
        Starts.await("address and fee", () -> texts(express).contains("上海市上海市杨浦区东区3号楼305")
                && texts(express).contains("|￥5.00|") && texts(express).contains("实付款：￥1.80"), 10000);
        express.findViewById(R.id.tv_submitorders).performClick();
        pay = Starts.awaitNextActivity(express, 10000);
        assertEquals(1.8, last(user).due(), 0.001);
        assertEquals(1.8f, pay.getFloatExtra("data", 0), 0.001);
    }

    @Test
    public void daPengReviewsFavouritesHistoryAndOrders() {
        Store.User user = Starts.signIn(RuntimeEnvironment.getApplication(), "13900006102");
        // The review is attached to the seeded order's only line, which the order helper fills
        // with milk 4001 for dpgoods, so it appears under that goods' reviews.
        Store.Order reviewed = order(user, "dpgoods", "2");
        reviewed.lines.get(0).pjscore = "5";
        reviewed.lines.get(0).pjcontent = "很新鲜";
        Store.Order unpaid = order(user, "dpgoods", "1");
        DapengMarketActivity main = open(DapengMarketActivity.class, new Intent(RuntimeEnvironment.getApplication(), DapengMarketActivity.class)
                .putExtra("shopid", "dp1").putExtra("place", "南山区科技园路1号").putExtra("shopname", "大鹏自由购·南山店"));
        DaPengGoodsDetailAct detail = open(DaPengGoodsDetailAct.class, new Intent(RuntimeEnvironment.getApplication(), DaPengGoodsDetailAct.class)
                .putExtra("orderid", "4001"));
        Starts.await("detail", () -> texts(detail).contains("查看全部评论"), 10000);
        detail.findViewById(R.id.iv_collect).performClick();
        Starts.await("kept", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        tap(detail, "查看全部评论");
        DaPengEvaluateGoodListActivity reviews = open(DaPengEvaluateGoodListActivity.class, Starts.awaitNextActivity(detail, 10000));
        Starts.await("reviews", () -> texts(reviews).contains("很新鲜"), 10000);

        nav(main, 4);
        // The counts come from the collect tap and the detail visit above, both on goods 4001.
        Starts.await("counts", () -> texts(main).contains("收藏商品1件|") && texts(main).contains("浏览记录1个|"), 10000);
        tap(main, "收藏商品1件");
        DaPengCollectionGoodActivity kept = open(DaPengCollectionGoodActivity.class, Starts.awaitNextActivity(main, 10000));
        Starts.await("favourites", () -> texts(kept).contains("鲜牛奶 950ml"), 10000);
        tap(main, "浏览记录1个");
        DaPengBrowsingHistoryActivity history = open(DaPengBrowsingHistoryActivity.class, Starts.awaitNextActivity(main, 10000));
        Starts.await("history", () -> texts(history).contains("鲜牛奶 950ml"), 10000);

        main.findViewById(R.id.rr_orders).performClick();
        DaPengMarketOrderActivity orders = open(DaPengMarketOrderActivity.class, Starts.awaitNextActivity(main, 10000));
        Starts.await("orders", () -> texts(orders).contains("取消订单"), 10000);
        tap(orders, "取消订单");
        positive();
        Starts.await("cancelled", () -> "4".equals(unpaid.state), 10000);
    }

    @Test
    public void daPengMoreGoodsKeepTheFirstPageAndSelectAllUnpicksAFullCart() {
        Starts.signIn(RuntimeEnvironment.getApplication(), "13900006103");
        DapengMarketActivity main = open(DapengMarketActivity.class, new Intent(RuntimeEnvironment.getApplication(), DapengMarketActivity.class)
                .putExtra("shopid", "dp1").putExtra("place", "南山区科技园路1号").putExtra("shopname", "大鹏自由购·南山店"));
        nav(main, 1);
        Starts.await("categories", () -> texts(main).contains("酸奶 4杯"), 10000);
        // All goods in this category fit on the first page, so pulling up loads nothing more.
        pullUp(page(main, DaPengClassifyFragment.class).findViewById(R.id.swipeToLoadLayout));
        // Waits until the latest dialog, the loading indicator shown for the pull, has been
        // closed.
        Starts.await("no more", () -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        // The goods of the first page are still listed after the empty load.
        assertShows(main, "酸奶 4杯");

        DaPengGoodsDetailAct detail = open(DaPengGoodsDetailAct.class, new Intent(RuntimeEnvironment.getApplication(), DaPengGoodsDetailAct.class)
                .putExtra("orderid", "4001"));
        Starts.await("detail", () -> texts(detail).contains("￥16.80"), 10000);
        detail.findViewById(R.id.tv_buy_groupDetail).performClick();
        Starts.await("added", () -> "成功添加到购物车".equals(ShadowToast.getTextOfLatestToast()), 10000);
        nav(main, 3);
        Starts.await("cart", () -> texts(main).contains("鲜牛奶 950ml"), 10000);
        View cart = page(main, DaPengCarFragment.class);
        cart.findViewById(R.id.swipe_target).findViewById(R.id.iv_check).performClick();
        // With the only row ticked, the all-check counts as fully set, so tapping it clears the
        // row again.
        cart.findViewById(R.id.rl_bottom).findViewById(R.id.iv_check).performClick();
        main.findViewById(R.id.tv_settle_accounts).performClick();
        assertEquals("请选择要结算的商品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondDaPengVisitShowsTheShelvesOnce() {
        Starts.signIn(RuntimeEnvironment.getApplication(), "13900006104");
        Intent visit = new Intent(RuntimeEnvironment.getApplication(), DapengMarketActivity.class)
                .putExtra("shopid", "dp1").putExtra("place", "南山区科技园路1号").putExtra("shopname", "大鹏自由购·南山店");
        DapengMarketActivity first = open(DapengMarketActivity.class, visit);
        Starts.await("first visit", () -> texts(first).contains("鲜牛奶 950ml"), 10000);
        DapengMarketActivity main = open(DapengMarketActivity.class, visit);
        Starts.await("home", () -> texts(main).contains("鲜牛奶 950ml"), 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the home kept from the first visit is drawn half a second late
        // The second visit uses the same intent as the first and shows three home rows once the
        // kept home is drawn; a count other than 3 would mean rows were added twice.
        assertEquals(3, ((RecyclerView) page(main, DaPengHomeFragment.class).findViewById(R.id.swipe_target)).getAdapter().getItemCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void publishAServiceDemandWithAVoiceNoteAndAPhoto() throws Exception {
        Store.User user = Starts.signIn(RuntimeEnvironment.getApplication(), "13900006201");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // An empty intent is enough because this screen loads its demand types from the server.
        SelectDemandTypeActivity types = open(SelectDemandTypeActivity.class, new Intent());
        Starts.await("types", () -> texts(types).contains("财税服务"), 10000);
        tap(types, "法律咨询");
        CommonSubmitAct submit = open(CommonSubmitAct.class, Starts.awaitNextActivity(types, 10000));
        tap(submit, "劳动纠纷");

        AudioRecordTextView record = submit.findViewById(R.id.tv_record);
        // The down event starts recording; the recorder's file path is read only after this,
        // because the path is set when recording starts.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        File voice = new File(AudioManager.getInstance(null).getCurrentFilePath());
        // The file is given some content so the recording has something to upload.
        Files.write(voice.toPath(), "#!AMR\n voice".getBytes(StandardCharsets.UTF_8));
        // Real time passes between the two touches, matching the 800 ms event time of the up
        // event, so the recording is long enough to keep.
        Thread.sleep(800);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 800, MotionEvent.ACTION_UP, 10, 10, 0));
        // Once recording ends, a length label ending in '' is shown.
        assertTrue(((TextView) submit.findViewById(R.id.tv_record_finish)).getText().toString().endsWith("''"));

        // A layout pass is needed first, so that the picture list has created its first cell, the
        // one that opens the picker.
        laidOut(submit);
        ((ViewGroup) submit.findViewById(R.id.rv_pic_choose)).getChildAt(0).performClick();
        Intent pick = Starts.awaitNextActivity(submit, 10000);
        File photo = File.createTempFile("photo", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem picked = new ImageItem();
        picked.setPath(photo.getPath());
        ArrayList<ImageItem> items = new ArrayList<>(Collections.singletonList(picked));
        // The picked photo comes back under "extra_result_items" as a list of ImageItem, in the
        // form the image picker returns.
        shadowOf(submit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("extra_result_items", items));

        ((EditText) submit.findViewById(R.id.et_describe)).setText("公司到期不续签劳动合同，想咨询补偿");
        submit.findViewById(R.id.tv_submit).performClick();
        List<Map<String, String>> demands = MarketActions.of(TestServer.get().store).demands;
        // The server's demands list is read live, so the await ends once the submitted demand is
        // stored.
        Starts.await("published", () -> !demands.isEmpty(), 10000);
        Map<String, String> demand = demands.get(demands.size() - 1);
        // The fields are joined with '|' to compare them in one assert: the uid, type 51,
        // secondtype 512, and a zwms that holds 我的需求 and the description separated by "||".
        assertEquals(user.uid + "|51|512|我的需求||公司到期不续签劳动合同，想咨询补偿", demand.get("uid") + "|" + demand.get("type")
                + "|" + demand.get("secondtype") + "|" + demand.get("zwms"));
        // The voice note is stored as "语音||" followed by the upload URL of an .amr file on the
        // loopback server.
        assertTrue(demand.get("luyin"), demand.get("luyin").matches("语音\\|\\|127.0.0.1:\\d+/uploads/\\d+\\.amr"));
        // The PNG picked above is stored under an uploaded .jpg name.
        assertTrue(demand.get("uploadurl"), demand.get("uploadurl").matches("127.0.0.1:\\d+/uploads/\\d+\\.jpg"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoThatCannotBeSentStopsTheDemand() throws Exception {
        Starts.signIn(RuntimeEnvironment.getApplication(), "13900006203");
        // The screen is opened straight with business type 51 and an empty list of sub-types,
        // without going through the type list.
        CommonSubmitAct submit = open(CommonSubmitAct.class, new Intent().putExtra("business_id", "51")
                .putExtra("businessBeanLists", new ArrayList<BusinessBean>()));
        laidOut(submit);
        ((ViewGroup) submit.findViewById(R.id.rv_pic_choose)).getChildAt(0).performClick();
        Intent pick = Starts.awaitNextActivity(submit, 10000);
        // The temp file is empty, so it is not a picture that can be decoded and sent.
        File notAPicture = File.createTempFile("photo", ".png");
        ImageItem picked = new ImageItem();
        picked.setPath(notAPicture.getPath());
        shadowOf(submit).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("extra_result_items", new ArrayList<>(Collections.singletonList(picked))));
        ((EditText) submit.findViewById(R.id.et_describe)).setText("想咨询补偿");
        List<Map<String, String>> demands = MarketActions.of(TestServer.get().store).demands;
        // The count is taken before submitting, so a stored demand would show up as growth in the
        // list.
        int before = demands.size();
        submit.findViewById(R.id.tv_submit).performClick();
        Starts.await("the failure", () -> "提交失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The failed photo stops the whole submit, so no demand is stored.
        assertEquals(before, demands.size());
    }

    @Test
    public void aDemandNeedsItsTextAndTheServicesAndMerchantTypesAreListed() {
        Starts.signIn(RuntimeEnvironment.getApplication(), "13900006202");
        CommonSubmitAct submit = open(CommonSubmitAct.class, new Intent().putExtra("business_id", "51")
                .putExtra("businessBeanLists", new ArrayList<BusinessBean>()));
        // An empty description is refused before anything is sent.
        submit.findViewById(R.id.tv_submit).performClick();
        assertEquals("需求内容不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) submit.findViewById(R.id.et_describe)).setText(new String(new char[101]).replace('\0', '长'));
        submit.findViewById(R.id.tv_submit).performClick();
        assertEquals("需求内容不能超过100字！", ShadowToast.getTextOfLatestToast());

        // An empty fwlx lists the services; the assert below checks that the other texts seen in
        // the store do not appear in this list.
        NewServiceActivity services = open(NewServiceActivity.class, new Intent().putExtra("fwlx", ""));
        Starts.await("services", () -> texts(services).contains("西园洗衣|"), 10000);
        assertTrue(!texts(services).contains("冬衣清洗季") && !texts(services).contains("人民路便利店"));
        SelectBussnessTypeActivity kinds = open(SelectBussnessTypeActivity.class, new Intent());
        Starts.await("merchant types", () -> texts(kinds).contains("个人商家") && texts(kinds).contains("企业商家"), 10000);
    }

    @Test
    public void searchGoodsSiteWideAndOpenTheOldShopPage() {
        Starts.signIn(RuntimeEnvironment.getApplication(), "13900006301");
        GoodsSearchHistoryActivity search = open(GoodsSearchHistoryActivity.class, new Intent().putExtra("data", ""));
        ((EditText) search.findViewById(R.id.et_search)).setText("苹果");
        // The site-wide search opens a result list as a new activity, which awaitNextActivity
        // returns.
        search.findViewById(R.id.tv_search).performClick();
        AllGoodsSearchListAct found = open(AllGoodsSearchListAct.class, Starts.awaitNextActivity(search, 10000));
        Starts.await("found", () -> texts(found).contains("红富士苹果|") && texts(found).contains("苹果香蕉组合|"), 10000);
        // Each result shows the shop it belongs to.
        assertShows(found, "人民路便利店");

        ((EditText) search.findViewById(R.id.et_search)).setText("奶");
        search.findViewById(R.id.tv_search).performClick();
        AllGoodsSearchListAct milk = open(AllGoodsSearchListAct.class, Starts.awaitNextActivity(search, 10000));
        Starts.await("milk", () -> texts(milk).contains("酸奶 4杯|"), 10000);
        tap(milk, "鲜牛奶 950ml");
        Intent detail = Starts.awaitNextActivity(milk, 10000);
        assertEquals(DaPengGoodsDetailAct.class.getName(), detail.getComponent().getClassName());
        // A result from the DaPeng market opens DaPeng's detail screen with the goods id and shop
        // id as extras.
        assertEquals("4001|dp1", detail.getStringExtra("orderid") + "|" + detail.getStringExtra("shopid"));
        // 价格降序 puts the dearest first, not the least sold
        ((EditText) search.findViewById(R.id.et_search)).setText("包");
        search.findViewById(R.id.tv_search).performClick();
        AllGoodsSearchListAct packs = open(AllGoodsSearchListAct.class, Starts.awaitNextActivity(search, 10000));
        // In the default order the bread comes before the tissues; (?s) lets '.' match line breaks
        // inside the joined texts.
        Starts.await("least sold first", () -> texts(packs).matches("(?s).*法式面包\\|.*抽纸三包\\|.*"), 10000);
        tap(packs, "综合");
        ListView options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_select_type);
        // Position 1 of the sort list is 价格降序, which reverses the two goods.
        options.performItemClick(null, 1, 1);
        Starts.await("dearest first", () -> texts(packs).matches("(?s).*抽纸三包\\|.*法式面包\\|.*"), 10000);

        ShopDetailActivity shop = open(ShopDetailActivity.class, new Intent().putExtra("microshopid", "101").putExtra("shopname", "人民路便利店"));
        Starts.await("shop", () -> texts(shop).contains("纸品囤货装|"), 10000);
        assertTrue(texts(shop).contains("苹果香蕉组合|") && !texts(shop).contains("衬衫洗烫五件"));
        RecyclerView.Adapter<?> shown = ((RecyclerView) shop.findViewById(R.id.swipe_target)).getAdapter();
        SwipeToLoadLayout more = shop.findViewById(R.id.swipeToLoadLayout);
        // Setting loadingMore by hand starts the same next-page load that a pull would start.
        more.setLoadingMore(true);
        // loadingMore is a private field of the layout and is read by reflection; it turns false
        // once the page has been loaded.
        Starts.await("the next page", () -> !ReflectionHelpers.<Boolean>getField(more, "loadingMore"), 10000);
        // a new adapter would put the list back at its top
        assertSame(shown, ((RecyclerView) shop.findViewById(R.id.swipe_target)).getAdapter());

        ThirdMarketSearchActivity shopSearch = open(ThirdMarketSearchActivity.class, new Intent().putExtra("data", ""));
        ((EditText) shopSearch.findViewById(R.id.et_search)).setText("洗");
        shopSearch.findViewById(R.id.tv_doSearch).performClick();
        ThirdGoodsListAct shopGoods = open(ThirdGoodsListAct.class, Starts.awaitNextActivity(shopSearch, 10000));
        Starts.await("shop goods", () -> texts(shopGoods).contains("洗洁精|"), 10000);
    }

    @Test
    public void the2019ScreensOpenAndLeadToEachOther() {
        // The older screens are opened without signing in, and each tap is checked by the next
        // activity it starts.
        Login2Activity login = open(Login2Activity.class, new Intent());
        assertShows(login, "登陆");
        login.findViewById(R.id.tv_reg).performClick();
        // Each opened screen is checked by a title text it must show.
        assertShows(open(Reg2Activity.class, Starts.awaitNextActivity(login, 10000)), "注册");
        login.findViewById(R.id.tv_forget_passwd).performClick();
        Forget2Activity forget = open(Forget2Activity.class, Starts.awaitNextActivity(login, 10000));
        forget.findViewById(R.id.tv_save_passwd).performClick();
        assertShows(open(ForgetSuccess2Activity.class, Starts.awaitNextActivity(forget, 10000)), "修改密码");
        assertShows(open(Smslogin2Activity.class, new Intent()), "登陆");
        open(Shop2Activity.class, new Intent());

        CashWithdrawal2Activity cash = open(CashWithdrawal2Activity.class, new Intent());
        assertShows(cash, "商家提现");
        cash.findViewById(R.id.rr_cashwithdrawal_history).performClick();
        assertShows(open(WithdrawalHistory2Activity.class, Starts.awaitNextActivity(cash, 10000)), "提现记录");
        cash.findViewById(R.id.rr_apply_cashwithdrawal).performClick();
        open(ApplyWithdrawal2Activity.class, Starts.awaitNextActivity(cash, 10000));
    }

    // ---- helpers

    private static String decode(Bitmap bitmap) throws Exception {
        // The pixels are copied out as ARGB ints, one per pixel, in row order, which is the layout
        // RGBLuminanceSource reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // MultiFormatReader throws when no code is found, which is why the method declares
        // Exception.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** A campus order of two colas or a DaPeng one of two bottles of milk, as placed and, for state 2, paid. */
    private static Store.Order order(Store.User user, String type, String state) {
        // Any type other than "dpgoods" gives a campus order in shop "0".
        boolean dp = type.equals("dpgoods");
        Store.Order order = TestServer.get().store.addOrder(type, user.uid);
        Store.Line line = new Store.Line();
        line.retailid = dp ? "4001" : "3001";
        line.spmc = dp ? "鲜牛奶 950ml" : "可乐 330ml";
        line.price = dp ? 16.8 : 3;
        line.number = 2;
        order.lines.add(line);
        // The total is the price of two items: 6.00 for colas or 33.60 for milk, with no fee.
        order.total = line.price * 2;
        order.state = state;
        order.shopid = dp ? "dp1" : "0";
        order.moldtype = "自由送";
        order.timearea = "8:00-10:00";
        return order;
    }

    private static void positive() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both the support-library AlertDialog and the framework one are accepted; any other
        // dialog, or one already closed, fails the test with the dialog named in the message.
        assertTrue("an alert dialog is to be shown, not " + dialog, (dialog instanceof AlertDialog || dialog instanceof android.app.AlertDialog) && dialog.isShowing());
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        // Runs the looper so the work posted by the button press, such as a server call, has
        // started before the caller's next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Store.User signInWithAddress(String mob) {
        Store.User user = Starts.signIn(RuntimeEnvironment.getApplication(), mob);
        Store.Address address = new Store.Address();
        // The id depends on the phone number, so each user gets a separate address in the shared
        // store.
        address.id = "a" + mob;
        address.uid = user.uid;
        address.name = "李雷";
        address.tel = mob;
        address.province = "上海市";
        address.city = "上海市";
        address.area = "杨浦区";
        address.college = "东区";
        address.dormitory = "3号楼";
        address.doorplate = "305";
        // Marking the address as default ("1") is what makes the order previews fill it in without
        // a choice.
        address.ifdefault = "1";
        TestServer.get().store.addresses.add(address);
        return user;
    }

    private static SchoolMainActivity campus() {
        // Shop "0" is the campus market; cartLine and order() use the same shop id, so seeded
        // lines and orders show up here.
        return open(SchoolMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), SchoolMainActivity.class)
                .putExtra("shopid", "0").putExtra("place", "北门一楼服务台").putExtra("shopname", "校园超市"));
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist when this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The view of the host's fragment of the class. */
    private static View page(FragmentActivity host, Class<? extends Fragment> type) {
        // Only fragments already added are searched, so a tab's page can be found only after its
        // tab has been shown.
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getName());
    }

    /** Puts goods of the campus market in the user's cart, or in the self-checkout cart when free. */
    private static MarketActions.CartLine cartLine(Store.User user, String id, String retailid, int num, boolean free) {
        // The line goes straight into the server's cart list, and the same object is returned so a
        // test can check its num after the server has handled it.
        MarketActions.CartLine line = new MarketActions.CartLine();
        line.id = id;
        line.uid = user.uid;
        line.shopid = "0";
        line.retailid = retailid;
        line.num = num;
        line.free = free;
        MarketActions.of(TestServer.get().store).carts.add(line);
        return line;
    }

    /** Pulls the list in the layout up from its end, as a finger does to load more. */
    static void pullUp(View layout) {
        // A finger goes down at y 600 and moves up to 300 and then 100 before lifting, a 500-pixel
        // upward swipe at x 100; every event has time 0.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 600}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 100, step[1], 0));
        }
        // Runs the looper so the load-more started by the gesture is under way on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void nav(Activity host, int tab) {
        ((MyNavigationView) host.findViewById(R.id.bnv_home)).getBottomNavigationItemView(tab).performClick();
        // The tab's fragment is added in a transaction that only completes once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Store.Order last(Store.User user) {
        // The search keeps the last matching order in store order and returns null when the user
        // has none.
        Store.Order found = null;
        for (Store.Order order : TestServer.get().store.orders) {
            found = order.uid.equals(user.uid) ? order : found;
        }
        return found;
    }

    private static void assertShows(Activity activity, String text) {
        String texts = texts(activity);
        // On failure the message holds all texts shown, so the report shows what the screen really
        // held.
        assertTrue(texts, texts.contains(text));
    }

    /** The texts of the shown views under the activity's window. */
    private static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        // The layout pass comes first so that lists have created their rows before they are read.
        collect(laidOut(activity), out);
        return out.toString();
    }

    /** The window's views after a layout pass, which fills the lists. */
    static View laidOut(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The size is a fixed 720 by 1280 pixels passed as EXACTLY, so the view tree gets a
        // definite size and lists create their rows.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        return decor;
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view ends the walk for its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            // Every shown TextView adds its text and a '|', even when the text is empty, which is
            // where the "||" in expected strings comes from.
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Taps the shown view with the text, or the nearest clickable view around it. */
    private static void tap(Activity activity, String text) {
        View view = find(laidOut(activity), text);
        if (view == null) {
            // The failure message lists every shown text, to show what the screen held instead.
            throw new AssertionError(text + " not in " + texts(activity));
        }
        // Text views are often not clickable themselves, so the walk goes up to the nearest
        // clickable ancestor; a parent that is an AdapterView gets an item click for the row's
        // position instead, because rows of such lists respond through the list rather than
        // through clicks on themselves.
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                list.performItemClick(view, list.getPositionForView(view), 0);
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // The match is on the whole text, not a part of it, and the first shown match in
        // depth-first child order wins.
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Children of a hidden group are never searched, so text on a tab that is not shown cannot
        // be found.
        if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
