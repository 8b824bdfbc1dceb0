package com.zallania.log;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import com.zallania.jalsatec.encryptUtils.AESEncryptor;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The log file: each entry is written encrypted to JalsaTec/log/mylog.txt and reads back with the app's key. */
@RunWith(RobolectricTestRunner.class)
public class MyLogTest {

	@Test
	public void anEntryIsWrittenEncryptedAndReadsBackWithTheKey() throws Exception {
		String text = "alert released id=" + System.nanoTime();
		MyLog.write("MyLogTest", text);

		File file = new File(Constants.getSDPath() + "/JalsaTec/log/mylog.txt");
		assertTrue(file.exists());
		String raw = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertFalse("the file holds no plain text", raw.contains(text));
		boolean found = false;
		for (String line : raw.split("\r?\n")) {
			String clear = AESEncryptor.decrypt(line, "com.jalsatec");
			if (clear.endsWith("MyLogTest " + text)) {
				found = true;
			}
		}
		assertTrue("the entry decrypts from the file", found);
	}
}
