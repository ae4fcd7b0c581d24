/*
 * Pairs each supported country with a display name, an international dialing prefix and a
 * one-character id, and offers three lookups back to the constant. getFromNameValue matches the
 * constant's name, getFromCodeValue the dialing prefix, and getFromIdValue a number equal to the
 * id read as a hexadecimal digit. Each lookup returns null when nothing matches.
 */
package com.dradebex.hailiaosdk.constant;

// countryCode：国家区号
public enum CountryCodeType {

	// countryNameValue
	CODE_CHINA("中国", "0086", "0"),
	CODE_NORTHKOREA("朝鲜", "00850", "1"),
	CODE_PHILIPPINES("菲律宾", "0063", "2"),
	CODE_KOREA("韩国", "0082", "3"),
	CODE_KYRGYZSTAN("吉尔吉斯坦", "00996", "4"),
	CODE_KAMPUCHEA("柬埔寨", "00855", "5"),
	CODE_LAOS("老挝", "00856", "6"),
	CODE_NEPAL("尼泊尔", "00977", "7"),
	CODE_BURMA("缅甸", "0095", "8"),
	CODE_MONGOLIA("蒙古", "00976", "9"),
	CODE_BANGLADESH("孟加拉", "00880", "A"),
	CODE_MALAYSIA("马来西亚", "0060", "B"),
	CODE_THAILAND("泰国", "0066", "C"),
	CODE_VIETNAM("越南", "0084", "D"),
	CODE_JAPAN("日本", "0081", "E"),
	CODE_INDIA("印度", "0091", "F");

	private String _nameValue;
	private String _codeValue;
	/**
	 * Single characters "0"–"9" then "A"–"F", so each is one hexadecimal digit, unique across the
	 * sixteen constants.
	 */
	private String _idValue;

	/**
	 * The constructor only stores the three strings. None of the lookups below iterates values(),
	 * so a new constant needs a branch added by hand in each of them.
	 */
	private CountryCodeType(String pValue, String pCode, String pId) {
		_nameValue = pValue;
		_codeValue = pCode;
		_idValue = pId;
	}

	public String nameValue() {
		return _nameValue;
	}

	public String codeValue() {
		return _codeValue;
	}

	public String idValue() {
		return _idValue;
	}

	/**
	 * Compares against toString(), which for this enum is the constant name. So "CODE_JAPAN"
	 * returns CODE_JAPAN, while the display name or the dialing prefix returns null. Null input
	 * returns null before any comparison.
	 */
	public static CountryCodeType getFromNameValue(String pValue) {
		if (pValue == null)
			return null;
		else if (pValue.equals(CODE_CHINA.toString())) {
			return CODE_CHINA;
		} else if (pValue.equals(CODE_NORTHKOREA.toString())) {
			return CODE_NORTHKOREA;
		} else if (pValue.equals(CODE_PHILIPPINES.toString())) {
			return CODE_PHILIPPINES;
		} else if (pValue.equals(CODE_KOREA.toString())) {
			return CODE_KOREA;
		} else if (pValue.equals(CODE_KYRGYZSTAN.toString())) {
			return CODE_KYRGYZSTAN;
		} else if (pValue.equals(CODE_KAMPUCHEA.toString())) {
			return CODE_KAMPUCHEA;
		} else if (pValue.equals(CODE_LAOS.toString())) {
			return CODE_LAOS;
		} else if (pValue.equals(CODE_NEPAL.toString())) {
			return CODE_NEPAL;
		} else if (pValue.equals(CODE_BURMA.toString())) {
			return CODE_BURMA;
		} else if (pValue.equals(CODE_MONGOLIA.toString())) {
			return CODE_MONGOLIA;
		} else if (pValue.equals(CODE_BANGLADESH.toString())) {
			return CODE_BANGLADESH;
		} else if (pValue.equals(CODE_MALAYSIA.toString())) {
			return CODE_MALAYSIA;
		} else if (pValue.equals(CODE_JAPAN.toString())) {
			return CODE_JAPAN;
		} else if (pValue.equals(CODE_THAILAND.toString())) {
			return CODE_THAILAND;
		} else if (pValue.equals(CODE_VIETNAM.toString())) {
			return CODE_VIETNAM;
		} else if (pValue.equals(CODE_INDIA.toString())) {
			return CODE_INDIA;
		} else {
			return null;
		}
	}
	
	/**
	 * pValue must be non-null, since the first step calls equals on it. Matching is exact, so the
	 * prefix needs its leading zeros: "0086" returns CODE_CHINA, while "86" returns null.
	 */
	public static CountryCodeType getFromCodeValue(String pValue) {
		if (pValue.equals("0086")) {
			return CODE_CHINA;
		} else if (pValue.equals("00850")) {
			return CODE_NORTHKOREA;
		} else if (pValue.equals("0063")) {
			return CODE_PHILIPPINES;
		} else if (pValue.equals("0082")) {
			return CODE_KOREA;
		} else if (pValue.equals("00996")) {
			return CODE_KYRGYZSTAN;
		} else if (pValue.equals("00855")) {
			return CODE_KAMPUCHEA;
		} else if (pValue.equals("00856")) {
			return CODE_LAOS;
		} else if (pValue.equals("00977")) {
			return CODE_NEPAL;
		} else if (pValue.equals("0095")) {
			return CODE_BURMA;
		} else if (pValue.equals("00880")) {
			return CODE_BANGLADESH;
		} else if (pValue.equals("00976")) {
			return CODE_MONGOLIA;
		} else if (pValue.equals("0060")) {
			return CODE_MALAYSIA;
		} else if (pValue.equals("0081")) {
			return CODE_JAPAN;
		} else if (pValue.equals("0066")) {
			return CODE_THAILAND;
		} else if (pValue.equals("0084")) {
			return CODE_VIETNAM;
		} else if (pValue.equals("0091")) {
			return CODE_INDIA;
		} else {
			return null;
		}
	}

	/**
	 * The int is the idValue digit read in base 16. For example, Integer.parseInt("A", 16) gives
	 * 10, which returns CODE_BANGLADESH, whose idValue is "A". Values below 0 or above 15 return
	 * null.
	 */
	public static CountryCodeType getFromIdValue(int pValue) {
		if (pValue == 0) {
			return CODE_CHINA;
		} else if (pValue == 1) {
			return CODE_NORTHKOREA;
		} else if (pValue == 2) {
			return CODE_PHILIPPINES;
		} else if (pValue == 3) {
			return CODE_KOREA;
		} else if (pValue == 4) {
			return CODE_KYRGYZSTAN;
		} else if (pValue == 5) {
			return CODE_KAMPUCHEA;
		} else if (pValue == 6) {
			return CODE_LAOS;
		} else if (pValue == 7) {
			return CODE_NEPAL;
		} else if (pValue == 8) {
			return CODE_BURMA;
		} else if (pValue == 9) {
			return CODE_MONGOLIA;
		} else if (pValue == 10) {
			return CODE_BANGLADESH;
		} else if (pValue == 11) {
			return CODE_MALAYSIA;
		} else if (pValue == 12) {
			return CODE_THAILAND;
		} else if (pValue == 13) {
			return CODE_VIETNAM;
		} else if (pValue == 14) {
			return CODE_JAPAN;
		} else if (pValue == 15) {
			return CODE_INDIA;
		} else {
			return null;
		}
	}
}
