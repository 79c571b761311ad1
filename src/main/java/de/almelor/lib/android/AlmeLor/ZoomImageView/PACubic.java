/*
 * Cubic easing curves: each method maps elapsed time t, out of duration d, to a value that moves
 * from b by the total change c.
 */
package de.almelor.lib.android.AlmeLor.ZoomImageView;

public class PACubic implements PAEasing {

	public double easeOut(double t, double b, double c, double d) {
		return c * ((t = t / d - 1) * t * t + 1) + b;
	}

	public double easeIn(double t, double b, double c, double d) {
		return c * (t /= d) * t * t + b;
	}

	public double easeInOut(double t, double b, double c, double d) {
		if ((t /= d / 2) < 1) return c / 2 * t * t * t + b;
		return c / 2 * ((t -= 2) * t * t + 2) + b;
	}
	
}
