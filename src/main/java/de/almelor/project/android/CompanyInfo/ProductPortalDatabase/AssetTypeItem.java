/*
 * Holds one asset type row: a type ID, a language and the name shown for it. AssetTypeDBHelper
 * keys its rows on the ID and the language.
 */
package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

public class AssetTypeItem {

    /**
     * A type whose name is 'thumbnail' is left out of the product asset-type list.
     */
    private String name;
    private int assetTypeID;
    private String language;

    public AssetTypeItem () {};

    public AssetTypeItem(int assetTypeID, String language, String name) {
	this.assetTypeID = assetTypeID;
	this.language = language;
	this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAssetTypeID() {
	return assetTypeID;
    }

    public void setAssetTypeID(int assetTypeID) {
	this.assetTypeID = assetTypeID;
    }

    public String getLanguage() {
	return language;
    }

    public void setLanguage(String language) {
	this.language = language;
    }
}
