/*
 * Holds one product relation: the product, the relation type and the related product.
 * upsertProductRelation reads these values to build and match a ProductRelation row.
 */
package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

public class ProductRelationItem {
    private int productID;
    private int relationTypeID;
    private int relationProductID;


    public ProductRelationItem(){}

    /**
     * The parameters come in the order product, type, related product, which differs from the
     * table's column order, so callers must not swap the last two.
     */
    public ProductRelationItem(final int iproductID, final int irelationTypeID, final int irelationProductID) {
        productID = iproductID;
        relationTypeID = irelationTypeID;
        relationProductID = irelationProductID;
    }


    public int getProductID() {
        return productID;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }

    public int getRelationTypeID() {
        return relationTypeID;
    }

    public void setRelationTypeID(int relationTypeID) {
        this.relationTypeID = relationTypeID;
    }

    public int getRelationProductID() {
        return relationProductID;
    }

    public void setRelationProductID(int relationProductID) {
        this.relationProductID = relationProductID;
    }
}
