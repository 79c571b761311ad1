/*
 * Holds one configuration record as a plain mutable object: a data ID, a basic table name, a
 * show-step-price value kept as an int, and an int timestamp. ConfigItemDBHelper writes each of
 * these to its own column.
 */
package de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase;

public class ConfigItem
{
    private int dataID;
    private String basicTable;
    private int showStepPrice;
    private int timestamp;

    /**
     * Leaves every int at 0 and basicTable null, so upserting an unfilled item stores or matches a
     * row with dataID 0.
     */
    public ConfigItem(){

    }
    
    public ConfigItem(int dataID, String basicTable, int showStepPrice, int timestamp){
        this.dataID=dataID;
        this.basicTable=basicTable;
        this.showStepPrice=showStepPrice;
        this.timestamp=timestamp;
    }

    public String getBasicTable() {
        return basicTable;
    }

    public void setBasicTable(String basicTable) {
        this.basicTable = basicTable;
    }

    public int getDataID() {
        return dataID;
    }

    public void setDataID(int dataID) {
        this.dataID = dataID;
    }

    public int getShowStepPrice() {
        return showStepPrice;
    }

    public void setShowStepPrice(int showStepPrice) {
        this.showStepPrice = showStepPrice;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

}
