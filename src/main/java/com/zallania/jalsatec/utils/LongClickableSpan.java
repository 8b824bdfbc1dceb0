/*
 * Extends ClickableSpan with an abstract onLongClick hook, so subclasses must supply both onClick
 * and onLongClick.
 */
package com.zallania.jalsatec.utils;

import android.text.style.ClickableSpan;
import android.view.View;

public abstract class LongClickableSpan extends ClickableSpan {
	public abstract void onLongClick(View paramView);
}
