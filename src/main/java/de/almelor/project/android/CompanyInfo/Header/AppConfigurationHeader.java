/*
 * Holds the title, text and image name for a header and turns them into a RelativeLayout on
 * request. Set the values first, then call getHeaderView; each non-null value adds one child: an
 * image box at the top left, the title to its right, and the text under the title.
 * getHeaderImageView returns the ImageView only after getHeaderView has created one, and the field
 * keeps the most recently created view.
 */
package de.almelor.project.android.CompanyInfo.Header;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.almelor.project.android.CompanyInfo.R;

public class AppConfigurationHeader {
	
	private String mHeaderTitle;
	private String mHeaderText;
	private String mHeaderImageName;
	/**
	 * Set only inside getHeaderView when an image name is present; null until then.
	 */
	private ImageView mHeaderImageView;
	
	/**
	 * Header title
	 * @return
	 */
	public String getHeaderTitle() {
		return mHeaderTitle;
	}
	
	public void setHeaderTitle(String headerTitle) {
		// Compares references, so an equal but distinct string still replaces the field.
		if (mHeaderTitle != headerTitle) {
			mHeaderTitle = headerTitle;
		}
	}
	
	/**
	 * Text unter der Überschrift
	 * @return
	 */
	public String getHeaderText() {
		return mHeaderText;
	}
	
	public void setHeaderText(String headerText) {
		if (mHeaderText != headerText) {
			mHeaderText = headerText;
		}
	}
	
	/**
	 * ImageName -> Bild im Assets-Folder des Projektes
	 * @return
	 */
	public String getHeaderImageName() {
		return mHeaderImageName;
	}
	
	public void setHeaderImageName(String headerImageName) {
		if (mHeaderImageName != headerImageName) {
			mHeaderImageName = headerImageName;
		}
	}
	
	/**
	 * Get ImageView -> Wenn Bild und Text vorhanden ist, dann kann man die Größe des Textes der Image Größe anpassen
	 * @return
	 */
	public ImageView getHeaderImageView() {
		return mHeaderImageView;
	}
	
	
	/**
	 * Get the View to insert into the Layout
	 * @param context - Application Context
	 * @return RelativeLayout
	 */
	public RelativeLayout getHeaderView(Context context) {
		
		RelativeLayout myRLayout = new RelativeLayout(context);
		
		// Header Image
		if (this.getHeaderImageName() != null) {
			// Kept in the field so getHeaderImageView can hand it out and the title and text can
			// be placed right of it by its id.
			mHeaderImageView = new ImageView(context);
			mHeaderImageView.setId(R.id.header_image);
			
			mHeaderImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mHeaderImageView.setAdjustViewBounds(true);
			// Fixed 60 by 60 pixel box; FIT_CENTER together with adjusted view bounds scales the
			// picture inside it and keeps its aspect ratio.
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(60, 60);
			// -1 equals RelativeLayout.TRUE, which switches the rule on.
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
			mLayoutParams.setMargins(0, 2, 10, 5);
			myRLayout.addView(mHeaderImageView, mLayoutParams);
		}
		// Header Title
		TextView headerTitle = null;
		if (this.getHeaderTitle() != null) {
			headerTitle = new TextView(context);
			headerTitle.setId(R.id.header_title);
			headerTitle.setTextAppearance(context, R.style.titleText);
			headerTitle.setText(this.getHeaderTitle());
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			mLayoutParams.setMargins(0, 2, 0, 5);
			// Tests the field rather than the image name, so any ImageView already stored in the
			// field counts here.
			if (mHeaderImageView != null) {
				mLayoutParams.addRule(RelativeLayout.RIGHT_OF, mHeaderImageView.getId());
			}
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			myRLayout.addView(headerTitle, mLayoutParams);
		}
		// Header Description
		if (this.getHeaderText() != null) {
			TextView headerText = new TextView(context);
			headerText.setId(R.id.header_text);
			headerText.setText(this.getHeaderText());
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			mLayoutParams.setMargins(0, 2, 0, 5);
			if (mHeaderImageView != null) {
				mLayoutParams.addRule(RelativeLayout.RIGHT_OF, mHeaderImageView.getId());	
			}
			// With a title the text sits below it; without one it takes the top edge itself, so
			// title and text never overlap.
			if (headerTitle != null) {
				mLayoutParams.addRule(RelativeLayout.BELOW, headerTitle.getId());
			}
			else {
				mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			}
			myRLayout.addView(headerText, mLayoutParams);
		}
		// An empty layout is returned when all three values are null.
		return myRLayout;
	}
	

}
