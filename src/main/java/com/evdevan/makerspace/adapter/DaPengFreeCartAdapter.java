/*
 * Backs a list of cart rows, each showing the first nested product's image, name and price, with a
 * quantity stepper and a check toggle. Quantity presses and deletion post to server endpoints
 * through RxJava. The work runs on an io thread, the reply is handled on the main thread, and a
 * shared loading dialog is shown while each request runs. The chosen flag on each GoodsBean is the
 * shared state: check toggles, select-all, the money total, the item count and deletion all read
 * or write it. The registered listener receives the recomputed total, so setLisener must be called
 * before any check toggle or successful update reaches it.
 */
package com.evdevan.makerspace.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.welnodor.plus_minus.PlusMinusView2;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.DaPengFreeCartActivity;
import com.evdevan.makerspace.activity.DapengMarketActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.market.vo.SchoolCarListVo;
import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DaPengFreeCartAdapter extends BaseAdapter {

    /**
     * Rows are held by reference. getView, the totals and deletion read this list directly, and a
     * successful delete removes chosen items from it in place, so the caller's list changes too.
     */
    private ArrayList<SchoolCarListVo.GoodsBean> lists;
    private Context context;
    /**
     * Supplies the uid and the selected shop id sent as request parameters.
     */
    private final PreferenceConfig preferencesConfig;
    /**
     * One loading dialog is shared by the delete and update requests; each request shows it when
     * subscribed and dismisses it on reply, error or completion.
     */
    private final Dialog dialog;
    /**
     * Receives the selected total after check toggles, successful updates and deletion.
     */
    private DaPengFreeCartAdapter.OnCheckChangeLisener lisener;

    public void setLisener(DaPengFreeCartAdapter.OnCheckChangeLisener lisener) {
        this.lisener = lisener;
    }

    /**
     * A null list shows no rows through getCount, but setChecked, the totals, getChoseList and
     * deletion iterate it and need it set.
     */
    public void setLists(ArrayList<SchoolCarListVo.GoodsBean> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    public DaPengFreeCartAdapter(Context context) {
        preferencesConfig = new PreferenceConfig(context);
        dialog = LoadingDialog.createDialog(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return lists == null ? 0 : lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.school_item_cart, null);
            viewHolder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
            viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            viewHolder.pmv_change = (PlusMinusView2) convertView.findViewById(R.id.pmv_change);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DaPengFreeCartAdapter.ViewHolder) convertView.getTag();
        }
        // An empty nested list shows a blank row with the default image.
        final SchoolCarListVo.GoodsBean goodsBean = lists.get(position);
        ArrayList<SchoolHomeItemBean> list = goodsBean.getList();
        SchoolHomeItemBean itemBean = list.isEmpty() ? null : list.get(0);
        Glide.with(App.getAppContext())
                .load(itemBean == null ? null : "http://" + itemBean.getSptp())
                .error(R.drawable.dp_defaut_bg)
                .placeholder(R.drawable.dp_defaut_bg)
                .dontAnimate()
                .into(viewHolder.iv_icon);
        viewHolder.tv_title.setText(itemBean == null ? "" : itemBean.getSpmc());
        viewHolder.tv_money.setText(itemBean == null ? "" : String.format("￥%s", itemBean.getPrice()));
        // The stored count is a string and must parse as an int.
        viewHolder.pmv_change.setNumber(Integer.parseInt(goodsBean.getNum()));
        viewHolder.pmv_change.setOnPlusMinusClick(new PlusMinusView2.OnPlusMinusClick2() {
            @Override
            public void onPlusClick2(int number, TextView tv_text) {
                // The local count is bumped right after the request is sent, without waiting for
                // the reply, and is stepped back if the request fails.
                changeCartNum(goodsBean.getId(), "1");
                goodsBean.setNum(String.valueOf(Integer.parseInt(goodsBean.getNum()) + 1));
                notifyDataSetChanged();
            }

            @Override
            public void onMinusClick2(int number, TextView textView) {
                // At a count of 1, minus does nothing and sends no request, so the stepper never
                // lowers a count below 1.
                if (Integer.parseInt(goodsBean.getNum()) == 1) {
                    return;
                }
                // State "2" marks a decrement and "1" an increment; revertCartNum undoes a step
                // using these same codes.
                changeCartNum(goodsBean.getId(), "2");
                goodsBean.setNum(String.valueOf(Integer.parseInt(goodsBean.getNum()) - 1));
                notifyDataSetChanged();
            }
        });
        viewHolder.iv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the row's flag, then reports the new selected total before redrawing so
                // the check image follows the flag.
                if (goodsBean.isChose()) {
                    goodsBean.setChose(false);
                } else {
                    goodsBean.setChose(true);
                }
                lisener.onCheckChange(getSelectMoney());
                notifyDataSetChanged();
            }
        });
        if (goodsBean.isChose()) {
            viewHolder.iv_check.setImageResource(R.mipmap.radio_enable);
        } else {
            viewHolder.iv_check.setImageResource(R.mipmap.radio_defaute);
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView iv_check, iv_icon;
        private TextView tv_money, tv_title;
        public PlusMinusView2 pmv_change;
    }

    /**
     * Gives every row the same chosen flag and redraws; the effect matches setChangeAll.
     */
    public void setChecked(boolean isChecked) {
        for (int i = 0; i < lists.size(); i++) {
            lists.get(i).setChose(isChecked);
        }
        notifyDataSetChanged();
    }

    public ArrayList<SchoolCarListVo.GoodsBean> getChoseList() {
        ArrayList<SchoolCarListVo.GoodsBean> temps = new ArrayList<>();
        for (int i = 0; i < lists.size(); i++) {
            if (lists.get(i).isChose()) {
                temps.add(lists.get(i));
            }
        }
        return temps;
    }

    /**
     * Sums the counts of chosen rows only. For example, chosen rows with counts "2" and "3" and
     * one unchosen row give 5.
     */
    public int getGoodNumbers() {
        int number = 0;
        for (int i = 0; i < lists.size(); i++) {
            SchoolCarListVo.GoodsBean goodsBean = lists.get(i);
            if (goodsBean.isChose()) {
                number += Integer.parseInt(goodsBean.getNum());
            }
        }
        return number;
    }

    /**
     * Returns false at the first unchosen row; an empty list returns true.
     */
    public boolean isAllCheck() {
        for (int i = 0; i < lists.size(); i++) {
            if (lists.get(i).isChose()) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    public void deleteChose() {
        deleteCartGoods();
    }

    /**
     * Joins the ids of chosen rows, each followed by a comma; ids 7 and 9 give "7,9,".
     * deleteCartGoods strips the final comma.
     */
    private String getDeleteIds() {
        StringBuilder shoppingids = new StringBuilder();
        for (SchoolCarListVo.GoodsBean next : lists) {
            if (next.isChose()) {
                shoppingids.append(next.getId()).append(",");
            }
        }
        return shoppingids.toString();
    }

    public void setChangeAll(boolean isCheckAll) {
        for (SchoolCarListVo.GoodsBean next : lists) {
            next.setChose(isCheckAll);
        }
        notifyDataSetChanged();
    }

    public interface OnCheckChangeLisener {
        void onCheckChange(float money);
    }

    private void deleteCartGoods() {
        // The id list is built inside map on the io thread, so it reflects the chosen flags at the
        // time the request runs.
        Observable.just(ApiConfig.DAPENG_FREE_MARKET_CART_DELETE).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                dialog.show();
            }
        })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        JSONObject object = null;
                        try {
                            String ids = getDeleteIds();
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", preferencesConfig.getUid());
                            map.put("shopid", preferencesConfig.getSelectShopid());
                            // With nothing chosen, ids is empty and substring(0, -1) throws. The
                            // catch leaves object null, so onNext shows the failure message.
                            map.put("shoppingid", ids.substring(0, ids.length() - 1));
                            String post = OkHttpClientManager.post(url, map);
                            object = new JSONObject(post);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            dialog.dismiss();
                            // A null object (request or parse failure) or any status other than
                            // "1" leaves the list unchanged; only the failure shows a message.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                // Removal goes through the iterator, because removing from the
                                // list inside a for-each loop throws
                                // ConcurrentModificationException.
                                Iterator<SchoolCarListVo.GoodsBean> iterator = lists.iterator();
                                while (iterator.hasNext()) {
                                    SchoolCarListVo.GoodsBean next = iterator.next();
                                    if (next.isChose()) {
                                        iterator.remove();
                                    }
                                }
                                // Also asks the activity to reload the cart from the server, while
                                // its static activity reference is set.
                                if (DaPengFreeCartActivity.activity != null) {
                                    DaPengFreeCartActivity.activity.getFreeCartList();
                                }
                                // No chosen rows remain after removal, so the reported total is 0.
                                DaPengFreeCartAdapter.this.lisener.onCheckChange(0);
                                notifyDataSetChanged();
                                T.show(context, "删除成功", Toast.LENGTH_SHORT);
                            } else if (json == null) {
                                T.show(context, "删除失败", Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts the uid, the cart row id and the state code. A thrown request, a parse failure or a
     * status other than "1" each lead to revertCartNum, which undoes the step the click handler
     * already made locally.
     */
    private void changeCartNum(String carId, String state) {
        Observable.just(ApiConfig.DAPENG_FREE_MARKET_CART_UPDATE).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                dialog.show();
            }
        })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        JSONObject object = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("uid", preferencesConfig.getUid());
                            params.put("shoppingid", carId);
                            params.put("state", state);
                            String post = OkHttpClientManager.post(url, params);
                            object = new JSONObject(post);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        revertCartNum(carId, state);
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            dialog.dismiss();
                            if (json == null || !"1".equals(json.optString("sta"))) {
                                revertCartNum(carId, state);
                                // With a reply, the server's err text is shown; with no reply, a
                                // fixed failure message is shown.
                                T.show(context, json != null ? json.optString("err") : "修改失败", Toast.LENGTH_SHORT);
                            } else {
                                T.show(context, "修改成功!", Toast.LENGTH_SHORT);
                                // The total is recomputed only after the server confirms. The
                                // count was already changed locally when the button was pressed,
                                // and is stepped back on failure.
                                DaPengFreeCartAdapter.this.lisener.onCheckChange(getSelectMoney());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Undoes one step on each row whose id matches. State "1" subtracts one and any other state
     * adds one, so a count raised from 2 to 3 goes back to 2.
     */
    private void revertCartNum(String carId, String state) {
        for (SchoolCarListVo.GoodsBean next : lists) {
            if (carId.equals(next.getId())) {
                int num = Integer.parseInt(next.getNum());
                next.setNum(String.valueOf("1".equals(state) ? num - 1 : num + 1));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Adds price times count for every nested item of every chosen row. For example, one chosen
     * row with count 2 and nested prices "12.5" and "3" gives 2×12.5 + 2×3 = 31.0. Every nested
     * item counts here even though a row displays only the first. Prices must parse as floats and
     * counts as ints.
     */
    public float getSelectMoney() {
        float money = 0;
        for (int i = 0; i < lists.size(); i++) {
            SchoolCarListVo.GoodsBean goodsBean = lists.get(i);
            if (goodsBean.isChose()) {
                for (int i1 = 0; i1 < goodsBean.getList().size(); i1++) {
                    SchoolHomeItemBean schoolHomeItemBean = goodsBean.getList().get(i1);
                    money += Float.parseFloat(schoolHomeItemBean.getPrice()) * Integer.parseInt(goodsBean.getNum());
                }
            }
        }
        return money;
    }
}
