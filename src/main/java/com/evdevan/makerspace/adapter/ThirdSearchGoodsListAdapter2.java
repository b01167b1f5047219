/*
 * Binds SchoolHomeItemBean search results into school_item_home_goods2 rows through YfListAdapter,
 * which switches to a layout_empty holder when there is no data. Each bind puts the item on the
 * row tag, loads the picture, and fills the title, price, description and VIP price.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;

import java.util.ArrayList;

public class ThirdSearchGoodsListAdapter2 extends YfListAdapter<SchoolHomeItemBean> {
  private final Context context;

  public ThirdSearchGoodsListAdapter2(Context context,ArrayList<SchoolHomeItemBean> data) {
    super(data);
    this.context=context;
  }

  @Override
  public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.school_item_home_goods2, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
    return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty, parent, false));
  }


  @Override
  public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
   // The row view carries the item as its tag so code holding only the view can reach it.
   final SchoolHomeItemBean itemBean = mData.get(position);
    holder.itemView.setTag(itemBean);
    ViewHolder viewHolder= (ViewHolder) holder;

    Glide.with(App.getAppContext()).
            load("http://" + itemBean.getSptp()).
            error(R.drawable.defaut_bg).
            placeholder(R.drawable.defaut_bg).
            dontAnimate().
            into(viewHolder.iv_picture);
    viewHolder.tv_title.setText(itemBean.getSpmc());
    // %s prints the value as given, so a price of "25" shows as "￥25" with no fixed decimals.
    viewHolder.tv_price.setText(String.format("￥%s", itemBean.getPrice()));
    viewHolder.tv_hint_text.setText(itemBean.getSpms());
    viewHolder.tv_vipprice.setText(String.format("￥%s", itemBean.getVipprice()));

  }


  private class ViewHolder extends RecyclerView.ViewHolder {

       private final ImageView iv_add_cart;
       private ImageView iv_picture;
       private TextView tv_title;
       private  TextView tv_price;
        private  TextView tv_vipprice;
        private  TextView tv_hint_text;
         /**
          * Child views are looked up once per inflated row; an id missing from
          * school_item_home_goods2 would leave its field null and make the bind throw.
          */
         public ViewHolder(View itemView) {
        super(itemView);
        iv_add_cart = (ImageView) itemView.findViewById(R.id.iv_add_cart);
        iv_picture = (ImageView) itemView.findViewById(R.id.iv_picture);
        tv_title = (TextView) itemView.findViewById(R.id.tv_title);

        tv_price = (TextView) itemView.findViewById(R.id.tv_price);

        tv_vipprice = (TextView) itemView.findViewById(R.id.tv_vipprice);
           tv_hint_text= (TextView) itemView.findViewById(R.id.tv_hint_text);
      }
  }


}
