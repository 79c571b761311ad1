package de.almelor.project.android.CompanyInfo.Helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Log;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.Helper.PAColorFilterGenerator;
import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageLoader;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageQueueItem;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;

/**
 * This class is a helper class that is used to alter the interface programmatically.
 */
public class LayoutHelper {

    /**
     * Returns the ID of an image that is placed in the drawable directory. 
     * @param myContext This is a Context. 
     * @param myGraphicsString This is the name of the image that should be returned. 
     * @return If the image is found its ID is returned otherwise 0 is returned. 
     */
    public static int getButtonResourceID(Context myContext, String myGraphicsString) {
        // myGraphicsString must not be null, since startsWith is called on it right away.
        int tempID = 0;
        // Names starting with "default_" are looked up as given. Names with a "liste_" or "tab_"
        // prefix have that prefix swapped for "default_", and any other name gets "default_" put
        // in front. Example: "tab_news" is looked up as "default_news".
        if (myGraphicsString.startsWith("default_")) {
            tempID = myContext.getResources().getIdentifier(myGraphicsString, "drawable", myContext.getPackageName());
        } else {
            if (myGraphicsString.startsWith("liste_")) {
                // Since the string starts with the prefix, indexOf returns 0 here, and the
                // substring is everything after the prefix.
                String tempName = myGraphicsString.substring(myGraphicsString.indexOf("liste_") + "liste_".length());
                tempID = myContext.getResources().getIdentifier(String.format("default_%s", tempName), "drawable", myContext.getPackageName());
            } else if (myGraphicsString.startsWith("tab_")) {
                String tempName = myGraphicsString.substring(myGraphicsString.indexOf("tab_") + "tab_".length());
                tempID = myContext.getResources().getIdentifier(String.format("default_%s", tempName), "drawable", myContext.getPackageName());
            } else {
                tempID = myContext.getResources().getIdentifier(String.format("default_%s", myGraphicsString), "drawable", myContext.getPackageName());
            }
        }
        // If the "default_" variant does not exist, the name is tried again exactly as given; 0 is
        // returned only when both lookups fail.
        if (tempID == 0) {
            tempID = myContext.getResources().getIdentifier(myGraphicsString, "drawable", myContext.getPackageName());
            if (tempID == 0) {
                PALogger.LogMessage(Log.INFO, "ChooserSharedMethods.getResourceID", "Couldn't find the image " + myGraphicsString + ". Maybe it is missing!");
            }
        }
        return tempID;
    }

    /**
     * This method hides the buttons in the titlebar. 
     */
    public static void cleanTitleBar() {
        // Does nothing when there is no custom title bar. If there is one, it must contain
        // R.id.customtitle_buttoncontainer.
        if (CompanyInfoApplication.customTitleBar != null) {
            ViewGroup viewGroup = ((ViewGroup) CompanyInfoApplication.customTitleBar.findViewById(R.id.customtitle_buttoncontainer));
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                // GONE, not INVISIBLE, so the hidden buttons take no space in the container.
                viewGroup.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * This method sets a gradient background built from the theme's gradient colors. 
     * @param myLayout The view for which the color should be set. 
     */
    @SuppressLint("NewApi")
    public static void setGradientBackDrawable(ViewGroup myLayout) {
        // Without a theme configuration the view keeps its current background.
        if (CompanyInfoApplication.getAppThemeConfiguration() != null) {
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{CompanyInfoApplication.getAppThemeConfiguration().getGradientStart(), CompanyInfoApplication.getAppThemeConfiguration().getGradientStop()});
            // setBackground only exists from JELLY_BEAN (API 16) on. Older devices take the
            // deprecated setBackgroundDrawable, which is why the lint check is suppressed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                myLayout.setBackgroundDrawable(gd);
            } else {
                myLayout.setBackground(gd);
            }
        }
    }

    /**
     * This method sets a background pattern 
     * @param context This is a context. 
     * @param myLayout This is a Layout. 
     */
    @SuppressLint("NewApi")
    public static void setBackgroundPattern(Context context, ViewGroup myLayout) {
        // Nothing happens when no drawable named "background_pattern" exists, since getIdentifier
        // then returns 0.
        int resID = context.getResources().getIdentifier("background_pattern", "drawable", context.getPackageName());
        if (resID != 0) {
            Bitmap myPattern = BitmapFactory.decodeResource(context.getResources(), resID);
            BitmapDrawable myDrawable = new BitmapDrawable(context.getResources(), myPattern);
            // REPEAT on both axes tiles the bitmap over the whole layout instead of stretching it.
            myDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                myLayout.setBackgroundDrawable(myDrawable);
            } else {
                myLayout.setBackground(myDrawable);
            }
        }
    }

    /**
     * This method sets the background color in the main layout. 
     * @param myLayout The view for which the color should be set. 
     */
    @SuppressLint("NewApi")
    public static void setGradientMainDrawable(ViewGroup myLayout) {
        if (CompanyInfoApplication.getAppThemeConfiguration() != null) {
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{CompanyInfoApplication.getAppThemeConfiguration().getMainColorStart(), CompanyInfoApplication.getAppThemeConfiguration().getMainColorStop()});
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                myLayout.setBackgroundDrawable(gd);
            } else {
                myLayout.setBackground(gd);
            }
        }
    }

    /**
     * This method sets the background and text colors of a tab. 
     * @param myLayout The view for which the color should be set. 
     */
    @SuppressLint("NewApi")
    public static void setStateSelectorTabDrawable(View myLayout) {
        if (CompanyInfoApplication.getAppThemeConfiguration() != null) {
            StateListDrawable myStates = new StateListDrawable();

            // Both gradients use the same tab bar colors, so the tab background looks the same in
            // every state; only the text color below marks the selected tab.
            GradientDrawable gdSelected = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{CompanyInfoApplication.getAppThemeConfiguration().getTabBarColorStart(), CompanyInfoApplication.getAppThemeConfiguration().getTabBarColorStop()});
            GradientDrawable gdUnselected = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{CompanyInfoApplication.getAppThemeConfiguration().getTabBarColorStart(), CompanyInfoApplication.getAppThemeConfiguration().getTabBarColorStop()});

            // StateListDrawable uses the first entry whose states match the view, so the order
            // matters and WILD_CARD must stay last as the fallback.
            myStates.addState(new int[]{android.R.attr.state_selected}, gdSelected);
            myStates.addState(new int[]{android.R.attr.state_pressed}, gdSelected);
            myStates.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_selected }, gdSelected);
            myStates.addState(StateSet.WILD_CARD, gdUnselected);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                myLayout.setBackgroundDrawable(myStates);
            } else {
                myLayout.setBackground(myStates);
            }

            // The text color is only applied when the view contains R.id.tabsText; otherwise only
            // the background is set.
            if (myLayout.findViewById(R.id.tabsText) != null) {
                // ColorStateList also picks the first matching row. Only state_selected maps to
                // the highlight color, and every other state uses the normal text color.
                int[][] states = new int[][] { new int[] { android.R.attr.state_selected }, new int[] { android.R.attr.state_focused }, new int[] { android.R.attr.state_pressed }, StateSet.WILD_CARD };

                int[] colors = new int[] { CompanyInfoApplication.getAppThemeConfiguration().getTabBarTextHighlightColor(), CompanyInfoApplication.getAppThemeConfiguration().getTabBarTextColor(), CompanyInfoApplication.getAppThemeConfiguration().getTabBarTextColor(), CompanyInfoApplication.getAppThemeConfiguration().getTabBarTextColor() };

                ColorStateList myColorList = new ColorStateList(states, colors);
                ((TextView) myLayout.findViewById(R.id.tabsText)).setTextColor(myColorList);
            }
        }
    }

    /**
     * This method sets the background of the listitem. 
     * @param myLayout The view for which the color should be set. 
     */
    @SuppressLint("NewApi")
    public static void setStateSelectorListDrawable(View myLayout) {
        if (CompanyInfoApplication.getAppThemeConfiguration() != null) {
            StateListDrawable myStateListDrawable = new StateListDrawable();
            // Only pressed and focused have entries, so in any other state this selector has no
            // matching drawable.
            myStateListDrawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(CompanyInfoApplication.getAppThemeConfiguration().getMarkColor()));
            myStateListDrawable.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(Color.TRANSPARENT));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                myLayout.setBackgroundDrawable(myStateListDrawable);
            } else {
                myLayout.setBackground(myStateListDrawable);
            }
        }
    }

    /**
     * This method sets the background of an item in the landing chooser. 
     * @param myLayout The view for which the color should be set. 
     */
    @SuppressLint("NewApi")
    public static void setChooserStateSelectorListDrawable(View myLayout) {
        if (CompanyInfoApplication.getAppThemeConfiguration() != null) {
            StateListDrawable myStateListDrawable = new StateListDrawable();
            myStateListDrawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(CompanyInfoApplication.getAppThemeConfiguration().getChooserBackgroundHighlightColor()));
            myStateListDrawable.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(CompanyInfoApplication.getAppThemeConfiguration().getChooserBackgroundColor()));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                myLayout.setBackgroundDrawable(myStateListDrawable);
            } else {
                myLayout.setBackground(myStateListDrawable);
            }
        }
    }

    /**
     * This method sets the background of a button in the chooser. 
     * @param myLayout The view for which the color should be set. 
     * @param context This is a context. 
     */
    @SuppressLint("NewApi")
    public static void setStateSelectorButtonDrawable(View myLayout, Context context) {
        if (CompanyInfoApplication.getAppThemeConfiguration() != null) {
            StateListDrawable myStateListDrawable = new StateListDrawable();

            Drawable myBottomLayer = new ColorDrawable(CompanyInfoApplication.getAppThemeConfiguration().getMarkColor());
            Drawable myTopLayer = context.getResources().getDrawable(R.drawable.shape_roundedrect_chooser_selected);

            // LayerDrawable draws the first array element at the bottom, so the selected shape is
            // drawn over the mark color.
            LayerDrawable myCompleteLayer = new LayerDrawable(new Drawable[] { myBottomLayer, myTopLayer });

            myStateListDrawable.addState(new int[] { android.R.attr.state_pressed }, myCompleteLayer);
            // WILD_CARD matches every state, so any state other than pressed shows the plain
            // rounded shape.
            myStateListDrawable.addState(StateSet.WILD_CARD, context.getResources().getDrawable(R.drawable.shape_roundedrect_chooser));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                myLayout.setBackgroundDrawable(myStateListDrawable);
            } else {
                myLayout.setBackground(myStateListDrawable);
            }

            int[][] states = new int[][] { new int[] { android.R.attr.state_pressed }, StateSet.WILD_CARD };

            int[] colors = new int[] { CompanyInfoApplication.getAppThemeConfiguration().getChooserTextHighlightColor(), CompanyInfoApplication.getAppThemeConfiguration().getChooserTextColor() };

            ColorStateList myColors = new ColorStateList(states, colors);
            ((Button) myLayout).setTextColor(myColors);
        }
    }

    /**
     * This method sets the background of a button in the landing chooser. 
     * @param myLayout The view for which the color should be set. 
     * @param context This is a context. 
     */
    @SuppressLint("NewApi")
    public static void setChooserStateSelectorButtonDrawable(View myLayout, Context context) {
        if (CompanyInfoApplication.getAppThemeConfiguration() != null) {
            StateListDrawable myStateListDrawable = new StateListDrawable();

            Drawable myBottomLayer = new ColorDrawable(CompanyInfoApplication.getAppThemeConfiguration().getChooserBackgroundHighlightColor());
            Drawable myTopLayer = context.getResources().getDrawable(R.drawable.shape_roundedrect_chooser_selected);

            LayerDrawable myCompleteLayer = new LayerDrawable(new Drawable[] { myBottomLayer, myTopLayer });

            myStateListDrawable.addState(new int[] { android.R.attr.state_pressed }, myCompleteLayer);
            myStateListDrawable.addState(StateSet.WILD_CARD, context.getResources().getDrawable(R.drawable.shape_roundedrect_chooser));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                myLayout.setBackgroundDrawable(myStateListDrawable);
            } else {
                myLayout.setBackground(myStateListDrawable);
            }

            int[][] states = new int[][] { new int[] { android.R.attr.state_pressed }, StateSet.WILD_CARD };

            int[] colors = new int[] { CompanyInfoApplication.getAppThemeConfiguration().getChooserTextHighlightColor(), CompanyInfoApplication.getAppThemeConfiguration().getChooserTextColor() };

            ColorStateList myColors = new ColorStateList(states, colors);
            ((Button) myLayout).setTextColor(myColors);
        }
    }

    /**
     * This method sets the button background for the old chooser. 
     * @param myLayout The view for which the color should be set. 
     * @param context This is a context. 
     */
    @SuppressLint("NewApi")
    public static void setStateSelectorOldChooserButtonDrawable(View myLayout, Context context) {
        if (CompanyInfoApplication.getAppThemeConfiguration() != null) {
            StateListDrawable myStateListDrawable = new StateListDrawable();

            GradientDrawable myBottomLayer = new GradientDrawable();
            myBottomLayer.setColor(CompanyInfoApplication.getAppThemeConfiguration().getMarkColor());
            myBottomLayer.setShape(GradientDrawable.RECTANGLE);
            // The 3 dp corner radius rounds the color layer so it fits under the rounded shape
            // drawn on top of it.
            myBottomLayer.setCornerRadius(PAHelper.dpToPx(3, context));
            Drawable myTopLayer = context.getResources().getDrawable(R.drawable.shape_roundedrect_old_chooser_selected);

            LayerDrawable myCompleteLayer = new LayerDrawable(new Drawable[] { myBottomLayer, myTopLayer });

            myStateListDrawable.addState(new int[] { android.R.attr.state_pressed }, myCompleteLayer);
            myStateListDrawable.addState(StateSet.WILD_CARD, context.getResources().getDrawable(R.drawable.shape_roundedrect_old_chooser));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                myLayout.setBackgroundDrawable(myStateListDrawable);
            } else {
                myLayout.setBackground(myStateListDrawable);
            }
        }
    }

    /**
     * This method sets the selected button background for the old chooser. 
     * @param myLayout The view for which the color should be set. 
     * @param context This is a context. 
     */
    @SuppressLint("NewApi")
    public static void setSelectedStateSelectorOldChooserButtonDrawable(View myLayout, Context context) {
        if (CompanyInfoApplication.getAppThemeConfiguration() != null) {
            StateListDrawable myStateListDrawable = new StateListDrawable();

            GradientDrawable myBottomLayer = new GradientDrawable();
            myBottomLayer.setColor(CompanyInfoApplication.getAppThemeConfiguration().getMarkColor());
            myBottomLayer.setShape(GradientDrawable.RECTANGLE);
            myBottomLayer.setCornerRadius(PAHelper.dpToPx(3, context));
            Drawable myTopLayer = context.getResources().getDrawable(R.drawable.shape_roundedrect_old_chooser_selected);

            LayerDrawable myCompleteLayer = new LayerDrawable(new Drawable[] { myBottomLayer, myTopLayer });

            // Only a WILD_CARD entry is added, so this button shows the selected look in every
            // state, including pressed.
            myStateListDrawable.addState(StateSet.WILD_CARD, myCompleteLayer);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                myLayout.setBackgroundDrawable(myStateListDrawable);
            } else {
                myLayout.setBackground(myStateListDrawable);
            }
        }
    }

    /**
     * This method calculates the full height of a ListView by measuring all of its items. 
     * @param myListView This is the ListView. 
     * @param myAdapter This is the adapter of the listview. 
     * @param myLabel This is a textview that was added as a header of the list. 
     * @return The height of the list is returned. 
     */
    public static int calculateHeight(ListView myListView, ArrayAdapter<?> myAdapter, TextView myLabel) {
        int totalHeight = 0;
        // If the list or the adapter is null, 0 is returned.
        if ((myListView != null) && (myAdapter != null)) {
            // getView is called with a null convertView, so each item is inflated fresh just to be
            // measured. UNSPECIFIED lets every row report its natural height.
            for (int i = 0; i < myAdapter.getCount(); i++) {
                View listItem = myAdapter.getView(i, null, myListView);
                listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                listItem.layout(0, 0, listItem.getMeasuredWidth(), listItem.getMeasuredHeight());
                totalHeight += listItem.getMeasuredHeight();
            }
            // n rows have n - 1 dividers between them. Example: 3 rows of 40 px with a 2 px
            // divider give 120 + 2 * 2 = 124 px, before the label is added.
            totalHeight += (myListView.getDividerHeight() * (myAdapter.getCount() - 1));

            if (myLabel != null) {
                // measure(0, 0) means UNSPECIFIED with size 0, so the label reports its natural
                // height.
                myLabel.measure(0, 0);
                totalHeight += myLabel.getMeasuredHeight();
            }

            return totalHeight;
        } else {
            return totalHeight;
        }
    }

    /**
     * This method creates the imageLoader for the chooser logo. 
     * @param myImageLoader This is the ImageLoader reference. A new PAImageLoader object is only created when it is null. 
     * @param context This is a context. 
     * @return The PAImageLoader object is returned. 
     */
    private static PAImageLoader getImageLoaderChooser(PAImageLoader myImageLoader, final Context context) {
        if (myImageLoader == null) {
            myImageLoader = new PAImageLoader(context);
            // The chooser logo is not written to the filesystem, while the placeholder loader
            // below does save its images.
            myImageLoader.setSaveImagesToFilesystem(false);
            myImageLoader.setOnImageLoaderListener(new PAImageLoader.OnImageLoaderListener() {
                @Override
                public void didFinishLoadingFromQueue(Bitmap myBitmap, PAImageQueueItem myQueueItem) {
                    // The listener only acts when both a bitmap and a container are present; a
                    // failed download leaves the ImageView empty.
                    if ((myBitmap != null) && (myQueueItem.getImageContainer() != null)) {
                        ImageView imgView = ((ImageView) myQueueItem.getImageContainer());
                        if (imgView != null) {
                            // No Resources are passed, so the drawable's size on screen is set by
                            // the layout params below and not by this constructor.
                            Drawable d = new BitmapDrawable(null, myBitmap);

                            // The bitmap's pixel width and height are passed to PAHelper.dpToPx as
                            // if they were dp, so the displayed size follows the device density
                            // rather than the raw bitmap size.
                            LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(PAHelper.dpToPx(myBitmap.getWidth(), context), PAHelper.dpToPx(myBitmap.getHeight(), context));
                            myParams.gravity = Gravity.CENTER_HORIZONTAL;
                            myParams.setMargins(PAHelper.convertToDip(5, context.getResources()), PAHelper.convertToDip(10, context.getResources()), PAHelper.convertToDip(5, context.getResources()), PAHelper.convertToDip(7, context.getResources()));
                            imgView.setLayoutParams(myParams);
                            imgView.setImageDrawable(d);
                        }
                    }
                }
            });
        }
        return myImageLoader;
    }

    /**
     * This method creates the imageLoader for the chooser placeholder. 
     * @param myImageLoader This is the ImageLoader reference. A new PAImageLoader object is only created when it is null. 
     * @param context This is a context. 
     * @return The PAImageLoader object is returned. 
     */
    private static PAImageLoader getImageLoaderChooserPlaceholder(PAImageLoader myImageLoader, final Context context) {
        if (myImageLoader == null) {
            myImageLoader = new PAImageLoader(context);
            myImageLoader.setSaveImagesToFilesystem(true);
            myImageLoader.setOnImageLoaderListener(new PAImageLoader.OnImageLoaderListener() {
                @Override
                public void didFinishLoadingFromQueue(Bitmap myBitmap, PAImageQueueItem myQueueItem) {
                    if ((myBitmap != null) && (myQueueItem.getImageContainer() != null)) {
                        ImageView imgView = ((ImageView) myQueueItem.getImageContainer());
                        if (imgView != null) {
                            Drawable d = new BitmapDrawable(null, myBitmap);
                            // Like the chooser logo, the bitmap's pixel size is treated as dp.
                            // CENTER_IN_PARENT centers the placeholder inside the RelativeLayout
                            // built in setChooserLogo.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(PAHelper.dpToPx(myBitmap.getWidth(), context), PAHelper.dpToPx(myBitmap.getHeight(), context));
                            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                            imgView.setLayoutParams(params);
                            imgView.setImageDrawable(d);
                        }
                    }
                }
            });
        }
        return myImageLoader;
    }

    /**
     * This method adds the logo to the chooser view. 
     * @param isChooserLogo Set this to true when the logo should be the chooserlogo and not the placeholder.
     * @param viewToAdd This is the LinearLayout that gets the ImageView with the chooser logo. 
     * @param myFrame This is the FrameLayout that gets the ImageView with the chooser logo placeholder. 
     * @param context This is a context. 
     * @param myResID This is the ID of an offline logo. 
     */
    public static void setChooserLogo(boolean isChooserLogo, LinearLayout viewToAdd, FrameLayout myFrame, Context context, int myResID) {
        PAImageLoader myImageLoader = null;
        boolean isAppInstance = false;

        // The remote logo is only used when the "app_instance" string resource is exactly "1"; any
        // other value falls back to the offline resource myResID.
        if ((StringResource.getStringValue("app_instance", context).equals("1"))) {
            isAppInstance = true;
        }

        if ((isChooserLogo) && (viewToAdd != null)) {
            ImageView logoImg = new ImageView(context);
            // This method does not null-check getAppThemeConfiguration(), unlike the background
            // helpers, so it must only be called once the theme configuration is loaded.
            if ((CompanyInfoApplication.getAppThemeConfiguration().getChooserLogo() != null) && (CompanyInfoApplication.getAppThemeConfiguration().getChooserLogo().startsWith("http://") || CompanyInfoApplication.getAppThemeConfiguration().getChooserLogo().startsWith("https://")) && (isAppInstance)) {
                PAImageQueueItem queueItem = new PAImageQueueItem();
                queueItem.setImageURL(CompanyInfoApplication.getAppThemeConfiguration().getChooserLogo());
                queueItem.setImageContainer(logoImg);
                // myImageLoader is always null at this point, so every call builds a fresh loader
                // and its listener; nothing is shared between calls.
                getImageLoaderChooser(myImageLoader, context).addImageQueueItemToQueue(queueItem);
                // Index 0 puts the logo before any children already in viewToAdd, and it is added
                // right away while the bitmap arrives later through the listener.
                viewToAdd.addView(logoImg, 0);
            } else {
                // With myResID 0 and no usable URL, no logo view is added at all.
                if (myResID != 0) {
                    LinearLayout.LayoutParams outerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    outerParams.setMargins(PAHelper.convertToDip(5, context.getResources()), PAHelper.convertToDip(10, context.getResources()), PAHelper.convertToDip(5, context.getResources()), PAHelper.convertToDip(7, context.getResources()));
                    logoImg.setImageDrawable(context.getResources().getDrawable(myResID));
                    viewToAdd.addView(logoImg, 0, outerParams);
                }
            }
        } else if ((!isChooserLogo) && (myFrame != null)) {
            // The wrapper RelativeLayout gets a fixed ID so it can be found again via
            // R.id.chooser_logo_placeholder. It is added to myFrame even when it ends up without
            // an image.
            RelativeLayout l = new RelativeLayout(context);
            l.setId(R.id.chooser_logo_placeholder);
            ImageView logoImg = new ImageView(context);

            if ((CompanyInfoApplication.getAppThemeConfiguration().getChooserLogoPlaceholder() != null) && (CompanyInfoApplication.getAppThemeConfiguration().getChooserLogoPlaceholder().startsWith("http://") || CompanyInfoApplication.getAppThemeConfiguration().getChooserLogoPlaceholder().startsWith("https://")) && (isAppInstance)) {
                PAImageQueueItem queueItem = new PAImageQueueItem();
                queueItem.setImageURL(CompanyInfoApplication.getAppThemeConfiguration().getChooserLogoPlaceholder());
                queueItem.setImageContainer(logoImg);
                getImageLoaderChooserPlaceholder(myImageLoader, context).addImageQueueItemToQueue(queueItem);
                l.addView(logoImg);
            } else {
                if (myResID != 0) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    params.setMargins(PAHelper.convertToDip(10, context.getResources()), 0, PAHelper.convertToDip(10, context.getResources()), 0);
                    logoImg.setLayoutParams(params);

                    logoImg.setImageDrawable(context.getResources().getDrawable(myResID));
                    l.addView(logoImg);
                }
            }

            myFrame.addView(l);
        }
    }

    /**
     * This method creates a filter for a drawable to import a specific color.
     * @param color This is the Color that should be imported into a drawable. 
     * @return A ColorMatrixColorFilter is returned. 
     */
    public static ColorMatrixColorFilter createColouredIcon(int color) {
        float[] hsv = new float[3];
        // Only the hue (hsv[0], 0 to 360 degrees) reaches the filter; the saturation and
        // brightness of color have no effect.
        Color.colorToHSV(color, hsv);
        // The cast requires PAColorFilterGenerator.adjustHue to return a ColorMatrixColorFilter.
        ColorMatrixColorFilter colorFilter = (ColorMatrixColorFilter) PAColorFilterGenerator.adjustHue(hsv[0]);
        return colorFilter;
    }

    /**
     * This method returns the ID of the placeholder drawable.
     * @param context This is the Context. 
     * @return This is the ID as integer. 
     */
    public static int getPlaceholder(Context context) {
        int tempID = 0;
        tempID = context.getResources().getIdentifier("default_placeholder", "drawable", context.getPackageName());
        // Falls back to the launcher icon, so this method never returns 0.
        if (tempID == 0) {
            tempID = R.drawable.ic_launcher;
        }
        return tempID;
    }

}
