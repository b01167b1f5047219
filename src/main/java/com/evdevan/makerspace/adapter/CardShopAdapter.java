/*
 * Offers six fixed recharge amounts as buttons, where callers flip an item's select flag
 * themselves. setIndex keeps a single choice by clearing the other flags, cancleAll clears them
 * all, getSelectItem reads the choice, and getView paints selected buttons orange with white text.
 * No method here calls notifyDataSetChanged, so callers must refresh the view after changing
 * flags.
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

public class CardShopAdapter extends BaseAdapter {

   /**
    * One holder field reused across getView calls; it only holds the holder of the row being
    * bound.
    */
   private ViewHolder viewHolder;
   /**
    * Amounts in descending order from 10000 to 100 yuan; list positions match the setIndex
    * arguments.
    */
   private List<MoneyBean> list = new ArrayList<MoneyBean>();
   private Context context;

   public CardShopAdapter(Context context) {
      for (int i = 0; i < 6; i++) {
         MoneyBean moneyBean = new MoneyBean();
         if (i == 0) {
            moneyBean.setText("10000元");
         } else if (i == 1) {
            moneyBean.setText("5000元");
         } else if (i == 2) {
            moneyBean.setText("1000元");
         } else if (i == 3) {
            moneyBean.setText("500元");
         } else if (i == 4) {
            moneyBean.setText("200元");
         } else if (i == 5) {
            moneyBean.setText("100元");
         }
         list.add(moneyBean);
      }
      this.context = context;
   }

   /**
    * Returns the first flagged item, or null if none is flagged.
    */
   public MoneyBean getSelectItem() {
      MoneyBean bean = null;
      for (int i = 0; i < list.size(); i++) {
         if (list.get(i).isSelect()) {
            bean = list.get(i);
            break;
         }
      }
      return bean;
   }

   /**
    * Clears all six flags and relies on the list always holding six items.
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
    * Clears every flag except the one at index, without setting that one; for example setIndex(2)
    * clears positions 0, 1, 3, 4 and 5. An index outside 0 to 5 changes nothing.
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
      // Every row reports id 0.
      return 0;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      // Recycled rows reuse their tagged holder instead of looking up the button again.
      if (convertView == null) {
         viewHolder = new ViewHolder();
         convertView = View.inflate(context, R.layout.item_money, null);
         viewHolder.bt_recharge = (Button) convertView.findViewById(R.id.bt_recharge);
         convertView.setTag(viewHolder);
      } else {
         viewHolder = (ViewHolder) convertView.getTag();
      }
      MoneyBean moneyBean = list.get(position);
      viewHolder.bt_recharge.setText(moneyBean.getText());
      if (moneyBean.isSelect()) {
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
