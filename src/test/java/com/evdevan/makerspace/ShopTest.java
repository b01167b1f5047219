/*
 * Runs Robolectric tests of the neighbourhood-shop flows: searching goods, group buys and shops; a
 * shop's home, categories, cart and goods pages; placing and following orders; and favourites and
 * browsing history. Tests seed the shared TestServer Store and the ShopActions lists of cart,
 * favourite and history marks, drive the activities, and then check views, toasts, broadcasts and
 * the records on the server. Started activities are checked and taken with next, and lists are
 * read either by counting adapter data or by building item views straight from the adapter. Each
 * test signs in with its own phone number so that server records can be filtered by uid.
 */
package com.evdevan.makerspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evdevan.makerspace.activity.GroupDetailActivity;
import com.evdevan.makerspace.activity.PicViewerActivity;
import com.evdevan.makerspace.activity.SearchActivity;
import com.evdevan.makerspace.activity.SearchGroupGoodResultActivity;
import com.evdevan.makerspace.activity.SearchHistoryAct;
import com.evdevan.makerspace.activity.SearchShopActivity;
import com.evdevan.makerspace.activity.ShopListAct;
import com.evdevan.makerspace.activity.ThirdBrowsingHistoryActivity;
import com.evdevan.makerspace.activity.ThirdCollectionGoodActivity;
import com.evdevan.makerspace.activity.ThirdDeliveryActivity;
import com.evdevan.makerspace.activity.ThirdEvaluateGoodListActivity;
import com.evdevan.makerspace.activity.ThirdGoodsDetailAct;
import com.evdevan.makerspace.activity.ThirdMarketOrderActivity;
import com.evdevan.makerspace.activity.ThirdMarketOrderDetailActivity;
import com.evdevan.makerspace.activity.ThirdOrderPreviewAct;
import com.evdevan.makerspace.activity.ThirdSearchGoodsResultActivity;
import com.evdevan.makerspace.activity.ThirdShopMainActivity;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.fragment.ThirdCarFragment;
import com.evdevan.makerspace.fragment.ThirdClassifyFragment;
import com.evdevan.makerspace.fragment.ThirdHomeFragment;
import com.evdevan.makerspace.fragment.ThirdMarketOrderFragment;
import com.evdevan.makerspace.fragment.ThirdMineFragment;
import com.evdevan.makerspace.widget.MyNavigationView;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import shopserver.ShopActions;
import shopserver.Store;

/** Searching goods, group buys and shops, a shop with its cart, goods pages, orders, favourites and history. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeTest.DeviceGeocoder.class)
public class ShopTest {

    /**
     * One Store instance from the test server, shared by all tests in the class.
     */
    private final Store store = TestServer.get().store;
    /**
     * Server-side lists of cart, favourite and browsing-history marks for that store.
     */
    private final ShopActions shops = ShopActions.of(store);

    /**
     * ThirdShopMainActivity.businessUid is static and is set by opening a shop or by a test. It is
     * reset before each test so that no test starts with one already set.
     */
    @Before
    public void noShopIsOpen() {
        ThirdShopMainActivity.businessUid = null;
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Pops the next started activity, so repeated calls step through the launches in order.
        // The class check makes a wrong launch fail at this point.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static RecyclerView awaitRows(View root, int id, int rows) {
        RecyclerView list = root.findViewById(id);
        // Waits until the list reports exactly the given count of data rows, as counted by rows
        // below.
        Starts.await(rows + " rows", () -> rows(list) == rows, 10000);
        return list;
    }

    /** The rows of data that the list shows (a list adapter shows one "empty" row for none). */
    private static int rows(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // For a YfListAdapter, the data size is counted and not getItemCount. A list with no data
        // still shows one "empty" row, so getItemCount would report 1.
        if (adapter instanceof YfListAdapter) {
            List<?> data = ((YfListAdapter<?>) adapter).getData();
            // Returns -1 while no data has been set or no adapter is attached, so a wait for 0
            // rows is only met once an empty list has actually loaded.
            return data == null ? -1 : data.size();
        }
        return adapter == null ? -1 : adapter.getItemCount();
    }

    private static ListView awaitItems(View root, int id, int items) {
        ListView list = root.findViewById(id);
        // Requires an adapter before counting, since the list may have none until its first load.
        Starts.await(items + " items", () -> list.getAdapter() != null && list.getAdapter().getCount() == items, 10000);
        return list;
    }

    /**
     * Presses the positive button of the newest dialog; it throws ClassCastException if that
     * dialog is not an AlertDialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static View item(ListView list, int position) {
        // Builds a fresh view for the position straight from the adapter, without layout or
        // recycling; clicks on it run whatever listeners the adapter binds.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Adds a mark straight to a server list as if the app had added it. The shop is always "101".
     */
    private ShopActions.Mark mark(List<ShopActions.Mark> marks, String uid, String retailid, int num) {
        ShopActions.Mark mark = new ShopActions.Mark();
        // The id ends with the list's size before the add, so ids in one list stay unique. A list
        // already holding two marks, for example, gives the new mark the suffix 2.
        mark.id = uid + "-" + retailid + "-" + marks.size();
        mark.uid = uid;
        mark.shopId = "101";
        mark.retailid = retailid;
        mark.num = num;
        marks.add(mark);
        return mark;
    }

    /** Opens the shop as the home's shop row does, on its cart tab when asked, and waits for its home. */
    private static ThirdShopMainActivity openShop(boolean onCart) {
        // The extras a shop row on the home screen passes when it opens shop 101.
        Intent intent = new Intent().putExtra("microshopid", "101").putExtra("place", "上海市人民路12号")
                .putExtra("shopName", "人民路便利店").putExtra("wstoreinfo", "1").putExtra("wstorecategory", "1");
        if (onCart) {
            // The "fromdetail" extra opens the shop on its cart tab.
            intent.putExtra("fromdetail", "detail");
        }
        ThirdShopMainActivity shop = Robolectric.buildActivity(ThirdShopMainActivity.class, intent).setup().get();
        // The home fragment is a singleton; its header bean being set shows the shop's home data
        // has loaded.
        Starts.await("the shop's home", () -> ThirdHomeFragment.getInstance().shopHeadDetailBean != null, 10000);
        return shop;
    }

    @Test
    public void searchGoodsAndKeepTheSearchHistory() {
        Starts.signIn(RuntimeEnvironment.getApplication(), "13800014001");
        // An empty starting query, the goods search kind and its hint.
        Intent start = new Intent().putExtra("data", "").putExtra("extra", "good").putExtra("hint", "搜索商品");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, start).setup().get();
        search.findViewById(R.id.tv_search).performClick();
        // Searching with an empty box neither leaves the screen nor records anything.
        assertTrue("an empty search stays", !search.isFinishing());
        ((EditText) search.findViewById(R.id.et_search)).setText("苹果");
        search.findViewById(R.id.tv_search).performClick();
        Intent results = next(search, ThirdSearchGoodsResultActivity.class);
        assertEquals("苹果", results.getStringExtra("data"));
        // The query is saved in the search history preference once the search runs.
        assertEquals(List.of("苹果"), new PreferenceConfig(search).getSchoolHistory());

        ThirdSearchGoodsResultActivity found = Robolectric.buildActivity(ThirdSearchGoodsResultActivity.class, results).setup().get();
        RecyclerView list = awaitRows(found.getWindow().getDecorView(), R.id.swipe_target, 1);
        View row = HomeTest.homeRow(list, 0);
        // The row shows the product name and two prices.
        assertTrue(GroupTest.texts(row).containsAll(List.of("红富士苹果", "￥6.80", "￥6.50")));
        row.performClick();
        assertEquals("1001", next(found, ThirdGoodsDetailAct.class).getStringExtra("orderid"));

        // the home's "more" on the services row lists the services of all shops
        ThirdSearchGoodsResultActivity services = Robolectric.buildActivity(ThirdSearchGoodsResultActivity.class,
                new Intent().putExtra("hint", "服务").putExtra("type", "2")).setup().get();
        RecyclerView serviceList = awaitRows(services.getWindow().getDecorView(), R.id.swipe_target, 2);
        assertTrue(GroupTest.texts(HomeTest.homeRow(serviceList, 1)).contains("羽绒服清洗"));
        // 价格 sorts the dearest first again after 全部 has cleared the sort
        ViewGroup select = services.findViewById(R.id.stv_select);
        // The first row expected after each of the three clicks.
        String[] firsts = {"羽绒服清洗", "衬衫洗烫", "羽绒服清洗"};
        for (int i = 0; i < 3; i++) {
            // Passes 0 and 2 click the second sort option and pass 1 clicks the first, so the sort
            // is applied, cleared, and applied again.
            select.getChildAt(i % 2 == 0 ? 1 : 0).performClick();
            String first = firsts[i];
            Starts.await(first + " first", () -> GroupTest.texts(HomeTest.homeRow(serviceList, 0)).contains(first), 10000);
        }

        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, start).setup().get();
        // The saved query is shown as a tag in the history flow layout of a new search screen.
        assertTrue(GroupTest.texts(again.findViewById(R.id.tfl_flowlayout)).contains("苹果"));
        again.findViewById(R.id.iv_delete_spaceSearch).performClick();
        // The delete icon clears the stored history.
        assertTrue(new PreferenceConfig(again).getSchoolHistory().isEmpty());
    }

    @Test
    public void searchAndBrowseGroupBuys() {
        Starts.signIn(RuntimeEnvironment.getApplication(), "13800015001");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("extra", "group")).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("洗");
        search.findViewById(R.id.tv_search).performClick();
        Intent results = next(search, SearchGroupGoodResultActivity.class);

        SearchGroupGoodResultActivity found = Robolectric.buildActivity(SearchGroupGoodResultActivity.class, results).setup().get();
        // the group buy whose end has passed is not offered
        RecyclerView list = awaitRows(found.getWindow().getDecorView(), R.id.swipe_target, 1);
        View row = HomeTest.homeRow(list, 0);
        assertTrue(GroupTest.texts(row).contains("衬衫洗烫五件"));
        row.performClick();
        assertEquals("503", next(found, GroupDetailActivity.class).getStringExtra("orderid"));

        SearchGroupGoodResultActivity ofShop = Robolectric.buildActivity(SearchGroupGoodResultActivity.class,
                new Intent().putExtra("business_uid", "101").putExtra("hint", "团购")).setup().get();
        awaitRows(ofShop.getWindow().getDecorView(), R.id.swipe_target, 2);
    }

    @Test
    public void findAShopByName() {
        // Places the device at a fixed point, so distances to the shops can be worked out.
        HomeTest.placeDevice(31.23180, 121.47370, "上海市", "上海市人民路20号");
        Starts.signIn(RuntimeEnvironment.getApplication(), "13800016001");
        SearchShopActivity all = Robolectric.buildActivity(SearchShopActivity.class).setup().get();
        RecyclerView shopList = awaitRows(all.getWindow().getDecorView(), R.id.swipe_target, 3);
        assertTrue(GroupTest.texts(HomeTest.homeRow(shopList, 2)).contains("东方水果店"));
        // Tapping the search box does not search here; it opens the history screen with type
        // "shop".
        all.findViewById(R.id.et_search).performClick();
        Intent ask = next(all, SearchHistoryAct.class);
        assertEquals("shop", ask.getStringExtra("type"));

        SearchHistoryAct history = Robolectric.buildActivity(SearchHistoryAct.class, ask).setup().get();
        ((EditText) history.findViewById(R.id.et_search)).setText("洗衣");
        history.findViewById(R.id.tv_doSearch).performClick();
        Intent named = next(history, ShopListAct.class);
        // This search is kept in the general history preference, not the goods search history.
        assertEquals(List.of("洗衣"), new PreferenceConfig(history).getHistory());

        ShopListAct found = Robolectric.buildActivity(ShopListAct.class, named).setup().get();
        RecyclerView list = awaitRows(found.getWindow().getDecorView(), R.id.swipe_target, 1);
        // The distance is filled in only once the device's position is known, so the test waits
        // for it.
        Starts.await("the device's position", () -> GroupTest.texts(HomeTest.homeRow(list, 0)).contains("0.46km"), 10000);
        View row = HomeTest.homeRow(list, 0);
        assertTrue(GroupTest.texts(row).containsAll(List.of("西园洗衣", "主营:洗衣、熨烫")));
        row.findViewById(R.id.rr_item_shop).performClick();
        // Tapping the shop opens its main screen with its id.
        assertEquals("102", next(found, ThirdShopMainActivity.class).getStringExtra("microshopid"));
    }

    @Test
    public void browseAShopItsCategoriesAndTheCartBadge() {
        Store.User user = Starts.signIn(RuntimeEnvironment.getApplication(), "13800017001");
        ThirdShopMainActivity shop = openShop(false);
        // The shop's home list has three rows: a header with the shop name and its offers first,
        // and a goods row third.
        RecyclerView home = awaitRows(ThirdHomeFragment.getInstance().getView(), R.id.swipe_target, 3);
        List<String> header = GroupTest.texts(HomeTest.homeRow(home, 0));
        assertTrue(header.toString(), header.containsAll(List.of("人民路便利店", "周末水果八折", "苹果香蕉组合")));
        assertTrue(GroupTest.texts(HomeTest.homeRow(home, 2)).contains("海南香蕉"));

        ((MyNavigationView) shop.findViewById(R.id.bnv_home)).getBottomNavigationItemView(1).performClick();
        View classify = ThirdClassifyFragment.getInstance().getView();
        // Gives the newly shown tab a moment on the main looper to start loading its lists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView categories = awaitRows(classify, R.id.yrv_first_schoolClassify, 2);
        assertTrue(GroupTest.texts(HomeTest.homeRow(categories, 1)).contains("日用品"));
        RecyclerView goods = awaitRows(classify, R.id.swipe_target, 2);
        View apples = HomeTest.homeRow(goods, 0);
        assertTrue(GroupTest.texts(apples).contains("红富士苹果"));
        apples.findViewById(R.id.iv_cart).performClick();
        GroupTest.awaitToast("加入购物车成功");
        // Exactly one cart mark for apples 1001 on the server, so the tap added a single line.
        assertEquals(1, shops.carts.stream().filter(line -> line.uid.equals(user.uid) && line.retailid.equals("1001")).count());
        // The cart badge is updated through a "cartchange" broadcast whose num extra is the cart
        // count.
        Starts.await("the cart badge", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> "cartchange".equals(sent.getAction()) && sent.getIntExtra("num", 0) == 1), 10000);
    }

    @Test
    public void viewAProductFavouriteItReadItsReviewsAndPictures() {
        Store.User user = Starts.signIn(RuntimeEnvironment.getApplication(), "13800018001");
        // Adds an order with a reviewed line for goods 1002, so that the review list has one entry
        // to show.
        Store.Order reviewed = store.addOrder("thirdgoods", "0");
        Store.Line line = new Store.Line();
        line.retailid = "1002";
        line.pjscore = "4";
        line.pjcontent = "香蕉很新鲜";
        reviewed.lines.add(line);

        ThirdGoodsDetailAct detail = Robolectric.buildActivity(ThirdGoodsDetailAct.class,
                new Intent().putExtra("orderid", "1002").putExtra("fromhome", "fromhome")).setup().get();
        Starts.await("the goods", () -> "海南香蕉".equals(GroupTest.text(detail, R.id.tv_group_title)), 10000);
        assertEquals("￥5.50", GroupTest.text(detail, R.id.tv_money));
        assertEquals("人民路便利店", GroupTest.text(detail, R.id.tv_name_groupDetail));
        // The review link appears because goods 1002 has a review.
        assertEquals("查看全部评论", GroupTest.text(detail, R.id.tv_evaluate));

        detail.findViewById(R.id.iv_collect).performClick();
        GroupTest.awaitToast("收藏成功");
        assertTrue(shops.favourites.stream().anyMatch(mark -> mark.uid.equals(user.uid) && mark.retailid.equals("1002")));
        // A second tap on the same icon removes the favourite, leaving none for this user.
        detail.findViewById(R.id.iv_collect).performClick();
        GroupTest.awaitToast("取消收藏成功");
        assertTrue(shops.favourites.stream().noneMatch(mark -> mark.uid.equals(user.uid)));

        detail.findViewById(R.id.tv_evaluate).performClick();
        ThirdEvaluateGoodListActivity reviews = Robolectric.buildActivity(ThirdEvaluateGoodListActivity.class,
                next(detail, ThirdEvaluateGoodListActivity.class)).setup().get();
        ListView list = awaitItems(reviews.getWindow().getDecorView(), R.id.swipe_target, 1);
        assertTrue(GroupTest.texts(item(list, 0)).contains("香蕉很新鲜"));

        // The first child of the image scroller is the pager; tapping its first picture opens the
        // picture viewer.
        ViewGroup pager = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.ssv_groupDetail)).getChildAt(0);
        pager.getChildAt(0).performClick();
        Intent pictures = next(detail, PicViewerActivity.class);
        // Both pictures of the goods are passed to the viewer, which shows the position "1/2".
        assertEquals(2, ((List<?>) pictures.getSerializableExtra("pic")).size());
        PicViewerActivity viewer = Robolectric.buildActivity(PicViewerActivity.class, pictures).setup().get();
        assertTrue(GroupTest.texts(viewer.getWindow().getDecorView()).contains("1/2"));
    }

    @Test
    public void addToTheShopCartAndEditIt() {
        Store.User user = Starts.signIn(RuntimeEnvironment.getApplication(), "13800019001");
        ThirdGoodsDetailAct soldOut = Robolectric.buildActivity(ThirdGoodsDetailAct.class,
                new Intent().putExtra("orderid", "1004")).setup().get();
        Starts.await("the goods", () -> "洗洁精".equals(GroupTest.text(soldOut, R.id.tv_group_title)), 10000);
        soldOut.findViewById(R.id.tv_buy_groupDetail).performClick();
        // Goods 1004 has no stock, so buying is refused with a toast.
        assertEquals("库存不足！", ShadowToast.getTextOfLatestToast());

        ThirdGoodsDetailAct detail = Robolectric.buildActivity(ThirdGoodsDetailAct.class,
                new Intent().putExtra("orderid", "1003").putExtra("fromhome", "fromhome")).setup().get();
        Starts.await("the goods", () -> "抽纸三包".equals(GroupTest.text(detail, R.id.tv_group_title)), 10000);
        detail.findViewById(R.id.tv_buy_groupDetail).performClick();
        GroupTest.awaitToast("成功添加到购物车");
        detail.findViewById(R.id.iv_cart).performClick();
        Intent toCart = next(detail, ThirdShopMainActivity.class);
        // The cart icon opens the shop with "fromdetail" set, so it opens on its cart tab.
        assertEquals("detail", toCart.getStringExtra("fromdetail"));

        Robolectric.buildActivity(ThirdShopMainActivity.class, toCart).setup();
        View cart = ThirdCarFragment.getInstance().getView();
        ListView lines = awaitItems(cart, R.id.swipe_target, 1);
        View line = item(lines, 0);
        assertTrue(GroupTest.texts(line).containsAll(List.of("抽纸三包", "￥12.90", "1")));
        ViewGroup plusMinus = line.findViewById(R.id.pmv_change);
        // The third child of the plus/minus control raises the amount from 1 to 2.
        plusMinus.getChildAt(2).performClick();
        // the cart is reloaded from the server once the change is answered: wait until it shows two
        Starts.await("the cart reloaded with two", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> "cartchange".equals(sent.getAction()) && sent.getIntExtra("num", 0) == 2)
                && GroupTest.texts(item(lines, 0)).contains("2"), 10000);
        assertTrue(shops.carts.stream().anyMatch(mark -> mark.uid.equals(user.uid) && mark.num == 2));
        // Checking the single line, now two packs at 12.90, gives a total of 25.80.
        item(lines, 0).findViewById(R.id.iv_check).performClick();
        assertEquals("合计：￥25.80", ((android.widget.TextView) cart.findViewById(R.id.tv_total_schoolCar)).getText().toString());

        // After tv_right, checking the line and deleting it removes it from the server once
        // confirmed.
        cart.findViewById(R.id.tv_right).performClick();
        item(lines, 0).findViewById(R.id.iv_check).performClick();
        cart.findViewById(R.id.tv_delete).performClick();
        confirm();
        GroupTest.awaitToast("删除成功");
        assertTrue(shops.carts.stream().noneMatch(mark -> mark.uid.equals(user.uid)));
    }

    @Test
    public void theSelectAllIconClearsACartCheckedItemByItem() {
        Store.User user = Starts.signIn(RuntimeEnvironment.getApplication(), "13800019002");
        // Two cart lines added straight on the server before the shop is opened.
        mark(shops.carts, user.uid, "1001", 1);
        mark(shops.carts, user.uid, "1002", 1);
        openShop(true);
        View cart = ThirdCarFragment.getInstance().getView();
        ListView lines = awaitItems(cart, R.id.swipe_target, 2);
        item(lines, 0).findViewById(R.id.iv_check).performClick();
        item(lines, 1).findViewById(R.id.iv_check).performClick();
        // With every line already checked, the select-all icon clears the checks, so settling is
        // refused.
        cart.findViewById(R.id.iv_check_all).performClick();
        cart.findViewById(R.id.tv_settle_accounts).performClick();
        assertEquals("请选择要结算的商品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void placeAShopOrderDeliveredAndPartlyPaidByARedPacket() {
        Store.User user = Starts.signIn(RuntimeEnvironment.getApplication(), "13800020001");
        user.paypwd = "135790";
        Store.Address address = new Store.Address();
        address.id = "a-" + user.uid;
        address.uid = user.uid;
        address.name = "李雷";
        address.tel = "13800020001";
        address.province = "上海市";
        address.city = "上海市";
        address.area = "黄浦区";
        address.college = "人民路";
        address.dormitory = "20号";
        address.doorplate = "301室";
        // A default address, so the order screen fills in the receiver on its own.
        address.ifdefault = "1";
        store.addresses.add(address);
        Store.RedPacket packet = new Store.RedPacket();
        packet.id = "r-" + user.uid;
        packet.uid = user.uid;
        packet.money = packet.left = 5;
        store.redPackets.add(packet);
        // Three apples on the server cart. The preview's 15.90 becomes the 18.90 sent to the
        // cashier once the shop's delivery is chosen, a difference of 3.00.
        mark(shops.carts, user.uid, "1001", 3);

        ThirdOrderPreviewAct preview = settleTheCart();
        assertEquals("实付款￥15.90", GroupTest.text(preview, R.id.tv_total_money));

        deliverByTheShop(preview);
        assertEquals("李雷", GroupTest.text(preview, R.id.tv_userName));

        preview.findViewById(R.id.tv_submitorders).performClick();
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.et_password)).setText("000000");
        confirm();
        GroupTest.awaitToast("请检查密码是否正确或者是否设置支付密码，如没有设置请到“我的钱包”里设置");
        // A wrong password creates no order.
        assertTrue(store.orders.stream().noneMatch(order -> order.uid.equals(user.uid)));

        preview.findViewById(R.id.tv_submitorders).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_password)).setText("135790");
        confirm();
        Starts.await("the cashier", () -> shadowOf(preview).peekNextStartedActivity() != null, 10000);
        Intent cashier = next(preview, WXPayEntryActivity.class);
        Store.Order order = store.orders.stream().filter(placed -> placed.uid.equals(user.uid)).findFirst().get();
        // The cashier's order id is "OLS" followed by the store order id.
        assertEquals("OLS" + order.id, cashier.getStringExtra("orderid"));
        assertEquals("thirdgoods", cashier.getStringExtra("type"));
        assertEquals(18.90f, cashier.getFloatExtra("data", 0), 0.001f);
        assertEquals(18.90, order.due(), 0.001);
        assertEquals("1", order.state);
        // The location joins the province, city, area, college, dormitory and doorplate fields
        // with no separator.
        assertEquals("上海市上海市黄浦区人民路20号301室", order.location);
        assertEquals(3, order.lines.get(0).number);
        // The whole packet of 5 was spent on this order.
        assertEquals(0, packet.left, 0.001);
        assertTrue(shops.carts.stream().noneMatch(mark -> mark.uid.equals(user.uid)));

        // a member's banana costs exactly the starting price (5.00): delivered, it pays the fee too
        user.memberType = "年卡会员";
        // Makes the user a member until a date far in the future, so member pricing applies to the
        // next order.
        user.memberEnd = "2999-12-31 00:00:00";
        mark(shops.carts, user.uid, "1002", 1);
        ThirdOrderPreviewAct atStartingPrice = settleTheCart();
        deliverByTheShop(atStartingPrice);
        atStartingPrice.findViewById(R.id.tv_submitorders).performClick();
        Starts.await("the cashier", () -> shadowOf(atStartingPrice).peekNextStartedActivity() != null, 10000);
        // The member's order is paid with no password asked, and the amount due includes the
        // delivery fee.
        assertEquals(8.50f, next(atStartingPrice, WXPayEntryActivity.class).getFloatExtra("data", 0), 0.001f);
        assertEquals(8.50, store.orders.get(store.orders.size() - 1).due(), 0.001);
    }

    /** Opens the shop on its cart tab, settles the whole cart and opens the order screen that it asks for. */
    private static ThirdOrderPreviewAct settleTheCart() {
        ThirdShopMainActivity shop = openShop(true);
        View cart = ThirdCarFragment.getInstance().getView();
        // Waits for one cart line, then checks all lines with the select-all icon before settling.
        awaitItems(cart, R.id.swipe_target, 1);
        cart.findViewById(R.id.iv_check_all).performClick();
        cart.findViewById(R.id.tv_settle_accounts).performClick();
        // Settling asks the server first, so the order screen is started only after that answer
        // arrives.
        Starts.await("the order screen", () -> shadowOf(shop).peekNextStartedActivity() != null, 10000);
        return Robolectric.buildActivity(ThirdOrderPreviewAct.class, next(shop, ThirdOrderPreviewAct.class)).setup().get();
    }

    /** Chooses the shop's own delivery (商家自送) on the order screen. */
    private static void deliverByTheShop(ThirdOrderPreviewAct preview) {
        preview.findViewById(R.id.rr_delivery).performClick();
        // The delivery choice screen is opened for a result, and its result is fed back by hand
        // below.
        Intent choose = next(preview, ThirdDeliveryActivity.class);
        ThirdDeliveryActivity delivery = Robolectric.buildActivity(ThirdDeliveryActivity.class, choose).setup().get();
        // rb_express is the radio button for the shop's own delivery.
        delivery.findViewById(R.id.rb_express).performClick();
        delivery.findViewById(R.id.tv_ok).performClick();
        shadowOf(preview).receiveResult(choose, Activity.RESULT_OK, shadowOf(delivery).getResultIntent());
    }

    @Test
    public void keepShopFavouritesAndBrowsingHistory() {
        Store.User user = Starts.signIn(RuntimeEnvironment.getApplication(), "13800021001");
        mark(shops.favourites, user.uid, "1001", 1);
        mark(shops.history, user.uid, "1003", 1);
        mark(shops.history, user.uid, "1002", 1);
        ThirdShopMainActivity shop = openShop(false);
        ((MyNavigationView) shop.findViewById(R.id.bnv_home)).getBottomNavigationItemView(3).performClick();
        // The Mine tab's fragment is read from a static field, which is set once bottom navigation
        // index 3 is shown.
        View mine = ThirdMineFragment.mineFragment.getView();
        // Advances the looper by a second so the tab starts loading its counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Starts.await("the counts", () -> "浏览记录2个".equals(((android.widget.TextView) mine.findViewById(R.id.tv_records)).getText().toString()), 10000);
        assertEquals("收藏商品1件", ((android.widget.TextView) mine.findViewById(R.id.tv_collection_good)).getText().toString());

        mine.findViewById(R.id.tv_collection_good).performClick();
        ThirdCollectionGoodActivity kept = Robolectric.buildActivity(ThirdCollectionGoodActivity.class,
                next(shop, ThirdCollectionGoodActivity.class)).setup().get();
        ListView keptList = awaitItems(kept.getWindow().getDecorView(), R.id.swipe_target, 1);
        assertTrue(GroupTest.texts(item(keptList, 0)).contains("红富士苹果"));
        // Tapping a favourite opens its goods page.
        shadowOf(keptList).performItemClick(0);
        assertEquals("1001", next(kept, ThirdGoodsDetailAct.class).getStringExtra("orderid"));
        // A long press on the first favourite offers removal, and confirming removes it on the
        // server and in the list.
        keptList.getOnItemLongClickListener().onItemLongClick(keptList, null, 0, 0);
        confirm();
        awaitItems(kept.getWindow().getDecorView(), R.id.swipe_target, 0);
        assertTrue(shops.favourites.stream().noneMatch(mark -> mark.uid.equals(user.uid)));

        mine.findViewById(R.id.tv_records).performClick();
        ThirdBrowsingHistoryActivity history = Robolectric.buildActivity(ThirdBrowsingHistoryActivity.class,
                next(shop, ThirdBrowsingHistoryActivity.class)).setup().get();
        ListView seen = awaitItems(history.getWindow().getDecorView(), R.id.swipe_target, 2);
        assertTrue(GroupTest.texts(item(seen, 1)).contains("海南香蕉"));
        // tv_right on the history screen clears the whole history once confirmed.
        history.findViewById(R.id.tv_right).performClick();
        confirm();
        Starts.await("the history cleared", () -> shops.history.stream().noneMatch(mark -> mark.uid.equals(user.uid)), 10000);
    }

    @Test
    public void removingAFavouriteKeepsTheFavouritesOfEarlierPages() {
        Store.User user = Starts.signIn(RuntimeEnvironment.getApplication(), "13800021002");
        // Eleven favourites, one more than the first load shows, as the wait for 10 items below
        // depends on.
        for (int i = 0; i < 11; i++) {
            mark(shops.favourites, user.uid, "1001", 1);
        }
        ThirdShopMainActivity shop = openShop(false);
        ((MyNavigationView) shop.findViewById(R.id.bnv_home)).getBottomNavigationItemView(3).performClick();
        ThirdMineFragment.mineFragment.getView().findViewById(R.id.tv_collection_good).performClick();
        ThirdCollectionGoodActivity kept = Robolectric.buildActivity(ThirdCollectionGoodActivity.class,
                next(shop, ThirdCollectionGoodActivity.class)).setup().get();
        ListView keptList = awaitItems(kept.getWindow().getDecorView(), R.id.swipe_target, 10);
        // Scrolls to the last loaded item so that pulling up loads the next page.
        keptList.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        // Pulling up loads the eleventh favourite.
        MarketTest.pullUp(kept.findViewById(R.id.swipeToLoadLayout));
        awaitItems(kept.getWindow().getDecorView(), R.id.swipe_target, 11);

        keptList.getOnItemLongClickListener().onItemLongClick(keptList, null, 0, 0);
        confirm();
        // Removing one leaves 10 favourites on the server, and the list also shows all 10.
        Starts.await("one favourite removed", () -> shops.favourites.stream().filter(mark -> mark.uid.equals(user.uid)).count() == 10, 10000);
        awaitItems(kept.getWindow().getDecorView(), R.id.swipe_target, 10);
    }

    @Test
    public void followMyShopOrders_payCancelAndConfirmReceipt() {
        Store.User user = Starts.signIn(RuntimeEnvironment.getApplication(), "13800022001");
        // Unpaid (state "1", usestate "-1") and sent (state "2", usestate "1") orders, as
        // shopOrder leaves them.
        Store.Order unpaid = shopOrder(user, "1", "-1");
        Store.Order sent = shopOrder(user, "2", "1");
        // The order list reads the shop from this static field, so it is set before the screen is
        // built.
        ThirdShopMainActivity.businessUid = "101";
        ThirdMarketOrderActivity orders = Robolectric.buildActivity(ThirdMarketOrderActivity.class,
                new Intent().putExtra("type", 0)).setup().get();
        View all = ((Fragment) orders.getSupportFragmentManager().getFragments().get(0)).getView();
        ListView list = awaitItems(all, R.id.swipe_target, 2);
        // The unpaid order, created first, appears second in the list.
        View toPay = item(list, 1);
        assertTrue(GroupTest.texts(toPay).containsAll(List.of("待付款", "总金额 ￥13.60")));
        toPay.findViewById(R.id.tv_gopay).performClick();
        Intent cashier = next(orders, WXPayEntryActivity.class);
        assertEquals("LS" + unpaid.id, cashier.getStringExtra("orderid"));
        // 13.60 for two apples plus a 0.50 bag gives the 14.10 sent to the cashier.
        assertEquals(14.10f, cashier.getFloatExtra("data", 0), 0.001f);

        toPay.findViewById(R.id.tv_cancle).performClick();
        confirm();
        GroupTest.awaitToast("取消订单成功");
        // Cancelling sets the order to state "4", and the refreshed list labels it as cancelled.
        assertEquals("4", unpaid.state);

        Starts.await("the list refreshed", () -> GroupTest.texts(item(list, 1)).contains("已取消"), 10000);
        View toReceive = item(list, 0);
        assertTrue(GroupTest.texts(toReceive).contains("待收货"));
        toReceive.findViewById(R.id.tv_receivegood).performClick();
        confirm();
        GroupTest.awaitToast("确认收货成功！");
        // Confirming receipt sets usestate to "2", and the row then shows the awaiting-review
        // label.
        assertEquals("2", sent.usestate);

        Starts.await("the list again", () -> GroupTest.texts(item(list, 0)).contains("待评价"), 10000);
        shadowOf(list).performItemClick(0);
        // The detail is started for a result, so its Intent is taken from the for-result queue.
        Intent open = shadowOf(orders).getNextStartedActivityForResult().intent;
        ThirdMarketOrderDetailActivity detail = Robolectric.buildActivity(ThirdMarketOrderDetailActivity.class, open).setup().get();
        Starts.await("the order detail", () -> GroupTest.text(detail, R.id.tv_good_num).contains("2件"), 10000);
        // The detail shows the order's settlement number as its code.
        assertEquals(sent.extra.get("settlementno"), GroupTest.text(detail, R.id.tv_code));
        assertEquals("待评价", GroupTest.text(detail, R.id.tv_state));
    }

    /** A shop order of two apples, delivered, in the state given, as the order screen and the shop leave it. */
    private Store.Order shopOrder(Store.User user, String state, String usestate) {
        // Adds a thirdgoods order owned by the user.
        Store.Order order = store.addOrder("thirdgoods", user.uid);
        Store.Line line = new Store.Line();
        line.retailid = "1001";
        line.spmc = "红富士苹果";
        line.price = 6.80;
        line.number = 2;
        order.lines.add(line);
        // The total is 2 × 6.80 = 13.60; the bag adds 0.50 more.
        order.total = 13.60;
        order.shoppingbag = 0.50;
        order.shoppingbagnum = 1;
        order.businessUid = order.shopid = "101";
        order.shopName = "人民路便利店";
        order.moldtype = "自由送";
        order.distributiontype = "商家自送";
        order.name = "韩梅梅";
        order.tel = user.mob;
        order.location = "上海市人民路30号";
        order.state = state;
        order.usestate = usestate;
        // The settlement number is "LS" followed by the order id, the same form that the cashier's
        // order id takes for this order.
        order.extra.put("settlementno", "LS" + order.id);
        return order;
    }
}
