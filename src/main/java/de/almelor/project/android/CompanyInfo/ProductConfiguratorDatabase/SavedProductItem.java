/*
 * Holds one saved configuration as read from the database; the constructor takes the four stored
 * columns, while tempID, showName and image are filled afterwards through setters and stay 0 or
 * null until then.
 */
package de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase;

/**
 * One saved configuration, a row of SavedProductItem. tempID carries the row's _id, showName and
 * image the product's name and image for the load list.
 */
public class SavedProductItem {

	private int dataID;
	private String name;
	private int lastStepID;
	private int productID;
	private int tempID;
	private String showName;
	private String image;

	/**
	 * Leaves tempID at 0 and showName and image null, so callers that build the load list must set
	 * them after construction.
	 */
	public SavedProductItem(int dataID, String name, int lastStepID, int productID) {
		super();
		this.dataID = dataID;
		this.name = name;
		this.lastStepID = lastStepID;
		this.productID = productID;
	}

	public int getDataID() {
		return dataID;
	}

	public String getName() {
		return name;
	}

	public int getLastStepID() {
		return lastStepID;
	}

	public int getProductID() {
		return productID;
	}

	public int getTempID() {
		return tempID;
	}

	public void setTempID(int tempID) {
		this.tempID = tempID;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
