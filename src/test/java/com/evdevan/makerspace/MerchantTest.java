/*
 * Drives the merchant screens of the app end to end under Robolectric against the test server's
 * Store. Every test signs a user in, and most seed orders or group buys. Each test then opens real
 * activities and fragments, taps their views, and checks both what the screens show and how the
 * server records changed. The helpers are used in one sequence: sign in with merchant, create
 * orders with order or groupOrder, open the orders tab, pick a page by status code, then find a
 * row by its shown total after laying the list out. Screens that a tap starts are not run; the
 * test hands their results back with receiveResult. Shared state runs through static fragment
 * handles, a camera system property cleared after every test, and the receipt printer's paper
 * file.
 */
package com.evdevan.makerspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.evdevan.makerspace.activity.BackMoneyDetailActivity;
import com.evdevan.makerspace.activity.BussnessInfoActivity;
import com.evdevan.makerspace.activity.CheckGroupCouponAct;
import com.evdevan.makerspace.activity.CommonFillActivity;
import com.evdevan.makerspace.activity.CommonSelectActivity;
import com.evdevan.makerspace.activity.CommonUrlListAct;
import com.evdevan.makerspace.activity.DaPengBScanFreeOrderDetail;
import com.evdevan.makerspace.activity.DaPengMyMarketOrderActivity;
import com.evdevan.makerspace.activity.DaPengQrCodeActivity;
import com.evdevan.makerspace.activity.EditGroupAct;
import com.evdevan.makerspace.activity.GroupDetailActivity;
import com.evdevan.makerspace.activity.GroupListAct;
import com.evdevan.makerspace.activity.GroupSumitOrderAct;
import com.evdevan.makerspace.activity.IssueGroupAct;
import com.evdevan.makerspace.activity.MainActivity;
import com.evdevan.makerspace.activity.MoneySettlementActivity;
import com.evdevan.makerspace.activity.NewGroupSearchListActivity;
import com.evdevan.makerspace.activity.PrinterSetActivity;
import com.evdevan.makerspace.activity.SetMoneyPasswordActivity;
import com.evdevan.makerspace.adapter.BOrderDetailActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.fragment.BNewOrdersListFragment;
import com.evdevan.makerspace.fragment.NewHomeFragment;
import com.evdevan.makerspace.fragment.NewOrdersFragment;
import com.evdevan.makerspace.fragment.SettlmentFragment;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.widget.MyNavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.gprinter.io.PortParameters;
import com.gprinter.save.PortParamDataBase;
import com.gprinter.service.GpPrintService;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import shopserver.MerchantActions;
import shopserver.Store;
/** The merchant side. */
@RunWith(RobolectricTestRunner.class)
public class MerchantTest {

    /**
     * The server records that tests seed and later inspect. Tests change fields here, such as
     * tkstate, between a list loading and a tap, and the app's next request sees the new value.
     */
    private final Store store = TestServer.get().store;

    /** Signs in a merchant that the platform passed, in seller mode. */
    private Store.User merchant(String mob) {
        Context context = RuntimeEnvironment.getApplication();
        // Signs the mobile in through the app and returns its server user. The merchant map below
        // is that user's record, and the PreferenceConfig writes after it put the same shop id,
        // state, identity and group type on the device.
        Store.User user = Starts.signIn(context, mob);
        // Every key of the merchant form is first put with an empty string, so each field the
        // screens read exists. The puts below then overwrite the keys that matter; businessscope
        // gets an empty list rather than a string.
        for (String field : MerchantActions.FORM) {
            user.merchant.put(field, "");
        }
        user.merchant.put("businessscope", new ArrayList<>());
        // State "3" is the passed state: the form test later shows the passed label for "3" and
        // the in-review label for "2".
        user.merchant.put("state", "3");
        user.merchant.put("grouptype", "1");
        user.merchant.put("ifmarket", "0");
        // The shop id is built from the mobile, so each test's merchant owns a distinct shop;
        // order copies it into the order's businessUid.
        user.merchant.put("shopid", "shop" + mob);
        user.merchant.put("identity", "商家");
        user.merchant.put("businesstype", "3");
        user.merchant.put("abbreviation", "创客小店");
        PreferenceConfig prefs = new PreferenceConfig(context);
        // Client state "2" is the seller mode of the class comment; the group-buy test switches a
        // buyer in with "1".
        prefs.setClientState("2");
        prefs.setState("3");
        prefs.setIdentity("商家");
        prefs.setGroupType("1");
        prefs.setShopId("shop" + mob);
        return user;
    }

    /** A buyer's order of two of one goods with the merchant, in the state, delivered to the place. */
    private Store.Order order(String type, Store.User merchant, String mob, String state, String usestate, double price, String place) {
        // Reuses the buyer when the mobile already has a user, so several orders of one test share
        // a buyer and its balance. Otherwise a new user is added with a fixed password.
        Store.User buyer = store.usersByMob.containsKey(mob) ? store.usersByMob.get(mob) : store.addUser(mob, "123456");
        // The nickname ends with the mobile from index 7 on: an eleven-digit mobile ending 0011
        // gives 买家0011, the name that the list rows and the coupon dialog show.
        buyer.nickname = "买家" + mob.substring(7);
        Store.Order order = store.addOrder(type, buyer.uid);
        order.businessUid = (String) merchant.merchant.get("shopid");
        order.shopName = "创客小店";
        order.state = state;
        order.usestate = usestate;
        order.name = "王同学";
        order.tel = mob;
        order.location = place;
        order.distributiontype = "商家自送";
        // Every order gets one line of two units, and the tests find rows by the doubled totals:
        // 3.30 gives 6.60, 6.80 gives 13.60, 7.10 gives 14.20.
        Store.Line line = new Store.Line();
        line.retailid = "1001";
        line.spmc = "红富士苹果";
        line.price = price;
        line.number = 2;
        order.lines.add(line);
        // The total is set by hand rather than summed from the lines, so groupOrder has to reset
        // it after changing the count.
        order.total = price * 2;
        return order;
    }

    /**
     * A missing id makes the cast yield null and the getText call throw NullPointerException. A
     * view of another kind throws ClassCastException.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The seller home with its orders tab open. */
    private static NewOrdersFragment ordersTab() {
        // setup() takes the activity through create, start and resume. Clicking bottom-navigation
        // item 1 opens the orders tab, and idling the main looper runs the pending fragment work
        // before the static handle is read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((MyNavigationView) main.findViewById(R.id.bnv_home)).getBottomNavigationItemView(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return NewOrdersFragment.fragment;
    }

    /** The order list of the tab's status code ("" all, 2 to deliver...). */
    private static BNewOrdersListFragment page(NewOrdersFragment orders, String type) {
        // Pages are child fragments of the tab, matched on their agrs1 argument: "" finds the
        // all-orders page and "2" the to-deliver page. When no page matches, the AssertionError
        // fails the test with the code in its message.
        for (Fragment fragment : orders.getChildFragmentManager().getFragments()) {
            if (type.equals(fragment.getArguments().getString("agrs1"))) {
                return (BNewOrdersListFragment) fragment;
            }
        }
        throw new AssertionError("no page " + type);
    }

    /** The list of the view, laid out whole so that every row of it is bound. */
    private static RecyclerView laidOut(View view) {
        // The list is measured by hand, exactly 1080 wide and at most 20000 tall, then laid out at
        // the measured size. Every row that fits in that height gets a child view, which row and
        // homeRow then scan with getChildAt.
        RecyclerView list = view.findViewById(R.id.swipe_target);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /** The row of the page that shows the total, once the page has loaded it, or null. */
    private static View row(BNewOrdersListFragment page, String total) {
        // Each call lays the list out again, so rows loaded since the last call are found.
        RecyclerView list = laidOut(page.getView());
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Children without tv_allprice are skipped. The total is matched together with the
            // yuan sign, so 6.60 matches a row showing ￥6.60.
            if (child.findViewById(R.id.tv_allprice) != null && ("￥" + total).equals(text(child, R.id.tv_allprice))) {
                return child;
            }
        }
        // Null means no row shows that total, either not yet or no longer. Tests use this both to
        // wait for a row to appear and to wait for one to leave.
        return null;
    }

    private static View awaitRow(BNewOrdersListFragment page, String total) {
        // Waits through Starts.await, with a limit of 10000, for the row to appear. The row is
        // then fetched once more, because the condition only yields a boolean.
        Starts.await("the row of " + total, () -> row(page, total) != null, 10000);
        return row(page, total);
    }

    /** A buyer's paid group order of the group buy 501 with the merchant, with its coupon code. */
    private Store.Order groupOrder(Store.User merchant, String mob, String code) {
        // Starts from order with type group, state "2" and usestate "-1". The line is then cut to
        // one unit and the total set to 10.00 by hand, because order doubles the price. The coupon
        // code goes into extra beside the group buy id and name.
        Store.Order order = order("group", merchant, mob, "2", "-1", 10.00, "");
        order.lines.get(0).number = 1;
        order.total = 10.00;
        order.extra.put("buying_id", "501");
        order.extra.put("groupname", "苹果香蕉组合");
        order.extra.put("code", code);
        return order;
    }

    /** Opens a row of the seller's Mine tab and the screen that it starts. */
    private static Intent fromMine(int row) {
        // Opens the Mine tab through Starts, taps the given row and returns the intent it started,
        // without running that screen; callers build the activity from the intent.
        MainActivity main = Starts.openMine();
        main.findViewById(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Points the camera at a picture of the QR code of the text. */
    private static void showTheCamera(String text) throws Exception {
        // Encodes the text as a 300 by 300 QR matrix and copies it pixel by pixel into a bitmap,
        // set bits black and clear bits white. Writing real pixels needs the NATIVE graphics mode
        // that the scan test declares.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        // The PNG goes to a temporary file that is deleted when the JVM exits, and its path is
        // published through the makerspace.camera.picture system property.
        File picture = File.createTempFile("camera", ".png");
        picture.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("makerspace.camera.picture", picture.getPath());
    }

    /**
     * A system property outlives a test in the same JVM, so the camera picture is cleared after
     * every test, whether or not that test set one.
     */
    @After
    public void closeTheCamera() {
        System.clearProperty("makerspace.camera.picture");
    }

    /** Answers the fill-in screen that the tap on the form opened, as the user typing the text does. */
    private static void fill(Activity form, String text) {
        // Must follow the tap directly. getNextStartedActivity hands back, and consumes, the
        // intent of the fill-in screen the tap started. The form then gets RESULT_OK with the text
        // under the info key, as if that screen had finished.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("info", text));
    }

    /** Picks a date in the picker that the row opens: today, or the first of January of the next year. */
    private static void pickDate(Activity form, int row, boolean nextYear) {
        // The tap shows a date dialog, and the latest shown platform AlertDialog is taken to be
        // it.
        form.findViewById(row).performClick();
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        if (nextYear) {
            // The first focusable view of the dialog's custom content is taken as the year picker.
            // Its change listener is fired directly with the value one higher, because
            // NumberPicker.setValue does not call the listener.
            NumberPicker year = (NumberPicker) picker.findViewById(android.R.id.custom).getFocusables(View.FOCUS_FORWARD).get(0);
            shadowOf(year).getOnValueChangeListener().onValueChange(year, year.getValue(), year.getValue() + 1);
        }
        // The positive button accepts the date, and idling the looper lets the row take the new
        // value before the next step.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first row of the seller home, once it shows the text in the view, or null. */
    private static View homeRow(int id, String text) {
        // Only the first child of the laid-out home list is checked. A missing child, a missing
        // view or other text all give null, so the helper can be polled.
        View row = laidOut(NewHomeFragment.fragment.getView()).getChildAt(0);
        return row != null && row.findViewById(id) != null && text.equals(text(row, id)) ? row : null;
    }

    /** Picks the item of the list dialog that the tap opened. */
    private static void pick(int item) {
        // Waits until the latest dialog is a support-library AlertDialog, then clicks the item at
        // the given position of its list.
        Starts.await("the choices", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses a photo in the picker that the tap opened, and crops it. */
    private static void choosePhoto(Activity form) throws IOException {
        // The chosen photo is an empty temporary PNG; only its path travels through the two
        // results.
        ImageItem photo = new ImageItem();
        photo.setPath(File.createTempFile("photo", ".png").getPath());
        // Answers two screens in turn. The first is the picker, answered with a list of one
        // ImageItem under ImagePicker.EXTRA_RESULT_ITEMS. The second is the screen the form
        // started in response, the crop step, answered with the same path under filepath.
        // Answering them in the other order would hand each result to the wrong intent.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<>(Collections.singletonList(photo))));
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("filepath", photo.getPath()));
    }

    /** The host's part of binding the receipt printer's service: the screens that bind it get this one. */
    private static void printService() {
        // Creates and starts the printer service and registers its binder with the shadow
        // application, so any bindService for this component gets this instance. It has to run
        // before the screen that binds is created.
        GpPrintService service = Robolectric.setupService(GpPrintService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), GpPrintService.class), service.onBind(null));
    }

    /** What the receipt printer printed so far, as text. */
    private static String paper() throws IOException {
        // The file sits in the app's files directory. Decoding it as GB18030 makes the Chinese
        // labels comparable with the test's strings, and an empty string stands for nothing
        // printed.
        File paper = new File(RuntimeEnvironment.getApplication().getFilesDir(), GpPrintService.PAPER_FILE);
        return paper.exists() ? new String(Files.readAllBytes(paper.toPath()), "GB18030") : "";
    }

    /** Taps the positive button of the confirmation that the tap opened. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the button run before the caller checks
        // the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listFilterCancelDeliverConfirmAndCallTheBuyer() {
        // Four orders with one merchant: 6.80 to deliver to one campus, 7.10 to deliver to
        // another, 3.30 unpaid (state "1") and 4.40 already sent (usestate "1"). Their rows show
        // 13.60, 14.20, 6.60 and 8.80.
        Store.User merchant = merchant("13852000001");
        Store.Order toDeliver = order("thirdgoods", merchant, "13852000011", "2", "-1", 6.80, "南山大学 1号宿舍楼 301");
        Store.Order elsewhere = order("thirdgoods", merchant, "13852000012", "2", "-1", 7.10, "科技学院 东区公寓 5");
        Store.Order unpaid = order("thirdgoods", merchant, "13852000011", "1", "-1", 3.30, "南山大学 2号宿舍楼 101");
        Store.Order sent = order("goods", merchant, "13852000011", "2", "1", 4.40, "南山大学 2号宿舍楼 101");
        NewOrdersFragment orders = ordersTab();

        BNewOrdersListFragment all = page(orders, "");
        // The all page shows the unpaid order. Cancelling it has to set its server state to "4",
        // and its row's label changes once the list refreshes.
        View unpaidRow = awaitRow(all, "6.60");
        assertEquals("待付款", text(unpaidRow, R.id.tv_state));
        assertEquals("买家0011", text(unpaidRow, R.id.tv_companyname));
        unpaidRow.findViewById(R.id.tv_cancle).performClick();
        confirm();
        Starts.await("the cancel", () -> "4".equals(unpaid.state), 10000);
        Starts.await("the refreshed list", () -> "已取消".equals(text(row(all, "6.60"), R.id.tv_state)), 10000);

        // The sent order's row offers the receipt action; confirming it moves the order's usestate
        // to "2".
        View sentRow = row(all, "8.80");
        assertEquals("已发货", text(sentRow, R.id.tv_state));
        sentRow.findViewById(R.id.tv_receivegood).performClick();
        confirm();
        Starts.await("the receipt", () -> "2".equals(sent.usestate), 10000);

        // Before filtering, the to-deliver page shows both paid, unsent orders.
        BNewOrdersListFragment toSend = page(orders, "2");
        awaitRow(toSend, "14.20");
        ((ViewPager) orders.getView().findViewById(R.id.vp_orderlistsb)).setCurrentItem(3);
        orders.getView().findViewById(R.id.tv_right).performClick();
        Starts.await("the campuses", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 10000);
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ExpandableListView campuses = filter.findViewById(R.id.elv_select);
        // With group 0 expanded, flat position 1 of the expandable list is group 0's first child.
        // Confirming that campus keeps the 13.60 order and drops the 14.20 one.
        campuses.expandGroup(0);
        campuses.performItemClick(null, 1, 0);
        filter.findViewById(R.id.tv_ok).performClick();
        Starts.await("the filtered list", () -> row(toSend, "14.20") == null, 10000);
        View deliverRow = awaitRow(toSend, "13.60");
        // Delivering sets this order's usestate to "1" and leaves the filtered-out order at "-1".
        deliverRow.findViewById(R.id.tv_sendgood).performClick();
        confirm();
        Starts.await("the delivery", () -> "订单发货成功！".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("1", toDeliver.usestate);
        assertEquals("-1", elsewhere.usestate);

        // Back on the all page, the phone icon dials the 14.20 order's buyer after confirmation,
        // and a tap on the row opens the detail screen.
        View row = awaitRow(all, "14.20");
        row.findViewById(R.id.tv_print).performClick(); // no receipt printer is connected
        assertEquals("打印失败", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.iv_mobile).performClick();
        confirm();
        Intent dial = shadowOf((Activity) orders.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13852000012", dial.getDataString());
        row.performClick();
        Intent open = shadowOf((Activity) orders.getActivity()).getNextStartedActivity();
        // The detail screen is built from the intent the row started. It shows that order's
        // address and its doubled total.
        View detail = Robolectric.buildActivity(BOrderDetailActivity.class, open).setup().get().getWindow().getDecorView();
        assertEquals("科技学院 东区公寓 5", text(detail, R.id.tv_delive_address));
        assertEquals("￥14.20", text(detail, R.id.tv_total_money));
    }

    @Test
    public void batchDeliverAndPrintTheReceipts() throws IOException {
        Store.User merchant = merchant("13853000001");
        Store.Order third = order("thirdgoods", merchant, "13853000011", "2", "-1", 5.50, "南山大学 1号宿舍楼 302");
        Store.Order own = order("goods", merchant, "13853000012", "2", "-1", 2.25, "南山大学 2号宿舍楼 102");
        own.tel = own.remarks = null; // an order that the server sends without them
        // A Bluetooth printer is saved in port slot 0 of the printer database, and the service is
        // bound, so the print after the batch ends up in the paper file.
        PortParameters printer = new PortParameters();
        printer.setPortType(4);
        printer.setBluetoothAddr("00:11:22:33:44:55");
        new PortParamDataBase(RuntimeEnvironment.getApplication()).insertPortParam(0, printer);
        printService();
        NewOrdersFragment orders = ordersTab();
        BNewOrdersListFragment toSend = page(orders, "2");
        // The rows show 11.00 and 4.50, twice 5.50 and twice 2.25.
        awaitRow(toSend, "11.00");
        awaitRow(toSend, "4.50");
        ((ViewPager) orders.getView().findViewById(R.id.vp_orderlistsb)).setCurrentItem(3);

        // The tv_allprint tap puts the page into batch mode, and its label changes. The bottom
        // bar's print button then delivers both orders of the page.
        TextView batch = orders.getView().findViewById(R.id.tv_allprint);
        assertTrue(batch.isShown());
        batch.performClick();
        assertEquals("完成", batch.getText().toString());
        orders.getView().findViewById(R.id.rr_bottom).findViewById(R.id.tv_print).performClick();
        Starts.await("the batch delivery", () -> "批量发货成功！".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("1", third.usestate);
        assertEquals("1", own.usestate);
        // After the delivery a dialog asks whether to print; confirming writes both receipts to
        // the paper file.
        assertEquals("确认打印吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        confirm();
        String printed = paper();
        // The printed order number starts with the digits of the order time: all non-digits are
        // stripped and the first eight digits kept.
        assertTrue(printed, printed.contains("订单编号：" + third.time.replaceAll("\\D", "").substring(0, 8)));
        assertTrue(printed, printed.contains("订单总计：￥11.00") && printed.contains("订单总计：￥4.50"));
        // Both receipts are printed with their own addresses, including the order sent without tel
        // and remarks.
        assertTrue(printed, printed.contains("订单状态：已发货") && printed.contains("地址：南山大学 1号宿舍楼 302"));
        assertTrue(printed, printed.contains("订单类型：自由送") && printed.contains("地址：南山大学 2号宿舍楼 102"));
    }

    @Test
    public void aBatchWithAnOrderThatCannotBeDeliveredIsRefusedWhole() {
        Store.User merchant = merchant("13853000002");
        // Two orders of 1.25 and 1.75 from one buyer show as rows of 2.50 and 3.50.
        Store.Order first = order("thirdgoods", merchant, "13853000013", "2", "-1", 1.25, "南山大学 1号宿舍楼 303");
        Store.Order refunding = order("thirdgoods", merchant, "13853000013", "2", "-1", 1.75, "南山大学 1号宿舍楼 303");
        NewOrdersFragment orders = ordersTab();
        BNewOrdersListFragment toSend = page(orders, "2");
        awaitRow(toSend, "3.50");
        ((ViewPager) orders.getView().findViewById(R.id.vp_orderlistsb)).setCurrentItem(3);
        orders.getView().findViewById(R.id.tv_allprint).performClick();
        // The refund state changes on the server after the page loaded and batch mode began, so
        // the list still offers the order. The batch is then refused with a toast naming this
        // order's id, and the other order stays unsent at "-1".
        refunding.tkstate = "2";
        orders.getView().findViewById(R.id.rr_bottom).findViewById(R.id.tv_print).performClick();
        Starts.await("the refusal", () -> ("订单2|" + refunding.id + "不能发货").equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("-1", first.usestate);
    }

    @Test
    public void connectABluetoothReceiptPrinter() {
        merchant("13855000001");
        // The shadow adapter is enabled with a single bonded device of fixed name and address, the
        // one the device dialog has to list.
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = bluetooth.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(device).setName("GP-58MB");
        shadowOf(bluetooth).setEnabled(true);
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(device));
        printService();
        Intent next = fromMine(R.id.rr_print);
        assertEquals(PrinterSetActivity.class.getName(), next.getComponent().getClassName());

        PrinterSetActivity set = Robolectric.buildActivity(PrinterSetActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = set.findViewById(R.id.lvOperateList);
        // Clicking the first row of the port list, passed a freshly made view of it, opens a
        // dialog that lists bonded devices by name. Picking the first one saves its address as the
        // port of slot 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AlertDialog devices = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("GP-58MB", devices.getListView().getAdapter().getItem(0));
        devices.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:11:22:33:44:66", new PortParamDataBase(set).queryPortParamDataBase("0").getBluetoothAddr());

        // The row view is made afresh from the adapter. It has to show the saved address and,
        // after the test-connect tap, the label from R.string.cut.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(text(row, R.id.tvInfo), text(row, R.id.tvInfo).endsWith("00:11:22:33:44:66"));
        row.findViewById(R.id.btTestConnect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(set.getString(R.string.cut), text(list.getAdapter().getView(0, null, list), R.id.btTestConnect));
    }

    @Test
    public void agreeToARefundAndSeeItsDetail() throws IOException {
        Store.User merchant = merchant("13854000001");
        Store.Order order = order("thirdgoods", merchant, "13854000011", "2", "1", 4.00, "南山大学 1号宿舍楼 304");
        Store.User buyer = store.usersByMob.get("13854000011");
        // The buyer asks for a refund through the same API call, with its uid and token, before
        // the orders tab opens, so the row loads in the waiting state with the agree action.
        Map<String, String> refund = new HashMap<>();
        refund.put("uid", buyer.uid);
        refund.put("tok", buyer.tok);
        refund.put("orderid", order.id);
        refund.put("reason", "不想要了");
        OkHttpClientManager.post(ApiConfig.SUBMIT_BACKMONEY_MONEY, refund);
        NewOrdersFragment orders = ordersTab();
        BNewOrdersListFragment all = page(orders, "");

        View row = awaitRow(all, "8.00");
        assertEquals("等待商家审核", text(row, R.id.tv_state));
        assertEquals("同意退款", text(row, R.id.tv_backmoney));
        row.findViewById(R.id.tv_backmoney).performClick();
        // Agreeing sets tkstate to "4" and credits the buyer's balance with the order total: 8.00,
        // two units of 4.00.
        confirm();
        Starts.await("the refund", () -> "同意退货成功！".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("4", order.tkstate);
        assertEquals(8.00, buyer.balance, 0.001);

        Starts.await("the refunded row", () -> "退款成功".equals(text(row(all, "8.00"), R.id.tv_state)), 10000);
        // Once refunded, the same button opens the refund detail, which repeats the reason sent
        // and the amount.
        row(all, "8.00").findViewById(R.id.tv_backmoney).performClick();
        Intent next = Starts.awaitNextActivity(orders.getActivity(), 10000);
        BackMoneyDetailActivity detail = Robolectric.buildActivity(BackMoneyDetailActivity.class, next).setup().get();
        assertEquals("退款原因：不想要了", text(detail.getWindow().getDecorView(), R.id.tv_backmoney_reason));
        assertEquals("退款金额：￥8.00", text(detail.getWindow().getDecorView(), R.id.tv_backmoney_all));
    }

    @Test
    public void aRefundThatWasAlreadyHandledIsNotRefundedTwice() {
        Store.User merchant = merchant("13854000002");
        Store.Order order = order("thirdgoods", merchant, "13854000012", "2", "1", 4.25, "南山大学 1号宿舍楼 305");
        // tkstate "2" while the list loads makes the row offer the agree action. Switching it to
        // "4" before the tap leaves no pending refund, so the app shows the refusal and the
        // buyer's balance stays at 0.
        order.tkstate = "2";
        View row = awaitRow(page(ordersTab(), ""), "8.50");
        order.tkstate = "4";
        row.findViewById(R.id.tv_backmoney).performClick();
        confirm();
        Starts.await("the refusal", () -> "该订单没有待处理的退款".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(0, store.usersByMob.get("13854000012").balance, 0.001);
    }

    @Test
    public void redeemACustomersGroupBuyCoupon() {
        Store.User merchant = merchant("13856000001");
        // A paid group order carrying its coupon code; the checking screen comes from the Mine
        // tab's coupon row.
        Store.Order order = groupOrder(merchant, "13856000011", "56000011");
        CheckGroupCouponAct check = Robolectric.buildActivity(CheckGroupCouponAct.class, fromMine(R.id.rr_check_coupon)).setup().get();
        ((EditText) check.findViewById(R.id.ed_input_checkCoupons)).setText("56000011");
        check.findViewById(R.id.tv_commit_checkCoupons).performClick();
        // The coupon dialog is recognised by its confirm button. Its group name, buyer name and
        // mobile come from the order.
        Starts.await("the coupon", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure_couponDialog) != null, 10000);
        View coupon = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("团购名称：苹果香蕉组合", text(coupon, R.id.tv_groupName_couponDialog));
        assertEquals("姓名：买家0011", text(coupon, R.id.tv_userName_couponDialog));
        assertEquals("电话：13856000011", text(coupon, R.id.tv_tell_couponDialog));
        assertEquals("市场价12.30", text(coupon, R.id.tv_marketPrice_couponDialog));
        // Confirming redeems the coupon: a message dialog reports success, the order's usestate
        // becomes "2", and the input is cleared for the next code.
        coupon.findViewById(R.id.tv_sure_couponDialog).performClick();
        Starts.await("the redemption", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        assertEquals("消费成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("2", order.usestate);
        assertEquals("", ((EditText) check.findViewById(R.id.ed_input_checkCoupons)).getText().toString());
    }

    @Test
    public void anEmptyUsedOrUnknownCodeOpensNoCoupon() {
        Store.User merchant = merchant("13856000002");
        // This order's code is already used (usestate "2"), and 56999999 matches no order.
        groupOrder(merchant, "13856000012", "56000012").usestate = "2";
        CheckGroupCouponAct check = Robolectric.buildActivity(CheckGroupCouponAct.class).setup().get();
        // With no text the screen refuses with a toast straight away.
        check.findViewById(R.id.tv_commit_checkCoupons).performClick();
        assertEquals("券号不能为空", ShadowToast.getTextOfLatestToast());
        for (String code : new String[]{"56000012", "56999999"}) {
            ((EditText) check.findViewById(R.id.ed_input_checkCoupons)).setText(code);
            check.findViewById(R.id.tv_commit_checkCoupons).performClick();
            // Each code counts as answered once the latest dialog has been dismissed. At that
            // point none of the dialogs shown so far may be the coupon dialog.
            Starts.await("the answer", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing(), 10000);
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog.findViewById(R.id.tv_sure_couponDialog) != null));
        }
    }

    /**
     * NATIVE graphics mode gives bitmaps real pixels, which the QR picture from showTheCamera
     * needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanAnExitCodeHandOverTheGoodsAndSeeTheHandOvers() throws Exception {
        Store.User staff = merchant("13857000001");
        // The staff belongs to a market (ifmarket "1") with shop id dp1, both on the server and in
        // preferences, and the checkout order is tied to dp1 as well.
        staff.merchant.put("ifmarket", "1");
        staff.merchant.put("shopid", "dp1");
        PreferenceConfig prefs = new PreferenceConfig(RuntimeEnvironment.getApplication());
        prefs.setMarket("1");
        prefs.setShopId("dp1");
        Store.Order checkout = order("dpmarket", staff, "13857000011", "2", "-1", 3.50, "");
        checkout.shopid = "dp1";
        checkout.lines.get(0).retailid = "101";
        // The camera is given the checkout's id as a QR code. The permission is granted before the
        // scanning screen starts, and that screen has to start the next one with the id under
        // qrcode.
        showTheCamera(checkout.id);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DaPengQrCodeActivity camera = Robolectric.buildActivity(DaPengQrCodeActivity.class, fromMine(R.id.rr_scan)).setup().get();
        Intent next = Starts.awaitNextActivity(camera, 10000);
        assertEquals(checkout.id, next.getStringExtra("qrcode"));

        DaPengBScanFreeOrderDetail detail = Robolectric.buildActivity(DaPengBScanFreeOrderDetail.class, next).setup().get();
        View screen = detail.getWindow().getDecorView();
        // The detail screen loads the paid checkout with one goods row, whose barcode is shown
        // under tv_onecode.
        Starts.await("the order", () -> "已支付".equals(text(screen, R.id.tv_state)), 10000);
        LinearLayout goods = detail.findViewById(R.id.ll_orders);
        assertEquals(1, goods.getChildCount());
        assertEquals("6901234567892", text(goods.getChildAt(0), R.id.tv_onecode));
        // Handing over with no goods ticked is refused. Ticking the only goods lets it through,
        // which sets usestate to "2" and changes the state label.
        detail.findViewById(R.id.tv_ok_good).performClick();
        assertEquals("请确认所有商品!", ShadowToast.getTextOfLatestToast());
        ((CheckBox) goods.getChildAt(0).findViewById(R.id.cb_select)).setChecked(true);
        detail.findViewById(R.id.tv_ok_good).performClick();
        Starts.await("the hand-over", () -> "确认成功！".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("2", checkout.usestate);
        assertEquals("二维码已使用", text(screen, R.id.tv_state));

        DaPengMyMarketOrderActivity handed = Robolectric.buildActivity(DaPengMyMarketOrderActivity.class).setup().get();
        RecyclerView list = handed.findViewById(R.id.swipe_target);
        Starts.await("the hand-over orders", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.tv_order_num) != null, 10000);
        // The hand-over list shows an order number ending in the id zero-padded to six digits: id
        // 42 gives 000042. Integer.parseInt requires a numeric id.
        assertTrue(text(list.getChildAt(0), R.id.tv_order_num).endsWith(String.format("%06d", Integer.parseInt(checkout.id))));
    }

    @Test
    public void onlyThePaidOrderOfTheStaffsMarketIsHandedOverOnce() {
        Store.User staff = merchant("13857000002");
        staff.merchant.put("ifmarket", "1");
        staff.merchant.put("shopid", "dp1");
        new PreferenceConfig(RuntimeEnvironment.getApplication()).setShopId("dp1");
        // The checkout is already handed over (usestate "2"), so its detail shows the used label
        // and hides the hand-over button.
        Store.Order checkout = order("dpmarket", staff, "13857000012", "2", "2", 3.50, "");
        checkout.shopid = "dp1";
        Intent intent = new Intent().putExtra("qrcode", checkout.id);
        View used = Robolectric.buildActivity(DaPengBScanFreeOrderDetail.class, intent).setup().get().getWindow().getDecorView();
        Starts.await("the used order", () -> "二维码已使用".equals(text(used, R.id.tv_state)), 10000);
        assertEquals(View.GONE, used.findViewById(R.id.tv_ok_good).getVisibility());

        // Moving the order to shop dp2 makes the same intent load nothing for this staff: once the
        // dialog closes, tv_code is still empty.
        checkout.shopid = "dp2";
        DaPengBScanFreeOrderDetail other = Robolectric.buildActivity(DaPengBScanFreeOrderDetail.class, intent).setup().get();
        Starts.await("the answer", () -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertEquals("", text(other.getWindow().getDecorView(), R.id.tv_code));
    }

    @Test
    public void publishAGroupBuyAndEditIt() throws IOException {
        Store.User merchant = merchant("13858000001");
        // With selfsupport "2", rr_yf takes a value further down; the next test shows that row
        // hidden for "1".
        IssueGroupAct issue = Robolectric.buildActivity(IssueGroupAct.class, new Intent().putExtra("selfsupport", "2")).setup().get();
        // The name goes through a real fill-in screen: its title, typed text and confirm tap
        // produce the result, which is then handed back to the form by hand.
        issue.findViewById(R.id.rr_tgmc).performClick();
        Intent name = shadowOf(issue).getNextStartedActivity();
        CommonFillActivity fill = Robolectric.buildActivity(CommonFillActivity.class, name).setup().get();
        assertEquals("团购名称", text(fill.getWindow().getDecorView(), R.id.tv_middle_title));
        ((EditText) fill.findViewById(R.id.et_input)).setText("秋季水果团");
        fill.tv_right.performClick();
        shadowOf(issue).receiveResult(name, Activity.RESULT_OK, shadowOf(fill).getResultIntent());
        // Each remaining row is looked up by its resource name and answered with fill. rr_tgj
        // starts at 0, which gets the first submission refused.
        String[][] fields = {{"rr_tgj", "0"}, {"rr_msj", "25.00"}, {"rr_kc", "30"}, {"rr_qsjg", "20"}, {"rr_yf", "3"}};
        for (String[] field : fields) {
            issue.findViewById(issue.getResources().getIdentifier(field[0], "id", issue.getPackageName())).performClick();
            fill(issue, field[1]);
        }
        // The rr_tklx list loads two choices and the first is picked. Its result is passed back,
        // and the published record later shows refund "1".
        issue.findViewById(R.id.rr_tklx).performClick();
        Intent refund = shadowOf(issue).getNextStartedActivity();
        CommonUrlListAct refunds = Robolectric.buildActivity(CommonUrlListAct.class, refund).setup().get();
        RecyclerView list = refunds.findViewById(R.id.yrv_commonList);
        Starts.await("the refund types", () -> list.getAdapter() != null && list.getChildCount() == 2, 10000);
        list.getChildAt(0).performClick();
        shadowOf(issue).receiveResult(refund, Activity.RESULT_OK, shadowOf(refunds).getResultIntent());
        // The start date is today and the end date is moved to the next year, so the end follows
        // the start.
        pickDate(issue, R.id.rr_kssj, false);
        pickDate(issue, R.id.rr_jssj, true);
        ((GridView) issue.findViewById(R.id.gv_pic_choose)).performItemClick(null, 0, 0);
        choosePhoto(issue);
        ((EditText) issue.findViewById(R.id.et_tgxq)).setText("苹果和梨各一斤");
        ((EditText) issue.findViewById(R.id.et_yhhd)).setText("满两份送橙子");
        ((EditText) issue.findViewById(R.id.et_wxtx)).setText("当天配送");
        issue.findViewById(R.id.tv_submit_issueGroup).performClick();
        // With rr_tgj at 0, publishing is refused and the form stays open. Once rr_tgj is set to
        // 19.90, the form publishes and finishes.
        Starts.await("the refusal", () -> "发布失败!".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(!issue.isFinishing());
        issue.findViewById(R.id.rr_tgj).performClick();
        fill(issue, "19.90");
        issue.findViewById(R.id.tv_submit_issueGroup).performClick();
        Starts.await("the publication", () -> issue.isFinishing(), 10000);
        assertEquals("发布成功!", ShadowToast.getTextOfLatestToast());
        // The newest entry of MerchantActions.groups is the published record. The same map is read
        // again after the edit, so the edit has to change it in place.
        Map<String, String> group = MerchantActions.groups.get(MerchantActions.groups.size() - 1);
        assertEquals("秋季水果团", group.get("groupname"));
        assertEquals("shop13858000001", group.get("business_uid"));
        assertEquals("1", group.get("refund"));
        assertEquals("3", group.get("deliveryfee"));
        assertTrue(group.get("image"), group.get("image").contains("/uploads/"));
        // The seller's own list shows exactly one group buy, and its row opens the detail. The
        // buyer-side search also lists group buys, and its first row opens the same screen.
        GroupListAct mine = Robolectric.buildActivity(GroupListAct.class).setup().get();
        Starts.await("the seller's group buys", () -> GroupTest.items(mine, R.id.swipe_target) == 1, 10000);
        laidOut(mine.getWindow().getDecorView()).getChildAt(0).performClick();
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), open.getComponent().getClassName());
        NewGroupSearchListActivity found = Robolectric.buildActivity(NewGroupSearchListActivity.class,
                new Intent().putExtra("jstj", "").putExtra("fwlx", "")).setup().get();
        Starts.await("the group buys found", () -> GroupTest.items(found, R.id.swipe_target) > 0, 10000);
        laidOut(found.getWindow().getDecorView()).getChildAt(0).performClick();
        assertEquals(GroupDetailActivity.class.getName(), shadowOf(found).getNextStartedActivity().getComponent().getClassName());

        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, open).setup().get();
        Starts.await("the group buy", () -> "秋季水果团".equals(text(detail.getWindow().getDecorView(), R.id.tv_group_title)), 10000);
        // The detail's title-bar button opens the editor with the name filled in. Changing the
        // name and rr_tgj to 17.90 has to keep business_uid at the merchant's shop.
        detail.tv_right.performClick();
        EditGroupAct editor = Robolectric.buildActivity(EditGroupAct.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("秋季水果团", text(editor.getWindow().getDecorView(), R.id.tv_tgmc));
        editor.findViewById(R.id.rr_tgmc).performClick();
        fill(editor, "秋季水果团苹果梨子橙子香蕉组合");
        editor.findViewById(R.id.rr_tgj).performClick();
        fill(editor, "17.90");
        editor.findViewById(R.id.tv_submit_issueGroup).performClick();
        Starts.await("the edit", () -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("秋季水果团苹果梨子橙子香蕉组合", group.get("groupname"));
        assertEquals("17.90", group.get("groupprice"));
        assertEquals(merchant.merchant.get("shopid"), group.get("business_uid"));

        // A buyer with a membership ending far in the future, in buyer mode (client state "1"),
        // sees 17.90 as the member price. Ordering the group buy records a new order at that price
        // under the buyer's uid.
        Store.User member = Starts.signIn(RuntimeEnvironment.getApplication(), "13858000011");
        member.memberType = "年卡会员";
        member.memberEnd = "2999-12-31 00:00:00";
        new PreferenceConfig(RuntimeEnvironment.getApplication()).setClientState("1");
        GroupDetailActivity shown = Robolectric.buildActivity(GroupDetailActivity.class, new Intent().putExtra("orderid", group.get("id"))).setup().get();
        Starts.await("the member price", () -> "￥17.90".equals(text(shown.getWindow().getDecorView(), R.id.tv_vip_price)), 10000);
        shown.findViewById(R.id.tv_buy_groupDetail).performClick();
        GroupSumitOrderAct order = Robolectric.buildActivity(GroupSumitOrderAct.class, Starts.awaitNextActivity(shown, 10000)).setup().get();
        assertEquals("17.90", order.getIntent().getStringExtra("data"));
        order.findViewById(R.id.tv_submit_order).performClick();
        Starts.awaitNextActivity(order, 10000);
        Store.Order bought = store.orders.get(store.orders.size() - 1);
        assertEquals(member.uid, bought.uid);
        assertEquals(17.90, bought.lines.get(0).price, 0.001);
    }

    @Test
    public void aGroupBuyNeedsANameAndEndsAfterItStarts() {
        merchant("13858000002");
        IssueGroupAct issue = Robolectric.buildActivity(IssueGroupAct.class, new Intent().putExtra("selfsupport", "1")).setup().get();
        // With selfsupport "1" the rr_yf row is hidden, and an empty form is refused on the name
        // first.
        assertEquals(View.GONE, issue.findViewById(R.id.rr_yf).getVisibility());
        issue.findViewById(R.id.tv_submit_issueGroup).performClick();
        assertEquals("团购名称不能为空!", ShadowToast.getTextOfLatestToast());
        String[][] fields = {{"rr_tgmc", "周末团"}, {"rr_tgj", "9.90"}, {"rr_msj", "12.00"}, {"rr_kc", "5"}};
        for (String[] field : fields) {
            issue.findViewById(issue.getResources().getIdentifier(field[0], "id", issue.getPackageName())).performClick();
            fill(issue, field[1]);
        }
        // Both dates are picked as today; the form refuses this with the end-before-start toast
        // and stays open.
        pickDate(issue, R.id.rr_kssj, false);
        pickDate(issue, R.id.rr_jssj, false);
        issue.findViewById(R.id.tv_submit_issueGroup).performClick();
        assertEquals("结束时间不能在开始时间之前！", ShadowToast.getTextOfLatestToast());
        assertTrue(!issue.isFinishing());
    }

    @Test
    public void settleTheGroupBuyIncomeWithThePaymentPassword() {
        Store.User merchant = merchant("13859000001");
        // One order is used (usestate "2", 10.00) and one is not (total set to 12.50), and the
        // merchant's payment password is set on the server.
        merchant.paypwd = "135790";
        Store.Order used = groupOrder(merchant, "13859000011", "59000011");
        used.usestate = "2";
        groupOrder(merchant, "13859000012", "59000012").total = 12.50;
        MoneySettlementActivity income = Robolectric.buildActivity(MoneySettlementActivity.class).setup().get();
        View screen = income.getWindow().getDecorView();
        // Page 0 shows the unused order's 12.50 as pre-settlement. Page 1 shows the used order's
        // 10.00 as settleable, one order in all.
        Starts.await("the income", () -> "￥12.50".equals(text(screen, R.id.tv_money)), 10000);
        assertEquals("预结算金额", text(screen, R.id.tv_money_text));
        ((ViewPager) income.findViewById(R.id.vp_settlment)).setCurrentItem(1);
        Starts.await("the settleable total", () -> "￥10.00".equals(text(screen, R.id.tv_money)), 10000);
        assertEquals("订单数1笔", text(screen, R.id.tv_order_items));

        // Settling asks for confirmation, then starts the password screen. A wrong password is
        // refused there, and the right one finishes it.
        income.findViewById(R.id.bt_settle).performClick();
        confirm();
        Intent ask = shadowOf(income).getNextStartedActivity();
        SetMoneyPasswordActivity password = Robolectric.buildActivity(SetMoneyPasswordActivity.class, ask).setup().get();
        ((EditText) password.findViewById(R.id.et_password)).setText("135791");
        password.findViewById(R.id.bt_save).performClick();
        Starts.await("the refusal", () -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        ((EditText) password.findViewById(R.id.et_password)).setText("135790");
        password.findViewById(R.id.bt_save).performClick();
        Starts.await("the password", password::isFinishing, 10000);
        // The password screen's result is passed to the income screen by hand, which then files
        // the withdrawal. The used order joins MerchantActions.settling, and page 1's money drops
        // to 0.00.
        shadowOf(income).receiveResult(ask, shadowOf(password).getResultCode(), shadowOf(password).getResultIntent());
        Starts.await("the withdrawal", () -> "申请提现成功,请耐心等待后台审核!".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(MerchantActions.settling.contains(used.id));
        Starts.await("the settleable income", () -> "0.00".equals(
                ((SettlmentFragment) income.getSupportFragmentManager().getFragments().get(1)).money), 10000);
        ((ViewPager) income.findViewById(R.id.vp_settlment)).setCurrentItem(2);
        assertEquals("结算中金额", text(screen, R.id.tv_money_text));
        ((SwipeToLoadLayout) income.getSupportFragmentManager().getFragments().get(2).getView()
                .findViewById(R.id.swipeToLoadLayout)).setRefreshing(true);
        Starts.await("the income being settled", () -> "￥10.00".equals(text(screen, R.id.tv_money)), 10000);
    }

    @Test
    public void applyAsAMerchantAndWaitForTheReview() throws IOException {
        // A new user in seller mode gets no merchant set-up here, so the home list's first row
        // prompts for merchant information. Choice 0 of the dialog opens the form with the
        // individual-merchant title.
        Context context = RuntimeEnvironment.getApplication();
        Store.User user = Starts.signIn(context, "13851000001");
        new PreferenceConfig(context).setClientState("2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Starts.await("the prompt", () -> homeRow(R.id.tv_home, "请填写商家信息") != null, 10000);
        homeRow(R.id.tv_home, "请填写商家信息").findViewById(R.id.tv_home).performClick();
        pick(0);
        Intent apply = shadowOf(main).getNextStartedActivity();
        assertEquals("个人商家", apply.getStringExtra("TITLE"));

        BussnessInfoActivity form = Robolectric.buildActivity(BussnessInfoActivity.class, apply).setup().get();
        View screen = form.getWindow().getDecorView();
        Starts.await("the form", () -> "未审核".equals(text(screen, R.id.tv_check)), 10000);
        // The form takes two taps of its title-bar button: this one before typing, and a later one
        // that submits, the same pattern the empty-field test uses.
        form.tv_right.performClick();
        int[] fields = {R.id.et_abbreviation, R.id.et_representative, R.id.et_watch_people, R.id.et_phone_num,
                R.id.et_custom_phone, R.id.et_detail_address, R.id.et_username, R.id.et_opening_bank, R.id.et_account_number, R.id.et_info};
        String[] values = {"创客小铺", "李明", "李明", "13851000001", "075526000001", "一楼102", "李明", "南山支行", "6222000011112222", "手工和文具"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        form.findViewById(R.id.rr_address).performClick();
        // The address screen is answered with a place and a LatLng; the record keeps that LatLng's
        // longitude under position1.
        PoiInfo place = new PoiInfo();
        place.address = "南山区科技园路1号";
        place.location = new LatLng(22.5404, 113.9436);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("poiInfo", place));
        form.findViewById(R.id.rr_binkname).performClick();
        Intent bank = shadowOf(form).getNextStartedActivity();
        // The bank list loads three choices and the third is picked; its result is passed back to
        // the form.
        CommonSelectActivity banks = Robolectric.buildActivity(CommonSelectActivity.class, bank).setup().get();
        ListView bankList = banks.findViewById(R.id.lv_school);
        Starts.await("the banks", () -> bankList.getAdapter().getCount() == 3, 10000);
        bankList.performItemClick(null, 2, 0);
        shadowOf(form).receiveResult(bank, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
        // The front-page photo and one album photo each go through choosePhoto; the album is
        // opened through its last cell.
        form.findViewById(R.id.iv_shop_front_page).performClick();
        choosePhoto(form);
        GridView album = form.findViewById(R.id.gv_photo_album);
        album.performItemClick(null, album.getCount() - 1, 0);
        choosePhoto(form);
        // Choice 1 of the group type dialog is stored as grouptype "2".
        form.findViewById(R.id.rr_group_type).performClick();
        pick(1);
        // Submitting asks for confirmation. Afterwards the record is in state "2" with type "2",
        // and both photos are stored under an uploads path.
        form.tv_right.performClick();
        confirm();
        Starts.await("the application", form::isFinishing, 10000);
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("2", user.merchant.get("state"));
        assertEquals("2", user.merchant.get("type"));
        assertEquals("2", user.merchant.get("grouptype"));
        assertEquals("招商银行", user.merchant.get("bank"));
        assertEquals("南山区科技园路1号", user.merchant.get("place"));
        assertEquals("113.9436", user.merchant.get("position1"));
        assertTrue(String.valueOf(user.merchant.get("dpsy")).contains("/uploads/"));
        assertTrue(String.valueOf(user.merchant.get("dpxc")).contains("/uploads/"));

        // Refreshing the home list brings up the waiting-for-review text in its first row.
        NewHomeFragment.fragment.swipeToLoadLayout.autoRefresh();
        Starts.await("the review", () -> homeRow(R.id.tv_descrition, "请稍候\n等待平台审核通过后方可使用!") != null, 10000);
    }

    @Test
    public void anEmptyFieldIsRefusedAndInformationUnderReviewCannotBeChanged() {
        // A passed merchant (state "3") sees the passed label. The second tap submits with the
        // fields empty and is refused on the first field checked.
        Store.User user = merchant("13851000002");
        Intent intent = new Intent().putExtra("TITLE", "企业商家").putExtra("businessType", "3");
        BussnessInfoActivity form = Robolectric.buildActivity(BussnessInfoActivity.class, intent).setup().get();
        Starts.await("the form", () -> "已通过".equals(text(form.getWindow().getDecorView(), R.id.tv_check)), 10000);
        form.tv_right.performClick();
        form.tv_right.performClick();
        assertEquals("商户业务代表不能为空!", ShadowToast.getTextOfLatestToast());

        // Setting state to "2" on the server makes a fresh form show the in-review label and
        // refuse changes on the first tap.
        user.merchant.put("state", "2");
        BussnessInfoActivity inReview = Robolectric.buildActivity(BussnessInfoActivity.class, intent).setup().get();
        Starts.await("the form", () -> "审核中".equals(text(inReview.getWindow().getDecorView(), R.id.tv_check)), 10000);
        inReview.tv_right.performClick();
        assertEquals("商家信息正在审核中", ShadowToast.getTextOfLatestToast());
    }
}
