package de.almelor.project.android.CompanyInfo.host;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.UnaryOperator;

import org.robolectric.util.ReflectionHelpers;

import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.calmero.project.android.smingo.calmero.R;

/** The app as a person opens it for the content screens (events, files, gallery, portal): started, the ad closed, one tab chosen. */
public final class ContentScreensHost {

	private ContentScreensHost() {
	}

	/** Starts the app, closes the ad of a first start with back and switches to the tab of the configuration item id. */
	public static CompanyInfoStartActivity startAtTab(int id) throws Exception {
		CompanyInfoStartActivity app = AppHost.startApp().get();
		assertTrue(AppHost.runUntil(() -> app.getTabWidget().getTabCount() > 0, 20000));
		if (ad(app) != null) {
			assertTrue(AppHost.runUntil(() -> ad(app).hasOnClickListeners(), 10000));
			app.onBackPressed();
			assertTrue(AppHost.runUntil(() -> ad(app) == null, 10000));
		}
		app.getTabHost().setCurrentTabByTag("ID_" + id);
		return app;
	}

	/** The activity of the tab of the configuration item id. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(CompanyInfoStartActivity app, int id) {
		return (T) app.getLocalActivityManager().getActivity("ID_" + id);
	}

	/** The view on screen that shows the text, or null. */
	public static View viewWithText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown())
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** A finger pulls the view down by 400 px from its top and lets go. */
	public static void pullDown(View view) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 20, 0));
		for (int y = 40; y <= 420; y += 20)
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 200, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 440, MotionEvent.ACTION_UP, 200, 420, 0));
	}

	/**
	 * The content's editor changes a file of the content server's replacement (its data folder); closing
	 * the result puts the file back as it was.
	 */
	public static AutoCloseable editServerFile(String path, UnaryOperator<String> edit) throws Exception {
		File file = new File("stubs/server/data", path);
		byte[] original = Files.readAllBytes(file.toPath());
		Files.write(file.toPath(), edit.apply(new String(original, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
		return () -> Files.write(file.toPath(), original);
	}

	/**
	 * A slow client keeps the content server's replacement busy: it has sent half a request, and the
	 * server (which answers one request after the other) waits for the rest. Closing the result lets
	 * the server go on with the requests that queued up meanwhile.
	 */
	public static AutoCloseable holdServer() throws Exception {
		int port = Uri.parse(AppHost.context().getString(R.string.firstCallURL)).getPort();
		Socket slow = new Socket(InetAddress.getLoopbackAddress(), port);
		slow.getOutputStream().write("GET /files/files.xml HTTP/1.1\r\n".getBytes(StandardCharsets.US_ASCII));
		slow.getOutputStream().flush();
		Thread.sleep(200);
		return slow::close;
	}

	private static View ad(CompanyInfoStartActivity app) {
		return ReflectionHelpers.getField(app, "mAdScreen");
	}
}
