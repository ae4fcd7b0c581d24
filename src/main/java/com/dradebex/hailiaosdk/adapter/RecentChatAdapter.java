/*
 * Shows recent chats in a list view, one row per RecentChat held in the adapter's own list, with a
 * holder cached in each row's tag. A row shows the draft with a prefix when there is one, and the
 * last message otherwise; the unread badge is only shown or hidden.
 */
package com.dradebex.hailiaosdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradebex.hailiaosdk.MResource;
import com.dradebex.hailiaosdk.entity.RecentChat;
import com.dradebex.hailiaosdk.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class RecentChatAdapter extends BaseAdapter {
	/**
	 * Owned by the adapter and never replaced; setDatas copies into it rather than keeping the
	 * caller's list.
	 */
	private List<RecentChat> datas = new ArrayList<RecentChat>();

	/**
	 * Shared by every getView call and overwritten each time; only the tag on each row ties a
	 * holder to its row.
	 */
	private ViewhHolder viewHolder;
	private Context mContext;

	/**
	 * Clears and then copies, so later changes to the caller's list don't reach the adapter. A
	 * null argument throws from addAll. The view refreshes only after notifyDataSetChanged.
	 */
	public void setDatas(List<RecentChat> datas) {
		this.datas.clear();
		this.datas.addAll(datas);
	}

	private class ViewhHolder {
		TextView name;
		TextView lastUpdateTime;
		TextView content;
		TextView unreadCount;
	}

	public RecentChatAdapter(Context context) {
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecentChat recentChat = datas.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(MResource.getIdByName(mContext, "layout", "listviewitem_recent_msg"), null);
			viewHolder = new ViewhHolder();
			viewHolder.name = (TextView) convertView.findViewById(MResource.getIdByName(mContext, "id", "recentchat_tv_name"));
			viewHolder.content = (TextView) convertView.findViewById(MResource.getIdByName(mContext, "id", "recentchat_tv_content"));
			viewHolder.lastUpdateTime = (TextView) convertView.findViewById(MResource.getIdByName(mContext, "id", "recentchat_tv_lastUpdateTime"));
			viewHolder.unreadCount = (TextView) convertView.findViewById(MResource.getIdByName(mContext, "id", "recentchat_tv_unreadmsgcount"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewhHolder) convertView.getTag();
		}
		if (!TextUtils.isEmpty(recentChat.getScript())) {
			viewHolder.content.setText("[草稿]:" + recentChat.getScript());
		} else {
			viewHolder.content.setText(recentChat.getLastContent());
		}
		viewHolder.lastUpdateTime.setText(TimeUtil.CompareTime(recentChat.getLastUpdateTime()));
		viewHolder.name.setText(recentChat.getName());
		// Only the badge's visibility depends on the count; its text is left as the layout or an
		// earlier binding set it.
		if (recentChat.getUnReadCount() > 0) {
			viewHolder.unreadCount.setVisibility(View.VISIBLE);
		} else {
			viewHolder.unreadCount.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public RecentChat getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return datas.get(position).getId();
	}

}
