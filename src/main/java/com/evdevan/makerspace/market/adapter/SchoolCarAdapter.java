/*
 * Backs a shopping-cart list in which each row shows one cart entry: the image, name and price of
 * its first goods item, a quantity with plus and minus buttons, and a check mark. Quantity changes
 * and deletion of checked entries are posted to the server on an IO thread while a loading dialog
 * is shown. The local list changes only after the reply carries sta "1". Check state lives in each
 * bean's chose flag, which the summary methods read. Every check toggle and every delete reports
 * the checked total through the listener, so setLisener must be called before the user taps a
 * check mark or deletes. setLists must be called before the summary methods, which read the list
 * without a null check.
 */
package com.evdevan.makerspace.market.adapter;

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
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.market.activity.SchoolMainActivity;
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

public class SchoolCarAdapter extends BaseAdapter {
    /**
     * Holds the caller's list as given; beans are changed in place (chose flag, num), and deletion
     * removes items from this same list.
     */
    private ArrayList<SchoolCarListVo.GoodsBean> lists;
    private final PreferenceConfig preferencesConfig;
    /**
     * One loading dialog shared by both network calls; it is shown when a call is subscribed and
     * dismissed when its reply or error arrives.
     */
    private Dialog dialog;
    private Context context;

    public void setLisener(OnCheckChangeLisener lisener) {
        this.lisener = lisener;
    }

    /**
     * Receives the summed price of checked entries; it is called without a null check, on check
     * toggles and after deletion.
     */
    private OnCheckChangeLisener lisener;

    public void setLists(ArrayList<SchoolCarListVo.GoodsBean> lists) {
        this.lists = lists;
        // Redraws all rows from the new list.
        notifyDataSetChanged();
    }

    public SchoolCarAdapter(Context context) {
        preferencesConfig = new PreferenceConfig(context);
        this.context = context;
        dialog = LoadingDialog.createDialog(context);
    }


    @Override
    public int getCount() {
        // A list not yet set shows as empty rather than failing.
        return lists == null ? 0 : lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids do not tell entries apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Rows are recycled: a new row is inflated and its views are looked up once, and the
        // holder is kept in the view's tag for reuse.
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
        // Any exception while binding, for example a null goods list, is printed, and the row is
        // returned with whatever was already bound.
        try {
            final SchoolCarListVo.GoodsBean goodsBean = lists.get(position);
            // Only the first item in the bean's list is shown. An empty list shows a blank row
            // with the default image.
            final SchoolHomeItemBean schoolHomeItemBean = goodsBean.getList().isEmpty() ? null : goodsBean.getList().get(0);
            Glide.with(App.getAppContext()).load(schoolHomeItemBean == null ? null : "http://" + schoolHomeItemBean.getSptp())
                    .error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg)
                    .dontAnimate()
                    .into(viewHolder.iv_icon);
            viewHolder.tv_title.setText(schoolHomeItemBean == null ? "" : schoolHomeItemBean.getSpmc());
            viewHolder.tv_money.setText(schoolHomeItemBean == null ? "" : String.format("￥%s", schoolHomeItemBean.getPrice()));
            // num is kept as a string; the minus button, the totals and the quantity update all
            // parse it as an integer.
            viewHolder.et_num.setText(goodsBean.getNum());
            // Listeners are set on every bind because a recycled row must act on the bean now at
            // this position; state "1" asks the server to raise the quantity by one.
            viewHolder.tv_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeCartNum(goodsBean.getId(), "1", goodsBean);

                }
            });
            viewHolder.tv_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Minus does nothing at a quantity of 1, so this button never takes an entry
                    // below 1; state "2" asks for a decrease by one.
                    if (Integer.parseInt(goodsBean.getNum()) != 1) {
                        changeCartNum(goodsBean.getId(), "2", goodsBean);
                    }
                }
            });
            // Flips the entry's check, reports the new checked total, then redraws so the check
            // image matches.
            viewHolder.iv_check.setOnClickListener(new View.OnClickListener() {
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
            // The check image is set from the flag on each bind, which is how a toggle becomes
            // visible after notifyDataSetChanged.
            if (goodsBean.isChose()) {
                viewHolder.iv_check.setImageResource(R.mipmap.radio_enable);
            } else {
                viewHolder.iv_check.setImageResource(R.mipmap.radio_defaute);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * True when every entry is checked; an empty list also gives true.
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
     * Returns a new list holding the checked beans in list order.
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
     * Sets every entry's check to the same value and redraws; it does not call the listener.
     */
    public void setChangeAll(boolean isCheckAll) {
        for (SchoolCarListVo.GoodsBean bean : lists) {
            bean.setChose(isCheckAll);
        }
        notifyDataSetChanged();
    }

    /**
     * Sums the quantities of checked entries, e.g. checked quantities "2" and "3" give 5;
     * unchecked entries add nothing.
     */
    public int getGoodNumbers() {
        int number = 0;
        for (int i = 0; i < lists.size(); i++) {
            SchoolCarListVo.GoodsBean goodsBean = lists.get(i);
            if (goodsBean.isChose()) {
                number = number + Integer.parseInt(goodsBean.getNum());
            }
        }
        return number;
    }

    /**
     * Removes checked entries through the server; the local list changes only once the server
     * confirms.
     */
    public void deleteChose() {
        deleteCartGoods();
    }

    /**
     * Joins the ids of checked entries with a comma after each, e.g. ids 12 and 15 give "12,15,";
     * deleteCartGoods strips the last comma.
     */
    private String getDeleteIds() {
        StringBuilder shoppingids = new StringBuilder();
        for (SchoolCarListVo.GoodsBean bean : lists) {
            if (bean.isChose()) {
                shoppingids.append(bean.getId()).append(",");
            }
        }
        return shoppingids.toString();
    }

    private void deleteCartGoods() {
        // doOnSubscribe runs on the subscribing thread, so the dialog is shown from the caller;
        // the first observeOn moves the request to an IO thread, and the second brings the result
        // back to the main thread.
        Observable.just(ApiConfig.URL_SCHOOL_CAR_DELETE).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                dialog.show();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject jsonObject = null;
                try {
                    // Ids are read on the IO thread at request time. With nothing checked, ids is
                    // empty and the substring below throws; the exception is caught and null is
                    // passed on, so nothing is removed.
                    String ids = getDeleteIds();
                    Map<String, String> map = new HashMap<>();
                    //获取用户信息
                    map.put("uid", preferencesConfig.getUid());
                    // Drops the trailing comma, turning "12,15," into "12,15".
                    map.put("shoppingid", ids.substring(0, ids.length() - 1));
                    String result = OkHttpClientManager.post(s, map);
                    jsonObject = new JSONObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Null here means the request or the parse failed; onNext checks for it.
                return jsonObject;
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
                    // Only a reply whose sta is "1" changes local state; any other reply leaves
                    // the list as it was and shows no message.
                    if (json != null && "1".equals(json.getString("sta"))) {
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // while walking the list.
                        Iterator<SchoolCarListVo.GoodsBean> iterator = lists.iterator();
                        while (iterator.hasNext()) {
                            SchoolCarListVo.GoodsBean bean = iterator.next();
                            if (bean.isChose()) {
                                iterator.remove();
                                // Each removed entry is announced with its own broadcast carrying
                                // its retail id.
                                Intent intent = new Intent("dapeng_clear_cart");
                                intent.putExtra("ID", bean.getRetailid());
                                context.sendBroadcast(intent);
                            }
                        }
                        // Refreshes the cart through a static activity reference when that
                        // reference is set.
                        if (SchoolMainActivity.activity != null) {
                            SchoolMainActivity.activity.getCartList();
                        }
                        // All checked entries are gone, so the checked total is reported as 0.
                        lisener.onCheckChange(0);
                        notifyDataSetChanged();
                        T.show(context, "删除成功", Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Caches a row's child views so recycled rows skip repeated lookups.
     */
    private class ViewHolder {
        private ImageView iv_check;
        private ImageView iv_icon;
        private TextView tv_title;
        private TextView tv_money;
        private ImageView tv_plus;
        private ImageView tv_minus;
        private EditText et_num;
    }

    /**
     * Posts a quantity change for one cart entry: state is "1" to add one or "2" to remove one,
     * and carId is sent as shoppingid.
     */
    private void changeCartNum(final String carId, final String state, final SchoolCarListVo.GoodsBean goodsBean) {
        Observable.just(ApiConfig.URL_SCHOOL_CAR_NUM).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                dialog.show();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject jsonObject = null;
                try {
                    HashMap<String, String> params = new HashMap<>();
                    //获取用户信息
                    params.put("uid", preferencesConfig.getUid());
                    params.put("shoppingid", carId);
                    params.put("state", state);
                    String json = OkHttpClientManager.post(s, params);
                    jsonObject = new JSONObject(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jsonObject;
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
                    // On a confirmed reply the local count moves by one to match the server, e.g.
                    // "3" becomes "4" for state "1", and the row is redrawn; the checked total is
                    // not reported again here.
                    if (json != null && "1".equals(json.getString("sta"))) {
                        if ("1".equals(state)) {
                            goodsBean.setNum(String.valueOf(Integer.parseInt(goodsBean.getNum()) + 1));
                            notifyDataSetChanged();
                        } else if ("2".equals(state)) {
                            goodsBean.setNum(String.valueOf(Integer.parseInt(goodsBean.getNum()) - 1));
                            notifyDataSetChanged();
                        }
                        if (SchoolMainActivity.activity != null) {
                            SchoolMainActivity.activity.getCartList();
                        }
                        T.show(context, "修改成功!", Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Callback for the checked total: money is the value from getSelectMoney, or 0 after deletion.
     */
    public interface OnCheckChangeLisener {
        void onCheckChange(float money);
    }

    /**
     * For each checked entry, adds price times quantity for every item in its goods list, e.g. one
     * item priced "2.5" with quantity "3" adds 7.5; a non-numeric price or quantity throws.
     */
    public float getSelectMoney() {
        float money = 0;
        for (int i = 0; i < lists.size(); i++) {
            SchoolCarListVo.GoodsBean goodsBean = lists.get(i);
            if (goodsBean.isChose()) {
                for (int j = 0; j < goodsBean.getList().size(); j++) {
                    SchoolHomeItemBean schoolHomeItemBean = goodsBean.getList().get(j);
                    money = money + Float.parseFloat(schoolHomeItemBean.getPrice()) * Integer.parseInt(goodsBean.getNum());
                }
            }
        }
        return money;
    }

    /**
     * Same effect as setChangeAll: checks or unchecks every entry and redraws without calling the
     * listener.
     */
    public void setChecked(boolean checked) {
        for (int i = 0; i < lists.size(); i++) {
            SchoolCarListVo.GoodsBean goodsBean = lists.get(i);
            goodsBean.setChose(checked);
        }
        notifyDataSetChanged();
    }
}
