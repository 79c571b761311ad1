package de.almelor.project.android.CompanyInfo.Chooser;

import android.content.Context;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import de.almelor.lib.android.AlmeLor.Button.PAButton;
import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.WebView.WebViewFragment;

/**
 * This class provides some shared methods over all chooser variants
 */
public class ChooserSharedMethods {
  /**
   * Returns the button for the chooser
   * @param itm AppConfigurationItem used to create the button
   * @param context Context
   * @return Button for chooser
   */
  public static Button getChooserButton(final AppConfigurationItem itm, final Context context)
  {
    // The default image colour and the selected image colour both come from the app theme
    // configuration.
    PAButton btn = new PAButton(context);
    btn.setImageDefaultColor(CompanyInfoApplication.getAppThemeConfiguration().getChooserImageColor());
    btn.setImageSelectedColor(CompanyInfoApplication.getAppThemeConfiguration().getChooserImageHighlightColor());
    int imgResID = LayoutHelper.getButtonResourceID(context, itm.getImageName());
    // A resource id of zero or less means no image was found for the item's image name, so the
    // button gets no image and shows text only.
    if (imgResID>0)
    {
      Drawable myButtonDrawable =  context.getResources().getDrawable(imgResID);
      // mutate() gives this drawable its own state, so changing its colour filter does not affect
      // other drawables loaded from the same resource.
      myButtonDrawable.mutate();
      myButtonDrawable.setColorFilter(CompanyInfoApplication.getAppThemeConfiguration().getChooserImageColor(), Mode.SRC_IN);
      btn.setCompoundDrawablesWithIntrinsicBounds(myButtonDrawable, null, null, null);
      btn.setCompoundDrawablePadding(PAHelper.dpToPx(10, context));
    }
    btn.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    LayoutHelper.setChooserStateSelectorButtonDrawable(btn, context);
    btn.setPadding(PAHelper.dpToPx(10, context), PAHelper.dpToPx(10, context), PAHelper.dpToPx(10, context), PAHelper.dpToPx(10, context));
    // COMPLEX_UNIT_DIP scales the text with screen density only, not with the user's font size
    // setting.
    btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
    btn.setText(itm.getTitle(context));
    return btn;
  }
  
  
  /**
   * Returns a new WebViewFragment to open a given URL or a (HTML-based) text inside
   * the respective fragment 
   * @param url URL to open
   * @param content Content to display inside the WebViewFragment
   * @param context Context
   * @return WebViewFragment object
   */
  public static WebViewFragment getOpenWebDetailsFragment(final String url, final String content, final Context context)
  {
    // A URL takes priority. The content is used only when url is null, and if both are null the
    // fragment gets an empty argument bundle.
    WebViewFragment fragment = new WebViewFragment();
    Bundle b = new Bundle();
    if (url != null)
      b.putString("WebViewURL", url);
    else if (content != null)
    {
      // Only the content path sets WebViewAddHeader. Fragments opened by URL never carry this
      // flag.
      b.putBoolean("WebViewAddHeader", true);
      b.putString("WebViewContent", content);
    }
    // Arguments are attached before the fragment is returned, so the fragment has them when it is
    // added and when it is re-created.
    fragment.setArguments(b);
    
    return fragment;
  }

}
