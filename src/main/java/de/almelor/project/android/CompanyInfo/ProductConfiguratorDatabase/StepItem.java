/*
 * Carries one product step between the database and the screens, either built whole from a row in
 * column order or built empty and filled through setters.
 */
package de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase;

/**
 * One step of a product. A formulaID of 0 means the step has no formula.
 */
public class StepItem {

	private int id;
	private int dataID;
	private int productID;
	private int formulaID;
	private String name;
	private int stepNumber;
	private String info;
	private String image;

	/**
	 * Leaves every int at 0 and every String null, so a default-built step reads as having no
	 * formula until setFormulaID runs.
	 */
	public StepItem() {
		super();
	}

	/**
	 * Arguments in the column order of StepItemDBHelper.kAllColumns.
	 */
	public StepItem(int id, int dataID, int productID, int formulaID,
			String name, int stepNumber, String info, String image) {
		super();
		// The constructor's parameter order matters: swapping two int arguments, such as dataID
		// and productID, compiles without error and stores the values in the wrong fields.
		this.id = id;
		this.dataID = dataID;
		this.productID = productID;
		this.formulaID = formulaID;
		this.name = name;
		this.stepNumber = stepNumber;
		this.info = info;
		this.image = image;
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

	/**
	 * Because 0 is the no-formula marker, a real formula can't be told apart from no formula if
	 * its id is 0.
	 */
	public int getFormulaID() {
		return formulaID;
	}

	public void setFormulaID(int formulaID) {
		this.formulaID = formulaID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStepNumber() {
		return stepNumber;
	}

	public void setStepNumber(int stepNumber) {
		this.stepNumber = stepNumber;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
