package com.zallania.android.mobile_emergency.app.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.db.DBHelper;
import com.zallania.android.mobile_emergency.app.db.MySendTipDraftDao;
import com.zallania.android.mobile_emergency.app.db.OrganizationSpecialNoticeListDB;
import com.zallania.android.mobile_emergency.app.entity.NoticeReceiver;
import com.zallania.jalsatec.entity.TipDraft;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The app's database DB_Linku_I_Jalsatec (DBHelper) on Robolectric's SQLite, and the organisation's special notice groups in it. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@After
	public void tearDown() {
		BusinessLoginActivity.shorNum = 0;
	}

	@Test
	public void databaseOfVersion13IsUpgradedKeepingItsMessages() {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("DB_Linku_I_Jalsatec"), null);
		old.execSQL("CREATE TABLE message (id INTEGER PRIMARY KEY AUTOINCREMENT,account TEXT,messageid INTEGER,messagecontent TEXT)");
		old.execSQL("INSERT INTO message(account, messageid, messagecontent) VALUES (?, ?, ?)", new Object[] { "olga", 7, "hello" });
		old.setVersion(13);
		old.close();

		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		assertEquals(14, db.getVersion());
		Cursor c = db.rawQuery("SELECT messagecontent, check_in_id, check_in_json_data FROM message WHERE messageid = ?", new String[] { "7" });
		assertTrue(c.moveToFirst());
		assertEquals("hello", c.getString(0));
		assertTrue(c.isNull(1));
		c.close();
		db.close();
	}

	@Test
	public void databaseOfVersion4IsUpgradedKeepingItsMessages() {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("DB_Linku_I_Jalsatec"), null);
		old.execSQL("CREATE TABLE message (id INTEGER PRIMARY KEY AUTOINCREMENT,account TEXT,messageid INTEGER,messagecontent TEXT)");
		old.execSQL("INSERT INTO message(account, messageid, messagecontent) VALUES (?, ?, ?)", new Object[] { "olga", 7, "hello" });
		old.setVersion(4);
		old.close();

		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		assertEquals(14, db.getVersion());
		Cursor c = db.rawQuery("SELECT messagecontent, sendType FROM message WHERE messageid = ?", new String[] { "7" });
		assertTrue(c.moveToFirst());
		assertEquals("hello", c.getString(0));
		c.close();
		db.close();
	}

	@Test
	public void savingOneTipDraftKeepsTheGroupsOtherDrafts() {
		MySendTipDraftDao dao = new MySendTipDraftDao(RuntimeEnvironment.getApplication());
		dao.insertData("olga", new byte[] { 1 }, null, "incident", "5", false);
		dao.insertData("olga", new byte[] { 2 }, null, "repair", "5", false);
		dao.update("olga", new byte[] { 3 }, null, "incident", "5", true);

		Map<String, TipDraft> drafts = dao.findAllDraft("olga", "5");
		assertEquals(2, drafts.size());
		assertEquals(3, drafts.get("incident").getData()[0]);
		assertEquals(2, drafts.get("repair").getData()[0]);
	}

	@Test
	public void specialNoticeGroupsAreKeptPerOrganisationLogin() {
		Context context = RuntimeEnvironment.getApplication();
		OrganizationSpecialNoticeListDB db = new OrganizationSpecialNoticeListDB(context);
		BusinessLoginActivity.shorNum = 1002001L;
		db.insertNotice(group(41, "Front office"));
		db.insertNotice(group(42, "Nurses"));
		BusinessLoginActivity.shorNum = 1002002L;
		db.insertNotice(group(43, "Kitchen"));

		BusinessLoginActivity.shorNum = 1002001L;
		Map<String, NoticeReceiver> mine = db.findAllNoticeGroup();
		assertEquals(2, mine.size());
		assertEquals("Nurses", mine.get("42").getName());
		assertEquals("Ann", mine.get("42").getManagerName());

		BusinessLoginActivity.shorNum = 1002002L;
		assertEquals(1, db.findAllNoticeGroup().size());
		assertEquals("Kitchen", db.findAllNoticeGroup().get("43").getName());
	}

	private static NoticeReceiver group(int id, String name) {
		NoticeReceiver r = new NoticeReceiver();
		r.setId(id);
		r.setName(name);
		r.setCreater(new byte[8]);
		r.setManagerName("Ann");
		r.setMemberName("Bo");
		r.setEditValue(1);
		return r;
	}
}
