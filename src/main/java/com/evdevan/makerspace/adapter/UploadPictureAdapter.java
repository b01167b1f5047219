/*
 * Shows a list of picture slots for upload. The entry "addImage" draws the add icon; any other
 * entry loads a remote image when its path contains "ifuree" and a local file otherwise. Each
 * picture shows a delete button. With an OnDeleteClickLisener, a tap is reported by position.
 * Without one, the adapter removes the entry itself, and when it removes from a list of four it
 * appends "addImage" so that adding is possible again. The list comes in through setList and out
 * through getList, and internal deletes edit that same list.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.App;

import java.io.File;
import java.util.List;

/***
 * 上传图片
 */

public class UploadPictureAdapter extends BaseAdapter {

    private static final String TAG = "UploadPictureAdapter";
    private List<String> list;
    private final Context context;
    private OnDeleteClickLisener lisener;
    /**
     * Shared across calls instead of kept per row; each getView reassigns it before use, so it
     * only ever refers to the row being bound.
     */
    private ViewHolder viewHolder;

    public void setList(List<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Returns the same instance the adapter edits on internal deletes, so callers see those
     * removals.
     */
    public List<String> getList() {
        return list;
    }

    public UploadPictureAdapter(Context context) {
        this.context = context;
    }
    /**
     * With a listener, delete taps are reported to the caller instead of being handled here.
     */
    public UploadPictureAdapter(Context context,OnDeleteClickLisener lisener) {
        this.context = context;
        this.lisener=lisener;
    }
    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_picture, null);
            viewHolder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
            viewHolder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String path = list.get(position);
        // bind only when this position is the next child being added
        if (parent.getChildCount() == position) {
            // The "addImage" entry shows the add icon and hides delete, since there is no picture
            // to remove.
            if ("addImage".equals(path)) {
                viewHolder.iv_picture.setImageResource(R.mipmap.icon_addpic_unfocused);
                viewHolder.iv_delete.setVisibility(View.GONE);
            } else {
                if(!path.contains("ifuree")) {
                    Glide.with(App.getAppContext()).
                            load("file://" + new File(path)).
                            error(R.drawable.defaut_bg).
                            placeholder(R.drawable.defaut_bg).into(viewHolder.iv_picture);
                }else {
                    Glide.with(App.getAppContext()).
                            load("http://" + path).
                            error(R.drawable.defaut_bg).
                            placeholder(R.drawable.defaut_bg).into(viewHolder.iv_picture);
                }

                viewHolder.iv_delete.setVisibility(View.VISIBLE);
            }
            if(lisener!=null){

                viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing is removed here; the position is the one captured when the row
                        // was bound.
                        lisener.onDeleteClick(position);
                    }
                });
            }else {
                viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //            当满时不用再加号添加删除时候需要添加加号了
                        if(list.size()==4){

                            // Example: four pictures and no add slot; deleting position 1 leaves
                            // three and appends "addImage" as the fourth. A list of four that
                            // already holds "addImage" only loses the tapped entry.
                            list.remove(position);
                            if(!list.contains("addImage")) {
                                list.add("addImage");
                            }
                        }else{

                            // With fewer than four entries only the tapped entry is removed, and
                            // no add slot is appended.
                            list.remove(position);
                        }
                        // The listeners captured positions that are now shifted, so the whole list
                        // is rebound to refresh them.
                        notifyDataSetChanged();
                    }
                });
            }

        }
        return convertView;
    }

    private class ViewHolder {
        public ImageView iv_picture;
        public ImageView iv_delete;

    }
    /**
     * Called on a delete tap when supplied, with the row's position. The caller must then update
     * the list and call setList.
     */
    public interface OnDeleteClickLisener{
        void onDeleteClick(int position);
    };
}
