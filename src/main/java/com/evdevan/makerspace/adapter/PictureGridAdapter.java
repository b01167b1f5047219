/*
 * Backs a picture grid with a list of path strings. Each cell inflates item_picture_grid and hands
 * its ImageView and path to showPicture, which loads the path over http with Glide and shows
 * defaut_bg while loading and on error. Subclasses override showPicture to handle other kinds of
 * path, as ImageChoseAdapter does.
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

/**
 * Grid of a review's pictures; each entry is a server path without scheme.
 */
public class PictureGridAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The field is protected so subclasses can swap the list; null counts as no pictures.
     */
    protected ArrayList<String> images;

    public PictureGridAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_picture_grid, null);
        }
        showPicture((ImageView) convertView.findViewById(R.id.iv_picture), images.get(position));
        return convertView;
    }

    protected void showPicture(ImageView iv_picture, String path) {
        // Glide is bound to the application, not the screen, so loads are not tied to an
        // activity's lifecycle.
        Glide.with(App.getAppContext()).load("http://" + path).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(iv_picture);
    }
}
