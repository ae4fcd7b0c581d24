/*
 * Lists Bluetooth devices by name in a ListView, one row per device, from a list that setDatas
 * refills by copying the given devices.
 */
package com.dradebex.hailiaosdk.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradebex.hailiaosdk.MResource;

import java.util.ArrayList;
import java.util.List;

public class ConnectAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Holds the holder of the row bound last. getView reassigns it on every call, so its value
	 * means something only within a single getView.
	 */
	private ViewhHolder viewHolder;
	private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

	private class ViewhHolder {
		TextView textViewDeviceName;
	}
	/**
	 * Clears the adapter's own list and copies the new devices into it. The view is not redrawn
	 * until notifyDataSetChanged is called.
	 */
	public void setDatas(List<BluetoothDevice> newData) {
		devices.clear();
		devices.addAll(newData);
	}
	public ConnectAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public BluetoothDevice getItem(int position) {
		
		return devices.get(position);
	}

	/**
	 * The position doubles as the id, so ids do not follow a device when setDatas changes the
	 * order.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String deviceName = devices.get(position).getName();
		// Inflates the row and caches its name view in the tag only when no recycled row is given.
		// A recycled row reuses the holder from its tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					MResource.getIdByName(mContext, "layout",
							"listviewitem_connect"), null);
			viewHolder = new ViewhHolder();
			viewHolder.textViewDeviceName = (TextView) convertView
					.findViewById(MResource.getIdByName(mContext, "id",
							"connectitem_textview_device"));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewhHolder) convertView.getTag();
		}
		viewHolder.textViewDeviceName.setText(deviceName);

		return convertView;
	}

}
