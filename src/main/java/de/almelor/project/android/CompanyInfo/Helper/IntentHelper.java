/*
 * Gathers string keys in one class so the code that sends a value and the code that reads it use
 * the same spelling.
 */
package de.almelor.project.android.CompanyInfo.Helper;

public class IntentHelper {

	/* KeyValues für den IntenHelper */
	public static final String kEventItem = "EventItem";
	public static final String kPortalConfigurationURL = "PortalConfigurationURL";
	public static final String kContactConfigurationURL = "ContactConfigurationURL";
	public static final String kAppConfigurationID = "AppConfigurationID";
	public static final String kContactConfiguration = "ContactConfiguration";
	public static final String kDBID = "DBID";
	/**
	 * The three header keys line up by name with the title, text and image name held by
	 * AppConfigurationHeader.
	 */
	public static final String kHeaderTitle = "HeaderTitle";
	public static final String kHeaderText = "HeaderText";
	public static final String kHeaderImageName = "HeaderImageName";
	public static final String kIsPreviewOnly = "isPreviewOnly";
	public static final String kIsXLarge = "isXLarge";
	/**
	 * The constant is named kIsReportlist, but its key string is ReportList, without the Is
	 * prefix.
	 */
	public static final String kIsReportlist = "ReportList";
	public static final String kTabletType = "TabletType";
	public static final String kXMLTimestamp = "XMLTimestamp";
	
}
