package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Product row of the ProductItem table together with its loaded relations, attributes,
 * per-language text and an in-memory image. id, detailURL and productApp are held by
 * ProductObject.
 */
public class ProductItem extends ProductObject {
	
	private String articleNumber;
	private String articleNumberClean;
	private String companyLogoURL;
	private String productLogoURL;
	
	/**
	 * Held only in memory. ProductItemDBHelper never writes this field to the database.
	 */
	private Bitmap mBitmap;
	
	/**
	 * upsertProductItem never reads this field. When isDetailViewed is true, it stores the current
	 * time in the lastViewedTimestamp column instead.
	 */
	private int lastViewedTimestamp;
	/**
	 * Read by upsertProductItem. When true, saving stamps the row with the current time, so the
	 * product can appear among the last viewed products.
	 */
	private boolean isDetailViewed = false;

	/**
	 * These lists stay null until set. The getters return the stored reference, not a copy, so
	 * changes made through it reach this item.
	 */
	private List<ProductRelationItem> myProductRelationItemList;
	private List<RelationTypItem> myRelationTypeItemList;
	
	private List<AttributeItem> myAttributeItemList;
	
	/**
	 * Only one language record is held per item, even though the table keeps one row per product
	 * and language.
	 */
	private ProductItemLanguage myProductItemLanguage;
	
	public ProductItem(){}
	
	/**
	 * Short form for list rows. It leaves detailURL, productApp, articleNumber and companyLogoURL
	 * null. Saving such an item with upsertProductItem writes NULL into those columns, including
	 * over existing values.
	 */
	public ProductItem(
			int id,
			String articleNumberClean,
			String productLogoURL){
		this.setId(id);
		this.setArticleNumberClean(articleNumberClean);
		this.setProductLogoURL(productLogoURL);
	}
	
	/**
	 * constructor for ProductItem object
	 * @param id
	 * @param detailURL
	 * @param productApp
	 * @param articleNumber
	 * @param articleNumberClean
	 * @param companyLogoURL
	 * @param productLogoURL
	 * @param lastViewedTimestamp
	 */
	public ProductItem(
			int id,
			String detailURL,
			String productApp,
			String articleNumber,
			String articleNumberClean,
			String companyLogoURL,
			String productLogoURL,
			int lastViewedTimestamp){
		// Passes id, detailURL and productApp to ProductObject.
		super(
				id,
				detailURL,
				productApp);
		this.articleNumber = articleNumber;
		this.articleNumberClean = articleNumberClean;
		this.companyLogoURL = companyLogoURL;
		this.productLogoURL = productLogoURL;
		this.lastViewedTimestamp = lastViewedTimestamp;
	}
	
	/**
	 * @return the articleNumber
	 */
	public String getArticleNumber() {
		return articleNumber;
	}
	/**
	 * @param articleNumber the articleNumber to set
	 */
	public void setArticleNumber(String articleNumber) {
		this.articleNumber = articleNumber;
	}
	/**
	 * @return the articleNumberClean
	 */
	public String getArticleNumberClean() {
		return articleNumberClean;
	}
	/**
	 * @param articleNumberClean the articleNumberClean to set
	 */
	public void setArticleNumberClean(String articleNumberClean) {
		this.articleNumberClean = articleNumberClean;
	}
	/**
	 * @return the companyLogoURL
	 */
	public String getCompanyLogoURL() {
		return companyLogoURL;
	}
	/**
	 * @param companyLogoURL the companyLogoURL to set
	 */
	public void setCompanyLogoURL(String companyLogoURL) {
		this.companyLogoURL = companyLogoURL;
	}
	/**
	 * @return the productLogoURL
	 */
	public String getProductLogoURL() {
		return productLogoURL;
	}
	/**
	 * @param productLogoURL the productLogoURL to set
	 */
	public void setProductLogoURL(String productLogoURL) {
		this.productLogoURL = productLogoURL;
	}
	/**
	 * @return the mBitmap
	 */
	public Bitmap getmBitmap() {
		return mBitmap;
	}
	/**
	 * @param mBitmap the mBitmap to set
	 */
	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}
	/**
	 * @return the lastViewedTimestamp
	 */
	public int getLastViewedTimestamp() {
		return lastViewedTimestamp;
	}
	/**
	 * @param lastViewedTimestamp the lastViewedTimestamp to set
	 */
	public void setLastViewedTimestamp(int lastViewedTimestamp) {
		this.lastViewedTimestamp = lastViewedTimestamp;
	}
	/**
	 * @return the isDetailViewed
	 */
	public boolean isDetailViewed() {
		return isDetailViewed;
	}
	/**
	 * @param isDetailViewed the isDetailViewed to set
	 */
	public void setDetailViewed(boolean isDetailViewed) {
		this.isDetailViewed = isDetailViewed;
	}
		
	/**
	 * @return the myProductRelationItemList
	 */
	public List<ProductRelationItem> getMyProductRelationItemList() {
		return myProductRelationItemList;
	}

	/**
	 * @param myProductRelationItemList the myProductRelationItemList to set
	 */
	public void setMyProductRelationItemList(
			List<ProductRelationItem> myProductRelationItemList) {
		this.myProductRelationItemList = myProductRelationItemList;
	}

	/**
	 * @return the myRelationTypeItemList
	 */
	public List<RelationTypItem> getMyRelationTypeItemList() {
		return myRelationTypeItemList;
	}

	/**
	 * @param myRelationTypeItemList the myRelationTypeItemList to set
	 */
	public void setMyRelationTypeItemList(
			List<RelationTypItem> myRelationTypeItemList) {
		this.myRelationTypeItemList = myRelationTypeItemList;
	}

	/**
	 * @return the myAttributeItemList
	 */
	public List<AttributeItem> getMyAttributeItemList() {
		return myAttributeItemList;
	}

	/**
	 * @param myAttributeItemList the myAttributeItemList to set
	 */
	public void setMyAttributeItemList(List<AttributeItem> myAttributeItemList) {
		this.myAttributeItemList = myAttributeItemList;
	}

	/**
	 * @return the myProductItemLanguage
	 */
	public ProductItemLanguage getMyProductItemLanguage() {
		return myProductItemLanguage;
	}

	/**
	 * @param myProductItemLanguage the myProductItemLanguage to set
	 */
	public void setMyProductItemLanguage(ProductItemLanguage myProductItemLanguage) {
		this.myProductItemLanguage = myProductItemLanguage;
	}
}
