package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.NoticeGroupArea;

/** A manager takes a new tip in hand with a comment, then closes it; the steps reach the server and come back. */
@RunWith(RobolectricTestRunner.class)
public class TipProcessTest {

	/** Taps the operation button, types the text into the comment dialog it opens and sends it. */
	static void operate(TipTypeActivity screen, int button, String text) {
		screen.findViewById(button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.et_message)).setText(text);
		dialog.findViewById(R.id.positive_btn).performClick();
	}

	@Test
	public void managerCommentsOnATipAndClosesIt() throws Exception {
		ChatActivity chat = TipsTest.openChatWithTips("sara", "Grade 12", new Object[][] { { "Theft", "Bike taken", 1 } },
				g -> g.tipTypes.put("Theft", TipsTest.tipType("Theft", 0, ""))); // a tip type, not a bully report
		NoticeGroupArea.Tip tip = NoticeGroupArea.tips(GroupChatTest.group).get(0);
		TipsManageActivity tips = TipsTest.openTipsManage(chat);
		Intent intent = TipsTest.openFirstNewTip(tips);
		assertNotNull(intent);

		// a new tip: the manager comments on it (state code 8), which puts it in process
		TipTypeActivity screen = Robolectric.buildActivity(TipTypeActivity.class, intent).setup().get();
		assertTrue(AppHost.settle(() -> screen.findViewById(R.id.btn_submit).getVisibility() == View.VISIBLE));
		operate(screen, R.id.btn_submit, "Spoke to both pupils");
		assertTrue(AppHost.settle(() -> screen.isFinishing()));
		assertEquals("in process", 2, tip.state);

		// opened again, the server's state (3067) offers closing it; the close note goes with it (state code 9)
		TipTypeActivity again = Robolectric.buildActivity(TipTypeActivity.class, intent).setup().get();
		assertTrue(AppHost.settle(() -> again.findViewById(R.id.btn_close).getVisibility() == View.VISIBLE));
		operate(again, R.id.btn_close, "Bike returned");
		assertTrue(AppHost.settle(() -> again.isFinishing()));
		assertEquals("closed", 3, tip.state);
		assertEquals(3, tip.steps.size());
		assertEquals("Spoke to both pupils", tip.steps.get(1).comments);
		assertEquals("Bike returned", tip.steps.get(2).comments);

		// back in the app: the closed tip's process comes with state 3, and no operation is offered
		TipTypeActivity closed = Robolectric.buildActivity(TipTypeActivity.class, intent).setup().get();
		assertTrue(AppHost.settle(() -> !TipTypeActivity.isReadingTipProcess
				&& closed.findViewById(R.id.operate_lay).getVisibility() == View.GONE));

		// its history button opens the steps, the comments with them, read a moment later
		closed.findViewById(R.id.tv_send).performClick();
		TipDetailsActivity history = Robolectric.buildActivity(TipDetailsActivity.class,
				AppHost.awaitStarted(closed, TipDetailsActivity.class)).setup().get();
		ListView steps = (ListView) history.findViewById(R.id.lv_report_preview);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
		String comments = "";
		for (int i = 0; i < steps.getAdapter().getCount(); i++) {
			comments += ((TextView) TipsTest.row(steps, i).findViewById(R.id.tv_comment_info)).getText() + "\n";
		}
		assertTrue(comments, comments.contains("Spoke to both pupils"));
	}

	@Test
	public void managerCommentsOnATipWhoseTypeNameIsLongerThan64Bytes() throws Exception {
		// a type named with 22 characters (66 bytes): the group edit stores its first 64 bytes, which read
		// back as 21 characters and a replacement character, 66 bytes again, the name its tips are listed under
		byte[] stored = TipsTest.tipType("", 0, "");
		System.arraycopy("学校操场及体育馆设施损坏与安全隐患情况报告表".getBytes(java.nio.charset.StandardCharsets.UTF_8), 0, stored, 0, 64);
		String type = new String(stored, 0, 64, java.nio.charset.StandardCharsets.UTF_8);
		ChatActivity chat = TipsTest.openChatWithTips("tess", "Grade 11", new Object[][] { { type, "Loose railing", 1 } },
				g -> g.tipTypes.put(type, stored));
		NoticeGroupArea.Tip tip = NoticeGroupArea.tips(GroupChatTest.group).get(0);
		TipsManageActivity tips = TipsTest.openTipsManage(chat);
		TipTypeActivity screen = Robolectric.buildActivity(TipTypeActivity.class, TipsTest.openFirstNewTip(tips)).setup().get();
		assertTrue(AppHost.settle(() -> screen.findViewById(R.id.btn_submit).getVisibility() == View.VISIBLE));
		operate(screen, R.id.btn_submit, "Railing fixed");
		assertTrue(AppHost.settle(() -> screen.isFinishing()));
		assertEquals("in process", 2, tip.state);
	}
}
