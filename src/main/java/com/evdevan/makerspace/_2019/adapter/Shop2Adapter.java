/*
 * Feeds a RecyclerView whose rows come in three layouts, chosen per row by the type of the
 * Shop2Bean at that position. Each type is inflated into its own ViewHolder class, and the third
 * holder looks up two nested RecyclerViews inside its layout.
 */
package com.evdevan.makerspace._2019.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace._2019.bean.Shop2Bean;

import java.util.ArrayList;

public class Shop2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final LayoutInflater layoutInflater;

    /**
     * A null list counts as zero rows in getItemCount.
     */
    private ArrayList<Shop2Bean> lists;

    public Shop2Adapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // View types 0, 1 and 2 map to the category1, category2 and category3 layouts in that
        // order. The type comes from getItemViewType, so a bean's getType must fall in that range
        // for a holder to be created.
        if (viewType == 0) {
            // Inflating with the parent and attach false leaves the row unattached until the
            // RecyclerView adds it itself.
            return new ViewHolder1(layoutInflater.inflate(R.layout.item_shop2_category1, viewGroup, false));
        }
        else if (viewType == 1) {
            return new ViewHolder2(layoutInflater.inflate(R.layout.item_shop2_category2, viewGroup, false));
        }
        else if(viewType == 2){
            return new ViewHolder3(layoutInflater.inflate(R.layout.item_shop2_category3, viewGroup, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                break;
        }
    }


    @Override
    public int getItemCount() {
        return lists == null ? 0 : lists.size();
    }

    @Override
    public int getItemViewType(int position) {
        return lists.get(position).getType();
    }

    private class ViewHolder3 extends RecyclerView.ViewHolder {

        /**
         * Both lists are found once, when the holder is built, so later code can reach them
         * without searching the view tree again.
         */
        private final RecyclerView rv_left;
        private final RecyclerView rv_right;

        ViewHolder3(View itemView) {
            super(itemView);
            rv_left = (RecyclerView) itemView.findViewById(R.id.rv_left);
            rv_right = (RecyclerView) itemView.findViewById(R.id.rv_right);
        }
    }

    private class ViewHolder2 extends RecyclerView.ViewHolder {
        ViewHolder2(View itemView) {
            super(itemView);
        }
    }

    private class ViewHolder1 extends RecyclerView.ViewHolder {
        ViewHolder1(View itemView) {
            super(itemView);
        }
    }
}
