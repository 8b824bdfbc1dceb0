package com.zallania.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.server.Account;
import standin.server.StandInServer;

/**
 * The start command (see the README): runs the app in its host, Robolectric, as Android would. The application from the
 * manifest, the launcher activity through its MAIN/LAUNCHER intent, the stand-ins of stubs/ running; prints what the screen
 * shows and writes a screenshot. With -Daccount and -Dpassword it signs in through the login screen and shows the main screen;
 * -Dgroups=Name1,Name2 gives the server stand-in groups with that account as a member, -DclientType=1 runs as client type 1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		int clientType = Constants.softClientType;
		try {
			// the client type of this run, set before the app starts as the tests do
			Constants.softClientType = Integer.parseInt(System.getProperty("clientType", "" + clientType));
			run();
		} finally {
			Constants.softClientType = clientType;
		}
	}

	private void run() throws Exception {
		AppHost.start();
		String account = System.getProperty("account", "");
		String password = System.getProperty("password", "");
		int groups = 0;
		if (!account.isEmpty()) {
			// the server stand-in knows the account, as the real server would
			Account a = StandInServer.state().registerAccount(account, password);
			for (String name : System.getProperty("groups", "").split(",")) {
				if (!name.trim().isEmpty()) {
					StandInServer.state().createGroup(a, name.trim());
					groups++;
				}
			}
		}
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity first = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		AppHost.runFor(500);
		show(first, "start");
		if (account.isEmpty()) {
			return;
		}
		AppHost.typeAndSignIn(first, account, password);
		Intent main = AppHost.awaitStarted(first, MainActivity.class);
		if (main == null) {
			show(first, "start");
			System.out.println("The sign-in did not reach the main screen.");
			return;
		}
		Activity mainScreen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// the main looper's clock moves on as time passes, as on a device, so that the app's delayed messages come due;
		// then the messages tab lists the account's groups
		long end = System.currentTimeMillis() + 1500;
		int listed = groups;
		AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return System.currentTimeMillis() >= end && NoticeGroupsActivity.list.size() >= listed;
		});
		show(mainScreen, "main");
	}

	private static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView().getRootView();
		// a frame's layout pass, as the screen would draw it
		android.util.DisplayMetrics m = activity.getResources().getDisplayMetrics();
		root.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, m.widthPixels, m.heightPixels);
		System.out.println("== " + activity.getClass().getName());
		print(root, "");
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screens/" + name + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream s = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, s);
		}
		System.out.println("screenshot: " + out.getAbsolutePath());
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0) {
			return;
		}
		String id = v.getId() > 0 ? safeName(v) : "";
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().length() > 0 ? t.getText().toString() : (t.getHint() != null ? "(" + t.getHint() + ")" : "");
			if (!text.isEmpty()) {
				System.out.println(indent + v.getClass().getSimpleName() + " " + id + ": " + text.replace('\n', ' '));
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent + "  ");
			}
		}
	}

	private static String safeName(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}
}
