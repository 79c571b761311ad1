/*
 * Mutable value object for one formula row; FormulaItemDBHelper writes its three fields on upsert
 * and finds rows by id plus dataID when updating or deleting.
 */
package de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase;

public class FormulaItem {
    private int id;
    private int dataID;
    /**
     * Goes to a NOT NULL column, so set it before upserting.
     */
    private String formula;

    public FormulaItem(){}

    public FormulaItem(int id, int dataID, String formula) {
        this.id = id;
        this.dataID = dataID;
        this.formula = formula;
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

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }
}
