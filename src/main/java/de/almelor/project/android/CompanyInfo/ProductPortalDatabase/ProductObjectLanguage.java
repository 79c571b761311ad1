/*
 * Carries the per-language fields of a category or product. It is built either empty and filled
 * setter by setter, or whole through the five-argument constructor. The empty constructor leaves
 * both int timestamps at 0 and the strings null.
 */
package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

/**
 * Language part shared by categories and products: name and keywords in one language, with the
 * feed timestamp and the time of the last detail parse.
 */
public class ProductObjectLanguage {
	
	private String language;
	private String name;
	private String keywords;
	/**
	 * Kept apart from timestamp: one records the time of the feed, the other the last detail
	 * parse, and whichever is unset reads 0.
	 */
	private int lastDetailsParseTimestamp;
	private int timestamp;
	
	public ProductObjectLanguage(){}
	
	/**
	 * Argument order is language, name, keywords, then the parse time before the feed time;
	 * swapping the two ints compiles without error.
	 */
	public ProductObjectLanguage(
			String language,
			String name,
			String keywords,
			int lastDetailsParseTimestamp,
			int timestamp){
		this.language = language;
		this.name = name;
		this.keywords = keywords;
		this.lastDetailsParseTimestamp = lastDetailsParseTimestamp;
		this.timestamp = timestamp;
	}

	/**
	 * @return the language
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * @param language the language to set
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the keywords
	 */
	public String getKeywords() {
		return keywords;
	}

	/**
	 * @param keywords the keywords to set
	 */
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	/**
	 * @return the lastDetailsParseTimestamp
	 */
	public int getLastDetailsParseTimestamp() {
		return lastDetailsParseTimestamp;
	}

	/**
	 * @param lastDetailsParseTimestamp the lastDetailsParseTimestamp to set
	 */
	public void setLastDetailsParseTimestamp(int lastDetailsParseTimestamp) {
		this.lastDetailsParseTimestamp = lastDetailsParseTimestamp;
	}

	/**
	 * @return the timestamp
	 */
	public int getTimestamp() {
		return timestamp;
	}

	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}
}
