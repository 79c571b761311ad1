package de.almelor.project.android.CompanyInfo.Contact;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageQueueItem;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactDialogFragment extends BaseDialogFragment {
	private boolean mPhotoEnabled;
	private ImageButton myBusinesscardButton;
	private ImageButton mBtnPhoto1;
	private ImageButton mBtnPhoto2;
	private ImageButton mBtnPhoto3;
	private ImageButton mBtnPhoto4;
	private boolean mIsXLarge;
	private LinearLayout myButtonContainer;
	private Point myScreenResolution;
	private boolean usingTabs = false;
	private ContactDialogFragmentReportListListener myContactDialogFragmentReportListListener;
	private Dialog myDateTimePickerDialog;
	private int myActualDateTextTag;
	private SparseIntArray myCodeReaderTags;
	private boolean allowChanges = true;
	/**
	 * Running tag source shared by every createLayout call, including nested ones. Text, text
	 * area, spinner, check group, QR button and date field each take the next value, so tags stay
	 * unique from 10000 upward.
	 */
	private int counter = 10000;
	private int mBusinesscardButtonID;

	/**
	 * Builds one view per ContactContent in list order and appends it to viewToAdd. Null entries
	 * are skipped. Types 0 to 6 map to single-line text, multi-line text, spinner, check list,
	 * photo buttons, business card with QR button, and date field; any other type adds only its
	 * label. When myElementToCheck is given, input in a created view ticks it.
	 */
	private void createLayout(
			List<ContactContent> myContactContentList,
			final LinearLayout viewToAdd, final CheckBox myElementToCheck) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Size in dp for the photo buttons and the small-screen QR button. It drops from 60 to 40
		// on non-xlarge screens at most 480 px wide.
		int buttonHeight = 60;

		if (!mIsXLarge) {
			if (myScreenResolution.x <= 480) {
				buttonHeight = 40;
			}
		}

		for (int i = 0; i < myContactContentList.size(); i++) {
			final ContactContent c = myContactContentList.get(i);

			if (c != null) {
				// *** ADD THE NAME
				if (c.getLabelText() != null) {
					TextView lbl = new TextView(getActivity());
					lbl.setText(StringResource.getStringValue(c.getLabelText(),
							getActivity()));
					viewToAdd.addView(lbl, params);
				}

				// **** THE CONTENT *****//
				switch (c.getContentType()) {
				case 0:
					final EditText txt = new EditText(getActivity());

					txt.setTag(counter);

					if (c.getmContactField() != -1) {
						if (myCodeReaderTags == null) {
							myCodeReaderTags = new SparseIntArray();
						}

						// Maps a contact field to the tag of its text view. Only type 0 entries
						// register here. SparseIntArray.append replaces an existing key, so when
						// two entries name the same field, the later one wins.
						myCodeReaderTags.append(c.getmContactField(), counter);
					}

					counter++;
					txt.setSingleLine(true);
					txt.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							if (myElementToCheck != null) {
								if (!myElementToCheck.isChecked()) {
									// Only ever ticks the box, never clears it. Emptying the text
									// afterwards leaves the box checked.
									myElementToCheck.setChecked(!s.toString()
											.equals(""));
								}
							}

						}
					});

					if (c.getHintText() != null) {
						txt.setHint(StringResource.getStringValue(
								c.getHintText(), getActivity()));
					}

					// Matches the lowercased name against substrings, and the first matching
					// branch wins. For example, "fax_count" gets the phone keypad.
					if (c.getName().toLowerCase(Locale.getDefault())
							.contains("phone")
							|| c.getName().toLowerCase(Locale.getDefault())
									.contains("telefon")
							|| c.getName().toLowerCase(Locale.getDefault())
									.contains("fax")) {
						txt.setInputType(InputType.TYPE_CLASS_PHONE);
					} else if (c.getName().toLowerCase(Locale.getDefault())
							.contains("zip")
							|| c.getName().toLowerCase(Locale.getDefault())
									.contains("plz")
							|| c.getName().toLowerCase(Locale.getDefault())
									.contains("anzahl")
							|| c.getName().toLowerCase(Locale.getDefault())
									.contains("count")) {
						// A name with an underscore keeps the default input type even if it
						// matches, so "zip_code" stays plain text while "zip" gets the number
						// keypad.
						if (!c.getName().toLowerCase(Locale.getDefault())
								.contains("_")) {
							txt.setInputType(InputType.TYPE_CLASS_NUMBER);
						}
					} else if (c.getName().toLowerCase(Locale.getDefault())
							.contains("email")) {
						txt.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					}

					// Every input, button and checkbox here takes its enabled state from
					// allowChanges at build time.
					txt.setEnabled(allowChanges);
					viewToAdd.addView(txt, params);
					break;

				case 1:
					final EditText txtArea = new EditText(getActivity());
					txtArea.setTag(counter);
					counter++;

					txtArea.setSingleLine(false);
					txtArea.setMinLines(5);
					txtArea.setGravity(Gravity.TOP | Gravity.LEFT);

					if (c.getHintText() != null) {
						txtArea.setHint(StringResource.getStringValue(
								c.getHintText(), getActivity()));
					}

					txtArea.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							if (myElementToCheck != null) {
								if (!myElementToCheck.isChecked()) {
									myElementToCheck.setChecked(!s.toString()
											.equals(""));
								}
							}
						}
					});

					txtArea.setEnabled(allowChanges);
					viewToAdd.addView(txtArea, params);

					break;

				case 2:
					// Without content items, no spinner is built and no tag is consumed. The same
					// holds for type 3.
					if (c.getContentItems() != null) {
						final Spinner spinner = new Spinner(getActivity());
						spinner.setTag(counter);

						counter++;

						if (c.getHintText() != null) {
							spinner.setPrompt(StringResource.getStringValue(
									c.getHintText(), getActivity()));
						}

						List<ContactContentSelectItem> items = new ArrayList<ContactContentSelectItem>();

						// A blank first entry is added only when there are items, so the spinner
						// starts on an empty choice. Any selection, the blank one included, ticks
						// the box.
						if (c.getContentItems().size() > 0) {
							items.add(new ContactContentSelectItem("", ""));
						}

						for (int s = 0; s < c.getContentItems().size(); s++) {
							// Items of a type 2 entry must be ContactContentSelectItem, or this
							// cast throws.
							ContactContentSelectItem itm = (ContactContentSelectItem) c
									.getContentItems().get(s);

							if (itm != null) {
								items.add(itm);
							}
						}

						ArrayAdapter<ContactContentSelectItem> adapter = new ArrayAdapter<ContactContentSelectItem>(
								getActivity(), android.R.layout.simple_spinner_item,
								items);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner.setAdapter(adapter);

						spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								if (myElementToCheck != null) {
									if (!myElementToCheck.isChecked()) {
										myElementToCheck.setChecked(true);
									}
								}

							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});

						spinner.setEnabled(allowChanges);
						viewToAdd.addView(spinner, params);
					}

					break;

				case 3:
					if (c.getContentItems() != null) {
						final LinearLayout checkContent = new LinearLayout(
								getActivity());
						checkContent.setTag(counter);
						counter++;
						checkContent.setOrientation(LinearLayout.VERTICAL);

						LinearLayout.LayoutParams cntParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						cntParams.setMargins(5, 0, 5, 5);
						viewToAdd.addView(checkContent, cntParams);

						LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT, 1f);

						for (int b = 0; b < c.getContentItems().size(); b++) {
							// Items of a type 3 entry must be ContactContentCheckItem, or this
							// cast throws.
							final ContactContentCheckItem checkItm = (ContactContentCheckItem) c
									.getContentItems().get(b);

							if (checkItm != null) {
								// An item with a value becomes a plain checkbox. Otherwise an item
								// with a title or text becomes a row whose checkbox toggles when
								// the whole row is tapped. Items with none of these are dropped.
								if (checkItm.getValue() != null) {
									CheckBox check = new CheckBox(getActivity());
									// Tagged with the item itself rather than a counter value,
									// unlike the other input views.
									check.setTag(checkItm);
									check.setText(checkItm.getValue());
									checkContent.addView(check, checkParams);
									
									check.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											InputMethodManager imm = (InputMethodManager) getActivity()
													.getSystemService(
															Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(
													getActivity()
															.getCurrentFocus()
															.getWindowToken(), 0);
										}
									});
									
									check.setEnabled(allowChanges);
								} else if (checkItm.getTitle() != null 
										|| checkItm.getText() != null) {
									RelativeLayout checkLayout = new RelativeLayout(
											getActivity());
									checkLayout.setTag(checkItm);
									RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(
											LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
									checkBoxParams.addRule(
											RelativeLayout.ALIGN_PARENT_LEFT,
											RelativeLayout.TRUE);
									checkBoxParams.addRule(
											RelativeLayout.ALIGN_PARENT_TOP,
											RelativeLayout.TRUE);
									
									final CheckBox check = new CheckBox(
											getActivity());
									check.setId(R.id.contact_checkBox);
									check.setEnabled(allowChanges);
									
									checkLayout.addView(check,
											checkBoxParams);
									
									checkLayout.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											InputMethodManager imm = (InputMethodManager) getActivity()
													.getSystemService(
															Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(
													getActivity()
															.getCurrentFocus()
															.getWindowToken(), 0);		
											// Every titled row reuses the same ids. Lookup starts
											// at the tapped row, and its own checkbox was added
											// before any nested layout, so the row's checkbox is
											// found rather than one inside the nested rows.
											CheckBox cb = (CheckBox) v.findViewById(R.id.contact_checkBox);
											if (cb != null) {
												cb.setChecked(cb.isChecked() ? false : true);
											}
										}
									});
									
									TextView txtTitle = null;
									ImageView checkImage = null;
									
									if (checkItm.getTitle() != null) {
										RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.WRAP_CONTENT);
										titleParams
												.setMargins(
														PAHelper.dpToPx(2,
																getActivity()),
														PAHelper.dpToPx(15,
																getActivity()),
														PAHelper.dpToPx(2,
																getActivity()),
														PAHelper.dpToPx(2,
																getActivity()));
										titleParams
												.addRule(
														RelativeLayout.RIGHT_OF,
														check.getId());
										titleParams
												.addRule(
														RelativeLayout.ALIGN_PARENT_TOP,
														RelativeLayout.TRUE);
										txtTitle = new TextView(getActivity());
										txtTitle.setId(R.id.contact_checkTitle);
										txtTitle.setText(checkItm.getTitle());
										// setTextSize(float) takes sp.
										txtTitle.setTextSize(14f);
										if (usingTabs) {
											txtTitle.setTextAppearance(getActivity(), R.style.boldText);
										}
										checkLayout.addView(txtTitle,
												titleParams);
									}
									
									if (checkItm.getImageURL() != null) {
										checkImage = new ImageView(getActivity());
										checkImage.setId(R.id.contact_checkImage);
										checkImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
										checkImage.setAdjustViewBounds(true);

										// Image size and these margins are raw pixels, while the
										// title margins use dp.
										RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(50, 50);
										imgParams.setMargins(5, 2, 5, 5);
										imgParams.addRule(RelativeLayout.RIGHT_OF, check.getId());
										if (txtTitle != null) {
											imgParams
											.addRule(
													RelativeLayout.BELOW,
													txtTitle.getId());
										}
										
										// Only http and https URLs are queued for loading. Any
										// other URL leaves the image view added but empty.
										if (checkItm.getImageURL().startsWith("http://")
												|| checkItm.getImageURL().startsWith("https://")) {
											PAImageQueueItem queueItem = new PAImageQueueItem();
											queueItem.setImageURL(checkItm
													.getImageURL());
											queueItem.setImageContainer(checkImage);
											
											getImageLoader()
												.addImageQueueItemToQueue(
														queueItem);
										}
										
										checkLayout.addView(checkImage, imgParams);
									}

									if (checkItm.getText() != null) {
										RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.WRAP_CONTENT);
										textParams
												.setMargins(
														5,
														2,
														5,
														5);
										
										// Text sits right of the image when there is one,
										// otherwise right of the checkbox. It goes below the
										// title, or at the top when there is no title.
										if (checkImage != null) {
											textParams
											.addRule(
													RelativeLayout.RIGHT_OF,
													checkImage.getId());
										} else {
											textParams
											.addRule(
													RelativeLayout.RIGHT_OF,
													check.getId());
										}
										
										
										if (txtTitle != null) {
											textParams
											.addRule(
													RelativeLayout.BELOW,
													txtTitle.getId());
										} else {
											textParams
											.addRule(
													RelativeLayout.ALIGN_PARENT_TOP,
													RelativeLayout.TRUE);
										}
										
										TextView txtText = new TextView(getActivity());
										txtText.setTextSize(11f);
										txtText.setId(R.id.contact_checkText);
										txtText.setText(checkItm.getText());
										checkLayout.addView(txtText,
												textParams);
									}

									checkContent.addView(checkLayout);
									
									if (checkItm.getMyContactContentList() != null
											&& checkItm
													.getMyContactContentList()
													.size() > 0) {
										LinearLayout myRecursiveLayout = new LinearLayout(
												getActivity());
										myRecursiveLayout
												.setOrientation(LinearLayout.VERTICAL);
										RelativeLayout.LayoutParams recursiveParams = new RelativeLayout.LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.WRAP_CONTENT);
										recursiveParams
												.addRule(
														RelativeLayout.RIGHT_OF,
														check.getId());
										// Nested content sits right of the checkbox and below the
										// title, or below the checkbox when there is no title.
										recursiveParams
												.addRule(
														RelativeLayout.BELOW,
														txtTitle == null ? check.getId() : txtTitle.getId());
										recursiveParams
												.setMargins(
														PAHelper.dpToPx(5,
																getActivity()),
														PAHelper.dpToPx(5,
																getActivity()),
														PAHelper.dpToPx(2,
																getActivity()),
														PAHelper.dpToPx(2,
																getActivity()));
										checkLayout
												.addView(myRecursiveLayout);
										// Replaces the default params that addView assigned above.
										myRecursiveLayout
												.setLayoutParams(recursiveParams);

										if (mIsActive) {
											// Nested entries get the row's checkbox as
											// myElementToCheck, so filling any nested field ticks
											// the parent option. When mIsActive is false, the
											// nested container is still added but stays empty.
											createLayout(
												checkItm.getMyContactContentList(),
												myRecursiveLayout, check);
										}
									}
								}
							}
						}
					}
					break;

				case 4: {
					mPhotoEnabled = true;
					LinearLayout photoContainer = new LinearLayout(getActivity());
					photoContainer.setOrientation(LinearLayout.HORIZONTAL);
					LayoutParams myPhotoContainerParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
							PAHelper.dpToPx(buttonHeight, getActivity()),
							PAHelper.dpToPx(buttonHeight, getActivity()));

					// Four buttons, each in a zero-width container with weight 1, so they share
					// the row evenly. If there is more than one type 4 entry, mBtnPhoto1 to
					// mBtnPhoto4 hold the last row's buttons.
					for (int b = 1; b <= 4; b++) {
						// This local container is separate from the field of the same name.
						LinearLayout myButtonContainer = new LinearLayout(getActivity());
						myButtonContainer.setGravity(Gravity.CENTER);
						
						LinearLayout.LayoutParams myButtonContainerParams = new LinearLayout.LayoutParams(
								0, LayoutParams.WRAP_CONTENT, 1f);
						
						ImageButton btn = new ImageButton(getActivity());
						btn.setImageDrawable(getResources()
								.getDrawable(R.drawable.ic_imgbtn_photo));
						btn.setAdjustViewBounds(true);
						btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
						btn.setOnClickListener(showPhotoOperationDialogOnClickListener);
						LayoutHelper
								.setStateSelectorOldChooserButtonDrawable(btn,
										getActivity());

						switch (b) {
						case 1:
							mBtnPhoto1 = btn;
							btn.setId(R.id.contact_btnPhoto1);
							break;
						case 2:
							mBtnPhoto2 = btn;
							btn.setId(R.id.contact_btnPhoto2);
							break;
						case 3:
							mBtnPhoto3 = btn;
							btn.setId(R.id.contact_btnPhoto3);
							break;
						case 4:
							mBtnPhoto4 = btn;
							btn.setId(R.id.contact_btnPhoto4);
							break;
						}

						btn.setEnabled(allowChanges);
						myButtonContainer.addView(btn, btnParams);
						photoContainer.addView(myButtonContainer, myButtonContainerParams);
					}

					viewToAdd.addView(photoContainer, myPhotoContainerParams);

					break;
				}

				case 5:
					myBusinesscardButton = new ImageButton(getActivity());
					myBusinesscardButton.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_imgbtn_businesscard));
					myBusinesscardButton.setAdjustViewBounds(true);
					myBusinesscardButton.setScaleType(ScaleType.CENTER);
					myBusinesscardButton
							.setOnClickListener(showBusinessCardOnClickListener);
					// Tagged with a Boolean, whereas the other views created here carry Integer
					// tags.
					myBusinesscardButton.setTag(false);
					// The business card id, the QR button tag and mBusinesscardButtonID all share
					// this one counter value, which is consumed only once at the increment below.
					myBusinesscardButton.setId(counter);
					myBusinesscardButton.setEnabled(allowChanges);
					mBusinesscardButtonID = counter;

					LayoutHelper.setStateSelectorOldChooserButtonDrawable(
							myBusinesscardButton, getActivity());

					ImageButton myQRScanButton = new ImageButton(getActivity());
					myQRScanButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (myContactDialogFragmentReportListListener != null) {
								myContactDialogFragmentReportListListener
										.onQRScannerPressed();
							}
						}
					});
					myQRScanButton.setTag(counter);
					counter++;
					myQRScanButton.setEnabled(allowChanges);
					myQRScanButton.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_imgbtn_qrcode));
					LayoutHelper.setStateSelectorOldChooserButtonDrawable(
							myQRScanButton, getActivity());

					// On xlarge screens, a 240x140 dp card button and a 140x140 dp QR button share
					// one horizontal row. Otherwise both stack, with the card button at full width
					// and 160 dp high.
					if (mIsXLarge) {
						LinearLayout.LayoutParams myQRCodeParams = new LinearLayout.LayoutParams(
								PAHelper.dpToPx(140, getActivity()),
								PAHelper.dpToPx(140, getActivity()));
						myQRCodeParams
								.setMargins(PAHelper.dpToPx(15, getActivity()),
										0, 0, 0);

						LinearLayout myBusinesscardContainer = new LinearLayout(
								getActivity());
						myBusinesscardContainer
								.setOrientation(LinearLayout.HORIZONTAL);
						myBusinesscardContainer.setPadding(0, 0, 0, PAHelper
								.convertToDip(5.0, getResources()));
						LinearLayout.LayoutParams myBusinesscardContainerParams = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						myBusinesscardContainer
								.setLayoutParams(myBusinesscardContainerParams);

						LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
								PAHelper.dpToPx(240, getActivity()),
								PAHelper.dpToPx(140, getActivity()));

						myBusinesscardContainer.addView(myBusinesscardButton,
								btnParams);
						myBusinesscardContainer.addView(myQRScanButton,
								myQRCodeParams);

						viewToAdd.addView(myBusinesscardContainer);
					} else {
						LinearLayout.LayoutParams myQRCodeParams = new LinearLayout.LayoutParams(
								PAHelper.dpToPx(buttonHeight, getActivity()),
								PAHelper.dpToPx(buttonHeight, getActivity()));
						myQRCodeParams.setMargins(0,
								PAHelper.dpToPx(5, getActivity()), 0,
								PAHelper.dpToPx(5, getActivity()));

						LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								PAHelper.dpToPx(160, getActivity()));
						
						myQRScanButton.setScaleType(ScaleType.CENTER_INSIDE);

						viewToAdd.addView(myBusinesscardButton, btnParams);
						viewToAdd.addView(myQRScanButton, myQRCodeParams);
					}

					break;

				case 6:
					final EditText dateTxt = new EditText(getActivity());

					dateTxt.setTag(counter);
					counter++;
					// Not focusable and TYPE_NULL, so the field never takes keyboard input and is
					// filled only through the picker.
					dateTxt.setFocusable(false);
					dateTxt.setSingleLine(true);

					dateTxt.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (myDateTimePickerDialog != null) {
								// Records which field opened the picker so the picked value can be
								// matched to it by tag. With no picker dialog set, the tap does
								// nothing.
								myActualDateTextTag = (Integer) dateTxt.getTag();
								myDateTimePickerDialog.show();
							}
						}
					});

					dateTxt.setInputType(InputType.TYPE_NULL);

					dateTxt.setEnabled(allowChanges);
					viewToAdd.addView(dateTxt, params);
					break;
				}
			}
		}
	}
}
