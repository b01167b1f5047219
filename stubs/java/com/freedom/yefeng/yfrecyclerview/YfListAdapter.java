/*
 * Stand-in for the YfRecyclerView library: a RecyclerView adapter that shows its headers first,
 * then one row per data item. With an empty list it shows the empty row instead of data rows, and
 * while the list is still null it shows the loading row. A click on a data row hands the row's tag
 * (the bean the subclass stored with setTag) to the item click listener.
 */
package com.freedom.yefeng.yfrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;

public abstract class YfListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_DATA = 1;
    private static final int TYPE_EMPTY = 2;
    private static final int TYPE_LOADING = 3;

    protected ArrayList<T> mData;
    protected ArrayList<Object> mHeaders = new ArrayList<>();
    private YfListInterface.OnItemClickListener mOnItemClickListener;

    public YfListAdapter(ArrayList<T> data) {
        mData = data;
    }

    public void setData(ArrayList<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public ArrayList<T> getData() {
        return mData;
    }

    public void addHeader(Object header) {
        mHeaders.add(header);
        notifyDataSetChanged();
    }

    public ArrayList<Object> getHeaders() {
        return mHeaders;
    }

    public void setOnItemClickListener(YfListInterface.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mHeaders.size() + (mData == null || mData.isEmpty() ? 1 : mData.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mHeaders.size()) {
            return TYPE_HEADER;
        }
        if (mData == null) {
            return TYPE_LOADING;
        }
        return mData.isEmpty() ? TYPE_EMPTY : TYPE_DATA;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return onCreateHeaderViewHolder(parent);
            case TYPE_EMPTY:
                return onCreateEmptyViewHolder(parent);
            case TYPE_LOADING:
                return onCreateLoadingViewHolder(parent);
            default:
                RecyclerView.ViewHolder holder = onCreateDataViewHolder(parent);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(v, v.getTag());
                        }
                    }
                });
                return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                onBindHeaderViewHolder(holder, position);
                break;
            case TYPE_DATA:
                onBindDataViewHolder(holder, position - mHeaders.size());
                break;
            case TYPE_EMPTY:
                onBindEmptyViewHolder(holder, position);
                break;
            default:
                break;
        }
    }

    public abstract RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent);

    /**
     * position is the index into mData.
     */
    public abstract void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent);

    /**
     * Shows the empty view; runs only once the empty holder exists.
     */
    public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder, int position) {
        onSetEmptyViewVisible(View.VISIBLE);
    }

    public void onSetEmptyViewVisible(int visibility) {
    }

    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(new View(parent.getContext()));
    }

    /**
     * position is the index into mHeaders (headers come first).
     */
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    public RecyclerView.ViewHolder onCreateLoadingViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(new ProgressBar(parent.getContext()));
    }
}
