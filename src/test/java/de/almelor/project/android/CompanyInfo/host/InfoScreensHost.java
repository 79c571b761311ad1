/*
 * Lets tests tap list rows and links and check images and pages on the information screens, with
 * WebEngine as the shadow that renders WebViews. Every load raises a generation counter and
 * reports onPageStarted. The page is then fetched over HTTP or taken inline, and show turns it
 * into a Spanned on the main looper. The view is measured, drawn and hit-tested through one
 * StaticLayout rebuilt from its width and padding. tapLink builds its touch point with the same
 * layout and padding math that touched undoes, so text size or padding must change on both sides
 * together.
 */
package de.almelor.project.android.CompanyInfo.host;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;


/**
 * The phone as the information screens need it (chooser, list, company info, news, FAQ, web,
 * imprint, about, special): the app started with its ad closed, and a web engine for the app's
 * WebViews. Classes that use the engine name {@link WebEngine} in @Config.
 */
public final class InfoScreensHost {

	private InfoScreensHost() {
	}

	/** A person's tap on the list row that shows the text. */
	public static void tapRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppHost.withText(list.getChildAt(i), text) != null) {
				// Children exist only for rows on screen, so the adapter position is the first
				// visible position plus the child index. With row 5 at the top, the third child (i
				// = 2) is position 7.
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				return;
			}
		// Rows scrolled off screen have no child view, so they are not found either.
		throw new AssertionError("no row \"" + text + "\" in the list");
	}

	/** Whether the middle of the image shows the colour (the placeholder shapes' colours tell the images apart). */
	public static boolean shows(int color, Drawable drawable) {
		if (!(drawable instanceof BitmapDrawable))
			return false;
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// Only the centre pixel is compared, and each channel may differ by less than 8: a red of
		// 205 matches 200, but 208 does not.
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		return Math.abs(Color.red(pixel) - Color.red(color)) < 8 && Math.abs(Color.green(pixel) - Color.green(color)) < 8
				&& Math.abs(Color.blue(pixel) - Color.blue(color)) < 8;
	}

	/** The text the page in the WebView shows, "" while it has none. */
	public static String pageText(WebView webView) {
		WebEngine engine = Shadow.extract(webView);
		return engine.page == null ? "" : engine.page.toString();
	}

	/** The address of the page the WebView loaded last (null for inline content). */
	public static String pageUrl(WebView webView) {
		WebEngine engine = Shadow.extract(webView);
		return engine.pageUrl;
	}

	/** A person's tap on the link with the given text: a touch down and up at the link on the screen. */
	public static void tapLink(WebView webView, String linkText) {
		WebEngine engine = Shadow.extract(webView);
		// The first occurrence of the text on the whole page is used, even if it lies outside a
		// link.
		int start = engine.page.toString().indexOf(linkText);
		if (start < 0)
			throw new AssertionError("no link \"" + linkText + "\" on the page: " + engine.page);
		Layout layout = engine.layout(webView.getWidth());
		int line = layout.getLineForOffset(start);
		// x lands 2 pixels past the start of the link's first character so it falls inside it, and
		// y sits at the middle of its line. Both add the view padding and the engine's padding,
		// the same offsets touched subtracts.
		float x = layout.getPrimaryHorizontal(start) + 2 + webView.getPaddingLeft() + engine.padding();
		float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + webView.getPaddingTop() + engine.padding();
		long now = SystemClock.uptimeMillis();
		// Down and up come at the same point 80 ms apart; only the up makes the engine follow the
		// link.
		webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		webView.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * A small web engine in place of the phone's: it loads the page (over HTTP from the content
	 * server's replacement, or the inline HTML the app hands over), tells the app's WebViewClient and
	 * WebChromeClient as the page starts and finishes, lays the page's text and links out with the
	 * platform's HTML text support and draws it, and asks the client about a tapped link.
	 */
	@Implements(WebView.class)
	public static class WebEngine extends ShadowWebView {

		@RealObject
		private WebView view;

		/**
		 * Page updates and client callbacks are posted here so they run on the main looper, never
		 * on the loading thread.
		 */
		private final Handler main = new Handler(Looper.getMainLooper());
		/**
		 * The page text with its link spans; it is null until the first load is shown, and
		 * measuring, drawing and taps all read it.
		 */
		private Spanned page;
		private String pageUrl;
		/**
		 * Raised by every load. A fetch is shown only if no later load has started: loadUrl A
		 * takes 1, loadData then takes 2, and A's late answer, tagged 1, is dropped.
		 */
		private int generation;

		@Override
		@Implementation
		protected void loadUrl(String url, Map<String, String> headers) {
			// super runs first so the base shadow records the URL even for schemes the engine does
			// not load.
			super.loadUrl(url, headers);
			// only http(s) addresses are pages; the engine loads no other scheme and keeps the page shown
			if (!url.startsWith("http://") && !url.startsWith("https://"))
				return;
			final int load = ++generation;
			pageUrl = url;
			started(url);
			new Thread(() -> {
				String html;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// The 3000 ms connect timeout keeps an unreachable server from holding the
					// thread forever. Any failure, whatever its cause, reaches the client as
					// ERROR_HOST_LOOKUP, and String.valueOf turns a null message into "null".
					connection.setConnectTimeout(3000);
					try (InputStream in = connection.getInputStream()) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						in.transferTo(out);
						html = out.toString(StandardCharsets.UTF_8);
					}
				} catch (Exception e) {
					main.post(() -> {
						WebViewClient client = getWebViewClient();
						// The error is reported only while this load is still the newest and a
						// client is set.
						if (client != null && load == generation)
							client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, String.valueOf(e.getMessage()), url);
					});
					return;
				}
				main.post(() -> {
					if (load == generation)
						show(url, html);
				});
			}, "web engine").start();
		}

		@Override
		@Implementation
		protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
			// Inline content also raises the generation, so an HTTP fetch still pending from
			// before cannot replace it. show is posted, so the client hears onPageStarted before
			// onPageFinished.
			++generation;
			pageUrl = baseUrl;
			// The base URL becomes pageUrl, so relative links in the inline HTML resolve against
			// it; without one, the client is told about:blank.
			String url = baseUrl != null ? baseUrl : "about:blank";
			started(url);
			main.post(() -> show(url, data));
		}

		@Override
		@Implementation
		protected void loadData(String data, String mimeType, String encoding) {
			super.loadData(data, mimeType, encoding);
			++generation;
			pageUrl = null;
			started("about:blank");
			main.post(() -> show("about:blank", data));
		}

		private void started(String url) {
			WebViewClient client = getWebViewClient();
			if (client != null)
				client.onPageStarted(view, url, null);
		}

		/**
		 * The head block is removed first, then style and script blocks. (?is) ignores case and
		 * lets "." cross lines, and \1 requires the closing tag to match the opening one. For
		 * "<head><title>T</title></head><p>Hi <a href=x>go</a></p>" the page text is "Hi go", with
		 * a link span on "go".
		 */
		private void show(String url, String html) {
			// what a browser shows of a document: the body's text, not the head's title or styles
			String body = html == null ? "" : html.replaceAll("(?is)<head.*?</head>", "").replaceAll("(?is)<(style|script).*?</\\1>", "");
			page = Html.fromHtml(body, Html.FROM_HTML_MODE_COMPACT);
			// setWillNotDraw(false) lets onDraw run, and requestLayout makes onMeasure compute a
			// height from the new text.
			view.setWillNotDraw(false);
			view.requestLayout();
			view.invalidate();
			// Progress 100 and onPageFinished come only after the page is set, so a client reading
			// the content then sees it.
			if (getWebChromeClient() != null)
				getWebChromeClient().onProgressChanged(view, 100);
			WebViewClient client = getWebViewClient();
			if (client != null)
				client.onPageFinished(view, url);
		}

		private int padding() {
			// 8 dp in pixels: at density 1.5 that is 12.
			return Math.round(8 * view.getResources().getDisplayMetrics().density);
		}

		private StaticLayout layout(int width) {
			TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLACK);
			paint.linkColor = Color.rgb(0x1E, 0x6F, 0xB8);
			paint.setTextSize(14 * view.getResources().getDisplayMetrics().scaledDensity);
			// This is the width left after view padding and engine padding on both sides. It is
			// kept at least 1, because a view not laid out yet has width 0.
			int textWidth = Math.max(1, width - view.getPaddingLeft() - view.getPaddingRight() - 2 * padding());
			CharSequence text = page != null ? page : "";
			return StaticLayout.Builder.obtain(text, 0, text.length(), paint, textWidth).build();
		}

		@Implementation
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = View.MeasureSpec.getSize(widthMeasureSpec);
			// Without a page the view asks for no height. With one it asks for the text height
			// plus paddings, which resolveSize fits to the parent's spec.
			int wanted = page == null ? 0 : layout(width).getHeight() + 2 * padding() + view.getPaddingTop() + view.getPaddingBottom();
			int height = View.resolveSize(wanted, heightMeasureSpec);
			// setMeasuredDimension is a protected View method, so it is reached by reflection.
			// View.measure needs it called from onMeasure.
			ReflectionHelpers.callInstanceMethod(View.class, view, "setMeasuredDimension",
					ReflectionHelpers.ClassParameter.from(int.class, width), ReflectionHelpers.ClassParameter.from(int.class, height));
		}

		/** The view takes the frame its parent lays it out in (the phone's engine is told and sets it). */
		@Implementation
		protected boolean setFrame(int left, int top, int right, int bottom) {
			// directlyOn runs View's own setFrame, passing over WebView's, so the view takes the
			// bounds given.
			return Shadow.directlyOn(view, View.class, "setFrame", ReflectionHelpers.ClassParameter.from(int.class, left),
					ReflectionHelpers.ClassParameter.from(int.class, top), ReflectionHelpers.ClassParameter.from(int.class, right),
					ReflectionHelpers.ClassParameter.from(int.class, bottom));
		}

		@Implementation
		protected void onDraw(Canvas canvas) {
			// A background colour of 0 counts as unset, and nothing is painted under the text.
			if (getBackgroundColor() != 0)
				canvas.drawColor(getBackgroundColor());
			if (page == null)
				return;
			canvas.save();
			// The shift is the same padding sum that layout subtracts from the width and tapLink
			// adds to its touch point.
			canvas.translate(view.getPaddingLeft() + padding(), view.getPaddingTop() + padding());
			layout(view.getWidth()).draw(canvas);
			canvas.restore();
		}

		@Implementation(methodName = "onTouchEvent")
		protected boolean touched(MotionEvent event) {
			// Returning true consumes every event, so the view keeps the whole gesture; only an up
			// on a shown page is examined.
			if (event.getAction() != MotionEvent.ACTION_UP || page == null)
				return true;
			StaticLayout layout = layout(view.getWidth());
			// Both paddings are removed to bring the touch into layout coordinates, which then map
			// to a line and a character offset.
			int line = layout.getLineForVertical(Math.round(event.getY()) - view.getPaddingTop() - padding());
			int offset = layout.getOffsetForHorizontal(line, event.getX() - view.getPaddingLeft() - padding());
			// A link counts only if a URLSpan covers that exact offset, and the first one found is
			// used.
			URLSpan[] links = page.getSpans(offset, offset, URLSpan.class);
			if (links.length == 0)
				return true;
			String href = links[0].getURL();
			// the engine hands the client absolute addresses, relative ones resolved against the page's
			if (pageUrl != null && pageUrl.startsWith("http") && !href.contains(":"))
				href = URI.create(pageUrl).resolve(href).toString();
			WebViewClient client = getWebViewClient();
			// The client takes the link by returning true. Otherwise, or with no client, the
			// engine loads it itself.
			if (client == null || !client.shouldOverrideUrlLoading(view, href))
				view.loadUrl(href);
			return true;
		}
	}
}
