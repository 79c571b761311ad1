/*
 * A Button that tints its left compound drawable: selectedImageColor while pressed,
 * defaultImageColor otherwise, both settable through the accessors.
 */
package de.almelor.lib.android.AlmeLor.Button;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.Button;

public class PAButton extends Button {

	private int defaultImageColor = Color.BLACK;
	private int selectedImageColor = Color.WHITE;

	public int getImageDefaultColor() {
		return defaultImageColor;
	}

	public void setImageDefaultColor(int defaultImageColor) {
		this.defaultImageColor = defaultImageColor;
	}

	public int getImageSelectedColor() {
		return selectedImageColor;
	}

	public void setImageSelectedColor(int selectedImageColor) {
		this.selectedImageColor = selectedImageColor;
	}

	public PAButton(Context context) {
		super(context);
	}

	// tints the left compound drawable depending on the pressed state
	@Override
	protected void drawableStateChanged() {
		// Index 0 of getCompoundDrawables is the left drawable; a button without one is left
		// untouched.
		if (getCompoundDrawables()[0] != null) {
			// mutate makes this drawable's state its own, so the tint doesn't spread to other
			// views that use the same drawable resource.
			getCompoundDrawables()[0].mutate();

			if (isPressed()) {
				// SRC_IN keeps the drawable's shape and alpha but replaces its colour with the
				// given one.
				getCompoundDrawables()[0].setColorFilter(
						selectedImageColor, PorterDuff.Mode.SRC_IN);
			} else {
				getCompoundDrawables()[0].setColorFilter(
						defaultImageColor, PorterDuff.Mode.SRC_IN);
			}
		}
		// Called after tinting, so the normal state handling of the button and its background
		// still runs.
		super.drawableStateChanged();
	}

}
