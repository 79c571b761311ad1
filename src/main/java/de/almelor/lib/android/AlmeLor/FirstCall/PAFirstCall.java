/*
 * Sends a "first call" registration to a web service and reports the reply. firstCallRequest
 * builds POST parameters: the device UID, model, phone or tablet type, app and project versions,
 * DB id, push registration id, OS details, language, and an md5 over selected fields framed by
 * PAHelper.getHashPhrase. It then hands them to a PABaseXMLParser with a PAFirstCallXMLHandler.
 * The parser callback passes the handler's PAFirstCallItem to OnFirstCallProcessedListener, or
 * null when parsing fails. Set the listener before calling firstCallRequest, or the result is
 * lost.
 */
package de.almelor.lib.android.AlmeLor.FirstCall;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PAFirstCall {

	private PAFirstCallItem myFirstCallItem;
	private String myFirstCallURL;
	private String myAppIdentifier;

	private String myUID;
	private String myName;
	/**
	 * Default only; getSystemInformations overwrites it with 4 or 3 from PAHelper.checkIsTablet
	 * each time the parameters are built.
	 */
	private int myTypeID = 3; // 3 = phone, 4 = tablet
	private int myAppVersion;
	private int myProjectVersion;
	private int myDBID;
	private String myRegistrationID;

	private String myOSVersion;
	private String myOSBuildVersion;
	private String myAPILevel;
	private String myDevice;
	private String myModel;
	private String myProduct;
	private String myManufacturer;

	private Context myContext;

	public PAFirstCall(Context context, String wsURL, String appIdentifier, 
			int dbid, int appVersion, int projectVersion, String registrationid) {
		this.myContext = context;
		this.myFirstCallURL = wsURL;
		this.myAppIdentifier = appIdentifier;
		this.myDBID = dbid;
		this.myAppVersion = appVersion;
		this.myProjectVersion = projectVersion;
		this.myRegistrationID = registrationid;
	}

	private OnFirstCallProcessedListener myOnFirstCallProcessedListener;

	public interface OnFirstCallProcessedListener {
		public abstract void onFirstCallProcessed(PAFirstCallItem item);
	}

	public void setOnFirstCallProcessedListener(OnFirstCallProcessedListener l) {
		if (myOnFirstCallProcessedListener != l) {
			myOnFirstCallProcessedListener = l;
		}

	}

	/**
	 * Uses the Android ID, except when it equals one specific value; then it uses the telephony
	 * device id instead. myUID can end up null either way.
	 */
	private void getDeviceUID() {
		// Read the Android ID
		String androidId = Settings.Secure.getString(
				this.myContext.getContentResolver(), Settings.Secure.ANDROID_ID);

		// For this Android ID value fall back to the telephony device id
		if ("9774d56d682e549c".equals(androidId)) {
			// Get a telephony device specific identifier; usually IMEI number
			TelephonyManager tm = (TelephonyManager) this.myContext
					.getSystemService(Context.TELEPHONY_SERVICE);

			// getDeviceId may return null, which then becomes the UID and appears as "null" inside
			// the hash string.
			String telId = tm.getDeviceId();

			if (telId == null)
				telId = null;

			this.myUID = telId;
		} else {
			this.myUID = androidId;
		}
	}

	private void getSystemInformations() {
		this.myOSVersion = System.getProperty("os.version");
		this.myOSBuildVersion = Build.VERSION.INCREMENTAL;
		this.myAPILevel = String.valueOf(Build.VERSION.SDK_INT);
		this.myDevice = Build.DEVICE;
		this.myModel = Build.MODEL;
		this.myProduct = Build.PRODUCT;
		this.myManufacturer = Build.MANUFACTURER;

		if (PAHelper.checkIsTablet(this.myContext)) {
			this.myTypeID = 4;
		} else {
			this.myTypeID = 3;
		}

	}

	/**
	 * getDeviceUID and getSystemInformations must run first, because buildDeviceComment and
	 * buildParameterHash read the fields they fill. Each call gathers the values again.
	 */
	private List<NameValuePair> getPostParameter() {

		this.getDeviceUID();
		this.getSystemInformations();

		List<NameValuePair> myParameter = new ArrayList<NameValuePair>();
		myParameter.add(new BasicNameValuePair("UID", this.myUID));
		// The device name sent is Build.MODEL.
		myParameter.add(new BasicNameValuePair("Name", this.myModel));
		myParameter.add(new BasicNameValuePair("TypeID", String.valueOf(this.myTypeID)));
		myParameter.add(new BasicNameValuePair("App_ShortName", this.myAppIdentifier));
		myParameter.add(new BasicNameValuePair("AppVersion", String.valueOf(this.myAppVersion)));
		myParameter.add(new BasicNameValuePair("ProjectVersion", String.valueOf(this.myProjectVersion)));
		myParameter.add(new BasicNameValuePair("DBID", String.valueOf(this.myDBID)));
		myParameter.add(new BasicNameValuePair("PushAddress", this.myRegistrationID));
		// OSVersion is the release string. myOSVersion, from the os.version property, only goes
		// into DeviceComment.
		myParameter.add(new BasicNameValuePair("OSVersion", Build.VERSION.RELEASE));
		myParameter.add(new BasicNameValuePair("DeviceComment", this.buildDeviceComment()));
		myParameter.add(new BasicNameValuePair("Lang", Locale.getDefault().getLanguage()));
		myParameter.add(new BasicNameValuePair("Hash", PAHelper.md5(this.buildParameterHash())));

		return myParameter;
	}

	/**
	 * Joins four values with "|". For example, OS version 3.4, build 123, manufacturer acme and
	 * device dev give "3.4|123|acme|dev"; a null field becomes "null".
	 */
	private String buildDeviceComment() {
		String myBuiltDeviceComment = String.format("%s|", this.myOSVersion) +
				String.format("%s|", this.myOSBuildVersion) +
				String.format("%s|", this.myManufacturer) +
				String.format("%s", this.myDevice);

		return myBuiltDeviceComment;
	}

	/**
	 * Input to PAHelper.md5 for the Hash parameter, with the hash phrase at both ends. With phrase
	 * P, UID u, type 3, identifier app and registration id r it is "P_u_3_app_r_P"; a null field
	 * becomes "null".
	 */
	private String buildParameterHash() {
		String myBuiltParameterHash = String.format("%s_", PAHelper.getHashPhrase()) +
				String.format("%s_", this.myUID) +
				String.format("%s_", String.valueOf(this.myTypeID)) +
				String.format("%s_", this.myAppIdentifier) +
				String.format("%s_", this.myRegistrationID) +
				String.format("%s", PAHelper.getHashPhrase());

		return myBuiltParameterHash;
	}

	public void firstCallRequest() {
		// With a null URL nothing is sent and the listener is never called.
		if (this.myFirstCallURL != null) {
			PABaseXMLParser myFirstCallParser = new PABaseXMLParser(this.myFirstCallURL, this.myContext);
			myFirstCallParser.setConnectionType(0);
			myFirstCallParser.setMode(1);
			myFirstCallParser.setPostParameter(this.getPostParameter());
			myFirstCallParser.setXMLHandler(new PAFirstCallXMLHandler());
			myFirstCallParser.setOnBaseXMLParserStateChangedListener(new PABaseXMLParser.OnBaseXMLParserStateChangedListener() {
				@Override
				public void onBaseXMLParserDidFinish(
						PABaseXMLParser currentParser) {
					PAFirstCallXMLHandler handler = (PAFirstCallXMLHandler) currentParser
							.getXMLHandler();
					// The item may be null even on success, because the handler drops it when the
					// reply's hash does not match.
					if (handler != null) {
						myFirstCallItem = handler.getCurrentFirstCallItem();
						if (myOnFirstCallProcessedListener != null) {
							myOnFirstCallProcessedListener
							.onFirstCallProcessed(myFirstCallItem);
						}
					}

				}

				@Override
				public void onBaseXMLParserDidFail(PABaseXMLParser parseObject) {
					PALogger.LogMessage(Log.DEBUG, "PAFirstCall", "xml parse did fail");
					if (myOnFirstCallProcessedListener != null) {
						myOnFirstCallProcessedListener
						.onFirstCallProcessed(null);
					}
				}
			});
			myFirstCallParser.parse();
		}

	}
}
