package de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase;

/**
 * Rule that disables a property or one of its values. Id, dataID, productID, valueID and the max
 * and min bounds come from RuleItem.
 */
public class DisabledRuleItem extends RuleItem {
    private int disabledPropertyID;
    private int disabledValueID;
    /**
     * The int field cannot hold null, so this flag carries that state. When it is true,
     * DisabledRuleItemDBHelper writes NULL instead of disabledValueID. It starts false, so the
     * int, including 0, is written.
     */
    private boolean changeDisabledValueToNull = false;

    public DisabledRuleItem() {

    }

    /**
     * Sets only the disabled targets. Inherited fields keep their defaults.
     */
    public DisabledRuleItem(int disabledPropertyID, int disabledValueID) {
        this.disabledPropertyID = disabledPropertyID;
        this.disabledValueID = disabledValueID;
    }

    /**
     * Full form: the first six values go to RuleItem, the last two name what the rule disables.
     */
    public DisabledRuleItem(int id, int dataID, int productID, int valueID, double maxValue, double minValue, int disabledPropertyID, int disabledValueID) {
        super(id, dataID, productID, valueID, maxValue, minValue);

        this.disabledPropertyID = disabledPropertyID;
        this.disabledValueID = disabledValueID;
    }

    /**
     * Get the ID of the property which should be disabled by this rule
     * @return A {@link Integer} as ID of the property
     */
    public int getDisabledPropertyID() {
        return disabledPropertyID;
    }

    /**
     * Set the ID of the property which should be disabled by this rule
     * @param disabledPropertyID A {@link Integer} as ID for the disabled property
     */
    public void setDisabledPropertyID(int disabledPropertyID) {
        this.disabledPropertyID = disabledPropertyID;
    }

    /**
     * Returns the ID of the value which should be disabled by this rule
     * @return A {@link Integer} as ID of the value
     */
    public int getDisabledValueID() {
        return disabledValueID;
    }

    /**
     * Sets the ID of the value which should be disabled by this rule
     * @param disabledValueID A {@link Integer} as ID for the disabled value
     */
    public void setDisabledValueID(int disabledValueID) {
        this.disabledValueID = disabledValueID;
    }

    /**
     * Return if the disabled value should be set to null
     * @return {@link Boolean} which shows if the disabled value should be set to null
     */
    public boolean isChangeDisabledValueToNull() {
        return changeDisabledValueToNull;
    }

    /**
     * Sets if the disabled value should be set to null
     * @param changeDisabledValueToNull {@link Boolean} which shows if the disabled value should be set to null
     */
    public void setChangeDisabledValueToNull(boolean changeDisabledValueToNull) {
        this.changeDisabledValueToNull = changeDisabledValueToNull;
    }
}
