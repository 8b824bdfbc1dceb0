package com.zallania.android.mobile_emergency.app.org;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.InternalNotice;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import standin.server.Account;
import standin.server.OrganisationArea;

/**
 * A notice with a file in an internal notice group: the file chosen from the send screen's "more"
 * grid, mm_notice_send_req, the file uploaded by HttpSendNoticeFile to the URL the answer gives,
 * then mm_notice_send_out_info sends it out to the group.
 */
@RunWith(RobolectricTestRunner.class)
public class InternalNoticeFileTest {

	@Before
	public void setUp() throws Exception {
		OrgHost.noticeClient();
	}

	@After
	public void tearDown() {
		OrgHost.restore();
	}

	@Test
	public void aPictureIsUploadedAndSentOutToTheGroup() throws Exception {
		Account nell = OrgHost.member("nell@school.example", "pw1");
		Account owen = OrgHost.member("owen@school.example", "pw2");
		OrganisationArea.NoticeGroup group = OrganisationArea.get().createNoticeGroup(owen, "Art staff", nell);
		InternalNoticeSendActivity chat = OrgHost.openGroup("nell@school.example", "pw1");

		byte[] picture = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, 5, (byte) 0xFF, (byte) 0xD9 };
		File chosen = new File(RuntimeEnvironment.getApplication().getCacheDir(), "board.jpg");
		Files.write(chosen.toPath(), picture);
		OrgHost.chooseFile(chat, chosen);

		assertTrue(OrgHost.settle(() -> OrganisationArea.get().mediaNotices(group.id).size() == 1));
		OrganisationArea.MediaNotice sent = OrganisationArea.get().mediaNotices(group.id).get(0);
		assertEquals(3, sent.type); // a picture
		assertEquals("board.jpg", sent.fileName);
		assertArrayEquals(picture, OrganisationArea.get().uploadedFile(sent));
		ListView history = (ListView) chat.findViewById(R.id.his_notice_list);
		assertTrue(AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			ListAdapter a = history.getAdapter();
			InternalNotice last = a == null || a.getCount() == 0 ? null : (InternalNotice) a.getItem(a.getCount() - 1);
			return last != null && last.getMmType() == 3 && last.getSendType() == 0; // shown sent
		}));
	}

	@Test
	public void aFileOverTwoMegabytesIsRefusedBeforeAnythingIsSent() throws Exception {
		Account nell = OrgHost.member("nell@school.example", "pw1");
		Account owen = OrgHost.member("owen@school.example", "pw2");
		OrganisationArea.get().createNoticeGroup(owen, "Art staff", nell);
		InternalNoticeSendActivity chat = OrgHost.openGroup("nell@school.example", "pw1");
		ListView history = (ListView) chat.findViewById(R.id.his_notice_list);
		int shown = history.getAdapter() == null ? 0 : history.getAdapter().getCount();

		File chosen = new File(RuntimeEnvironment.getApplication().getCacheDir(), "poster.png");
		Files.write(chosen.toPath(), new byte[2 * 1024 * 1024 + 1]);
		OrgHost.chooseFile(chat, chosen);

		Dialog refused = ShadowDialog.getLatestDialog();
		assertEquals(chat.getString(R.string.emergency_str227),
				((TextView) refused.findViewById(R.id.tv_msg)).getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, history.getAdapter() == null ? 0 : history.getAdapter().getCount()); // no notice started
	}
}
