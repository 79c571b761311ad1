/*
 * Carries one selectable value between the database and the configurator, and toString lets
 * adapters show it directly. max and min are plain doubles and can't hold NULL, so an empty bound
 * is marked by its flag, not by a special number.
 */
package de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase;

/**
 * One value a property offers, with its price, operand and range. toString gives the name, which
 * is what list and spinner adapters show.
 */
public class ValueItem {

	private int id;
	private int dataID;
	private int propertyID;
	private String name;
	private double price;
	private double operand;
	private double max;
	private double min;
	private String image;
	private String refValues;
	/**
	 * Set for an empty max or min element; upsertValueItem then stores NULL.
	 */
	private boolean changeMaxToNull = false;
	private boolean changeMinToNull = false;

	/**
	 * Both null flags start false, so a bound is treated as a number unless a setter turns its
	 * flag on.
	 */
	public ValueItem() {
		super();
	}

	/**
	 * Leaves the null flags false, so a value built here keeps its max and min as numbers.
	 */
	public ValueItem(int id, int dataID, int propertyID, String name,
			double price, double operand, double max, double min,
			String image, String refValues) {
		super();
		this.id = id;
		this.dataID = dataID;
		this.propertyID = propertyID;
		this.name = name;
		this.price = price;
		this.operand = operand;
		this.max = max;
		this.min = min;
		this.image = image;
		this.refValues = refValues;
	}

	@Override
	public String toString() {
		// Only the name is shown, so two values with the same name can't be told apart in a list
		// or spinner.
		return name;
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

	public int getPropertyID() {
		return propertyID;
	}

	public void setPropertyID(int propertyID) {
		this.propertyID = propertyID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getOperand() {
		return operand;
	}

	public void setOperand(double operand) {
		this.operand = operand;
	}

	/**
	 * When isChangeMaxToNull is true, this number is left over and is not the bound that gets
	 * stored.
	 */
	public double getMax() {
		return max;
	}

	public void setMax(double max) {
		this.max = max;
	}

	public double getMin() {
		return min;
	}

	public void setMin(double min) {
		this.min = min;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getRefValues() {
		return refValues;
	}

	public void setRefValues(String refValues) {
		this.refValues = refValues;
	}

	public boolean isChangeMaxToNull() {
		return changeMaxToNull;
	}

	public void setChangeMaxToNull(boolean changeMaxToNull) {
		this.changeMaxToNull = changeMaxToNull;
	}

	/**
	 * The flags are set independently, so one bound can be emptied while the other keeps its
	 * number.
	 */
	public boolean isChangeMinToNull() {
		return changeMinToNull;
	}

	public void setChangeMinToNull(boolean changeMinToNull) {
		this.changeMinToNull = changeMinToNull;
	}
}
