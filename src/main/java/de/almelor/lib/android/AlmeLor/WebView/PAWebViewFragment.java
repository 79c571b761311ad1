/*
 * Shows either a remote URL or a local HTML string in a WebView, with a start spinner, a per-page
 * loading bar and an optional fade-in. onCreateView inflates the views, installs the clients and
 * applies the URL and HTML arguments. setURL and setHTMLContent store the source and call reload,
 * which prefers the URL when both are set. The inner web client takes over every navigation: it
 * hands mail, phone and store links to other apps and loads the rest itself. The flags
 * mLoadingFinished, mIsLoading and mInitialLoadProcessed carry page state between its callbacks.
 */
package de.almelor.lib.android.AlmeLor.WebView;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Interpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.PABaseDialogFragment;
import de.almelor.lib.android.AlmeLor.R;

public class PAWebViewFragment extends PABaseDialogFragment {

	protected WebView mWebView;

	protected ProgressBar mProgressBar, mCurrentLoadingProgress;
	protected String mURL, mHTMLContent;
	protected AlphaAnimation mWebViewAnimation;

	protected boolean mIsLoading, mInitialLoadProcessed;
	protected boolean mLoadingProgressbarEnabled = true;
	protected boolean mStartProgressEnabled = true;
	protected boolean mFadeAnimationEnabled = false;

	public static final String kWebViewURL = "WebViewURL";
	public static final String kWebViewContent = "WebViewContent";
	public static final String kWebViewAddHeader = "WebViewAddHeader";

	protected boolean mRedirect, mLoadingFinished;
	protected boolean mSelfProcessingRedirects = true;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only a fragment shown as a dialog has a title to set; when it is embedded in an
		// activity, getDialog returns null.
		if (this.getDialog() != null)
			this.getDialog().setTitle(getResources().getString(R.string.app_name));

		ViewGroup ll = (ViewGroup) inflater.inflate(R.layout.fragment_pawebview, container, false);
		mProgressBar = (ProgressBar) ll.findViewById(R.id.pawebview_progress);
		mCurrentLoadingProgress = (ProgressBar) ll.findViewById(R.id.pawebview_loadingprogress);
		mWebView = (WebView) ll.findViewById(R.id.pawebview_webView);
		// A transparent background lets the layout behind the WebView show through.
		mWebView.setBackgroundColor(0x00000000);
		
		PAHelper.disableOverscroll(mWebView);
		
		this.init();
		
		Bundle arguments = getArguments();
		if (arguments != null) {
			// The URL is applied first. If both are given, the later setHTMLContent call reloads,
			// but reload still loads the URL because it takes precedence.
			this.setURL(arguments.getString(kWebViewURL));
			this.setHTMLContent(arguments.getString(kWebViewContent), 
					arguments.getBoolean(kWebViewAddHeader));
		}

		return ll;
	}

	protected void init() {
		if (mWebView != null) {
			mWebView.setWebChromeClient(new PAWebChromeClient());
			mWebView.setWebViewClient(new PAWebViewClient());
			// JavaScript is on for every page loaded here, whether it comes from a URL or from an
			// HTML string.
			mWebView.getSettings().setJavaScriptEnabled(true);
		}
	}

	protected void reload() {
		if (mStartProgressEnabled)
			mProgressBar.setVisibility(View.VISIBLE);

		// The fade is built once, on the first reload with fading enabled, and then reused. It
		// goes from alpha 0 to 1 over 200 ms and stays at full opacity afterwards because of
		// setFillAfter.
		if (mFadeAnimationEnabled && mWebViewAnimation == null) {
			Interpolator interpolator = new AccelerateInterpolator(0.5f);

			mWebViewAnimation = new AlphaAnimation(0.0f, 1.0f);
			mWebViewAnimation.setInterpolator(interpolator);
			mWebViewAnimation.setFillAfter(true);
			mWebViewAnimation.setDuration(200);
		}

		// A URL wins over HTML content; with neither set, only the spinner changes.
		if (mURL != null) {
			mWebView.loadUrl(mURL);
		} else if (mHTMLContent != null) {
			mWebView.loadDataWithBaseURL(null, mHTMLContent, "text/html", "UTF-8", null);
		}
	}

	protected class PAWebChromeClient extends WebChromeClient {
		public void onProgressChanged(WebView view, int newProgress) {
			// Passes the WebView's 0 to 100 progress directly to the loading bar.
			if (mCurrentLoadingProgress != null)
				mCurrentLoadingProgress.setProgress(newProgress);
		}
	}

	protected class PAWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// When the hook returns true, nothing is done here, yet the method still returns true,
			// so the WebView does not navigate either.
			if (!checkInterceptNavigation(url)) {
				if (url.startsWith("mailto:")) {
					MailTo mt = MailTo.parse(url);
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("message/rfc822");
					// Only the recipient is taken from the link; the chooser lets the user pick a
					// mail app.
					i.putExtra(Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
					startActivity(Intent.createChooser(i, null));
				} else {
					if (url.startsWith("tel:")) {
						Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						startActivity(callIntent); 
						return true;
					} else if (url.startsWith("market:")) {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(i);
						return true;
					}

					// A new navigation that arrives before the previous page finished is marked as
					// a redirect, and the URL is then loaded in this same view.
					if (mSelfProcessingRedirects) {
						if (!mLoadingFinished)
							mRedirect = true;

						mLoadingFinished = false;
						view.loadUrl(url);
					} else {
						// With self-processing off, ordinary links open in an external viewer and
						// this page stays where it is.
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					}
				}
			}
			// Every path returns true, so the WebView never follows a link on its own; any load
			// happens through view.loadUrl above.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (mSelfProcessingRedirects) {
				// Page state is tracked only while redirects are self-processed; otherwise this
				// callback never shows the loading bar.
				mLoadingFinished = false;
				mIsLoading = true;

				if (mLoadingProgressbarEnabled && mCurrentLoadingProgress != null) 
					if (mCurrentLoadingProgress.getVisibility() == View.GONE)
						mCurrentLoadingProgress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (mSelfProcessingRedirects) {
				mLoadingFinished = true;

				if (!mLoadingFinished) {
					mRedirect = false;
				} else {
					// The first finished page hides the start spinner. If reload built an
					// animation, it also fades the view in or makes it visible. The flag limits
					// this to once per fragment.
					if (!mInitialLoadProcessed) {
						if (mStartProgressEnabled)
							mProgressBar.setVisibility(View.GONE);

						if (mWebView != null && mWebViewAnimation != null) {
							if (mFadeAnimationEnabled)
								mWebView.startAnimation(mWebViewAnimation);
							else
								mWebView.setVisibility(View.VISIBLE);
						}

						mInitialLoadProcessed = true;
					}

					// Every finished page hides the loading bar again and clears mIsLoading.
					if (mLoadingProgressbarEnabled && mCurrentLoadingProgress != null) 
						if (mCurrentLoadingProgress.getVisibility() == View.VISIBLE)
							mCurrentLoadingProgress.setVisibility(View.GONE);

					if (mStartProgressEnabled)
						mProgressBar.setVisibility(View.GONE);

					mIsLoading = false;
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Errors are reported only as a short toast; no page state flag changes here.
			Toast.makeText(getActivity(), "Error occured: " + description,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Hook for subclasses: returning true makes the client skip all handling of that link.
	 */
	protected boolean checkInterceptNavigation(String url) {
		return false;
	}

	public void setURL(String URL) {
		// Compares references, not contents, so an equal but distinct string still reloads. A null
		// URL is stored but loads nothing.
		if (mURL != URL) {
			mURL = URL;
			if (mURL != null)
				this.reload();
		}
	}
	
	public void setHTMLContent(String content, boolean addHeader) {
		// The shared header and footer wrap the content into a full styled document before it is
		// stored.
		if (addHeader)
			setHTMLContent(PAWebViewSharedMethods.getHTMLHeader(getActivity()) + content +
					PAWebViewSharedMethods.getHTMLFooter(getActivity()));
		else
			setHTMLContent(content);
	}	

	public void setHTMLContent(String content) {
		if (mHTMLContent != content) {
			mHTMLContent = content;
			// Local HTML turns off both progress indicators and fading, and hides any bars already
			// shown, before loading. Nothing here turns them back on for later loads.
			if (mHTMLContent != null) {
				mLoadingProgressbarEnabled = false;
				if (mCurrentLoadingProgress != null)
					mCurrentLoadingProgress.setVisibility(View.GONE);
				mStartProgressEnabled = false;
				if (mProgressBar != null)
					mProgressBar.setVisibility(View.GONE);
				mFadeAnimationEnabled = false;
				
				this.reload();
			}
		}
	}
}
