/*
 * Tests the buyer home in MainActivity, the map address picker with its city search, and the web
 * news page, with the device's position faked. placeDevice grants permissions, simulates a GPS fix
 * and stores the address that the DeviceGeocoder shadow (installed by @Config) returns for any
 * reverse lookup, so it must run before a screen reads the location. openHome signs in and waits
 * for the home list's eight rows. homeRow builds and binds a row itself, because off-screen
 * RecyclerView rows have no views.
 */
package com.evdevan.makerspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.evdevan.makerspace.activity.ChangeAddressActivity;
import com.evdevan.makerspace.activity.MainActivity;
import com.evdevan.makerspace.activity.SelectCityActivity;
import com.evdevan.makerspace.activity.ThirdShopMainActivity;
import com.evdevan.makerspace.activity.WebActivity;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.fragment.NewHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The buyer home, setting my location on it, reading a banner or news page and sharing it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeTest.DeviceGeocoder.class)
public class HomeTest {

    /** The platform's geocoder as the device has it: every position lies at the address that placeDevice gave. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static and shared by every geocoder the app creates. It keeps the last value placeDevice
         * set, and stays null before any call.
         */
        static Address address;

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so the app's availability check passes.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults, and always returns one element, which is
            // null if placeDevice was never called.
            return Collections.singletonList(address);
        }
    }

    /** The device at the position, with the city and address line that the platform's geocoder gives for it. */
    static void placeDevice(double latitude, double longitude, String city, String line) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the app's runtime permission checks pass without prompts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Delivers the fix through the shadow LocationManager; the timestamp of now makes it a
        // current reading.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        address.setAddressLine(0, line);
        DeviceGeocoder.address = address;
    }

    /** The home row at the position, bound by the home's own adapter and laid out at the screen's width. */
    static View homeRow(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates a holder of the row's own view type and binds it through the adapter, as the
        // list would.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        // Exactly 720 wide and unbounded in height, then laid out at the measured height, so
        // wrapped text gets its real line count.
        holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        holder.itemView.layout(0, 0, 720, holder.itemView.getMeasuredHeight());
        // Runs work that binding posted to the main looper before the row is read.
        shadowOf(Looper.getMainLooper()).idle();
        return holder.itemView;
    }

    private static RecyclerView openHome(String mob) {
        Starts.signIn(RuntimeEnvironment.getApplication(), mob);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The home fragment is reached through the static NewHomeFragment.fragment field, set once
        // MainActivity is set up.
        RecyclerView list = NewHomeFragment.fragment.getView().findViewById(R.id.swipe_target);
        // five rows (banner, business types, news and group buys, services, shops header), then one per shop
        Starts.await("the home from the server", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8, 10000);
        return list;
    }

    @Test
    public void browseTheBuyerHomeWithGroupBuysRetailRowsAndShopsByDistance() {
        placeDevice(31.23180, 121.47370, "上海市", "上海市人民路20号");
        RecyclerView list = openHome("13800011001");
        // The address line from the geocoder is saved in PreferenceConfig once the home has used
        // the location.
        Starts.await("the location on the home", () -> "上海市人民路20号".equals(
                new PreferenceConfig(RuntimeEnvironment.getApplication()).getAddress()), 10000);

        // the business grid's pager fills its pages only in the window, so the list is laid out twice at the screen's width
        for (int pass = 0, width = list.getWidth(); pass < 2; pass++) {
            // At most 4000 tall, so every row fits and is laid out.
            list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, width, list.getMeasuredHeight());
        }
        TextView business = list.findViewById(R.id.homeItemDesc);
        // The business description must fit on one line at this width.
        assertEquals(business.getText().toString(), 1, business.getLineCount());
        // Row 2 holds the news, group buys and retail goods.
        List<String> middle = GroupTest.texts(homeRow(list, 2));
        assertTrue(middle.toString(), middle.containsAll(List.of("人民路店周末水果八折", "配送时间调整通知", "苹果香蕉组合",
                "衬衫洗烫五件", "海南香蕉")));
        // the best-selling goods come first; a group buy whose end has passed is not offered
        assertTrue(middle.toString(), !middle.contains("冬衣清洗季"));
        assertTrue(GroupTest.texts(homeRow(list, 3)).contains("衬衫洗烫"));

        // The shops start after the five fixed rows, so row 5 is the first shop, 0.11 km from the
        // device.
        View shop = homeRow(list, 5);
        assertTrue(GroupTest.texts(shop).containsAll(List.of("人民路便利店", "0.11km", "商家配送", "¥3.00")));
        Activity main = (Activity) list.getContext();
        shop.findViewById(R.id.rr_shop).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ThirdShopMainActivity.class.getName(), next.getComponent().getClassName());
        // The shop's id goes to ThirdShopMainActivity as microshopid.
        assertEquals("101", next.getStringExtra("microshopid"));

        // Row 7, the third shop, is paused: it only shows a toast and starts nothing.
        homeRow(list, 7).findViewById(R.id.rr_shop).performClick();
        assertEquals("该店铺已经暂停营业", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pickANearbyPlaceOnTheMapAsMyAddress() {
        placeDevice(31.23080, 121.47370, "上海市", "上海市人民路12号");
        RecyclerView list = openHome("13800011002");
        MainActivity main = (MainActivity) list.getContext();
        // The address text sits in the banner row, 0; tapping it opens the map picker.
        homeRow(list, 0).findViewById(R.id.tv_address).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangeAddressActivity.class.getName(), pick.getComponent().getClassName());

        ChangeAddressActivity map = Robolectric.buildActivity(ChangeAddressActivity.class, pick).setup().get();
        ListView nearby = map.findViewById(R.id.lv_address);
        // Four places near the device are listed, the shop first.
        Starts.await("the places near the device", () -> nearby.getAdapter().getCount() == 4, 10000);
        assertEquals("上海市", GroupTest.text(map, R.id.tv_city));
        assertEquals("人民路便利店", ((PoiInfo) nearby.getAdapter().getItem(0)).name);
        // Picks the second place. Confirming sets the result and finishes the picker.
        shadowOf(nearby).performItemClick(1);
        map.findViewById(R.id.tv_right).performClick();
        assertTrue(map.isFinishing());

        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        // The returned place's address is saved as mine, and row 0 shows it when bound again.
        assertEquals("上海市人民路30号", new PreferenceConfig(main).getAddress());
        assertTrue(GroupTest.texts(homeRow(list, 0)).contains("上海市人民路30号"));
    }

    @Test
    public void searchAPlaceInAnotherCity() {
        placeDevice(31.23080, 121.47370, "上海市", "上海市人民路12号");
        Starts.signIn(RuntimeEnvironment.getApplication(), "13800011003");
        // Opened directly, so it takes the city from the device's geocoded position.
        ChangeAddressActivity map = Robolectric.buildActivity(ChangeAddressActivity.class).setup().get();
        Starts.await("the city of the device", () -> "上海市".equals(GroupTest.text(map, R.id.tv_city)), 10000);

        map.findViewById(R.id.tv_city).performClick();
        // The city picker is started for a result, so its choice can be delivered against that
        // Intent.
        Intent cities = shadowOf(map).getNextStartedActivityForResult().intent;
        SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, cities).setup().get();
        ListView cityList = select.findViewById(R.id.lv_listcity);
        Starts.await("the cities", () -> cityList.getAdapter().getCount() > 0, 10000);
        // The first city in the list is 北京市.
        shadowOf(cityList).performItemClick(0);
        shadowOf(map).receiveResult(cities, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("北京市", GroupTest.text(map, R.id.tv_city));

        EditText search = map.findViewById(R.id.et_search_city);
        search.setText("书店");
        // Triggers the same action as the keyboard's search key, searching in the chosen city.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = map.findViewById(R.id.lv_search_address);
        Starts.await("the places found", () -> found.getAdapter().getCount() > 0, 10000);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("长街书店", ((PoiInfo) found.getAdapter().getItem(0)).name);

        // Choosing the found place reloads the nearby list around it, with that place first.
        shadowOf(found).performItemClick(0);
        ListView nearby = map.findViewById(R.id.lv_address);
        Starts.await("the places near the found one", () -> nearby.getAdapter().getCount() > 0
                && "长街书店".equals(((PoiInfo) nearby.getAdapter().getItem(0)).name), 10000);
        map.findViewById(R.id.tv_right).performClick();
        // The result carries the chosen place as a PoiInfo under "poiInfo".
        PoiInfo chosen = shadowOf(map).getResultIntent().getParcelableExtra("poiInfo");
        assertEquals("北京市长街17号", chosen.address);
    }

    @Test
    public void readANewsItemAndShareIt() {
        RecyclerView list = openHome("13800011004");
        Activity main = (Activity) list.getContext();
        // tv1 in row 2 is the first news item.
        homeRow(list, 2).findViewById(R.id.tv1).performClick();
        Intent read = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), read.getComponent().getClassName());

        WebActivity web = Robolectric.buildActivity(WebActivity.class, read).setup().get();
        WebView page = web.findViewById(R.id.wv_web);
        // The news URL gets the signed-in user's uid as a query parameter, looked up by mobile in
        // the store.
        assertEquals("http://news.shop.example/fruit.html?uid=" + TestServer.get().store.usersByMob.get("13800011004").uid,
                shadowOf(page).getLastLoadedUrl());
        assertEquals("人民路店周末水果八折", GroupTest.text(web, R.id.tv_middle_title));

        web.findViewById(R.id.iv_share).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // The share board offers three platforms. The first fails without its client and reports
        // this in a toast.
        assertEquals(3, board.getListView().getAdapter().getCount());
        shadowOf(board).clickOnItem(0);
        assertEquals("WEIXIN 分享失败啦", ShadowToast.getTextOfLatestToast());
    }
}
