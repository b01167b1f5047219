/*
 * Builds a confirmation dialog that shows a group-buying coupon's details parsed from a JSON
 * string. creatDialog inflates the layout, finds its views, parses result with
 * Gson, fills the labels from the group-buying and user parts, and gives both buttons the caller's
 * listener. The dialog is returned unshown, and no click here dismisses it.
 */
package com.evdevan.makerspace.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.vo.GroupCouponVo;

public class CheckCouponInfoDialog {

	public static Dialog creatDialog(Context context,String result,View.OnClickListener onClickListener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_check_coupon, null);
		TextView mTv_groupName_couponDialog = (TextView) view.findViewById(R.id.tv_groupName_couponDialog);
		TextView mTv_userName_couponDialog = (TextView) view.findViewById(R.id.tv_userName_couponDialog);
		TextView mTv_tell_couponDialog = (TextView) view.findViewById(R.id.tv_tell_couponDialog);
		TextView mTv_groupPrice_couponDialog = (TextView) view.findViewById(R.id.tv_groupPrice_couponDialog);
		TextView mTv_marketPrice_couponDialog = (TextView) view.findViewById(R.id.tv_marketPrice_couponDialog);
		TextView mTv_cancel_couponDialog = (TextView) view.findViewById(R.id.tv_cancel_couponDialog);
		TextView mTv_sure_couponDialog = (TextView) view.findViewById(R.id.tv_sure_couponDialog);

		// result must map onto GroupCouponVo with both the group-buying and user parts present;
		// malformed JSON throws from fromJson, and a missing part leaves a null that the setText
		// calls below dereference.
		GroupCouponVo groupCouponVo = new Gson().fromJson(result,GroupCouponVo.class);

		GroupCouponVo.GroupbuyingBean couponBean = groupCouponVo.getGroupbuying();
		GroupCouponVo.UsercBean userBean = groupCouponVo.getUserc();

		mTv_groupName_couponDialog.setText("团购名称："+couponBean.getGroupname());
		mTv_userName_couponDialog.setText("姓名："+userBean.getNickname());
		mTv_tell_couponDialog.setText("电话："+userBean.getMobile());
		mTv_groupPrice_couponDialog.setText("团购价："+couponBean.getGroupprice());
		mTv_marketPrice_couponDialog.setText("市场价"+couponBean.getRetailprice());


		// Cancel and confirm share one listener, so the caller tells them apart by the clicked
		// view's id.
		mTv_cancel_couponDialog.setOnClickListener(onClickListener);
		mTv_sure_couponDialog.setOnClickListener(onClickListener);
		final Dialog dialog = new Dialog(context, R.style.DialogTheme);
		// Neither the back key nor a tap outside closes the dialog, so the caller's listener must
		// dismiss it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		return dialog;
	}
}
