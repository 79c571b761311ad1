/*
 * Easing contract: given elapsed time t, start value b, total change c and duration d, return the
 * current value.
 */
package de.almelor.lib.android.AlmeLor.ZoomImageView;

public interface PAEasing {
	public abstract double easeOut(double t, double b, double c, double d);
	public abstract double easeIn(double t, double b, double c, double d);
	public abstract double easeInOut(double t, double b, double c, double d);
}
