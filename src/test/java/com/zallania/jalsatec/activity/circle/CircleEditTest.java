package com.zallania.jalsatec.activity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Account;
import standin.server.Group;
import standin.server.StandInServer;

/** Creating a circle (a personal group) from the messages tab's "+" menu. */
@RunWith(RobolectricTestRunner.class)
public class CircleEditTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		Constants.isLogin = false;
	}

	/** Leaves the app signed out, as the next test's sign-in expects. */
	@After
	public void tearDown() {
		Constants.isLogin = false;
	}

	/** Opens the screen as the "+" menu does: no group, no chosen contacts. */
	private static CircleEditActivity open() {
		CircleEditActivity.selectedMapNodes.clear();
		return Robolectric.buildActivity(CircleEditActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CircleEditActivity.class)).setup().get();
	}

	private static Group circleOf(Account a, String name) {
		for (Group g : StandInServer.state().groupsOf(a)) {
			if (name.equals(g.name)) {
				return g;
			}
		}
		return null;
	}

	@Test
	public void createCircle() throws Exception {
		AppHost.signIn("alice", "secret1");
		Account alice = StandInServer.state().account("alice");
		CircleEditActivity screen = open();
		((TextView) screen.findViewById(R.id.et_circle_name)).setText("Book club");
		screen.findViewById(R.id.tv_send).performClick();

		assertTrue(AppHost.settle(screen::isFinishing));
		Group circle = circleOf(alice, "Book club");
		assertTrue("the server made the circle", circle != null);
		assertEquals(alice.shortNum, circle.creatorShortNum);
		assertEquals(screen.getString(R.string.CircleEditActivity_str8), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void circleWithoutNameIsNotSent() throws Exception {
		AppHost.signIn("alice", "secret1");
		CircleEditActivity screen = open();
		screen.findViewById(R.id.tv_send).performClick();

		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg);
		assertEquals(screen.getString(R.string.main_str92), message.getText().toString());
		assertFalse(screen.isFinishing());
		assertTrue(StandInServer.state().groupsOf(StandInServer.state().account("alice")).isEmpty());
	}
}
