/*
 * Holds one attribute definition in one language: its name, sort position, unit and value kind. It
 * can also carry one AttributeItemValue for a product, and AttributeItemDBHelper stores everything
 * except that value.
 */
package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

public class AttributeItem {

    private int attributeID;
    private String language;
    private String name;
    private int sortID;
    private String unit;
    /**
     * Stored by ordinal, so the constants must keep their order; reading 2 back gives
     * AttributeValueType_Integer.
     */
    public enum AttributeValueType {
	AttributeValueType_Unknown, AttributeValueType_String, AttributeValueType_Integer, AttributeValueType_Boolean
    }

    /**
     * Null after the empty constructor. upsertAttributeItem calls ordinal() on it, so it must be
     * set first.
     */
    private AttributeValueType valueType;
    /**
     * Never written by AttributeItemDBHelper; it only travels with the item.
     */
    private AttributeItemValue myAttributeItemValue;
    
    public AttributeItem(){};

    public AttributeItem(int attributeID, String language, String name,
	    int sortID, String unit, AttributeValueType valueType) {
	super();
	this.attributeID = attributeID;
	this.language = language;
	this.name = name;
	this.sortID = sortID;
	this.unit = unit;
	this.valueType = valueType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSortID() {
        return sortID;
    }

    public void setSortID(int sortID) {
        this.sortID = sortID;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public AttributeValueType getValueType() {
        return valueType;
    }

    public void setValueType(AttributeValueType valueType) {
        this.valueType = valueType;
    }
    /**
     * Maps a stored ordinal back to the enum. Any value outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setValueType(int valueType) {
        this.valueType = AttributeValueType.values()[valueType];
    }

    public int getAttributeID() {
	return attributeID;
    }

    public void setAttributeID(int attributeID) {
	this.attributeID = attributeID;
    }

    public String getLanguage() {
	return language;
    }

    public void setLanguage(String language) {
	this.language = language;
    }

    public AttributeItemValue getMyAttributeItemValue() {
        return myAttributeItemValue;
    }

    public void setMyAttributeItemValue(AttributeItemValue myAttributeItemValue) {
        this.myAttributeItemValue = myAttributeItemValue;
    }
}
