/*
 * Holds one rule of the product configurator: its id, its dataID, the product and value it belongs
 * to, a numeric range, and two flags telling whether a new max or min should become null.
 */
package de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase;

public class RuleItem {

	private int id;
	private int dataID;
	private int productID;
	private int valueID;
	private double maxValue;
	private double minValue;
	/**
	 * Both flags start false, and neither constructor sets them, so only the two setters can turn
	 * them on.
	 */
	private boolean changeNewMaxToNull = false;
	private boolean changeNewMinToNull = false;
	
	/**
	 * Leaves every id and both bounds at 0 and both flags false until setters are called.
	 */
	public RuleItem() {
		super();
	}

	/**
	 * The maximum comes before the minimum in the parameter list. Nothing here checks that
	 * minValue is not greater than maxValue.
	 */
	public RuleItem(int id, int dataID, int productID, int valueID,
			double maxValue, double minValue) {
		super();
		this.id = id;
		this.dataID = dataID;
		this.productID = productID;
		this.valueID = valueID;
		this.maxValue = maxValue;
		this.minValue = minValue;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDataID() {
		return dataID;
	}

	public void setDataID(int dataID) {
		this.dataID = dataID;
	}

	public int getProductID() {
		return productID;
	}

	public void setProductID(int productID) {
		this.productID = productID;
	}

	public int getValueID() {
		return valueID;
	}

	public void setValueID(int valueID) {
		this.valueID = valueID;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public double getMinValue() {
		return minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}
	
	public boolean isChangeNewMaxToNull() {
		return changeNewMaxToNull;
	}

	public void setChangeNewMaxToNull(boolean changeNewMaxToNull) {
		this.changeNewMaxToNull = changeNewMaxToNull;
	}

	public boolean isChangeNewMinToNull() {
		return changeNewMinToNull;
	}

	public void setChangeNewMinToNull(boolean changeNewMinToNull) {
		this.changeNewMinToNull = changeNewMinToNull;
	}
}
