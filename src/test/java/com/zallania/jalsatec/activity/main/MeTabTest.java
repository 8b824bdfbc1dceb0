package com.zallania.jalsatec.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.myaccount.AccountEditTest;
import com.zallania.jalsatec.activity.myaccount.MyAccountActivity;
import com.zallania.jalsatec.activity.myaccount.MyQRCodeActivity;
import com.zallania.jalsatec.activity.setting.FeadBackActivity;
import com.zallania.jalsatec.activity.setting.MySettingsActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.testing.AppHost;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.zip.ZipInputStream;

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
import standin.server.FeedbackArea;
import standin.server.StandInServer;

/**
 * The Me tab of the main screen: the account it shows, the account's QR code, the training center, feedback with the
 * log, and signing out from its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	private Account alice;
	private MainActivity main;

	/** Sign-out leaves the app inactive and in do-not-disturb; other tests in this JVM find both as they were. */
	private boolean activeBefore;
	private boolean disturbBefore;
	private int clientTypeBefore;

	@Before
	public void setUp() throws Exception {
		activeBefore = Constants.isActive;
		disturbBefore = Constants.IS_DISTURB_MODEL;
		clientTypeBefore = Constants.softClientType;
		AppHost.start();
		MainActivityTest.signedOut();
		RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit().clear().commit();
		alice = StandInServer.state().registerAccount("alice", "secret1");
		alice.firstName = "Alice";
		alice.lastName = "Smith";
		main = AppHost.signedIn("alice", "secret1").get();
		AppHost.settle(() -> "Alice".equals(Constants.loginUser.getFirstName()));
	}

	@After
	public void tearDown() throws Exception {
		Constants.IS_DISTURB_MODEL = disturbBefore;
		Constants.isActive = activeBefore;
		Constants.softClientType = clientTypeBefore;
		MainActivityTest.signedOut();
	}

	private MeActivity openMeTab() {
		return openMeTab(main);
	}

	/** Taps the Me tab, as the user does, and returns its screen. */
	static MeActivity openMeTab(MainActivity main) {
		main.tabHost.getTabWidget().getChildTabViewAt(main.tabTags.indexOf(MainActivity.TAB_ME)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (MeActivity) main.getLocalActivityManager().getActivity(MainActivity.TAB_ME);
	}

	@Test
	public void theMeTabShowsTheAccountAndOpensTheAccountScreen() throws Exception {
		MeActivity me = openMeTab();
		assertEquals(MainActivity.TAB_ME, main.tabHost.getCurrentTabTag());
		assertEquals("Alice Smith", ((TextView) me.findViewById(R.id.tv_set_name)).getText().toString());
		assertEquals("" + alice.shortNum, ((TextView) me.findViewById(R.id.tv_account)).getText().toString());

		me.findViewById(R.id.lay_account).performClick();
		MyAccountActivity screen = AppHost.open(me, MyAccountActivity.class);
		assertEquals("alice", ((TextView) screen.findViewById(R.id.tv_account)).getText().toString());
	}

	@Test
	public void trainingCenterOpensTheServersTrainingPageForTheAccount() throws Exception {
		MeActivity me = openMeTab();
		// the answer to the sign-in's SAFETY_INFO_SYS request has come
		AppHost.settle(() -> !Constants.trainingCenterUrl.isEmpty());

		me.findViewById(R.id.training_lay).performClick();

		MyWebView page = AppHost.open(me, MyWebView.class);
		assertEquals(me.getString(R.string.MyWebView_str12), ((TextView) page.findViewById(R.id.tv_common_title)).getText().toString());
		assertEquals(StandInServer.httpsBase() + "/web/training/" + alice.shortNum,
				shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void theAccountQrCodeCarriesTheAccountNumber() throws Exception {
		MeActivity me = openMeTab();
		me.findViewById(R.id.lay_name).performClick();
		MyQRCodeActivity qr = AppHost.open(me, MyQRCodeActivity.class);
		assertEquals("" + alice.shortNum, ((TextView) qr.findViewById(R.id.tv_qrcode_id)).getText().toString());

		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.img_qrcode)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
		assertEquals("" + alice.shortNum, read);
	}

	@Test
	public void feedbackIsSentWithTheLog() throws Exception {
		MeActivity me = openMeTab();
		me.findViewById(R.id.feedback_Lay).performClick();
		FeadBackActivity feedback = AppHost.open(me, FeadBackActivity.class);
		String marker = "feedback marker " + System.nanoTime();
		MyLog.write("MeTabTest", marker);

		((TextView) feedback.findViewById(R.id.ed_feadback_info)).setText("The alarm is too quiet");
		((TextView) feedback.findViewById(R.id.ed_feadback_phone)).setText("5550100");
		feedback.findViewById(R.id.tv_send).performClick();

		assertTrue(AppHost.settle(() -> feedback.isFinishing()));
		assertEquals(feedback.getString(R.string.main_str61), ShadowToast.getTextOfLatestToast());
		FeedbackArea.Feedback sent = FeedbackArea.get().received().get(0);
		assertEquals("alice", sent.account);
		assertTrue(sent.text, sent.text.startsWith("Content:The alarm is too quiet\r\nPhone:5550100\r\n"));
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(sent.attachment));
		assertTrue(zip.getNextEntry().getName().startsWith(".alice-"));
		String log = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(log.contains("Account:alice\r\nUserId:" + alice.shortNum));
		assertTrue("the log goes along, decrypted", log.contains("MeTabTest " + marker));
	}

	/** Stops System.exit for the test's own duration; every other check passes. */
	static final class NoExit extends SecurityManager {
		volatile boolean exitCalled;

		@Override
		public void checkExit(int status) {
			exitCalled = true;
			throw new SecurityException("exit stopped by the test");
		}

		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}
	}

	/** Taps the settings' sign-out with System.exit stopped for the tap's duration; the exit is reached. */
	static void signOut(MySettingsActivity settings) {
		SecurityManager before = System.getSecurityManager();
		NoExit noExit = new NoExit();
		System.setSecurityManager(noExit);
		try {
			settings.findViewById(R.id.btn_logout).performClick();
			fail("sign-out ends in System.exit");
		} catch (SecurityException expected) {
			assertTrue(noExit.exitCalled);
		} finally {
			System.setSecurityManager(before);
		}
	}

	@Test
	public void aDeletedAccountIsSignedOutAndCannotSignInAgain() throws Exception {
		Constants.softClientType = 1;
		MeActivity me = openMeTab();
		me.findViewById(R.id.lay_account).performClick();
		MyAccountActivity account = AppHost.open(me, MyAccountActivity.class);
		account.findViewById(R.id.btn_del_account).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(account.getString(R.string.notice_str196), ((TextView) confirm.findViewById(R.id.tv_msg)).getText().toString());

		SecurityManager before = System.getSecurityManager();
		NoExit noExit = new NoExit();
		System.setSecurityManager(noExit);
		try {
			confirm.findViewById(R.id.positive_btn).performClick();
			AppHost.settle(() -> false); // the answer's sign-out ends in System.exit
			fail("sign-out ends in System.exit");
		} catch (SecurityException expected) {
			assertTrue(noExit.exitCalled);
		} finally {
			System.setSecurityManager(before);
		}
		assertFalse(Constants.isLogin);
		assertTrue(account.isFinishing());
		assertNull(StandInServer.state().account("alice"));
		assertNull(StandInServer.library().session());

		// the password the app remembers opens the main screen, whose sign-in the server refuses
		Intent again = AppHost.awaitStarted(AppHost.typeAndSignIn("alice", "secret1"), MainActivity.class);
		Robolectric.buildActivity(MainActivity.class, again).setup();
		assertTrue(AppHost.settle(() -> RuntimeEnvironment.getApplication().getString(R.string.LoginActivity_str3)
				.equals(AccountEditTest.dialogText())));
	}

	@Test
	public void signingOutFromTheSettingsEndsTheSessionAndForgetsTheRememberedSignIn() throws Exception {
		MeActivity me = openMeTab();
		me.findViewById(R.id.lay_set).performClick();
		MySettingsActivity settings = AppHost.open(me, MySettingsActivity.class);
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE)
				.getBoolean("isDirectLogin", false));
		assertNotNull(StandInServer.library().session());

		signOut(settings);
		assertFalse(Constants.isLogin);
		assertFalse(Constants.isActive);
		assertFalse(Constants.isInitProxy);
		assertTrue(settings.isFinishing());
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE)
				.getBoolean("isDirectLogin", true));
		assertNull("the server's session ended", StandInServer.library().session());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the main screen closes", main.isFinishing());
	}
}
