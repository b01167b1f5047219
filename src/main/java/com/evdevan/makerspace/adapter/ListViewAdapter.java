/*
 * Lists printer entries in a ListView, each described by a map from the key constants below to
 * values, and forwards taps on a row's button to OnClickConnectLisener with the row position.
 * getView reuses recycled rows through a ViewHolder kept in the view tag. On each call it rebinds
 * the icon, title, info text, button label and enabled state from the map.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevan.makerspace.R;

import java.util.List;
import java.util.Map;

public class ListViewAdapter extends BaseAdapter {
	
	private List<Map<String, Object>> lists;
	private Context context ;
	private OnClickConnectLisener lisener;

	/**
	 * The button is enabled only when the BT_ENABLE value equals ENABLE; any other string disables
	 * it.
	 */
	public static final String ENABLE="enable";
	public static final String DISABLE="disable";

	/**
	 * The IMG value must be an Integer drawable id and the other values Strings; a missing
	 * BT_ENABLE entry throws NullPointerException in getView.
	 */
	public static final String TITEL="titel";
	public static final String INFO="tvInfo";
	public static final String STATUS="status";
	public static final String IMG="img";
	public static final String BT_ENABLE="btenable";
	public interface OnClickConnectLisener{
		void onConnect(int position);
	}
	
	public ListViewAdapter(Context context, List<Map<String, Object>> lists,OnClickConnectLisener lisener) {
		this.lists=lists;
		this.context=context;
		this.lisener=lisener;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	/**
	 * Returns null for every position, so callers read rows from their own list.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder=new ViewHolder();
			convertView = View.inflate(context, R.layout.item_printer, null);
			viewHolder.ivOperationItem=(ImageView) convertView.findViewById(R.id.ivOperationItem);
			viewHolder.tvOperationItem=(TextView) convertView.findViewById(R.id.tvOperationItem);
			viewHolder.tvInfo=(TextView) convertView.findViewById(R.id.tvInfo);
			viewHolder.btTestConnect=(Button) convertView.findViewById(R.id.btTestConnect);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		Map<String, Object> map=lists.get(position);
		viewHolder.ivOperationItem.setBackgroundResource((Integer)map.get(IMG));
		viewHolder.tvOperationItem.setText((String)map.get(TITEL));
		viewHolder.tvInfo.setText((String)map.get(INFO));
		viewHolder.btTestConnect.setText((String)map.get(STATUS));
		if(((String)map.get(BT_ENABLE)).equals(ENABLE)){
			viewHolder.btTestConnect.setEnabled(true);
		}else {
			viewHolder.btTestConnect.setEnabled(false);
		}

		// A new listener is created on each bind so that it captures this call's position, and a
		// recycled row reports its current position.
		viewHolder.btTestConnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lisener.onConnect(position);
			}
		});
		return convertView;
	}



	private final  class ViewHolder {
		public ImageView ivOperationItem;
		public TextView tvOperationItem;
		public TextView tvInfo;
		public Button btTestConnect;
	}
}
