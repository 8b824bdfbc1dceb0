/*
 * Keeps one XML blob per account in the DisasterData SQLite table, opened through DBHelper. Each
 * method locks the helper, opens the database, runs one statement and closes it in a finally
 * block, so calls can come in any order. Exceptions are swallowed. The write methods then return 0
 * and findDisaster returns null, which are also the results for no matching rows.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.db.DBHelper;

public class DisasterDataBase {
    private Context mContext = null;
    /**
     * Serves as the monitor for every method, so calls that lock the same helper object run their
     * open, statement and close one at a time.
     */
    private DBHelper mDbHelper = null;

    public DisasterDataBase(Context context) {
        this.mContext = context;
        this.mDbHelper = DBHelper.getInstance(context);
    }

    /**
     * Projection for findDisaster; the same two names are the ContentValues keys in insertData and
     * updateDisaster.
     */
    private String[] columns = new String[]{"account", "disasterXml"};

    /**
     * With a null where clause, delete removes every row and returns how many it removed.
     */
    public long deleteAll() {
        Log.i("lujingang", "disasterDatabse deleteAll ");
        synchronized (mDbHelper) {
            SQLiteDatabase database = null;
            try {
                database = this.mDbHelper.getWritableDatabase();
                return database.delete("DisasterData", null, null);
            } catch (Exception e) {
            } finally {
                if (database != null) {
                    database.close();
                }
            }
            return 0L;
        }
    }

    /**
     * Matches the account exactly as given, without trimming; no row count is reported and errors
     * are ignored.
     */
    public void deleteOne(String account) {
        Log.i("lujingang", "disasterDatabse deleteOne account=" + account);
        synchronized (mDbHelper) {
            SQLiteDatabase database = null;
            try {
                database = this.mDbHelper.getWritableDatabase();
                database.delete("DisasterData", "account = ?", new String[]{account});
                return;
            } catch (Exception e) {
            } finally {
                if (database != null) {
                    database.close();
                }
            }
        }
    }

    /**
     * Returns the new row ID, or -1 when SQLiteDatabase.insert fails without throwing; 0 comes
     * back if something throws, such as trim on a null account.
     */
    public long insertData(String account, byte[] disasterXml) {
        synchronized (mDbHelper) {
            SQLiteDatabase database = null;
            try {
                database = this.mDbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                // Stored trimmed, so " acc1 " is saved as "acc1".
                values.put("account", account.trim());
                values.put("disasterXml", disasterXml);
                long l = database.insert("DisasterData", null, values);
                Log.i("lujingang", "insertData account=" + account);
                return l;
            } catch (Exception e) {
            } finally {
                if (database != null) {
                    database.close();
                }
            }
            return 0L;
        }
    }

    /**
     * Returns the blob for the trimmed account, or null when nothing matches, account is null or
     * the query throws.
     */
    public byte[] findDisaster(String account) {
        Log.i("lujingang", "findDisaster account=" + account);
        synchronized (mDbHelper) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            byte[] disasterXml = null;
            try {
                database = this.mDbHelper.getReadableDatabase();
                cursor = database.query("DisasterData", columns, "account= ? ", new String[]{account.trim()}, null, null, null);
                Log.i("lujingang", "findDisaster cursor.size=" + cursor.getColumnCount());

                while (cursor.moveToNext()) {
                    String s = cursor.getString(cursor.getColumnIndex("account"));
                    // The query and this check both use the trimmed account, matching how
                    // insertData stores it. If
                    // several rows match, the last one wins.
                    if (s.equals(account.trim())) {
                        disasterXml = cursor.getBlob(cursor.getColumnIndex("disasterXml"));
                    }
                    Log.i("lujingang", "findDisaster datebaseAccount=" + s);
                }
                // The finally block still runs after this return and closes the cursor before the
                // database.
                return disasterXml;
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
            }
            return disasterXml;
        }
    }

    /**
     * Replaces both columns on rows whose account equals the argument untrimmed, and returns the
     * number of rows changed.
     */
    public long updateDisaster(byte[] disasterXml, String account) {
        synchronized (mDbHelper) {
            SQLiteDatabase database = null;
            try {
                Log.i("lujingang", "updateDisaster account=" + account);
                database = this.mDbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("account", account);
                values.put("disasterXml", disasterXml);
                return database.update("DisasterData", values, "account = ?", new String[]{account});
            } catch (Exception e) {
            } finally {
                if (database != null) {
                    database.close();
                }
            }
            return 0L;
        }
    }
}
