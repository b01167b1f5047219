/*
 * Binds group-buy deals (GroupListVo.ListBean) into a YfListAdapter RecyclerView list, with data,
 * empty and loading holders. Each row shows the deal name, first picture, group and member prices,
 * rating and company. A client-state flag read from PreferenceConfig decides which extra views a
 * row shows. When the state is "2", a details button opens GroupDetailActivity, so the adapter
 * must be built with a GroupListAct context.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.GroupDetailActivity;
import com.evdevan.makerspace.activity.GroupListAct;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.vo.GroupListVo;

import java.util.ArrayList;

public class GroupListAdapter extends YfListAdapter<GroupListVo.ListBean> {
    private Context mContext;
    /**
     * Read on every bind, so a change in the stored client state shows up the next time rows are
     * bound.
     */
    private PreferenceConfig preferencesConfig;

    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_tubiao;
        private TextView tv_biaoti;
        private RatingBar rb_xing;
        private TextView tv_juli;
        private TextView tv_tuanjia;
        private TextView tv_pingjia;
        private TextView tv_zuangtai;
        private TextView tv_menjia;
        private final TextView tv_company;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_tubiao = (ImageView) itemView.findViewById(R.id.iv_picture);
            tv_biaoti = (TextView) itemView.findViewById(R.id.tv_biaoti);
            rb_xing = (RatingBar) itemView.findViewById(R.id.rb_xing);
            tv_juli = (TextView) itemView.findViewById(R.id.tv_juli);
            tv_tuanjia = (TextView) itemView.findViewById(R.id.tv_tuanjia);
            tv_pingjia = (TextView) itemView.findViewById(R.id.tv_pingjia);
            tv_zuangtai = (TextView) itemView.findViewById(R.id.tv_zuangtai);
            tv_menjia = (TextView) itemView.findViewById(R.id.tv_menjia);
            tv_company = (TextView) itemView.findViewById(R.id.tv_company);
        }
    }


    public GroupListAdapter(Context mContext, ArrayList<GroupListVo.ListBean> data) {
        super(data);
        this.mContext = mContext;
        preferencesConfig = new PreferenceConfig(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false);
        return new YfSimpleViewHolder(view);
    }

    /**
     * Layout used while YfListAdapter is in its loading state.
     */
    @Override
    public RecyclerView.ViewHolder onCreateLoadingViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading, parent, false);

        return new YfSimpleViewHolder(view);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The row's tag holds its bean, for code that reads the bean from the row view.
        holder.itemView.setTag(mData.get(position));

        final GroupListVo.ListBean listBean=mData.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_biaoti.setText(mData.get(position).getGroupname());
        // Indicator mode makes the rating bar display-only, so touches cannot change the stars.
        viewHolder.rb_xing.setIsIndicator(true);
        String[] split = mData.get(position).getImage().split(",");
        //多张图片只用第一张显示
        Glide.with(App.getAppContext())
                .load("http://" + split[0])
                .dontAnimate()
                .error(R.drawable.defaut_bg)
                .placeholder(R.drawable.defaut_bg)
                .into(viewHolder.iv_tubiao);

        viewHolder.tv_tuanjia.setText("￥"+mData.get(position).getGroupprice());
        viewHolder.tv_menjia.setText(" 会员价￥"+mData.get(position).getVipprice());
        // The assessment must be numeric text; Float.parseFloat throws on anything else.
        viewHolder.rb_xing.setRating(Float.parseFloat(mData.get(position).getAssessment()));

        // Client state "1" shows the distance view; any other state hides it, so a recycled row
        // never keeps an earlier row's visibility.
        if(preferencesConfig.getClientState().equals("1")){
            viewHolder.tv_juli.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.tv_juli.setVisibility(View.GONE);
        }
        // Client state "2" shows the details button with fixed text; in other states it is hidden
        // and its click listener never fires.
        if ("2".equals(preferencesConfig.getClientState())) {
            viewHolder.tv_pingjia.setText("团购详情");
            viewHolder.tv_pingjia.setVisibility(View.VISIBLE);

        } else {
            viewHolder.tv_pingjia.setVisibility(View.GONE);
        }

        // An empty or null person count is shown as zero sold, for example "已售0份".
        if(!TextUtils.isEmpty(listBean.getPersonnum())){
            viewHolder.tv_zuangtai.setText("已售"+listBean.getPersonnum()+"份");

        }else {
            viewHolder.tv_zuangtai.setText("已售0份");
        }
        // The sold-count view is set GONE on every bind, so the text above is not shown.
        viewHolder.tv_zuangtai.setVisibility(View.GONE);

        // The result comes back to GroupListAct with request code 1; the cast throws if the
        // adapter was made with any other context.
        viewHolder.tv_pingjia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, GroupDetailActivity.class);
                // Uses the bean bound to this row, so the shown deal is the one opened.
                intent.putExtra("orderid", listBean.getId());
                ((GroupListAct) mContext).startActivityForResult(intent, 1);
            }
        });
        // The company line shows the deal's short company name.
        viewHolder.tv_company.setText(listBean.getAbbreviation());
    }
}
