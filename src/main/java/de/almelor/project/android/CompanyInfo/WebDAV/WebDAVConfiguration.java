/*
 * Holds the settings for one WebDAV server: a display name, the server URL, the user name and
 * password, a flag allowing several servers, and an access level stored as a plain int. The fields
 * are filled either through the full constructor or one at a time through the setters, which is
 * how the configuration XML handler in this package builds it. The nested enum pairs read-only
 * with 1 and read-write with 2, but nothing ties the int field to those values.
 */
package de.almelor.project.android.CompanyInfo.WebDAV;

import java.io.Serializable;

public class WebDAVConfiguration implements Serializable {
	public enum checkWebDAVAccess {
		WebDAVAccess_ReadOnly(1),
		WebDAVAccess_ReadWrite(2);
		
		private int value;
		
		checkWebDAVAccess(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;	
		}
	}
	/**
	 * Fixed serial version, so instances serialized earlier still deserialize as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String serverName;
	private boolean allowMultipleServer;		
	private String serverURL;		
	private String userName;
	private String password;
	/**
	 * Meant to be compared against checkWebDAVAccess.getValue(); a no-arg instance keeps 0, which
	 * matches neither level.
	 */
	private int webDAVAccess;
	
	public WebDAVConfiguration() {
		// Default constructor
	}
	
	public WebDAVConfiguration(String serverName, boolean allowMultipleServer, String serverURL, String userName, String password, int webDAVAccess) {
		this.serverName = serverName;
		this.allowMultipleServer = allowMultipleServer;		
		this.serverURL = serverURL;		
		this.userName = userName;
		this.password = password;
		this.webDAVAccess = webDAVAccess;
	}
	
	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public boolean isAllowMultipleServer() {
		return allowMultipleServer;
	}

	public void setAllowMultipleServer(boolean allowMultipleServer) {
		this.allowMultipleServer = allowMultipleServer;
	}

	public String getServerURL() {
		return serverURL;
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public int getWebDAVAccess() {
		return webDAVAccess;
	}

	public void setWebDAVAccess(int webDAVAccess) {
		this.webDAVAccess = webDAVAccess;
	}
}
