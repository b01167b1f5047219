package com.evdevan.makerspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdevan.makerspace.market.activity.GoodsDetailAct;
import com.evdevan.makerspace.market.activity.OrderPreviewAct;
import com.evdevan.makerspace.market.activity.SchoolMainActivity;
import com.evdevan.makerspace.widget.MyNavigationView;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.Store;

/** J60-J64: the campus and DaPeng markets, the enterprise-service demand, the site-wide search, the 2019 screens. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    @Test
    public void j60_browseTheCampusMarketAndOrderWithDelivery() {
        Store.User user = signInWithAddress("13900006001");
        SchoolMainActivity main = campus();
        long t0 = System.currentTimeMillis();
        Starts.await("home", () -> texts(main).contains("校园超市") && texts(main).contains("可乐 330ml"), 5000);

        nav(main, 1);
        Starts.await("categories", () -> texts(main).contains("绿茶 500ml"), 5000);
        tap(main, "零食");
        Starts.await("snacks", () -> texts(main).contains("薯片 70g"), 5000);
        tap(main, "薯片 70g");
        GoodsDetailAct detail = open(GoodsDetailAct.class, Starts.awaitNextActivity(main, 2000));
        Starts.await("detail", () -> texts(detail).contains("￥7.50"), 5000);
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            detail.findViewById(R.id.tv_buy_groupDetail).performClick();
            Starts.await("added", () -> "成功添加到购物车".equals(ShadowToast.getTextOfLatestToast()), 5000);
        }
        System.out.println("TIMING " + (System.currentTimeMillis() - t0));
        nav(main, 3);
        Starts.await("cart", () -> texts(main).contains("薯片 70g"), 5000);
        main.findViewById(R.id.iv_check).performClick();
        assertTrue(texts(main).contains("合计：￥15.00|去结算(2)"));
        main.findViewById(R.id.tv_settle_accounts).performClick();
        OrderPreviewAct preview = open(OrderPreviewAct.class, Starts.awaitNextActivity(main, 5000));
        assertEquals("实付款：￥17.00", ((TextView) preview.findViewById(R.id.tv_total_money)).getText().toString());
        preview.findViewById(R.id.tv_submitorders).performClick();
        Intent pay = Starts.awaitNextActivity(preview, 5000);

        Store.Order order = last(user);
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("OLS" + order.id, pay.getStringExtra("orderid"));
        assertEquals("goods", pay.getStringExtra("type"));
        assertEquals(17f, pay.getFloatExtra("data", 0), 0.001);
        assertEquals("1", order.state);
        assertEquals(17.0, order.due(), 0.001);
        assertEquals("薯片 70g", order.lines.get(0).spmc);
    }

    // ---- helpers

    private static Store.User signInWithAddress(String mob) {
        Store.User user = Starts.signIn(RuntimeEnvironment.getApplication(), mob);
        Store.Address address = new Store.Address();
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
        address.ifdefault = "1";
        TestServer.get().store.addresses.add(address);
        return user;
    }

    private static SchoolMainActivity campus() {
        return open(SchoolMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), SchoolMainActivity.class)
                .putExtra("shopid", "0").putExtra("place", "北门一楼服务台").putExtra("shopname", "校园超市"));
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void nav(Activity host, int tab) {
        ((MyNavigationView) host.findViewById(R.id.bnv_home)).getBottomNavigationItemView(tab).performClick();
    }

    private static Store.Order last(Store.User user) {
        Store.Order found = null;
        for (Store.Order order : TestServer.get().store.orders) {
            found = order.uid.equals(user.uid) ? order : found;
        }
        return found;
    }

    /** The texts of the shown views under the activity's window. */
    private static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(laidOut(activity), out);
        return out.toString();
    }

    /** The window's views after a layout pass, which fills the lists. */
    private static View laidOut(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        return decor;
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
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
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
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
