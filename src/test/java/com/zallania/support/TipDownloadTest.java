package com.zallania.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;


import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.testing.AppHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Account;
import standin.server.BackgroundArea;
import standin.server.Group;
import standin.server.Notice;
import standin.server.StandInServer;

/**
 * A member's tip reaching the group's manager: the message handler fetches the tip's report from
 * the file server with DownFileThread and keeps it as the tip's file, which the tip screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class TipDownloadTest {

	private final int clientType = Constants.softClientType;

	@After
	public void tearDown() {
		Constants.softClientType = clientType;
	}

	@Test
	public void aTipArrivingBringsItsReport() throws Exception {
		Constants.softClientType = 1; // a type-2 client drops tip messages (GetMessageThread)
		AppHost.start();
		Account manager = StandInServer.state().registerAccount("ivy", "secret1");
		Group group = StandInServer.state().createGroup(manager, "Year 9");
		Account member = StandInServer.state().registerAccount("jon", "secret1");
		StandInServer.state().addMember(group.id, member, (byte) 0);
		AppHost.signedIn("ivy", "secret1");
		AppHost.runFor(1000);

		byte[] report = "{\"Title\":\"Broken fence\",\"Where\":\"Back field\"}".getBytes(StandardCharsets.UTF_8);
		Notice tip = BackgroundArea.sendTip("jon", group.id, "Safety", "Broken fence", report);

		File kept = new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + group.id + "/tips/"
				+ tip.id + ".tip");
		assertTrue("the report is kept: " + StandInServer.errors(), AppHost.settle(kept::exists));
		assertArrayEquals(report, Files.readAllBytes(kept.toPath()));
	}
}
