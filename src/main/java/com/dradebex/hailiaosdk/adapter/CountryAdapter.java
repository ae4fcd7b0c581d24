/*
 * Shows a list of country names as plain text rows, reusing recycled rows through a ViewHolder
 * stored in each row's tag.
 */
package com.dradebex.hailiaosdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradebex.hailiaosdk.R;
import com.dradebex.hailiaosdk.util.DebugLogs;

import java.util.ArrayList;
import java.util.List;

/**
 * 国家列表 ListView 的适配器
 */
public class CountryAdapter extends BaseAdapter {

	private List<String> datas = new ArrayList<String>();

	private LayoutInflater mInflater;
	private Context myContext;

	public CountryAdapter(Context mContext) {
		myContext = mContext;
		mInflater = LayoutInflater.from(myContext);
	}

	/**
	 * Keeps the caller's list object itself rather than a copy. Changes the caller makes to that
	 * list therefore appear here after notifyDataSetChanged.
	 */
	public CountryAdapter(Context mContext, List<String> result) {
		this(mContext);
		datas = result;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	/**
	 * Logs the position through DebugLogs on each lookup, including every getView call.
	 */
	@Override
	public String getItem(int position) {
		DebugLogs.d("position:" + position);
		return datas.get(position);
	}

	/**
	 * Every row reports id 0, so the ids do not tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	public static class ViewHolder {
		TextView tvCountry;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		String country =  getItem(position);
		if (null == convertView) {
			holder = new ViewHolder();
			// Uses compile-time R resources directly for the row layout and its text view.
			convertView = mInflater.inflate(R.layout.listview_item_register_country,
					null);
			holder.tvCountry = (TextView) convertView
					.findViewById(R.id.register_tv_country);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		holder.tvCountry.setText(country);

		return convertView;
	}

}
