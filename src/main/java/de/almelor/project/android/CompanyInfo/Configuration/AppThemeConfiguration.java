package de.almelor.project.android.CompanyInfo.Configuration;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.R;

/**
 * AppThemeConfiguration
 *
 * Configuration for the theme of the application.
 */
public class AppThemeConfiguration implements Parcelable {
    
    // main navigation schemes
    private String mainColorStart;
    private String mainColorStop;
    
    // tab dividers
    private String tabBarColorStart;
    private String tabBarColorStop;
    
    // tab text
    private String tabBarTextColor;
    private String tabBarTextHighlightColor;
    
    // list mark color
    private String markColor;
    
    // default gradient scheme
    private String gradientStart;
    private String gradientStop;
    
    // progress bar color
    private String progressBarColor;

    // tint colors for the tab images
    private String tabBarImageColor;
    private String tabBarImageHighlightColor;

    // logo for the chooser
    private String chooserLogo;
    private String chooserLogoPlaceholder;
    
    // tint colors for the chooser button images
    private String chooserImageColor;
    private String chooserImageHighlightColor;
    
    // text color for the system chooser buttons
    private String chooserTextColor;
    private String chooserTextHighlightColor;
    
    // color for the system chooser buttons
    private String chooserBackgroundColor;
    private String chooserBackgroundHighlightColor;

    /**
     * Constructor
     */
    public AppThemeConfiguration() {
        // All fields start null, so every colour getter returns its resource default and both logo
        // getters return null until a setter or a parcel supplies a value.
        super();
    }
    
    /**
     * Constructor
     */
    public AppThemeConfiguration(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them. A Parcel carries no
        // field names, so adding, removing or reordering a field here without the same change
        // there shifts every later value into the wrong field. A null string survives the round
        // trip, so an unset colour still falls back to its default after unparcelling.
        this.mainColorStart                 = in.readString();
        this.mainColorStop                  = in.readString();

        this.tabBarColorStart               = in.readString();
        this.tabBarColorStop                = in.readString();

        this.tabBarTextColor                = in.readString();
        this.tabBarTextHighlightColor       = in.readString();

        this.markColor                      = in.readString();
        
        this.gradientStart                  = in.readString();
        this.gradientStop                   = in.readString();
                
        this.progressBarColor               = in.readString();
        
        this.tabBarImageColor               = in.readString();
        this.tabBarImageHighlightColor      = in.readString();
        
        this.chooserLogo                    = in.readString();
        this.chooserLogoPlaceholder         = in.readString();
        this.chooserImageColor              = in.readString();
        this.chooserImageHighlightColor     = in.readString();
        this.chooserTextColor               = in.readString();
        this.chooserTextHighlightColor      = in.readString();
        this.chooserBackgroundColor         = in.readString();
        this.chooserBackgroundHighlightColor= in.readString();
    }

    /**
     * Get the start color for the main navigation
     * 
     * @return
     *  int
     */
    public int getMainColorStart() {
        // This pattern is shared by every colour getter. A null field means the colour was not
        // configured, and the value then comes from the app's colour resources. A non-null string
        // is parsed again on every call, since nothing is cached. Color.parseColor throws
        // IllegalArgumentException for text it cannot read, so a bad value fails here rather than
        // in the setter. For example, "#FF0000" gives 0xFFFF0000 (opaque red), and "#80FF0000"
        // keeps 0x80 as its alpha.
        if(mainColorStart != null) {
            return Color.parseColor(mainColorStart);
        }
        else {
            // The fallback needs CompanyInfoApplication.appContext to be set already. The context
            // is only touched when the field is null, so a fully configured theme never reads it.
            return CompanyInfoApplication.appContext.getResources().getColor(R.color.default_main_color_start);
        }
    }

    /**
     * Set the start color for the main navigation
     * 
     * @param mainColorStart
     *  String
     */
    public void setMainColorStart(String mainColorStart) {
        // The value is stored without any check. A malformed colour string is accepted here and
        // only throws later, when the matching getter parses it.
        this.mainColorStart = mainColorStart;
    }

    /**
     * Get the stop color for the main navigation
     * 
     * @return
     *  int
     */
    public int getMainColorStop() {
        if(mainColorStop != null) {
            return Color.parseColor(mainColorStop);
        }
        else {
            return CompanyInfoApplication.appContext.getResources().getColor(R.color.default_main_color_stop);
        }
    }

    /**
     * Set the stop color for the main navigation
     * 
     * @param mainColorStop
     *  String
     */
    public void setMainColorStop(String mainColorStop) {
        this.mainColorStop = mainColorStop;
    }

    /**
     * Get the start color for the tab bar
     * 
     * @return
     *  int
     */
    public int getTabBarColorStart() {
        if(tabBarColorStart != null) {
            return Color.parseColor(tabBarColorStart);
        }
        else {
            return CompanyInfoApplication.appContext.getResources().getColor(R.color.default_tab_color_start);
        }
    }

    /**
     * Set the start color for the tab bar
     * 
     * @param tabBarColorStart
     *  String
     */
    public void setTabBarColorStart(String tabBarColorStart) {
        this.tabBarColorStart = tabBarColorStart;
    }

    /**
     * Get the stop color for the tab bar
     * 
     * @return int
     */
    public int getTabBarColorStop() {
        if(tabBarColorStop != null) {
            return Color.parseColor(tabBarColorStop);
        }
        else {
            return CompanyInfoApplication.appContext.getResources().getColor(R.color.default_tab_color_stop);
        }
    }

    /**
     * Set the stop color for the tab bar
     * 
     * @param tabBarColorStop
     *  String
     */
    public void setTabBarColorStop(String tabBarColorStop) {
        this.tabBarColorStop = tabBarColorStop;
    }

    /**
     * Get the text color for the tab bar
     * 
     * @return int
     */
    public int getTabBarTextColor() {
        if(tabBarTextColor != null) {
            return Color.parseColor(tabBarTextColor);
        }
        else {
            return CompanyInfoApplication.appContext.getResources().getColor(R.color.default_tab_text_unselected);
        }
    }

    /**
     * Set the text color for the tab bar
     * 
     * @param tabBarTextColor
     *  String
     */
    public void setTabBarTextColor(String tabBarTextColor) {
        this.tabBarTextColor = tabBarTextColor;
    }

    /**
     * Get the text highlight color for the tab bar
     * 
     * @return int
     */
    public int getTabBarTextHighlightColor() {
        if(tabBarTextHighlightColor != null) {
            return Color.parseColor(tabBarTextHighlightColor);
        }
        else {
            return CompanyInfoApplication.appContext.getResources().getColor(R.color.default_tab_text_selected);
        }
    }

    /**
     * Set the text highlight color for the tab bar
     * 
     * @param tabBarTextHighlightColor
     *  String
     */
    public void setTabBarTextHighlightColor(String tabBarTextHighlightColor) {
        this.tabBarTextHighlightColor = tabBarTextHighlightColor;
    }

    /**
     * Get the list mark color
     * 
     * @return int
     */
    public int getMarkColor() {
        if(markColor != null) {
            return Color.parseColor(markColor);
        }
        else {
            return CompanyInfoApplication.appContext.getResources().getColor(R.color.default_mark_color);
        }
    }

    /**
     * Set the list mark color
     * 
     * @param markColor
     *  String
     */
    public void setMarkColor(String markColor) {
        this.markColor = markColor;
    }

    /**
     * Get the gradient start color
     * 
     * @return int
     */
    public int getGradientStart() {
        if(gradientStart != null) {
            return Color.parseColor(gradientStart);
        }
        else {
            return CompanyInfoApplication.appContext.getResources().getColor(R.color.default_gradient_start);
        }
    }

    /**
     * Set the gradient start color
     * 
     * @param gradientStart
     *  String
     */
    public void setGradientStart(String gradientStart) {
        this.gradientStart = gradientStart;
    }

    /**
     * Get the gradient stop color
     * 
     * @return int
     */
    public int getGradientStop() {
        if(gradientStop != null) {
            return Color.parseColor(gradientStop);
        }
        else {
            return CompanyInfoApplication.appContext.getResources().getColor(R.color.default_gradient_stop);
        }
    }

    /**
     * Set the gradient stop color
     * 
     * @param gradientStop
     *  String
     */
    public void setGradientStop(String gradientStop) {
        this.gradientStop = gradientStop;
    }

    /**
     * Get the progress bar color
     * 
     * @return int
     */
    public int getProgressBarColor() {
        if(progressBarColor != null) {
            return Color.parseColor(progressBarColor);
        }
        else {
            return CompanyInfoApplication.appContext.getResources().getColor(R.color.default_progress_color);
        }
    }

    /**
     * Set the progress bar color
     * 
     * @param progressBarColor
     *  String
     */
    public void setProgressBarColor(String progressBarColor) {
        this.progressBarColor = progressBarColor;
    }

    /**
     * Get the tab bar image color
     *  
     * @return int
     */
    public int getTabBarImageColor() {
        if(tabBarImageColor != null) {
            return Color.parseColor(tabBarImageColor);
        }
        else {
            return CompanyInfoApplication.appContext.getResources().getColor(R.color.default_tabbar_image_color);
        }
    }

    /**
     * Set the tab bar image color
     * 
     * @param tabBarImageColor
     *  String
     */
    public void setTabBarImageColor(String tabBarImageColor) {
        this.tabBarImageColor = tabBarImageColor;
    }

    /**
     * Get the tab bar image highlight color
     * 
     * @return int
     */
    public int getTabBarImageHighlightColor() {
        if(tabBarImageHighlightColor != null) {
            return Color.parseColor(tabBarImageHighlightColor);
        }
        else {
            return CompanyInfoApplication.appContext.getResources().getColor(R.color.default_tabbar_image_highlight_color);
        }
    }

    /**
     * Set the tab bar image highlight color
     * 
     * @param tabBarImageHighlightColor
     *  String
     */
    public void setTabBarImageHighlightColor(String tabBarImageHighlightColor) {
        this.tabBarImageHighlightColor = tabBarImageHighlightColor;
    }
    
    /**
     * Get the logo for the chooser menu
     * 
     * @return
     *  String
     */
    public String getChooserLogo() {
        // The logo is returned exactly as stored and has no resource default, so callers get null
        // when none was configured.
        return this.chooserLogo;
    }

    /**
     * Set the logo for the chooser menu
     * 
     * @param chooserLogo
     *  String
     */
    public void setChooserLogo(String chooserLogo) {
        this.chooserLogo = chooserLogo;
    }
    
    /**
     * Get the placeholder logo for the chooser menu
     * 
     * @return
     *  String
     */
    public String getChooserLogoPlaceholder() {
        // The placeholder also has no default and may be null, independently of the logo itself.
        return this.chooserLogoPlaceholder;
    }

    /**
     * Set the placeholder logo for the chooser menu
     * 
     * @param chooserLogoPlaceholder
     *  String
     */
    public void setChooserLogoPlaceholder(String chooserLogoPlaceholder) {
        this.chooserLogoPlaceholder = chooserLogoPlaceholder;
    }
    
    /**
     * Get the main colour tint for the chooser image
     * 
     * @return
     *  int The color code
     */
    public int getChooserImageColor() {
        if(chooserImageColor != null) {
            return Color.parseColor(chooserImageColor);
        }
        else {
            return CompanyInfoApplication.appContext.getResources().getColor(R.color.default_chooser_image_color);
        }
    }

    /**
     * Set the main colour tint for the chooser image
     * 
     * @param chooserImageColor
     *  String The color code
     */
    public void setChooserImageColor(String chooserImageColor) {
        this.chooserImageColor = chooserImageColor;
    }
    
    /**
     * Get the main colour tint for the highlighted chooser image
     * 
     * @return
     *  int The color code
     */
    public int getChooserImageHighlightColor() {
        if(chooserImageHighlightColor != null) {
            return Color.parseColor(chooserImageHighlightColor);
        }
        else {
            return CompanyInfoApplication.appContext.getResources().getColor(R.color.default_chooser_image_highlight_color);
        }
    }

    /**
     * Set the main colour tint for the highlighted chooser image
     * 
     * @param chooserImageHighlightColor
     *  String The color code
     */
    public void setChooserImageHighlightColor(String chooserImageHighlightColor) {
        this.chooserImageHighlightColor = chooserImageHighlightColor;
    }
    
    /**
     * Get the main colour of the text for the chooser buttons
     * 
     * @return
     *  int The color code
     */
    public int getChooserTextColor() {
        if(chooserTextColor != null) {
            return Color.parseColor(chooserTextColor);
        }
        else {
            return CompanyInfoApplication.appContext.getResources().getColor(R.color.default_chooser_text_color);
        }
    }

    /**
     * Set the main colour of the text for the chooser buttons
     * 
     * @param chooserTextColor
     *  String The color code
     */
    public void setChooserTextColor(String chooserTextColor) {
        this.chooserTextColor = chooserTextColor;
    }
    
    /**
     * Get the colour of the text for the highlighted chooser buttons
     * 
     * @return
     *  int The color code
     */
    public int getChooserTextHighlightColor() {
        if(chooserTextHighlightColor != null) {
            return Color.parseColor(chooserTextHighlightColor);
        }
        else {
            return CompanyInfoApplication.appContext.getResources().getColor(R.color.default_chooser_text_highlight_color);
        }
    }

    /**
     * Set the colour of the text for the highlighted chooser buttons
     * 
     * @param chooserTextHighlightColor
     *  String The color code
     */
    public void setChooserTextHighlightColor(String chooserTextHighlightColor) {
        this.chooserTextHighlightColor = chooserTextHighlightColor;
    }
    
    /**
     * Get the background colour of the chooser buttons
     * 
     * @return int
     */
    public int getChooserBackgroundColor() {
        if(chooserBackgroundColor != null) {
            return Color.parseColor(chooserBackgroundColor);
        }
        else {
            // first search for the color
            int resID = CompanyInfoApplication.appContext.getResources().getIdentifier("default_chooser_background_color", "color", CompanyInfoApplication.appContext.getPackageName());
            // getIdentifier looks the colour up by name at run time and returns 0 when the package
            // has no such resource. Because of this, default_chooser_background_color may be
            // absent from a build, and the result is then plain white instead of a resource
            // colour.
            if(resID != 0) {
                // color exists
                return CompanyInfoApplication.appContext.getResources().getColor(resID);
            }
            else {
                // color doesn't exist
                return Color.WHITE;
            }
        }
    }

    /**
     * Set the background colour of the chooser buttons
     * 
     * @param chooserBackgroundColor
     *  String
     */
    public void setChooserBackgroundColor(String chooserBackgroundColor) {
        // Setting null here restores the run-time lookup in the getter rather than a fixed colour.
        this.chooserBackgroundColor = chooserBackgroundColor;
    }
    
    /**
     * Get the background colour of the highlighted chooser buttons
     * 
     * @return int
     */
    public int getChooserBackgroundHighlightColor() {
        if(chooserBackgroundHighlightColor != null) {
            return Color.parseColor(chooserBackgroundHighlightColor);
        }
        else {
            // first search for the color
            int resID = CompanyInfoApplication.appContext.getResources().getIdentifier("default_chooser_background_highlight_color", "color", CompanyInfoApplication.appContext.getPackageName());
            // This uses the same run-time lookup by name. When the resource is absent, the
            // highlight takes the list mark colour, which may itself come from a configured string
            // or from default_mark_color.
            if(resID != 0) {
                // color exists
                return CompanyInfoApplication.appContext.getResources().getColor(resID);
            }
            else {
                // color doesn't exist
                return getMarkColor();
            }
        }
    }

    /**
     * Set the background colour of the highlighted chooser buttons
     * 
     * @param chooserBackgroundHighlightColor
     *  String
     */
    public void setChooserBackgroundHighlightColor(String chooserBackgroundHighlightColor) {
        // Setting null here restores the lookup, which ends at the mark colour when no resource
        // exists.
        this.chooserBackgroundHighlightColor = chooserBackgroundHighlightColor;
    }
    
    @Override
    public int describeContents() {
        // Zero means the parcelled contents hold no file descriptors; only strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel format and must mirror the Parcel constructor field by
        // field. Both sides currently hold 20 strings, with the two logo strings sitting between
        // the tab image colours and the chooser colours.
        dest.writeString(this.mainColorStart);
        dest.writeString(this.mainColorStop);
        
        dest.writeString(this.tabBarColorStart);
        dest.writeString(this.tabBarColorStop);

        dest.writeString(this.tabBarTextColor);
        dest.writeString(this.tabBarTextHighlightColor);
        
        dest.writeString(this.markColor);
        
        dest.writeString(this.gradientStart);
        dest.writeString(this.gradientStop);
        
        dest.writeString(this.progressBarColor);

        dest.writeString(this.tabBarImageColor);
        dest.writeString(this.tabBarImageHighlightColor);
        
        dest.writeString(this.chooserLogo);
        dest.writeString(this.chooserLogoPlaceholder);
        dest.writeString(this.chooserImageColor);
        dest.writeString(this.chooserImageHighlightColor);
        dest.writeString(this.chooserTextColor);
        dest.writeString(this.chooserTextHighlightColor);
        dest.writeString(this.chooserBackgroundColor);
        dest.writeString(this.chooserBackgroundHighlightColor);
    }

    /**
     * Android rebuilds Parcelables through a public static field named CREATOR. Renaming or
     * removing it makes this class impossible to read back from a Parcel.
     */
    public static final Parcelable.Creator<AppThemeConfiguration> CREATOR = new Parcelable.Creator<AppThemeConfiguration>() {

        @Override
        public AppThemeConfiguration createFromParcel(Parcel source) {
            return new AppThemeConfiguration(source);
        }

        @Override
        public AppThemeConfiguration[] newArray(int size) {
            // This only allocates the array; every element stays null until filled by the caller.
            return new AppThemeConfiguration[size];
        }
    };
}
