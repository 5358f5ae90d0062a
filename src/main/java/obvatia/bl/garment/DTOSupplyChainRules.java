/*
 * Serializable value that holds one supply chain rule. It can be built in one step with the full
 * constructor or field by field with setters, and every value is stored exactly as given.
 */
package obvatia.bl.garment;


/**
 * The supply chain rule that applies at a level: preferred and fixed internal/external suppliers and the level of the rule found.
 */
public class DTOSupplyChainRules implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long supplyChainRulesID;
	private long preferredInternalSupplierID;
	private long preferredExternalSupplierID;
	/**
	 * Both fixed-supplier indicators are ints, not booleans. Nothing here limits them to 0 and 1.
	 */
	private int fixedInternalSupplier;
	private int fixedExternalSupplier;
	private int specificRuleLevel;

	/**
	 * Leaves every ID, indicator and the rule level at 0 until the setters are called.
	 */
	public DTOSupplyChainRules() {
	}

	/**
	 * Arguments follow field order. The two supplier IDs share the long type and the last three
	 * share int, so swapping internal and external at a call site still compiles.
	 */
	public DTOSupplyChainRules(long supplyChainRulesID, long preferredInternalSupplierID, long preferredExternalSupplierID,
			int fixedInternalSupplier, int fixedExternalSupplier, int specificRuleLevel) {
		this.supplyChainRulesID = supplyChainRulesID;
		this.preferredInternalSupplierID = preferredInternalSupplierID;
		this.preferredExternalSupplierID = preferredExternalSupplierID;
		this.fixedInternalSupplier = fixedInternalSupplier;
		this.fixedExternalSupplier = fixedExternalSupplier;
		this.specificRuleLevel = specificRuleLevel;
	}

	public long getSupplyChainRulesID() {
		return supplyChainRulesID;
	}

	public void setSupplyChainRulesID(long supplyChainRulesID) {
		this.supplyChainRulesID = supplyChainRulesID;
	}

	public long getPreferredInternalSupplierID() {
		return preferredInternalSupplierID;
	}

	public void setPreferredInternalSupplierID(long preferredInternalSupplierID) {
		this.preferredInternalSupplierID = preferredInternalSupplierID;
	}

	public long getPreferredExternalSupplierID() {
		return preferredExternalSupplierID;
	}

	public void setPreferredExternalSupplierID(long preferredExternalSupplierID) {
		this.preferredExternalSupplierID = preferredExternalSupplierID;
	}

	public int getFixedInternalSupplier() {
		return fixedInternalSupplier;
	}

	public void setFixedInternalSupplier(int fixedInternalSupplier) {
		this.fixedInternalSupplier = fixedInternalSupplier;
	}

	public int getFixedExternalSupplier() {
		return fixedExternalSupplier;
	}

	public void setFixedExternalSupplier(int fixedExternalSupplier) {
		this.fixedExternalSupplier = fixedExternalSupplier;
	}

	public int getSpecificRuleLevel() {
		return specificRuleLevel;
	}

	public void setSpecificRuleLevel(int specificRuleLevel) {
		this.specificRuleLevel = specificRuleLevel;
	}

}
