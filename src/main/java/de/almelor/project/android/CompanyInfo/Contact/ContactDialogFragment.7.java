package de.almelor.project.android.CompanyInfo.Contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import de.almelor.lib.android.AlmeLor.Helper.PAImageHelper;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.ReportListDatabase.ReportlistItem;
import de.almelor.project.android.CompanyInfo.ReportListDatabase.ReportlistItemDBHelper;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactDialogFragment extends BaseDialogFragment {
	private ViewGroup mViewGroup;
	private LinearLayout mContentView;
	private ImageButton myBusinesscardButton;
	private ImageButton mBtnPhoto1, mBtnPhoto2, mBtnPhoto3, mBtnPhoto4;
	private SparseArray<byte[]> myByteArraySparseArray;
	private SparseArray<File> myFileSparseArray;
	private boolean businesscardChanged = false;
	private boolean fotoChanged = false;
	private int myFileWidth;
	private int myFileHeight;
	private HashMap<String, Object> mySaveItems;
	private int mBusinesscardButtonID;
	private JSONObject myActualAttributes;
	private ContactConfiguration mContactConfiguration;
	private ReportlistItem myActualReportlistItem;
	private String reportTitle;
	private int assignedUser;

	private void fillFromReport(long theReportID) {
		// An ID of -2 loads nothing.
		if (theReportID != -2) {
			try {
				// Attributes are stored as a serialized String. A missing or unreadable file makes
				// the cast or the parse fail, which leaves myActualAttributes null and loads no
				// images.
				myActualAttributes = new JSONObject(
						(String) loadFromFile(theReportID, "_attributes.dat"));
			} catch (Exception ex) {
				myActualAttributes = null;
			}
			if (myActualAttributes != null) {
				loadPreferences(myActualAttributes);
				if (myActualAttributes.has("BusinesscardMetaInfo")) {
					try {
						loadBusinesscardFromFile(theReportID, myActualAttributes.getJSONArray("BusinesscardMetaInfo"));
					} catch (JSONException jEx) {
					}
				}

				if (myActualAttributes.has("PhotoMetaInfo")) {
					try {
						loadFotosFromFile(theReportID, myActualAttributes.getJSONArray("PhotoMetaInfo"));
					} catch (JSONException jEx) {
					}
				}
			}
		}
	}


	/**
	 * Collects form values and image metadata into a JSON attributes object. It then either stores
	 * the report locally or sends it to the server.
	 */
	private void saveReportData(boolean saveIntoFotosCollection) {
		if (myActualReportlistItem == null) {
			myActualReportlistItem = new ReportlistItem();
		}

		JSONObject myAttributes = new JSONObject();

		savePreferences(myAttributes);

		byte[] myBusinesscard = myByteArraySparseArray.get(mBusinesscardButtonID);
		if (myBusinesscard != null && myBusinesscard.length > 0 && businesscardChanged) {
			JSONArray myBusinesscardArray = new JSONArray();
			JSONObject myBusinesscardObject = new JSONObject();

			try {
				myBusinesscardObject.put("filename", myFileSparseArray.get(mBusinesscardButtonID).getName());
				// The extension is the text after the last dot. With no dot, lastIndexOf gives -1,
				// so the whole name is looked up.
				myBusinesscardObject.put("mimetype", MimeTypeMap.getSingleton().getMimeTypeFromExtension(
						myFileSparseArray.get(
								mBusinesscardButtonID).getName().substring(
										myFileSparseArray.get(
												mBusinesscardButtonID).getName().lastIndexOf(".") + 1)));
				// The businesscard file holds a single image, so its offset is always 0. Its
				// length is taken from the file on disk, while the bytes saved come from the
				// array, so the two must agree.
				myBusinesscardObject.put("offset", 0);
				myBusinesscardObject.put("length", myFileSparseArray.get(mBusinesscardButtonID).length());

				myBusinesscardArray.put(myBusinesscardObject);
			} catch (JSONException ex) {
			}
			if (myBusinesscardArray.length() > 0) {
				try {
					myAttributes.put("BusinesscardMetaInfo", myBusinesscardArray);
				} catch (JSONException e) {

				}
			}
			/* Check if there is already a businesscard*/
		} else if(myActualAttributes != null && myActualAttributes.has("BusinesscardMetaInfo")){
			try {
				myAttributes.put("BusinesscardMetaInfo", myActualAttributes.getJSONArray("BusinesscardMetaInfo"));
			} catch (JSONException jE) {

			}
		}

		if (myByteArraySparseArray != null && fotoChanged) {
			JSONArray myFotoArray = new JSONArray();
			JSONObject myFotoObject;
			long myLengthOfValues = 0;

			if (myByteArraySparseArray.get(1) != null) {
				myFotoObject = new JSONObject();
				try {
					File myTempFile = getTempFile(getActivity(), 1);
					myFotoObject.put("filename", myTempFile.getName());
					myFotoObject.put("mimetype", MimeTypeMap.getSingleton().getMimeTypeFromExtension(
							myTempFile.getName().substring(
									myTempFile.getName().lastIndexOf(".") + 1)));
					// Offsets are cumulative over the photos present, in slot order 1 to 4. This
					// must match the order in which saveFotoByteArraySparseArrayToFile
					// concatenates them. Example: photo1 is 3000 bytes, photo2 is absent and
					// photo3 is 5000 bytes, so photo3 gets offset 3000 and length 5000.
					myFotoObject.put("offset", myLengthOfValues);
					myFotoObject.put("length", myByteArraySparseArray.get(1).length);
					myLengthOfValues += myByteArraySparseArray.get(1).length;

					myFotoArray.put(myFotoObject);
				} catch (JSONException ex) {
				}
			}

			if (myByteArraySparseArray.get(2) != null) {
				myFotoObject = new JSONObject();
				try {
					File myTempFile = getTempFile(getActivity(), 2);
					myFotoObject.put("filename", myTempFile.getName());
					myFotoObject.put("mimetype", MimeTypeMap.getSingleton().getMimeTypeFromExtension(
							myTempFile.getName().substring(
									myTempFile.getName().lastIndexOf(".") + 1)));
					myFotoObject.put("offset", myLengthOfValues);
					myFotoObject.put("length", myByteArraySparseArray.get(2).length);
					myLengthOfValues += myByteArraySparseArray.get(2).length;

					myFotoArray.put(myFotoObject);
				} catch (JSONException ex) {
				}
			}

			if (myByteArraySparseArray.get(3) != null) {
				myFotoObject = new JSONObject();
				try {
					File myTempFile = getTempFile(getActivity(), 3);
					myFotoObject.put("filename", myTempFile.getName());
					myFotoObject.put("mimetype", MimeTypeMap.getSingleton().getMimeTypeFromExtension(
							myTempFile.getName().substring(
									myTempFile.getName().lastIndexOf(".") + 1)));
					myFotoObject.put("offset", myLengthOfValues);
					myFotoObject.put("length", myByteArraySparseArray.get(3).length);
					myLengthOfValues += myByteArraySparseArray.get(3).length;

					myFotoArray.put(myFotoObject);
				} catch (JSONException ex) {
				}
			}

			if (myByteArraySparseArray.get(4) != null) {
				myFotoObject = new JSONObject();
				try {
					File myTempFile = getTempFile(getActivity(), 4);
					myFotoObject.put("filename", myTempFile.getName());
					myFotoObject.put("mimetype", MimeTypeMap.getSingleton().getMimeTypeFromExtension(
							myTempFile.getName().substring(
									myTempFile.getName().lastIndexOf(".") + 1)));
					myFotoObject.put("offset", myLengthOfValues);
					myFotoObject.put("length", myByteArraySparseArray.get(4).length);
					myLengthOfValues += myByteArraySparseArray.get(4).length;

					myFotoArray.put(myFotoObject);
				} catch (JSONException ex) {
				}
			}

			if (myFotoArray.length() > 0) {
				try {
					myAttributes.put("PhotoMetaInfo", myFotoArray);
				} catch (JSONException e) {

				}
			}
		}else if(myActualAttributes != null && myActualAttributes.has("PhotoMetaInfo")){
			try {
				myAttributes.put("PhotoMetaInfo", myActualAttributes.getJSONArray("PhotoMetaInfo"));
			} catch (JSONException jE) {

			}
		}

		// The owner defaults to the current user. Assigning to a different positive user ID moves
		// ownership and records the current user as the assigner.
		myActualReportlistItem.setUserID(CompanyInfoApplication.getAppUserItem().getUserID());
		if (assignedUser > 0 && assignedUser != CompanyInfoApplication.getAppUserItem().getUserID()) {
			myActualReportlistItem.setUserID(assignedUser);
			myActualReportlistItem.setAssignedFromUserID(CompanyInfoApplication.getAppUserItem().getUserID());
		}

		if (reportTitle != null) {
			myActualReportlistItem.setTitle(reportTitle);
		} else {
			myActualReportlistItem.setTitle("");
		}

		mySaveItems = new HashMap<String, Object>();
		if (myAttributes != null) {
			mySaveItems.put("serializedAttributes[]", myAttributes.toString());
		}
		// The businesscard bytes are sent only when they changed in this session.
		if (myBusinesscard != null && myBusinesscard.length > 0 && businesscardChanged) {
			mySaveItems.put("serializedBusinesscard[]", myBusinesscard);
		}

		// With saveIntoFotosCollection true, mySaveItems is built but nothing is written or sent.
		if (saveIntoFotosCollection == false) {
			// Only reports without an assigning user are kept locally. Assigned reports always go
			// to the server.
			if (mContactConfiguration.isSaveOwnReportsLocal() && myActualReportlistItem.getAssignedFromUserID() <= 0) {
				long myInsertID = ReportlistItemDBHelper.upsertReportlistItem(myActualReportlistItem);
				// Local files are named after the returned row ID, and -1 writes no files.
				if (myInsertID != -1) {
					if (myAttributes != null) {
						saveToFile(myAttributes.toString(), myInsertID, "_attributes.dat");
					}
					saveBusinesscardByteArraySparseArrayToFile(myByteArraySparseArray, myInsertID);
					saveFotoByteArraySparseArrayToFile(myByteArraySparseArray, myInsertID);
				}
			} else {
				new SaveToServerTask().execute(mySaveItems);
			}
		}
	}

	/**
	 * MODE_PRIVATE replaces any existing file with the same name. Write errors are ignored.
	 */
	private void saveToFile(Object myObjectToSave, long myInsertID, String myFileNameEnding) {
		try {
			FileOutputStream fos = getActivity().openFileOutput(myInsertID + myFileNameEnding, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(myObjectToSave);
			oos.close();
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}
	}

	private void saveFotoByteArraySparseArrayToFile(SparseArray<byte[]> myArrayToSave, long myInsertID) {
		try {
			// All photos go into one file, back to back in slot order 1 to 4, with nothing between
			// them. The PhotoMetaInfo offsets and lengths are the only way to split the file
			// again.
			FileOutputStream fos = getActivity().openFileOutput(myInsertID + "_photo.dat", Context.MODE_PRIVATE);
			BufferedOutputStream bos = new BufferedOutputStream(fos);

			if (myArrayToSave.get(1) != null) {
				bos.write(myArrayToSave.get(1));
			}
			if (myArrayToSave.get(2) != null) {
				bos.write(myArrayToSave.get(2));
			}
			if (myArrayToSave.get(3) != null) {
				bos.write(myArrayToSave.get(3));
			}
			if (myArrayToSave.get(4) != null) {
				bos.write(myArrayToSave.get(4));
			}

			bos.close();
		} catch (Exception jEx) {

		}
	}

	private void saveBusinesscardByteArraySparseArrayToFile(SparseArray<byte[]> myArrayToSave, long myInsertID) {
		try {
			FileOutputStream fos = getActivity().openFileOutput(myInsertID + "_businesscard.dat", Context.MODE_PRIVATE);
			BufferedOutputStream bos = new BufferedOutputStream(fos);

			if (myArrayToSave.get(mBusinesscardButtonID) != null) {
				bos.write(myArrayToSave.get(mBusinesscardButtonID));
			}

			bos.close();
		} catch (Exception jEx) {

		}
	}

	private void loadFotosFromFile(long myLoadID, JSONArray myMetaInfos) {
		try {
			InputStream fis = null;

			for (int i = 0; i < myMetaInfos.length(); i++) {
				JSONObject myTempObject = myMetaInfos.getJSONObject(i);
				byte[] myImage = new byte[(int) myTempObject.getLong("length")];
				try {
					// The file is reopened for each entry, so skip counts from byte 0 and offset
					// is an absolute position.
					fis = getActivity().openFileInput(myLoadID + "_photo.dat");
					fis.skip((int) myTempObject.getLong("offset"));
					fis.read(myImage, 0, (int) myTempObject.getLong("length"));
					// The filename suffix picks the slot. An entry that matches no suffix, or
					// whose button is null, is read but not shown.
					if (myTempObject.getString("filename").endsWith("photo1.jpg") && mBtnPhoto1 != null) {
						setImageToButton(mBtnPhoto1, 1, myImage);
					} else if (myTempObject.getString("filename").endsWith("photo2.jpg") && mBtnPhoto2 != null) {
						setImageToButton(mBtnPhoto2, 2, myImage);
					} else if (myTempObject.getString("filename").endsWith("photo3.jpg") && mBtnPhoto3 != null) {
						setImageToButton(mBtnPhoto3, 3, myImage);
					} else if (myTempObject.getString("filename").endsWith("photo4.jpg") && mBtnPhoto4 != null) {
						setImageToButton(mBtnPhoto4, 4, myImage);
					}
				} catch (Exception ex) {

				} finally {
					if (fis != null) {
						fis.close();
					}
				}
			}
		} catch (Exception ex) {
			PALogger.LogException(
					Log.ERROR,
					"ContactDialogFragment - fillSparseByteArrayFromFile",
					"An error occured while filling the SparseArrays for the fotos", ex);
		}
	}

	private void loadBusinesscardFromFile(long myLoadID, JSONArray myMetaInfos) {
		try {
			InputStream fis = null;
			for (int i = 0; i < myMetaInfos.length(); i++) {
				JSONObject myTempObject = myMetaInfos.getJSONObject(i);
				byte[] myImage = new byte[(int) myTempObject.getLong("length")];
				try {
					fis = getActivity().openFileInput(myLoadID + "_businesscard.dat");
					fis.skip((int) myTempObject.getLong("offset"));
					fis.read(myImage, 0, (int) myTempObject.getLong("length"));

					ImageButton myBusinesscardButton = (ImageButton) mContentView.findViewById(mBusinesscardButtonID);
					if (myBusinesscardButton != null) {
						setImageToButton(myBusinesscardButton, mBusinesscardButtonID, myImage);
					}
				} catch (Exception ex) {

				} finally {
					if (fis != null) {
						fis.close();
					}
				}
			}
		} catch (Exception ex) {
			PALogger.LogException(
					Log.ERROR,
					"ContactDialogFragment - fillSparseByteArrayFromFile",
					"An error occured while filling the SparseArrays for the fotos", ex);
		}

	}

	/**
	 * Returns null when the file is missing or cannot be deserialized.
	 */
	private Object loadFromFile(long myLoadID, String myFileNameEnding) {
		Object myObject = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;

		try {
			fis = getActivity().openFileInput(myLoadID + myFileNameEnding);
			ois = new ObjectInputStream(fis);

			myObject = ois.readObject();
		} catch (Exception e) {

		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException ioEx) {
			}
		}
		return myObject;
	}

	/**
	 * The button's current width and height are passed as the decode target. The tag is set to
	 * true once the button holds an image.
	 */
	private void setImageToButton(ImageButton myButtonToSet, int ID, byte[] myImage) {
		myButtonToSet.setScaleType(ImageView.ScaleType.CENTER_CROP);
		myButtonToSet.setBackgroundColor(Color.parseColor("#00000000"));
		myButtonToSet.setImageDrawable(loadImage(myImage, ID, myButtonToSet.getWidth(),
				myButtonToSet.getHeight()));
		myButtonToSet.setTag(true);
	}

	/**
	 * Does nothing when the progress bar is missing from the layout.
	 */
	private void showProcessing() {
		ProgressBar mProgressBar = (ProgressBar) mViewGroup.findViewById(R.id.contact_progress);
		if (mProgressBar != null) {
			if (mProgressBar.getVisibility() == View.GONE) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Does nothing when the progress bar is missing from the layout.
	 */
	private void hideProcessing() {
		ProgressBar mProgressBar = (ProgressBar) mViewGroup.findViewById(R.id.contact_progress);
		if (mProgressBar != null) {
			if (mProgressBar.getVisibility() == View.VISIBLE) {
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}

	private Drawable loadImage(byte[] myImage, int myID, int reqWidth, int reqHeight) {
		// The raw bytes are kept under the slot ID, so a later save writes exactly the image
		// shown.
		myByteArraySparseArray.append(myID, myImage);

		BitmapFactory.Options myOptions = new BitmapFactory.Options();
		// The first decode reads only the dimensions, so the sample size is known before any
		// pixels are allocated.
		myOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(myImage, 0, myImage.length, myOptions);
		myFileWidth = myOptions.outWidth;
		myFileHeight = myOptions.outHeight;

		// Calculate inSampleSize
		myOptions.inSampleSize = PAImageHelper.checkSize(myFileWidth, myFileHeight, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		myOptions.inJustDecodeBounds = false;

		Bitmap captureBmp = BitmapFactory.decodeByteArray(myImage, 0, myImage.length, myOptions);

		return new BitmapDrawable(getResources(), captureBmp);
	}

}
