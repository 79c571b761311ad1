package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

/**
 * Text for one category in one language. The pair categoryItemID and language identifies its row
 * in CategoryItemLanguage.
 */
public class CategoryItemLanguage extends ProductObjectLanguage{
	
	private int categoryItemID;
		
	private String description;
	/**
	 * Read back per language through kSELECT_ARTICLECOUNT_FOR_ID.
	 */
	private int articleCount;
	
	public CategoryItemLanguage(){
		
	}
	
	/**
	 * The argument order differs from the superclass: the category ID comes first, and description
	 * and articleCount come last.
	 */
	public CategoryItemLanguage (final int categoryItemID, final String language, final String name, final String keywords, final int lastDetailsParseTimestamp, final int timestamp, final String description, final int articleCount){
		super(language, name, keywords, lastDetailsParseTimestamp, timestamp);
		this.categoryItemID = categoryItemID;
		this.description = description;
		this.articleCount = articleCount;		
	}

	/**
	 * @return the categoryItemID
	 */
	public int getCategoryItemID() {
		return categoryItemID;
	}

	/**
	 * @param categoryItemID the categoryItemID to set
	 */
	public void setCategoryItemID(int categoryItemID) {
		this.categoryItemID = categoryItemID;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the articleCount
	 */
	public int getArticleCount() {
		return articleCount;
	}

	/**
	 * @param articleCount the articleCount to set
	 */
	public void setArticleCount(int articleCount) {
		this.articleCount = articleCount;
	}
	
	
	

}
