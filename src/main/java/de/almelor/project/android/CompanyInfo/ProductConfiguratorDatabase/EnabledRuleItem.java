package de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase;

/**
 * Counterpart of DisabledRuleItem: names a property or value that the rule enables. The trigger
 * ids and bounds come from RuleItem.
 */
public class EnabledRuleItem extends RuleItem {
    private int enabledPropertyID;
    private int enabledValueID;
    /**
     * The int field cannot hold null, so this flag marks a null enabled value. It starts false, so
     * by default the int, including 0, stands as the value.
     */
    private boolean changeEnabledValueToNull = false;

    public EnabledRuleItem() {

    }

    /**
     * Sets only the enabled targets. Inherited fields keep their defaults.
     */
    public EnabledRuleItem(int enabledPropertyID, int enabledValueID) {
        this.enabledPropertyID = enabledPropertyID;
        this.enabledValueID = enabledValueID;
    }

    /**
     * Full form: the first six values go to RuleItem, the last two name what the rule enables.
     */
    public EnabledRuleItem(int id, int dataID, int productID, int valueID, double maxValue, double minValue, int enabledPropertyID, int enabledValueID) {
        super(id, dataID, productID, valueID, maxValue, minValue);

        this.enabledPropertyID = enabledPropertyID;
        this.enabledValueID = enabledValueID;
    }

    /**
     * Get the ID of the property which should be enabled by this rule
     * @return A {@link Integer} as ID of the property
     */
    public int getEnabledPropertyID() {
        return enabledPropertyID;
    }

    /**
     * Set the ID of the property which should be enabled by this rule
     * @param enabledPropertyID A {@link Integer} as ID for the enabled property
     */
    public void setEnabledPropertyID(int enabledPropertyID) {
        this.enabledPropertyID = enabledPropertyID;
    }

    /**
     * Returns the ID of the value which should be enabled by this rule
     * @return A {@link Integer} as ID of the value
     */
    public int getEnabledValueID() {
        return enabledValueID;
    }

    /**
     * Sets the ID of the value which should be enabled by this rule
     * @param enabledValueID A {@link Integer} as ID for the enabled value
     */
    public void setEnabledValueID(int enabledValueID) {
        this.enabledValueID = enabledValueID;
    }

    /**
     * Return if the enabled value should be set to null
     * @return {@link Boolean} which shows if the enabled value should be set to null
     */
    public boolean isChangeEnabledValueToNull() {
        return changeEnabledValueToNull;
    }

    /**
     * Sets if the enabled value should be set to null
     * @param changeEnabledValueToNull {@link Boolean} which shows if the enabled value should be set to null
     */
    public void setChangeEnabledValueToNull(boolean changeEnabledValueToNull) {
        this.changeEnabledValueToNull = changeEnabledValueToNull;
    }
}
