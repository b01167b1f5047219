/*
 * Binds shop reviews (GroupDetailVo.ReviewBean) into a YfListAdapter RecyclerView list. It
 * supplies a data holder for review rows and an empty-state holder. Each bind sets the reviewer
 * name, star rating, avatar, text, time and shop reply, and puts the review's pictures in a nested
 * grid. Every field is set or cleared on each bind, so recycled holders show only the current
 * review.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.util.CircleTransform;
import com.evdevan.makerspace.vo.GroupDetailVo;

import java.util.ArrayList;

public class GroupEvaluateAdapter extends YfListAdapter<GroupDetailVo.ReviewBean> {

    private Context mContext;

    /**
     * The context is kept for the circle avatar transform and for the nested picture grid adapter.
     */
    public GroupEvaluateAdapter(Context mContext, ArrayList<GroupDetailVo.ReviewBean> data) {
        super(data);
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_evaluate, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        // The empty layout is shown when the list has no reviews.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty, parent, false);
        return new YfSimpleViewHolder(itemView);
    }


    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolder viewHolder = (ViewHolder) holder;
        GroupDetailVo.ReviewBean bean = mData.get(position);
        // A null or empty nickname is shown as an anonymous user label.
        if (TextUtils.isEmpty(bean.getNickname())) {
            viewHolder.mTv_name_itemGroupEvaluate.setText("匿名用户");
        } else {
            viewHolder.mTv_name_itemGroupEvaluate.setText(bean.getNickname());
        }
        // The assessment string must be numeric, such as "4.5"; Float.parseFloat throws on null or
        // other text.
        viewHolder.mRb_itemGroupEvaluate.setRating(Float.parseFloat(bean.getAssessment()));
        // Reply text and time are set when present and cleared otherwise, so a recycled holder
        // does not keep a previous row's reply.
        if (!TextUtils.isEmpty(bean.getReplycontent())) {
            viewHolder.mTv_reply_itemGroupEvaluate.setText("商家回复：" + bean.getReplycontent());
        } else {
            viewHolder.mTv_reply_itemGroupEvaluate.setText("");
        }
        if (!TextUtils.isEmpty(bean.getReplytime())) {
            viewHolder.mTv_replyTime_itemGroupEvaluate.setText(bean.getReplytime());
        } else {
            viewHolder.mTv_replyTime_itemGroupEvaluate.setText("");
        }

        Glide.with(App.getAppContext())
                .load("http://" + bean.getLogo())
                .error(R.mipmap.icon_defaute_head)
                .placeholder(R.mipmap.icon_defaute_head)
                .transform(new CircleTransform(mContext))
                .into(viewHolder.mIv_header_itemGroupEvaluate);
        viewHolder.mTv_content_itemGroupEvaluate.setText(bean.getContent());

        // The image field is a comma-separated list of picture paths: "a.jpg,b.jpg" gives two grid
        // entries. String.split drops trailing empty parts, so "a.jpg," gives one.
        String image = bean.getImage();
        if (!TextUtils.isEmpty(image)) {
            String[] split = image.split(",");
            ArrayList<String> images = new ArrayList<>();
            for (String url : split) {
                images.add(url);
            }
            viewHolder.mGv_itemGroupEvaluate.setVisibility(View.VISIBLE);
            // A new PictureGridAdapter is made on every bind, so the grid always holds this
            // review's pictures.
            PictureGridAdapter pictureGridAdapter = new PictureGridAdapter(mContext, images);
            viewHolder.mGv_itemGroupEvaluate.setAdapter(pictureGridAdapter);
        } else {
            // With no images the grid is hidden, so a recycled row shows no pictures from an
            // earlier review.
            viewHolder.mGv_itemGroupEvaluate.setVisibility(View.GONE);
        }
        viewHolder.mTv_time_itemGroupEvaluate.setText(bean.getCreatetime());
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIv_header_itemGroupEvaluate;//头像
        private TextView mTv_time_itemGroupEvaluate;//时间
        private TextView mTv_name_itemGroupEvaluate;//姓名
        private RatingBar mRb_itemGroupEvaluate;//总体评价
        private TextView mTv_content_itemGroupEvaluate;//评论内容
        private GridView mGv_itemGroupEvaluate;//图片
        private TextView mTv_reply_itemGroupEvaluate;//商家回复
        private TextView mTv_replyTime_itemGroupEvaluate;//商家回复时间

        public ViewHolder(View itemView) {
            super(itemView);
            mIv_header_itemGroupEvaluate = (ImageView) itemView.findViewById(R.id.iv_header_itemGroupEvaluate);
            mTv_time_itemGroupEvaluate = (TextView) itemView.findViewById(R.id.tv_time_itemGroupEvaluate);
            mTv_name_itemGroupEvaluate = (TextView) itemView.findViewById(R.id.tv_name_itemGroupEvaluate);
            mRb_itemGroupEvaluate = (RatingBar) itemView.findViewById(R.id.rb_itemGroupEvaluate);
            mTv_content_itemGroupEvaluate = (TextView) itemView.findViewById(R.id.tv_content_itemGroupEvaluate);
            mGv_itemGroupEvaluate = (GridView) itemView.findViewById(R.id.gv_itemGroupEvaluate);
            mTv_reply_itemGroupEvaluate = (TextView) itemView.findViewById(R.id.tv_reply_itemGroupEvaluate);
            mTv_replyTime_itemGroupEvaluate = (TextView) itemView.findViewById(R.id.tv_replyTime_itemGroupEvaluate);
        }
    }
}
