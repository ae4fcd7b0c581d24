/*
 * Backs a list of contacts to import: each row shows a name and a phone number, and a letter
 * header appears on the first row of each sort-letter group. The contacts list drives getCount,
 * getItem, getItemId and getView. getSectionForPosition and getPositionForSection together decide
 * whether a row shows its header. updateListView swaps the list and redraws it. phoneNumberUtil
 * strips separators and a known dialing prefix, and idHasImported uses it to check a contact
 * against userContacts. Layouts and view ids are looked up by name through MResource at runtime.
 */
package com.dradebex.hailiaosdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dradebex.hailiaosdk.MResource;
import com.dradebex.hailiaosdk.entity.Contact;

import java.util.HashMap;
import java.util.List;

public class AddContactAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * Rows shown by the adapter; updateListView replaces this reference, and every position-based
	 * method indexes into it.
	 */
	private List<Contact> contacts	= null;
	private Context mContext		= null;
	private String searchingString;
	/**
	 * Contacts already held by the user; idHasImported compares against each phone number in this
	 * list.
	 */
	private List<Contact> userContacts;

	// 国家码前缀与国家编号的对应表
	private HashMap<String, String> codeCountry = new HashMap<String, String>();

	public AddContactAdapter(Context mContext, List<Contact> contacts,List<Contact> userContacts) {
		this.mContext = mContext;
		this.contacts = contacts;
		this.userContacts = userContacts;

		// Each dialing prefix is entered in both its 00 form and its + form under one constant
		// name, and China also gets a 086 form.
		codeCountry.put("00850", "CODE_NORTHKOREA");
		codeCountry.put("+850", "CODE_NORTHKOREA");
		codeCountry.put("0063", "CODE_PHILIPPINES");
		codeCountry.put("+63", "CODE_PHILIPPINES");
		codeCountry.put("0082", "CODE_KOREA");
		codeCountry.put("+82", "CODE_KOREA");
		codeCountry.put("00996", "CODE_KYRGYZSTAN");
		codeCountry.put("+996", "CODE_KYRGYZSTAN");
		codeCountry.put("00855", "CODE_KAMPUCHEA");
		codeCountry.put("+855", "CODE_KAMPUCHEA");
		codeCountry.put("00856", "CODE_LAOS");
		codeCountry.put("+856", "CODE_LAOS");
		codeCountry.put("00977", "CODE_NEPAL");
		codeCountry.put("+977", "CODE_NEPAL");
		codeCountry.put("0095", "CODE_BURMA");
		codeCountry.put("+95", "CODE_BURMA");
		codeCountry.put("00976", "CODE_MONGOLIA");
		codeCountry.put("+976", "CODE_MONGOLIA");
		codeCountry.put("00880", "CODE_BANGLADESH");
		codeCountry.put("+880", "CODE_BANGLADESH");
		codeCountry.put("0060", "CODE_MALAYSIA");
		codeCountry.put("+60", "CODE_MALAYSIA");
		codeCountry.put("0081", "CODE_JAPAN");
		codeCountry.put("+81", "CODE_JAPAN");
		codeCountry.put("0066", "CODE_THAILAND");
		codeCountry.put("+66", "CODE_THAILAND");
		codeCountry.put("0091", "CODE_INDIA");
		codeCountry.put("+91", "CODE_INDIA");
		codeCountry.put("0084", "CODE_VIETNAM");
		codeCountry.put("+84", "CODE_VIETNAM");
		codeCountry.put("0086", "CODE_CHINA");
		codeCountry.put("086", "CODE_CHINA");
		codeCountry.put("+86", "CODE_CHINA");
	}


	/**
	 * Only stores the string; getView reads it when it binds each row.
	 */
	public void setSearchingString(String str) {
		this.searchingString = str;
	}

	/**
	 * Normalizes this contact's number with phoneNumberUtil and compares it with each stored
	 * phone, which is used as it is. It stops at the first match and returns false for an empty
	 * list. Example: "+86 138-0013-8000" becomes "13800138000" and matches a stored "13800138000".
	 */
	public boolean idHasImported(Contact contact) {
		for (int i = 0; i < userContacts.size(); i++) {
			if (userContacts.get(i).getPhone().equals(phoneNumberUtil(contact,"phone")))
				return true;
		}
		return false;
	}


	public void updateListView(List<Contact> list) {
		this.contacts = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.contacts.size();
	}

	@Override
	public Contact getItem(int position) {
		return this.contacts.get(position);
	}

	/**
	 * The row id comes from the contact's own id, not from its position.
	 */
	public long getItemId(int position) {
		return this.contacts.get(position).getId();
	}

	/**
	 * Recycles convertView through a ViewHolder stored as its tag, so findViewById runs only when
	 * a row is first inflated.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		final Contact mContent = this.contacts.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(this.mContext).inflate(
					MResource.getIdByName(mContext, "layout", "listviewitem_import_contact"), null);
			viewHolder.tvTitle = (TextView) convertView.findViewById(MResource.getIdByName(mContext, "id", "importContact_title"));
			viewHolder.tvLetter = (TextView) convertView.findViewById(MResource.getIdByName(mContext, "id", "importContact_catalog"));
			viewHolder.tvNum = (TextView) convertView.findViewById(MResource.getIdByName(mContext, "id", "importContact_tv_number"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 根据position获取分类的首字母的char ascii值
        int section = getSectionForPosition(position);

        // 如果当前位置等于该分类首字母的char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            // Shown only on the first row of a letter group; later rows in the same group hide it
            // with GONE so they take no space.
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getSortLetter()+"");
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

		Contact mContact = getItem(position);

		viewHolder.tvTitle.setText(mContact.getName());

		String num = mContact.getPhone();
		viewHolder.tvNum.setText(num);

		if (!TextUtils.isEmpty(searchingString)) {
			num.indexOf(searchingString);
			mContact.getName().indexOf(searchingString);
		}
		return convertView;
	}

	/**
	 * Caches the three TextViews of one row so a recycled view can be bound again without looking
	 * them up.
	 */
	final static class ViewHolder {
		TextView tvTitle;
		TextView tvLetter;
		TextView tvNum;
	}

	/**
	 * Removes spaces and hyphens first. Only for results of 11 or more characters does it then try
	 * to drop a prefix, in this order: a bare 2-digit code, then 3 characters, then 4, then 5, and
	 * finally everything up to a ')'. Example: "0086 13800138000" becomes "008613800138000", which
	 * skips the 2- and 3-character branches and matches "0086", giving the code "0086" and the
	 * phone "13800138000".
	 */
	public String phoneNumberUtil(Contact con,String returntype){

		String phone = con.getPhone();
		// Stays empty whenever no prefix branch is taken, so a "code" request can return "".
		String countryCode = new String();

		phone = phone.replace(" ", "");
		phone = phone.replace("-","");

        // Shorter numbers skip prefix removal and come back with only spaces and hyphens removed;
        // "(021)12345678" is long enough to reach the ')' case and yields "12345678".
        if (phone.length() >= 11) {
			if (phone.startsWith("86") || phone.startsWith("63") || phone.startsWith("82")
					|| phone.startsWith("95")
					|| phone.startsWith("60") || phone.startsWith("81")
					|| phone.startsWith("66") || phone.startsWith("91")
					|| phone.startsWith("84")) {        // 不带前缀的两位国家码
				countryCode = phone.substring(0, 2);
				phone = phone.substring(2);
			} else if (phone.startsWith("+86") || phone.startsWith("+63")  || phone.startsWith("+82")
					|| phone.startsWith("+95")
					|| phone.startsWith("+60") || phone.startsWith("+81")
					|| phone.startsWith("+66") || phone.startsWith("+91")
					|| phone.startsWith("+84") || phone.startsWith("850")
					|| phone.startsWith("996") || phone.startsWith("855")
					|| phone.startsWith("856") || phone.startsWith("977")
					|| phone.startsWith("976") || phone.startsWith("880")) {
				countryCode = phone.substring(0, 3);
				phone = phone.substring(3);

			}else if(phone.startsWith("+850") || phone.startsWith("0850")	//解析+850和0850
					|| phone.startsWith("+996") || phone.startsWith("0996") //解析+996和0996
					|| phone.startsWith("+855") || phone.startsWith("0855")	//解析+855和0855
					|| phone.startsWith("+856") || phone.startsWith("0856")	//解析+856和0856
					|| phone.startsWith("+977") || phone.startsWith("0977")	//解析+977和0977
					|| phone.startsWith("+976") || phone.startsWith("0976")	//解析+976和0976
					|| phone.startsWith("+880") || phone.startsWith("0880")	//解析+880和0880
					|| phone.startsWith("0086") //解析0086
					|| phone.startsWith("0063")
					|| phone.startsWith("0082")
					|| phone.startsWith("0095")
					|| phone.startsWith("0060")
					|| phone.startsWith("0081")
					|| phone.startsWith("0066")
					|| phone.startsWith("0091")
					|| phone.startsWith("0084")
					){
				countryCode = phone.substring(0, 4);
				phone = phone.substring(4);
			}else if (phone.startsWith("00850") || phone.startsWith("00996")	//解析00850和00996
					|| phone.startsWith("00855") || phone.startsWith("00856")	//解析00855和00856
					|| phone.startsWith("00977") || phone.startsWith("00976") //解析00977和00976
					|| phone.startsWith("00880")){		//解析00880
				countryCode = phone.substring(0, 5);
				phone = phone.substring(5);
			}else if(phone.contains(")"))
				// 去掉括号及其之前的部分
				phone = phone.substring( phone.indexOf(')')+1 );

		}

		// Any returntype other than "code" returns the remaining number.
		if(returntype.equals("code")){
			return countryCode;
		}
		else
			return phone;
	}
	
	// pos 获取分类首字母的char ascii值，点击侧边时返回该方法
	public int getSectionForPosition(int position) {
		// Returns the character code of the first sort letter without changing its case, so 'A'
		// gives 65. An empty sort letter makes charAt(0) throw.
		return contacts.get(position).getSortLetter().charAt(0);
	}

	/**
	 * Scans from the top and returns the first index whose uppercased first sort character equals
	 * the section, or -1 if none does. getView compares this index with the row position to decide
	 * whether to show the header.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = contacts.get(i).getSortLetter();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section array is provided; only the position and section lookups above are
		// implemented.
		return null;
	}
}
