package com.zallania.jalsatec.activity.myaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.ChooseCountryCodeActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.CountryCodeEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Account;
import standin.server.AccountArea;
import standin.server.StandInServer;

/**
 * Editing the account from the account screen: a new e-mail address confirmed with the code the server sends to it
 * (verification URLs of the account check), and the name (ACCOUNT_MODIFY_REQ, offered to the full client).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountEditTest {

	private static final String NEW_EMAIL = "alice@school.org";

	private Account alice;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		Constants.isLogin = false;
		RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit().clear().commit();
		alice = StandInServer.state().registerAccount("alice", "secret1");
		AppHost.signedIn("alice", "secret1");
		AppHost.settle(() -> "alice".equals(Constants.loginUser.getAccount()) && Constants.loginUser.getZipCode() != null);
	}

	@After
	public void tearDown() {
		Constants.softClientType = 2;
		Constants.isLogin = false;
	}

	/** The account screen's e-mail row, the verification screen's change button, and the editor they lead to. */
	private EditAccountActivity openEmailEditor() throws Exception {
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		account.findViewById(R.id.ly_mailbox).performClick();
		MyVerifyInfoActivity verify = AppHost.open(account, MyVerifyInfoActivity.class);
		assertEquals(verify.getString(R.string.MyVerifyInfoActivity_str5), ((TextView) verify.findViewById(R.id.tv_tag)).getText().toString());
		verify.findViewById(R.id.btn_change).performClick();
		EditAccountActivity editor = AppHost.open(verify, EditAccountActivity.class);
		// the editor asks the account server for its verification URLs first
		assertTrue(AppHost.settle(() -> editor.emailVarifyUrl.startsWith(StandInServer.httpsBase())));
		return editor;
	}

	/** Types the address and taps Verify: the server sends a code to it. */
	private String requestCode(EditAccountActivity editor) throws Exception {
		((TextView) editor.findViewById(R.id.et_modify_mailbox)).setText(NEW_EMAIL);
		editor.findViewById(R.id.tv_send).performClick();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.email_lay2).getVisibility());
		assertTrue(AppHost.settle(() -> editor.getString(R.string.RegisterActivity_str22).equals(ShadowToast.getTextOfLatestToast())));
		String code = AccountArea.codeSentTo(NEW_EMAIL);
		assertNotNull(code);
		return code;
	}

	/** The text of the latest dialog when it is the app's message dialog, else "". */
	public static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof MyMessageDialog ? ((TextView) d.findViewById(R.id.tv_msg)).getText().toString() : "";
	}

	@Test
	public void aNewEmailAddressIsConfirmedWithTheCodeSentToIt() throws Exception {
		EditAccountActivity editor = openEmailEditor();
		String code = requestCode(editor);

		((TextView) editor.findViewById(R.id.et_email_secury_code)).setText(code);
		editor.findViewById(R.id.tv_send).performClick();
		assertTrue(AppHost.settle(editor::isFinishing));
		assertEquals(NEW_EMAIL, alice.email);
		assertTrue(alice.emailVerified);
		assertEquals(1, Constants.loginUser.getEmailAuthType());

		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		assertTrue(AppHost.settle(() -> NEW_EMAIL.equals(((TextView) account.findViewById(R.id.tv_mailbox)).getText().toString())));
	}

	@Test
	public void theFullClientChangesTheNameOnTheServer() throws Exception {
		Constants.softClientType = 1;
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		account.findViewById(R.id.ly_name).performClick();
		EditAccountActivity editor = AppHost.open(account, EditAccountActivity.class);
		TextView name = (TextView) editor.findViewById(R.id.et_modify_name);
		assertEquals("alice", name.getText().toString());

		name.setText("Alice Smith");
		editor.findViewById(R.id.tv_send).performClick();
		assertTrue(AppHost.settle(editor::isFinishing));
		assertEquals("Alice Smith", alice.nickName);
		assertEquals("Alice Smith", Constants.loginUser.getName());
	}

	@Test
	public void aShortNameAnEmptyCodeAndAWrongCodeChangeNothing() throws Exception {
		Constants.softClientType = 1;
		Intent nameEditor = new Intent(RuntimeEnvironment.getApplication(), EditAccountActivity.class)
				.putExtra("name", "alice").putExtra("type", 1);
		EditAccountActivity names = Robolectric.buildActivity(EditAccountActivity.class, nameEditor).setup().get();
		((TextView) names.findViewById(R.id.et_modify_name)).setText("Al");
		names.findViewById(R.id.tv_send).performClick();
		assertEquals(View.VISIBLE, names.findViewById(R.id.tv_error_info1).getVisibility());
		assertFalse(names.isFinishing());
		Constants.softClientType = 2;

		EditAccountActivity editor = openEmailEditor();
		requestCode(editor);
		editor.findViewById(R.id.tv_send).performClick();
		assertEquals(editor.getString(R.string.EditAccountActivity_str23), dialogText());

		((TextView) editor.findViewById(R.id.et_email_secury_code)).setText("000000".equals(AccountArea.codeSentTo(NEW_EMAIL)) ? "111111" : "000000");
		editor.findViewById(R.id.tv_send).performClick();
		assertTrue(AppHost.settle(() -> editor.getString(R.string.EditAccountActivity_str25).equals(dialogText())));
		assertFalse(editor.isFinishing());
		assertEquals("", alice.email);
		assertEquals("alice", alice.nickName);
	}

	/** The full client's account screen; the editor its row (lay_account_alias, lay_zipcode) opens, with this text typed and submitted. */
	private static EditAccountActivity submitInEditor(int row, int field, String text) throws Exception {
		Constants.softClientType = 1;
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		account.findViewById(row).performClick();
		EditAccountActivity editor = AppHost.open(account, EditAccountActivity.class);
		((TextView) editor.findViewById(field)).setText(text);
		editor.findViewById(R.id.tv_send).performClick();
		return editor;
	}

	@Test
	public void theFullClientSetsAnAliasThatSignsIn() throws Exception {
		EditAccountActivity editor = submitInEditor(R.id.lay_account_alias, R.id.et_alias, "kestrel9");
		assertTrue(AppHost.settle(editor::isFinishing));
		assertEquals("kestrel9", alice.alias);
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		assertEquals("kestrel9", ((TextView) account.findViewById(R.id.tv_alais)).getText().toString());

		StandInServer.library().logout(); // signed out elsewhere: the alias signs in as alice
		Constants.isLogin = false;
		RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit().clear().commit();
		assertNotNull(AppHost.awaitStarted(AppHost.typeAndSignIn("kestrel9", "secret1"), com.zallania.jalsatec.activity.main.MainActivity.class));
		assertEquals("alice", StandInServer.library().session().account.name);
	}

	/** Clearing the alias field offers the submit, which removes the alias. */
	@Test
	public void theFullClientRemovesTheAlias() throws Exception {
		EditAccountActivity set = submitInEditor(R.id.lay_account_alias, R.id.et_alias, "kestrel9");
		assertTrue(AppHost.settle(set::isFinishing));
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		account.findViewById(R.id.lay_account_alias).performClick();
		EditAccountActivity editor = AppHost.open(account, EditAccountActivity.class);
		((TextView) editor.findViewById(R.id.et_alias)).setText("");
		assertTrue(editor.findViewById(R.id.tv_send).isEnabled());
		editor.findViewById(R.id.tv_send).performClick();
		assertTrue(AppHost.settle(editor::isFinishing));
		assertEquals("", alice.alias);
	}

	@Test
	public void anAliasAnotherAccountHoldsIsRefused() throws Exception {
		StandInServer.state().registerAccount("bob", "secret2").alias = "kestrel9";
		EditAccountActivity editor = submitInEditor(R.id.lay_account_alias, R.id.et_alias, "kestrel9");
		assertTrue(AppHost.settle(() -> editor.getString(R.string.EditAccountActivity_str13).equals(dialogText())));
		assertFalse(editor.isFinishing());
		assertEquals("", alice.alias);
	}

	@Test
	public void theZipCodeIsKeptAndShownAgain() throws Exception {
		EditAccountActivity editor = submitInEditor(R.id.lay_zipcode, R.id.et_zipcode, "30301");
		assertTrue(AppHost.settle(editor::isFinishing));
		assertEquals("30301", alice.zipCode);
		StandInServer.awaitIdle(2000); // the account info the editor asked for next
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		assertEquals("30301", ((TextView) account.findViewById(R.id.tv_zipcode)).getText().toString());
	}

	/** The phone editor's country row: the country picked in the list is the code the editor sends the new number with. */
	@Test
	public void aCountryPickedInTheListPrefixesTheNewPhoneNumber() throws Exception {
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		account.findViewById(R.id.ly_phone).performClick();
		MyVerifyInfoActivity verify = AppHost.open(account, MyVerifyInfoActivity.class);
		verify.findViewById(R.id.btn_change).performClick();
		EditAccountActivity editor = AppHost.open(verify, EditAccountActivity.class);
		assertTrue(AppHost.settle(() -> editor.smsVarifyUrl.startsWith(StandInServer.httpsBase())));
		editor.findViewById(R.id.choose_country_lay).performClick();
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(editor).getNextStartedActivityForResult();
		ChooseCountryCodeActivity countries = Robolectric.buildActivity(ChooseCountryCodeActivity.class, pick.intent).setup().get();
		ListView list = (ListView) countries.findViewById(R.id.lv_country);
		int uk = 0;
		while (!"United Kingdom".equals(((CountryCodeEntity) list.getAdapter().getItem(uk)).getCountryName())) {
			uk++;
		}
		list.getAdapter().getView(uk, null, list).findViewById(R.id.item_lay).performClick();
		countries.findViewById(R.id.tv_send).performClick();
		assertTrue(countries.isFinishing());
		Shadows.shadowOf(editor).receiveResult(pick.intent, Shadows.shadowOf(countries).getResultCode(), Shadows.shadowOf(countries).getResultIntent());
		assertEquals("United Kingdom(+44)", ((TextView) editor.findViewById(R.id.tv_country_name)).getText().toString());

		TextView phone = (TextView) editor.findViewById(R.id.et_modify_phonecode);
		phone.setText(phone.getText() + "7700900123");
		editor.findViewById(R.id.tv_send).performClick();
		assertTrue(AppHost.settle(() -> editor.getString(R.string.RegisterActivity_str22).equals(ShadowToast.getTextOfLatestToast())));
		assertNotNull(AccountArea.codeSentTo("44 7700900123"));
	}
}
