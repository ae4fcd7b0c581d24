/*
 * Lazily created singleton for the current account's contacts, stored through the MainApp
 * database. Reads filter the admin column against the signed-in phone. Saves, updates and deletes
 * pass the entity straight to the database object.
 */
package com.dradebex.hailiaosdk.dao;

import com.dradebex.hailiaosdk.MainApp;
import com.dradebex.hailiaosdk.entity.Contact;

import java.util.List;

public class ContactDao {
    private static ContactDao contactDao = null;

    public static ContactDao getInstance() {
        // The instance and the Contact table check are created together, only on the first call.
        if (contactDao == null) {
            contactDao = new ContactDao();
            MainApp.getInstance().getDb().checkTableExist(Contact.class);
        }

        return contactDao;
    }

    /**
     * 返回所有用户联系人
     *
     * @return List<Contact></>
     */
    public List<Contact> getUserContacts() {
        return MainApp.getInstance().getDb().findAllByWhere(Contact.class, " admin='" + MainApp.getInstance().getUserphone() + "'");
    }

    /**
     * 保存单条用户联系人信息
     *
     * @param contact
     * @return Contact
     */
    public Contact saveUserContact(Contact contact) {
        // Returns the same object that was passed in.
        MainApp.getInstance().getDb().saveBindId(contact);
        return contact;
    }

    public void updateUserContact(Contact contact) {
        MainApp.getInstance().getDb().update(contact);
    }

    /**
     * 删除单个用户联系人信息
     *
     * @param contact
     */
    public void deleteUserContact(Contact contact) {
        MainApp.getInstance().getDb().delete(contact);
    }

    public Contact getContactById(long contactId) {
        // Looks up by primary key only, without the admin filter used by the other reads.
        return MainApp.getInstance().getDb().findById(contactId, Contact.class);
    }

    /**
     * 根据联系人手机号返回联系人信息
     *
     * @param phone
     * @return Contact
     */
    public Contact getContactByPhone(String phone) {
        // The caller's phone is quote-escaped and the match is limited to the current account. If
        // several rows share the phone, the first one returned is used, and no match gives null.
        List<Contact> contacts = MainApp.getInstance().getDb().findAllByWhere(Contact.class, " phone='" + escapeSqlValue(phone) + "'  and admin='" + MainApp.getInstance().getUserphone() + "'");
        if (contacts == null || contacts.size() == 0)
            return null;
        return contacts.get(0);
    }

    /**
     * Doubles single quotes for use inside a quoted SQL literal; null passes through unchanged.
     */
    private static String escapeSqlValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
