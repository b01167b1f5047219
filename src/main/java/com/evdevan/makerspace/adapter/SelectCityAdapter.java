/*
 * Renders a City list for a city picker, where each item_select_city row shows the name and, when
 * it starts a new letter group, the group letter. getLetter derives the letter from the pinyin for
 * both getView and getLetterPosition, so the headers and the side-bar jump agree. The list is held
 * by reference and never changed here.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.vo.City;

import java.util.ArrayList;

/**
 * Cities in pinyin order; the first city of each letter shows that letter above its name, and
 * getLetterPosition finds that row for the side letter bar.
 */
public class SelectCityAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<City> cities;

    public SelectCityAdapter(Context context, ArrayList<City> cities) {
        this.context = context;
        this.cities = cities;
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public City getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Row of the first city whose pinyin starts with letter, or -1 when there is none.
     */
    public int getLetterPosition(String letter) {
        // This is a linear scan over all rows, and the match is case-sensitive, so letter must be
        // upper case or "#".
        for (int i = 0; i < getCount(); i++) {
            if (TextUtils.equals(getLetter(i), letter)) {
                return i;
            }
        }
        return -1;
    }

    private String getLetter(int position) {
        String pinyin = cities.get(position).getPinyin();
        // Takes the first pinyin character in upper case; for example, "beijing" gives "B", and
        // null or empty pinyin gives "#".
        return TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_select_city, null);
        }
        TextView tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
        String letter = getLetter(position);
        // A header shows only where the letter differs from the row above, so same-letter cities
        // must be adjacent. With "baoding" then "beijing", only the first shows "B".
        if (position == 0 || !letter.equals(getLetter(position - 1))) {
            tv_letter.setVisibility(View.VISIBLE);
            tv_letter.setText(letter);
        } else {
            tv_letter.setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(cities.get(position).getName());
        return convertView;
    }
}
