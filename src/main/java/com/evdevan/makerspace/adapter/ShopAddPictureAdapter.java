/*
 * Backs a grid or list of shop photos that may end with an "addimage" tile. Entries that are not
 * that marker are either remote paths or local file paths. Callers load the list with setLists and
 * switch delete buttons on or off with setEdit. Deleting a photo edits the shared list in place
 * and redraws. getData joins the remaining photo paths into one comma-terminated string.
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

import java.util.ArrayList;

public class ShopAddPictureAdapter extends BaseAdapter {

    /**
     * One holder field is shared by all getView calls; it is only valid for the call that just
     * assigned it.
     */
    private  ViewHolder viewHolder;
    /**
     * May contain the "addimage" marker, which stands for the add-picture tile and is never
     * treated as a real photo.
     */
    ArrayList<String> lists;
    boolean isEdit;

    private final Context context;
    public void setEdit(boolean edit) {
        isEdit = edit;
        notifyDataSetChanged();
    }
    public void setLists(ArrayList<String> lists) {
        this.lists = lists;
        this.notifyDataSetChanged();
    }

    /**
     * Requires setLists to have been called. It skips the marker and puts a comma after every
     * path, so ["a", "b", "addimage"] gives "a,b," and a list holding only the marker gives "".
     */
    public String getData(){
        String temps="";
        for (int i = 0; i <lists.size() ; i++) {
            if(!lists.get(i).equals("addimage")) {
                temps=temps+lists.get(i)+",";
            }
        }
        return temps;
    }

    public ShopAddPictureAdapter(Context context) {
        this.context=context;
    }
    @Override
    public int getCount() {
        // A null list shows zero items, so the adapter can be attached before setLists is called.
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

        if(convertView==null){
            viewHolder=new ViewHolder();
            convertView=View.inflate(context, R.layout.item_bussness_info_add,null);
            viewHolder.iv_shop= (ImageView) convertView.findViewById(R.id.iv_shop);
            viewHolder.iv_delete= (ImageView) convertView.findViewById(R.id.iv_delete);

            convertView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) convertView.getTag();
        }
        // Content and listeners are bound only when position equals the parent's current child
        // count; for any other call the view is returned with whatever it showed before.
        if(parent.getChildCount()==position){
            final  String path=lists.get(position);
            if("addimage".equals(path)){
                viewHolder.iv_shop.setImageResource(R.mipmap.icon_addpic_unfocused);
            }else{
                if(path.contains("ifuree")){
                    Glide.with(App.getAppContext()).load("http://"+path)
                            .error(R.drawable.defaut_bg)
                            .placeholder(R.drawable.defaut_bg)
                            .into(viewHolder.iv_shop);
                }else {
                    Glide.with(App.getAppContext()).load("file://" + path)
                            .error(R.drawable.defaut_bg)
                            .placeholder(R.drawable.defaut_bg)
                            .into(viewHolder.iv_shop);
                }
            }
            //如果是编辑状态就显示删除按钮
            if(isEdit){
                if("addimage".equals(path)){
                    viewHolder.iv_delete.setVisibility(View.GONE);
                }else {
                    viewHolder.iv_delete.setVisibility(View.VISIBLE);
                }
            }else {
                viewHolder.iv_delete.setVisibility(View.GONE);
            }
            //设置监听事件
            viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If an add tile is already present, the photo is just removed; otherwise the
                    // marker is added back after the removal, so every delete leaves an add tile
                    // at the end. List.remove(Object) drops only the first equal path.
                    if (lists.contains("addimage")) {
                        //删除已保存的图片
                        lists.remove(path);
                    } else {
                        lists.remove(path);
                        lists.add("addimage");
                    }
                    ShopAddPictureAdapter.this.notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }
    private class ViewHolder{
        public ImageView iv_shop;
        public ImageView iv_delete;
    }
}
