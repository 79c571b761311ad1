/*
 * Builds the scroll view that shows a decoded scan result: contact (vCard) data, an appointment, a
 * message, a URL or plain text. The constructor only stores the context and the item. createLayout
 * inflates a fresh layout on each call and finds the content and button containers in it. It then
 * picks a branch by the item's exact runtime class and adds bold or plain TextViews to the content
 * area. For vCards it also adds phone, e-mail and website buttons that start chooser intents.
 * Containers that stay empty are hidden.
 */
package de.almelor.project.android.CompanyInfo.CodeReader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderCallItem;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderMessageItem;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderVCardItem;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;

import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class LayoutCreator {
  /**
   * Context used to inflate views, read drawables and strings, query the package manager and start
   * activities from the button click handlers.
   */
  private Context myContext;
  /**
   * The decoded result. It is typed as Object because createLayout tells the kinds apart by their
   * class.
   */
  private Object myItem;
  /**
   * Root of the inflated layout. createLayout returns it, and it stays null when the item is null.
   */
  private ViewGroup myViewGroup;
  private ScrollView myScrollView;
  /**
   * Vertical list that receives every TextView line of the result.
   */
  private LinearLayout myContent;
  private LinearLayout myContentContainer;
  /**
   * Holds the contact action buttons. Only the vCard branch fills it, and only when the layout
   * contains it.
   */
  private LinearLayout myButtonContainer;
  
  /**
   * Stores the inputs only. No views exist until createLayout is called.
   */
  public LayoutCreator(final Context context, final Object item)
  {
    super();
    this.myContext = context;
    this.myItem = item;
  }

  /**
   * Creates the view
   * 
   * @return View
   */
  public ViewGroup createLayout()
  {
    // With a null item nothing is inflated and createLayout returns null.
    if (myItem != null)
    {
      final LayoutInflater myInflater = LayoutInflater.from(myContext);
      // Inflating with a null parent leaves the view detached; the caller attaches the returned
      // root.
      myViewGroup = (ViewGroup)myInflater.inflate(R.layout.fragment_code_reader_result, null);
      myScrollView = (ScrollView) myViewGroup.findViewById(R.id.code_reader_result_scrollView);
      // disable overscroll if possible
      PAHelper.disableOverscroll(myScrollView);

      myContentContainer = (LinearLayout) myScrollView.findViewById(R.id.code_reader_result_addressLayout);
      if (myContentContainer != null)
      {
        myContent = (LinearLayout) myContentContainer.findViewById(R.id.code_reader_result_addressView);
        // One WRAP_CONTENT params object is shared by every TextView added below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        myButtonContainer = (LinearLayout) myScrollView.findViewById(R.id.code_reader_result_contactLayout);
        // Buttons span the container's width. The margins of 3 are raw pixels, because setMargins
        // takes pixel values.
        final LinearLayout.LayoutParams myButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        myButtonParams.setMargins(3, 3, 3, 3);

        // Comparing getClass() requires the exact class, so a subclass of a handled type matches
        // no branch and adds nothing.
        if (myItem.getClass() == PACodeReaderVCardItem.class)
        {
          final PACodeReaderVCardItem myVCardItem = (PACodeReaderVCardItem)myItem;
          if (myVCardItem.getOrganization() != null)
          {
            // organization/contact title is available
            TextView myText = new TextView(myContext);
            myText.setText(myVCardItem.getOrganization());
            myText.setTypeface(null, Typeface.BOLD);
            myText.setSingleLine(false);
            myContent.addView(myText, params);
          }

          // The first, middle and last names are joined with single spaces, and missing parts are
          // skipped. For example, first "F", no middle and last "L" gives "F L". The middle name
          // only appears when a first or last name exists. The full name is used only when both
          // the first and last name are null.
          if (myVCardItem.getFirstName() != null || myVCardItem.getLastName() != null)
          {
            // first and/or last name available
            final TextView myText = new TextView(myContext);

            String name = "";
            if (myVCardItem.getFirstName() != null)
              name = myVCardItem.getFirstName();
            if (myVCardItem.getMiddleName() != null)
            {
              if (name.length() > 0)
                name = name.concat(" ");
              name = name.concat(myVCardItem.getMiddleName());
            }
            if (myVCardItem.getLastName() != null)
            {
              if (name.length() > 0)
                name = name.concat(" ");
              name = name.concat(myVCardItem.getLastName());
            }
            myText.setText(name);
            myText.setSingleLine(false);
            myContent.addView(myText, params);
          }
          else if (myVCardItem.getFullName() != null)
          {
            // full name element is set in vCard
            final TextView myText = new TextView(myContext);
            myText.setText(myVCardItem.getFullName());
            myText.setSingleLine(false);
            myContent.addView(myText, params);
          }

          if (myVCardItem.getTitle() != null)
          {
            // title is available
            TextView myText = new TextView(myContext);
            myText.setText(myVCardItem.getTitle());
            myText.setSingleLine(false);
            myContent.addView(myText, params);
          }

          if (myVCardItem.getMyAddressItems() != null)
          {
            for (final PACodeReaderVCardItem.AddressItem myAddressItem : myVCardItem.getMyAddressItems())
            {
              TextView myText = new TextView(myContext);
              // Each address gets a bold header with the "pastr_work" string, whatever the address
              // type. The 10 px top padding separates consecutive addresses.
              myText.setText(StringResource.getStringValue("pastr_work", myContext));
              myText.setPadding(0, 10, 0, 0);
              myText.setTypeface(null, Typeface.BOLD);
              myText.setSingleLine(false);
              myContent.addView(myText, params);
              if (myAddressItem.getStreet() != null)
              {
                myText = new TextView(myContext);
                myText.setText(myAddressItem.getStreet());
                myText.setSingleLine(false);
                myContent.addView(myText, params);
              }

              if (myAddressItem.getCity() != null)
              {
                myText = new TextView(myContext);
                // The postcode is shown only in front of a city, as "zip city". A postcode without
                // a city is not displayed.
                if (myAddressItem.getZipCode() != null)
                {
                  myText.setText(myAddressItem.getZipCode() + " " + myAddressItem.getCity());
                }
                else
                  myText.setText(myAddressItem.getCity());
                myText.setSingleLine(false);
                myContent.addView(myText, params);
              }

              if (myAddressItem.getState() != null)
              {
                myText = new TextView(myContext);
                myText.setText(myAddressItem.getState());
                myText.setSingleLine(false);
                myContent.addView(myText, params);
              }

              if (myAddressItem.getCountry() != null)
              {
                myText = new TextView(myContext);
                myText.setText(myAddressItem.getCountry());
                myText.setSingleLine(false);
                myContent.addView(myText, params);
              }
            }
          }

          // Buttons are built only when the layout provides the button container. Without it, the
          // contact actions are skipped.
          if (myButtonContainer != null)
          {
            if (myVCardItem.getMyPhoneItems() != null)
            {
              for (final PACodeReaderVCardItem.PhoneItem myPhoneItem : myVCardItem.getMyPhoneItems())
              {
                Drawable phoneDrawable;
                // Mobile and fax numbers get their own icons, and every other phone type uses the
                // generic phone icon.
                if (myPhoneItem.getPhoneType() == PACodeReaderVCardItem.PhoneType.PhoneType_Mobile)
                  phoneDrawable = myContext.getResources().getDrawable(R.drawable.default_mobile);
                else if (myPhoneItem.getPhoneType() == PACodeReaderVCardItem.PhoneType.PhoneType_Fax)
                  phoneDrawable = myContext.getResources().getDrawable(R.drawable.default_fax);
                else
                  phoneDrawable = myContext.getResources().getDrawable(R.drawable.default_phone2);
                // An alpha of 170 out of 255 dims the phone icon to about two thirds opacity.
                phoneDrawable.setAlpha(170);

                Button btn = new Button(myContext);
                // Devices without telephony still list the number, but the button is greyed out
                // and disabled, so the tel: intent can't be fired.
                if (!myContext.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_TELEPHONY)) {
                  // no phone-feature --> disable button
                  btn.setTextColor(Color.GRAY);
                  btn.setEnabled(false);
                }
                btn.setCompoundDrawablesWithIntrinsicBounds(phoneDrawable, null,
                    null, null);
                btn.setCompoundDrawablePadding(10);
                btn.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                // The label defaults to the "pastr_work" string and switches to "pastr_home" only
                // for the home details type. The same rule applies to e-mail and website buttons.
                String type = StringResource.getStringValue("pastr_work", myContext);
                if (myPhoneItem.getDetailsType() == PACodeReaderVCardItem.DetailsType.DetailsType_Home)
                {
                  // home type
                  type = StringResource.getStringValue("pastr_home", myContext);
                }
                btn.setText(myPhoneItem.getPhoneNumber() + " (" + type + ")");
                btn.setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
                    // A tel: URI with ACTION_VIEW opens a dialer with the number filled in.
                    // createChooser lets the user choose the app every time.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("tel:" + myPhoneItem.getPhoneNumber()));
                    myContext.startActivity(Intent.createChooser(intent,
                        StringResource.getStringValue("str_choosePhone", myContext)));

                  }
                });
                LayoutHelper.setStateSelectorOldChooserButtonDrawable(btn, myContext);
                myButtonContainer.addView(btn, myButtonParams);
              }
            }

            if (myVCardItem.getMyEmailItems() != null)
            {
              for (final PACodeReaderVCardItem.EmailItem myEmailItem : myVCardItem.getMyEmailItems())
              {
                final Button btn = new Button(myContext);
                btn.setCompoundDrawablesWithIntrinsicBounds(myContext.getResources()
                    .getDrawable(R.drawable.default_contactemail), null, null, null);
                btn.setCompoundDrawablePadding(10);
                btn.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                String type = StringResource.getStringValue("pastr_work", myContext);
                if (myEmailItem.getDetailsType() == PACodeReaderVCardItem.DetailsType.DetailsType_Home)
                {
                  // home type
                  type = StringResource.getStringValue("pastr_home", myContext);
                }
                btn.setText(myEmailItem.geteMailAdress() + " (" + type + ")");
                btn.setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
                    // The recipient goes in EXTRA_EMAIL as a one-element array. The message/rfc822
                    // type narrows the chooser to apps that handle e-mail.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL,new String[]{myEmailItem.geteMailAdress()});
                    myContext.startActivity(Intent.createChooser(intent,
                        StringResource.getStringValue("str_chooseEmail", myContext)));

                  }
                });
                LayoutHelper.setStateSelectorOldChooserButtonDrawable(btn, myContext);
                myButtonContainer.addView(btn, myButtonParams);
              }
            }

            if (myVCardItem.getMyWebsiteItems() != null)
            {
              for (final PACodeReaderVCardItem.WebsiteItem myWebsiteItem : myVCardItem.getMyWebsiteItems())
              {
                final Button btn = new Button(myContext);
                btn.setCompoundDrawablesWithIntrinsicBounds(myContext.getResources()
                    .getDrawable(R.drawable.default_url), null, null, null);
                btn.setCompoundDrawablePadding(10);
                btn.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                String type = StringResource.getStringValue("pastr_work", myContext);
                if (myWebsiteItem.getDetailsType() == PACodeReaderVCardItem.DetailsType.DetailsType_Home)
                {
                  // home type
                  type = StringResource.getStringValue("pastr_home", myContext);
                }
                btn.setText(myWebsiteItem.getWebsiteAddress().replace("http://",
                    "").replace("https://", "")
                    + " ("+type+")");
                btn.setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
                    final Intent myIntent = new Intent(Intent.ACTION_VIEW);
                    String myData = myWebsiteItem.getWebsiteAddress();
                    if (!myData.startsWith("http://") && !myData.startsWith("https://"))
                      myData = "http://" + myData;
                    myIntent.setData(Uri.parse(myData));
                    myContext.startActivity(Intent.createChooser(myIntent,
                        StringResource.getStringValue("str_chooseBrowser", myContext)));

                  }
                });
                LayoutHelper.setStateSelectorOldChooserButtonDrawable(btn, myContext);
                myButtonContainer.addView(btn, myButtonParams);
              }
            }
            // If no button was added, the button area is removed from the layout, so it takes no
            // space.
            if (myButtonContainer.getChildCount() == 0)
            {
              // no button in container -> hide container
              myButtonContainer.setVisibility(View.GONE);
            }
            else
              myButtonContainer.setVisibility(View.VISIBLE);
          }
        }
        else if (myItem.getClass() == PACodeReaderCallItem.class)
        {
          final PACodeReaderCallItem myCallItem = (PACodeReaderCallItem)myItem;

          if (myCallItem.getTitle() != null)
          {
            // caption is available
            TextView myText = new TextView(myContext);
            myText.setText(myCallItem.getTitle());
            myText.setPadding(0, 0, 0, 5);
            myText.setTypeface(null, Typeface.BOLD);
            myText.setSingleLine(false);
            myContent.addView(myText, params);
          }

          if (myCallItem.getStartDate() != null)
          {
            // getDateTimeInstance formats with the device's default locale and medium style. The
            // start and end lines each create their own formatter.
            final DateFormat myFormat = SimpleDateFormat.getDateTimeInstance();
            final TextView myText = new TextView(myContext);
            myText.setText(StringResource.getStringValue("pastr_appointmentstartdate", myContext) + " "+myFormat.format(myCallItem.getStartDate()));
            myText.setSingleLine(false);
            myContent.addView(myText, params);
          }
          if (myCallItem.getEndDate() != null)
          {
            final DateFormat myFormat = SimpleDateFormat.getDateTimeInstance();
            final TextView myText = new TextView(myContext);
            myText.setText(StringResource.getStringValue("pastr_appointmentenddate", myContext) + " "+myFormat.format(myCallItem.getEndDate()));
            myText.setSingleLine(false);
            myContent.addView(myText, params);
          }
          if (myCallItem.getLocation() != null)
          {
            final TextView myText = new TextView(myContext);
            myText.setText(StringResource.getStringValue("pastr_appointmentlocation", myContext) + " "+myCallItem.getLocation());
            myText.setSingleLine(false);
            myContent.addView(myText, params);
          }
          if (myCallItem.getDescription() != null)
          {
            final TextView myText = new TextView(myContext);
            myText.setText(myCallItem.getDescription());
            myText.setPadding(0, 5, 0, 0);
            myText.setSingleLine(false);
            myContent.addView(myText, params);
          }
        }
        else if (myItem.getClass() == PACodeReaderMessageItem.class)
        {
          final PACodeReaderMessageItem myMessageItem = (PACodeReaderMessageItem)myItem;

          if (myMessageItem.getTo() != null)
          {
            TextView myText = new TextView(myContext);
            myText.setText(StringResource.getStringValue("pastr_sendto", myContext) +" "+myMessageItem.getTo());
            myText.setPadding(0, 0, 0, 5);
            myText.setTypeface(null, Typeface.BOLD);
            myText.setSingleLine(false);
            myContent.addView(myText, params);
          }

          if (myMessageItem.getSubject() != null)
          {
            // subject is available
            final TextView myText = new TextView(myContext);
            myText.setText(myMessageItem.getSubject());
            myText.setSingleLine(false);
            myContent.addView(myText, params);
          }

          if (myMessageItem.getText() != null)
          {
            final TextView myText = new TextView(myContext);
            myText.setText(myMessageItem.getText());
            myText.setPadding(0, 5, 0, 0);
            myText.setSingleLine(false);
            myContent.addView(myText, params);
          }
        }
        else if (myItem.getClass() == URL.class)
        {
          // The URL text is shown in bold, and only when it isn't empty.
          if (myItem.toString() != null && !myItem.toString().equalsIgnoreCase(""))
          {
            // store the URL to text view and display it
            final TextView myText = new TextView(myContext);
            myText.setText(myItem.toString());
            myText.setTypeface(null, Typeface.BOLD);
            myText.setSingleLine(false);
            myContent.addView(myText, params);
          }
        }
        else if (myItem.getClass() == String.class)
        {
          // Plain text is the fallback kind. Any non-empty string is shown as one bold, multi-line
          // entry.
          if (myItem.toString() != null && !myItem.toString().equalsIgnoreCase(""))
          {
            // store the text to text view and display it
            final TextView myText = new TextView(myContext);
            myText.setText(myItem.toString());
            myText.setTypeface(null, Typeface.BOLD);
            myText.setSingleLine(false);
            myContent.addView(myText, params);
          }
        }
      }
      // The visibility decision is based on the child count of the outer container, not of the
      // inner content list that receives the TextViews.
      if (myContentContainer.getChildCount() == 0)
      {
        // no content in container -> hide container
        myContentContainer.setVisibility(View.GONE);
      }
      else
        myContentContainer.setVisibility(View.VISIBLE);
    }
    // Returns the same view that was inflated in this call, or null when there was no item to
    // show.
    return myViewGroup;
  }

}
