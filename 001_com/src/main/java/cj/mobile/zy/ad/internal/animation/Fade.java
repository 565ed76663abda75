/*
 * Holds a fade-in and a fade-out animation of the same length, both built once in the constructor
 * and handed out through the Transition getters. The in animation runs alpha from 0 to 1 and the
 * out animation runs it from 1 to 0.
 */
package cj.mobile.zy.ad.internal.animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

public class Fade implements Transition {
	public Animation inAnimation;
	public Animation outAnimation;

	/**
	 * 
	 * @param duration 动画时长
	 */
	public Fade(long duration) {
		// Both animations share this one AccelerateInterpolator. It starts slowly and speeds up,
		// so each fade changes most near its end.
		AccelerateInterpolator alphaAccelerateInterpolator = new AccelerateInterpolator();
		setInAnimation(alphaAccelerateInterpolator, duration);
		setOutAnimation(alphaAccelerateInterpolator, duration);
	}

	/**
	 * 设置入动画
	 * 
	 * @param duration
	 *            动画时长
	 */
	public final void setInAnimation(Interpolator interpolator, long duration) {
		// Calling this again replaces the Animation object, and a caller still holding the old one
		// keeps the old timing.
		inAnimation = new AlphaAnimation(0F, 1F);
		inAnimation.setDuration(duration);
		inAnimation.setInterpolator(interpolator);
	}

	/**
	 * 设置出动画
	 * 
	 * @param duration
	 *            动画时长
	 */
	public final void setOutAnimation(Interpolator interpolator, long duration) {
		// Same duration and interpolator rules as the in animation, with the alpha range reversed.
		outAnimation = new AlphaAnimation(1F, 0F);
		outAnimation.setDuration(duration);
		outAnimation.setInterpolator(interpolator);
	}

	@Override
	public Animation getInAnimation() {
		return inAnimation;
	}

	@Override
	public Animation getOutAnimation() {
		return outAnimation;
	}
}
