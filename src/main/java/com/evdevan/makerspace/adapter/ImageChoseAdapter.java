package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.App;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the pictures chosen for a form: local files just picked, server paths already stored,
 * and the "addImage" entry shown as the add tile. The caller owns the list and hands it back
 * through setData after each change.
 */
public class ImageChoseAdapter extends PictureGridAdapter {

    public ImageChoseAdapter(ArrayList<String> imageList, Context context) {
        super(context, imageList);
    }

    public void setData(ArrayList<String> imageList) {
        images = imageList;
        notifyDataSetChanged();
    }

    public ArrayList<String> getImageList() {
        return images;
    }

    @Override
    protected void showPicture(ImageView iv_picture, String path) {
        if ("addImage".equals(path)) {
            Glide.clear(iv_picture);
            iv_picture.setImageResource(R.mipmap.icon_addpic_unfocused);
        } else if (new File(path).exists()) {
            Glide.with(App.getAppContext()).load(new File(path)).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(iv_picture);
        } else {
            super.showPicture(iv_picture, path);
        }
    }
}
