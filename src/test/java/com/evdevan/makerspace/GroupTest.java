/*
 * Tests of the group-buy screens against the test server's Store. They seed reviews, addresses,
 * red packets and orders directly, drive the screens by clicks, then check both the views and the
 * records the screens wrote. Order flows chain activities: each is built from the Intent its
 * predecessor started, and results go back through receiveResult, as the platform would deliver
 * them. The static helpers (tap, text, awaitToast, texts, items, awaitDialog, enterPassword,
 * address, redPacket) are shared with other tests; HomeTest uses texts and text. Red packets make
 * submission ask for the payment password, so tests that add one also set user.paypwd.
 */
package com.evdevan.makerspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evdevan.makerspace.activity.AddAddressActivity;
import com.evdevan.makerspace.activity.GroupDeliveryActivity;
import com.evdevan.makerspace.activity.GroupDetailActivity;
import com.evdevan.makerspace.activity.GroupEvaluateListAct;
import com.evdevan.makerspace.activity.GroupEvaluateAct;
import com.evdevan.makerspace.activity.GroupListAct;
import com.evdevan.makerspace.activity.GroupSumitOrderAct;
import com.evdevan.makerspace.activity.MyGroupDetailActivity;
import com.evdevan.makerspace.activity.SearchHistoryAct;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.welnodor.selecttype.SelectTypeBean;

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
import java.io.IOException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shopserver.GroupActions;
import shopserver.Store;

/** A group buy and its reviews, joining it, receiving and reviewing the order, the group-buy lists. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    /**
     * The test server's store, read and written directly to seed data and to check what the
     * screens saved.
     */
    private final Store store = TestServer.get().store;

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles the main looper after the click so handlers posted by it have run before anything
        // is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void awaitToast(String toast) {
        // Polls up to 10000 ms on the latest toast. A toast already showing the same text from an
        // earlier step satisfies it at once.
        Starts.await("toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** The texts that the view shows, in order, once laid out. */
    static List<String> texts(View view) {
        // Collects depth first, a view's own text before its children's. A title followed by a
        // group holding two labels gives [title, label1, label2]. Only existing child views are
        // visited, so a RecyclerView must be laid out first.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static int items(Activity activity, int id) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(id)).getAdapter();
        // Gives -1 while the adapter is missing or not a YfListAdapter, including null, so an
        // await on a count keeps polling instead of throwing.
        return adapter instanceof YfListAdapter ? ((YfListAdapter<?>) adapter).getData().size() : -1;
    }

    private GroupDetailActivity openGroup(String id) {
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent().putExtra("orderid", id)).setup().get();
        // A non-empty title marks the group as loaded.
        Starts.await("group " + id, () -> text(detail, R.id.tv_group_title).length() > 0, 10000);
        return detail;
    }

    @Test
    public void viewAGroupBuyAndItsReviews() {
        Map<String, Object> review = new HashMap<>();
        review.put("buyingid", "503");
        review.put("nickname", "小王");
        review.put("assessment", "4");
        review.put("content", "洗得很干净");
        // Stored as a map with the same keys as a review row; buyingid "503" attaches it to the
        // group opened next.
        GroupActions.of(store).reviews.add(review);
        GroupDetailActivity detail = openGroup("503");

        assertEquals("衬衫洗烫五件", text(detail, R.id.tv_group_title));
        assertEquals("￥60.00", text(detail, R.id.tv_money));
        assertEquals("￥55.00", text(detail, R.id.tv_vip_price));
        assertEquals("西园洗衣", text(detail, R.id.tv_name_groupDetail));
        assertEquals("立即购买", text(detail, R.id.tv_buy_groupDetail));
        assertEquals("查看全部评论", text(detail, R.id.tv_evaluate));

        tap(detail, R.id.tv_evaluate);
        Intent reviews = shadowOf(detail).getNextStartedActivity();
        // The review list is started with the group id under "ID".
        assertEquals("503", reviews.getStringExtra("ID"));
        GroupEvaluateListAct list = Robolectric.buildActivity(GroupEvaluateListAct.class, reviews).setup().get();
        Starts.await("reviews", () -> items(list, R.id.yrv_listNo) == 1, 10000);
        // Laying out at 720×1280 makes the RecyclerView create its row views, so texts can read
        // them.
        list.findViewById(R.id.yrv_listNo).layout(0, 0, 720, 1280);
        assertTrue(texts(list.findViewById(R.id.yrv_listNo)).contains("洗得很干净"));
    }

    @Test
    public void anEndedGroupBuyCannotBeBoughtAndOneWithoutReviewsSaysSo() {
        GroupDetailActivity ended = openGroup("504");
        // Group 504 has ended: the buy button says so, cannot be clicked, and the review link
        // reports that there are none.
        assertEquals("已结束", text(ended, R.id.tv_buy_groupDetail));
        assertFalse(ended.findViewById(R.id.tv_buy_groupDetail).isClickable());
        assertEquals("暂无评价", text(ended, R.id.tv_evaluate));

        // No group 599 exists, so the screen toasts. Sharing then starts nothing, as the null next
        // activity shows.
        GroupDetailActivity unknown = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent().putExtra("orderid", "599")).setup().get();
        awaitToast("该团购不存在");
        tap(unknown, R.id.iv_share);
        assertEquals(null, shadowOf(unknown).getNextStartedActivity());
    }

    /** A default delivery address of the user, as the address screens leave it. */
    static Store.Address address(Store store, Store.User user, String name) {
        Store.Address address = new Store.Address();
        // The id is the store's address count plus one, so with two addresses stored the new one
        // gets "3". Ids stay unique only while addresses are only appended.
        address.id = String.valueOf(store.addresses.size() + 1);
        address.uid = user.uid;
        address.name = name;
        address.tel = user.mob;
        address.sex = "先生";
        address.province = "上海市";
        address.city = "上海市";
        address.area = "黄浦区";
        address.college = "南山大学";
        address.dormitory = "1号宿舍楼";
        address.doorplate = "101室";
        // A chained assignment sets all three fields to "".
        address.areanumber = address.park = address.address = "";
        // Marked as default; the order screen fills in this recipient (see the name check after
        // delivery is chosen).
        address.ifdefault = "1";
        store.addresses.add(address);
        return address;
    }

    private Store.Order lastOrderOf(Store.User user) {
        Store.Order last = null;
        // Keeps the last match in list order, so the most recently appended order of the user
        // wins. Returns null when the user has none.
        for (Store.Order order : store.orders) {
            if (order.uid.equals(user.uid)) {
                last = order;
            }
        }
        return last;
    }

    private GroupSumitOrderAct orderScreen(String group) {
        GroupDetailActivity detail = openGroup(group);
        tap(detail, R.id.tv_buy_groupDetail);
        Intent order = Starts.awaitNextActivity(detail, 10000);
        // Checks that buying led to the order screen before building it from that Intent.
        assertEquals(GroupSumitOrderAct.class.getName(), order.getComponent().getClassName());
        return Robolectric.buildActivity(GroupSumitOrderAct.class, order).setup().get();
    }

    @Test
    public void joinAGroupBuyDeliveredToMyAddressAndHandItToTheCashier() {
        Store.User user = Starts.signIn(RuntimeEnvironment.getApplication(), "13800000291");
        address(store, user, "张三");
        GroupSumitOrderAct submit = orderScreen("501");
        assertEquals("苹果香蕉组合", text(submit, R.id.tv_groupname));

        tap(submit, R.id.ll_delivery);
        Intent choose = shadowOf(submit).getNextStartedActivity();
        GroupDeliveryActivity delivery = Robolectric.buildActivity(GroupDeliveryActivity.class, choose).setup().get();
        assertEquals("商家自送", text(delivery, R.id.rb_express));
        // The first option is merchant delivery. Tapping its row opens a time dialog whose
        // positive button confirms a slot, read back for the order check.
        tap(delivery, R.id.rb_express);
        tap(delivery, R.id.rr_express);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String slot = text(delivery, R.id.tv_express_datetime);
        tap(delivery, R.id.tv_ok);
        // Hands the chosen delivery back to the order screen, which then shows the default
        // recipient and the ¥3.0 fee.
        shadowOf(submit).receiveResult(choose, Activity.RESULT_OK, shadowOf(delivery).getResultIntent());
        assertEquals("张三", text(submit, R.id.tv_rec_uname));
        assertEquals("￥3.0", text(submit, R.id.tv_delivery_money));
        ((EditText) submit.findViewById(R.id.et_num)).setText("2");

        // Submitted with quantity 2 (typed into et_num just above).
        tap(submit, R.id.tv_submit_order);
        Intent cashier = Starts.awaitNextActivity(submit, 10000);
        Store.Order order = lastOrderOf(user);
        assertEquals(WXPayEntryActivity.class.getName(), cashier.getComponent().getClassName());
        // The cashier gets the order id prefixed with "TG", the type "group" and the amount due as
        // a float under "data".
        assertEquals("TG" + order.id, cashier.getStringExtra("orderid"));
        assertEquals("group", cashier.getStringExtra("type"));
        assertEquals(23.5f, cashier.getFloatExtra("data", 0), 0.001f);
        assertEquals("1", order.state);
        assertEquals("商家自送", order.distributiontype);
        assertEquals(slot, order.timearea);
        assertEquals(2, order.lines.get(0).number);
        // The stored order's due() matches the amount the cashier was asked for.
        assertEquals(23.5, order.due(), 0.001);
        // The delivery location ends with the dormitory and door number from the address.
        assertTrue(order.location.endsWith("1号宿舍楼101室"));
    }

    static AlertDialog awaitDialog() {
        // Waits until the latest dialog is a support AlertDialog and is showing, since the
        // password dialog appears after a server round trip.
        Starts.await("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types the password into the app's password dialog and confirms it. */
    static void enterPassword(String password) {
        // Needs a showing dialog with an et_password field, as the app's payment-password dialog
        // has.
        AlertDialog dialog = awaitDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Store.RedPacket redPacket(Store store, Store.User user, double money) {
        Store.RedPacket packet = new Store.RedPacket();
        // Same size-plus-one id rule as addresses. The time is built from the current year, and
        // money equals left, so the packet starts unspent.
        packet.id = String.valueOf(store.redPackets.size() + 1);
        packet.uid = user.uid;
        packet.time = java.time.Year.now() + "-03-08 12:00:00";
        packet.money = packet.left = money;
        store.redPackets.add(packet);
        return packet;
    }

    @Test
    public void anAddressAddedOnTheOrderScreenIsTheOneDeliveredTo() {
        Store.User user = Starts.signIn(RuntimeEnvironment.getApplication(), "13800000293");
        // Set because a red packet makes submission ask for this password.
        user.paypwd = "123456";
        redPacket(store, user, 50);
        GroupSumitOrderAct submit = orderScreen("501");
        tap(submit, R.id.ll_delivery);
        Intent choose = shadowOf(submit).getNextStartedActivity();
        GroupDeliveryActivity delivery = Robolectric.buildActivity(GroupDeliveryActivity.class, choose).setup().get();
        tap(delivery, R.id.rb_express);
        tap(delivery, R.id.tv_ok);
        shadowOf(submit).receiveResult(choose, Activity.RESULT_OK, shadowOf(delivery).getResultIntent());
        tap(submit, R.id.tv_submit_order);
        // Submitting with no address only prompts for one.
        awaitToast(submit.getString(R.string.add_address));

        tap(submit, R.id.tv_add_address);
        Intent add = shadowOf(submit).getNextStartedActivity();
        AddAddressActivity adding = Robolectric.buildActivity(AddAddressActivity.class, add).setup().get();
        WalletTest.fillAddress(adding, "赵六", user.mob);
        // The new address comes back through the activity result and replaces the recipient on the
        // order screen.
        shadowOf(submit).receiveResult(add, Activity.RESULT_OK, shadowOf(adding).getResultIntent());
        assertEquals("赵六", text(submit, R.id.tv_rec_uname));
        tap(submit, R.id.tv_submit_order);
        enterPassword("123456");
        // the red packet pays the goods and the delivery fee: only the bag is left for the cashier
        assertEquals(0.5f, Starts.awaitNextActivity(submit, 10000).getFloatExtra("data", 0), 0.001f);
        assertEquals("赵六", lastOrderOf(user).name);
    }

    @Test
    public void redPacketsAskForThePaymentPasswordAndLowerWhatTheCashierAsks() {
        Store.User user = Starts.signIn(RuntimeEnvironment.getApplication(), "13800000292");
        user.paypwd = "123456";
        Store.RedPacket packet = redPacket(store, user, 50);
        GroupSumitOrderAct submit = orderScreen("503");
        // A 50-yuan packet is offered as a 50.00 deduction.
        assertEquals("红包抵扣50.00元", text(submit, R.id.tv_redpack));

        tap(submit, R.id.tv_submit_order);
        // A wrong password shows the password tip and starts no cashier.
        enterPassword("654321");
        awaitToast(submit.getString(R.string.passwd_tips1));
        assertEquals(null, shadowOf(submit).getNextStartedActivity());

        tap(submit, R.id.tv_submit_order);
        enterPassword("123456");
        Intent cashier = Starts.awaitNextActivity(submit, 10000);
        // The whole 50 of the packet is drawn, left drops to 0, and the cashier is asked for the
        // remaining 10.
        assertEquals(10f, cashier.getFloatExtra("data", 0), 0.001f);
        assertEquals(0, packet.left, 0.001);
        assertEquals(10, lastOrderOf(user).due(), 0.001);

        lastOrderOf(user).state = "2"; // paid at the cashier, as only a test can do here
        // With the order's state at "2", the first row of the order list shows the group code.
        View row = OrderTest.row(OrderTest.openOrders(1), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_group_code).getVisibility());
    }

    /** A paid group order of the user that the shop has sent. */
    private Store.Order sentOrder(Store.User user) {
        // Builds a one-line group order for group 502. Its purchaseno in extra is "TG" plus the
        // order id, the number the detail screen shows.
        Store.Order order = store.addOrder("group", user.uid);
        Store.Line line = new Store.Line();
        line.retailid = "502";
        line.spmc = "纸品囤货装";
        line.price = 30;
        line.number = 1;
        order.lines.add(line);
        order.total = 30;
        order.state = "2";
        order.usestate = "1";
        order.businessUid = "101";
        order.shopName = "人民路便利店";
        order.distributiontype = "上门自提";
        order.extra.put("buying_id", "502");
        order.extra.put("purchaseno", "TG" + order.id);
        return order;
    }

    @Test
    public void confirmReceiptOfAGroupOrderAndReviewItWithPhotos() throws IOException {
        Store.User user = Starts.signIn(RuntimeEnvironment.getApplication(), "13800000301");
        Store.Order order = sentOrder(user);
        Intent open = new Intent().putExtra("orderid", order.id);
        MyGroupDetailActivity detail = Robolectric.buildActivity(MyGroupDetailActivity.class, open).setup().get();
        // The confirm button becoming enabled marks the order as loaded.
        Starts.await("order", () -> detail.findViewById(R.id.bt_querensouhuo).isEnabled(), 10000);
        assertEquals("纸品囤货装", text(detail, R.id.tv_group_name));
        assertEquals("TG" + order.id, text(detail, R.id.tv_dingdanhao));

        tap(detail, R.id.bt_querensouhuo);
        // Confirming receipt goes through a dialog; after the success toast the store's usestate
        // reads "2".
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("确认收货成功");
        assertEquals("2", order.usestate);

        // Rebuilt from the same Intent so the screen reloads the received order and shows the
        // review row.
        MyGroupDetailActivity received = Robolectric.buildActivity(MyGroupDetailActivity.class, open).setup().get();
        Starts.await("review row", () -> received.findViewById(R.id.rr_pingjia).getVisibility() == View.VISIBLE, 10000);
        assertEquals("去评价", text(received, R.id.tv_pingjia));
        tap(received, R.id.rr_pingjia);
        Intent write = shadowOf(received).getNextStartedActivity();
        GroupEvaluateAct evaluate = Robolectric.buildActivity(GroupEvaluateAct.class, write).setup().get();
        ((RatingBar) evaluate.findViewById(R.id.rb_total_setEvaluate)).setRating(5);
        ((EditText) evaluate.findViewById(R.id.ed_input_setEvaluate)).setText("纸很厚实");
        // A 40×40 PNG written to the cache directory serves as the picked photo.
        File picture = new File(evaluate.getCacheDir(), "review.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.setPath(picture.getPath());
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        ((AdapterView<?>) evaluate.findViewById(R.id.gv_setEvaluate)).performItemClick(null, 0, 0);
        Intent pick = shadowOf(evaluate).getNextStartedActivity();
        shadowOf(evaluate).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        // tv_right is read as a field of the screen and acts as its submit button.
        evaluate.tv_right.performClick();
        awaitToast("提交成功");

        assertEquals("1", order.pjstate);
        // The newest review is the last one in the list. Its buyingid comes from the order's
        // group, and the stored image name ends in .jpg although a PNG was picked.
        Map<String, Object> review = GroupActions.of(store).reviews.get(GroupActions.of(store).reviews.size() - 1);
        assertEquals("纸很厚实", review.get("content"));
        assertEquals("502", review.get("buyingid"));
        assertTrue(String.valueOf(review.get("image")).endsWith(".jpg"));
    }

    @Test
    public void anOrderNotYetSentCannotBeReceivedNorReviewed() {
        Store.User user = Starts.signIn(RuntimeEnvironment.getApplication(), "13800000302");
        Store.Order order = sentOrder(user);
        // With usestate "-1" the order counts as not yet sent: receipt is disabled and the review
        // row is gone.
        order.usestate = "-1";
        MyGroupDetailActivity detail = Robolectric.buildActivity(MyGroupDetailActivity.class,
                new Intent().putExtra("orderid", order.id)).setup().get();
        Starts.await("order", () -> text(detail, R.id.tv_group_name).length() > 0, 10000);
        assertFalse(detail.findViewById(R.id.bt_querensouhuo).isEnabled());
        assertEquals(View.GONE, detail.findViewById(R.id.rr_pingjia).getVisibility());
    }

    @Test
    public void searchTheGroupBuysAndSortThemByPrice() {
        SearchHistoryAct search = Robolectric.buildActivity(SearchHistoryAct.class,
                new Intent().putExtra("type", "group").putExtra("hint", "搜索团购信息")).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("洗");
        // The search starts GroupListAct with the keyword. Exactly one group matches it.
        tap(search, R.id.tv_doSearch);
        Intent found = shadowOf(search).getNextStartedActivity();
        GroupListAct list = Robolectric.buildActivity(GroupListAct.class, found).setup().get();
        Starts.await("found", () -> items(list, R.id.swipe_target) == 1, 10000);
        list.findViewById(R.id.swipe_target).layout(0, 0, 720, 1280);
        assertTrue(texts(list.findViewById(R.id.swipe_target)).contains("衬衫洗烫五件"));

        GroupListAct all = Robolectric.buildActivity(GroupListAct.class).setup().get();
        // Opened without extras, the list shows all three groups.
        Starts.await("all", () -> items(all, R.id.swipe_target) == 3, 10000);
        all.onTitleItemClick(new SelectTypeBean("价格由高到低", "1"));
        // Sorting by price from high to low is polled until the higher-priced group comes first.
        Starts.await("sorted", () -> "衬衫洗烫五件".equals(firstGroupName(all)), 10000);
    }

    private static String firstGroupName(GroupListAct list) {
        RecyclerView view = list.findViewById(R.id.swipe_target);
        view.layout(0, 0, 720, 1280);
        List<String> texts = texts(view);
        // Returns the shirt group's name only when the apple group is listed and the shirt group's
        // index is lower than the apple group's; otherwise "" keeps the await polling.
        return texts.contains("苹果香蕉组合") && texts.indexOf("衬衫洗烫五件") < texts.indexOf("苹果香蕉组合") ? "衬衫洗烫五件" : "";
    }
}
