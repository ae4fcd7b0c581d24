/*
 * Feeds a contact list view from a list of Contact objects, reusing row views through a ViewHolder
 * kept in each row's tag and finding layouts, ids, colors and dimensions by name through
 * MResource. Rows are grouped under a letter header. getView pairs getSectionForPosition with
 * getPositionForSection so the header shows only on the first row of its letter. When
 * searchingString is set, the matching parts of name and phone are colored. When it is empty, row
 * 0 is drawn as a fixed group entry instead of its contact. setSearchingString does not refresh
 * the view, so call it before the list is redrawn.
 */
package com.dradebex.hailiaosdk.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dradebex.hailiaosdk.MResource;
import com.dradebex.hailiaosdk.MainApp;
import com.dradebex.hailiaosdk.entity.Contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MainContactAdapter extends BaseAdapter implements SectionIndexer, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Never null after construction, because setList swaps a null argument for an empty list;
	 * getCount then returns 0.
	 */
	private List<Contact> list = null;
	private Context mContext;

	public void setSearchingString(String searchingString) {
		this.searchingString = searchingString;
	}

	/**
	 * Null or empty means no search: row 0 becomes the fixed entry and every phone number stays
	 * hidden.
	 */
	private String searchingString;

	public MainContactAdapter(Context mContext, List<Contact> list) {
		this.mContext = mContext;
		setList(list);
	}

	private void setList(List<Contact> list) {
		this.list = list == null ? new ArrayList<Contact>() : list;
	}

	public void updateListView(List<Contact> list) {
		setList(list);
		notifyDataSetChanged();
	}

	/**
	 * Changes only the backing list; the view shows it after notifyDataSetChanged or
	 * updateListView.
	 */
	public void removeItem(int position) {
		list.remove(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Contact getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final Contact mContent = list.get(position);
		// Only a new row is inflated and looked up; a recycled row brings its holder in its tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(MResource.getIdByName(mContext, "layout", "listviewitem_main_contact"), null);
			viewHolder.tvTitle = (TextView) view.findViewById(MResource.getIdByName(mContext, "id", "maincontact_title"));
			viewHolder.tvLetter = (TextView) view.findViewById(MResource.getIdByName(mContext, "id", "maincontact_catalog"));
			viewHolder.tvNum = (TextView) view.findViewById(MResource.getIdByName(mContext, "id", "maincontact_tv_number"));
			viewHolder.ivIcon = (ImageView) view.findViewById(MResource.getIdByName(mContext, "id", "maincontact_iv_listview_icon"));
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		int section = getSectionForPosition(position);

		// Both branches set the visibility of the icon, letter and number views and the title's
		// left padding, because a recycled row still carries whatever the previous row set.
		if (TextUtils.isEmpty(searchingString) && position == 0) {
			viewHolder.ivIcon.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setVisibility(View.GONE);
			viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(MResource.getIdByName(mContext, "color", "black")));
			viewHolder.tvNum.setVisibility(View.GONE);
			viewHolder.tvTitle.setPadding(mContext.getResources().getDimensionPixelSize(MResource.getIdByName(mContext, "dimen", "title_padding_in_012")), viewHolder.tvTitle.getPaddingTop(), viewHolder.tvTitle.getPaddingRight(), viewHolder.tvTitle.getPaddingBottom());
			viewHolder.tvTitle.setText("示例小组");
		} else {
			viewHolder.tvTitle.setPadding(mContext.getResources().getDimensionPixelSize(MResource.getIdByName(mContext, "dimen", "margin_left_item")), viewHolder.tvTitle.getPaddingTop(), viewHolder.tvTitle.getPaddingRight(), viewHolder.tvTitle.getPaddingBottom());
			// Example with sort letters A, A, B: row 1 has section 'A' (65), and
			// getPositionForSection(65) returns 0, not 1, so its header is hidden; row 2 gets 2
			// back and shows "B".
			if (position == getPositionForSection(section)) {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(mContent.getSortLetter());
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}

			viewHolder.ivIcon.setVisibility(View.GONE);
			Contact contact = getItem(position);
			viewHolder.tvTitle.setText(contact.getName());
			viewHolder.tvNum.setText(contact.getPhone());
			// indexOf finds only the first match, and the span covers searchingString's length
			// from there: for phone 13800138000 and search 138, only characters 0 to 3 are
			// colored. A phone without the text hides the number view, while a name without it
			// keeps the plain text set above.
			if (!TextUtils.isEmpty(searchingString)) {
				int phoneposition = contact.getPhone().indexOf(searchingString);
				if (phoneposition != -1) {
					SpannableStringBuilder builder = new SpannableStringBuilder(contact.getPhone());
					// 设置字体颜色
					ForegroundColorSpan redSpan = new ForegroundColorSpan(MainApp.getInstance().getResources().getColor(MResource.getIdByName(mContext, "color", "qxin_yellow")));
					builder.setSpan(redSpan, phoneposition, phoneposition + searchingString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					viewHolder.tvNum.setText(builder);
					viewHolder.tvNum.setVisibility(View.VISIBLE);
				} else {
					viewHolder.tvNum.setVisibility(View.GONE);
				}
				int nameposition = contact.getName().indexOf(searchingString);
				if (nameposition != -1) {
					SpannableStringBuilder builder = new SpannableStringBuilder(contact.getName());
					// 设置字体颜色
					ForegroundColorSpan redSpan = new ForegroundColorSpan(MainApp.getInstance().getResources().getColor(MResource.getIdByName(mContext, "color", "qxin_yellow")));
					builder.setSpan(redSpan, nameposition, nameposition + searchingString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					viewHolder.tvTitle.setText(builder);
				}
			} else {
				viewHolder.tvNum.setVisibility(View.GONE);
			}
		}
		return view;

	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		ImageView ivIcon;
		TextView tvNum;
	}

	/**
	 * The section is the char code of the first sort-letter character, so an empty sort letter
	 * throws here.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetter().charAt(0);
	}

	/**
	 * Linear scan for the first row whose uppercased first sort-letter character equals section;
	 * returns -1 when none does.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetter();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Trims, takes the first character and uppercases it, then returns it if it is A to Z and "#"
	 * otherwise: " bob" gives "B", "3com" gives "#". An empty or all-space string throws from
	 * substring.
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
