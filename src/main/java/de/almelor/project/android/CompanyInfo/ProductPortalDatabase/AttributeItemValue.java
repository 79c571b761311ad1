/*
 * Holds one product's value for one attribute as text, linking an attribute ID to a product ID.
 * AttributeItemValueDBHelper uses that pair as the row key.
 */
package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

public class AttributeItemValue {

    /**
     * Refers to AttributeItem's attribute ID, not its local _id. It carries no language, so one
     * value serves every language.
     */
    private int attributeItemID;
    private String attributeValue;
    private int productID;

    public AttributeItemValue(){};
    
    public AttributeItemValue(int attributeItemID, String attributeValue,
	    int productID) {
	super();
	this.attributeItemID = attributeItemID;
	this.attributeValue = attributeValue;
	this.productID = productID;
    }

    public int getAttributeItemID() {
        return attributeItemID;
    }

    public void setAttributeItemID(int attributeItemID) {
        this.attributeItemID = attributeItemID;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public int getProductID() {
        return productID;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }
}
