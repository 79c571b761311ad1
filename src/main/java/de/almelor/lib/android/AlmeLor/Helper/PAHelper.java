package de.almelor.lib.android.AlmeLor.Helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Stateless static helpers for unit conversion, hashing, display queries, formatting and file
 * copying.
 */
public class PAHelper {
	/*
	 * Converts a dp value to pixels using the display density, falls back to
	 * the plain value without resources
	 */
	public static int convertToDip(double input, Resources resources) {
		if (resources != null) {
			// Adding 0.5 before the cast rounds to the nearest pixel for non-negative values, e.g.
			// density 1.5 and 11 dp give 16.5 + 0.5, so 17 px.
			float scale = resources.getDisplayMetrics().density;
			return (int) (scale * input + 0.5);
		} else
			return (int) input;
	}

	/*
	 * Just a method, to return a Point for lat and lng
	 */
	public static LatLng getPoint(double lat, double lng) {
		return new LatLng(lat, lng);
	}

	/*
	 * Helper to read Bytes from InputStream
	 */
	public static byte[] readBytes(InputStream inputStream) throws IOException {
		// Reads until end of stream. The caller still owns and must close the stream.
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}
		return byteBuffer.toByteArray();
	}

	/*
	 * This will give you back the HashPhrase that can be used to create a md5
	 */
	public static String getHashPhrase() {
		return "HASH_PHRASE_PLACEHOLDER";
	}

	/*
	 * This will create a md5 from a string
	 */
	public static String md5(String in) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(in.getBytes());
			byte[] messageDigest = digest.digest();

			// Each byte is padded to two hex digits, e.g. 0x0A becomes "0a", so the result is
			// always 32 characters. A null input throws NullPointerException. Returns "" only if
			// MD5 is unavailable.
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String hex = Integer.toHexString(0xFF & messageDigest[i]);

				while (hex.length() < 2)
					hex = "0" + hex;

				hexString.append(hex);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			PALogger.LogException(Log.ERROR, "PAHelper", "Error in md5 Method: " + e.getLocalizedMessage(), e);
		}
		return "";
	}

	/*
	 * Get's the corresponding mapzoom level
	 */
	public static int getMapZoomLevel(double meters, double mapWidth) {
		double equatorLength = 40075004; // in meters
		double widthInPixels = mapWidth;
		double metersPerPixel = equatorLength / 256;

		return (int) (Math.log(metersPerPixel * widthInPixels / meters) / Math.log(2)) - 1;
	}

	/*
	 * Takes a dp and outputs the corresponding pixels
	 */
	public static int dpToPx(int dp, Context context) {
		if (null != context) {
			Resources r = context.getResources();
			// The cast truncates, so fractional pixels are dropped. With a null context the dp
			// value is returned unchanged.
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
			return px;
		} else
			return dp;
	}

	/*
	 * This disables the overscroll of the given view
	 */
	public static void disableOverscroll(View view) {
		Class<?> viewClass = view.getClass();
		try {
			// The method and constant are looked up by reflection. Any failure is swallowed and
			// the view is left as it was.
			Method m = viewClass.getMethod("setOverScrollMode", int.class);

			int OVER_SCROLL_NEVER = (Integer) viewClass.getField("OVER_SCROLL_NEVER").get(view);
			m.invoke(view, OVER_SCROLL_NEVER);
		} catch (Exception e) {
		}
	}

	/*
	 * Little helper to check for ScreenSize
	 */
	public static boolean checkIsTablet(Context context) {
		// 4 is the value of Configuration.SCREENLAYOUT_SIZE_XLARGE.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

		//determine screen size
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		double x = (double) metrics.widthPixels / metrics.densityDpi;
		double y = (double) metrics.heightPixels / metrics.densityDpi;
		double screenInches = Math.sqrt(x * x + y * y);

		// A tablet needs both a large or xlarge layout and a diagonal above 7.
		if (screenInches > 7) {
			if (xlarge || large) {
				return true;
			} else
				return false;
		} else
			return false;
	}

	/*
	 * Just a beautifier for file sizes
	 */
	public static String stringFromFileSize(long theSize) {
		float floatSize = theSize;
		// Each step divides by 1024, e.g. 1536 gives "1.5 KB" and 1048576 gives "1.0 MB". Anything
		// reaching GB stays in GB.
		if (theSize < 1023)
			return String.format(Locale.getDefault(), "%d bytes", theSize);
		floatSize = floatSize / 1024;
		if (floatSize < 1023)
			return String.format(Locale.getDefault(), "%1.1f KB", floatSize);
		floatSize = floatSize / 1024;
		if (floatSize < 1023)
			return String.format(Locale.getDefault(), "%1.1f MB", floatSize);
		floatSize = floatSize / 1024;

		return String.format(Locale.getDefault(), "%1.1f GB", floatSize);
	}

	/*
	 * A little helper to compare service versions and app version
	 */
	public static int getVersionNumberFormatted(String aVersionNumberString) {
		int versionNumberFormated = 0;
		if (null != aVersionNumberString && !aVersionNumberString.equalsIgnoreCase("")) {
			// Up to three dot-separated parts are weighted, e.g. "1.2.3" gives 100000 + 2000 + 3 =
			// 102003. Further parts are ignored. Null or "" gives 0. A non-numeric part throws
			// NumberFormatException.
			String versionNumberArray[] = aVersionNumberString.split("\\.");
			for (int index = 0; index < versionNumberArray.length; index++) {
				switch (index) {
				case 0:
					versionNumberFormated = versionNumberFormated + (Integer.parseInt(versionNumberArray[index]) * 100000);
					break;
				case 1:
					versionNumberFormated = versionNumberFormated + (Integer.parseInt(versionNumberArray[index]) * 1000);
					break;
				case 2:
					versionNumberFormated = versionNumberFormated + Integer.parseInt(versionNumberArray[index]);
					break;
				}
			}
		}
		return versionNumberFormated;
	}

	/*
	 * Reads the EXIF orientation of a picture, -1 if it can't be read
	 */
	public static int getExifOrientation(String pictureFileName) {
		int orientation = -1;
		try {
			final ExifInterface exif = new ExifInterface(pictureFileName);
			// -1 also comes back when the file has no orientation tag.
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return orientation;
	}

	/*
	 * This is important, to correctly write out the naturalOrientation for the
	 * device
	 */
	public static int getNaturalOrientation(Context context, WindowManager windowsManager) {
		int orientation = context.getResources().getConfiguration().orientation;
		int naturalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		// A landscape configuration at rotation 0 or 180 means the device's natural orientation is
		// landscape.
		if ((windowsManager.getDefaultDisplay().getRotation() == Surface.ROTATION_0 || windowsManager.getDefaultDisplay().getRotation() == Surface.ROTATION_180) && orientation == Configuration.ORIENTATION_LANDSCAPE) {
			naturalOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		return naturalOrientation;
	}

	/*
	 * Just copies a file from Assets to internal Storage
	 */
	public static void copyFontFile(Context context, String fontFileName) {
		// Open your local fontFile as the inputimage stream
		try {
			// MODE_PRIVATE replaces an existing file of the same name. Any error is swallowed.
			FileOutputStream fos = context.openFileOutput(fontFileName, Context.MODE_PRIVATE);
			InputStream inputStream = context.getAssets().open(fontFileName);

			// Transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inputStream.read(buffer)) > 0) {
				fos.write(buffer, 0, length);
			}

			// Close the streams
			fos.close();
			inputStream.close();
		} catch (Exception ex) {
		}
	}

	/*
	 * just removes some UriEncoding
	 */
	public static String getURIFromString(String strURL) {
		try {
			try {
				// Decoding first keeps already-encoded input from being encoded twice.
				strURL = URLDecoder.decode(strURL, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				strURL = Uri.decode(strURL);
			}
			// The listed reserved characters are left unencoded, so the URL structure survives.
			// Any exception makes this return null.
			strURL = Uri.encode(strURL, "!#$%&'()*,/:;=?@[]");
			return strURL;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/*
	 * Get the current Screen Size (pixesl)
	 */
	@SuppressLint("NewApi")
	public static Point getScreenSize(WindowManager windowManager) {
		Display display = windowManager.getDefaultDisplay();
		Point screenSize = new Point();

		// Display.getSize only exists from API 13, hence the lint suppression.
		if (Build.VERSION.SDK_INT < 13) {
			screenSize.x = display.getWidth();
			screenSize.y = display.getHeight();
		} else
			display.getSize(screenSize);

		return screenSize;
	}
}
