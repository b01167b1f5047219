/*
 * Shows business types as buttons and tracks which are selected, starting from a preselected list
 * given at construction. setList marks each new item selected when that list contains an equal
 * item, getView styles each button from its select flag, and getList returns the items still
 * flagged. The adapter shows nothing until setList is called.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.vo.BussnessTypeBean;

import java.util.ArrayList;

public class BussnessTypeAdapter extends BaseAdapter {

   /**
    * Items shown; null until setList runs, which makes getCount return 0.
    */
   private ArrayList<BussnessTypeBean> list;
   private final Context context;
   /**
    * Preselected types; contains compares with equals, so matching depends on how BussnessTypeBean
    * defines equality.
    */
   private final ArrayList<BussnessTypeBean> data;

   public void setList(ArrayList<BussnessTypeBean> list) {
      this.list = list;
      for (int i = 0; i < list.size(); i++) {
         BussnessTypeBean bussnessTypeBean = list.get(i);
         // With no preselected list the items keep whatever select flags they arrived with.
         if (data != null) {
            if (data.contains(bussnessTypeBean)) {
               bussnessTypeBean.setSelect(true);
            } else {
               bussnessTypeBean.setSelect(false);
            }
         }
      }
      // Redraws the buttons with the new flags.
      notifyDataSetChanged();
   }

   /**
    * Returns a new list of the flagged items in display order, empty if setList was never called.
    */
   public ArrayList<BussnessTypeBean> getList() {
      ArrayList<BussnessTypeBean> temps = new ArrayList<>();
      if (list != null) {
         for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelect()) {
               temps.add(list.get(i));
            }
         }
      }
      return temps;
   }

   public BussnessTypeAdapter(Context context, ArrayList<BussnessTypeBean> data) {
      this.context = context;
      this.data = data;
   }

   @Override
   public int getCount() {
      return list == null ? 0 : list.size();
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
      ViewHolder viewHolder;
      if (convertView == null) {
         viewHolder = new ViewHolder();
         convertView = View.inflate(context, R.layout.item_bussness_type, null);
         viewHolder.bt_bussness_type = (Button) convertView.findViewById(R.id.bt_bussness_type);
         convertView.setTag(viewHolder);
      } else {
         viewHolder = (ViewHolder) convertView.getTag();
      }
      final BussnessTypeBean bussnessTypeBean = list.get(position);
      viewHolder.bt_bussness_type.setText(bussnessTypeBean.getDmnr());
      if (data != null) {
         if (data.contains(bussnessTypeBean)) {
            viewHolder.bt_bussness_type.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.bt_bussness_type.setBackgroundResource(R.drawable.button_bg_theme);
         }
      }
      // Both branches set colour and background, so the select flag decides every button's final
      // style.
      if (bussnessTypeBean.isSelect()) {
         viewHolder.bt_bussness_type.setTextColor(context.getResources().getColor(R.color.white));
         viewHolder.bt_bussness_type.setBackgroundResource(R.drawable.button_bg_theme);
      } else {
         viewHolder.bt_bussness_type.setTextColor(context.getResources().getColor(R.color.theme_color));
         viewHolder.bt_bussness_type.setBackgroundResource(R.drawable.bt_coupon_bg);
      }
      return convertView;
   }

   private class ViewHolder {
      Button bt_bussness_type;
   }

}
