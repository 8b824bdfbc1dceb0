package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.server.Notice;
import standin.server.StandInServer;

/**
 * After a guardian's QR scan the reunification screen lists the guardian's students in
 * ReunificationStudentDetailsActivity; the one picked is matched to that guardian.
 */
@RunWith(RobolectricTestRunner.class)
public class ReunificationStudentPickTest {

	private static TreeNode student(String id, String name, String guardianId, String guardianName) {
		TreeNode node = new TreeNode(name);
		node.setId(id);
		node.setGrade("3");
		node.setScanStudent(true);
		node.setGuardian_id(guardianId);
		node.setGuardian_name(guardianName);
		return node;
	}

	/** Opens the school group's chat, then the pick screen as ReunificationOperateActivity does. */
	private ReunificationStudentDetailsActivity openPick(String account) throws Exception {
		GroupChatTest.openChat(GroupChatTest.signInToGroup(account, "Lincoln School", g -> g.type = 6));
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		nodes.add(student("7001", "Ann Lee", "900", "Mary Lee"));
		nodes.add(student("7002", "Ben Lee", "900", "Mary Lee"));
		ReunificationStudentDetailsActivity.nodes = nodes;
		ReunificationStudentDetailsActivity.parentNode = new TreeNode("Mary Lee");
		return Robolectric.buildActivity(ReunificationStudentDetailsActivity.class).setup().get();
	}

	@Test
	public void pickedStudentIsMatchedToTheGuardian() throws Exception {
		ReunificationStudentDetailsActivity screen = openPick("erin");
		ListView list = (ListView) screen.findViewById(R.id.lv_students);
		View ben = list.getAdapter().getView(1, null, list);
		ben.findViewById(R.id.student_check).performClick();
		screen.findViewById(R.id.tv_release).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("7002", ReunificationOperateActivity.submittingIds.get("7002"));

		long groupId = GroupChatTest.group.id;
		assertTrue(AppHost.settle(() -> !StandInServer.state().notices(groupId).isEmpty()));
		Notice sent = StandInServer.state().notices(groupId).get(0);
		assertEquals(31, sent.type);
		byte[] command = sent.value(13);
		assertNotNull(command);
		// as ReunificationOperateActivity reads a guardian match back: operate 2, student, guardian, name
		assertEquals(2, command[0]);
		assertEquals(7002L, ByteUtil.byteToLong(java.util.Arrays.copyOfRange(command, 3, 11)));
		assertEquals(900L, ByteUtil.byteToLong(java.util.Arrays.copyOfRange(command, 11, 19)));
		assertEquals("Mary Lee", new String(command, 19, command.length - 19).trim());
	}

	@Test
	public void matchWithoutAPickAsksForOne() throws Exception {
		ReunificationStudentDetailsActivity screen = openPick("frank");
		assertEquals(screen.getString(R.string.ReunificationStudentDetailsActivity_str1) + " Mary Lee",
				((TextView) screen.findViewById(R.id.tv_parent_name)).getText().toString());
		screen.findViewById(R.id.tv_release).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertFalse(screen.isFinishing());
	}
}
