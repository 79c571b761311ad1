/*
 * Carries one product-to-category link. It can only be built empty, and both ids read 0 until
 * their setters run.
 */
package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

/**
 * One link between a product and a category, a row of ProdCatRelation.
 */
public class ProdCatRelationItem {
	/**
	 * The two ids together identify the link; the item has no id of its own.
	 */
	private int productID;
	private int categoryID;
	
	public ProdCatRelationItem(){
		
	}

	/**
	 * @return the productID
	 */
	public int getProductID() {
		return productID;
	}

	/**
	 * @param productID the productID to set
	 */
	public void setProductID(int productID) {
		this.productID = productID;
	}

	/**
	 * @return the categoryID
	 */
	public int getCategoryID() {
		return categoryID;
	}

	/**
	 * @param categoryID the categoryID to set
	 */
	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}
}
