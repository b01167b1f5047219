/*
 * Draws a bottom navigation bar as a vertical LinearLayout holding a separator line above a
 * horizontal row of equally weighted items. setLists fills the row from HomeNavigationBean entries
 * and marks the first one selected; a click asks the listener, and only a true answer moves the
 * highlight. The other public methods address items by their index among the row's children, so
 * they need setLists to have run and an index in range, since getChildAt returns null otherwise.
 */
package com.evdevan.makerspace.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.vo.HomeNavigationBean;

import java.util.ArrayList;

/**
 * 自定义底部nav
 */
public class MyNavigationView extends LinearLayout {

	/**
	 * May stay null; clicks are then ignored and the highlight never moves.
	 */
	private OnNavigationItemSelectedListener onNavigationItemSelectedListener;
	private LinearLayout mLinearLayout;

	public MyNavigationView(Context context) {
		super(context);
		init();
	}

	public MyNavigationView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		View view = View.inflate(getContext(), R.layout.line, null);//水平分隔线
		// The separator is added first so it sits above the item row in the vertical layout.
		setOrientation(LinearLayout.VERTICAL);
		addView(view);//----添加水平分隔线
		mLinearLayout = new LinearLayout(getContext());
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mLinearLayout.setLayoutParams(linearLayoutParams);
		addView(mLinearLayout);//----添加底部按钮的布局(LinearLayout)

	}

	public void setOnNavigationItemSelectedListener(
			OnNavigationItemSelectedListener onNavigationItemSelectedListener) {
		this.onNavigationItemSelectedListener = onNavigationItemSelectedListener;
	}

	public void setItemVisibility(int position, int visibility) {
		mLinearLayout.getChildAt(position).setVisibility(visibility);
	}

	public void setLists(ArrayList<HomeNavigationBean> lists) {
		for (int i = 0; i < lists.size(); i++) {
			final HomeNavigationBean homeNavigationBean = lists.get(i);//获取首页底部导航的item
			View view = View.inflate(getContext(), R.layout.item_navigation, null);//底部按钮（含文本和图片的线型布局）
			LinearLayout.LayoutParams param = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			// Weight 1 on every item splits the row's width equally, so four items get a quarter
			// each.
			param.weight = 1;
			view.setLayoutParams(param);
			final ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			final TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			iv_icon.setImageResource(homeNavigationBean.getIconId());//设置图标
			tv_name.setText(homeNavigationBean.getItemName());//设置文本
			mLinearLayout.addView(view);
			// Only the first item starts highlighted; the rest keep the colors from
			// item_navigation until toDefault first runs.
			if (i == 0) {
				tv_name.setTextColor(getResources().getColor(R.color.theme_color));
				iv_icon.setSelected(true);
			}
			//-----------------------添加点击事件----------
			final int finalI = i;

			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onNavigationItemSelectedListener != null) {//不为空的话进入代码块
						// 返回true时选中当前item
						boolean result = onNavigationItemSelectedListener
								.onNavigationItemSelected(homeNavigationBean, finalI);
						//回调参数：HomeNavigationBean对象（包括icon的id和item文本的内容）和位置信息
						if (result) {
							toDefault();//将所有字体和图片恢复为默认颜色
							tv_name.setTextColor(getResources().getColor(R.color.theme_color));//将当前文字变为主题色
							iv_icon.setSelected(result);//将当前图片的状态改为选中
						}
					}
				}
			});
		}
	}

	public void setItemText(int position, String name) {
		View view = mLinearLayout.getChildAt(position);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_name.setText(name);
	}

	/**
	 * 将所有字体和图片恢复为默认颜色
	 */
	private void toDefault() {

		// Resets every item in the row, not only the one last selected, so afterwards no item is
		// highlighted.
		for (int i = 0; i < mLinearLayout.getChildCount(); i++) {

			View childAt = mLinearLayout.getChildAt(i);

			ImageView iv_icon = (ImageView) childAt.findViewById(R.id.iv_icon);

			TextView tv_name = (TextView) childAt.findViewById(R.id.tv_name);

			iv_icon.setSelected(false);

			tv_name.setTextColor(getResources().getColor(R.color.tab_nav));

		}

	}

	public void setSelectedItem(int position) {
		// Moves the highlight without calling the listener.
		toDefault();
		TextView tv_name = (TextView) mLinearLayout.getChildAt(position)
				.findViewById(R.id.tv_name);
		ImageView iv_icon = (ImageView) mLinearLayout.getChildAt(position)
				.findViewById(R.id.iv_icon);
		tv_name.setTextColor(getResources().getColor(R.color.theme_color));
		iv_icon.setSelected(true);
	}

	public View getBottomNavigationItemView(int position) {
		return mLinearLayout.getChildAt(position);
	}

	public interface OnNavigationItemSelectedListener {
		boolean onNavigationItemSelected(HomeNavigationBean homeNavigationBean, int position);
	}

}
