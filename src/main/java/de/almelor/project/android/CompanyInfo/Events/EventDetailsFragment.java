/*
 * Shows one event that arrives as a parcelable fragment argument. The event's HTML content, or its
 * URL, appears in a WebView header. The event's options are handed to the ChooserFragment base
 * through mEntries. A title-bar button passes the event to the device calendar; onResume puts it
 * into the shared custom title bar and onPause takes it out, so it shows only while this fragment
 * is active. The inner WebViewClient sends mail, phone and "openbrowser=1" links to other apps and
 * keeps other links in the WebView. When a page finishes, it shows the WebView and hides the
 * progress bar.
 */
package de.almelor.project.android.CompanyInfo.Events;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.Helper.PAReachabilityHelper;
import de.almelor.lib.android.AlmeLor.WebView.PAWebViewSharedMethods;
import de.almelor.project.android.CompanyInfo.Chooser.ChooserFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;

public class EventDetailsFragment extends ChooserFragment
{
    /**
     * Key under which the EventItem parcelable is expected in the fragment's arguments bundle.
     */
    public static final String kEventItem = "EventItem";

    protected EventItem mEventItem = null;
    protected WebView mWebView;
    protected ProgressBar mProgress = null;
    protected ImageButton mBtnAddEvent;
    /**
     * Load state shared by the WebViewClient callbacks. mLoadingFinished marks the last page as
     * done, mRedirect notes that a new URL was requested before the previous page finished, and
     * mIsLoading is true from page start to page finish.
     */
    protected boolean mLoadingFinished;
    protected boolean mRedirect = false;
    protected boolean mIsLoading = false;


    public EventItem getEventItem()
    {
        return mEventItem;
    }

    public void setEventItem(EventItem itm)
    {
        if (mEventItem != itm)
            mEventItem = itm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Takes the button out of the shared title bar so that it does not stay visible after this
        // fragment is paused.
        removeEventButton();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Puts the button back, since onPause removed it. addEventButton itself checks that an
        // event with an end date is set.
        addEventButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mContentView = (ViewGroup)inflater.inflate(R.layout.fragment_eventdetails, container, false);
        LayoutHelper.setGradientBackDrawable(mContentView);

        mProgress = (ProgressBar)mContentView.findViewById(R.id.eventdetails_progress);
        ScrollView scrollView = (ScrollView)mContentView.findViewById(R.id.event_scrollview);
        PAHelper.disableOverscroll(scrollView);

        mVisibleFragment = this;
        // The progress bar is made visible only when a network connection exists.
        if (PAReachabilityHelper.isConnected(getActivity().getApplicationContext()) && mProgress != null)
            mProgress.setVisibility(View.VISIBLE);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mEventItem = bundle.getParcelable(kEventItem);

            // The start date is in seconds, and 0 or less counts as no date, so no calendar button
            // is shown.
            if (mEventItem.getEventStartDate() > 0)
                addEventButton();
            else
                removeEventButton();

            if (mEventItem != null && mEventItem.getEventOptions() != null) {
                // The options become the entries listed by the base ChooserFragment. Without
                // options, mEntries keeps whatever it held before.
                mEntries = mEventItem.getEventOptions();
            }

            refreshContent();
        }

        return mContentView;
    }

    /**
     * NewApi is suppressed because setBackground is reached only on Jelly Bean and later, as the
     * version check below ensures.
     */
    @SuppressLint("NewApi")
    protected void addEventButton()
    {
        // Nothing is added unless an event with a positive end date is set. Without a custom title
        // bar, no button is created.
        if (mEventItem != null && mEventItem.getEventEndDate() > 0) {
            ViewGroup customTitle = CompanyInfoApplication.customTitleBar;
            if (customTitle != null) {
                Drawable myDrawable = getActivity().getResources().getDrawable(R.drawable.default_events);
                // mutate gives this drawable its own state, so the color filter does not tint
                // other uses of the same resource.
                myDrawable.mutate();
                // Tints the icon with the title's text color so it matches the title bar.
                myDrawable.setColorFilter(((TextView)customTitle.findViewById(R.id.customtitle_appname)).getCurrentTextColor(), PorterDuff.Mode.SRC_IN);

                mBtnAddEvent = new ImageButton(getActivity());
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    mBtnAddEvent.setBackgroundDrawable(myDrawable);
                else
                    mBtnAddEvent.setBackground(myDrawable);
                mBtnAddEvent.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        addEventToCalendar();
                    }
                });

                ViewGroup btnContainer = (ViewGroup)customTitle.findViewById(R.id.customtitle_buttoncontainer);
                if (btnContainer != null) {
                    // Clears the container first so that this button is the only view in it,
                    // including over a button added by an earlier call.
                    btnContainer.removeAllViews();
                    btnContainer.addView(mBtnAddEvent);
                }
            }
        }
    }

    protected void removeEventButton()
    {
        // Does nothing when the button was never created or is already detached.
        if (mBtnAddEvent != null && mBtnAddEvent.getParent() != null) {
            ((ViewGroup)mBtnAddEvent.getParent()).removeView(mBtnAddEvent);
        }
    }

    @Override
    protected void resetContent()
    {
        super.resetContent();

    }

    @Override
    protected void createHeader()
    {
        LinearLayout chooserOuterLayout = (LinearLayout)mContentView.findViewById(R.id.chooserOuterLayout);
        if (chooserOuterLayout != null) {
            LinearLayout.LayoutParams head_Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A bottom margin of 20 pixels separates the WebView from the entries below it.
            head_Params.setMargins(0, 0, 0, 20);

            mWebView = new WebView(getActivity());
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(new EventWebViewClient());
            // JavaScript is off and no chrome client is set; link clicks go through
            // EventWebViewClient.
            mWebView.getSettings().setJavaScriptEnabled(false);
            // The WebView stays hidden until onPageFinished shows it, so the progress bar is shown
            // in its place meanwhile.
            mWebView.setVisibility(View.GONE);
            // A fully transparent background lets the gradient set in onCreateView show through.
            mWebView.setBackgroundColor(0x00000000);

            // Inline content takes priority over the URL. When both are null, the WebView is added
            // empty and stays hidden.
            if (mEventItem.getEventContent() != null) {
                String html = String.format("%s%s%s",
                        PAWebViewSharedMethods.getHTMLHeader(getActivity()),
                        mEventItem.getEventContent(),
                        PAWebViewSharedMethods.getHTMLFooter(getActivity()));
                mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            } else if (mEventItem.getEventURL() != null) {
                mWebView.loadUrl(mEventItem.getEventURL());
            }

            // Index 0 places the WebView above all other children of the outer layout.
            chooserOuterLayout.addView(mWebView, 0, head_Params);
        }
    }

    protected void addEventToCalendar()
    {
        // ACTION_EDIT with the event MIME type opens a calendar's new-event editor, filled in from
        // the extras below.
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("title", mEventItem.getEventTitle());
        if (mEventItem.getEventText() != null)
            intent.putExtra("description", mEventItem.getEventText());
        if (mEventItem.getLocation() != null) {
            // With company "Foo" and city "Bar", the location becomes "Foo, Bar". With only one of
            // the two, that one is used. With neither, no location extra is sent.
            if (mEventItem.getLocation().getCompany() != null && mEventItem.getLocation().getCity() != null)
                intent.putExtra("eventLocation", String.format("%s, %s", mEventItem.getLocation().getCompany(), mEventItem.getLocation().getCity()));
            else if (mEventItem.getLocation().getCompany() != null)
                intent.putExtra("eventLocation", mEventItem.getLocation().getCompany());
            else if (mEventItem.getLocation().getCity() != null)
                intent.putExtra("eventLocation", mEventItem.getLocation().getCity());
        }

        long startTime = mEventItem.getEventStartDate(); // date is int seconds based -> convert to msec
        // The multiplication is done in long: 1700000000 seconds gives 1700000000000 ms, far
        // beyond the int range.
        intent.putExtra("beginTime", startTime * 1000);
        long endTime = mEventItem.getEventEndDate();
        intent.putExtra("endTime", endTime * 1000);
        // The allDay extra is sent only when the flag is set; otherwise it is absent.
        if (mEventItem.getEventAllDayFlag())
            intent.putExtra("allDay", true);
        startActivity(intent);
    }

    /**
     * Keeps ordinary links inside the header WebView and hands mail, phone and "openbrowser=1"
     * links to other apps.
     */
    protected class EventWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // The address from the link goes into a send intent, and the user picks the mail app
            // from a chooser. Nothing is loaded in the WebView.
            if (url.startsWith("mailto:")) { // Send email
                MailTo mt = MailTo.parse(url);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                startActivity(Intent.createChooser(intent, null));
            } else {
                // ACTION_CALL dials without a confirmation step and needs the CALL_PHONE
                // permission. The tel URL is never loaded in the WebView.
                if (url.startsWith("tel:")) { // call phone number
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // Links ending in "openbrowser=1" open in an external browser, and all others load
                // in this WebView. A load requested before the previous page finished is flagged
                // in mRedirect.
                if (!url.endsWith("openbrowser=1")) {
                    if (!mLoadingFinished)
                        mRedirect = true;
                    mLoadingFinished = false;
                    view.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            }
            // Returning true tells the WebView that the URL was handled here, so it does not load
            // it on its own.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Each page start clears the finished flag and marks loading as in progress.
            mLoadingFinished = false;
            mIsLoading = true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Once a page is done, the WebView is revealed and the progress bar hidden.
            mLoadingFinished = true;

            if (mLoadingFinished) {
                if (mProgress != null)
                    mProgress.setVisibility(View.GONE);
                if (mWebView != null)
                    mWebView.setVisibility(View.VISIBLE);
                mIsLoading = false;
            } else {
                mRedirect = false;
            }
        }
    }
}
