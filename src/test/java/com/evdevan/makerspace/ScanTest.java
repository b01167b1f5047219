/*
 * Runs Robolectric tests of the barcode and QR scanning flows, the unmanned shop and the DaPeng
 * self-checkout against the shared TestServer store. A fake camera is aimed by writing a PNG to a
 * temp file and naming it in the makerspace.camera.picture system property, which the scanning
 * activities then read. Each test builds activities one after another, carrying the Intent that
 * one starts into the next, and checks both the views and the server's Store records. The @After
 * hook clears the property, and each test signs in with its own phone number so that server rows
 * can be filtered by uid.
 */
package com.evdevan.makerspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evdevan.makerspace.activity.DaPengFreeCartActivity;
import com.evdevan.makerspace.activity.DaPengFreeCartOrderPreviewAct;
import com.evdevan.makerspace.activity.DaPengFreeCartOrdersActivity;
import com.evdevan.makerspace.activity.DaPengFreeCartQrCodeActivity;
import com.evdevan.makerspace.activity.DaPengFreeOrderDetailActivity;
import com.evdevan.makerspace.activity.DaPengQrCodeActivity;
import com.evdevan.makerspace.activity.DaPengSelectShopActivity;
import com.evdevan.makerspace.activity.GoodInfoActivity;
import com.evdevan.makerspace.activity.ScanPayGoodListActivity;
import com.evdevan.makerspace.activity.shop.FaceDetectExpActivity;
import com.evdevan.makerspace.activity.shop.MyPhotoActivity;
import com.evdevan.makerspace.activity.shop.NoManShopMainActivity;
import com.evdevan.makerspace.activity.shop.NomanGoodDetailActivity;
import com.evdevan.makerspace.activity.shop.OpenDoorListActivity;
import com.evdevan.makerspace.activity.shop.fragment.NoManHomeFragment;
import com.evdevan.makerspace.activity.shop.fragment.NoManMineFragment;
import com.evdevan.makerspace.activity.shop.fragment.NoManOrderFragment;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.market.fragment.FreeEvaluateActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.evdevan.makerspace.activity.ScanQrCodeActivity;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import shopserver.ScanActions;
import shopserver.Store;

/** Scanning, the unmanned shop and the DaPeng self-checkout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {

    /**
     * One Store instance from the test server, shared by all tests in the class; tests both seed
     * it and read back what the app wrote to it.
     */
    private final Store store = TestServer.get().store;

    /**
     * Runs after each test so that no later test scans the previous test's picture.
     */
    @After
    public void closeTheCamera() {
        System.clearProperty("makerspace.camera.picture");
    }

    /** Points the camera at a picture of the code (QR_CODE, EAN_13...) of the text. */
    static void showTheCamera(BarcodeFormat format, String text) throws IOException, WriterException {
        // QR codes are asked for at 300 by 200 and linear codes such as EAN_13 at 400 by 200. The
        // matrix is at least that size.
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, format == BarcodeFormat.QR_CODE ? 300 : 400, 200);
        // The bitmap is 40 pixels wider and taller than the matrix, which gives a 20 pixel white
        // margin on every side. A 300 by 200 QR matrix, for example, gives a 340 by 240 picture.
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth() + 40, matrix.getHeight() + 40, Bitmap.Config.ARGB_8888);
        // Starts fully white, so only the set modules need painting and the margin stays as a
        // quiet zone for the reader.
        bitmap.eraseColor(0xffffffff);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                if (matrix.get(x, y)) {
                    // Shifted by 20 on both axes to sit inside the margin; pixels that are not set
                    // stay white.
                    bitmap.setPixel(x + 20, y + 20, 0xff000000);
                }
            }
        }
        // A fresh temp file for each call, removed when the JVM exits; the path is only published
        // once the PNG has been fully written and closed.
        File file = File.createTempFile("camera", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Publishing the path is the last step, so a scanner that starts afterwards finds a
        // complete file.
        System.setProperty("makerspace.camera.picture", file.getPath());
    }

    /**
     * Reads a TextView by id from an activity; throws if the view is missing or is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void scanABarcodeAndLookTheProductUp() throws Exception {
        // The EAN_13 text has 13 digits, so the writer accepts it as it stands and the scanner
        // should hand back exactly these digits.
        showTheCamera(BarcodeFormat.EAN_13, "6902345678903");
        ScanQrCodeActivity scan = Robolectric.buildActivity(ScanQrCodeActivity.class).setup().get();
        // The scan succeeds only if the scanner starts a next screen within the wait; that Intent
        // carries the decoded code.
        Intent next = Starts.awaitNextActivity(scan, 10000);
        assertEquals(GoodInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("6902345678903", next.getStringExtra("code"));

        GoodInfoActivity info = Robolectric.buildActivity(GoodInfoActivity.class, next).setup().get();
        // The product name arrives from the server asynchronously, so the test waits for it to be
        // non-empty before checking the name and price.
        Starts.await("the product", () -> !text(info, R.id.tv_goodname).isEmpty(), 10000);
        assertEquals("全麦面包", text(info, R.id.tv_goodname));
        assertEquals("￥8.00", text(info, R.id.tv_price));
    }

    @Test
    public void scanATerminalsCheckoutCodeToTakeTheOrderAndPay() throws Exception {
        Store.User buyer = Starts.signIn(RuntimeEnvironment.getApplication(), "13900040001");
        // The server creates a terminal checkout for two goods and returns the code the terminal
        // would show; its third dash-separated part is the order id. Scanning it should assign the
        // order to the signed-in buyer.
        String code = ScanActions.of(store).dapengTerminal("dp1", "6901234567892", "6903456789014");
        showTheCamera(BarcodeFormat.QR_CODE, code);
        ScanQrCodeActivity scan = Robolectric.buildActivity(ScanQrCodeActivity.class).setup().get();
        Intent cashier = Starts.awaitNextActivity(scan, 10000);

        // Recovers the order id from the code, as in "a-b-42" giving "42", to check that the scan
        // took the order for this buyer.
        Store.Order order = store.order(code.split("-")[2]);
        assertEquals(buyer.uid, order.uid);
        assertEquals(WXPayEntryActivity.class.getName(), cashier.getComponent().getClassName());
        // The cashier's order id is the prefix followed by the store order id. The amount 5.50 is
        // the sum of the two goods, 3.50 for the milk and 2.00 for the other item.
        assertEquals("DPWRCSJS" + order.id, cashier.getStringExtra("orderid"));
        assertEquals("dpmarket", cashier.getStringExtra("type"));
        assertEquals(5.5f, cashier.getFloatExtra("data", 0), 0.001);
        // The scanner closes itself after handing off to the cashier.
        assertTrue(scan.isFinishing());

        // the code of the unmanned shop's terminal goes straight to the cashier
        showTheCamera(BarcodeFormat.QR_CODE, "http://pay.shop.example/wrcs?checkoutid=7&totalmoney=12.50");
        // A new scanner activity is needed for the second picture because the first one is already
        // finishing.
        scan = Robolectric.buildActivity(ScanQrCodeActivity.class).setup().get();
        cashier = Starts.awaitNextActivity(scan, 10000);
        // The cashier's order id and amount come straight from the code's checkoutid and
        // totalmoney parameters, so 7 becomes WRCS7 and 12.50 becomes 12.5.
        assertEquals("WRCS7", cashier.getStringExtra("orderid"));
        assertEquals("wrcs2.0", cashier.getStringExtra("type"));
        assertEquals(12.5f, cashier.getFloatExtra("data", 0), 0.001);
    }

    @Test
    public void aCheckoutTakenByAnotherBuyerIsRefused() throws Exception {
        Starts.signIn(RuntimeEnvironment.getApplication(), "13900040002");
        String code = ScanActions.of(store).dapengTerminal("dp1", "6901234567892");
        // Reassigns the order to a freshly added user before the scan, so the scanning buyer finds
        // it owned by someone else.
        store.order(code.split("-")[2]).uid = store.addUser("13900040003", "123456").uid;
        showTheCamera(BarcodeFormat.QR_CODE, code);
        Robolectric.buildActivity(ScanQrCodeActivity.class).setup();
        // There is no next activity to wait for here; the refusal shows only as a toast, so the
        // test polls for that text.
        Starts.await("the refusal", () -> "订单已失效".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000);
    }

    @Test
    public void payForWhatITookFromAVendingPoint() throws Exception {
        Starts.signIn(RuntimeEnvironment.getApplication(), "13900041001");
        // The code names a vending point and the RFID tags of the goods taken; the scan should
        // open the list of those goods.
        showTheCamera(BarcodeFormat.QR_CODE, "http://ifg.shop.example/pay?shopid=IFG01&rfid=E2001,E2003");
        ScanQrCodeActivity scan = Robolectric.buildActivity(ScanQrCodeActivity.class).setup().get();
        Intent next = Starts.awaitNextActivity(scan, 10000);
        ScanPayGoodListActivity goods = Robolectric.buildActivity(ScanPayGoodListActivity.class, next).setup().get();
        RecyclerView rows = goods.findViewById(R.id.rv_goods);
        // The RecyclerView is measured and laid out by hand so that its rows exist as children and
        // can be read by index.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        // Three rows for two tags: the asserts read a name from the first row and the total and
        // pay button from the third, so the last row is the summary.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("纯牛奶 250ml", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("合计价格：￥5.50", ((TextView) rows.getChildAt(2).findViewById(R.id.tv_all_money)).getText().toString());

        // Paying from the summary row creates the order on the server and opens the cashier.
        rows.getChildAt(2).findViewById(R.id.tv_pay).performClick();
        Intent cashier = Starts.awaitNextActivity(goods, 10000);
        // The newest order is taken to be the last in store.orders, which holds as long as nothing
        // else adds an order during the test.
        Store.Order order = store.orders.get(store.orders.size() - 1);
        assertEquals("ifureego", order.type);
        // The cashier's order id combines the prefix, the lower-cased shop id, a dash and the
        // order id, and mac carries the same lower-cased shop id.
        assertEquals("IFUREEGOifg01-" + order.id, cashier.getStringExtra("orderid"));
        assertEquals("ifureego", cashier.getStringExtra("type"));
        assertEquals("ifg01", cashier.getStringExtra("mac"));
        assertEquals(5.5f, cashier.getFloatExtra("data", 0), 0.001);
        // The order is left in state "1" once handed to the cashier.
        assertEquals("1", order.state);
    }

    @Test
    public void anUnknownVendingPointIsReported() throws Exception {
        Starts.signIn(RuntimeEnvironment.getApplication(), "13900041002");
        // The shop id is not known to the server, so no goods list should open and an error toast
        // is expected instead.
        showTheCamera(BarcodeFormat.QR_CODE, "http://ifg.shop.example/pay?shopid=IFG99&rfid=E2001");
        Robolectric.buildActivity(ScanQrCodeActivity.class).setup();
        Starts.await("the error", () -> "售货机不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000);
    }

    /** The text of the QR code in the image view, read as a door's scanner does. */
    static String readQrCode(ImageView view) throws ReaderException {
        // Throws ClassCastException if the drawable is not a BitmapDrawable, and
        // NullPointerException if there is none yet. enterTheUnmannedShop depends on these to keep
        // polling.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Copies the ARGB pixels row by row, with the stride equal to the width, for ZXing's RGB
        // luminance source.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns the luminance into black and white, and QRCodeReader throws
        // ReaderException when no code can be found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** The NoMan tab's fragment of the class, its view laid out. */
    private static View tab(NoManShopMainActivity shop, Class<?> type) {
        // Searches every fragment attached to the activity and returns the view of the first one
        // of the requested class; if none matches it fails the test with AssertionError.
        for (Fragment fragment : shop.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type);
    }

    /** Lays the list out and returns its rows. */
    static List<View> rows(ViewGroup list) {
        // Measures at exactly 1080 wide and at most 4000 tall, then lays the list out over that
        // area, so the adapter binds as many rows as fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        // Only children created by this layout are returned, so any rows beyond 4000 pixels would
        // be missing.
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * The same lookup as the activity overload, but inside one list row, so a row's own TextViews
     * can be read.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Signs in with a phone number that the app keeps, and comes in through the unmanned shop's door with the app's code. */
    private NoManShopMainActivity enterTheUnmannedShop(String mob) throws Exception {
        // Signs in on the server first; the door code is then built from the phone number kept in
        // preferences.
        Starts.signIn(RuntimeEnvironment.getApplication(), mob);
        // the entry code carries the kept phone number, which the login screens do not keep yet
        new PreferenceConfig(RuntimeEnvironment.getApplication()).setMobile(mob);
        // The home tab renders the entry code as a QR bitmap once it is ready.
        NoManShopMainActivity shop = Robolectric.buildActivity(NoManShopMainActivity.class).setup().get();
        ImageView qrCode = tab(shop, NoManHomeFragment.class).findViewById(R.id.iv_qrcode);
        // A one-element array lets the lambda below hand the decoded text back out.
        String[] code = new String[1];
        Starts.await("the entry code", () -> {
            try {
                // Fails until the image view holds a readable QR bitmap; every failure is treated
                // as "not yet" and polling continues.
                code[0] = readQrCode(qrCode);
                return true;
            } catch (ReaderException | ClassCastException | NullPointerException e) {
                return false;
            }
        }, 10000);
        // The server checks the decoded code at door "wr1" and records the opening in its door
        // log. The code is the assert's message, so a refusal shows what was scanned.
        assertTrue(code[0], ScanActions.of(store).openDoor("wr1", code[0]));
        return shop;
    }

    @Test
    public void enterTheUnmannedShopWithMyDynamicCodeAndSeeTheDoorLog() throws Exception {
        NoManShopMainActivity shop = enterTheUnmannedShop("13900042001");
        // The newest door log entry is the one added by the opening just made.
        ScanActions.DoorOpening opening = ScanActions.of(store).doorLog.get(ScanActions.of(store).doorLog.size() - 1);
        assertEquals("13900042001", opening.mobile);

        // The Mine tab's door log entry opens the log screen.
        tab(shop, NoManMineFragment.class).findViewById(R.id.rr_open).performClick();
        Intent next = Starts.awaitNextActivity(shop, 10000);
        OpenDoorListActivity log = Robolectric.buildActivity(OpenDoorListActivity.class, next).setup().get();
        RecyclerView list = log.findViewById(R.id.rv_opendoor);
        // The list is filled from the server asynchronously, so the test waits for exactly one
        // entry, the opening just made.
        Starts.await("the door log", () -> list.getAdapter().getItemCount() == 1, 10000);
        View row = rows(list).get(0);
        assertEquals("IFuree GO 无人超市·创客空间店", text(row, R.id.tv_name));
        // The row's time must match the time that the server stored for the opening.
        assertEquals(opening.time, text(row, R.id.tv_time));
    }

    @Test
    public void captureMyFaceButTheFaceServiceRefusesItsPlaceholderKeys() throws Exception {
        Store.User buyer = Starts.signIn(RuntimeEnvironment.getApplication(), "13900043001");
        NoManShopMainActivity shop = Robolectric.buildActivity(NoManShopMainActivity.class).setup().get();
        tab(shop, NoManMineFragment.class).findViewById(R.id.rr_photo).performClick();
        Intent next = Starts.awaitNextActivity(shop, 10000);
        // A new user has no face photo yet, so the photo screen is opened with an empty extra.
        assertEquals("", next.getStringExtra("photo"));
        MyPhotoActivity photo = Robolectric.buildActivity(MyPhotoActivity.class, next).setup().get();

        File face = File.createTempFile("face", ".png");
        face.deleteOnExit();
        // A plain 60 by 80 single-colour picture. Its width of 60 is checked later to prove the
        // captured picture reached the photo view.
        Bitmap picture = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xffd9a066);
        try (FileOutputStream out = new FileOutputStream(face)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Points the face camera at this file. The finally block clears the property even if the
        // capture fails, so later tests do not see it.
        System.setProperty("makerspace.face.picture", face.getPath());
        try {
            photo.findViewById(R.id.tv_takephoto).performClick();
            // The capture screen is started for a result, so its Intent is read from the
            // for-result queue and the result is fed back by hand.
            Intent capture = shadowOf(photo).getNextStartedActivityForResult().intent;
            FaceDetectExpActivity camera = Robolectric.buildActivity(FaceDetectExpActivity.class, capture).setup().get();
            // Advances the main looper by one second so the capture screen can take the picture
            // and finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(camera.isFinishing());
            // Delivers the capture screen's result to the photo screen as if the framework had
            // returned it, with the same request Intent and RESULT_OK.
            shadowOf(photo).receiveResult(capture, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        } finally {
            System.clearProperty("makerspace.face.picture");
        }
        assertEquals(60, ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.iv_photo)).getDrawable()).getBitmap().getWidth());

        photo.findViewById(R.id.tv_reg_face).performClick();
        // The latest dialog at this point is the loading dialog opened by the face registration
        // request.
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog closes when the face service answers, whatever the answer is.
        Starts.await("the face service's answer", () -> !loading.isShowing(), 10000);
        // The answer is a refusal, so the buyer's photo on the server stays empty and the photo
        // screen stays open.
        assertEquals("", buyer.photo);
        assertTrue(!photo.isFinishing());
    }

    @Test
    public void seeMyUnmannedShopOrdersAndReadTheShopsPages() throws Exception {
        // Entering records the buyer at the shop. The terminal checkout is created afterwards, so
        // the shop screen has to be built again to load the new order.
        enterTheUnmannedShop("13900044001");
        String code = ScanActions.of(store).unmannedTerminal("wr1", "6906789012347", "6907890123458");
        // Keeps only the digits after checkoutid=, so a code containing
        // "checkoutid=7&totalmoney=12.00" gives the order id "7".
        Store.Order order = store.order(code.replaceAll(".*checkoutid=(\\d+).*", "$1"));

        NoManShopMainActivity shop = Robolectric.buildActivity(NoManShopMainActivity.class).setup().get();
        RecyclerView list = tab(shop, NoManOrderFragment.class).findViewById(R.id.swipe_target);
        // Waits until the first row has its image strip, meaning the order's goods have been bound
        // and not just a placeholder row.
        Starts.await("the order", () -> rows(list).get(0).findViewById(R.id.ll_order_images) != null, 10000);
        assertEquals(1, rows(list).size());
        // One image for each of the two scanned goods.
        assertEquals(2, ((ViewGroup) rows(list).get(0).findViewById(R.id.ll_order_images)).getChildCount());
        View row = rows(list).get(0);
        assertEquals("无人超市", text(row, R.id.tv_companyname));
        assertEquals("待付款", text(row, R.id.tv_state));
        // 12.00 is the sum of the two scanned goods.
        assertEquals("￥12.00", text(row, R.id.tv_allprice));

        row.performClick();
        Intent next = Starts.awaitNextActivity(shop, 10000);
        // Clicking the row opens the order detail for that order id.
        assertEquals(order.id, next.getStringExtra("orderid"));
        NomanGoodDetailActivity detail = Robolectric.buildActivity(NomanGoodDetailActivity.class, next).setup().get();
        LinearLayout goods = detail.findViewById(R.id.ll_orders);
        // The detail loads its goods lines from the server; two lines are expected, one for each
        // barcode, in scan order.
        Starts.await("the order", () -> goods.getChildCount() == 2, 10000);
        assertEquals("酸奶", text(goods.getChildAt(0), R.id.tv_good_name));
        assertEquals("￥12.00", text(detail, R.id.tv_total_money));

        tab(shop, NoManMineFragment.class).findViewById(R.id.rr_use).performClick();
        // The Mine tab's usage entry opens a web page whose address is passed in the url extra.
        assertEquals("http://jk.shopapp.example/information/sysc.php", Starts.awaitNextActivity(shop, 10000).getStringExtra("url"));
    }

    /** The user's self-checkout cart rows on the server. */
    private List<ScanActions.CartRow> cartOf(Store.User buyer) {
        // Keeps the server's cart order, so index 0 is this buyer's earliest scanned row.
        List<ScanActions.CartRow> rows = new ArrayList<>();
        for (ScanActions.CartRow row : ScanActions.of(store).cart) {
            if (row.uid.equals(buyer.uid)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Presses the positive button of the newest dialog; it throws ClassCastException if that
     * dialog is not an AlertDialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The store chosen as DaPengSelectShopActivity leaves it, and the cart scanned full there. */
    private Store.User signInAtTheStore(String mob, String... barcodes) throws Exception {
        Store.User buyer = Starts.signIn(RuntimeEnvironment.getApplication(), mob);
        // Stores the chosen shop id and name just as the store picker would, so the screens that
        // follow treat the store as chosen.
        PreferenceConfig prefs = new PreferenceConfig(RuntimeEnvironment.getApplication());
        prefs.setSelectShopid("dp1");
        prefs.setSelectMarket("大鹏自由购·南山店");
        // Scanner extras that send scanned goods to the cart of store dp1.
        Intent scanner = new Intent().putExtra("code", "cart").putExtra("shopid", "dp1");
        for (String barcode : barcodes) {
            showTheCamera(BarcodeFormat.EAN_13, barcode);
            // Counts the buyer's rows before each scan, so the wait below sees this scan's row and
            // not an earlier one.
            int before = cartOf(buyer).size();
            // A fresh scanner for each barcode, because each scanner reads the picture set just
            // before it starts.
            Robolectric.buildActivity(DaPengQrCodeActivity.class, scanner).setup();
            // Waits for the cart to grow before the next picture replaces this one, so no barcode
            // is skipped.
            Starts.await("the cart", () -> cartOf(buyer).size() > before, 10000);
        }
        return buyer;
    }

    @Test
    public void pickAStoreScanItemsIntoTheCartAndEditIt() throws Exception {
        Store.User buyer = Starts.signIn(RuntimeEnvironment.getApplication(), "13900045001");
        DaPengFreeCartQrCodeActivity home = Robolectric.buildActivity(DaPengFreeCartQrCodeActivity.class).setup().get();
        // Without a chosen store the title says so, and scanning is refused with the same text as
        // a toast.
        assertEquals("未选择门店", text(home, R.id.tv_middle_title));
        home.findViewById(R.id.good_scan).performClick();
        assertEquals("未选择门店", ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.tv_middle_title).performClick();
        // The store picker is started for a result, so its Intent is taken from the for-result
        // queue.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        DaPengSelectShopActivity select = Robolectric.buildActivity(DaPengSelectShopActivity.class, pick).setup().get();
        RecyclerView stores = select.findViewById(R.id.rv_shoplists);
        // The adapter is attached only once the store list loads, hence the null check before
        // counting the two stores.
        Starts.await("the stores", () -> stores.getAdapter() != null && stores.getAdapter().getItemCount() == 2, 10000);
        assertEquals("福田区深南大道2号", text(rows(stores).get(1), R.id.tv_address));
        // Clicks the first store and then confirms the choice with tv_select.
        rows(stores).get(0).performClick();
        select.findViewById(R.id.tv_select).performClick();
        // Result code 100 is what the home screen expects back from the picker; the result updates
        // the title.
        shadowOf(home).receiveResult(pick, 100, shadowOf(select).getResultIntent());
        assertEquals("大鹏自由购·南山店", text(home, R.id.tv_middle_title));

        // The scan button checks the camera permission before it opens the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        showTheCamera(BarcodeFormat.EAN_13, "6901234567892");
        home.findViewById(R.id.good_scan).performClick();
        ActivityController<DaPengQrCodeActivity> scanner = Robolectric.buildActivity(DaPengQrCodeActivity.class,
                Starts.awaitNextActivity(home, 10000)).setup();
        Starts.await("the cart", () -> cartOf(buyer).size() == 1, 10000);
        // Advances the looper by half a second so the scanner's toast with the product name and
        // price is posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("纯牛奶 250ml\n￥3.50", ShadowToast.getTextOfLatestToast());
        // the camera turns to goods that the store does not sell, then to bread
        showTheCamera(BarcodeFormat.EAN_13, "6904567890125");
        // Pausing and resuming the same scanner makes it read the camera picture again, now a
        // barcode this store does not sell.
        scanner.pause().resume();
        Starts.await("the refusal", () -> {
            // Each poll advances the looper by half a second so the delayed toast can appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the scanner's toast comes half a second late
            return "本店暂无此商品".equals(ShadowToast.getTextOfLatestToast());
        }, 10000);
        showTheCamera(BarcodeFormat.EAN_13, "6902345678903");
        scanner.pause().resume();
        // The bread is added as a second row, and the wait confirms the refused goods added
        // nothing.
        Starts.await("the cart", () -> cartOf(buyer).size() == 2, 10000);
        assertEquals("dp1", cartOf(buyer).get(1).shopid);

        // The cart count icon on the scanner opens the cart screen.
        scanner.get().findViewById(R.id.iv_cart_num).performClick();
        DaPengFreeCartActivity cart = Robolectric.buildActivity(DaPengFreeCartActivity.class,
                Starts.awaitNextActivity(scanner.get(), 10000)).setup().get();
        ListView list = cart.findViewById(R.id.swipe_target);
        Starts.await("the cart", () -> list.getAdapter().getCount() == 2, 10000);
        assertEquals("全麦面包", text(rows(list).get(1), R.id.tv_title));
        ((ViewGroup) rows(list).get(0).findViewById(R.id.pmv_change)).getChildAt(2).performClick();
        Starts.await("one more milk", () -> cartOf(buyer).get(0).num == 2, 10000);

        cart.findViewById(R.id.tv_settle_accounts).performClick();
        // Settling with nothing checked is refused with a toast.
        assertEquals("请选择要结算的商品", ShadowToast.getTextOfLatestToast());
        cart.findViewById(R.id.tv_right).performClick();
        // After tv_right, checking only the bread row and deleting removes just that row once the
        // dialog is confirmed.
        rows(list).get(1).findViewById(R.id.iv_check).performClick();
        cart.findViewById(R.id.tv_delete).performClick();
        confirm();
        // Waits for both the server and the list to drop to one row, so neither side can lag
        // behind.
        Starts.await("the bread gone", () -> cartOf(buyer).size() == 1 && list.getAdapter().getCount() == 1, 10000);
        // The remaining row's goods JSON still names the milk in its spmc field.
        assertEquals("纯牛奶 250ml", cartOf(buyer).get(0).goods.get("spmc").getAsString());
    }

    /** Chooses all of the cart and settles it: the order preview. */
    private DaPengFreeCartOrderPreviewAct settleTheCart() {
        // Opens the cart of store dp1 directly, the way the scanner's cart icon does.
        DaPengFreeCartActivity cart = Robolectric.buildActivity(DaPengFreeCartActivity.class,
                new Intent().putExtra("shopid", "dp1")).setup().get();
        ListView list = cart.findViewById(R.id.swipe_target);
        Starts.await("the cart", () -> list.getAdapter().getCount() > 0, 10000);
        // This iv_check is the screen's own, not a row's, and checks all rows before settling.
        cart.findViewById(R.id.iv_check).performClick();
        cart.findViewById(R.id.tv_settle_accounts).performClick();
        return Robolectric.buildActivity(DaPengFreeCartOrderPreviewAct.class, Starts.awaitNextActivity(cart, 10000)).setup().get();
    }

    @Test
    public void payASelfCheckoutWithABagAtTheCashier() throws Exception {
        Store.User buyer = signInAtTheStore("13900046001", "6901234567892", "6902345678903");
        DaPengFreeCartOrderPreviewAct preview = settleTheCart();
        // Milk 3.50 plus bread 8.00 gives 11.50 before any bag.
        assertEquals("实付款￥11.50", text(preview, R.id.tv_total_money));
        preview.findViewById(R.id.rr_package).performClick();
        // The bag choices come from the server, so the test waits for an AlertDialog that has a
        // list.
        Starts.await("the bags", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null, 10000);
        ListView bags = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 2 is the third choice, the medium bag at 0.2, so 11.50 becomes 11.70.
        bags.performItemClick(bags, 2, 2);
        assertEquals("购物袋（中号）￥0.2", text(preview, R.id.tv_package));
        // After a bag is chosen the total label gains a colon; the asserts match the exact text.
        assertEquals("实付款：￥11.70", text(preview, R.id.tv_total_money));

        preview.findViewById(R.id.tv_submitorders).performClick();
        Intent cashier = Starts.awaitNextActivity(preview, 10000);
        Store.Order order = store.orders.get(store.orders.size() - 1);
        assertEquals(buyer.uid, order.uid);
        assertEquals("DPWRCSJS" + order.id, cashier.getStringExtra("orderid"));
        assertEquals("dpmarket", cashier.getStringExtra("type"));
        assertEquals(11.7f, cashier.getFloatExtra("data", 0), 0.001);
        // The server's amount due matches the 11.70 sent to the cashier, bag included.
        assertEquals(11.7, order.due(), 0.001);
        assertEquals("1", order.state);
        // Submitting the order empties this buyer's cart on the server.
        assertTrue(cartOf(buyer).isEmpty());
    }

    @Test
    public void redPacketsThatCoverTheOrderPayItAndShowTheExitCode() throws Exception {
        Store.User buyer = signInAtTheStore("13900046002", "6903456789014");
        // The buyer gets a pay password so that paying with the red packet can be checked against
        // it.
        buyer.paypwd = "135790";
        Store.RedPacket packet = new Store.RedPacket();
        packet.id = "rp-13900046002";
        packet.uid = buyer.uid;
        // A packet of 5 with 5 left more than covers the single 2.00 item.
        packet.money = packet.left = 5;
        store.redPackets.add(packet);
        // The home screen is built before settling so that the test can later check it stays open
        // while the preview closes.
        DaPengFreeCartQrCodeActivity home = Robolectric.buildActivity(DaPengFreeCartQrCodeActivity.class).setup().get();
        DaPengFreeCartOrderPreviewAct preview = settleTheCart();
        // The red packet covers the whole 2.00, so nothing is left to pay.
        assertEquals("实付款：￥0.00", text(preview, R.id.tv_total_money));

        preview.findViewById(R.id.tv_submitorders).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_password)).setText("000000");
        confirm();
        Starts.await("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("请检查密码"), 10000);
        // Still 5 left: a refused payment takes nothing from the packet.
        assertEquals(5, packet.left, 0.001);

        preview.findViewById(R.id.tv_submitorders).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_password)).setText("135790");
        confirm();
        // A dialog with iv_delete_tip is the exit code dialog, shown only after a successful
        // payment.
        Starts.await("the exit code", () -> ShadowDialog.getLatestDialog().findViewById(R.id.iv_delete_tip) != null, 10000);
        Store.Order order = store.orders.get(store.orders.size() - 1);
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        // Paid in full by the packet, the order goes to state "2", not "1", and 5 - 2 leaves 3 on
        // the packet.
        assertEquals("2", order.state);
        assertEquals(3, packet.left, 0.001);
        // The exit code's QR encodes the order id exactly.
        assertEquals(order.id, readQrCode(ShadowDialog.getLatestDialog().findViewById(R.id.iv_qrcode)));
        assertTrue(home.isFinishing() == false && preview.isFinishing());
    }

    /** An order of a DaPeng terminal taken on by the buyer (as scanning its code does). */
    private Store.Order terminalOrder(Store.User buyer, String... barcodes) {
        // The server creates a terminal order for the barcodes. Its id is the third dash-separated
        // part of the code, and the buyer is set as owner the way a scan would set it.
        Store.Order order = store.order(ScanActions.of(store).dapengTerminal("dp1", barcodes).split("-")[2]);
        order.uid = buyer.uid;
        return order;
    }

    /**
     * Finds the first laid-out row whose state label matches; fails with AssertionError if none
     * does.
     */
    private static View row(ListView list, String state) {
        for (View row : rows(list)) {
            if (text(row, R.id.tv_state).equals(state)) {
                return row;
            }
        }
        throw new AssertionError(state);
    }

    @Test
    public void followMySelfCheckoutOrdersRepayCancelShowTheExitCodeAndReview() throws Exception {
        Store.User buyer = Starts.signIn(RuntimeEnvironment.getApplication(), "13900047001");
        Store.Order unpaid = terminalOrder(buyer, "6902345678903");
        Store.Order paid = terminalOrder(buyer, "6901234567892", "6903456789014");
        // State "2" makes this order show as awaiting review in the list, while the other stays
        // unpaid.
        paid.state = "2"; // as the cashier leaves it once paid
        new PreferenceConfig(RuntimeEnvironment.getApplication()).setSelectShopid("dp1");
        new PreferenceConfig(RuntimeEnvironment.getApplication()).setSelectMarket("大鹏自由购·南山店");
        DaPengFreeCartQrCodeActivity home = Robolectric.buildActivity(DaPengFreeCartQrCodeActivity.class).setup().get();
        home.findViewById(R.id.tv_right).performClick();
        DaPengFreeCartOrdersActivity orders = Robolectric.buildActivity(DaPengFreeCartOrdersActivity.class,
                Starts.awaitNextActivity(home, 10000)).setup().get();
        // Lets the orders screen attach its first fragment before that fragment's view is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = orders.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.swipe_target);
        Starts.await("the orders", () -> list.getAdapter().getCount() == 2, 10000);

        row(list, "待付款").findViewById(R.id.tv_gopay).performClick();
        Intent cashier = Starts.awaitNextActivity(orders, 10000);
        assertEquals("DPWRCSJS" + unpaid.id, cashier.getStringExtra("orderid"));
        // The unpaid order holds only the bread, so the cashier gets 8.00.
        assertEquals(8f, cashier.getFloatExtra("data", 0), 0.001);
        View unpaidRow = row(list, "待付款");
        // Clicks the unpaid row through the list, at its real position, to open the order detail.
        list.performItemClick(unpaidRow, list.getPositionForView(unpaidRow), 0);
        DaPengFreeOrderDetailActivity detail = Robolectric.buildActivity(DaPengFreeOrderDetailActivity.class,
                Starts.awaitNextActivity(orders, 10000)).setup().get();
        assertEquals("去支付", text(detail, R.id.tv_repay));
        detail.findViewById(R.id.tv_repay).performClick();
        assertEquals("DPWRCSJS" + unpaid.id, Starts.awaitNextActivity(detail, 10000).getStringExtra("orderid"));
        detail.findViewById(R.id.tv_cancle).performClick();
        confirm();
        Starts.await("the cancel", () -> detail.isFinishing(), 10000);
        // Confirming the cancel sets the order to state "4" and closes the detail screen.
        assertEquals("4", unpaid.state);

        // tv_code on the paid row opens the detail that shows the exit code.
        row(list, "待评价").findViewById(R.id.tv_code).performClick();
        DaPengFreeOrderDetailActivity exit = Robolectric.buildActivity(DaPengFreeOrderDetailActivity.class,
                Starts.awaitNextActivity(orders, 10000)).setup().get();
        LinearLayout goods = exit.findViewById(R.id.ll_orders);
        Starts.await("the order", () -> goods.getChildCount() == 2, 10000);
        assertEquals(View.VISIBLE, exit.findViewById(R.id.ll_qrcode).getVisibility());
        assertEquals(paid.id, readQrCode(exit.findViewById(R.id.iv_qrcode)));
        // 5.50 is the milk at 3.50 plus the 2.00 item.
        assertEquals("￥5.50", text(exit, R.id.tv_total_money));
        // An order that is already paid shows neither the repay nor the cancel button.
        assertFalse(exit.findViewById(R.id.tv_repay).isShown() || exit.findViewById(R.id.tv_cancle).isShown());

        // Clicking the second goods line opens a review for that line, which is why
        // paid.lines.get(1) is checked at the end.
        goods.getChildAt(1).performClick();
        FreeEvaluateActivity review = Robolectric.buildActivity(FreeEvaluateActivity.class,
                Starts.awaitNextActivity(exit, 10000)).setup().get();
        review.findViewById(R.id.bt_submit).performClick();
        // Submitting with no rating is refused with a toast.
        assertEquals("评分不能为0分", ShadowToast.getTextOfLatestToast());
        ((RatingBar) review.findViewById(R.id.rb_bussness_num)).setRating(4);
        ((EditText) review.findViewById(R.id.et_evaluate)).setText("水很好喝");
        review.findViewById(R.id.bt_submit).performClick();
        Starts.await("the review", review::isFinishing, 10000);
        assertEquals("水很好喝", paid.lines.get(1).pjcontent);
    }
}
