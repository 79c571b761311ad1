/*
 * Plain container for the text fields of one business card. Every field starts null and is set one
 * at a time through the setters.
 */
package de.almelor.project.android.CompanyInfo.OCR;

/**
 * The fields read from a business card by the OCR server.
 */
public class OCRItem {

	/**
	 * The field names start with an upper-case letter, unlike the property names the getters
	 * imply. Anything that maps values by field name sees Phone, not phone.
	 */
	private String Phone;
	private String Fax;
	private String Email;
	private String Address;
	private String Name;
	private String Company;
	private String Job;

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getFax() {
		return Fax;
	}

	public void setFax(String fax) {
		Fax = fax;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getCompany() {
		return Company;
	}

	public void setCompany(String company) {
		Company = company;
	}

	public String getJob() {
		return Job;
	}

	public void setJob(String job) {
		Job = job;
	}
}
