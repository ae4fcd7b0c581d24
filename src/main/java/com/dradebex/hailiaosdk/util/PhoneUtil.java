package com.dradebex.hailiaosdk.util;

import android.text.TextUtils;

import com.dradebex.hailiaosdk.entity.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtil {
	public static ArrayList<Contact> search(String search,List<Contact> contacts){
		ArrayList<Contact> list = new ArrayList<Contact>();
		// A search starting with 0, 1 or + is treated as a number and matched against phone or
		// name. Contacts with a null phone or name are skipped.
		if (search.startsWith("0") || search.startsWith("1") || search.startsWith("+")){
			for(Contact person : contacts){
				if(person.getPhone()==null||person.getName()==null){
					continue;
				}
				if ((person.getPhone().contains(search) || person.getName().contains(search))) {
					list.add(person);
				}
			}

		}else {
			try {
				int gbkByteCount = search.getBytes("GBK").length;
				// When every character takes two GBK bytes (for example all Chinese), the name is
				// matched as a plain substring and null names are skipped. Otherwise the search is
				// converted by CharacterParser and matched through contains(). Any exception ends
				// the search and returns whatever was found so far.
				if (gbkByteCount == search.length() * 2) {
					for(Contact person : contacts){
						if(person.getName()!=null&&person.getName().contains(search)){
							list.add(person);
						}
					}
				}else {
					String result = CharacterParser.getInstance().getSelling(search);
					for(Contact person : contacts){
						if(contains(person,result)){
							list.add(person);
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return list;
	}


	/**
	 * A search under 6 characters is first tried as a prefix of the name's initials. Otherwise, or
	 * if that fails, the search is looked for as plain text in the name's full spelling.
	 */
	public static boolean contains(Contact person, String search) {
		if (TextUtils.isEmpty(person.getName())||TextUtils.isEmpty(search)) {
			return false;
		}
		boolean result = false;
		if (search.length() < 6) {
			String simple = UnicodeGBK2Alpha.getSimpleCharsOfString(person.getName());
			String simplePattern = "^" + Pattern.quote(search);
			Pattern p = Pattern.compile(simplePattern, Pattern.CASE_INSENSITIVE);

			Matcher m = p.matcher(simple);
			result = m.find();
		}
		if (!result) {
			String matchName = CharacterParser.getInstance().getSelling(person.getName());
			Pattern p = Pattern.compile(Pattern.quote(search), Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(matchName);
			result = m.find();
		}
		return result;
	}
}
