/*
 * Holds one asset record as plain fields that match the columns of the AssetItem table.
 * AssetItemDBHelper.upsertAssetItem copies every field into a row and uses assetID, assetTypeID
 * and language as the row's key. deleteAssetItem removes the row by the same three values.
 */
package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

public class AssetItem {

    private int assetID;
    /**
     * Part of the row key. When it is null, upsertAssetItem finds no existing row and inserts, and
     * deleteAssetItem removes nothing.
     */
    private String language;
    private String URL;
    private String filename;
    /**
     * Kept as text to match the TEXT column, so no numeric check is made on it.
     */
    private String filesize;
    private String mimetype;
    private String showName;
    private String thumbnailURL;
    private int timestamp;
    private int assetTypeID;
    /**
     * Starts at 0 with the empty constructor. The helper queries treat 1 specially: rows with
     * assetTypeID 1 and bitmask 1 feed the product image query, and rows with bitmask 1 are left
     * out of the product asset-type list.
     */
    private int bitmask = 0;

    public AssetItem(){};

    public AssetItem(int assetID, String language, String uRL, String filename, String filesize,
		String mimetype, String showName, String thumbnailURL, int timestamp, int assetTypeID,
		int bitmask) {
	this.assetID = assetID;
	this.language = language;
	URL = uRL;
	this.filename = filename;
	this.filesize = filesize;
	this.mimetype = mimetype;
	this.showName = showName;
	this.thumbnailURL = thumbnailURL;
	this.timestamp = timestamp;
	this.assetTypeID = assetTypeID;
	this.bitmask = bitmask;
    }

  public String getURL() {
        return URL;
    }

    public void setURL(String uRL) {
        URL = uRL;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getAssetTypeID() {
        return assetTypeID;
    }

    public void setAssetTypeID(int assetTypeID) {
        this.assetTypeID = assetTypeID;
    }

    public int getAssetID() {
	return assetID;
    }

    public void setAssetID(int assetID) {
	this.assetID = assetID;
    }

    public String getLanguage() {
	return language;
    }

    public void setLanguage(String language) {
	this.language = language;
    }

    public int getBitmask() {
        return bitmask;
    }

    public void setBitmask(int bitmask) {
        this.bitmask = bitmask;
    }
}
