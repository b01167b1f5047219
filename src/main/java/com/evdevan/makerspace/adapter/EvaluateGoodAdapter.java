/*
 * Shows AssessmentGoodBean reviews set through setLists, one item_evaluate_good row each with a
 * RatingBar for the score and the review text. Rows keep a ViewHolder in their tag, so a recycled
 * row skips the view lookups.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.market.vo.AssessmentGoodBean;

import java.util.List;

/**
 * Reviews of one good: the star rating from assessment and the review text.
 */
public class EvaluateGoodAdapter extends BaseAdapter {
    private final Context context;
    private List<AssessmentGoodBean> lists;

    public EvaluateGoodAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference and the view redraws; null shows no rows.
     */
    public void setLists(List<AssessmentGoodBean> lists) {
        this.lists = lists;
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row looks up its two views once and stores them in the tag, and a recycled row
        // reads them back from getTag, so every row must come from this method.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_evaluate_good, null);
            viewHolder = new ViewHolder();
            viewHolder.rb_assessment = (RatingBar) convertView.findViewById(R.id.rb_assessment);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AssessmentGoodBean bean = lists.get(position);
        // assessment is a numeric string; for example, "4.5" gives four and a half stars.
        // Float.parseFloat throws on null or non-numeric text, so the value must be numeric.
        viewHolder.rb_assessment.setRating(Float.parseFloat(bean.getAssessment()));
        viewHolder.tv_content.setText(bean.getPjcontent());
        return convertView;
    }

    private class ViewHolder {
        public RatingBar rb_assessment;
        public TextView tv_content;
    }
}
