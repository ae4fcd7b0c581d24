package com.dradebex.hailiaosdk.util;

import com.dradebex.hailiaosdk.entity.Contact;

import java.util.Comparator;

public class PinyinComparator implements Comparator<Contact> {

	@Override
	public int compare(Contact o1, Contact o2) {
		// "@" sorts before everything and "#" after everything; other values compare by sort
		// letter. Equal sort letters, such as two "#", compare as equal.
		if (o1.getSortLetter().equals(o2.getSortLetter())) {
			return 0;
		} else if (o1.getSortLetter().equals("@") || o2.getSortLetter().equals("#")) {
			return -1;
		} else if (o1.getSortLetter().equals("#") || o2.getSortLetter().equals("@")) {
			return 1;
		} else {
			return o1.getSortLetter().compareTo(o2.getSortLetter());
		}
	}

}
