package com.zallania.jalsatec.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Account;
import standin.server.Group;
import standin.server.StandInServer;

/**
 * The settings a signed-in member reaches from the Me tab: clearing stored data (a group's stored files listed and
 * deleted), the alert's sound and flash, and the offline message setting.
 */
@RunWith(RobolectricTestRunner.class)
public class SignedInSettingsTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		Constants.isLogin = false;
		// no main screen yet, as in a new process: the sign-in's answers go to the login screen
		MainActivity.handler = null;
		RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit().clear().commit();
	}

	@After
	public void tearDown() {
		Constants.isLogin = false;
		NoticeGroupsActivity.list.clear();
		Constants.sound_flash_type = 0;
	}

	private static boolean listed(long groupId) {
		for (GroupEntity g : NoticeGroupsActivity.list) {
			if (g.getGroupId() == groupId) {
				return true;
			}
		}
		return false;
	}

	private static void signIn() throws Exception {
		AppHost.signedIn("alice", "secret1");
	}

	@Test
	public void aGroupsStoredFilesAreListedAndDeleted() throws Exception {
		Account alice = StandInServer.state().registerAccount("alice", "secret1");
		Group wing = StandInServer.state().createGroup(alice, "Science wing");
		signIn();
		// the group list comes with the app's delayed messages: the main looper's clock moves on as time passes
		assertTrue(AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return listed(wing.id);
		}));
		File photo = new File(Constants.getSDPath() + "/JalsaTec/alice/notice/" + wing.id + "/image/photo.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), new byte[2048]);

		// as the Me tab starts it
		MySettingsActivity settings = Robolectric.buildActivity(MySettingsActivity.class).setup().get();
		settings.findViewById(R.id.lay_clear_memory).performClick();
		ClearMemoryActivity screen = AppHost.open(settings, ClearMemoryActivity.class);
		ListView groups = (ListView) screen.findViewById(R.id.lv_groups);
		assertTrue(AppHost.settle(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1));
		TextView name = (TextView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.tv_name);
		assertEquals("Science wing", name.getText().toString());
		assertFalse("nothing chosen yet", screen.findViewById(R.id.delete_lay).isEnabled());

		screen.findViewById(R.id.select_all_lay).performClick();
		screen.findViewById(R.id.delete_lay).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof MyMessageDialog);
		assertEquals(screen.getString(R.string.ClearMemory_str4), ((TextView) confirm.findViewById(R.id.tv_msg)).getText().toString());
		confirm.findViewById(R.id.positive_btn).performClick();

		assertTrue(AppHost.settle(screen::isFinishing));
		assertFalse(photo.exists());
	}

	@Test
	public void theAlertFlashChoiceIsStoredAndShownAgain() throws Exception {
		StandInServer.state().registerAccount("alice", "secret1");
		signIn();
		MySettingsActivity settings = Robolectric.buildActivity(MySettingsActivity.class).setup().get();
		settings.findViewById(R.id.lay_warning).performClick();
		Intent it = AppHost.awaitStarted(settings, SoundFlashSettingActivity.class);
		assertNotNull(it);
		SoundFlashSettingActivity flash = Robolectric.buildActivity(SoundFlashSettingActivity.class, it).setup().get();
		assertEquals(R.mipmap.radio_btn_check, shadowOf(((ImageView) flash.findViewById(R.id.iv_check1)).getDrawable()).getCreatedFromResId());

		flash.findViewById(R.id.sound_set2).performClick();
		assertEquals(1, Constants.sound_flash_type);
		assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("soundflash_set", Context.MODE_PRIVATE).getInt("type", 0));
		SoundFlashSettingActivity again = Robolectric.buildActivity(SoundFlashSettingActivity.class, it).setup().get();
		assertEquals(R.mipmap.radio_btn_check, shadowOf(((ImageView) again.findViewById(R.id.iv_check2)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theOfflineMessageSettingIsKeptByTheServer() throws Exception {
		Account alice = StandInServer.state().registerAccount("alice", "secret1");
		signIn();
		// the sign-in registers the device for offline messages (3059); the answer confirms it
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
		assertTrue(AppHost.settle(() -> alice.offlineMessages && prefs.getBoolean("offline_set_res_alice", false)));
		MySettingsActivity settings = Robolectric.buildActivity(MySettingsActivity.class).setup().get();
		assertEquals(View.GONE, settings.findViewById(R.id.tv_offline_error_info).getVisibility());
		assertEquals(R.mipmap.switch_on_icon, shadowOf(((ImageView) settings.findViewById(R.id.iv_check_offline_msg)).getDrawable()).getCreatedFromResId());

		settings.findViewById(R.id.iv_check_offline_msg).performClick();
		assertTrue(AppHost.settle(() -> !alice.offlineMessages && prefs.getBoolean("offline_set_res_alice", false)));
		MySettingsActivity again = Robolectric.buildActivity(MySettingsActivity.class).setup().get();
		assertEquals(R.mipmap.switch_off_icon, shadowOf(((ImageView) again.findViewById(R.id.iv_check_offline_msg)).getDrawable()).getCreatedFromResId());
	}
}
