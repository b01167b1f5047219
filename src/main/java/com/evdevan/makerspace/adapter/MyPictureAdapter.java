/*
 * Backs a list of chosen pictures held as plain strings. The value "addImage" marks the add tile,
 * and every other entry is an image shown with a delete button. Entries containing "ifuree" load
 * over http and the rest load as local files. Deleting removes the entry from the shared list and
 * redraws everything, and item clicks go to an optional listener along with the bound position.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.App;

import java.io.File;
import java.util.ArrayList;

public class MyPictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the caller: getLists returns this same list, and deletes made in the adapter
     * change it in place.
     */
    private ArrayList<String> lists;
    private final Context context;
    OnItemClickListener onItemClickListener;

    public MyPictureAdapter(ArrayList<String> lists, Context context) {
        this.lists = lists;
        this.context = context;
    }

    public ArrayList<String> getLists() {
        return lists;
    }

    /**
     * Replaces the list without notifying, unlike setData, which also redraws.
     */
    public void setLists(ArrayList<String> lists) {
        this.lists = lists;
    }
    public void setData(ArrayList<String> lists){
        this.lists = lists;
        notifyDataSetChanged();
    }
    @Override
    public long getItemId(int position) {
        // Ids are positions, so an entry's id changes when an earlier entry is removed.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //创建布局及相关视图
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_picture, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = ((ViewHolder) holder);
        // The add tile shows only the add icon and has no delete button.
        if (lists.get(position).equals("addImage")) {
            viewHolder.iv_delete_chosePicItem.setVisibility(View.GONE);
            viewHolder.iv_chosePic_item.setImageResource(R.mipmap.icon_addpic_unfocused);
        } else {
            viewHolder.iv_delete_chosePicItem.setVisibility(View.VISIBLE);
            if (!lists.get(position).contains("ifuree")) {
                Glide.with(App.getAppContext())
                        .load("file://" + new File(lists.get(position)))
                        .error(R.drawable.defaut_bg)
                        .placeholder(R.drawable.defaut_bg)
                        .into(viewHolder.iv_chosePic_item);
            } else {
                Glide.with(App.getAppContext())
                        .load("http://" + lists.get(position))
                        .error(R.drawable.defaut_bg)
                        .placeholder(R.drawable.defaut_bg)
                        .into(viewHolder.iv_chosePic_item);
            }
        }

        viewHolder.iv_delete_chosePicItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by value, so if the list holds the same string twice, the first match is
                // removed. notifyDataSetChanged then rebinds every row, which refreshes the
                // positions captured by the listeners. For example, [a, b, addImage] becomes [b,
                // addImage] after deleting a.
                String delete = lists.get(position);
                lists.remove(delete);
                notifyDataSetChanged();
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until setOnItemClickListener supplies a listener.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return lists == null ? 0 : lists.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int pos);
    }


    private class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iv_chosePic_item;
        private final ImageView iv_delete_chosePicItem;

        ViewHolder(View itemView) {
            super(itemView);
            iv_chosePic_item = (ImageView) itemView.findViewById(R.id.iv_chosePic_item);
            iv_delete_chosePicItem = (ImageView) itemView.findViewById(R.id.iv_delete_chosePicItem);

        }
    }
}
