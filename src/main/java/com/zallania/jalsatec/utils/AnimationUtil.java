package com.zallania.jalsatec.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

	/** Slides a view up from one own height below into its place (for bottom panels). */
	public static TranslateAnimation moveToViewLocation() {
		TranslateAnimation showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		showAction.setDuration(300);
		return showAction;
	}
}
