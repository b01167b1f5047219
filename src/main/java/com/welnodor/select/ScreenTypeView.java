/*
 * A horizontal filter bar with four children: three sort items backed by ItemBean entries and a
 * layout toggle image. Each ItemBean state means 0 unsorted, 1 down arrow and 2 up arrow. Clicking
 * a sortable item advances its state and clears the others, while clicking the "全部" item clears
 * every state. changeState then repaints colours and arrows, and the listener receives the text,
 * index and new state. The fourth child flips moreLess between 0 and 1 and reports it to its own
 * listener.
 */
package com.welnodor.select;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnodor.library.R;

import java.util.ArrayList;

/**
 * 过滤类型控件
 */
public class ScreenTypeView extends LinearLayout {
    // 收缩布局为0，展开布局为1
    private int moreLess;
    // 创建的item项列表
    private ArrayList<ItemBean> items;

    /**
     * Notified with the new moreLess value each time the toggle image is tapped.
     */
    private OnChangeClickLisener onChangeClickLisener;

    public void setOnChangeClickLisener(OnChangeClickLisener onChangeClickLisener) {
        this.onChangeClickLisener = onChangeClickLisener;
    }

    private OnScreenTypeClickLisener onScreenTypeClickLisener;

    public OnScreenTypeClickLisener getOnScreenTypeClickLisener() {
        return onScreenTypeClickLisener;
    }

    public void setOnScreenTypeClickLisener(OnScreenTypeClickLisener onScreenTypeClickLisener) {
        this.onScreenTypeClickLisener = onScreenTypeClickLisener;
    }

    public interface OnChangeClickLisener {
        void changeClick(int moreLess);
    }

    public interface OnScreenTypeClickLisener {
        /**
         * type is the item's state after the click; for "全部" it is always 0 because that click
         * clears all states.
         */
        void screenTypeClick(String text, int position, int type);
    }

    public ScreenTypeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Set before children are added so the weights below divide horizontal space.
        setOrientation(LinearLayout.HORIZONTAL);
        setItemsLayout();
    }

    private void setItemsLayout() {
        items = new ArrayList<>();
        items.add(new ItemBean("全部"));
        items.add(new ItemBean("价格"));
        items.add(new ItemBean("销量"));
        // The empty entry keeps the list size equal to the child count; the loop builds a
        // different view for index 3.
        items.add(new ItemBean(""));

        for (int i = 0; i < items.size(); i++) {
            View view;
            if (i != 3) {
                view = View.inflate(getContext(), R.layout.item_select, null);
                final TextView tv_name = view.findViewById(R.id.tv_name);
                final ItemBean itemBean = items.get(i);
                // Copied to a final local so the click listener can report which position was
                // tapped.
                final int finalI = i;
                tv_name.setText(itemBean.getName());
                // All states start at 0, so sortable items begin with the default arrow and "全部"
                // begins highlighted.
                if (!"全部".equals(itemBean.getName())) {
                    Drawable nav_up = null;
                    if (itemBean.getState() == 0) {
                        nav_up = getResources().getDrawable(R.mipmap.screen_default);
                    } else if (1 == itemBean.getState()) {
                        nav_up = getResources().getDrawable(R.mipmap.screen_down);
                    } else if (2 == itemBean.getState()) {
                        nav_up = getResources().getDrawable(R.mipmap.screen_up);
                    }
                    nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                    tv_name.setCompoundDrawables(null, null, nav_up, null);
                } else {
                    tv_name.setTextColor(0xff910c12);
                }
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!"全部".equals(itemBean.getName())) {
                            // Advances the state and arrow of the clicked item and zeroes every
                            // other item's state.
                            setItemState(itemBean, tv_name);
                        } else {
                            // Resets every entry, placeholder included, so no sort direction stays
                            // active.
                            for (int j = 0; j < items.size(); j++) {
                                items.get(j).setState(0);
                            }
                        }
                        // Runs after the state update, so the clicked item is repainted with its
                        // new arrow.
                        changeState(finalI, items);
                        if (onScreenTypeClickLisener != null) {
                            onScreenTypeClickLisener.screenTypeClick(tv_name.getText().toString(), finalI, itemBean.getState());
                        }
                    }
                });
            } else {
                view = View.inflate(getContext(), R.layout.item_change, null);
                final ImageView iv_change = view.findViewById(R.id.iv_change);
                iv_change.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping from 0 shows change_more and sets 1; tapping again shows
                        // change_less and sets 0.
                        if (moreLess == 0) {
                            iv_change.setImageResource(R.mipmap.change_more);
                            moreLess = 1;
                        } else {
                            iv_change.setImageResource(R.mipmap.change_less);
                            moreLess = 0;
                        }
                        if (onChangeClickLisener != null) {
                            onChangeClickLisener.changeClick(moreLess);
                        }
                    }
                });
            }
            addView(view);
        }

        // Children added without layout params get this LinearLayout's defaults, so the cast
        // holds; spare width is shared 1:1:1:0.2, leaving the toggle 0.2/3.2 of it.
        for (int i = 0; i < this.getChildCount(); i++) {
            View childView = this.getChildAt(i);
            if (i != 3) {
                LinearLayout.LayoutParams params = (LayoutParams) childView.getLayoutParams();
                params.weight = 1;
                params.gravity = Gravity.CENTER;
                childView.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = (LayoutParams) childView.getLayoutParams();
                params.weight = 0.2f;
                params.gravity = Gravity.CENTER;
                childView.setLayoutParams(params);
            }
        }
    }

    /**
     * Cycles 0→1, 1→2 and 2→1, so after the first click an item only flips between down and up.
     * All states are zeroed before the clicked one is set, leaving at most one non-zero state.
     */
    private void setItemState(ItemBean itemBean, TextView tv_name) {
        if (itemBean.getState() == 0) {
            Drawable nav_up = getResources().getDrawable(R.mipmap.screen_down);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            tv_name.setCompoundDrawables(null, null, nav_up, null);
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setState(0);
            }
            itemBean.setState(1);
        } else if (1 == itemBean.getState()) {
            Drawable nav_up = getResources().getDrawable(R.mipmap.screen_up);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            tv_name.setCompoundDrawables(null, null, nav_up, null);
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setState(0);
            }
            itemBean.setState(2);
        } else if (2 == itemBean.getState()) {
            Drawable nav_up = getResources().getDrawable(R.mipmap.screen_down);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            tv_name.setCompoundDrawables(null, null, nav_up, null);
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setState(0);
            }
            itemBean.setState(1);
        }
    }

    /**
     * Stops at index 3 because the toggle child has no tv_name. For example, with position 1 and
     * state 2, item 1 turns red with the up arrow, while items 0 and 2 turn grey and item 2 gets
     * the default arrow.
     */
    private void changeState(int position, ArrayList<ItemBean> items) {
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (i == 3) break;
            ItemBean itemBean = items.get(i);
            View child = this.getChildAt(i);
            TextView tv_name = child.findViewById(R.id.tv_name);
            if (i == position) {
                tv_name.setTextColor(0xff910c12);
                if (!"全部".equals(itemBean.getName())) {
                    Drawable nav_up = null;
                    if (itemBean.getState() == 0) {
                        nav_up = getResources().getDrawable(R.mipmap.screen_default);
                    } else if (1 == itemBean.getState()) {
                        nav_up = getResources().getDrawable(R.mipmap.screen_down);
                    } else if (2 == itemBean.getState()) {
                        nav_up = getResources().getDrawable(R.mipmap.screen_up);
                    }
                    nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                    tv_name.setCompoundDrawables(null, null, nav_up, null);
                }
            } else {
                // Grey text plus the default arrow marks every item that was not just clicked.
                tv_name.setTextColor(0xff393939);
                if (!"全部".equals(itemBean.getName())) {
                    Drawable nav_up = getResources().getDrawable(R.mipmap.screen_default);
                    nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                    tv_name.setCompoundDrawables(null, null, nav_up, null);
                }
            }
        }
    }


}
