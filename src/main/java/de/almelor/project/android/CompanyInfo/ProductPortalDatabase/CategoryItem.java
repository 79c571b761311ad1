package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

import java.util.List;

/**
 * Data object for category item
 *
 */
public class CategoryItem extends ProductObject{

	/**
	 * ID of the parent category. The table stores it in parentID, which references another row's
	 * _id in the same table, so categories form a tree.
	 */
	private int	parentID;
	
	/**
	 * Neither constructor sets these lists or the language object, so they stay null until their
	 * setters are called.
	 */
	private List<ProductItem> myProductItemList;
	private List<ProductItemLanguage> myProductItemLanguageList;
	
	private CategoryItemLanguage myCategoryItemLanguage;
	
	public CategoryItem(){
		
	}
	
	/**
	 * id, detailURL and productApp are passed on to ProductObject. Only parentID is kept in this
	 * class.
	 */
	public CategoryItem(final int id, final String detailURL, final int parentID, final String productApp){
		super(id, detailURL, productApp);
		
		this.parentID = parentID;
	}

	/**
	 * @return the parentID
	 */
	public int getParentID() {
		return parentID;
	}

	/**
	 * @param parentID the parentID to set
	 */
	public void setParentID(int parentID) {
		this.parentID = parentID;
	}

	/**
	 * @return the myProductItemList
	 */
	public List<ProductItem> getMyProductItemList() {
		return myProductItemList;
	}

	/**
	 * @param myProductItemList the myProductItemList to set
	 */
	public void setMyProductItemList(List<ProductItem> myProductItemList) {
		this.myProductItemList = myProductItemList;
	}

	/**
	 * @return the myProductItemLanguageList
	 */
	public List<ProductItemLanguage> getMyProductItemLanguageList() {
		return myProductItemLanguageList;
	}

	/**
	 * @param myProductItemLanguageList the myProductItemLanguageList to set
	 */
	public void setMyProductItemLanguageList(
			List<ProductItemLanguage> myProductItemLanguageList) {
		this.myProductItemLanguageList = myProductItemLanguageList;
	}

	/**
	 * @return the myCategoryItemLanguage
	 */
	public CategoryItemLanguage getMyCategoryItemLanguage() {
		return myCategoryItemLanguage;
	}

	/**
	 * @param myCategoryItemLanguage the myCategoryItemLanguage to set
	 */
	public void setMyCategoryItemLanguage(
			CategoryItemLanguage myCategoryItemLanguage) {
		this.myCategoryItemLanguage = myCategoryItemLanguage;
	}
	
	
	
	
}
