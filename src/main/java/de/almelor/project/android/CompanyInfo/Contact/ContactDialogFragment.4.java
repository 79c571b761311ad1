package de.almelor.project.android.CompanyInfo.Contact;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.Helper.PAImageHelper;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.Helper.PAReachabilityHelper;
import de.almelor.lib.android.AlmeLor.PAViewPager.PAViewPager;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Helper.ImageFileSizeAsync;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.util.ByteArrayBuffer;

public class ContactDialogFragment extends BaseDialogFragment {

	private ViewGroup mViewGroup;

	private ImageButton mCurrentPhotoButton;

	private Dialog mDialog;
	private Dialog mSelectSizeDialog;

	private boolean mUserActionAllowed = true;

	private boolean mIsXLarge;
	private ContactConfiguration mContactConfiguration;

	private LinearLayout myButtonContainer;
	private boolean usingTabs = false;

	private PAViewPager myViewPager;

	private boolean isReportlist = false;

	private boolean allowChanges = true;

	private int myButtonID;
	private File myFile;
	private int myFileWidth;
	private int myFileHeight;
	private SparseArray<File> myFileSparseArray;
	private SparseArray<byte[]> myByteArraySparseArray;
	private int assignedUser;

	private boolean actualActionIsBusinessCard = false;

	private byte[] myOCRImage;

	private int checkCounter = 10000;

	private Button mBtnSend;
	private Button mBtnSave;
	private Point myScreenResolution;

	/**
	 * Styles the tab views tagged TabButton_0 to TabButton_(max-1), bolding and framing the one at
	 * id and resetting the rest. It does nothing unless tabs are in use.
	 */
	@SuppressLint("NewApi")
	private void changeVisibility(int id, int max, boolean changeViewPager) {

		if (usingTabs) {
			for (int x = 0; x < max; x++) {
				TextView myTabToCheck = (TextView) mViewGroup.findViewWithTag(String.format("TabButton_%d", x));
				LinearLayout.LayoutParams myTabToCheckParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				if (myTabToCheck != null) {

					if (x == id) {
						myTabToCheck.setTextAppearance(getActivity(), R.style.boldText);
						// setBackground exists only from Jelly Bean, so older versions use
						// setBackgroundDrawable.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							myTabToCheck.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.shape_roundedrect_tabform));
						} else {
							myTabToCheck.setBackground(getResources()
									.getDrawable(R.drawable.shape_roundedrect_tabform));
						}
						myTabToCheck.setPadding(PAHelper.dpToPx(10, getActivity()),
								PAHelper.dpToPx(20, getActivity()),
								PAHelper.dpToPx(10, getActivity()),
								PAHelper.dpToPx(10, getActivity()));

						
						// The selected tab gets -1 dp side margins, so it overlaps each neighbour
						// by 1 dp.
						myTabToCheckParams.setMargins(-PAHelper.dpToPx(1, getActivity()), 0, -PAHelper.dpToPx(1, getActivity()), 0);

						LinearLayout myTabbar = (LinearLayout) mViewGroup.findViewById(R.id.contact_tabscrollView);
						if (myTabbar != null) {

							// The first tab scrolls to its left edge and the last to its right
							// edge; tabs in between are centered.
							if (x == 0) {
								((HorizontalScrollView) myTabbar.getParent()).scrollTo(myTabToCheck.getLeft(), 0);
							} else if (x == max - 1)
							{
								((HorizontalScrollView) myTabbar.getParent()).scrollTo(myTabToCheck.getRight(), 0);
							} else {
								// center the selected tab on screen
								((HorizontalScrollView) myTabbar.getParent()).scrollTo(
									myTabToCheck.getLeft() - ((myScreenResolution.x - (myTabToCheck.getRight() - myTabToCheck.getLeft()))/2), 0);
							}
						}

					} else {
						myTabToCheck.setTextAppearance(getActivity(), R.style.normalText);
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							myTabToCheck.setBackgroundDrawable(null);
						} else {
							myTabToCheck.setBackground(null);
						}
						myTabToCheckParams.setMargins(0, 0, 0, 0);
					}

					myTabToCheck.setLayoutParams(myTabToCheckParams);

				}
			}

			if (myViewPager != null && changeViewPager) {
				// The listener is detached around setCurrentItem so this programmatic switch is
				// not reported to myOnPageChangeListener, then reattached.
				myViewPager.setOnPageChangeListener(null);
				myViewPager.setCurrentItem(id);
				myViewPager.setOnPageChangeListener(myOnPageChangeListener);
			}

		}

	}

	private void addSendButton(ViewGroup vg) {
		if (vg != null) {

			LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			btnParams.setMargins(PAHelper.dpToPx(5, getActivity()), 0, PAHelper.dpToPx(5, getActivity()), 0);

			mBtnSend = new Button(getActivity());
			mBtnSend.setText(StringResource.getStringValue("str_send", getActivity().getApplicationContext()));													
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(mBtnSend, getActivity());
			mBtnSend.setOnClickListener(sendContactOnClickListener);

			if (isReportlist) {
				if (mIsXLarge) {

					if (vg instanceof LinearLayout) {
						
						((LinearLayout) vg).setOrientation(0);
						((LinearLayout) vg).setGravity(Gravity.CENTER_VERTICAL);
					}
				}
	
				if (mContactConfiguration.getMyContactUserItemList() != null) {	
					final Spinner spinner = new Spinner(getActivity());
					final List<ContactUserItem> myUserItems = new ArrayList<ContactUserItem>();
	
					// With an empty user list the spinner is still added, but without an adapter.
					if (mContactConfiguration.getMyContactUserItemList().size() > 0) {
	
						myUserItems.add(new ContactUserItem(StringResource.getStringValue("STR_AssignTo", getActivity()), -1));
	
						for (int x = 0; x < mContactConfiguration.getMyContactUserItemList().size(); x++) {
	
							ContactUserItem myUserItem = mContactConfiguration.getMyContactUserItemList().get(x);
	
							if (myUserItem != null) {
								myUserItems.add(myUserItem);
							}
						}
	
						ArrayAdapter<ContactUserItem> adapter = new ArrayAdapter<ContactUserItem>(getActivity(), android.R.layout.simple_spinner_item, myUserItems);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner.setAdapter(adapter);
	
						spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {
								// Item 0 is a placeholder: ID -1 means "assign to" with nobody
								// chosen, and -2 means it has turned into "clear selection". The
								// first real pick turns -1 into -2; picking the placeholder at -2
								// turns it back into -1.
								if (position != 0 && ((ContactUserItem) ((Adapter) parent.getAdapter()).getItem(0)).getUserID() == -1) {
	
									myUserItems.get(0)
											.setUserName(StringResource.getStringValue("STR_ClearSelection", getActivity()));
									myUserItems.get(0).setUserID(-2);
	
									// A new adapter is built over the same list so the renamed
									// placeholder label is shown, and the selection is restored
									// afterwards.
									ArrayAdapter<ContactUserItem> myNewAdapter = new ArrayAdapter<ContactUserItem>(getActivity(),
											android.R.layout.simple_spinner_item, myUserItems);
									myNewAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									spinner.setAdapter(myNewAdapter);
									spinner.setSelection(position);
	
									// Sending stays enabled only when the picked user is the app
									// user; assigning to anyone else leaves only Save.
									if (myUserItems.get(position).getUserID() != CompanyInfoApplication.getAppUserItem().getUserID()) {										
										mBtnSend.setEnabled(false);										
									} else {										
										mBtnSend.setEnabled(true);																				
									}
	
								} else if (position == 0 && ((ContactUserItem) ((Adapter) parent.getAdapter()).getItem(0)).getUserID() == -2) {
	
									myUserItems.get(0).setUserName(StringResource.getStringValue("STR_AssignTo", getActivity()));
									myUserItems.get(0).setUserID(-1);
	
									ArrayAdapter<ContactUserItem> myNewAdapter = new ArrayAdapter<ContactUserItem>(getActivity(),
											android.R.layout.simple_spinner_item, myUserItems);
									myNewAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									spinner.setAdapter(myNewAdapter);
									spinner.setSelection(position);
	
								} else if (position == 0) {
									
									mBtnSend.setEnabled(true);								
								}
								// This runs for every selection, so the placeholder stores -1
								// here, not a user ID.
								assignedUser = myUserItems.get(position).getUserID();
							}
	
							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
							}
	
						});
					}
					
					spinner.setEnabled(allowChanges);
					vg.addView(spinner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				}
	
	
				LinearLayout myButtonContainer = new LinearLayout(getActivity());
				myButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
				vg.addView(myButtonContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				
				mBtnSave = new Button(getActivity());
				mBtnSave.setText(StringResource.getStringValue("STR_Save", getActivity()));
				mBtnSave.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveReportData(false);
					}
				});	
				
				LayoutHelper.setStateSelectorOldChooserButtonDrawable(mBtnSave, getActivity());										
				myButtonContainer.addView(mBtnSave, btnParams);
				myButtonContainer.addView(mBtnSend, btnParams);
			} else {
				vg.addView(mBtnSend, btnParams);
				
			}
		}
	}

	protected void chooseFileSize(File pFileToChoose) {
		// A null file is ignored.
		if (pFileToChoose == null) {

		} else {

			// The photo button stays disabled while the size task runs. For a business card with
			// an OCR URL, no progress bar is passed.
			mCurrentPhotoButton.setEnabled(false);

			ImageFileSizeAsync isfsa = null;

			if (actualActionIsBusinessCard && mContactConfiguration.getmOCRUrl() != null) {

				isfsa = new ImageFileSizeAsync(mSelectSizeDialog, getActivity(), mCurrentPhotoButton, null, false);
			} else {

				isfsa = new ImageFileSizeAsync(mSelectSizeDialog, getActivity(), mCurrentPhotoButton, (ProgressBar) mViewGroup.findViewById(R.id.contact_progress), false);
			}

			isfsa.execute(pFileToChoose);
		}
	}

	/**
	 * Enables sending only while a connection exists and shows a toast when offline.
	 */
	private void checkConnection() {

		if (PAReachabilityHelper.isConnected(getActivity().getApplicationContext())) {
			if (mBtnSend != null)
				mBtnSend.setEnabled(true);
		} else {
			if (mBtnSend != null)
				mBtnSend.setEnabled(false);
			Toast.makeText(getActivity(), StringResource.getStringValue("noInternetConnectionToast", getActivity().getApplicationContext()), Toast.LENGTH_LONG).show();
		}

	}

	private void prepareSaveImage() {

		try {
			myFile = getTempFile(getActivity(), myButtonID);
			BitmapFactory.Options myOptions = new BitmapFactory.Options();

			// Only the dimensions are read here; no bitmap is allocated.
			myOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(myFile.toString(), myOptions);

			myFileWidth = myOptions.outWidth;
			myFileHeight = myOptions.outHeight;

			// Images over 1000 px on either side go through size selection first; smaller ones are
			// saved at original size.
			if (myFileHeight > 1000 || myFileWidth > 1000) {
				chooseFileSize(myFile);
			} else {
				saveImage(myOptions, true);
			}
		} catch (Exception ex) {
			PALogger.LogException(Log.ERROR, "ContactActivity", ex.getLocalizedMessage(), ex);
		}
	}

	/**
	 * With pOriginalSize false, the file is decoded with the caller's options and rewritten in
	 * place as JPEG at quality 100. This happens before the file is registered or read into bytes,
	 * so both see the rewritten image.
	 */
	protected void saveImage(BitmapFactory.Options myOptions, boolean pOriginalSize) {

		// Cleared first so an image from an earlier call is never sent to OCR again.
		myOCRImage = null;

		try {

			if (!pOriginalSize) {
				Bitmap myBitmapToSend = BitmapFactory.decodeFile(myFile.toString(), myOptions);
				FileOutputStream o = new FileOutputStream(myFile);

				myBitmapToSend.compress(Bitmap.CompressFormat.JPEG, 100, o);
				myBitmapToSend.recycle();
			}

			// File to SparseArray
			myFileSparseArray.append(myButtonID, myFile);

			// File to byte array
			if (isReportlist) {
				// Read failures here are swallowed: the file stays registered, but no byte array
				// is stored and OCR is not started.
				try {
					FileInputStream fis = new FileInputStream(myFileSparseArray.get(myButtonID));
					BufferedInputStream bis = new BufferedInputStream(fis);
					ByteArrayBuffer baf = new ByteArrayBuffer(500);
					int current = 0;
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
					}
					fis.close();
					bis.close();					
					myByteArraySparseArray.append(myButtonID, baf.toByteArray());
					
					if (mContactConfiguration.getmOCRUrl() != null && actualActionIsBusinessCard) {
						myOCRImage = baf.toByteArray();
					}
					
					
				} catch (Exception ex) {
					
				}
				
			}

			// Handle and set bitmap
			myOptions.inSampleSize = PAImageHelper.checkSize(myFileWidth, myFileHeight, mCurrentPhotoButton.getWidth(), mCurrentPhotoButton.getHeight());
			myOptions.inJustDecodeBounds = false;
			Bitmap captureBmp = BitmapFactory.decodeFile(myFile.toString(), myOptions);

			int rotationDeg = PAHelper.getExifOrientation(myFile.toString());
			Matrix myMatrix = new Matrix();

			// The value is matched against ExifInterface orientation codes, not degrees. Any other
			// code, including the flip codes, leaves the matrix unrotated.
			switch (rotationDeg) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				myMatrix.postRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				myMatrix.postRotate(180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				myMatrix.postRotate(270);
				break;

			}

			captureBmp = Bitmap.createBitmap(captureBmp, 0, 0, captureBmp.getWidth(), captureBmp.getHeight(), myMatrix, true);

			if (mCurrentPhotoButton != null) {

				mCurrentPhotoButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mCurrentPhotoButton.setBackgroundColor(Color.parseColor("#00000000"));
				Drawable drawable = new BitmapDrawable(getResources(), captureBmp);
				mCurrentPhotoButton.setImageDrawable(drawable);
				// The tag true marks a button holding a photo; removePhoto sets it back to false.
				mCurrentPhotoButton.setTag(true);
			}

			// OCR
			if (isReportlist && mContactConfiguration.getmOCRUrl() != null && myOCRImage != null && myOCRImage.length > 0) {

				// User actions are blocked before the OCR task starts.
				mUserActionAllowed = false;

				new SendOCRTask().execute();

			}
		} catch (FileNotFoundException ex) {
			PALogger.LogException(Log.ERROR, "ContactActivity", ex.getLocalizedMessage(), ex);
		}

	}

	public void takeFoto(View pClicked) {
		boolean isJPEG = false;

		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Take Photo
		int buttonID = 0;

		if (mCurrentPhotoButton.getId() == R.id.contact_btnPhoto1) {
			buttonID = 1;
		} else if (mCurrentPhotoButton.getId() == R.id.contact_btnPhoto2) {
			buttonID = 2;
		} else if (mCurrentPhotoButton.getId() == R.id.contact_btnPhoto3) {
			buttonID = 3;
		} else if (mCurrentPhotoButton.getId() == R.id.contact_btnPhoto4) {
			buttonID = 4;
		} else {
			buttonID = mCurrentPhotoButton.getId();
			isJPEG = true;
		}

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(getActivity(), buttonID)));

		if (getActivity() instanceof ContactActivity) {
			((ContactActivity) getActivity()).setDeleteSentOnExit(false);
		}

		if (isJPEG) {
			startActivityForResult(intent, 30);
		} else {
			startActivityForResult(intent, 10);
		}

	}
	
	public void pickFoto(View pClicked) {

		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}

		if (getActivity() instanceof ContactActivity) {
			((ContactActivity) getActivity()).setDeleteSentOnExit(false);
		}

		
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		intent.setType("image/*");
			
		// Request code 20 marks a gallery pick, alongside 10 and 30 for camera shots.
		startActivityForResult(intent, 20);

	}

	public void removePhoto(View pClicked) {

		boolean isJPEG = false;

		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}

		int buttonID = 0;

		if (mCurrentPhotoButton != null) {
			if (mCurrentPhotoButton.getId() == R.id.contact_btnPhoto1) {
				buttonID = 1;
			} else if (mCurrentPhotoButton.getId() == R.id.contact_btnPhoto2) {
				buttonID = 2;
			} else if (mCurrentPhotoButton.getId() == R.id.contact_btnPhoto3) {
				buttonID = 3;
			} else if (mCurrentPhotoButton.getId() == R.id.contact_btnPhoto4) {
				buttonID = 4;
			} else {
				isJPEG = true;
				buttonID = mCurrentPhotoButton.getId();
			}

			if (isJPEG) {
				mCurrentPhotoButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_imgbtn_businesscard));
				mCurrentPhotoButton.setScaleType(ImageView.ScaleType.CENTER);
				
			} else {
				mCurrentPhotoButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_imgbtn_photo));
				mCurrentPhotoButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}	
			
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(mCurrentPhotoButton, getActivity());			
			mCurrentPhotoButton.setTag(false);

			// Both stores are keyed by the same button ID that saveImage used.
			if (buttonID > 0 && myFileSparseArray != null) {
				myFileSparseArray.delete(buttonID);
			}

			if (buttonID > 0 && myByteArraySparseArray != null) {
				myByteArraySparseArray.delete(buttonID);
			}

		}

		// The current button is cleared on every call, even when it was already null.
		mCurrentPhotoButton = null;
	}

	/**
	 * Returns <external storage>/<app_name>/photo<ID>.jpg, e.g. photo3.jpg for button 3, so a new
	 * shot for the same button overwrites the old file.
	 */
	public static File getTempFile(Context context, int pButtonID) {
		final File path = new File(Environment.getExternalStorageDirectory(), StringResource.getStringValue("app_name", context));
		if (!path.exists()) {
			path.mkdir();
		}

		return new File(path, "photo" + pButtonID + ".jpg");
	}

	/**
	 * Resets checkCounter to 10000 before checking. Without a configuration or any contents it
	 * returns false. With tabs, each tab is checked with its index and the first failing tab stops
	 * the loop. An empty tab list also yields false.
	 */
	private boolean checkReadyToSend() {
		

		// Check if all required data is provided
		boolean readyToSend = false;

		checkCounter = 10000;
		if (mContactConfiguration == null
				|| (mContactConfiguration.getContactContents() == null && mContactConfiguration.getMyContactContentTabItemList() == null)) {
			return false;
		} else if (mContactConfiguration.getContactContents() == null) {

			for (int x = 0; x < mContactConfiguration.getMyContactContentTabItemList().size(); x++) {

				readyToSend = processCheckReadyToSend(mContactConfiguration.getMyContactContentTabItemList().get(x).getMyContactContent(), x);

				if (readyToSend == false) {
					return false;
				}
			}
		} else {
			readyToSend = processCheckReadyToSend(mContactConfiguration.getContactContents(), 0);

		}

		return readyToSend;

	}
	
}
