package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

import java.util.List;

/**
 * Base for product rows: the id, detailURL and productApp that ProductItemDBHelper stores, plus
 * relation and asset lists that are filled separately.
 */
public class ProductObject {
	
	private int id;
	private String detailURL;
	private String productApp;
	
	/**
	 * The lists start null and are held by reference. Setters do not copy, so later changes to a
	 * passed list show through here.
	 */
	private List<ProdCatAssetRelationItem> myProdCatAssetRelationItemList;
	private List<ProdCatRelationItem> myProdCatRelationItemList;
	private List<AssetTypeItem> myAssetTypeItemList;
	private List<AssetItem> myAssetItemList;
	
	/**
	 * Leaves id at 0 and every reference null until set.
	 */
	public ProductObject(){}

	public ProductObject(
			int id,
			String detailURL,
			String productApp){
		// When saved, id becomes the _id primary key of the ProductItem row.
		this.id = id;
		this.detailURL = detailURL;
		this.productApp = productApp;
	}
	
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the detailURL
	 */
	public String getDetailURL() {
		return detailURL;
	}


	/**
	 * @param detailURL the detailURL to set
	 */
	public void setDetailURL(String detailURL) {
		this.detailURL = detailURL;
	}


	/**
	 * @return the productApp
	 */
	public String getProductApp() {
		return productApp;
	}

	/**
	 * @param productApp the productApp to set
	 */
	public void setProductApp(String productApp) {
		this.productApp = productApp;
	}

	/**
	 * @return the myProdCatAssetRelationItemList
	 */
	public List<ProdCatAssetRelationItem> getMyProdCatAssetRelationItemList() {
		return myProdCatAssetRelationItemList;
	}

	/**
	 * @param myProdCatAssetRelationItemList the myProdCatAssetRelationItemList to set
	 */
	public void setMyProdCatAssetRelationItemList(
			List<ProdCatAssetRelationItem> myProdCatAssetRelationItemList) {
		this.myProdCatAssetRelationItemList = myProdCatAssetRelationItemList;
	}

	/**
	 * @return the myProdCatRelationItemList
	 */
	public List<ProdCatRelationItem> getMyProdCatRelationItemList() {
		return myProdCatRelationItemList;
	}

	/**
	 * @param myProdCatRelationItemList the myProdCatRelationItemList to set
	 */
	public void setMyProdCatRelationItemList(
			List<ProdCatRelationItem> myProdCatRelationItemList) {
		this.myProdCatRelationItemList = myProdCatRelationItemList;
	}

	/**
	 * @return the myAssetTypeItemList
	 */
	public List<AssetTypeItem> getMyAssetTypeItemList() {
		return myAssetTypeItemList;
	}

	/**
	 * @param myAssetTypeItemList the myAssetTypeItemList to set
	 */
	public void setMyAssetTypeItemList(List<AssetTypeItem> myAssetTypeItemList) {
		this.myAssetTypeItemList = myAssetTypeItemList;
	}

	/**
	 * @return the myAssetItemList
	 */
	public List<AssetItem> getMyAssetItemList() {
		return myAssetItemList;
	}

	/**
	 * @param myAssetItemList the myAssetItemList to set
	 */
	public void setMyAssetItemList(List<AssetItem> myAssetItemList) {
		this.myAssetItemList = myAssetItemList;
	}	
}
