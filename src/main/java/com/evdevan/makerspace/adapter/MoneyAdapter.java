/*
 * Offers six fixed recharge amounts as buttons and highlights whichever entries are flagged as
 * selected. The selection lives in each MoneyBean: setIndex and cancleAll clear flags, and
 * getSelectItem reads them. None of these methods refreshes the views; getView reads the flags
 * each time it binds.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.vo.MoneyBean;

import java.util.ArrayList;
import java.util.List;

public class MoneyAdapter extends BaseAdapter {
    private Context context;
    private List<MoneyBean> list=new ArrayList<>();
    /**
     * One holder field is shared by all rows and overwritten on every getView call, so it only
     * refers to the row currently being bound.
     */
    private ViewHolder viewHolder;;
    /**
     * Entries run in descending order, from index 0 as 300元 to index 5 as 10元. cancleAll and
     * setIndex index directly into positions 0 to 5 and rely on exactly these six entries.
     */
    public MoneyAdapter(Context context) {
        for (int i = 0; i < 6; i++) {
            MoneyBean bean = new MoneyBean();
            if (i==0){
                bean.setText("300元");
            }else if (i==1){
                bean.setText("200元");
            }else if (i==2){
                bean.setText("100元");
            }else if (i==3){
                bean.setText("50元");
            }else if (i==4){
                bean.setText("20元");
            }else if (i==5){
                bean.setText("10元");
            }
            list.add(bean);
        }
        this.context = context;
    }

    /**
     * Scans in index order and returns the first selected entry, or null when none is selected.
     */
    public MoneyBean getSelectItem() {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelect()) {
                return list.get(i);
            }
        }
        return null;
    }

    /**
     * Clears the selection flag on all six entries.
     */
    public void cancleAll() {
        list.get(1).setSelect(false);
        list.get(0).setSelect(false);
        list.get(2).setSelect(false);
        list.get(3).setSelect(false);
        list.get(4).setSelect(false);
        list.get(5).setSelect(false);
    }


    /**
     * Clears every entry except the one at index and leaves that entry's own flag unchanged. For
     * example, setIndex(2) clears 0, 1, 3, 4 and 5 and leaves 100元 as it was. An index outside 0
     * to 5 changes nothing.
     */
    public void setIndex(int index) {
        if (index == 0) {
            list.get(1).setSelect(false);
            list.get(2).setSelect(false);
            list.get(3).setSelect(false);
            list.get(4).setSelect(false);
            list.get(5).setSelect(false);
        } else if (index == 1) {
            list.get(0).setSelect(false);
            list.get(2).setSelect(false);
            list.get(3).setSelect(false);
            list.get(4).setSelect(false);
            list.get(5).setSelect(false);
        } else if (index == 2) {
            list.get(0).setSelect(false);
            list.get(1).setSelect(false);
            list.get(3).setSelect(false);
            list.get(4).setSelect(false);
            list.get(5).setSelect(false);
        } else if (index == 3) {
            list.get(0).setSelect(false);
            list.get(1).setSelect(false);
            list.get(2).setSelect(false);
            list.get(4).setSelect(false);
            list.get(5).setSelect(false);
        } else if (index == 4) {
            list.get(0).setSelect(false);
            list.get(1).setSelect(false);
            list.get(2).setSelect(false);
            list.get(3).setSelect(false);
            list.get(5).setSelect(false);
        } else if (index == 5) {
            list.get(0).setSelect(false);
            list.get(1).setSelect(false);
            list.get(2).setSelect(false);
            list.get(3).setSelect(false);
            list.get(4).setSelect(false);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_money, null);
            viewHolder.bt_recharge=(Button)convertView.findViewById(R.id.bt_recharge);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MoneyBean bean = list.get(position);

        viewHolder.bt_recharge.setText(bean.getText());
        // A selected entry gets the orange rounded background with white text; all others get the
        // default recharge background with black text.
        if (bean.isSelect()) {
            viewHolder.bt_recharge.setBackgroundResource(R.drawable.round_corner_btn_orange);
            viewHolder.bt_recharge.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            viewHolder.bt_recharge.setBackgroundResource(R.drawable.bt_recharge_bg);
            viewHolder.bt_recharge.setTextColor(context.getResources().getColor(R.color.black));
        }
        return convertView;
    }

    private class ViewHolder {
        public Button bt_recharge;
    }
}
