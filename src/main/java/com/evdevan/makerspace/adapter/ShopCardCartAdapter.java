/*
 * Backs a shopping-card cart list in which each row shows a card's denomination and quantity, with
 * plus, minus and a check mark. Plus and minus change the bean's count at once and post the change
 * to the server on an IO thread. A failed reply is handled on the main thread and undone through
 * revertCartNum. Checking rows, changing counts and deleting all report the selected total to the
 * registered listener, computed by getSelectMoney. The backing list is shared by every row and
 * handler, so setLists must run before any method other than getCount touches it.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.FreeCartActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.ShopCardCartBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ShopCardCartAdapter extends BaseAdapter {

    private Context context;
    private final PreferenceConfig preferencesConfig;
    private ArrayList<ShopCardCartBean> lists;

    /**
     * Receives the summed price of checked rows after a toggle or a confirmed count change; a
     * confirmed deletion reports 0.
     */
    public static interface OnCheckChangeLisener {
        void onCheckChange(float money);
    }

    /**
     * Called without a null check from the click and reply handlers, so it must be set before a
     * row can be toggled or a request can return.
     */
    private OnCheckChangeLisener lisener;

    public void setLisener(OnCheckChangeLisener lisener) {
        this.lisener = lisener;
    }

    /**
     * Keeps the caller's list object itself, so bean changes and removals made here also show in
     * the caller's list.
     */
    public void setLists(ArrayList<ShopCardCartBean> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    public ShopCardCartAdapter(Context context) {
        this.preferencesConfig = new PreferenceConfig(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setLists is called.
        return lists == null ? 0 : lists.size();
    }

    @Override
    public Object getItem(int i) {
        return lists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Rows are recycled. A new view is inflated and its children cached once in a ViewHolder
        // tag, and reused views take the cached holder, so every field below must be set again on
        // each call.
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_shopcard_cart, null);
            holder.et_num = (EditText) view.findViewById(R.id.et_num);
            holder.iv_check = (ImageView) view.findViewById(R.id.iv_check);
            holder.tv_allmoney = (TextView) view.findViewById(R.id.tv_allmoney);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.tv_money = (TextView) view.findViewById(R.id.tv_money);
            holder.tv_plus = (TextView) view.findViewById(R.id.iv_plus);
            holder.tv_minus = (TextView) view.findViewById(R.id.iv_minus);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final ShopCardCartBean goodsBean = lists.get(position);

        holder.tv_allmoney.setText(goodsBean.getDenomination());
        holder.tv_title.setText("星禾购物卡：" + goodsBean.getDenomination());
        holder.tv_money.setText("￥" + goodsBean.getDenomination());

        // The quantity is kept as a string in the bean; each button parses it, adds or subtracts
        // one, and writes it back.
        holder.et_num.setText(goodsBean.getNum());

        holder.tv_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The server call runs in the background while the local count changes at once; a
                // failed request undoes the local change.
                changeCartNum(goodsBean.getId(), "1");
                goodsBean.setNum(String.valueOf(Integer.parseInt(goodsBean.getNum())+1));
                notifyDataSetChanged();
            }
        });
        holder.tv_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At a count of 1 the minus button does nothing and sends no request; otherwise
                // state "2" is sent for a decrease.
                if(Integer.parseInt(goodsBean.getNum())!=1){
                    changeCartNum(goodsBean.getId(), "2");
                    goodsBean.setNum(String.valueOf(Integer.parseInt(goodsBean.getNum())-1));
                    notifyDataSetChanged();
                }
            }
        });
        // Toggles the check, then reports the new total before redrawing, so the listener sees the
        // updated selection.
        holder.iv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodsBean.isChose()) {
                    goodsBean.setChose(false);
                } else {
                    goodsBean.setChose(true);
                }
                lisener.onCheckChange(getSelectMoney());
                notifyDataSetChanged();
            }
        });
        // The icon is set on every bind because a recycled view may still show another row's
        // state.
        if (goodsBean.isChose()) {
            holder.iv_check.setImageResource(R.mipmap.radio_enable);
        } else {
            holder.iv_check.setImageResource(R.mipmap.radio_defaute);
        }
        return view;
    }

    /**
     * Checks or unchecks every row at once. No listener call is made here, so the caller must
     * update any shown total itself.
     */
    public void setChecked(boolean flag) {
        for (int i = 0; i < lists.size(); i++) {
            ShopCardCartBean goodsBean = lists.get(i);
            goodsBean.setChose(flag);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns a new list holding the checked beans themselves, in list order; it is empty when
     * nothing is checked.
     */
    public ArrayList<ShopCardCartBean> getChoseList() {
        ArrayList<ShopCardCartBean> temps = new ArrayList<>();
        for (int i = 0; i < lists.size(); i++) {
            if (lists.get(i).isChose()) {
                temps.add(lists.get(i));
            }
        }
        return temps;
    }

    /**
     * Sums the counts of checked rows. For example, checked rows with counts "2" and "3" give 5; a
     * non-numeric count throws NumberFormatException.
     */
    public int getGoodNumbers() {
        int number = 0;
        for (int i = 0; i < lists.size(); i++) {
            ShopCardCartBean goodsBean = lists.get(i);
            if (goodsBean.isChose()) {
                number += Integer.parseInt(goodsBean.getNum());
            }
        }
        return number;
    }

    /**
     * Only starts the asynchronous delete; checked rows leave the list when the server answers
     * with sta "1".
     */
    public void deleteChose() {
        deleteCartGoods();
    }

    /**
     * Joins checked ids with a trailing comma, so ids 7 and 9 give "7,9,"; with nothing checked it
     * returns "".
     */
    public String getDeleteIds() {
        String shoppingids = "";
        for (Iterator<ShopCardCartBean> iterator = lists.iterator(); iterator.hasNext(); ) {
            ShopCardCartBean next = iterator.next();
            if (next.isChose()) {
                shoppingids += next.getId() + ",";
            }
        }
        return shoppingids;
    }

    private void deleteCartGoods() {
        // The map step runs on an IO thread and the reply is handled on the main thread.
        Observable.just(ApiConfig.SHOPCARD_CART_DETETE)
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            String ids = getDeleteIds();
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", preferencesConfig.getUid());
                            // Drops the trailing comma, so "7,9," becomes "7,9". An empty id
                            // string throws here; the catch then returns null and onNext does
                            // nothing.
                            map.put("shoppingid",ids.substring(0,ids.length()-1) );
                            // Any failure in posting or parsing leaves jsonObject null instead of
                            // raising an error, so failures arrive in onNext as null.
                            jsonObject = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(JSONObject s) {
                        try {
                            if (s != null) {
                                if ("1".equals(s.getString("sta"))) {
                                    // Removes through the iterator so the list can change while
                                    // being walked. The selection is read again here, on the main
                                    // thread, after the reply.
                                    for (Iterator<ShopCardCartBean> iterator = lists.iterator(); iterator.hasNext(); ) {
                                        ShopCardCartBean next = iterator.next();
                                        if (next.isChose()) {
                                            iterator.remove();
                                        }
                                    }
                                    // Refreshes the list from the server only while the static
                                    // FreeCartActivity.activity is set.
                                    if (FreeCartActivity.activity != null) {
                                        FreeCartActivity.activity.getFreeCartList();
                                    }
                                    // All checked rows are gone, so the selected total is 0.
                                    lisener.onCheckChange(0);
                                    notifyDataSetChanged();
                                    T.show(context, "删除成功", Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Posts one quantity change, with state "1" from plus and "2" from minus. On success it
     * reports the new selected total. A null reply, a sta other than "1", or an exception while
     * handling the reply all lead to revertCartNum.
     */
    private void changeCartNum(final String carId, final String state) {
        Observable.just(ApiConfig.CHANGE_SHOPCARD_CARTNUM)
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            HashMap<String,String> params=new HashMap<>();
                            params.put("uid", preferencesConfig.getUid());
                            params.put("shoppingid", carId);
                            params.put("state", state);
                            jsonObject = new JSONObject(OkHttpClientManager.post(s, params));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(JSONObject s) {
                        try {
                            if (s != null) {
                                if ("1".equals(s.getString("sta"))) {
                                    T.show(context,"修改成功!", Toast.LENGTH_SHORT);
                                    lisener.onCheckChange(getSelectMoney());
                                    // Returning here skips the revert below.
                                    return;
                                }
                            }
                            revertCartNum(carId, state);
                        } catch (Exception e) {
                            e.printStackTrace();
                            revertCartNum(carId, state);
                        }
                    }
                });
    }

    /**
     * Undoes the optimistic change on each row with a matching id: state "1" subtracts one and any
     * other state adds one. For example, a count raised from 2 to 3 goes back to 2. A null carId
     * matches no row. The list is redrawn afterwards.
     */
    private void revertCartNum(String carId, String state) {
        for (ShopCardCartBean bean : lists) {
            if (carId != null && carId.equals(bean.getId())) {
                int num = Integer.parseInt(bean.getNum());
                bean.setNum(String.valueOf("1".equals(state) ? num - 1 : num + 1));
            }
        }
        notifyDataSetChanged();
        T.show(context, "修改失败", Toast.LENGTH_SHORT);
    }

    /**
     * Totals denomination times count over checked rows. For example, "50" with count "3" plus
     * "100" with count "1" gives 250.0; a non-numeric denomination or count throws.
     */
    public float getSelectMoney() {
        float money = 0;
        for (int i = 0; i < lists.size(); i++) {
            ShopCardCartBean goodsBean = lists.get(i);
            if (goodsBean.isChose()) {
                money += Float.parseFloat(goodsBean.getDenomination()) * Integer.parseInt(goodsBean.getNum());
            }
        }
        return money;
    }

    private class ViewHolder {
        private EditText et_num;
        private ImageView iv_check;
        private TextView tv_allmoney;
        private TextView tv_title;
        private TextView tv_money;
        private TextView tv_plus;
        private TextView tv_minus;
    }
}
