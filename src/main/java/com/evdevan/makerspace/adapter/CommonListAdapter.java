/*
 * Lists CommonListVo items by their getDmnr text in a RecyclerView, with a separate empty layout
 * when there is no data. Each row view carries its item as a tag, so a click handler can read the
 * item from the view alone.
 */
package com.evdevan.makerspace.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.vo.CommonListVo;

import java.util.ArrayList;

public class CommonListAdapter extends YfListAdapter<CommonListVo> {
   public CommonListAdapter(ArrayList<CommonListVo> data) {
      super(data);
   }

   @Override
   public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
      View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_string, parent, false);
      return new ViewHolder(root);
   }

   @Override
   public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
      return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty, parent, false));
   }


   @Override
   public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int posi) {
      // Setting the tag on every bind keeps it matched to the row's current item when views are
      // recycled.
      holder.itemView.setTag(mData.get(posi));
      ((ViewHolder) holder).mItem_name.setText(mData.get(posi).getDmnr());
   }

   private class ViewHolder extends RecyclerView.ViewHolder {

      private TextView mItem_name, mItem_values;

      public ViewHolder(View itemView) {
         super(itemView);
         mItem_name = (TextView) itemView.findViewById(R.id.item_name);
         mItem_values = (TextView) itemView.findViewById(R.id.item_values);
         // Only the name is shown in this list, so the value view from the shared row layout stays
         // hidden.
         mItem_values.setVisibility(View.GONE);
      }
   }
}
