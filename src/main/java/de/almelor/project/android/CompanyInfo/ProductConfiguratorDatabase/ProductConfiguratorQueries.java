/*
 * Holds SQLite statements for a product configurator as constant strings. Some statements save,
 * copy, rename and delete named saved products and the values chosen in them. Others work out,
 * from the values already saved, which properties and values a step may show and what maximum and
 * minimum apply. Each statement uses positional ? placeholders that the caller must bind in
 * exactly the order they appear in the text. Three static builders add one placeholder per ID to
 * an IN list, so the caller binds those IDs where the list sits among the other arguments; the
 * class keeps no state.
 */
package de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase;

@SuppressWarnings("JavaDoc")
public class ProductConfiguratorQueries {

    /**
     * Binds four arguments in order: dataID, lastStepID, productID and name. With OR REPLACE, a
     * row that breaks a uniqueness constraint on SavedProductItem makes SQLite drop the old row
     * and insert this one rather than fail.
     */
    public static final String insertSavedProducts = "INSERT OR REPLACE INTO SavedProductItem"
            + " ( dataID, lastStepID, "
            + "productID, name )"
            + " VALUES ( ?, ?, ?, ?);";

    /**
     * Copies every SavedInformation row of one saved product into a new set of rows that keep
     * dataID, property, value, step, selected value and price. Only savedProductID changes, and it
     * comes from the first placeholder. The remaining four placeholders are dataID, then name,
     * dataID and productID to find the source product. If several products match, the scalar
     * subquery takes its first row. If none match, it yields NULL, the equality never holds and
     * nothing is copied.
     */
    public static final String copyValues = "INSERT INTO SavedInformation ( "
            + "dataID, savedProductID, "
            + "propertyID, valueID, "
            + "stepID, "
            + "selectedValue, "
            + "selectedPrice"
            + " ) "
            + "SELECT SavedInformation.dataID"
            + ",  ?, "
            + "SavedInformation.propertyID, "
            + "SavedInformation.valueID, "
            + "SavedInformation.stepID, "
            + "SavedInformation.selectedValue, "
            + "SavedInformation.selectedPrice"
            + " FROM SavedInformation"
            + " WHERE SavedInformation.dataID"
            + " = ? "
            + " AND SavedInformation.savedProductID = "
            + " ("
            + " SELECT SavedProductItem._id"
            + " FROM SavedProductItem"
            + " WHERE SavedProductItem.name"
            + " = ? "
            + " AND SavedProductItem.dataID"
            + " = ? "
            + " AND SavedProductItem.productID"
            + " = ? "
            + " );";

    /**
     * Binds name then dataID. An empty cursor means no saved product with that name exists for the
     * data set; otherwise each matching _id is returned.
     */
    public static final String checkForName = "SELECT "
            + "SavedProductItem._id"
            + " FROM SavedProductItem"
            + " WHERE SavedProductItem.name"
            + " = ? "
            + " AND SavedProductItem.dataID"
            + " = ? ";

    /**
     * Binds savedProductID then dataID. Rows are matched by the product's _id, not its name, so
     * the caller needs that _id before the product row itself is deleted by name, because
     * afterwards the name no longer leads to it.
     */
    public static final String deleteFromSavedInformation = "DELETE "
            + " FROM SavedInformation"
            + " WHERE SavedInformation.savedProductID"
            + " = ? "
            + " AND SavedInformation.dataID"
            + " = ? ";

    /**
     * Binds name then dataID and removes only the SavedProductItem rows. The SavedInformation rows
     * that point at them stay unless they are deleted separately.
     */
    public static final String deleteFromSavedProduct = "DELETE "
            + " FROM SavedProductItem"
            + " WHERE SavedProductItem.name"
            + " = ? "
            + " AND SavedProductItem.dataID"
            + " = ? ";

    /**
     * Binds the new name first and the product's _id second, which is the reverse of the
     * name-then-ID order most other statements here use.
     */
    public static final String renameSavedProduct = "UPDATE SavedProductItem"
            + " SET name = ? "
            + " WHERE _id"
            + " = ? ";


    /**
     * Takes no arguments. It returns the dataID of the rows with the newest timestamp, and
     * DISTINCT collapses rows that share it. On an empty table MAX gives NULL, nothing equals
     * NULL, and the cursor is empty.
     */
    public static final String getDataID = "SELECT DISTINCT "
            + "PCConfigItem.dataID"
            + " FROM PCConfigItem"
            + " WHERE PCConfigItem.timestamp"
            + " = "
            + " ( "
            + "SELECT MAX(" + "PCConfigItem.timestamp"
            + ") FROM PCConfigItem"
            + ") ";

    /**
     * Binds dataID and returns basicTable, showStepPrice and timestamp, in that column order, for
     * each configuration row of that data set.
     */
    public static final String getConfigurationForDataID = "SELECT "
            + "PCConfigItem.basicTable, "
            + "PCConfigItem.showStepPrice, "
            + "PCConfigItem.timestamp"
            + " FROM PCConfigItem"
            + " WHERE PCConfigItem.dataID"
            + " = ? ";

    /**
     * Binds dataID and a name to leave out. The result has two columns that are both called name,
     * the saved product's name at index 4 and the product's name at index 5, so they must be read
     * by position. Because of the inner join with ProductConfigItem, a saved product whose
     * productID has no matching row is not listed.
     */
    public static final String loadConfigurations = "SELECT\t"
            + "SavedProductItem._id, "
            + "SavedProductItem.dataID, "
            + "SavedProductItem.lastStepID, "
            + "SavedProductItem.productID, "
            + "SavedProductItem.name, "
            + "ProductConfigItem.name, "
            + "ProductConfigItem.image"
            + " FROM SavedProductItem, ProductConfigItem"
            + " WHERE SavedProductItem.dataID"
            + " = ? "
            + " AND SavedProductItem.productID"
            + " = ProductConfigItem._id"
            + " AND SavedProductItem.name"
            + " != ?";

    /**
     * Binds dataID, productID, savedProductID and dataID again. It returns only the steps of the
     * product that hold at least one saved value, in stepNumber order.
     */
    public static final String getSteps = "SELECT "
            + "StepItem._id"
            + " FROM StepItem"
            + " WHERE StepItem.dataID"
            + " = ? "
            + " AND StepItem.productID"
            + " = ? "
            + " AND StepItem._id"
            + " IN "
            + "(SELECT DISTINCT "
            + "SavedInformation.stepID"
            + " FROM SavedInformation"
            + " WHERE SavedInformation.savedProductID"
            + " = ? "
            + " AND SavedInformation.dataID"
            + " = ? "
            + " ) "
            + " ORDER BY StepItem.stepNumber";

    /**
     * Binds, in order, stepID, a saved product name, one value ID, the name again and the value ID
     * again. Each IN (?) holds exactly one placeholder. A property mapped to the step is returned
     * when a rule triggered by a saved value or by the given value enables it, minus the
     * properties such rules disable outright. A rule disables a property outright only when
     * disabledValueID, newMax and newMin are all NULL.
     */
    public static final String fromStepsToProductsPositive = "SELECT "
            + "PropertyItem._id, "
            + "PropertyItem.name"
            + ",PropertyItem.action"
            + " FROM MappingItem, StepItem, PropertyItem"
            + " WHERE MappingItem.stepID"
            + " = StepItem._id"
            + " AND StepItem._id"
            + " = ?"
            + " AND MappingItem.propertyID"
            + " = "
            + "PropertyItem._id"
            + " AND PropertyItem._id"
            + " IN ("
            + " SELECT * FROM ("
            + " SELECT "
            + "EnabledRuleItem.enabledPropertyID"
            + " FROM SavedProductItem, SavedInformation, EnabledRuleItem"
            + " WHERE SavedProductItem.name = ?"
            + " AND SavedProductItem._id = SavedInformation.savedProductID"
            + " AND SavedInformation.valueID = EnabledRuleItem.valueID"
            + " UNION"
            + " SELECT EnabledRuleItem.enabledPropertyID"
            + " FROM EnabledRuleItem"
            + " WHERE EnabledRuleItem.valueID IN (?)"
            + " )"
            + " EXCEPT"
            + " SELECT * FROM ("
            + " SELECT "
            + "DisabledRuleItem.disabledPropertyID"
            + " FROM SavedProductItem, SavedInformation, DisabledRuleItem"
            + " WHERE SavedProductItem.name = ?"
            + " AND SavedProductItem._id = SavedInformation.savedProductID"
            + " AND SavedInformation.valueID = DisabledRuleItem.valueID"
            + " AND DisabledRuleItem.disabledValueID IS NULL"
            + " AND DisabledRuleItem.newMax IS NULL"
            + " AND DisabledRuleItem.newMin IS NULL"
            + " UNION"
            + " SELECT DisabledRuleItem.disabledPropertyID"
            + " FROM DisabledRuleItem"
            + " WHERE DisabledRuleItem.valueID IN (?)"
            + " AND DisabledRuleItem.disabledValueID IS NULL"
            + " AND DisabledRuleItem.newMax IS NULL"
            + " AND DisabledRuleItem.newMin IS NULL"
            + " )"
            + " )"
            + " ORDER BY StepItem.stepNumber"
            + ";";

    /**
     * Binds name, dataID, dataID, propertyID and valueID. It returns the selectedValue stored for
     * that property and value in the named saved product, or no row if nothing was saved.
     */
    public static final String getValueForManualSelection = "SELECT "
            + "SavedInformation.selectedValue"
            + " FROM SavedProductItem, SavedInformation"
            + " WHERE SavedProductItem.name"
            + " = ? AND SavedProductItem.dataID"
            + " = ? "
            + " AND\tSavedProductItem._id"
            + " = SavedInformation.savedProductID"
            + " AND SavedInformation.dataID"
            + " = ? "
            + " AND\tSavedInformation.propertyID"
            + " = ?"
            + " AND SavedInformation.valueID"
            + " = ?";

    /**
     * Binds fourteen arguments. The first four feed the CASE: name, dataID, productID and
     * propertyID. Next come propertyID and dataID for the ValueItem filter. Then name, dataID,
     * enabledPropertyID and productID for the enabled part, and name, dataID, disabledPropertyID
     * and productID for the disabled part. The state column, at index 9, is 'selected' when a
     * saved value of that property uses the value, and NULL otherwise because the CASE has no
     * ELSE. A value is left out when an enabled rule triggered by a saved value names it, unless a
     * disabled rule triggered the same way also names it.
     */
    public static final String getAllowedValuesPositive = "SELECT"
            + " ValueItem._id"
            + ", ValueItem.dataID"
            + ", ValueItem.propertyID"
            + ", ValueItem.name"
            + ", ValueItem.price"
            + ", ValueItem.operand"
            + ", ValueItem.max"
            + ", ValueItem.min"
            + ", ValueItem.image"
            + ", "
            + " CASE WHEN ValueItem._id"
            + " IN"
            + " ( SELECT SavedInformation.valueID"
            + " FROM SavedProductItem, SavedInformation"
            + " WHERE SavedProductItem.name"
            + " = ? "
            + " AND SavedProductItem.dataID"
            + " = ? "
            + " AND SavedProductItem.productID"
            + " = ? "
            + " AND SavedProductItem._id"
            + " = SavedInformation.savedProductID"
            + " AND SavedInformation.propertyID"
            + " = ? "
            + " AND SavedInformation.dataID"
            + " = SavedProductItem.dataID"
            + ")"
            + " THEN 'selected' "
            + "END as 'state'"
            + " FROM ValueItem"
            + " WHERE ValueItem.propertyID"
            + " = ?"
            + " AND ValueItem.dataID"
            + " = ? "
            + " AND ValueItem._id"
            + " NOT IN"
            + " ( SELECT EnabledRuleItem.enabledValueID"
            + " FROM SavedProductItem, SavedInformation, EnabledRuleItem"
            + " WHERE SavedProductItem.name"
            + " = ? AND SavedProductItem.dataID"
            + " = ? "
            + " AND SavedProductItem._id"
            + " = SavedInformation.savedProductID"
            + " AND SavedInformation.dataID"
            + " = SavedProductItem.dataID"
            + " AND SavedInformation.valueID"
            + " = EnabledRuleItem.valueID"
            + " AND EnabledRuleItem.enabledPropertyID"
            + " = ? "
            + " AND EnabledRuleItem.productID"
            + " = ? "
            + " AND EnabledRuleItem.dataID"
            + " = SavedInformation.dataID"
            + " EXCEPT "
            + " SELECT DisabledRuleItem.disabledValueID"
            + " FROM SavedProductItem, SavedInformation, DisabledRuleItem"
            + " WHERE SavedProductItem.name"
            + " = ?"
            + " AND SavedProductItem.dataID"
            + " = ? "
            + " AND SavedProductItem._id"
            + " = SavedInformation.savedProductID"
            + " AND SavedProductItem.dataID"
            + " = SavedInformation.dataID"
            + " AND SavedInformation.valueID"
            + " = DisabledRuleItem.valueID"
            + " AND DisabledRuleItem.disabledPropertyID"
            + " = ? "
            + " AND DisabledRuleItem.productID"
            + " = ? "
            + " AND DisabledRuleItem.dataID"
            + " = SavedProductItem.dataID"
            + " );";

    /**
     * Also binds fourteen arguments, but in a different order. First name, dataID, productID and
     * propertyID for the CASE, then propertyID and dataID. After that come name, dataID, productID
     * and disabledPropertyID for the disabled part, and name, dataID, productID and
     * enabledPropertyID for the enabled part. The extra refValues column moves state to index 10.
     * A value is left out when a disabled rule with no newMax or newMin names it, unless an
     * enabled rule with no newMax or newMin names it as well.
     */
    public static final String getAllowedValuesNegative = "SELECT"
            + " ValueItem._id"
            + ", ValueItem.dataID"
            + ", ValueItem.propertyID"
            + ", ValueItem.name"
            + ", ValueItem.price"
            + ", ValueItem.operand"
            + ", ValueItem.max"
            + ", ValueItem.min"
            + ", ValueItem.image"
            + ", ValueItem.refValues"
            + ", "
            + " CASE WHEN ValueItem._id"
            + " IN"
            + " ( SELECT SavedInformation.valueID"
            + " FROM SavedProductItem, SavedInformation"
            + " WHERE SavedProductItem.name"
            + " = ? "
            + " AND SavedProductItem.dataID"
            + " = ? "
            + " AND SavedProductItem.productID"
            + " = ? "
            + " AND SavedProductItem._id"
            + " = SavedInformation.savedProductID"
            + " AND SavedInformation.dataID"
            + " = SavedProductItem.dataID"
            + " AND SavedInformation.propertyID"
            + " = ?"
            + " )"
            + " THEN 'selected' "
            + "END as 'state'"
            + " FROM ValueItem"
            + " WHERE ValueItem.propertyID"
            + " = ?"
            + " AND ValueItem.dataID"
            + " = ? "
            + " AND ValueItem._id"
            + " NOT IN"
            + " ( SELECT DisabledRuleItem.disabledValueID"
            + " FROM SavedProductItem, SavedInformation, DisabledRuleItem"
            + " WHERE SavedProductItem.name"
            + " = ?"
            + " AND SavedProductItem.dataID"
            + " = ? "
            + " AND SavedProductItem.productID"
            + " = ? "
            + " AND SavedProductItem._id"
            + " = SavedInformation.savedProductID"
            + " AND SavedInformation.dataID"
            + " = SavedProductItem.dataID"
            + " AND SavedInformation.valueID"
            + " = DisabledRuleItem.valueID"
            + " AND DisabledRuleItem.disabledPropertyID"
            + " = ? "
            + " AND DisabledRuleItem.dataID"
            + " = SavedInformation.dataID"
            + " AND DisabledRuleItem.productID"
            + " = SavedProductItem.productID"
            + " AND DisabledRuleItem.newMax"
            + " IS NULL "
            + " AND DisabledRuleItem.newMin"
            + " IS NULL "
            + " EXCEPT"
            + " SELECT EnabledRuleItem.enabledValueID"
            + " FROM SavedProductItem, SavedInformation, EnabledRuleItem"
            + " WHERE SavedProductItem.name"
            + " = ?"
            + " AND SavedProductItem.dataID"
            + " = ? "
            + " AND SavedProductItem.productID"
            + " = ? "
            + " AND SavedProductItem._id"
            + " = SavedInformation.savedProductID"
            + " AND SavedInformation.dataID"
            + " = SavedProductItem.dataID"
            + " AND SavedInformation.valueID"
            + " = EnabledRuleItem.valueID"
            + " AND EnabledRuleItem.enabledPropertyID"
            + " = ?"
            + " AND EnabledRuleItem.productID"
            + " = SavedProductItem.productID"
            + " AND EnabledRuleItem.dataID"
            + " = SavedInformation.dataID"
            + " AND EnabledRuleItem.newMax"
            + " IS NULL "
            + " AND EnabledRuleItem.newMin"
            + " IS NULL "
            + " );";

    /**
     * Binds name, dataID and productID. It lists each saved property name with its selectedValue,
     * propertyID, selectedPrice and stepID, sorted by stepNumber and then propertyID. A saved row
     * whose step or property has no matching row in StepItem or PropertyItem for the same dataID
     * is dropped by the inner joins.
     */
    public static final String getSummary = "SELECT "
            + "PropertyItem.name, "
            + "SavedInformation.selectedValue, "
            + "SavedInformation.propertyID, "
            + "SavedInformation.selectedPrice"
            + ", SavedInformation.stepID"
            + " FROM SavedProductItem, SavedInformation"
            + ", StepItem, PropertyItem"
            + " WHERE SavedProductItem.name = ?"
            + " AND SavedProductItem.dataID = ? "
            + " AND SavedProductItem.productID = ? "
            + " AND"
            + "\tSavedProductItem._id = SavedInformation.savedProductID"
            + " AND SavedInformation.dataID = SavedProductItem.dataID"
            + " AND"
            + "\tSavedInformation.stepID = StepItem._id"
            + " AND StepItem.dataID = SavedInformation.dataID"
            + " AND StepItem.productID = SavedProductItem.productID"
            + " AND SavedInformation.propertyID = PropertyItem._id"
            + " AND PropertyItem.dataID = SavedInformation.dataID"
            + " ORDER BY StepItem.stepNumber ,SavedInformation.propertyID";


    /**
     * Binds dataID then stepID. It returns the formula text that the step points to through
     * StepItem.formulaID, or no row if the step has none.
     */
    public static final String getFormula = "SELECT "
            + "FormulaItem.formula"
            + " FROM FormulaItem, StepItem"
            + " WHERE FormulaItem.dataID = ? "
            + " AND FormulaItem._id = StepItem.formulaID"
            + " AND StepItem.dataID = FormulaItem.dataID"
            + " AND StepItem._id = ? ";

    /**
     * Binds name then dataID. It uses the same lookup as checkForName, so either statement returns
     * a saved product's _id.
     */
    public static final String getSavedProductsID = "SELECT "
            + "SavedProductItem._id"
            + " FROM SavedProductItem"
            + " WHERE SavedProductItem.name = ? "
            + " AND SavedProductItem.dataID = ? ";

    /**
     * Binds ten arguments in two groups of five, first for the maximum and then for the minimum:
     * name, propertyID, name, propertyID, propertyID. COALESCE takes the first value that is not
     * NULL, trying the disabled-rule limit, then the enabled-rule limit, then the property's own
     * ValueItem limit. For example, with no matching rule and ValueItem.max at 10, max_value is
     * 10. Each scalar subquery gives its first row or NULL, so a single row is always returned.
     */
    public static final String getMaxAndMinPositive = "SELECT max_value, min_value "
            + " FROM ("
            + " ("
            + " SELECT COALESCE ("
            + " ("
            + " SELECT "
            + "DisabledRuleItem.newMax"
            + " FROM SavedProductItem, SavedInformation, DisabledRuleItem"
            + " WHERE SavedProductItem.name = ?"
            + " AND SavedProductItem._id = SavedInformation.savedProductID"
            + " AND SavedInformation.valueID = DisabledRuleItem.valueID"
            + " AND DisabledRuleItem.disabledPropertyID = ?"
            + " ),"
            + " ("
            + " SELECT "
            + "EnabledRuleItem.newMax"
            + " FROM SavedProductItem, SavedInformation, EnabledRuleItem"
            + " WHERE SavedProductItem.name = ?"
            + " AND SavedProductItem._id = SavedInformation.savedProductID"
            + " AND SavedInformation.valueID = EnabledRuleItem.valueID"
            + " AND EnabledRuleItem.enabledPropertyID = ?"
            + " ),"
            + " ("
            + " SELECT "
            + "ValueItem.max"
            + " FROM ValueItem"
            + " WHERE ValueItem.propertyID = ?"
            + " )"
            + " )"
            + " max_value ),"
            + " ("
            + " SELECT COALESCE"
            + " ("
            + " ("
            + " SELECT "
            + "DisabledRuleItem.newMin"
            + " FROM SavedProductItem, SavedInformation, DisabledRuleItem"
            + " WHERE SavedProductItem.name = ?"
            + " AND SavedProductItem._id = SavedInformation.savedProductID"
            + " AND SavedInformation.valueID = DisabledRuleItem.valueID"
            + " AND DisabledRuleItem.disabledPropertyID = ?"
            + " ),"
            + " ("
            + " SELECT "
            + "EnabledRuleItem.newMin"
            + " FROM SavedProductItem, SavedInformation, EnabledRuleItem"
            + " WHERE SavedProductItem.name = ?"
            + " AND SavedProductItem._id = SavedInformation.savedProductID"
            + " AND SavedInformation.valueID = EnabledRuleItem.valueID"
            + " AND EnabledRuleItem.enabledPropertyID = ?"
            + " ),"
            + " ("
            + " SELECT "
            + "ValueItem.min"
            + " FROM ValueItem"
            + " WHERE ValueItem.propertyID = ?"
            + " )"
            + " ) min_value )"
            + " )";

    /**
     * Binds dataID, stepID and name. It returns the valueID of every value stored for that step in
     * the named saved product.
     */
    public static final String getSavedValueIDsForStep = "SELECT "
            + "SavedInformation.valueID"
            + " FROM SavedInformation, SavedProductItem"
            + " WHERE SavedInformation.dataID"
            + " = ? "
            + " AND SavedInformation.stepID"
            + " = ? "
            + " AND SavedInformation.savedProductID"
            + " = SavedProductItem._id"
            + " AND SavedProductItem.dataID"
            + " = SavedInformation.dataID"
            + " AND SavedProductItem.name"
            + " = ? ";

    /**
     * Erstellt je nachdem wieviele IDs übergeben werden die Query zum Anzeigen der Eigenschaften die für den übergebenen Step gültig sind
     *
     * @param countID Anzahl der IDs
     * @return die Query als String
     */
    public static String createFromStepToProducts(int countID) {
        // Builds the placeholder list for the IN clauses. For countID 3 the loop yields "?,?,?";
        // the first pass adds no comma, so commas only go between placeholders. With countID 0 or
        // less the list stays empty.
        String ids = "";
        for (int i = 0; i < countID; i++) {
            if (i == 0) {
                ids += "?";
            } else {
                ids += ",?";
            }
        }
        // Bind order: stepID, dataID, name, dataID, then countID value IDs, dataID, productID,
        // name, dataID, then the same countID value IDs again, dataID, productID. That makes 10 +
        // 2·countID arguments, so countID 2 needs 14. A property mapped to the step is shown
        // unless a rule disables it outright and no rule enables it again. A rule counts when it
        // is triggered by a saved value or by one of the given IDs, and it disables outright when
        // disabledValueID, newMax and newMin are all NULL. The IDs are bound twice because the
        // list appears once on the disabled side and once on the enabled side.
        return "SELECT "
                + "PropertyItem._id, "
                + "PropertyItem.dataID, "
                + "PropertyItem.refValueID, "
                + "PropertyItem.name,"
                + "PropertyItem.action, "
                + "PropertyItem.unit, "
                + "PropertyItem.format"
                + " FROM MappingItem, StepItem, PropertyItem"
                + " WHERE MappingItem.stepID"
                + " = StepItem._id"
                + " AND StepItem._id"
                + " = ?"
                + " AND StepItem.dataID"
                + " = ? "
                + " AND MappingItem.dataID"
                + " = StepItem.dataID"
                + " AND MappingItem.propertyID"
                + " = PropertyItem._id"
                + " AND PropertyItem.dataID"
                + " = MappingItem.dataID"
                + " AND "
                + "PropertyItem._id"
                + " NOT IN"
                + " ("
                + " SELECT * FROM ( "
                + " SELECT "
                + "DisabledRuleItem.disabledPropertyID"
                + " FROM SavedProductItem, SavedInformation, DisabledRuleItem"
                + " WHERE SavedProductItem.name = ?"
                + " AND SavedProductItem.dataID = ? "
                + " AND SavedProductItem.productID = DisabledRuleItem.productID"
                + " AND SavedProductItem._id = SavedInformation.savedProductID"
                + " AND SavedInformation.dataID = SavedProductItem.dataID"
                + " AND SavedInformation.valueID = DisabledRuleItem.valueID"
                + " AND DisabledRuleItem.disabledValueID IS NULL"
                + " AND DisabledRuleItem.dataID = SavedInformation.dataID"
                + " AND DisabledRuleItem.newMax IS NULL"
                + " AND DisabledRuleItem.newMin IS NULL"
                + " UNION"
                + " SELECT "
                + "DisabledRuleItem.disabledPropertyID"
                + " FROM DisabledRuleItem"
                + " WHERE DisabledRuleItem.valueID"
                + " IN "
                + "(" + ids + ")"
                + " AND DisabledRuleItem.dataID = ? "
                + " AND DisabledRuleItem.productID = ? "
                + " AND DisabledRuleItem.disabledValueID IS NULL"
                + " AND DisabledRuleItem.newMax IS NULL"
                + " AND DisabledRuleItem.newMin IS NULL"
                + ")"
                + " EXCEPT"
                + " SELECT * FROM ("
                + " SELECT "
                + "EnabledRuleItem.enabledPropertyID"
                + " FROM SavedProductItem, SavedInformation, EnabledRuleItem"
                + " WHERE SavedProductItem.name = ?"
                + " AND SavedProductItem.dataID = ? "
                + " AND SavedProductItem.productID = EnabledRuleItem.productID"
                + " AND SavedProductItem._id = SavedInformation.savedProductID"
                + " AND SavedInformation.dataID = SavedProductItem.dataID"
                + " AND SavedInformation.valueID = EnabledRuleItem.valueID"
                + " AND EnabledRuleItem.dataID = SavedInformation.dataID"
                + " UNION"
                + " SELECT "
                + "EnabledRuleItem.enabledPropertyID"
                + " FROM EnabledRuleItem"
                + " WHERE EnabledRuleItem.valueID"
                + " IN "
                + "(" + ids + ")"
                + " AND EnabledRuleItem.dataID = ? "
                + " AND EnabledRuleItem.productID = ? "
                + " ) "
                + ") "
                + "ORDER BY StepItem.stepNumber"
                + ";";
    }

    /**
     * Erstellt je nachdem wieviele IDs übergeben werden die Query für Maximal- und Minimalwert
     *
     * @param countID Anzahl der IDs
     * @return die Query als String
     */
    public static String createGetMaxAndMinNegativ(int countID) {

        // Builds the same comma-separated placeholder list as createFromStepToProducts. The list
        // goes into four subqueries, so the caller binds each of the IDs four times.
        String ids = "";
        for (int i = 0; i < countID; i++) {
            if (i == 0) {
                ids += "?";
            } else {
                ids += ",?";
            }
        }
        // Each half, maximum first and then minimum, binds name, dataID and productID, the IDs,
        // and enabledPropertyID. It then binds name, dataID and productID, the IDs, and
        // disabledPropertyID, and ends with propertyID and dataID for ValueItem. That makes 20 +
        // 4·countID arguments, for example 28 when countID is 2. Here COALESCE tries the
        // enabled-rule limit before the disabled-rule limit, the reverse of getMaxAndMinPositive.
        // A rule counts when its triggering value is saved or is among the given IDs.
        return "SELECT max_value, min_value "
                + " FROM ("
                + " ("
                + " SELECT COALESCE ("
                + " ("
                + " SELECT "
                + "EnabledRuleItem.newMax"
                + " FROM SavedProductItem, SavedInformation, EnabledRuleItem"
                + " WHERE SavedProductItem.name = ?"
                + " AND SavedProductItem.dataID = ?"
                + " AND SavedProductItem.productID = ?"
                + " AND SavedProductItem._id = SavedInformation.savedProductID"
                + " AND SavedInformation.dataID = SavedProductItem.dataID"
                + " AND EnabledRuleItem.dataID = SavedInformation.dataID"
                + " AND EnabledRuleItem.productID = SavedProductItem.productID"
                + " AND " + " ( "
                + "EnabledRuleItem.valueID = SavedInformation.valueID"
                + " OR EnabledRuleItem.valueID"
                + " IN ("
                + ids
                + ")"
                + " ) "
                + " AND EnabledRuleItem.enabledPropertyID = ?"
                + " ),"
                + " ("
                + " SELECT "
                + "DisabledRuleItem.newMax"
                + " FROM SavedProductItem, SavedInformation, DisabledRuleItem"
                + " WHERE SavedProductItem.name = ?"
                + " AND SavedProductItem.dataID = ?"
                + " AND SavedProductItem.productID = ?"
                + " AND SavedProductItem._id = SavedInformation.savedProductID"
                + " AND SavedInformation.dataID = SavedProductItem.dataID"
                + " AND DisabledRuleItem.dataID = SavedInformation.dataID"
                + " AND DisabledRuleItem.productID = SavedProductItem.productID"
                + " AND " + " ( "
                + "DisabledRuleItem.valueID = SavedInformation.valueID"
                + " OR DisabledRuleItem.valueID"
                + " IN ("
                + ids
                + ")"
                + " ) "
                + " AND DisabledRuleItem.disabledPropertyID = ?"
                + " ),"
                + " ("
                + " SELECT "
                + "ValueItem.max"
                + " FROM ValueItem"
                + " WHERE ValueItem.propertyID = ?"
                + " AND ValueItem.dataID = ?"
                + " )"
                + " )"
                + " max_value ),"
                + " ("
                + " SELECT COALESCE"
                + " ("
                + " ("
                + " SELECT "
                + "EnabledRuleItem.newMin"
                + " FROM SavedProductItem, SavedInformation, EnabledRuleItem"
                + " WHERE SavedProductItem.name = ?"
                + " AND SavedProductItem.dataID = ?"
                + " AND SavedProductItem.productID = ?"
                + " AND SavedProductItem._id = SavedInformation.savedProductID"
                + " AND SavedInformation.dataID = SavedProductItem.dataID"
                + " AND EnabledRuleItem.dataID = SavedInformation.dataID"
                + " AND EnabledRuleItem.productID = SavedProductItem.productID"
                + " AND " + " ( "
                + "EnabledRuleItem.valueID = SavedInformation.valueID"
                + " OR EnabledRuleItem.valueID"
                + " IN ("
                + ids
                + ")"
                + " ) "
                + " AND EnabledRuleItem.enabledPropertyID = ?"
                + " ),"
                + " ("
                + " SELECT "
                + "DisabledRuleItem.newMin"
                + " FROM SavedProductItem, SavedInformation, DisabledRuleItem"
                + " WHERE SavedProductItem.name = ?"
                + " AND SavedProductItem.dataID = ?"
                + " AND SavedProductItem.productID = ?"
                + " AND SavedProductItem._id = SavedInformation.savedProductID"
                + " AND SavedInformation.dataID = SavedProductItem.dataID"
                + " AND DisabledRuleItem.dataID = SavedInformation.dataID"
                + " AND DisabledRuleItem.productID = SavedProductItem.productID"
                + " AND " + " ( "
                + "DisabledRuleItem.valueID = SavedInformation.valueID"
                + " OR DisabledRuleItem.valueID"
                + " IN ("
                + ids
                + ")"
                + " ) "
                + " AND DisabledRuleItem.disabledPropertyID = ?"
                + " ),"
                + " ("
                + " SELECT "
                + "ValueItem.min"
                + " FROM ValueItem"
                + " WHERE ValueItem.propertyID = ?"
                + " AND ValueItem.dataID = ?"
                + " )"
                + " ) min_value )"
                + " )";
    }

    /**
     * Generiert je nach anzahl der IDs die Query
     *
     * @param countID Anzahl der IDs
     * @return Query als String
     */
    public static String createGetSavedInformation(int countID) {
        // Builds the placeholder list for the ValueItem IN clause, one ? per ID; for countID 1 it
        // is just "?".
        String ids = "";
        for (int i = 0; i < countID; i++) {
            if (i == 0) {
                ids += "?";
            } else {
                ids += ",?";
            }
        }

        // Binds dataID, the countID value IDs, name, productID, dataID, productID and a step
        // number, which makes 6 + countID arguments. It returns the selectedValue and the
        // ValueItem price of each given value saved in the named product, but only for steps whose
        // stepNumber is less than or equal to the bound number. A saved value on step 4 is
        // therefore left out when the bound number is 3.
        return "SELECT "
                + "SavedInformation.selectedValue"
                + ", ValueItem.price"
                + " FROM SavedInformation, SavedProductItem, ValueItem"
                + " WHERE ValueItem.dataID"
                + " = ? "
                + " AND ValueItem._id"
                + " IN ("
                + ids
                + ")"
                + " AND SavedInformation.dataID"
                + " = ValueItem.dataID"
                + " AND SavedInformation.valueID"
                + " = ValueItem._id"
                + " AND SavedInformation.dataID"
                + " = SavedProductItem.dataID"
                + " AND SavedInformation.savedProductID"
                + " = SavedProductItem._id"
                + " AND SavedProductItem.name"
                + " = ? "
                + " AND SavedProductItem.productID"
                + " = ? "
                + " AND SavedInformation.stepID"
                + " IN"
                + " (  SELECT StepItem._id"
                + " FROM StepItem"
                + " WHERE StepItem.dataID"
                + " = ? "
                + " AND StepItem.productID"
                + " = ? "
                + " AND StepItem.stepNumber"
                + " <= ? "
                + " ) ;";
    }
}
