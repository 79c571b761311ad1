/*
 * Camera screen that lays product images over the live picture, captures a combined shot and saves
 * it. The layout listener and onResume open the camera once its container has a size. onPause,
 * showShot and startCamera itself close it first, so at most one Camera is held. takePicture
 * passes the JPEG bytes to composeShot, which turns the picture and draws the visible pager page
 * onto it. showShot switches to the name form, and saveShot writes the file, records a PreviewItem
 * and returns to the live view.
 */
package de.almelor.project.android.CompanyInfo.Preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderPreview;
import de.almelor.lib.android.AlmeLor.PAViewPager.PAInfinitePagerAdapter;
import de.almelor.lib.android.AlmeLor.PAViewPager.PAInfiniteViewPager;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Camera live view with the product's images laid over it in a pager. The photo button takes a
 * shot of camera picture and overlay together; the shot is shown with a name field and, on OK,
 * saved as JPEG into the preview folder and recorded as a PreviewItem. mIsPreview is true while
 * the live view shows and false while a shot waits to be saved, where Back returns to the live
 * view.
 */
public class PreviewFragment extends BaseDialogFragment {

	private ViewGroup mPreviewContentView;
	private ViewGroup myCameraContainer;
	private ViewGroup myCameraPreviewContainer;
	private PAInfiniteViewPager myPager;
	private ViewGroup myImagePreviewContainer;
	private ImageView myImagePreviewView;
	private EditText myImagePreviewName;
	private TextView myImagePreviewSavedName;
	private ViewGroup myButtonContainer;
	private ImageButton myFotoButton;

	/**
	 * Non-null only between startCamera and stopCamera. null means no camera is open, which
	 * takePicture and the layout listener check.
	 */
	private Camera myCamera;
	private PACodeReaderPreview myCameraPreview;

	private ArrayList<PreviewItem> myImageList;
	/**
	 * The combined shot waiting for a name. showShot sets it and showLiveView drops it.
	 */
	private Bitmap myShot;

	private boolean mIsPreview = true;
	/**
	 * While true, the camera is opened anew whenever its container changes size. The activity
	 * turns it off when only the panes around a running live view change.
	 */
	private boolean mIsCreatingCamera = true;
	/**
	 * Set from the isXLarge argument. It decides whether shots are turned and is passed on to
	 * PACodeReaderPreview.
	 */
	private boolean mIsXLarge = false;

	public boolean ismIsPreview() {
		return mIsPreview;
	}

	public void setCreatingCamera(boolean isCreatingCamera) {
		mIsCreatingCamera = isCreatingCamera;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mPreviewContentView = (ViewGroup) inflater.inflate(R.layout.fragment_preview, container, false);

		// Without arguments, mIsXLarge stays false, so shots get the 90-degree turn.
		if (getArguments() != null) {
			mIsXLarge = getArguments().getBoolean("isXLarge");
		}

		myCameraContainer = (ViewGroup) mPreviewContentView.findViewById(R.id.preview_cameraContainer);
		myCameraPreviewContainer = (ViewGroup) mPreviewContentView.findViewById(R.id.preview_cameraPreview);
		myPager = (PAInfiniteViewPager) mPreviewContentView.findViewById(R.id.preview_picturePagerView);
		myImagePreviewContainer = (ViewGroup) mPreviewContentView.findViewById(R.id.preview_imagePreview);
		myImagePreviewView = (ImageView) mPreviewContentView.findViewById(R.id.preview_imagePreviewView);
		myImagePreviewName = (EditText) mPreviewContentView.findViewById(R.id.preview_imagePreviewName);
		myImagePreviewSavedName = (TextView) mPreviewContentView.findViewById(R.id.preview_imagePreviewSavedName);
		myButtonContainer = (ViewGroup) mPreviewContentView.findViewById(R.id.preview_buttonContainer);
		myFotoButton = (ImageButton) mPreviewContentView.findViewById(R.id.preview_fotoButton);

		myFotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});

		Button myOKButton = (Button) mPreviewContentView.findViewById(R.id.preview_imagePreviewBtnOK);
		myOKButton.setText(StringResource.getStringValue("STR_Save", getActivity()));
		myOKButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveShot();
			}
		});

		Button myCancelButton = (Button) mPreviewContentView.findViewById(R.id.preview_imagePreviewBtnCancel);
		myCancelButton.setText(StringResource.getStringValue("STR_Cancel", getActivity()));
		myCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLiveView();
			}
		});

		// The camera needs the size of its container, which is known only after layout.
		myCameraContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				boolean sizeChanged = (right - left) != (oldRight - oldLeft) || (bottom - top) != (oldBottom - oldTop);
				// Only widths and heights are compared, so a move without a size change is not a
				// resize. For example, a width change from 800 to 1280 reopens the camera only
				// while mIsCreatingCamera is true; the first layout opens it because myCamera is
				// still null.
				if (mIsPreview && isResumed() && (myCamera == null || (sizeChanged && mIsCreatingCamera))) {
					startCamera();
				}
			}
		});

		// The screen starts in live view; the shot form appears only through showShot.
		myImagePreviewContainer.setVisibility(View.GONE);
		// setPagerAdapter may have run before the views existed; the list it stored is applied
		// here.
		if (myImageList != null) {
			setPagerAdapter(myImageList);
		}
		return mPreviewContentView;
	}

	/**
	 * Lays the images over the live view. Without images (null or empty) only the camera shows and
	 * the photo button is available at once; otherwise it appears when an image has loaded.
	 */
	public void setPagerAdapter(ArrayList<PreviewItem> imageList) {
		myImageList = imageList;
		// Before onCreateView the list is only kept, and onCreateView applies it later.
		if (myPager == null) {
			return;
		}
		if (imageList != null && imageList.size() > 0) {
			// INVISIBLE keeps the button's place in the layout. ImagePagerAdapter gets the button
			// so it can show it later.
			myFotoButton.setVisibility(View.INVISIBLE);
			myPager.setVisibility(View.VISIBLE);
			// The list adapter is wrapped in PAInfinitePagerAdapter, which is why
			// getShownProductName reduces the pager position modulo the list size.
			myPager.setAdapter(new PAInfinitePagerAdapter(new PreviewSharedMethods.ImagePagerAdapter(imageList, getActivity(), myFotoButton)));
		} else {
			myPager.setVisibility(View.GONE);
			myFotoButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A width of 0 means no layout has run yet; in that case the layout listener opens the
		// camera. While a shot is waiting, the camera stays closed.
		if (mIsPreview && myCameraContainer != null && myCameraContainer.getWidth() > 0) {
			startCamera();
		}
	}

	@Override
	public void onPause() {
		// The Camera is exclusive, so it is released whenever the fragment stops being resumed.
		stopCamera();
		super.onPause();
	}

	@Override
	public boolean onBackPressed() {
		// A shot waiting to be saved is dropped first, back to the live view.
		if (!mIsPreview) {
			showLiveView();
			// Returns false when this Back press left the shot form, and true while the live view
			// shows.
			return false;
		}
		return true;
	}

	private void startCamera() {
		// Closing first means that repeated calls, from onResume and from the layout listener,
		// never hold two cameras.
		stopCamera();
		try {
			// Camera.open throws when the camera is busy or missing, and returns null without a
			// back-facing camera. Both cases leave myCamera null and no preview view.
			myCamera = Camera.open();
		} catch (Exception e) {
			PALogger.LogException(Log.ERROR, "PreviewFragment.startCamera", "Camera not available: " + e.getLocalizedMessage(), e);
			myCamera = null;
		}
		if (myCamera == null) {
			return;
		}
		myCameraPreview = new PACodeReaderPreview(getActivity(), myCamera, null, null, mIsXLarge);
		myCameraPreviewContainer.addView(myCameraPreview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void stopCamera() {
		if (myCamera != null) {
			// The frame callback is cleared before stopPreview and release, so no frame arrives
			// for a released camera.
			myCamera.setPreviewCallback(null);
			myCamera.stopPreview();
			myCamera.release();
			myCamera = null;
		}
		if (myCameraPreview != null) {
			// Removing the view lets the next startCamera add a fresh one instead of stacking
			// previews.
			myCameraPreviewContainer.removeView(myCameraPreview);
			myCameraPreview = null;
		}
	}

	private void takePicture() {
		if (myCamera == null) {
			return;
		}
		// The button is disabled until the callback runs, so a second tap cannot start another
		// capture while one is running.
		myFotoButton.setEnabled(false);
		// Only the JPEG callback is given; the shutter and raw callbacks are null.
		// Camera.takePicture stops the preview itself.
		myCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				myFotoButton.setEnabled(true);
				// The fragment may have been detached by the time the picture arrives; in that
				// case the shot is dropped.
				if (getActivity() == null || data == null) {
					return;
				}
				// composeShot returns null for data it cannot decode, and showShot ignores null.
				showShot(composeShot(data));
			}
		});
	}

	/**
	 * The camera picture, turned as the live view shows it, with the visible overlay drawn on top
	 * at the picture's size.
	 */
	private Bitmap composeShot(byte[] data) {
		Bitmap myPicture = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (myPicture == null) {
			return null;
		}
		// PACodeReaderPreview shows the picture turned by 90 degrees on phones.
		if (!mIsXLarge) {
			Matrix myMatrix = new Matrix();
			myMatrix.postRotate(90);
			// Creating the bitmap with the turning matrix swaps width and height, so 1600x1200
			// becomes 1200x1600.
			myPicture = Bitmap.createBitmap(myPicture, 0, 0, myPicture.getWidth(), myPicture.getHeight(), myMatrix, true);
		}
		// Canvas can draw only into a mutable bitmap, and decoded bitmaps are immutable, hence
		// this ARGB_8888 copy.
		Bitmap myResult = myPicture.copy(Bitmap.Config.ARGB_8888, true);
		// The overlay is drawn only when the pager is visible and laid out. A pager size of 0
		// would make the scale factors below infinite.
		if (myPager != null && myPager.getVisibility() == View.VISIBLE && myPager.getWidth() > 0 && myPager.getHeight() > 0) {
			Canvas myCanvas = new Canvas(myResult);
			// Scales pager coordinates to picture pixels on each axis. For example, a 600x800
			// pager on a 1200x1600 picture gives a factor of 2 on both axes; different aspect
			// ratios scale the two axes differently.
			myCanvas.scale((float) myResult.getWidth() / myPager.getWidth(), (float) myResult.getHeight() / myPager.getHeight());
			// The pager draws its children at their scrolled positions, so shifting by the scroll
			// offset puts the current page, not the first, at the origin.
			myCanvas.translate(-myPager.getScrollX(), -myPager.getScrollY());
			myPager.draw(myCanvas);
		}
		return myResult;
	}

	private void showShot(Bitmap shot) {
		if (shot == null) {
			return;
		}
		myShot = shot;
		// Set before the visibility changes below, so the layout listener they trigger does not
		// reopen the camera.
		mIsPreview = false;
		stopCamera();

		myImagePreviewView.setImageBitmap(myShot);
		// The suggested name is the localized prefix plus the capture time to the second.
		myImagePreviewName.setText(String.format("%s_%s", StringResource.getStringValue("STR_Preview", getActivity()), new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date())));
		// Hides the name-taken note left over from an earlier save attempt.
		myImagePreviewSavedName.setVisibility(View.GONE);

		myCameraContainer.setVisibility(View.GONE);
		myButtonContainer.setVisibility(View.GONE);
		myImagePreviewContainer.setVisibility(View.VISIBLE);
	}

	private void showLiveView() {
		// mIsPreview is set before the container becomes visible, so the layout listener may also
		// open the camera; startCamera closes any earlier one first.
		mIsPreview = true;
		myShot = null;
		myImagePreviewContainer.setVisibility(View.GONE);
		myCameraContainer.setVisibility(View.VISIBLE);
		myButtonContainer.setVisibility(View.VISIBLE);
		// When the fragment is not resumed, onResume opens the camera later.
		if (isResumed()) {
			startCamera();
		}
	}

	/**
	 * Writes the shot as name.jpg into the preview folder and records it. A name already in use is
	 * refused with a note, and the shot stays for another name.
	 */
	private void saveShot() {
		String myName = myImagePreviewName.getText().toString().trim();
		// A blank name does nothing, and no note is shown.
		if (myShot == null || myName.length() == 0) {
			return;
		}
		// When checkFile returns false, the note is shown with the name filled into the string's
		// format.
		if (!PreviewSharedMethods.checkFile(myName, getActivity())) {
			myImagePreviewSavedName.setText(String.format(StringResource.getStringValue("STR_ProductNameAlreadyExist", getActivity()), myName));
			myImagePreviewSavedName.setVisibility(View.VISIBLE);
			return;
		}

		File myFile = PreviewSharedMethods.getTempFile(myName, getActivity());
		try {
			FileOutputStream myStream = new FileOutputStream(myFile);
			try {
				// JPEG at quality 90; the alpha channel of the ARGB shot is not kept.
				myShot.compress(Bitmap.CompressFormat.JPEG, 90, myStream);
			} finally {
				// Closing in finally releases the file even when compress throws.
				myStream.close();
			}
		} catch (Exception e) {
			PALogger.LogException(Log.ERROR, "PreviewFragment.saveShot", "Error saving preview: " + e.getLocalizedMessage(), e);
			Toast.makeText(getActivity(), StringResource.getStringValueForErrorCode("STR_SaveNotSuccessful", getActivity()), Toast.LENGTH_SHORT).show();
			// On failure the shot and the name form stay, so saving can be tried again.
			return;
		}

		PreviewItem myItem = new PreviewItem();
		myItem.setPath(myFile.getAbsolutePath());
		// The product name is null when no images were laid over the shot.
		myItem.setProductName(getShownProductName());
		myItem.setTimestamp(System.currentTimeMillis());
		PreviewItemDBHelper.upsertPreviewItem(myItem);

		Toast.makeText(getActivity(), StringResource.getStringValue("STR_SaveSuccessful", getActivity()), Toast.LENGTH_SHORT).show();
		// Drops the shot and, while the fragment is resumed, reopens the camera.
		showLiveView();
	}

	/**
	 * Name of the product whose image lies over the live view, or null without images.
	 */
	private String getShownProductName() {
		if (myImageList == null || myImageList.size() == 0) {
			return null;
		}
		// The pager position is reduced modulo the list size; for example, position 7 with 3
		// images picks index 1.
		return myImageList.get(myPager.getCurrentItem() % myImageList.size()).getProductName();
	}
}
