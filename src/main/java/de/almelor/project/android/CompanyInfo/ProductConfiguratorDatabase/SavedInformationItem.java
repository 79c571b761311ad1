/*
 * Holds one saved selection in the configurator: for a saved product it records which property and
 * value were chosen, at which step, with the shown value text and its price.
 */
package de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase;

public class SavedInformationItem {

	private int dataID;
	private int savedProductID;
	private int propertyID;
	private int valueID;
	private String selectedValue;
	private double selectedPrice;
	/**
	 * SavedInformationItemDBHelper stores this field in the stepID column, so it must hold a
	 * StepItem _id.
	 */
	private int step;
	
	/**
	 * Leaves selectedValue null. The selectedValue column is NOT NULL, so it has to be set before
	 * the item is passed to upsertSavedInformationItem.
	 */
	public SavedInformationItem() {
		super();
	}

	public SavedInformationItem(int dataID, int savedProductID, int propertyID,
			int valueID, String selectedValue, double selectedPrice, int step) {
		super();
		this.dataID = dataID;
		this.savedProductID = savedProductID;
		this.propertyID = propertyID;
		this.valueID = valueID;
		this.selectedValue = selectedValue;
		this.selectedPrice = selectedPrice;
		this.step = step;
	}
	
	public int getDataID() {
		return dataID;
	}

	public void setDataID(int dataID) {
		this.dataID = dataID;
	}

	public int getSavedProductID() {
		return savedProductID;
	}

	public void setSavedProductID(int savedProductID) {
		this.savedProductID = savedProductID;
	}

	public int getPropertyID() {
		return propertyID;
	}

	public void setPropertyID(int propertyID) {
		this.propertyID = propertyID;
	}

	public int getValueID() {
		return valueID;
	}

	public void setValueID(int valueID) {
		this.valueID = valueID;
	}

	public String getSelectedValue() {
		return selectedValue;
	}

	public void setSelectedValue(String selectedValue) {
		this.selectedValue = selectedValue;
	}

	public double getSelectedPrice() {
		return selectedPrice;
	}

	public void setSelectedPrice(double selectedPrice) {
		this.selectedPrice = selectedPrice;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}
}
