package com.zallania.jalsatec.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.db.JalsatecNewsDao;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * The extended pseudo-groups of the messages list (ids -1 and -2): the news the server hands
 * out at sign-in, shown by ExtendGroupActivity, each item opening its page.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtendGroupTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		MainActivityTest.signedOut();
		StandInServer.state().registerAccount("alice", "secret1");
		// the news belong to the full client (type 1); this build's DA client (2) asks for none
		Constants.softClientType = 1;
		// the app's database helper is a static one and may hold an earlier test's news of alice
		Constants.account = "alice";
		JalsatecNewsDao dao = new JalsatecNewsDao(RuntimeEnvironment.getApplication());
		java.util.List<String> ids = new java.util.ArrayList<String>();
		for (com.zallania.jalsatec.entity.NewsEntity n : dao.findAll()) {
			ids.add(n.getNewsId());
		}
		dao.deleteById(ids);
	}

	@After
	public void tearDown() throws Exception {
		Constants.softClientType = 2;
		MainActivityTest.signedOut();
	}

	static String newsItems(String title, String url) throws Exception {
		JSONObject item = new JSONObject().put("id", "n1").put("title", title).put("priority", 1)
				.put("image_url", "").put("html_url", url);
		return new JSONObject().put("items", new JSONArray().put(item)).toString();
	}

	/** The intent the messages list (NoticeGroupsActivity) starts for a pseudo-group row. */
	static Intent pseudoGroup(Context from, long id) {
		GroupEntity group = new GroupEntity();
		group.setGroupId(id);
		Intent intent = new Intent(from, ExtendGroupActivity.class);
		intent.putExtra("group", group);
		return intent;
	}

	@Test
	public void teamsGroupShowsTheNewsOfSignInAndOpensAnItemsPage() throws Exception {
		String page = "https://http-server.example/news/drill.html";
		StandInServer.state().publishNews((byte) 1, newsItems("Fire drill on Friday", page));
		MainActivity main = MainActivityTest.signInAs("alice", "secret1").get();
		SharedPreferences unread = RuntimeEnvironment.getApplication()
				.getSharedPreferences("alice" + "unread_info", Context.MODE_PRIVATE);
		assertTrue("the news of sign-in is stored", MainActivityTest.settleInTime(
				() -> new JalsatecNewsDao(main).findAll().size() == 1 && unread.getInt("-2", 0) == 1));

		ExtendGroupActivity screen = Robolectric.buildActivity(ExtendGroupActivity.class, pseudoGroup(main, -2)).setup().get();

		assertEquals(screen.getString(R.string.teams), ((TextView) screen.findViewById(R.id.tv_common_title)).getText().toString());
		assertEquals("opening the group reads its news", 0, unread.getInt("-2", -1));
		ExpandableListView lv = (ExpandableListView) screen.findViewById(R.id.lv_news);
		shadowOf(lv).populateItems();
		View item = null;
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView title = (TextView) lv.getChildAt(i).findViewById(R.id.tv_news_title);
			if (title != null && "Fire drill on Friday".equals(title.getText().toString())) {
				item = lv.getChildAt(i).findViewById(R.id.lay_new_child);
			}
		}
		assertNotNull("the news item is listed", item);

		item.performClick();

		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(page, web.getStringExtra("url"));
		assertEquals(6, web.getIntExtra("type", 0));
	}

	@Test
	public void newsWhoseContentIsNotTheItemListIsLeftOut() throws Exception {
		StandInServer.state().publishNews((byte) 1, "not a list of items");
		StandInServer.state().publishNews((byte) 1, newsItems("Lockdown practice", "https://http-server.example/news/l.html"));
		MainActivity main = MainActivityTest.signInAs("alice", "secret1").get();
		boolean stored = MainActivityTest.settleInTime(() -> new JalsatecNewsDao(main).findAll().size() == 2);
		assertTrue("stored: " + new JalsatecNewsDao(main).findAll().size(), stored);

		ExtendGroupActivity screen = Robolectric.buildActivity(ExtendGroupActivity.class, pseudoGroup(main, -1)).setup().get();

		ExpandableListView lv = (ExpandableListView) screen.findViewById(R.id.lv_news);
		assertEquals(1, lv.getExpandableListAdapter().getGroupCount());
		assertEquals(1, lv.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(screen.getString(R.string.messages_news), ((TextView) screen.findViewById(R.id.tv_common_title)).getText().toString());
	}
}
