package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

/**
 * Name, keywords, HTML and short text of one product in one language. ignoreTimestamp marks a
 * detail load: upsert then writes regardless of timestamps, stamps the parse time and keeps the
 * stored short text.
 */
public class ProductItemLanguage extends ProductObjectLanguage {
	
	private int productItemID;
	private String htmlText;
	private String shortText;
	
	//helper for detail load
	private boolean ignoreTimestamp;
	
	public ProductItemLanguage(){}
	
	/**
	 * constructor for ProductItemLanguage
	 * @param productItemID
	 * @param language
	 * @param name
	 * @param keywords
	 * @param lastDetailsParseTime
	 * @param timestamp
	 * @param htmlText
	 * @param shortText
	 */
	public ProductItemLanguage(
			int productItemID,
			String language,
			String name,
			String keywords,
			int lastDetailsParseTime,
			int timestamp, 
			String htmlText, 
			String shortText){
		super(
				language,
				name,
				keywords,
				lastDetailsParseTime,
				timestamp);
		// productItemID is the _id of the owning ProductItem row.
		this.productItemID = productItemID;
		this.htmlText = htmlText;
		this.shortText = shortText;
	}
	
	/**
	 * @return the productItemID
	 */
	public int getProductItemID() {
		return productItemID;
	}
	/**
	 * @param productItemID the productItemID to set
	 */
	public void setProductItemID(int productItemID) {
		this.productItemID = productItemID;
	}
	/**
	 * @return the htmlText
	 */
	public String getHtmlText() {
		return htmlText;
	}
	/**
	 * @param htmlText the htmlText to set
	 */
	public void setHtmlText(String htmlText) {
		this.htmlText = htmlText;
	}
	/**
	 * @return the shortText
	 */
	public String getShortText() {
		return shortText;
	}

	/**
	 * @param shortText the shortText to set
	 */
	public void setShortText(String shortText) {
		this.shortText = shortText;
	}

	/**
	 * @return the ignoreTimestamp
	 */
	public boolean isIgnoreTimestamp() {
		return ignoreTimestamp;
	}

	/**
	 * @param ignoreTimestamp the ignoreTimestamp to set
	 */
	public void setIgnoreTimestamp(boolean ignoreTimestamp) {
		this.ignoreTimestamp = ignoreTimestamp;
	} 
}
