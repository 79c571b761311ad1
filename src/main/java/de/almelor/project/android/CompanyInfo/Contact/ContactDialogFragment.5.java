package de.almelor.project.android.CompanyInfo.Contact;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactDialogFragment extends BaseDialogFragment {
	protected ContactFragmentListener mContactFragmentListener;

	private int myTabID = 1;
	/**
	 * Controls are looked up by integer tags that run consecutively from 10000 in content order.
	 * Both counters must advance exactly once per content, nested contents included, or every
	 * later lookup hits the wrong control.
	 */
	private int checkCounter = 10000;
	private int saveCounter = 10000;

	private boolean usingTabs = false;

	/**
	 * Main configuration object
	 */
	private ContactConfiguration mContactConfiguration;

	private int mStatusCode;
	private String mResponseString;

	private String reportTitle;

	private ImageButton mBtnPhoto1;
	private ImageButton mBtnPhoto2;
	private ImageButton mBtnPhoto3;
	private ImageButton mBtnPhoto4;

	private ScrollView mScrollView;
	private LinearLayout mContentView;
	
	private ImageButton mCurrentPhotoButton;
	
	/**
	 * Checks, if contact formular is ready to send.
	 * 
	 * @param myContactContentList
	 *            A list (of type List<ContactContent>) with content to check
	 * @param tabNumber
	 *            Tab id to change to (if a mandatory field is missing)
	 * @return Returns true, if contact formular is ready to send
	 */
	private boolean processCheckReadyToSend(List<ContactContent> myContactContentList, int tabNumber) {
		for (int i = 0; i < myContactContentList.size(); i++) {
			// Get ContactContent from list
			ContactContent c = myContactContentList.get(i);

			if (c != null) {
				// Check content type
				if (c.getContentType() == 0
						|| c.getContentType() == 1) {
					// Get control of ContactContent
					EditText txt = (EditText) ((LinearLayout) mContentView).findViewWithTag(checkCounter);
					// Advance even when the control is missing or not required, so the next
					// content still gets its own tag.
					checkCounter++;
					if (txt != null) {
						if (c.getRequired()) {
							if (txt.getText().toString().trim().compareToIgnoreCase("") == 0) {
								showMandatoryTab(tabNumber, c.getName());
								txt.requestFocus();
								return false;
							}
						}
					}
				} else if (c.getContentType() == 2) {
					// Get control of ContactContent
					Spinner spinner = (Spinner) ((LinearLayout) mContentView).findViewWithTag(checkCounter);
					checkCounter++;
					if (spinner != null) {
						if (c.getRequired()) {
							// An empty key is the "Please select" entry, so a required spinner
							// still on it counts as unfilled.
							if (((ContactContentSelectItem) spinner.getSelectedItem()).getKey().equals("")) {
								showMandatoryTab(tabNumber, c.getName());
								spinner.performClick();
								return false;
							}
						}
					}
				} else if (c.getContentType() == 3) {
					// Get control of ContactContent
					LinearLayout checkContent = (LinearLayout) mContentView.findViewWithTag(checkCounter);
					// The group's own tag is consumed before its children, so nested option
					// controls continue from the next tag in the recursion below.
					checkCounter++;
					if (checkContent != null) {
						boolean isChecked = false;
						// Check all child elements of the checkbox content
						for (int v = 0; v < checkContent.getChildCount(); v++) {
							// simple checkbox without more options
							if (checkContent.getChildAt(v).getClass().equals(CheckBox.class)) {
								// Check against mandatory fields
								CheckBox check = (CheckBox) checkContent.getChildAt(v);
								if (check != null) {
									if (check.isChecked()) {
										isChecked = true;
									}
								}
							}
							// checkbox with more options
							else if (checkContent.getChildAt(v).getClass().equals(RelativeLayout.class)) {
								// Check against mandatory fields
								RelativeLayout checkLayout = (RelativeLayout) checkContent.getChildAt(v);
								if (checkLayout != null) {
									// Check mandatory
									CheckBox check = (CheckBox) checkLayout.findViewById(R.id.contact_checkBox);
									if (check != null) {
										if (check.isChecked()) {
											isChecked = true;
										}
									}
									// If there are more options, call
									// recursivly
									if (((ContactContentCheckItem) checkLayout.getTag()).getMyContactContentList() != null) {
										if (((ContactContentCheckItem) checkLayout.getTag()).getMyContactContentList().size() > 0) {
											boolean myResult;
											// The recursion shares checkCounter, so the nested
											// controls' tags are consumed here. A failure inside
											// is reported again with the parent group's name.
											myResult = processCheckReadyToSend(((ContactContentCheckItem) checkLayout.getTag())
													.getMyContactContentList(), tabNumber);
											if (!myResult) {
												showMandatoryTab(tabNumber, c.getName());
												return myResult;
											}
										}
									}
								}
							}
						}
						// A required group passes when at least one of its checkboxes is checked.
						if (c.getRequired()) {
							if (!isChecked) {
								showMandatoryTab(tabNumber, c.getName());
								checkContent.requestFocus();
								return false;
							}
						}
					}
				}
				// There is no need to check this content type
				else if (c.getContentType() == 5) {
					// Type 5 has nothing to validate but still owns a tag slot.
					checkCounter++;
				} else if (c.getContentType() == 6) {
					// Get control of ContactContent
					EditText txt = (EditText) mContentView.findViewWithTag(checkCounter);
					checkCounter++;
					if (txt != null) {
						if (c.getRequired()) {
							if (txt.getText().toString().trim().compareToIgnoreCase("") == 0) {
								showMandatoryTab(tabNumber, c.getName());
								txt.requestFocus();
								return false;
							}
						}
					}
				}
			}
		}
		return true;
	}
	private void showMandatoryTab(int mandatoryTabId, String mandatoryField) {
		// Zero or a negative id means the form is not tabbed, so only the toast is shown.
		if (mandatoryTabId > 0) {
			changeVisibility(mandatoryTabId, myTabID, true);
		}
		String message = StringResource.getStringValue("STR_CheckMandatory", getActivity().getApplicationContext());
		Toast.makeText(getActivity(), String.format(message, mandatoryField), Toast.LENGTH_SHORT).show();
	}


	private void sendDone(Exception ex) {
		// Status 423 with a non-empty body shows the server's text and leaves the form as it is.
		// Status 423 with an empty body is handled like 200.
		if (ex == null && (mStatusCode == 200 || mStatusCode == 423)) {
			if (mStatusCode == 423 && !"".equals(mResponseString)) {
				AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
				alert.setTitle(StringResource.getStringValue("str_errorOccuredTitle", getActivity().getApplicationContext()));
				alert.setMessage(mResponseString);
				alert.setButton(DialogInterface.BUTTON_NEUTRAL,
						StringResource.getStringValue("str_ok", getActivity().getApplicationContext()),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				alert.show();
			} else {
				Toast.makeText(getActivity(), StringResource.getStringValue("STR_SendRequestSuccess", getActivity().getApplicationContext()),
						Toast.LENGTH_SHORT).show();
				// With null, this writes the fields marked saveContent to preferences and clears
				// every other field and checkbox, which resets the form after a successful send.
				savePreferences(null);
				if (usingTabs) {
					changeVisibility(0, myTabID, true);
				}
				if (mScrollView != null) {
					smoothScrollTo(0);
				}
				// A true Boolean tag marks a button holding a photo. mCurrentPhotoButton is set
				// first because removePhoto is called with null and acts on that field.
				if (mBtnPhoto1 != null && mBtnPhoto1.getTag() != null && (Boolean) mBtnPhoto1.getTag()) {
					mCurrentPhotoButton = mBtnPhoto1;
					removePhoto(null);
				}
				if (mBtnPhoto2 != null && mBtnPhoto2.getTag() != null && (Boolean) mBtnPhoto2.getTag()) {
					mCurrentPhotoButton = mBtnPhoto2;
					removePhoto(null);
				}
				if (mBtnPhoto3 != null && mBtnPhoto3.getTag() != null && (Boolean) mBtnPhoto3.getTag()) {
					mCurrentPhotoButton = mBtnPhoto3;
					removePhoto(null);
				}
				if (mBtnPhoto4 != null && mBtnPhoto4.getTag() != null && (Boolean) mBtnPhoto4.getTag()) {
					mCurrentPhotoButton = mBtnPhoto4;
					removePhoto(null);
				}
				// Shown as a dialog it dismisses itself; embedded, it asks the listener to remove
				// it instead.
				if (getDialog() != null) {
					dismiss();
				} else {
					if (mContactFragmentListener != null) {
						mContactFragmentListener.onContactRequestDismiss(this);
					}
				}
			}
		} else {
			AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
			alert.setTitle(StringResource.getStringValue("str_errorOccuredTitle", getActivity().getApplicationContext()));
			alert.setMessage(StringResource.getStringValue("str_errorOccuredMessage", getActivity().getApplicationContext()));
			alert.setButton(DialogInterface.BUTTON_NEUTRAL, StringResource.getStringValue("str_ok", getActivity().getApplicationContext()),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alert.show();
		}
	}
	
	/**
	 * Saves preferences or adds them to the given JSON object.
	 */
	private void savePreferences(JSONObject myAttributes) {
		SharedPreferences.Editor editor = null;
		// reportTitle is only set again if a "Firmenname" text field is found, so it stays null
		// otherwise.
		reportTitle = null;
		// A null argument means save to preferences, and a non-null one means collect into that
		// JSON object. Only the preferences mode opens and commits an editor.
		if (myAttributes == null) {
			SharedPreferences preferences = getActivity().getSharedPreferences(CompanyInfoApplication.kPREF_FILE, Context.MODE_PRIVATE);
			editor = preferences.edit();
		}

		// Restart at the first tag; loadPreferences uses the same counter and order.
		saveCounter = 10000;
		// If needed objects are initialized, save them
		if (editor != null || myAttributes != null) {
			if (mContactConfiguration != null) {
				if (mContactConfiguration.getContactContents() != null || mContactConfiguration.getMyContactContentTabItemList() != null) {
					// A flat content list takes precedence; the tab list is used only when there
					// is none. Tabs are walked in list order so tags stay consecutive across tabs.
					if (mContactConfiguration.getContactContents() != null) {
						doSavePreferences(mContactConfiguration.getContactContents(), editor, myAttributes);
					} else {
						for (int x = 0; x < mContactConfiguration.getMyContactContentTabItemList().size(); x++) {
							doSavePreferences(((ContactContentTabItem) mContactConfiguration.getMyContactContentTabItemList().get(x))
									.getMyContactContent(), editor, myAttributes);
						}
					}
				}
			}
		}
		// We are done - commit our preferences!
		if (editor != null && myAttributes == null) {
			editor.commit();
		}
	}

	/**
	 * Function to do the saved preferences
	 * 
	 * @param myContactContentList
	 *            A list of type List<ContactContent> used to save (the main
	 *            list or a sublist of recursive calls)
	 * @param myEditor
	 *            The editor to store that preferences
	 * @param myAttributes
	 *            An additional JSON object to add your preferences to instead
	 *            of using the editor
	 */
	private void doSavePreferences(List<ContactContent> myContactContentList, SharedPreferences.Editor myEditor, JSONObject myAttributes) {
		// Add every ContentControl given  
		for (int i = 0; i < myContactContentList.size(); i++) {
			ContactContent c = myContactContentList.get(i);
			if (c != null) {
				if (c.getContentType() == 0
						|| c.getContentType() == 1) {
					// Get control of ContactContent
					EditText txt = (EditText) mContentView.findViewWithTag(saveCounter);
					if (txt != null) {
						// Captured in both modes, whichever runs last.
						if (c.getName().equals("Firmenname")) {
							reportTitle = txt.getText().toString();
						}
						// If attributes are null, use preferences
						if (myAttributes == null) {
							if (c.getSaveContent() == true) {
								// Preference keys are the contact type, an underscore and the
								// content name, for example type "x" and name "Email" give
								// "x_Email". doLoadPreferences reads the same key.
								myEditor.putString(getContactType() + "_" + c.getName(), txt.getText().toString());
							} else {
								txt.setText("");
							}
						}
						// Otherwise add the control to the JSON object given
						else {
							if (myAttributes != null) {
								if (txt.getText().toString() != null) {
									// Empty fields are left out of the JSON rather than sent as
									// "".
									if (!txt.getText().toString().equals("")) {
										try {
											myAttributes.put(c.getName(), txt.getText().toString());
										} catch (JSONException e) {
											// noting to be done here
										}
									}
								}
							}
						}
					}
					saveCounter++;
				} else if (c.getContentType() == 2) {
					// Get control of ContactContent
					Spinner spinner = (Spinner) ((LinearLayout) mContentView).findViewWithTag(saveCounter);
					if (spinner != null) {
						// If attributes are null, use preferences
						if (myAttributes == null) {
							if (c.getSaveContent() == true) {
								// Just make sure to not save the selection
								// "Please select"
								if (!(((ContactContentSelectItem) spinner.getSelectedItem()).getKey().equals(""))) {
									myEditor.putString(getContactType() + "_" + c.getName(),
											((ContactContentSelectItem) spinner.getItemAtPosition(spinner.getSelectedItemPosition())).getKey());
								}
							} else {
								// Position 0 is taken as the placeholder entry.
								spinner.setSelection(0);
							}
						}
						// Otherwise add the control to the JSON object given
						else {
							if (myAttributes != null) {
								// Just make sure to not save the selection
								// "Please select"
								if (!(((ContactContentSelectItem) spinner.getSelectedItem()).getKey().equals(""))) {
									try {
										myAttributes.put(c.getName(),
												((ContactContentSelectItem) spinner.getItemAtPosition(spinner.getSelectedItemPosition())).getKey());
									} catch (JSONException e) {
										// noting to be done here
									}
								}
							}
						}
					}
					saveCounter++;
				} else if (c.getContentType() == 3) {
					// Get control of ContactContent
					LinearLayout checkContent = (LinearLayout) mContentView.findViewWithTag(saveCounter);
					// Set mKey to content name to add it to the attributes
					String mKey = c.getName();
					// Consumed before the children so nested option controls follow this group's
					// tag.
					saveCounter++;
					if (checkContent != null) {
						// Create JSON object so save the options
						JSONObject myCheckboxObject = new JSONObject();
						for (int v = 0; v < checkContent.getChildCount(); v++) {
							// simple checkbox without more options
							if (checkContent.getChildAt(v).getClass().equals(CheckBox.class)) {
								CheckBox check = (CheckBox) checkContent.getChildAt(v);
								if (check != null) {
									// If attributes are null, use preferences
									if (myAttributes == null) {
										// In preferences mode checkbox states are never stored,
										// only cleared.
										if (check.isChecked()) {
											check.setChecked(false);
										}
									}
									// Otherwise add the control to the JSON
									// object given
									else if (myAttributes != null) {
										if (check.isChecked()) {
											try {
												myCheckboxObject.put(((ContactContentCheckItem) check.getTag()).getKey(), new JSONObject());
											} catch (JSONException e) {
												// noting to be done here
											}
										}
									}
								}
							}
							// checkbox with more options
							else if (checkContent.getChildAt(v).getClass().equals(RelativeLayout.class)) {
								RelativeLayout checkLayout = (RelativeLayout) checkContent.getChildAt(v);
								if (checkLayout != null) {
									CheckBox check = (CheckBox) checkLayout.findViewById(R.id.contact_checkBox);
									if (check != null) {
										// If attributes are null, use
										// preferences
										if (myAttributes == null) {
											if (check.isChecked()) {
												check.setChecked(false);
											}
										}
									}
									// If there are more options, call
									// recursivly
									if (((ContactContentCheckItem) checkLayout.getTag()).getMyContactContentList() != null) {
										if (((ContactContentCheckItem) checkLayout.getTag()).getMyContactContentList().size() > 0) {
											// Nested contents always go into a fresh JSON object,
											// never into the editor. In preferences mode their
											// values are therefore not persisted, and their
											// controls are not cleared. The recursion runs even
											// for an unchecked box so saveCounter still advances
											// past the nested controls.
											JSONObject myRecursionObject = new JSONObject();
											doSavePreferences(((ContactContentCheckItem) checkLayout.getTag()).getMyContactContentList(),
													myEditor, myRecursionObject);
											// If main checkbox was checked, add
											// the options to the content
											if (check.isChecked()) {
												try {
													myCheckboxObject.put(((ContactContentCheckItem) checkLayout.getTag()).getKey(),
															myRecursionObject);
												} catch (JSONException e) {
													// noting to be done here
												}
											}
										} else {
											if (check.isChecked()) {
												try {
													myCheckboxObject.put(((ContactContentCheckItem) checkLayout.getTag()).getKey(),
															new JSONObject());
												} catch (JSONException e) {
													// noting to be done here
												}
											}
										}
									} else {
										if (check.isChecked()) {
											try {
												myCheckboxObject.put(((ContactContentCheckItem) checkLayout.getTag()).getKey(),
														new JSONObject());
											} catch (JSONException e) {
												// noting to be done here
											}
										}
									}
								}
							}
						}
						// Only save the checkbox configuration, if there was
						// one selected
						if (myAttributes != null) {
							// Each checked option becomes a key in the group's object, holding its
							// nested values or {}. The group is added only if at least one option
							// was checked.
							if (myCheckboxObject.length() != 0) {
								try {
									myAttributes.put(mKey, myCheckboxObject);
								} catch (JSONException e) {
									// noting to be done here
								}
							}
						}
					}
				}
				// There is no need to save this content type
				else if (c.getContentType() == 5) {
					// No value, but the tag slot must still be consumed.
					saveCounter++;
				} else if (c.getContentType() == 6) {
					// Get control of ContactContent
					EditText txt = (EditText) mContentView.findViewWithTag(saveCounter);
					if (txt != null) {
						// If attributes are null, use preferences
						if (myAttributes == null) {
							if (c.getSaveContent() == true) {
								myEditor.putString(getContactType() + "_" + c.getName(), txt.getText().toString());
							} else {
								txt.setText("");
							}
						}
						// Otherwise add the control to the JSON object given
						else {
							if (myAttributes != null) {
								if (txt.getText().toString() != null) {
									if (!txt.getText().toString().equals("")) {
										try {
											myAttributes.put(c.getName(), txt.getText().toString());
										} catch (JSONException e) {
											// noting to be done here
										}
									}
								}
							}
						}
					}
					saveCounter++;
				}
			}
		}
	}

	/**
	 * Loads the saved preferences. If there is a JSONObject attached, the
	 * attributes are loaded instead of the preferences.
	 */
	private void loadPreferences(JSONObject myObjectToLoad) {
		SharedPreferences preferences = null;
		if (myObjectToLoad == null) {
			preferences = getActivity().getSharedPreferences(CompanyInfoApplication.kPREF_FILE, Context.MODE_PRIVATE);
		}

		// Same start tag and traversal order as savePreferences, so each stored value lands on the
		// control it came from.
		saveCounter = 10000;
		if (mContactConfiguration != null) {
			if (mContactConfiguration.getContactContents() != null || mContactConfiguration.getMyContactContentTabItemList() != null) {
				if (mContactConfiguration.getContactContents() != null) {
					doLoadPreferences(mContactConfiguration.getContactContents(), preferences, myObjectToLoad);
				} else {
					for (int x = 0; x < mContactConfiguration.getMyContactContentTabItemList().size(); x++) {
						doLoadPreferences(((ContactContentTabItem) mContactConfiguration.getMyContactContentTabItemList().get(x))
								.getMyContactContent(), preferences, myObjectToLoad);
					}
				}
			}
		}
	}

	/**
	 * Function to do the loading of saved preferences
	 * 
	 * @param myContactContentList
	 *            A list of type List<ContactContent> used for loading (the main
	 *            list or a sublist of recursive calls)
	 * @param myPreferences
	 *            The preferences to load the data from (may be null, if
	 *            myObjectToLoad is set)
	 * @param myObjectToLoad
	 *            An additional JSON object to load data to your preferences
	 *            from instead of using the preferences (may be null, if
	 *            myPreferences is set)
	 */
	@SuppressLint("UseSparseArrays")
	private void doLoadPreferences(List<ContactContent> myContactContentList, SharedPreferences myPreferences, JSONObject myObjectToLoad) {
		for (int i = 0; i < myContactContentList.size(); i++) {
			String str = null;
			JSONObject myTempObject = null;
			// Get ContactContent from list
			ContactContent c = myContactContentList.get(i);
			if (c != null) {
				// Get string we want to load
				if (myPreferences != null) {
					// The default "" means str is never null when reading from preferences.
					str = myPreferences.getString(getContactType() + "_" + c.getName(), "");
				} else {
					if (myObjectToLoad.has(c.getName())) {
						try {
							// getString returns a nested object as JSON text, so it is parsed
							// again here. "{}" is not parsed, so every option in that group ends
							// up unchecked.
							str = myObjectToLoad.getString(c.getName());
							// If it's a JSON object, make it one to find the
							// options contained and their values
							if (str.startsWith("{") && !str.equalsIgnoreCase("{}")) {
								myTempObject = new JSONObject(str);
							}
						} catch (JSONException e) {
							// noting to be done here
						}
					} else {
						// A missing key leaves str null, so unless the content is marked
						// saveContent its control keeps its current value.
						str = null;
					}
				}

				// Check content type
				if (c.getContentType() == 0
						|| c.getContentType() == 1) {
					// Preferences should be saved or we are loading
					// from JSON object
					if (c.getSaveContent() == true || (myObjectToLoad != null && str != null)) {
						// Get control of ContactContent
						EditText txt = (EditText) mContentView.findViewWithTag(saveCounter);
						if (txt != null) {
							txt.setText(str);
						}
					}
					saveCounter++;
				} else if (c.getContentType() == 2) {
					// Preferences should be saved or we are loading
					// from JSON object
					if (c.getSaveContent() == true || (myObjectToLoad != null && str != null)) {
						// Get control of ContactContent
						Spinner spinner = (Spinner) mContentView.findViewWithTag(saveCounter);
						if (spinner != null) {
							// We want to find the position of the object in the
							// spinner adapter
							int myPosition = 0;
							// Falls back to position 0 when no item has the stored key, including
							// an empty or null value.
							for (int j = 0; j < ((ArrayAdapter) spinner.getAdapter()).getCount(); j++) {
								if (((ContactContentSelectItem) ((ArrayAdapter) spinner.getAdapter()).getItem(j)).getKey().equals(str)) {
									myPosition = j;
									break;
								}
							}
							spinner.setSelection(myPosition);
						}
					}
					saveCounter++;
				} else if (c.getContentType() == 3) {
					// Get control of ContactContent
					LinearLayout checkContent = (LinearLayout) mContentView.findViewWithTag(saveCounter);
					saveCounter++;
					if (checkContent != null) {
						// With preferences, only the options of the
						// checkboxes are loaded
						if (myPreferences != null) {
							for (int v = 0; v < checkContent.getChildCount(); v++) {
								// checkbox with more options
								if (checkContent.getChildAt(v).getClass().equals(RelativeLayout.class)) {
									// Check control
									RelativeLayout checkLayout = (RelativeLayout) checkContent.getChildAt(v);
									if (checkLayout != null) {
										// If there are more options, call
										// recursivly
										if (((ContactContentCheckItem) checkLayout.getTag()).getMyContactContentList() != null) {
											if (((ContactContentCheckItem) checkLayout.getTag()).getMyContactContentList().size() > 0) {
												// The nested list always consumes its tags here,
												// whether or not the box is checked.
												doLoadPreferences(((ContactContentCheckItem) checkLayout.getTag()).getMyContactContentList(),
														myPreferences, null);
											}
										}
									}
								}
							}
						} else {
							for (int v = 0; v < checkContent.getChildCount(); v++) {
								// simple checkbox without more options
								if (checkContent.getChildAt(v).getClass().equals(CheckBox.class)) {
									// Check checkbox
									CheckBox check = (CheckBox) checkContent.getChildAt(v);
									if (check != null) {
										// An existing key means the control was
										// checked
										if (myTempObject != null) {
											if (myTempObject.has(((ContactContentCheckItem) check.getTag()).getKey())) {
												check.setChecked(true);
											} else {
												check.setChecked(false);
											}
										}
										// Without saved options nothing is
										// checked
										else {
											check.setChecked(false);
										}
									}
								}
								// checkbox with more options
								else if (checkContent.getChildAt(v).getClass().equals(RelativeLayout.class)) {
									// Check control
									RelativeLayout checkLayout = (RelativeLayout) checkContent.getChildAt(v);
									if (checkLayout != null) {
										CheckBox check = (CheckBox) checkLayout.findViewById(R.id.contact_checkBox);
										if (check != null) {
											// An existing key means the control
											// was checked
											if (myTempObject != null) {
												if (myTempObject.has(((ContactContentCheckItem) checkLayout.getTag()).getKey())) {
													check.setChecked(true);
												} else {
													check.setChecked(false);
												}
											}
											// Without saved options nothing is
											// checked
											else {
												check.setChecked(false);
											}
										}
										// If there are more options, call
										// recursivly
										if (((ContactContentCheckItem) checkLayout.getTag()).getMyContactContentList() != null) {
											if (((ContactContentCheckItem) checkLayout.getTag()).getMyContactContentList().size() > 0) {
												try {
													// Nested values exist only for checked options.
													// Otherwise their controls are skipped.
													if (myTempObject != null
															&& myTempObject.has(((ContactContentCheckItem) checkLayout.getTag()).getKey())) {
														doLoadPreferences(
																((ContactContentCheckItem) checkLayout.getTag())
																		.getMyContactContentList(),
																myPreferences,
																myTempObject.getJSONObject(((ContactContentCheckItem) checkLayout
																		.getTag()).getKey()));
													} else {
														// Skip the controls of the options
														for (int j = 0; j < ((ContactContentCheckItem) checkLayout.getTag())
																.getMyContactContentList().size(); j++) {
															// One tag per nested content keeps the following
															// controls aligned with the tags consumed during
															// saving.
															saveCounter++;
														}
													}
												} catch (JSONException e) {
												}
											}
										}
									}
								}
							}
						}
					}
				}
				// There is no need to load this content type
				else if (c.getContentType() == 5) {
					// Keeps type 5 in step with the save and check walks.
					saveCounter++;
				}
				else if (c.getContentType() == 6) {
					// Preferences should be saved or we are loading
					// from JSON object
					if (c.getSaveContent() == true || (myObjectToLoad != null && str != null)) {
						// Get control of ContactContent
						EditText txt = (EditText) mContentView.findViewWithTag(saveCounter);
						if (txt != null) {
							txt.setText(str);
						}
					}
					saveCounter++;
				}
			}
		}
	}
}
