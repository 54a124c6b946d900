package com.solmezo.wctt;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * The intro: the ball drops in to the top-left corner and the paddle slides in to the bottom-left
 * corner, one step per animateTitle() call.
 */
public class TitleAnimation {
	/** MainActivity calls animateTitle every 30 ms, so the intro lasts about 1 s. */
	private static final int STEPS = 33;

	private Activity activity;
	private int step;

	public TitleAnimation(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns false once both views rest.
	 */
	public boolean animateTitle() {
		step++;
		move(R.id.titleAnimationBall, 400, -120, 40, 40);
		move(R.id.titleAnimationPaddle, -240, 300, 40, 300);
		return step < STEPS;
	}

	/**
	 * Puts the view step/STEPS of the way from (x0, y0) to (x1, y1), as margins from the top-left
	 * corner like MainActivity.ApplyMarginsForPaddleAndBall. They enter from the top and the left
	 * because RelativeLayout shrinks a view pushed past the right or bottom edge.
	 */
	private void move(int id, int x0, int y0, int x1, int y1) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = x0 + (x1 - x0) * step / STEPS;
		params.topMargin = y0 + (y1 - y0) * step / STEPS;
		activity.findViewById(id).setLayoutParams(params);
	}

	public void destroy() {
		activity = null;
	}
}
