package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

/**
 * One asset link. valueID is a category ID when isCategory is true, otherwise a product ID.
 */
public class ProdCatAssetRelationItem {
	private int valueID;
	private boolean isCategory;
	private int assetID;
		
	public ProdCatAssetRelationItem(){
		
	}
	
	/**
	 * valueID is read as a category ID or a product ID according to isCategory.
	 */
	public ProdCatAssetRelationItem(final int valueID, final boolean isCategory, final int assetID){
		this.valueID = valueID;
		this.isCategory = isCategory;		
		this.assetID = assetID;		
	}

	/**
	 * @return the valueID
	 */
	public int getValueID() {
		return valueID;
	}

	/**
	 * @param valueID the valueID to set
	 */
	public void setValueID(int valueID) {
		this.valueID = valueID;
	}

	/**
	 * @return the isCategory
	 */
	public boolean isCategory() {
		return isCategory;
	}

	/**
	 * @param isCategory the isCategory to set
	 */
	public void setCategory(boolean isCategory) {
		this.isCategory = isCategory;
	}

	/**
	 * @return the assetID
	 */
	public int getAssetID() {
		return assetID;
	}

	/**
	 * @param assetID the assetID to set
	 */
	public void setAssetID(int assetID) {
		this.assetID = assetID;
	}
	

}
