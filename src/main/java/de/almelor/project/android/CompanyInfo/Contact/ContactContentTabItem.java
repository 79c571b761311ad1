/*
 * Pairs a tab title with a list of form fields.
 */
package de.almelor.project.android.CompanyInfo.Contact;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class ContactContentTabItem implements Serializable {

    	private static final long serialVersionUID = 1L;

	    private String title;
	    private List<ContactContent> myContactContent;
	    
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}

		public List<ContactContent> getMyContactContent() {
			return myContactContent;
		}
		public void setMyContactContent(List<ContactContent> myContactContent) {
			this.myContactContent = myContactContent;
		}

		/**
		 * Writes only the field list, not the title. readObject reads that one list back, so the
		 * two methods must change together.
		 */
		public void writeObject(ObjectOutputStream out) throws IOException {
			out.writeObject(myContactContent);
	    }
	    
		@SuppressWarnings("unchecked")
		public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			myContactContent = (List<ContactContent>) in.readObject();
	    }
	    
}
