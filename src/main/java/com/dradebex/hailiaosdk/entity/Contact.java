/*
 * Holds one contact row for the afinal SQLite mapping, keyed by id and tagged by admin with the
 * logged-in phone it belongs to. Besides plain accessors it derives the index letter that groups
 * contacts in the list, and gives the shared system contact a letter of its own.
 */
package com.dradebex.hailiaosdk.entity;

import java.io.Serializable;

import com.dradebex.hailiaosdk.MainApp;
import com.dradebex.hailiaosdk.util.CharacterParser;
import net.tsz.afinal.annotation.sqlite.Id;

/**
 * 联系人 of the logged-in phone (admin).
 */
public class Contact implements Serializable {

    @Id
    private long id;

    /**
     * 名称
     */
    private String name;

    /**
     * 号码
     */
    private String phone;

    /**
     * CountryCodeType name
     */
    private String countryCode;

    /**
     * 表名标识
     */
    private String admin;

    /**
     * 陌生人
     */
    private boolean strange;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public void setStrange(boolean strange) {
        this.strange = strange;
    }

    /**
     * 排序字母: "@" for the system contact, which sorts first; else the upper-case first letter of
     * the name's pinyin, else "#".
     */
    public String getSortLetter() {
        // This is an identity check, so only the very instance held by MainApp gets "@". An equal
        // copy, such as one read back from the database or deserialized, goes through the pinyin
        // rule instead.
        if (this == MainApp.getInstance().sysContact) {
            return "@";
        }
        String pinyin = name == null ? "" : CharacterParser.getInstance().getSelling(name);
        String letter = pinyin.length() == 0 ? "#" : pinyin.substring(0, 1).toUpperCase();
        // Examples: "张三" becomes "Z". "123" gives "1", which fails the pattern, so the result is
        // "#". A null or empty name also gives "#".
        return letter.matches("[A-Z]") ? letter : "#";
    }
}
