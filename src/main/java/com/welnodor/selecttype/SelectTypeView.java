/*
 * Builds a three-tab filter title bar and a drop-down popup list that fills in the tab labels.
 * getSelectTypeTitle must run before any item click or setTitleText, because it assigns
 * ll_select_typetitle and the three rr_ fields that those paths use. Clicking a tab shows the
 * popup under the whole title bar. It passes the adapter, a tab id "1", "2" or "3" and the tab's
 * current text to OnTypeClickCallBack, then highlights that tab. Clicking a list item stores its
 * name in the adapter, notifies the listener, rewrites the three tab labels from the item's id,
 * and dismisses the popup. The constructor's listener object must implement both
 * PopupWindow.OnDismissListener and OnTitleItemClickLisener, or a ClassCastException follows.
 */
package com.welnodor.selecttype;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnodor.library.R;

public class SelectTypeView {
    private ListView  lv_select_type;
    private PopupWindow popupWindow;
    private SelectTypeAdapter selectTypeAdapter;
    private LinearLayout ll_select_typetitle;
    private RelativeLayout rr_jisuantype;
    private RelativeLayout rr_all_city;
    private RelativeLayout rr_type;

    public SelectTypeView(final Context context, final Object listener) {
        View popView = View.inflate(context, R.layout.select_type_view, null);
        lv_select_type = (ListView) popView.findViewById(R.id.lv_select_type);
        selectTypeAdapter = new SelectTypeAdapter(context);
        lv_select_type.setAdapter(selectTypeAdapter);
        // The popup spans the full width, and its height comes from the all_parttime dimension,
        // truncated from float pixels to int.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.all_parttime));
        popupWindow.setOutsideTouchable(false);
        //因为popupWindow在失去焦点的时候，是不会被消失的，所以需要给popupWindow设置一个Drawable
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        // This cast succeeds for null, but a null listener would then fail with a
        // NullPointerException at the item-click callback below.
        popupWindow.setOnDismissListener((PopupWindow.OnDismissListener) listener);
        //更新popupWindow的状态
        popupWindow.update();
        lv_select_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns Object, so the adapter's rows must be SelectTypeBean instances.
                SelectTypeBean selectTypeBean = (SelectTypeBean) selectTypeAdapter.getItem(position);
                selectTypeAdapter.setName(selectTypeBean.getCategoryName());
                ((OnTitleItemClickLisener) listener).onTitleItemClick(selectTypeBean);
                // The item's id picks the tab that shows the chosen name, and the other two tabs
                // are reset to "综合", "销量" or "评论". For example, id "3" named "默认" gives "综合",
                // "销量", "评论". An id outside "1" to "3" changes no label, but the popup still
                // closes.
                if ("1".equals(selectTypeBean.getId())) {
                    ((TextView) rr_all_city.getChildAt(0)).setText(selectTypeBean.getCategoryName());
                    ((TextView) rr_type.getChildAt(0)).setText("销量");
                    ((TextView) rr_jisuantype.getChildAt(0)).setText("评论");
                } else if ("2".equals(selectTypeBean.getId())) {
                    ((TextView) rr_type.getChildAt(0)).setText(selectTypeBean.getCategoryName());
                    ((TextView) rr_all_city.getChildAt(0)).setText("综合");
                    ((TextView) rr_jisuantype.getChildAt(0)).setText("评论");
                    // Picking "默认" under tab 2 shows "销量" instead of the literal "默认".
                    if ("默认".equals(selectTypeBean.getCategoryName())) {
                        ((TextView) rr_type.getChildAt(0)).setText("销量");
                    }
                } else if ("3".equals(selectTypeBean.getId())) {
                    ((TextView) rr_jisuantype.getChildAt(0)).setText(selectTypeBean.getCategoryName());
                    ((TextView) rr_all_city.getChildAt(0)).setText("综合");
                    ((TextView) rr_type.getChildAt(0)).setText("销量");
                    if ("默认".equals(selectTypeBean.getCategoryName())) {
                        ((TextView) rr_jisuantype.getChildAt(0)).setText("评论");
                    }
                }
                // Dismissing also triggers the OnDismissListener set in the constructor.
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Anchors the popup directly below v with zero offset. It returns the shared adapter so the
     * caller can load rows for the tab.
     */
    public SelectTypeAdapter showSelectType(final View v, Context context) {
        popupWindow.showAsDropDown(v, 0, 0);
        return selectTypeAdapter;
    }

    /**
     * Positions 0, 1 and 2 map to the children of ll_select_typetitle in layout order, and other
     * values are ignored. Each child must be a RelativeLayout whose first child is a TextView.
     */
    public void setTitleText(int position, String content) {
        TextView all_city = (TextView) ((RelativeLayout) ll_select_typetitle.getChildAt(0)).getChildAt(0);
        TextView type = (TextView) ((RelativeLayout) ll_select_typetitle.getChildAt(1)).getChildAt(0);
        TextView jisuantype = (TextView) ((RelativeLayout) ll_select_typetitle.getChildAt(2)).getChildAt(0);
        if (position == 0) {
            all_city.setText(content);
        } else if (position == 1) {
            type.setText(content);
        } else if (position == 2) {
            jisuantype.setText(content);
        }
    }

    /**
     * Inflates a new title bar on each call and repoints the fields at it, so only the most recent
     * title bar is tracked by the popup logic.
     */
    public View getSelectTypeTitle(final Context context, final Object callBack) {
        View selectTypeView = View.inflate(context, R.layout.select_type_title, null);

        ll_select_typetitle = (LinearLayout) selectTypeView.findViewById(R.id.ll_select_typetitle);
        rr_all_city = (RelativeLayout) selectTypeView.findViewById(R.id.rr_all_city);
        rr_type = (RelativeLayout) selectTypeView.findViewById(R.id.rr_type);
        rr_jisuantype = (RelativeLayout) selectTypeView.findViewById(R.id.rr_jisuantype);
        // Each tab's click handler follows the same order: show the popup, report the tab id and
        // text, make the list visible, and highlight the tab. The id passed here matches the id
        // checks in the item-click handler.
        rr_all_city.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((OnTypeClickCallBack) callBack).onTypeClick(showSelectType(ll_select_typetitle, context), "1", ((TextView) ((RelativeLayout) v).getChildAt(0)).getText().toString());
                lv_select_type.setVisibility(View.VISIBLE);
                changeStaus(0, context);
            }
        });
        rr_type.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((OnTypeClickCallBack) callBack).onTypeClick(showSelectType(ll_select_typetitle, context), "2", ((TextView) ((RelativeLayout) v).getChildAt(0)).getText().toString());
                lv_select_type.setVisibility(View.VISIBLE);
                changeStaus(1, context);
            }
        });

        rr_jisuantype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnTypeClickCallBack) callBack).onTypeClick(showSelectType(ll_select_typetitle, context), "3", ((TextView) ((RelativeLayout) v).getChildAt(0)).getText().toString());
                lv_select_type.setVisibility(View.VISIBLE);
                changeStaus(2, context);
            }
        });
        return selectTypeView;

    }

    /**
     * The tapped tab gets the zhankaicaidan_d icon and colour #910C12, and the other two get
     * zhankaicaidan and #787878. Nothing in this class resets the highlight when the popup closes.
     * Positions outside 0 to 2 change nothing.
     */
    private void changeStaus(int position, Context context) {
        TextView all_city = (TextView) ((RelativeLayout) ll_select_typetitle.getChildAt(0)).getChildAt(0);
        TextView type = (TextView) ((RelativeLayout) ll_select_typetitle.getChildAt(1)).getChildAt(0);
        TextView jisuantype = (TextView) ((RelativeLayout) ll_select_typetitle.getChildAt(2)).getChildAt(0);
        if (position == 0) {
            setDrawableRight(all_city, context, R.mipmap.zhankaicaidan_d);
            setDrawableRight(type, context, R.mipmap.zhankaicaidan);
            setDrawableRight(jisuantype, context, R.mipmap.zhankaicaidan);
            all_city.setTextColor(Color.parseColor("#910C12"));
            type.setTextColor(Color.parseColor("#787878"));
            jisuantype.setTextColor(Color.parseColor("#787878"));
        } else if (position == 1) {
            setDrawableRight(all_city, context, R.mipmap.zhankaicaidan);
            setDrawableRight(type, context, R.mipmap.zhankaicaidan_d);
            setDrawableRight(jisuantype, context, R.mipmap.zhankaicaidan);
            all_city.setTextColor(Color.parseColor("#787878"));
            type.setTextColor(Color.parseColor("#910C12"));
            jisuantype.setTextColor(Color.parseColor("#787878"));
        } else if (position == 2) {
            setDrawableRight(all_city, context, R.mipmap.zhankaicaidan);
            setDrawableRight(type, context, R.mipmap.zhankaicaidan);
            setDrawableRight(jisuantype, context, R.mipmap.zhankaicaidan_d);
            all_city.setTextColor(Color.parseColor("#787878"));
            type.setTextColor(Color.parseColor("#787878"));
            jisuantype.setTextColor(Color.parseColor("#910C12"));
        }
    }

    /**
     * Sets only the right-hand compound drawable; any left, top or bottom drawable on the TextView
     * is cleared.
     */
    private void setDrawableRight(TextView tv, Context context, int drawable) {
        Drawable img = context.getResources().getDrawable(drawable);
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        // setCompoundDrawables needs the bounds set above.
        tv.setCompoundDrawables(null, null, img, null);
    }

    public interface OnTitleItemClickLisener {
        void onTitleItemClick(SelectTypeBean selectTypeBean);
    }

    /**
     * fromId is "1", "2" or "3" for the first, second and third tab. title is that tab's text at
     * click time, and the popup is already showing when this is called.
     */
    public interface OnTypeClickCallBack {
        void onTypeClick(SelectTypeAdapter selectTypeAdapter, String fromId, String title);
    }

    /**
     * Lets the caller close the popup; the constructor's dismiss listener is notified as with any
     * other dismiss.
     */
    public void disDismissPopwindow() {
        popupWindow.dismiss();
    }


}
