/*
 * Shows a list of refund reasons where at most one reason is shown as picked. Two pieces of state
 * control the display: index, the picked position, decides whether a row's icon is visible and
 * which text colour it gets, and each bean's check flag decides which icon image is shown. A click
 * toggles the clicked bean's flag and sets or clears index, then redraws every row. getReason
 * returns the reason at index, or null when nothing is picked.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.vo.BackMoneyBean;

import java.util.ArrayList;

public class BackMoneyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final ArrayList<BackMoneyBean> lists;
    /**
     * -1 means no reason is picked.
     */
    private int index = -1;

    public BackMoneyAdapter(Context context, ArrayList<BackMoneyBean> lists) {
        this.context = context;
        this.lists = lists;
    }

    /**
     * Sets the picked position from outside and redraws all rows. The beans' check flags are left
     * as they are.
     */
    public void setIndex(int index) {
        this.index = index;
        notifyDataSetChanged();
    }

    public String getReason() {
        // index must be -1 or a valid position in lists, or get throws.
        if (-1 != index) return lists.get(index).getReason();
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout params come from the RecyclerView
        // defaults.
        return new ViewHolder(View.inflate(context, R.layout.item_backmony, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final BackMoneyBean backMoneyBean = lists.get(position);
        ((ViewHolder) holder).tv_reason.setText(backMoneyBean.getReason());
        // The flag chooses only the icon image. Whether the icon is visible at all is decided by
        // index below.
        if (backMoneyBean.isCheck()) {
            ((ViewHolder) holder).iv_check.setImageResource(R.mipmap.radio_enable);
        } else {
            ((ViewHolder) holder).iv_check.setImageResource(R.mipmap.radio_defaute);
        }
        // Only the row at index shows its icon and the dark text. Every other row hides the icon
        // and uses the grey text.
        if (position == index) {
            ((ViewHolder) holder).iv_check.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).tv_reason.setTextColor(0xff363434);
        } else {
            ((ViewHolder) holder).iv_check.setVisibility(View.GONE);
            ((ViewHolder) holder).tv_reason.setTextColor(0xff999699);
        }
        ((ViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking a flagged row clears its flag and sets index to -1. Otherwise the row
                // is flagged and becomes index. For example, tapping row 0 and then row 2 leaves
                // index 2, so only row 2 shows its icon.
                if (backMoneyBean.isCheck()) {
                    backMoneyBean.setCheck(false);
                    index = -1;
                } else {
                    for (BackMoneyBean bean : lists) {
                        bean.setCheck(false);
                    }
                    backMoneyBean.setCheck(true);
                    index = position;
                }
                // Redraws every row so the old selection's colour and icon update as well as the
                // clicked row.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_reason;
        private final ImageView iv_check;

        ViewHolder(View itemView) {
            super(itemView);
            tv_reason = (TextView) itemView.findViewById(R.id.tv_reason);
            iv_check = (ImageView) itemView.findViewById(R.id.iv_check);
        }
    }
}
