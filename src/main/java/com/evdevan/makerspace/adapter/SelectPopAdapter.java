/*
 * Lists CommonBean entries as tappable text tags, showing each entry's getDmnr text, and reports
 * the tapped bean through an optional OnItemClickLisener set with setOnItemClickLisener. Until a
 * listener is set, taps do nothing.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.vo.CommonBean;

import java.util.List;

/**
 * @describe 标签适配器
 */
public class SelectPopAdapter extends RecyclerView.Adapter {

    private final List<CommonBean> lists;
    /**
     * Package-private and nullable; while it is null, clicks are ignored.
     */
    OnItemClickLisener onItemClickLisener;
    private final Context context;

    public SelectPopAdapter(Context context, List<CommonBean> lists) {
        this.lists = lists;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the root layout params of
        // item_select_data are kept.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select_data, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((ViewHolder) holder).tv_tag_history.setText(lists.get(position).getDmnr());
        ((ViewHolder) holder).tv_tag_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // clicks; the position is the one captured when the row was bound.
                if (onItemClickLisener != null) {
                    onItemClickLisener.onItemClick(lists.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // There is no null check, so the list passed to the constructor must not be null.
        return lists.size();
    }


    public void setOnItemClickLisener(OnItemClickLisener onItemClickLisener) {
        this.onItemClickLisener = onItemClickLisener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tv_tag_history;

        ViewHolder(View view) {
            super(view);
            tv_tag_history = view.findViewById(R.id.tv_tag_history);
        }
    }

    /**
     * Callback that receives the bean of the tapped tag.
     */
    public interface OnItemClickLisener {
        void onItemClick(CommonBean bean);
    }
}
