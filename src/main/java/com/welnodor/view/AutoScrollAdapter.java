/*
 * Holds item texts and optional icons for VerticalAutoScrollView, padded with a copy of the last
 * item at the front and the first item at the end so the scroller can loop seamlessly. mResId
 * names the row layout the view inflates. Subclasses bind each row in getView. Rejected input
 * leaves the lists unchanged, so a fresh adapter reports a size of 0.
 */
package com.welnodor.view;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class AutoScrollAdapter {

    private ArrayList<String> textArray = new ArrayList<>();

    private ArrayList<String> iconArray = new ArrayList<>();

    /**
     * Package-private so VerticalAutoScrollView can read it when inflating rows.
     */
    final int mResId;

    public AutoScrollAdapter(int resId, String[] texts) {
        this.mResId = resId;
        setTexts(texts);
    }

    public AutoScrollAdapter(int resId, String[] texts, String[] icons) {
        this.mResId = resId;
        setIconTexts(texts, icons);
    }

    public String getText(int position) {
        return textArray.get(position);
    }

    public String getIcon(int position) {
        // Returns an empty string when no icons were supplied.
        return iconArray.isEmpty() ? "" : iconArray.get(position);
    }

    private void setTexts(String[] texts) {
        setIconTexts(texts, null);
    }

    /**
     * Input is accepted only if texts is non-empty and icons is null or the same length. For
     * example, texts {A,B,C} become [C,A,B,C,A], size 5; icons are padded the same way.
     */
    private void setIconTexts(String[] texts, String[] icons) {
        if (texts != null && texts.length > 0
                && (icons == null || (icons.length > 0 && texts.length == icons.length))) {

            textArray.clear();
            textArray.add(texts[texts.length - 1]);
            textArray.addAll(Arrays.asList(texts));
            textArray.add(texts[0]);

            iconArray.clear();
            if (icons != null && icons.length != 0) {
                iconArray.add(icons[icons.length - 1]);
                iconArray.addAll(Arrays.asList(icons));
                iconArray.add(icons[0]);
            }
        }
    }

    public int getSize() {
        return textArray.size();
    }

    public abstract void getView(View view, String text, String icon, int position);
}
