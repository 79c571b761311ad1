/*
 * Carries one relation type's name in one language, filled through setters after the empty
 * constructor.
 */
package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

/**
 * Name of a relation type in one language, a row of RelationType.
 */
public class RelationTypItem {

    /**
     * One relationTypeID appears once per language, so a relationTypeID together with a language
     * picks a single name.
     */
    private int relationTypeID;
    private String language;
    private String name;

    public RelationTypItem() {}

    public int getRelationTypeID() {
        return relationTypeID;
    }

    public void setRelationTypeID(int relationTypeID) {
        this.relationTypeID = relationTypeID;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
