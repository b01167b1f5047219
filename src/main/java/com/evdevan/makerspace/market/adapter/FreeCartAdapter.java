/*
 * Backs a shopping-cart list: each row shows one cart entry with its picture, title, price,
 * quantity stepper and selection mark, taken from the entry's first inner item. Plus and minus
 * taps change the count in the list at once and post the change to the cart-update endpoint on an
 * io thread, undoing it through revertCartNum if the post fails or the reply's sta is not "1".
 * Selection lives in each entry's chose flag; the host reads totals, counts and ids of selected
 * entries from the adapter, and deleteChose posts those ids and, on success, drops the selected
 * entries. The registered listener hears the new selected total after toggles, successful count
 * changes and deletes.
 */
package com.evdevan.makerspace.market.adapter;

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
import com.evdevan.makerspace.activity.FreeCartActivity;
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

public class FreeCartAdapter extends BaseAdapter {
    /**
     * Cart entries as last passed to setLists. The adapter edits them in place (counts, chose
     * flags, removals), so the caller's list object sees the same changes. getCount treats null as
     * zero rows, but getView and the selection helpers expect the list to be set.
     */
    private ArrayList<SchoolCarListVo.GoodsBean> lists;
    private Context context;
    /**
     * Receives the selected total. It is called without a null check, so set it before any row can
     * be tapped or any count change or delete can return.
     */
    private OnCheckChangeLisener lisener;
    private final PreferenceConfig preferencesConfig;
    /**
     * One loading dialog shared by every count change; it is shown when a request is subscribed
     * and dismissed when that request ends.
     */
    private final Dialog dialog;

    public void setLisener(OnCheckChangeLisener lisener) {
        this.lisener = lisener;
    }

    public void setLists(ArrayList<SchoolCarListVo.GoodsBean> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    /**
     * The context builds the preference reader and loading dialog, and is also used to inflate
     * rows and show toasts, so it must stay valid while the adapter is in use.
     */
    public FreeCartAdapter(Context context) {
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

    /**
     * Holder for the row being bound. It is reassigned on each getView call and only read within
     * that call, so its value between calls says nothing about any row.
     */
    private ViewHolder viewHolder;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its holder in the view tag, so findViewById runs once per inflated
        // row rather than on every bind.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.school_item_cart, null);
            viewHolder.pmv_change = (PlusMinusView2) convertView.findViewById(R.id.pmv_change);
            viewHolder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
            viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            viewHolder.tv_plus = (ImageView) convertView.findViewById(R.id.iv_plus);
            viewHolder.tv_minus = (ImageView) convertView.findViewById(R.id.iv_minus);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SchoolCarListVo.GoodsBean goodsBean = lists.get(position);
        // Only the first entry of the goods' inner list supplies the picture, title and price; an
        // empty list shows a blank row with the default image.
        final SchoolHomeItemBean itemBean = goodsBean.getList().isEmpty() ? null : goodsBean.getList().get(0);
        Glide.with(App.getAppContext())
                .load(itemBean == null ? null : "http://" + itemBean.getSptp())
                .error(R.drawable.defaut_bg)
                .placeholder(R.drawable.defaut_bg)
                .dontAnimate()
                .into(viewHolder.iv_icon);
        viewHolder.tv_title.setText(itemBean == null ? "" : itemBean.getSpmc());
        viewHolder.tv_money.setText(itemBean == null ? "" : "￥" + itemBean.getPrice());
        // The count is stored as a decimal string; a non-numeric count throws here while the row
        // is bound.
        viewHolder.pmv_change.setNumber(Integer.parseInt(goodsBean.getNum()));
        viewHolder.tv_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State "1" asks the server to add one. The local count is bumped at once without
                // waiting for the reply, and is put back if the request fails or is refused.
                changeCartNum(goodsBean.getId(), "1");
                goodsBean.setNum(String.valueOf((Integer.parseInt(goodsBean.getNum()) + 1)));
                notifyDataSetChanged();
            }
        });
        viewHolder.tv_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A count of 1 is the floor: the tap does nothing, so the stepper never drops
                // below one. State "2" asks the server to remove one.
                if (Integer.parseInt(goodsBean.getNum()) == 1) {
                    return;
                }
                changeCartNum(goodsBean.getId(), "2");
                goodsBean.setNum(String.valueOf((Integer.parseInt(goodsBean.getNum()) - 1)));
                notifyDataSetChanged();
            }
        });
        viewHolder.iv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the entry's chose flag and reports the new selected total; the check image
                // is then redrawn from the flag by notifyDataSetChanged.
                if (goodsBean.isChose()) {
                    goodsBean.setChose(false);
                } else {
                    goodsBean.setChose(true);
                }
                lisener.onCheckChange(getSelectMoney());
                notifyDataSetChanged();
            }
        });
        // Set on every bind, not only for new rows, because a recycled row would otherwise keep
        // the previous entry's mark.
        if (goodsBean.isChose()) {
            viewHolder.iv_check.setImageResource(R.mipmap.radio_enable);
        } else {
            viewHolder.iv_check.setImageResource(R.mipmap.radio_defaute);
        }
        return convertView;
    }

    private class ViewHolder {
        private PlusMinusView2 pmv_change;
        private ImageView iv_check;
        private ImageView iv_icon;
        private TextView tv_title;
        private TextView tv_money;
        private ImageView tv_plus;
        private ImageView tv_minus;
    }

    public interface OnCheckChangeLisener {
        void onCheckChange(float money);
    }

    /**
     * Sets every entry's chose flag to the same value and redraws. It does not call the listener,
     * so the host has to refresh any shown total itself.
     */
    public void setChecked(boolean isChecked) {
        for (int i = 0; i < lists.size(); i++) {
            lists.get(i).setChose(isChecked);
        }
        notifyDataSetChanged();
    }

    /**
     * Same effect as setChecked, written with a for-each loop.
     */
    public void setChangeAll(boolean isCheckAll) {
        for (SchoolCarListVo.GoodsBean goodsBean : lists) {
            goodsBean.setChose(isCheckAll);
        }
        notifyDataSetChanged();
    }

    /**
     * 判断是否全部选中
     *
     * @return boolean
     */
    public boolean isAllCheck() {
        // Returns false at the first unselected entry. An empty cart has no such entry, so it
        // reports true.
        boolean bischose = true;
        for (int i = 0; i < lists.size(); i++) {
            if (!lists.get(i).isChose()) {
                return false;
            }
        }
        return bischose;
    }

    /**
     * 获取所有选中的东西
     *
     * @return ArrayList
     */
    public ArrayList<SchoolCarListVo.GoodsBean> getChoseList() {
        // The returned list holds the same entry objects in cart order, so changes to them show in
        // the adapter.
        ArrayList<SchoolCarListVo.GoodsBean> temps = new ArrayList<>();
        for (int i = 0; i < lists.size(); i++) {
            if (lists.get(i).isChose()) {
                temps.add(lists.get(i));
            }
        }
        return temps;
    }

    /**
     * 获取所有选中的东西数量
     *
     * @return int
     */
    public int getGoodNumbers() {
        // Sums quantities, not rows: two selected entries with counts 2 and 3 give 5.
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
     * 删除选中的东西
     *
     */
    public void deleteChose() {
        // Returns before anything is removed; entries leave the list only after the server accepts
        // the delete, on the main thread.
        deleteCartGoods();
    }

    public String getDeleteIds() {
        // Each selected id is followed by a comma, so ids a and b give "a,b,". With nothing
        // selected the result is empty.
        String shoppingids = "";
        for (Iterator<SchoolCarListVo.GoodsBean> iterator = lists.iterator(); iterator.hasNext(); ) {
            SchoolCarListVo.GoodsBean temp = iterator.next();
            if (temp.isChose()) {
                shoppingids += temp.getId() + ",";
            }
        }
        return shoppingids;
    }

    private void deleteCartGoods() {
        // The endpoint is emitted on the calling thread, the map step builds and posts the request
        // on the io scheduler, and the reply is handled back on the main thread.
        Observable.just(ApiConfig.FREE_MARKET_CART_DELETE)
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            // Ids are read on the io thread, so they reflect the chose flags at
                            // the moment the request runs, not when deleteChose was called.
                            String ids = getDeleteIds();
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("uid", preferencesConfig.getUid());
                            // Drops the trailing comma from getDeleteIds. With nothing selected
                            // the string is empty, substring(0, -1) throws, and the exception is
                            // passed on below as an error.
                            map.put("shoppingid", ids.substring(0, ids.length() - 1));
                            // Runs on the io scheduler; any network or parse failure is passed
                            // on as an error.
                            jsonObject = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw new RuntimeException(e);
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
                        // Every failure, including an empty selection, ends here with a toast; the
                        // cart and selection are left as they were.
                        T.show(context, "删除失败", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            if (jsonObject != null) {
                                // A reply whose sta is not "1" shows no message and changes
                                // nothing.
                                if ("1".equals(jsonObject.getString("sta"))) {
                                    // Removal goes through the iterator so the list can shrink
                                    // during the walk.
                                    for (Iterator<SchoolCarListVo.GoodsBean> iterator = lists.iterator(); iterator.hasNext(); ) {
                                        SchoolCarListVo.GoodsBean temp = iterator.next();
                                        if (temp.isChose()) {
                                            iterator.remove();
                                        }
                                    }
                                    // Reloads the cart through the activity's static instance,
                                    // while that activity exists, as well as removing rows locally.
                                    if (FreeCartActivity.activity != null) {
                                        FreeCartActivity.activity.getFreeCartList();
                                    }
                                    // The total is reported as zero because every selected entry
                                    // has just been removed.
                                    lisener.onCheckChange(0.00f);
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

    private void changeCartNum(final String carId, final String state) {
        // Called from a tap, so the subscription and doOnSubscribe run on the main thread and the
        // dialog shows before the post starts on io.
        Observable.just(ApiConfig.FREE_MARKET_CART_UPDATE)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        dialog.show();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("uid", preferencesConfig.getUid());
                            params.put("shoppingid", carId);
                            params.put("state", state);
                            jsonObject = new JSONObject(OkHttpClientManager.post(s, params));
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw new RuntimeException(e);
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // Runs after onNext, which has already dismissed the same dialog.
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        revertCartNum(carId, state);
                        T.show(context, "修改失败", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            dialog.dismiss();
                            if (jsonObject != null) {
                                // On success the count already shown stays, and the total is sent
                                // again because a selected entry's count may have changed.
                                if ("1".equals(jsonObject.getString("sta"))) {
                                    T.show(context, "修改成功!", Toast.LENGTH_SHORT);
                                    lisener.onCheckChange(getSelectMoney());
                                } else {
                                    // A refused change is undone before the server's err text is
                                    // read; if err is missing, getString throws, the catch only
                                    // logs, and the count stays reverted.
                                    revertCartNum(carId, state);
                                    T.show(context, jsonObject.getString("err"), Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Undoes one step for each entry whose id matches: state "1" (an add) is taken back by
     * subtracting one, any other state by adding one. For example, a count raised from 3 to 4 by a
     * plus tap returns to 3.
     */
    private void revertCartNum(String carId, String state) {
        for (SchoolCarListVo.GoodsBean goodsBean : lists) {
            if (carId.equals(goodsBean.getId())) {
                int num = Integer.parseInt(goodsBean.getNum());
                goodsBean.setNum(String.valueOf("1".equals(state) ? num - 1 : num + 1));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Adds price times count for every inner item of each selected entry, so an entry with items
     * priced "2.5" and "4" and count 2 contributes 13.0. Prices are parsed as float, so sums can
     * carry rounding error, and a non-numeric price or count throws.
     */
    public float getSelectMoney() {
        float money = 0.00f;
        for (int i = 0; i < lists.size(); i++) {
            SchoolCarListVo.GoodsBean temp = lists.get(i);
            if (temp.isChose()) {
                for (int j = 0; j < temp.getList().size(); j++) {
                    SchoolHomeItemBean schoolHomeItemBean = temp.getList().get(j);
                    money += Float.parseFloat(schoolHomeItemBean.getPrice()) * Integer.parseInt(temp.getNum());
                }
            }
        }
        return money;
    }
}
