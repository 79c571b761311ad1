/*
 * Stands in for the device and outside services on the location and WebDAV screens. gpsFix feeds a
 * position through the location manager's shadow, and answer hands an activity result to the
 * asking tab through the tab host's own dispatch. DeviceMedia and DeviceContacts are content
 * providers registered under the platform's authorities. They keep what tests put in or the app
 * inserts in static collections that their install methods empty first. WebDAVServer runs lighttpd
 * on a temporary copy of a stub folder for as long as it stays open.
 */
package de.almelor.project.android.CompanyInfo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.ComponentCaller;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.ContactsContract;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;

/**
 * The host's part for the location and WebDAV screens: the device's position, contacts and
 * gallery; answers to the activities the app starts for a result (camera, gallery, viewer); and the
 * company's WebDAV server on this machine.
 */
public final class PlacesHost {

	private PlacesHost() {
	}

	/** A GPS fix at the given position reaches the device's location service (GPS is on) and its listeners. */
	public static void gpsFix(double latitude, double longitude) {
		LocationManager manager = (LocationManager) AppHost.context().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The fix carries 10 m accuracy and the current wall-clock time.
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(location);
	}

	/**
	 * The app started an activity for a result (camera, gallery, viewer): the device answers it the
	 * way the tab host passes results on, to the activity of the tab that asked.
	 */
	public static void answer(CompanyInfoStartActivity app, int tabId, int requestCode, int resultCode, Intent data) {
		// dispatchActivityResult is not public API, so it is called by reflection. "ID_" plus the
		// tab id names the embedded activity the way the tab host registers it; the caller is null
		// and "result" is the reason passed along.
		ReflectionHelpers.callInstanceMethod(ActivityGroup.class, app, "dispatchActivityResult",
				ClassParameter.from(String.class, "ID_" + tabId), ClassParameter.from(int.class, requestCode),
				ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "result"));
	}

	/** The device's media store as the gallery app shares its pictures: content ids and their files. */
	public static class DeviceMedia extends ContentProvider {
		/**
		 * Static, so every provider instance and every test share the map until install clears it.
		 */
		public static final Map<Long, File> images = new HashMap<Long, File>();

		/** Registers the provider for the media authority, with no pictures. */
		public static void install() {
			images.clear();
			// Registering for MediaStore.AUTHORITY makes the app's media queries reach this class.
			Robolectric.buildContentProvider(DeviceMedia.class).create(MediaStore.AUTHORITY);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// parseId reads the URI's last segment as the id. An unknown id gives a cursor with
			// the columns but no rows.
			File image = images.get(ContentUris.parseId(uri));
			if (image != null) {
				Object[] row = new Object[projection.length];
				// Only the DATA column is filled, with the file's path; every other requested
				// column is null. The projection must not be null, since the cursor's columns are
				// exactly its entries.
				for (int i = 0; i < projection.length; i++)
					row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? image.getPath() : null;
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}

	/**
	 * The device's contacts (the contacts provider every phone has): keeps the raw contacts and
	 * data rows inserted, and has one visible group for each account asked about.
	 */
	public static class DeviceContacts extends ContentProvider {
		/**
		 * Rows are kept in insertion order, shared across tests and emptied by install.
		 */
		public static final List<ContentValues> rawContacts = new ArrayList<ContentValues>();
		public static final List<ContentValues> data = new ArrayList<ContentValues>();

		/** Registers the provider for the contacts authority, empty. */
		public static void install() {
			rawContacts.clear();
			data.clear();
			Robolectric.buildContentProvider(DeviceContacts.class).create(ContactsContract.AUTHORITY);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// Any path under /groups gets one row of id 1 and the title. The projection must
			// therefore have exactly two columns, or addRow fails.
			if (uri.getPath().startsWith("/groups"))
				cursor.addRow(new Object[] { 1L, "My Contacts" });
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Paths under /raw_contacts fill rawContacts; every other insert counts as a data row.
			List<ContentValues> table = uri.getPath().startsWith("/raw_contacts") ? rawContacts : data;
			// The values are copied, so later changes by the caller do not reach the kept row. The
			// returned id is the table's size after the insert, so ids start at 1 and each table
			// counts on its own.
			table.add(new ContentValues(values));
			return ContentUris.withAppendedId(uri, table.size());
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/** The data rows of the given MIME type. */
		public static List<ContentValues> data(String mimeType) {
			List<ContentValues> rows = new ArrayList<ContentValues>();
			// Rows without a MIME type never match, and mimeType must not be null.
			for (ContentValues row : data)
				if (mimeType.equals(row.getAsString(ContactsContract.Data.MIMETYPE)))
					rows.add(row);
			return rows;
		}
	}

	/**
	 * The company's WebDAV server, Debian's lighttpd with mod_webdav (stubs/webdav), started in the
	 * foreground from a fresh copy of its folder and stopped on close.
	 */
	public static final class WebDAVServer implements AutoCloseable {
		/**
		 * The start-up wait succeeds only once something accepts on this port, so the copied
		 * lighttpd.conf has to listen on it.
		 */
		public static final int kPort = 18950;
		private final Path mFolder;
		private final Process mProcess;

		public WebDAVServer() throws Exception {
			Path source = Paths.get("stubs/webdav");
			mFolder = Files.createTempDirectory("webdav");
			try (Stream<Path> paths = Files.walk(source)) {
				// Files.walk yields each folder before its contents, so every directory exists
				// before the files inside it are copied.
				for (Path path : (Iterable<Path>) paths::iterator) {
					Path target = mFolder.resolve(source.relativize(path).toString());
					if (Files.isDirectory(path))
						Files.createDirectories(target);
					else
						Files.copy(path, target);
				}
			}
			// The fixed path is tried first, with the bare name looked up on the PATH as fallback.
			String lighttpd = new File("/usr/sbin/lighttpd").exists() ? "/usr/sbin/lighttpd" : "lighttpd";
			// -D keeps lighttpd in the foreground so the Process tracks it. -f names the config
			// read from the copied folder, which is the working directory. Output and errors both
			// go to lighttpd.out.
			mProcess = new ProcessBuilder(lighttpd, "-D", "-f", "lighttpd.conf").directory(mFolder.toFile())
					.redirectErrorStream(true).redirectOutput(mFolder.resolve("lighttpd.out").toFile()).start();
			// The port is polled every 50 ms for up to 10000 ms. A dead process or a timeout
			// throws, with lighttpd's output in the message.
			long end = System.currentTimeMillis() + 10000;
			while (true) {
				try (Socket socket = new Socket("127.0.0.1", kPort)) {
					break;
				} catch (IOException notYet) {
					if (!mProcess.isAlive() || System.currentTimeMillis() > end)
						throw new IllegalStateException("lighttpd did not start: " + new String(Files.readAllBytes(mFolder.resolve("lighttpd.out"))));
					Thread.sleep(50);
				}
			}
		}

		/** A file or folder below the served folder. */
		public File served(String path) {
			return mFolder.resolve("served").resolve(path).toFile();
		}

		/** The administrator gives the user a new password. */
		public void setPassword(String user, String password) throws IOException {
			// The users file is overwritten with this one line, so any other user loses their
			// entry.
			Files.write(mFolder.resolve("users"), (user + ":" + password + "\n").getBytes("UTF-8"));
		}

		@Override
		public void close() throws Exception {
			// destroy then waitFor makes sure the process has ended before its folder is deleted.
			mProcess.destroy();
			mProcess.waitFor();
			try (Stream<Path> paths = Files.walk(mFolder)) {
				// Reverse order puts the deepest paths first, so files and subfolders go before
				// the folders that hold them.
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}
}
