/*
 * Plain data holder for one property row of a step. The full constructor takes the values in field
 * order, and the setters change them one at a time. No value is checked or converted here.
 */
package de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase;

/**
 * One property shown in a step. refValueID holds the feed's ref_values text as it came.
 */
public class PropertyItem {

	private int id;
	private int dataID;
	/**
	 * Kept as a String while the other ids are ints; nothing in this class splits or parses it.
	 */
	private String refValueID;
	private String name;
	/**
	 * A plain int code that this class gives no meaning to.
	 */
	private int action;
	private String unit;
	private String format;

	/**
	 * Leaves the ints at 0 and the strings null until they are set.
	 */
	public PropertyItem() {
		super();
	}

	public PropertyItem(int id, int dataID, String refValueID, String name,
			int action, String unit, String format) {
		super();
		this.id = id;
		this.dataID = dataID;
		this.refValueID = refValueID;
		this.name = name;
		this.action = action;
		this.unit = unit;
		this.format = format;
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

	public String getRefValueID() {
		return refValueID;
	}

	public void setRefValueID(String refValueID) {
		this.refValueID = refValueID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
}
