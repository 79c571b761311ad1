/*
 * Starts the app the way a launcher would and drives it inside Robolectric. A ContentServer on the
 * firstCallURL port serves stubs/server/data, the start activity is built from the launch intent,
 * and runUntil advances the main looper and draws frames so that animations and background work
 * move on. The server is kept in statics and in a JVM system property that every Robolectric
 * sandbox can see, so a newly loaded AppHost stops an earlier sandbox's server before it takes the
 * port. Tests call startAtTab or one of its variants first, and runUntil draws the activity that
 * startApp recorded. The view lookups all and withText only find views that are visible and whose
 * ancestors are visible.
 */
package de.almelor.project.android.CompanyInfo.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import contentserver.ContentServer;
import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.calmero.project.android.smingo.calmero.R;

/**
 * Starts the app as the phone would, from the manifest's launcher activity, against the content
 * server's replacement on this machine. robolectric.properties names the host's tab shadows for
 * every run.
 */
public final class AppHost {

	/** The phone's own id (Settings.Secure.ANDROID_ID), which its first call sends as UID. */
	public static final String DEVICE_ID = "3f2a9c41d07e5b68";

	/**
	 * System properties are shared by all sandboxes in the JVM, unlike classes, so the stopper
	 * stored under this key is reachable from any of them.
	 */
	private static final String kServerStopKey = "contentserver.stop";
	private static ContentServer server;
	/**
	 * Compared with the property value, it tells whether this sandbox's server is still the
	 * registered one.
	 */
	private static Runnable stopServer;
	/**
	 * The activity that startApp built last; runUntil draws its window on every round.
	 */
	private static android.app.Activity screen;
	/**
	 * One 480x800 frame reused for every draw in runUntil.
	 */
	private static final Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);

	private AppHost() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The replacement listens on the port of the app's firstCallURL setting. */
	public static synchronized void startServer() throws IOException {
		// Returns early only if this sandbox's own server is still registered; after stopServer
		// removed the property, a new server is started.
		if (server != null && System.getProperties().get(kServerStopKey) == stopServer)
			return;
		try {
			// as on the phone, URL.getContent() gives the response's stream whatever its type
			URLConnection.setContentHandlerFactory(mimeType -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySetByAnotherSandbox) {
		}
		// each Robolectric sandbox has its own classes: the one starting now takes the port over
		Object holder = System.getProperties().get(kServerStopKey);
		// A Runnable left by another sandbox stops that sandbox's server, which frees the port.
		if (holder instanceof Runnable)
			((Runnable) holder).run();
		// The URL must name its port explicitly; Uri.getPort returns -1 when it does not.
		int port = Uri.parse(context().getString(R.string.firstCallURL)).getPort();
		ContentServer started = new ContentServer(port, new File("stubs/server/data"));
		started.start();
		// server and its stopper are recorded only after start has returned.
		server = started;
		stopServer = started::stop;
		System.getProperties().put(kServerStopKey, stopServer);
	}

	public static ContentServer server() {
		return server;
	}

	/** The replacement goes down, as a server out of the phone's reach; the next startServer starts it again. */
	public static synchronized void stopServer() {
		// The property is removed first so that the next startServer sees a mismatch and starts
		// again even though server is not null. Calling this before any startServer throws a
		// NullPointerException.
		System.getProperties().remove(kServerStopKey);
		server.stop();
	}

	public static ActivityController<CompanyInfoStartActivity> startApp() throws IOException {
		startServer();
		// This has to run before the activity is built, so that the image loader's threads never
		// do the first native file access.
		loadNativeFileClasses();
		// view animations run as on the phone, frame by frame as the window is drawn
		ShadowView.setUseRealViewAnimations(true);
		// the device's own id, which every phone has
		Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		// setup() takes the activity through create, start, resume and visible, as a launch does.
		ActivityController<CompanyInfoStartActivity> controller = Robolectric.buildActivity(CompanyInfoStartActivity.class, launcher).setup();
		screen = controller.get();
		return controller;
	}

	/** Starts the app and closes the ad of a first start with back. */
	public static ActivityController<CompanyInfoStartActivity> startPastAd() throws Exception {
		ActivityController<CompanyInfoStartActivity> controller = startApp();
		CompanyInfoStartActivity app = controller.get();
		// The tabs are filled only after the startup load, so this waits up to 20 s.
		assertTrue(runUntil(() -> app.getTabWidget().getTabCount() > 0, 20000));
		// The ad view is read from the private field mAdScreen, which is null when no ad is shown.
		if (ad(app) != null) {
			// Back is pressed only once the ad has a click listener, and the wait then lasts until
			// the field is null again.
			assertTrue(runUntil(() -> ad(app).hasOnClickListeners(), 10000));
			app.onBackPressed();
			assertTrue(runUntil(() -> ad(app) == null, 10000));
		}
		return controller;
	}

	/** Starts the app past the ad (startPastAd) and switches to the tab of the configuration item id. */
	public static CompanyInfoStartActivity startAtTab(int id) throws Exception {
		CompanyInfoStartActivity app = startPastAd().get();
		// Tabs are tagged "ID_" plus the configuration item id.
		app.getTabHost().setCurrentTabByTag("ID_" + id);
		return app;
	}

	/** {@link #startAtTab} on a phone with a camera. */
	public static CompanyInfoStartActivity startAtTabWithCamera(int id) throws Exception {
		shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		return startAtTab(id);
	}

	private static View ad(CompanyInfoStartActivity app) {
		return ReflectionHelpers.getField(app, "mAdScreen");
	}

	/** The activity of the tab of the configuration item id. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(CompanyInfoStartActivity app, int id) {
		return (T) app.getLocalActivityManager().getActivity("ID_" + id);
	}

	/** All shown views of the type below root (root included), in drawing order. */
	public static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		// A null, invisible or gone root ends the walk, so views inside a hidden group are never
		// found, even if they are visible themselves.
		if (root == null || root.getVisibility() != View.VISIBLE)
			return found;
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(all(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	/** The shown view below root with exactly this text, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends TextView> T withText(View root, String text) {
		// Returns the first match in depth-first drawing order; a later view with the same text is
		// never reached.
		for (TextView shown : all(root, TextView.class))
			if (shown.getText().toString().equals(text))
				return (T) shown;
		return null;
	}

	/** A finger pulls the view down by 400 px from its top and lets go. */
	public static void pullDown(View view) {
		// Every event shares the down time and is stamped y ms after it. The 20 moves go from y 40
		// to 420 in 20 px steps, and the release at 420 lies 400 px below the touch at 20.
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
		// The original bytes are kept in the returned closure, and closing it writes them back. An
		// edit that matches nothing rewrites the file unchanged.
		byte[] original = Files.readAllBytes(file.toPath());
		Files.write(file.toPath(), edit.apply(new String(original, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
		return () -> Files.write(file.toPath(), original);
	}

	/**
	 * A phone's runtime has its native file and buffer classes set up before the app starts. In
	 * Robolectric this happens at the first native file access; when that is made by several of the
	 * image loader's threads at once (pictures decoded from the image cache), the setup races and
	 * the JVM aborts ("JniConstants: Class not found: java/nio/..."). One file decoded here, on the
	 * main thread, does the setup first.
	 */
	private static void loadNativeFileClasses() throws IOException {
		// A 2x2 PNG is enough; decoding it on the calling main thread does the setup once, before
		// other threads exist.
		File file = File.createTempFile("native", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		BitmapFactory.decodeFile(file.getPath());
		file.delete();
	}

	/** Lets the main looper run (and the app's background tasks finish) until the condition holds. */
	public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
		// The deadline is wall-clock time, while each round moves the looper's clock on by 50 ms,
		// so scheduled work moves faster than real time.
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// the phone draws a frame, which moves the running view animations on
			if (screen != null)
				draw(screen.getWindow().getDecorView(), frame);
			if (condition.getAsBoolean())
				return true;
			try {
				// The real pause gives the app's background threads time to finish work the looper
				// cannot run.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt flag is set again and the wait ends as not met.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		// One last check after the deadline, so a condition that became true during the final
		// sleep still counts.
		return condition.getAsBoolean();
	}

	private static void draw(View root, Bitmap bitmap) {
		// Measuring and laying out at exactly 480x800 before each draw gives the phone-sized frame
		// whatever the view's state.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// Cleared to transparent so a frame holds nothing from the previous one.
		bitmap.eraseColor(0);
		// the frame's time, which the window's animations are drawn at
		Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
		if (attachInfo != null)
			ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
		root.draw(new Canvas(bitmap));
	}

	/** Draws the view at phone size into a PNG under target/. */
	public static File screenshot(View root, String name) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		draw(root, bitmap);
		// The target folder must already exist, otherwise opening the stream throws an
		// IOException.
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
