/*
 * An ImageView that holds a default color and a selected color, set to black and white when the
 * view is constructed and readable or replaceable through its accessors. Its drawable-state hook
 * only passes the change on to the parent class.
 */
package de.almelor.lib.android.AlmeLor.ImageView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PAImageView extends ImageView
{
	private int	defaultImageColor, selectedImageColor;

	public int getImageDefaultColor()
	{
		return defaultImageColor;
	};

	public void setImageDefaultColor(int color)
	{
		this.defaultImageColor = color;
	};

	public int getImageSelectedColor()
	{
		return selectedImageColor;
	};

	public void setImageSelectedColor(int color)
	{
		this.selectedImageColor = color;
	};

	public PAImageView(Context context)
	{
		// The shorter constructors chain into the three-argument one, so every instance starts
		// with the same two colors.
		this(context, null);
	};

	public PAImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	};

	public PAImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		defaultImageColor = Color.BLACK;
		selectedImageColor = Color.WHITE;
	};

	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
	}
}
