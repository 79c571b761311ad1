/*
 * Plain data holder for one configurator product row. The no-argument constructor is for filling
 * the row through setters, and the full constructor sets all fields at once. Nothing here checks,
 * converts or links the values; the two id fields are plain ints.
 */
package de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase;

/**
 * One product of the configurator. id and dataID together form its table key.
 */
public class ProductConfigItem {

	private int id;
	private int dataID;
	private String name;
	private int parentID;
	private String image;
	private String info1;
	private String info2;

	/**
	 * Leaves the ints at 0 and the strings null until they are set.
	 */
	public ProductConfigItem() {
		super();
	}

	/**
	 * Arguments in the column order of ProductConfigItemDBHelper.kAllColumns.
	 */
	public ProductConfigItem(int id, int dataID, String name, int parentID,
			String image, String info1, String info2) {
		// Arguments are stored as given, without checks, so null strings stay null and ints keep
		// any value, negative ones included.
		super();
		this.id = id;
		this.dataID = dataID;
		this.name = name;
		this.parentID = parentID;
		this.image = image;
		this.info1 = info1;
		this.info2 = info2;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getParentID() {
		return parentID;
	}

	public void setParentID(int parentID) {
		this.parentID = parentID;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getInfo1() {
		return info1;
	}

	public void setInfo1(String info1) {
		this.info1 = info1;
	}

	public String getInfo2() {
		return info2;
	}

	public void setInfo2(String info2) {
		this.info2 = info2;
	}
}
