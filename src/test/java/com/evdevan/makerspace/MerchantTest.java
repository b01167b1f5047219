package com.evdevan.makerspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evdevan.makerspace.activity.MainActivity;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.fragment.BNewOrdersListFragment;
import com.evdevan.makerspace.fragment.NewOrdersFragment;
import com.evdevan.makerspace.widget.MyNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.MerchantActions;
import shopserver.Store;

/** J51-J59: the merchant side. */
@RunWith(RobolectricTestRunner.class)
public class MerchantTest {

    private final Store store = TestServer.get().store;

    /** Signs in a merchant that the platform passed, in seller mode. */
    private Store.User merchant(String mob) {
        Context context = RuntimeEnvironment.getApplication();
        Store.User user = Starts.signIn(context, mob);
        for (String field : MerchantActions.FORM) {
            user.merchant.put(field, "");
        }
        user.merchant.put("businessscope", new java.util.ArrayList<>());
        user.merchant.put("state", "3");
        user.merchant.put("grouptype", "1");
        user.merchant.put("ifmarket", "0");
        user.merchant.put("shopid", "");
        user.merchant.put("identity", "商家");
        user.merchant.put("businesstype", "3");
        user.merchant.put("abbreviation", "创客小店");
        PreferenceConfig prefs = new PreferenceConfig(context);
        prefs.setClientState("2");
        prefs.setState("3");
        prefs.setIdentity("商家");
        prefs.setGroupType("1");
        return user;
    }

    /** A buyer's order of two of one goods with the merchant, in the state, delivered to the place. */
    private Store.Order order(String type, Store.User merchant, String mob, String state, String usestate, double price, String place) {
        Store.User buyer = store.usersByMob.containsKey(mob) ? store.usersByMob.get(mob) : store.addUser(mob, "123456");
        buyer.nickname = "买家" + mob.substring(7);
        Store.Order order = store.addOrder(type, buyer.uid);
        order.businessUid = merchant.uid;
        order.shopName = "创客小店";
        order.state = state;
        order.usestate = usestate;
        order.name = "王同学";
        order.tel = mob;
        order.location = place;
        order.distributiontype = "商家自送";
        Store.Line line = new Store.Line();
        line.retailid = "1001";
        line.spmc = "红富士苹果";
        line.price = price;
        line.number = 2;
        order.lines.add(line);
        order.total = price * 2;
        return order;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The seller home with its orders tab open. */
    private static NewOrdersFragment ordersTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((MyNavigationView) main.findViewById(R.id.bnv_home)).getBottomNavigationItemView(1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return NewOrdersFragment.fragment;
    }

    /** The order list of the tab's status code ("" all, 2 to deliver...). */
    private static BNewOrdersListFragment page(NewOrdersFragment orders, String type) {
        for (Fragment fragment : orders.getChildFragmentManager().getFragments()) {
            if (type.equals(fragment.getArguments().getString("agrs1"))) {
                return (BNewOrdersListFragment) fragment;
            }
        }
        throw new AssertionError("no page " + type);
    }

    /** The row of the page that shows the total, once the page has loaded it, or null. */
    private static View row(BNewOrdersListFragment page, String total) {
        RecyclerView list = page.getView().findViewById(R.id.swipe_target);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.findViewById(R.id.tv_allprice) != null && ("￥" + total).equals(text(child, R.id.tv_allprice))) {
                return child;
            }
        }
        return null;
    }

    private static View awaitRow(BNewOrdersListFragment page, String total) {
        Starts.await("the row of " + total, () -> row(page, total) != null, 5000);
        return row(page, total);
    }

    /** Taps the positive button of the confirmation that the tap opened. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("DIALOGS " + ShadowDialog.getShownDialogs());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void j52_listFilterCancelDeliverConfirmAndCallTheBuyer() {
        Store.User merchant = merchant("13852000001");
        Store.Order toDeliver = order("thirdgoods", merchant, "13852000011", "2", "-1", 6.80, "南山大学 1号宿舍楼 301");
        Store.Order elsewhere = order("thirdgoods", merchant, "13852000012", "2", "-1", 7.10, "科技学院 东区公寓 5");
        Store.Order unpaid = order("thirdgoods", merchant, "13852000011", "1", "-1", 3.30, "南山大学 2号宿舍楼 101");
        Store.Order sent = order("goods", merchant, "13852000011", "2", "1", 4.40, "南山大学 2号宿舍楼 101");
        System.out.println("DBG t=" + System.currentTimeMillis());
        NewOrdersFragment orders = ordersTab();
        System.out.println("DBG t=" + System.currentTimeMillis());

        BNewOrdersListFragment all = page(orders, "");
        View unpaidRow = awaitRow(all, "6.60");
        assertEquals("待付款", text(unpaidRow, R.id.tv_state));
        assertEquals("买家0011", text(unpaidRow, R.id.tv_companyname));
        try { RecyclerView rv = all.getView().findViewById(R.id.swipe_target); RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 1); rv.getAdapter().bindViewHolder(h, 0); System.out.println("DBG bind ok " + h.itemView.findViewById(R.id.tv_cancle).hasOnClickListeners()); } catch (Throwable t) { t.printStackTrace(System.out); }
        View c = unpaidRow.findViewById(R.id.tv_cancle);
        for (int id : new int[]{R.id.iv_check, R.id.tv_backmoney, R.id.tv_cancle, R.id.tv_sendgood, R.id.iv_mobile}) System.out.println("DBG " + unpaidRow.findViewById(id).hasOnClickListeners());
        System.out.println("DBG t=" + System.currentTimeMillis() + " vis=" + c.getVisibility() + " l=" + c.hasOnClickListeners() + " " + c.isEnabled());
        c.performClick();
        System.out.println("DBG after " + ShadowDialog.getShownDialogs());
        confirm();
        Starts.await("the cancel", () -> "4".equals(unpaid.state), 5000);
        Starts.await("the refreshed list", () -> "已取消".equals(text(row(all, "6.60"), R.id.tv_state)), 5000);

        View sentRow = row(all, "8.80");
        assertEquals("已发货", text(sentRow, R.id.tv_state));
        sentRow.findViewById(R.id.tv_receivegood).performClick();
        confirm();
        Starts.await("the receipt", () -> "2".equals(sent.usestate), 5000);

        BNewOrdersListFragment toSend = page(orders, "2");
        awaitRow(toSend, "14.20");
        ((android.support.v4.view.ViewPager) orders.getView().findViewById(R.id.vp_orderlistsb)).setCurrentItem(3);
        orders.getView().findViewById(R.id.tv_right).performClick();
        // TODO filter
        View deliverRow = awaitRow(toSend, "13.60");
        deliverRow.findViewById(R.id.tv_sendgood).performClick();
        confirm();
        Starts.await("the delivery", () -> "1".equals(toDeliver.usestate), 5000);
        assertEquals("订单发货成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("-1", elsewhere.usestate);

        View row = awaitRow(all, "14.20");
        row.findViewById(R.id.iv_mobile).performClick();
        confirm();
        Intent dial = shadowOf((Activity) orders.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13852000012", dial.getDataString());
    }
}
