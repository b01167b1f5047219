/*
 * Backs a shopping-cart list in which each row shows one cart entry's first item picture, title,
 * price and quantity, with a check toggle and plus/minus buttons. Toggling a row flips its chosen
 * flag and reports the recomputed total of chosen rows to the registered OnCheckChangeLisener. The
 * totals, counts and id helpers all read that same chosen flag. Quantity changes and deletion post
 * to the server on an IO thread behind one shared loading dialog, and change the local list only
 * when the reply's "sta" field equals "1". After either succeeds, the cart list of
 * DapengMarketActivity.activity is reloaded if that static reference is set.
 */
package com.evdevan.makerspace.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.R;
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

public class DaPengCarAdapter extends BaseAdapter {
    /**
     * Supplies the uid sent with every cart request.
     */
    private final PreferenceConfig preferencesConfig;

    /**
     * Cart entries, null until setLists is called; getCount handles null, but every other method
     * here assumes the list is set.
     */
    private ArrayList<SchoolCarListVo.GoodsBean> lists;
    private OnCheckChangeLisener lisener;
    /**
     * Built once in the constructor and shown and dismissed around both network calls, so
     * overlapping calls share one dialog.
     */
    private Dialog dialog;

    /**
     * Must be set before a row's check is tapped or a delete succeeds, because both call the
     * listener without a null check.
     */
    public void setLisener(OnCheckChangeLisener lisener) {
        this.lisener = lisener;
    }

    /**
     * Keeps the caller's list by reference, so later check toggles and deletions change that same
     * list object.
     */
    public void setLists(ArrayList<SchoolCarListVo.GoodsBean> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    private Context context;

    public DaPengCarAdapter(Context context) {
        preferencesConfig = new PreferenceConfig(context);
        this.context = context;
        dialog = LoadingDialog.createDialog(context);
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled: the holder is built once per inflated view and cached in its tag, so
        // only the binding below runs on reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.school_item_cart, null);
            viewHolder.et_num = (EditText) convertView.findViewById(R.id.et_num);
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
        ArrayList<SchoolHomeItemBean> list = goodsBean.getList();
        // Only the entry's first item is shown, so each entry must hold at least one item or
        // get(0) throws.
        SchoolHomeItemBean itemBean = list.get(0);

        Glide.with(App.getAppContext())
                .load("http://" + itemBean.getSptp())
                .error(R.drawable.dp_defaut_bg)
                .placeholder(R.drawable.dp_defaut_bg)
                .dontAnimate()
                .into(viewHolder.iv_icon);
        viewHolder.tv_title.setText(itemBean.getSpmc());
        viewHolder.tv_money.setText(String.format("￥%s", itemBean.getPrice()));
        // The quantity is kept as a string and shown as it is; the buttons parse it as an int, so
        // a non-numeric value throws on click.
        viewHolder.et_num.setText(goodsBean.getNum());
        viewHolder.tv_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus only asks the server when the quantity is at least 1, and the shown count
                // changes only after a successful reply.
                if (Integer.parseInt(goodsBean.getNum()) >= 1) {
                    changeCartNum(goodsBean.getId(), "1", goodsBean);
                }
            }
        });
        viewHolder.tv_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus requires a quantity above 1, so the buttons never bring a quantity below
                // 1.
                if (Integer.parseInt(goodsBean.getNum()) > 1) {
                    changeCartNum(goodsBean.getId(), "2", goodsBean);
                }
            }
        });
        viewHolder.iv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodsBean.isChose()) {
                    goodsBean.setChose(false);
                } else {
                    goodsBean.setChose(true);
                }
                // The total is recomputed from every chosen row rather than adjusted by this row's
                // price.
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

    /**
     * Returns true for an empty list, since no unchecked row is found.
     */
    public boolean isAllCheck() {
        for (int i = 0; i < lists.size(); i++) {
            if (!lists.get(i).isChose()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a new list holding the same bean objects, in list order.
     */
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
     * Sums quantities, not rows: two chosen entries with quantities 2 and 3 give 5.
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

    public interface OnCheckChangeLisener {
        void onCheckChange(float money);
    }

    public void deleteChose() {
        deleteCartGoods();
    }

    /**
     * Joins chosen ids with commas and drops the trailing one, so chosen ids 7 and 9 give "7,9"
     * and no chosen rows give an empty string.
     */
    private String getDeleteIds() {
        StringBuilder shoppingids = new StringBuilder();
        for (SchoolCarListVo.GoodsBean goodsBean : lists) {
            if (goodsBean.isChose()) {
                shoppingids.append(goodsBean.getId()).append(",");
            }
        }
        if (shoppingids.toString().endsWith(",")) {
            shoppingids = new StringBuilder(shoppingids.substring(0, shoppingids.length() - 1));
        }
        return shoppingids.toString();
    }

    /**
     * Sets every row's flag and redraws but does not call the listener, so callers refresh the
     * total themselves through getSelectMoney.
     */
    public void setChangeAll(boolean isCheckAll) {
        for (SchoolCarListVo.GoodsBean goodsBean : lists) {
            goodsBean.setChose(isCheckAll);
        }
        notifyDataSetChanged();
    }

    /**
     * Sends the ids of all chosen entries, and removes those rows locally only after a successful
     * reply.
     */
    private void deleteCartGoods() {//删除购物车
        // doOnSubscribe runs on the subscribing thread, so the dialog is shown before work moves
        // to the IO thread.
        Observable.just(ApiConfig.URL_DAPENG_CAR_DELETE).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                dialog.show();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
                    String ids = getDeleteIds();
                    Map<String, String> map = new HashMap<>();
                    map.put("uid", preferencesConfig.getUid());
                    map.put("shopid", DapengMarketActivity.shopId);
                    map.put("shoppingid", ids);
                    String buildingStr = OkHttpClientManager.post(s, map);
                    json = new JSONObject(buildingStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return json;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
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
                    // A null result means the request or parsing failed and shows the failure
                    // toast; a reply whose "sta" is not "1" only dismisses the dialog.
                    if (null != json) {
                        if ("1".equals(json.getString("sta"))) {
                            // Iterator.remove lets rows be dropped while looping without a
                            // ConcurrentModificationException.
                            Iterator<SchoolCarListVo.GoodsBean> iterator = lists.iterator();
                            while (iterator.hasNext()) {
                                SchoolCarListVo.GoodsBean next = iterator.next();
                                if (next.isChose()) {
                                    iterator.remove();
                                    // Sends one "dapeng_clear_cart" broadcast per removed row,
                                    // carrying that row's retail id.
                                    Intent intent = new Intent("dapeng_clear_cart");
                                    intent.putExtra("ID", next.getRetailid());
                                    context.sendBroadcast(intent);
                                }
                            }
                            if (DapengMarketActivity.activity != null) {
                                DapengMarketActivity.activity.getCartList();
                            }
                            // No chosen rows remain after removal, so the reported total is 0.
                            lisener.onCheckChange(0f);
                            notifyDataSetChanged();
                            T.show(context, "删除成功", Toast.LENGTH_SHORT);
                        }
                    } else {
                        T.show(context, "删除失败", Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * State "1" asks the server to add one and "2" to remove one, and the same value decides which
     * way the local count moves.
     */
    private void changeCartNum(final String carId, final String state, final SchoolCarListVo.GoodsBean goodsBean) {//修改数量
        Observable.just(ApiConfig.URL_DAPENG_CAR_NUM).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                dialog.show();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid", preferencesConfig.getUid());
                    params.put("shoppingid", carId);
                    params.put("shopid", DapengMarketActivity.shopId);
                    params.put("state", state);
                    final String buildingStr = OkHttpClientManager.post(s, params);
                    json = new JSONObject(buildingStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return json;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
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
                    if (null != json) {
                        if ("1".equals(json.getString("sta"))) {
                            // The local quantity moves by one only after success, so "3" becomes
                            // "4" for plus; any other state leaves it unchanged.
                            if ("1".equals(state)) {
                                goodsBean.setNum(String.valueOf(Integer.parseInt(goodsBean.getNum()) + 1));
                                notifyDataSetChanged();
                            } else if ("2".equals(state)) {
                                goodsBean.setNum(String.valueOf(Integer.parseInt(goodsBean.getNum()) - 1));
                                notifyDataSetChanged();
                            }
                            if (DapengMarketActivity.activity != null) {
                                DapengMarketActivity.activity.getCartList();
                            }
                            T.show(context,"修改成功!",Toast.LENGTH_SHORT);
                        }
                    } else {
                        T.show(context,"修改失败!",Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private class ViewHolder {
        private EditText et_num;
        private ImageView iv_check;
        private ImageView iv_icon;
        private TextView tv_title;
        private TextView tv_money;
        private ImageView tv_plus;
        private ImageView tv_minus;

    }

    /**
     * Adds price times quantity for each item of each chosen entry, so one entry with quantity "3"
     * and a single item priced "2.5" adds 7.5. Both values are parsed from strings, so a
     * non-numeric one throws NumberFormatException.
     */
    public float getSelectMoney() {
        float money = 0f;
        for (int i = 0; i < lists.size(); i++) {
            final SchoolCarListVo.GoodsBean goodsBean = lists.get(i);
            if (goodsBean.isChose()) {
                for (int j = 0; j < goodsBean.getList().size(); j++) {
                    SchoolHomeItemBean schoolHomeItemBean = goodsBean.getList().get(j);
                    money = money + Float.parseFloat(schoolHomeItemBean.getPrice())
                            * Integer.parseInt(goodsBean.getNum());
                }
            }
        }
        return money;
    }

    /**
     * Same effect as setChangeAll: sets every row's flag and redraws without calling the listener.
     */
    public void setChecked(boolean checked) {
        for (int i = 0; i < lists.size(); i++) {
            SchoolCarListVo.GoodsBean goodsBean = lists.get(i);
            goodsBean.setChose(checked);

        }
        notifyDataSetChanged();
    }
}
