package de.almelor.lib.android.AlmeLor.PACodeReader;

/**
 * A {@link PACodeReaderMessageItem} to store a message to {@link String}. It
 * will also be parsed automatically from {@link String}.
 */
public class PACodeReaderMessageItem {
	private String to;
	private String subject;
	private String text;
	
	/**
	 * Instantiates a new {@link PACodeReaderMessageItem} without any address and
	 * message data.
	 */
	public PACodeReaderMessageItem(){}
	
	/**
	 * Instantiates a new {@link PACodeReaderMessageItem} with all address and
	 * message data.
	 */
	public PACodeReaderMessageItem(String to, String subject, String text){
		this.to = to;
		this.subject = subject;
		this.text = text;
	}
	
	/**
	 * Gets the receivers send-to address.
	 * 
	 * @return a {@link String}, can be null
	 */
	public String getTo(){
		return to;
	}
	
	/**
	 * Gets the message subject.
	 * 
	 * @return a {@link String}, can be null
	 */
	public String getSubject(){
		return subject;
	}
	
	/**
	 * Gets the message text of this dataset.
	 * 
	 * @return a {@link String}, can be null
	 */
	public String getText(){
		return text;
	}
	
	
	/**
	 * Creates an message item from the given {@link String}.
	 * 
	 * @param data
	 *            a {@link String} with data representing an message
	 */
	public void createMessageItem(String data) {
		boolean urlFound = false;
		// Null or empty data leaves all fields as they were. Unknown keys are ignored, and a
		// repeated key overwrites the earlier value.
		if (data != null && !data.equalsIgnoreCase("")) {
			String[] myMessageItemArray = data.replace("MATMSG:", "").split(";");
			for (String myData : myMessageItemArray) {
				// The colon of a URL scheme would be taken as the key-value separator by
				// split(":"), so it is removed here and put back once the value is extracted.
				if(myData.indexOf("http://") > 0 || myData.indexOf("https://") > 0){
					urlFound = true;
					myData = myData.replace("http://", "http//").replace("https://", "https//");
				}
				
				String[] myDataArray = myData.split(":", 2);
				if (myDataArray != null && myDataArray.length > 1) {
					String myDetailsKey = myDataArray[0];
					String myDetailsData = myDataArray[1];
					myDetailsKey = myDetailsKey.replace("\\r?\\n", "");
					if(urlFound){
						myDetailsData = myDetailsData.replace("http//", "http://").replace("https//", "https://");
					}
					// Keys are trimmed and compared case-insensitively, so " to" and "TO" both set
					// the recipient.
					myDetailsKey = myDetailsKey.trim();

					if (myDetailsKey.equalsIgnoreCase("TO")) {
						to = myDetailsData;
					} else if (myDetailsKey.equalsIgnoreCase("SUB")) {
						subject = myDetailsData;
					} else if (myDetailsKey.equalsIgnoreCase("BODY")) {
						text = myDetailsData;
					}
				}
			}
		}
	}
}
