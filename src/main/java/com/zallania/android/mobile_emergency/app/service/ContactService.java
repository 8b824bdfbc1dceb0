/*
 * Stores and reads Contact rows in the Contact table of the SQLite database that DBHelper
 * provides, with insert, update, delete, lookup, count and keyword search. Each data method
 * follows one pattern: lock on the shared helper, open the database, run one statement, turn
 * cursor rows into Contact objects where needed, then close the cursor and database in finally.
 * Exceptions are caught and dropped, so on failure callers get the method's starting value: 0,
 * null or an empty list. The names in columns must exist in the table for the find methods to
 * return anything.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.android.mobile_emergency.app.db.DBHelper;
import com.zallania.android.mobile_emergency.app.entity.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactService {

    /**
     * Static, so every ContactService instance shares one helper; each constructor call reassigns
     * it from DBHelper.getInstance, and it is also the lock object for all database access in this
     * class.
     */
    private static DBHelper mDBHelper = null;
    private Context mContext;
    /**
     * Projection used by the find methods; each name is read back through getColumnIndex, and a
     * name missing from the table makes the query throw, which the catch blocks swallow, leaving
     * the default result.
     */
    private String[] columns = new String[] {"contactId","contactName","contactShortNum","contactAddress","contactDepart","mybytes"};

    public ContactService(Context context) {
        mContext = context;
        mDBHelper = DBHelper.getInstance(mContext);
    }

    /**
     * add contact to contact table
     * @param contact
     * @return long row id, 0 on failure
     */
    public long insertContact(Contact contact) {
        long id = 0;

        // Holding the helper's monitor keeps calls one at a time, so a close() in one method
        // cannot run while another method is still using the same database object.
        synchronized (mDBHelper) {
            SQLiteDatabase MyDatabase = null;
            try {
                MyDatabase = mDBHelper.getWritableDatabase();
                ContentValues content = new ContentValues();

                content.put("contactName",contact.getContactName());
                content.put("contactShortNum",contact.getContactShortNum());
                content.put("contactAddress",contact.getContactAddress());
                content.put("contactDepart",contact.getContactDepart());
                content.put("mybytes",contact.getShortNumBytes());
                // SQLiteDatabase.insert returns the new rowid, or -1 when the insert fails inside
                // it; 0 comes back only if an exception escapes, for example a null contact
                // throwing at the first getter.
                id = MyDatabase.insert("Contact", null, content);
            } catch (Exception e) {
            } finally {
                if (MyDatabase != null) {
                    MyDatabase.close();
                }
            }
        }
        return id;
    }

    /**
     * delete All Contact
     */
    public void deleteAllContact() {
        synchronized (mDBHelper) {
            SQLiteDatabase MyDatabase = null;
            try {
                MyDatabase = mDBHelper.getWritableDatabase();
                // A null where clause removes every row in Contact.
                MyDatabase.delete("Contact", null, null);
            } catch (Exception e) {
            } finally {
                if (MyDatabase != null) {
                    MyDatabase.close();
                }
            }
        }
    }

    /**
     * delete contact by the short num
     * @param contactShortNum
     * @return long
     */
    public long deleteContactByShortNum(String contactShortNum) {
        long row = 0;
        synchronized (mDBHelper) {
            SQLiteDatabase MyDatabase = null;
            try {
                String deleteCondition = "contactShortNum = ?";
                String[] deleteArgs = {contactShortNum};
                MyDatabase = mDBHelper.getWritableDatabase();
                // Returns how many rows matched, so every row sharing that short number is
                // removed; no match or any exception gives 0.
                row = MyDatabase.delete("Contact", deleteCondition, deleteArgs);
            } catch (Exception e) {
            } finally {
                if (MyDatabase != null) {
                    MyDatabase.close();
                }
            }
            return row;
        }
    }

    /**
     * update the contact with the same short num
     * @param contact
     * @return long number of updated rows
     */
    public long updateContact(Contact contact) {
        long row = 0;
        synchronized (mDBHelper) {
            SQLiteDatabase MyDatabase = null;
            try {
                MyDatabase = mDBHelper.getWritableDatabase();
                ContentValues content = new ContentValues();

                content.put("contactName",contact.getContactName());
                content.put("contactShortNum",contact.getContactShortNum());
                content.put("contactAddress",contact.getContactAddress());
                content.put("contactDepart",contact.getContactDepart());
                content.put("mybytes",contact.getShortNumBytes());
                // The where argument is the contact's own short number, so every row with that
                // number is overwritten and the short number itself cannot be changed through this
                // method; a result of 0 means no row matched.
                String[] args = {contact.getContactShortNum()};
                row = MyDatabase.update("Contact", content, "contactShortNum = ?", args);
            } catch (Exception e) {
            } finally {
                if (MyDatabase != null) {
                    MyDatabase.close();
                }
            }
        }
        return row;
    }
    /**
     * find contact by contactName
     * @param contactName
     * @return Contact
     */
    public Contact findContactByName(String contactName) {
        Contact contact = null;
        synchronized (mDBHelper) {
            SQLiteDatabase MyDatabase = null;
            Cursor cur = null;
            try {
                MyDatabase = mDBHelper.getReadableDatabase();
                String selection = "contactName = ?";
                String[] args = new String[] { contactName };

                cur = MyDatabase.query("Contact", columns, selection, args, null, null, null);

                // Each matching row replaces contact, so with duplicate names the last row the
                // cursor yields is returned; no match leaves null.
                while (cur.moveToNext()) {
                    contact = new Contact();
                    contact.setContactId(cur.getInt(cur.getColumnIndex("contactId")));
                    contact.setContactName(cur.getString(cur.getColumnIndex("contactName")));
                    contact.setContactShortNum(cur.getString(cur.getColumnIndex("contactShortNum")));
                    contact.setContactAddress(cur.getString(cur.getColumnIndex("contactAddress")));
                    contact.setContactDepart(cur.getString(cur.getColumnIndex("contactDepart")));
                    contact.setShortNumBytes(cur.getBlob(cur.getColumnIndex("mybytes")));

                }

            } catch (Exception ex) {

            } finally {
                if (cur != null) {
                    cur.close();
                }
                if (MyDatabase != null) {
                    MyDatabase.close();
                }
            }
        }
        return contact;
    }

    /**
     * find contact by contactShortNum
     * @param contactShortNum
     * @return Contact
     */
    public Contact findContactByShortNum(String contactShortNum) {
        Contact contact = null;
        synchronized (mDBHelper) {
            SQLiteDatabase MyDatabase = null;
            Cursor cur = null;
            try {
                MyDatabase = mDBHelper.getReadableDatabase();
                String selection = "contactShortNum = ?";
                String[] args = new String[] { contactShortNum };

                cur = MyDatabase.query("Contact", columns, selection, args, null, null, null);

                // As in findContactByName, duplicate short numbers resolve to the last row and no
                // match returns null.
                while (cur.moveToNext()) {
                    contact = new Contact();
                    contact.setContactId(cur.getInt(cur.getColumnIndex("contactId")));
                    contact.setContactName(cur.getString(cur.getColumnIndex("contactName")));
                    contact.setContactShortNum(cur.getString(cur.getColumnIndex("contactShortNum")));
                    contact.setContactAddress(cur.getString(cur.getColumnIndex("contactAddress")));
                    contact.setContactDepart(cur.getString(cur.getColumnIndex("contactDepart")));
                    contact.setShortNumBytes(cur.getBlob(cur.getColumnIndex("mybytes")));

                }

            } catch (Exception ex) {

            } finally {
                if (cur != null) {
                    cur.close();
                }
                if (MyDatabase != null) {
                    MyDatabase.close();
                }
            }
        }
        return contact;
    }

    /**
     * find all Contact
     * @return List<Contact>
     */
    public List<Contact> findAllContacts() {
        List<Contact> list = new ArrayList<Contact>();
        synchronized (mDBHelper) {
            SQLiteDatabase MyDatabase = null;
            Cursor cur = null;
            try {
                MyDatabase = mDBHelper.getReadableDatabase();

                cur = MyDatabase.query("Contact", columns, null, null, null, null, null);

                // With no rows or after an exception, the empty list created above is returned, so
                // callers never get null here, unlike getContactFuzzy.
                if (cur != null && cur.getCount() > 0) {
                    // Sized to the row count so adding each contact does not grow the list.
                    list = new ArrayList<Contact>(cur.getCount());
                    Contact contact = null;
                    while (cur.moveToNext()) {
                        contact = new Contact();
                        contact.setContactId(cur.getInt(cur.getColumnIndex("contactId")));
                        contact.setContactName(cur.getString(cur.getColumnIndex("contactName")));
                        contact.setContactShortNum(cur.getString(cur.getColumnIndex("contactShortNum")));
                        contact.setContactAddress(cur.getString(cur.getColumnIndex("contactAddress")));
                        contact.setContactDepart(cur.getString(cur.getColumnIndex("contactDepart")));
                        contact.setShortNumBytes(cur.getBlob(cur.getColumnIndex("mybytes")));

                        list.add(contact);
                    }
                }
            } catch (Exception ex) {
            } finally {
                if (cur != null) {
                    cur.close();
                }
                if (MyDatabase != null) {
                    MyDatabase.close();
                }
            }
        }
        return list;
    }

    /**
     * get the contact count in contact db
     * @return long
     */
    public long getCount() {
        long count = 0;
        synchronized (mDBHelper) {
            SQLiteDatabase MyDatabase = null;
            Cursor cur = null;

            try {
                MyDatabase = mDBHelper.getReadableDatabase();
                // count(*) yields a single row whose first column holds the number of rows, read
                // as a long.
                cur = MyDatabase.query("Contact", new String[] { "count(*)" }, null, null, null, null, null);

                if (cur.moveToNext()) {
                    count = cur.getLong(0);
                }
            } catch (Exception ex) {

            } finally {
                if (cur != null) {
                    cur.close();
                }
                if (MyDatabase != null) {
                    MyDatabase.close();
                }
            }
        }
        return count;
    }

    /**
     * find contacts whose short num (for digit-only keywords) or name contains the keyword
     * @return list<contact>, null if nothing found
     */
    public List<Contact> getContactFuzzy(String keyword) {

        List<Contact> list = null;
        synchronized (mDBHelper) {
            SQLiteDatabase MyDatabase = null;
            Cursor cur = null;
            try {
                String sqlName = "select * from Contact where contactName like ?";
                String sqlNum = "select * from Contact where contactShortNum like ?";
                // The keyword is wrapped in % on both sides, so "12" becomes "%12%" and matches
                // any value containing 12; a null keyword becomes "%null%" but then throws at
                // matches(), so null is returned.
                String[] args = { "%" + keyword + "%" };
                MyDatabase = mDBHelper.getReadableDatabase();
                // Keywords made only of digits search contactShortNum, others search contactName;
                // because \d* also matches the empty string, "" searches short numbers with "%%",
                // which matches every non-null one.
                if(keyword.matches("\\d*")){
                    cur = MyDatabase.rawQuery(sqlNum, args);
                }else{
                    cur = MyDatabase.rawQuery(sqlName, args);
                }

                // Unlike findAllContacts, no rows or an exception returns null rather than an
                // empty list.
                if (cur != null && cur.getCount() > 0) {
                    list = new ArrayList<Contact>(cur.getCount());

                    Contact contact = null;
                    while (cur.moveToNext()) {
                        contact =new Contact();
                        contact.setContactId(cur.getInt(cur.getColumnIndex("contactId")));
                        contact.setContactName(cur.getString(cur.getColumnIndex("contactName")));
                        contact.setContactShortNum(cur.getString(cur.getColumnIndex("contactShortNum")));
                        contact.setContactAddress(cur.getString(cur.getColumnIndex("contactAddress")));
                        contact.setContactDepart(cur.getString(cur.getColumnIndex("contactDepart")));
                        contact.setShortNumBytes(cur.getBlob(cur.getColumnIndex("mybytes")));

                        list.add(contact);
                    }
                }
            } catch (Exception ex) {
            } finally {
                if (cur != null) {
                    cur.close();
                }
                if (MyDatabase != null) {
                    MyDatabase.close();
                }
            }
        }
        return list;
    }

    /**
     * delete contact by the id
     * @param contactId
     * @return long
     */
    public long deleteContactById(int contactId){
        long row = 0;
        synchronized (mDBHelper) {
            SQLiteDatabase MyDatabase = null;
            try {
                String deleteCondition = "contactId = ?";
                String[] deleteArgs = { String.valueOf(contactId) };
                MyDatabase = mDBHelper.getReadableDatabase();
                // Returns the number of rows removed, 0 when no row has that id.
                row = MyDatabase.delete("Contact", deleteCondition, deleteArgs);
            } catch (Exception e) {
            } finally {
                if (MyDatabase != null) {
                    MyDatabase.close();
                }
            }
        }
        return row;
    }
}
