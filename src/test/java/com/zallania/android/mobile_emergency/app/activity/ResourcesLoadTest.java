package com.zallania.android.mobile_emergency.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The generated R and the app's resources load through the manifest: a screen inflates its layout. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesLoadTest {

	@Test
	public void screenInflatesItsLayoutAndLinksTheText() {
		TestWebUrlActivity activity = Robolectric.setupActivity(TestWebUrlActivity.class);
		TextView text = (TextView) activity.findViewById(R.id.tv_weburl);
		assertEquals(activity.getString(R.string.test_weburl_text), text.getText().toString());
		URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
		assertTrue("the web address, e-mail and phone number are links", links.length >= 3);
	}
}
