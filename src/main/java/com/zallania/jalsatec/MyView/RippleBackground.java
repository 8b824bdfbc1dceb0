package com.zallania.jalsatec.MyView;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout that draws expanding, fading circles behind its children (the recording and alert
 * indicators) while the ripple animation runs.
 */
public class RippleBackground extends RelativeLayout {
	private static final int RIPPLE_COUNT = 4;
	private static final int DURATION = 3000;
	private static final float SCALE = 3.0f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<View> rippleViews = new ArrayList<View>();
	private AnimatorSet animatorSet;
	private boolean animationRunning = false;

	public RippleBackground(Context context) {
		super(context);
		init(context);
	}

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(255, 230, 60, 60));
		List<Animator> animators = new ArrayList<Animator>();
		int delay = DURATION / RIPPLE_COUNT;
		for (int i = 0; i < RIPPLE_COUNT; i++) {
			RippleView rippleView = new RippleView(context);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.addRule(CENTER_IN_PARENT, TRUE);
			rippleView.setVisibility(INVISIBLE);
			addView(rippleView, 0, params);
			rippleViews.add(rippleView);
			animators.add(repeat(ObjectAnimator.ofFloat(rippleView, "scaleX", 1.0f / SCALE, 1.0f), i * delay));
			animators.add(repeat(ObjectAnimator.ofFloat(rippleView, "scaleY", 1.0f / SCALE, 1.0f), i * delay));
			animators.add(repeat(ObjectAnimator.ofFloat(rippleView, "alpha", 1.0f, 0f), i * delay));
		}
		animatorSet = new AnimatorSet();
		animatorSet.playTogether(animators);
	}

	private static ObjectAnimator repeat(ObjectAnimator animator, int delay) {
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setStartDelay(delay);
		animator.setDuration(DURATION);
		return animator;
	}

	public void startRippleAnimation() {
		if (!animationRunning) {
			for (View rippleView : rippleViews) {
				rippleView.setVisibility(VISIBLE);
			}
			animatorSet.start();
			animationRunning = true;
		}
	}

	public void stopRippleAnimation() {
		if (animationRunning) {
			animatorSet.end();
			for (View rippleView : rippleViews) {
				rippleView.setVisibility(INVISIBLE);
			}
			animationRunning = false;
		}
	}


	private class RippleView extends View {
		RippleView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float radius = Math.min(getWidth(), getHeight()) / 2f;
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
		}
	}
}
