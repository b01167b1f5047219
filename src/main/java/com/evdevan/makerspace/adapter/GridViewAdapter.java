/*
 * Shows one page of a shared list of LoginListVo items in a grid, with a logo image and a text per
 * cell. Each adapter instance covers one page: every page can use the same list and differ only by
 * curIndex. getCount, getItem, getItemId and getView all turn a cell position into a list index
 * with curIndex * pageSize + position. Cell views are reused through a ViewHolder stored in the
 * view's tag.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.vo.LoginListVo;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {

    private int curIndex;   // 页码下标
    private int pageSize;   // 每页显示的最大个数
    private Context mContext;
    private List<LoginListVo> mDatas;
    private LayoutInflater inflater;

    public GridViewAdapter(Context context, List<LoginListVo> datas, int curIndex, int pageSize) {
        inflater = LayoutInflater.from(context);
        mDatas = datas;
        this.curIndex = curIndex;
        this.pageSize = pageSize;
        mContext = context;
    }

    /**
     * Full pages report pageSize and the last page reports what is left: with 23 items, pageSize 8
     * and curIndex 2, 23 > 24 is false, so the count is 23 - 16 = 7.
     */
    @Override
    public int getCount() {
        // 判断是否是最后一页，是的话就返回最后一页的条目个数（不够一页的会以实际条目数返回），不是就返回默认每页显示的条目个数
        return mDatas.size() > (curIndex + 1) * pageSize ? pageSize : (mDatas.size() - (curIndex * pageSize));
    }

    @Override
    public Object getItem(int position) {
        // Cell 3 on page 1 with pageSize 8 maps to list index 8 + 3 = 11; getItemId returns the
        // same index.
        return mDatas.get(curIndex * pageSize + position);
    }

    @Override
    public long getItemId(int position) {
        return curIndex * pageSize + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_home_recycleview, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mHomeItemLogo = (ImageView) convertView.findViewById(R.id.homeItemLogo);
            viewHolder.mHomeItemDesc = (TextView) convertView.findViewById(R.id.homeItemDesc);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // From here on, position is the index in the whole list, not the cell index in this page.
        position = position + curIndex * pageSize;
        viewHolder.mHomeItemDesc.setText(mDatas.get(position).getDmnr());
        // The logo path is appended to a fixed image host prefix; any exception while building the
        // request is printed and the cell keeps its text.
        try {
            Glide.with(App.getAppContext()).load("http://images.example/".concat(mDatas.get(position).getLogo())).into(viewHolder.mHomeItemLogo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView mHomeItemLogo;
        private TextView mHomeItemDesc;
    }
}
