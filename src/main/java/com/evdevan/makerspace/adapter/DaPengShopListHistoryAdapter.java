/*
 * Shows the saved market and shop history rows, each with a delete icon. Rows arrive through
 * setLists. A delete reads the map stored in "dapenghistory.db" through ReadAndWriteUtil, removes
 * the tapped shop's shopid from it, drops matching rows from the in-memory list, writes the map
 * back and refreshes.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.util.ReadAndWriteUtil;
import com.evdevan.makerspace.vo.DaPengShopBean;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 历史记录数据  带删除历史纪录
 */

public class DaPengShopListHistoryAdapter extends BaseAdapter {
    private final Context context;
    private List<DaPengShopBean> lists;
    /**
     * Scratch reference reused across getView calls; it holds the holder of the row currently
     * being bound.
     */
    private ViewHolder viewHolder;


    public void setLists(List<DaPengShopBean> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    public DaPengShopListHistoryAdapter(Context context) {
        this.context = context;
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates and tags a holder only for new views; recycled views reuse the tagged holder.
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.item_dapeng_shop_history, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = ((TextView) convertView.findViewById(R.id.tv_name));
            viewHolder.tv_close = (ImageView) convertView.findViewById(R.id.tv_close);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final DaPengShopBean daPengShopBean = lists.get(position);
        // With no shop only the market shows; otherwise both are joined with a dash, e.g. market
        // "A" and shop "3" give "A-3".
        if (TextUtils.isEmpty(daPengShopBean.getShop())){
            viewHolder.tv_name.setText(String.format("%s", daPengShopBean.getMarket()));
        }else {
            viewHolder.tv_name.setText(String.format("%s-%s", daPengShopBean.getMarket(), daPengShopBean.getShop()));
        }
        viewHolder.tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, DaPengShopBean> historysMaps = (Map<String, DaPengShopBean>) ReadAndWriteUtil.readFromFile(context, "dapenghistory.db");
                // If the file yields null, nothing changes and the row stays.
                if (historysMaps != null) {
                    historysMaps.remove(daPengShopBean.getShopid());
                    // Iterator.remove drops every row sharing the tapped shopid, duplicates
                    // included, without a concurrent-modification error.
                    Iterator<DaPengShopBean> iterator = lists.iterator();
                    while (iterator.hasNext()){
                        DaPengShopBean next = iterator.next();
                        if (next.getShopid().equals(daPengShopBean.getShopid())){
                            iterator.remove();
                        }
                    }
                    // The file is rewritten only after both removals, so storage and the shown
                    // list match.
                    ReadAndWriteUtil.writeToFile(context, historysMaps, "dapenghistory.db");
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        public TextView tv_name;
        public ImageView tv_close;
    }
}
