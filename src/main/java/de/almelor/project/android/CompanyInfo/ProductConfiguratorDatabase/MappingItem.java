/*
 * Mutable value object pairing a propertyID with a stepID under a dataID; MappingItemDBHelper
 * writes these three fields and looks rows up by the full triple, leaving the _id column to
 * autoincrement.
 */
package de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase;

public class MappingItem {
    /**
     * Stored in the dataID column.
     */
    private int data_id;
    private int propertyID;
    private int stepID;

    public MappingItem(){}

    public MappingItem(int data_id, int propertyID, int stepID) {
        this.data_id = data_id;
        this.propertyID = propertyID;
        this.stepID = stepID;
    }

    public int getData_id() {
        return data_id;
    }

    public void setData_id(int data_id) {
        this.data_id = data_id;
    }

    public int getPropertyID() {
        return propertyID;
    }

    public void setPropertyID(int propertyID) {
        this.propertyID = propertyID;
    }

    public int getStepID() {
        return stepID;
    }

    public void setStepID(int stepID) {
        this.stepID = stepID;
    }
}
