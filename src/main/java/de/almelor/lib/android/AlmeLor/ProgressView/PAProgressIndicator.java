/*
 * A TextView subclass that adds nothing beyond the three standard view constructors, each
 * delegating to the next with a null attribute set or style 0.
 */
package de.almelor.lib.android.AlmeLor.ProgressView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PAProgressIndicator extends TextView {

	public PAProgressIndicator(Context context) {
		this(context, null);
	}

	public PAProgressIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PAProgressIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
}
