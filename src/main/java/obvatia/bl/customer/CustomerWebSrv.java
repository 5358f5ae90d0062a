/*
 * Extends Customer with a flat set of extra values whose names end in Obj, each held in its own
 * field with a plain getter and setter. Most flags are java.lang.Boolean, so they can be null as
 * well as true or false, while a few flags and the numeric values are primitives that start at
 * false or 0. The two label layout price lists are typed as ArrayList<Object>, so their element
 * types are not checked. No accessor here validates, converts or copies a value, and no method
 * reads one field to work out another.
 */
package obvatia.bl.customer;

import java.util.ArrayList;

/**
 * Persistent object: customer web srv record, with the fields its persistence delegate reads and writes.
 */
public class CustomerWebSrv extends Customer {

	private static final long serialVersionUID = 1L;

	/**
	 * Both lists start as null, not as empty lists. Any element can be added, and a reader must
	 * cast each element it takes out.
	 */
	private ArrayList<Object> allCodeLabelLayoutPrices;
	private ArrayList<Object> allNameLabelLayoutPrices;
	/**
	 * A primitive boolean, unlike most flags below, so it can never be null and reads false on a
	 * new object.
	 */
	private boolean depositStockAllowedObj;
	/**
	 * A Boolean wrapper that is null on a new object. Assigning the getter's result to a primitive
	 * boolean while it is null throws NullPointerException.
	 */
	private Boolean lockerManagementObj;
	/**
	 * A primitive boolean, while nonGarmentChargeResidualValueObj further down is a Boolean. The
	 * two non-garment flags therefore differ: this one reads false when unset, the other null.
	 */
	private boolean nonGarmentChargeLossChargeObj;
	/**
	 * From here on most flags are Boolean wrappers that start at null, which lets a caller tell an
	 * unset flag from false. Test them with Boolean.TRUE.equals(value) or a null check rather than
	 * unboxing.
	 */
	private Boolean allowAutomaticSalesObj;
	private Boolean attachInvoiceCopiesObj;
	private Boolean bulkDeliveryObj;
	private Boolean cOGAllowedOnlyPLPCObj;
	private Boolean chargeLossChargeObj;
	/**
	 * chargePreChargeObj, chargeResidualValueObj and chargeStockChargeObj are primitive doubles,
	 * unlike the Boolean charge flags around them. They hold 0.0 until set and cannot be null.
	 */
	private double chargePreChargeObj;
	private double chargeResidualValueObj;
	private Boolean chargeRestockingFeeObj;
	private double chargeStockChargeObj;
	private Boolean chargeWashFirstIssueObj;
	private Boolean codeGarmentsUniquelyObj;
	private Boolean completnessCheckContainerObj;
	private Boolean consolidatedInvoiceObj;
	private Boolean consolidatedReportInvoiceObj;
	private Boolean correctOverDeliveriesObj;
	private Boolean correctShortagesObj;
	private Boolean deliveryNoteWithPricesObj;
	private Boolean directInvCleanWeightsObj;
	private Boolean directInvDeliveriesObj;
	private Boolean directInvSalesNotesObj;
	private Boolean directInvSoilWeightsObj;
	private Boolean flatRatedTypeChargeObj;
	/**
	 * The only String field. It starts as null and is stored without trimming or format checks.
	 */
	private String ilnNumberObj;
	private Boolean importOccupancyHHTObj;
	private Boolean inheritMAPriceListObj;
	private Boolean inscanBasedForecastObj;
	private Boolean internetOrderingObj;
	private Boolean nonGarmentChargeResidualValueObj;
	private Boolean passerByCustomerObj;
	private Boolean restrictOnMAProductsObj;
	private Boolean seasonAutoflagAllowedObj;
	private Boolean signatureRequiredObj;
	/**
	 * A primitive int that starts at 0. Its setter accepts any int, negatives included.
	 */
	private int soilCountObj;
	private Boolean splitInvoicesPerActivityObj;
	private Boolean statementPerCustomerObj;
	private Boolean suppressPrintDelNoteBatchObj;
	private Boolean suppressPrintDelNoteObj;
	private Boolean swingSuitDeliveryObj;
	private Boolean taxableObj;
	private Boolean useCoverPageObj;
	private Boolean useLockerObligatedObj;
	private Boolean usesBundlesObj;
	private Boolean usesGarmentDispenserObj;
	/**
	 * A primitive double that reads 0.0 on a new object. The setter stores any value, negatives
	 * included.
	 */
	private double weeklyMinInvAmountObj;

	public CustomerWebSrv() {
		super();
	}

	public CustomerWebSrv(long id) {
		super(id);
	}

	/**
	 * Sets none of the fields declared here, so they keep their Java defaults: null lists,
	 * Booleans and String, false primitive flags, and 0 numbers.
	 */
	public void fillDefaultValues() {
	}

	/**
	 * Returns the stored list itself, so adding to or removing from the result changes this
	 * object's list.
	 */
	public ArrayList<Object> getAllCodeLabelLayoutPrices() {
		return allCodeLabelLayoutPrices;
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later changes the caller makes to
	 * that list show up here. Null is accepted.
	 */
	public void setAllCodeLabelLayoutPrices(ArrayList<Object> allCodeLabelLayoutPrices) {
		this.allCodeLabelLayoutPrices = allCodeLabelLayoutPrices;
	}

	/**
	 * Like the code label list, this returns the live list, which may be null.
	 */
	public ArrayList<Object> getAllNameLabelLayoutPrices() {
		return allNameLabelLayoutPrices;
	}

	/**
	 * Keeps the given reference as is. Passing null clears the list.
	 */
	public void setAllNameLabelLayoutPrices(ArrayList<Object> allNameLabelLayoutPrices) {
		this.allNameLabelLayoutPrices = allNameLabelLayoutPrices;
	}

	/**
	 * Named get although it returns a primitive boolean. JavaBeans introspection accepts get as
	 * well as is for boolean properties.
	 */
	public boolean getDepositStockAllowedObj() {
		return depositStockAllowedObj;
	}

	public void setDepositStockAllowedObj(boolean depositStockAllowedObj) {
		this.depositStockAllowedObj = depositStockAllowedObj;
	}

	/**
	 * May return null, since the field is a Boolean wrapper that nothing here initialises.
	 */
	public Boolean getLockerManagementObj() {
		return lockerManagementObj;
	}

	public void setLockerManagementObj(Boolean lockerManagementObj) {
		this.lockerManagementObj = lockerManagementObj;
	}

	/**
	 * Always returns true or false, because the field is primitive.
	 */
	public boolean getNonGarmentChargeLossChargeObj() {
		return nonGarmentChargeLossChargeObj;
	}

	public void setNonGarmentChargeLossChargeObj(boolean nonGarmentChargeLossChargeObj) {
		this.nonGarmentChargeLossChargeObj = nonGarmentChargeLossChargeObj;
	}

	/**
	 * May return null until setAllowAutomaticSalesObj has been called with a value.
	 */
	public Boolean getAllowAutomaticSalesObj() {
		return allowAutomaticSalesObj;
	}

	public void setAllowAutomaticSalesObj(Boolean allowAutomaticSalesObj) {
		this.allowAutomaticSalesObj = allowAutomaticSalesObj;
	}

	public Boolean getAttachInvoiceCopiesObj() {
		return attachInvoiceCopiesObj;
	}

	public void setAttachInvoiceCopiesObj(Boolean attachInvoiceCopiesObj) {
		this.attachInvoiceCopiesObj = attachInvoiceCopiesObj;
	}

	public Boolean getBulkDeliveryObj() {
		return bulkDeliveryObj;
	}

	public void setBulkDeliveryObj(Boolean bulkDeliveryObj) {
		this.bulkDeliveryObj = bulkDeliveryObj;
	}

	/**
	 * JavaBeans decapitalisation leaves a name starting with two capitals unchanged, so bean-based
	 * tools see this property as COGAllowedOnlyPLPCObj, while the field is cOGAllowedOnlyPLPCObj.
	 */
	public Boolean getCOGAllowedOnlyPLPCObj() {
		return cOGAllowedOnlyPLPCObj;
	}

	/**
	 * Stores the Boolean as given. Null returns the flag to its unset state.
	 */
	public void setCOGAllowedOnlyPLPCObj(Boolean cOGAllowedOnlyPLPCObj) {
		this.cOGAllowedOnlyPLPCObj = cOGAllowedOnlyPLPCObj;
	}

	public Boolean getChargeLossChargeObj() {
		return chargeLossChargeObj;
	}

	public void setChargeLossChargeObj(Boolean chargeLossChargeObj) {
		this.chargeLossChargeObj = chargeLossChargeObj;
	}

	/**
	 * Returns a primitive double, 0.0 when never set.
	 */
	public double getChargePreChargeObj() {
		return chargePreChargeObj;
	}

	public void setChargePreChargeObj(double chargePreChargeObj) {
		this.chargePreChargeObj = chargePreChargeObj;
	}

	public double getChargeResidualValueObj() {
		return chargeResidualValueObj;
	}

	public void setChargeResidualValueObj(double chargeResidualValueObj) {
		this.chargeResidualValueObj = chargeResidualValueObj;
	}

	/**
	 * May return null, unlike the primitive chargeStockChargeObj read further down.
	 */
	public Boolean getChargeRestockingFeeObj() {
		return chargeRestockingFeeObj;
	}

	public void setChargeRestockingFeeObj(Boolean chargeRestockingFeeObj) {
		this.chargeRestockingFeeObj = chargeRestockingFeeObj;
	}

	/**
	 * A primitive double, so the result is never null.
	 */
	public double getChargeStockChargeObj() {
		return chargeStockChargeObj;
	}

	public void setChargeStockChargeObj(double chargeStockChargeObj) {
		this.chargeStockChargeObj = chargeStockChargeObj;
	}

	public Boolean getChargeWashFirstIssueObj() {
		return chargeWashFirstIssueObj;
	}

	public void setChargeWashFirstIssueObj(Boolean chargeWashFirstIssueObj) {
		this.chargeWashFirstIssueObj = chargeWashFirstIssueObj;
	}

	public Boolean getCodeGarmentsUniquelyObj() {
		return codeGarmentsUniquelyObj;
	}

	public void setCodeGarmentsUniquelyObj(Boolean codeGarmentsUniquelyObj) {
		this.codeGarmentsUniquelyObj = codeGarmentsUniquelyObj;
	}

	public Boolean getCompletnessCheckContainerObj() {
		return completnessCheckContainerObj;
	}

	public void setCompletnessCheckContainerObj(Boolean completnessCheckContainerObj) {
		this.completnessCheckContainerObj = completnessCheckContainerObj;
	}

	public Boolean getConsolidatedInvoiceObj() {
		return consolidatedInvoiceObj;
	}

	public void setConsolidatedInvoiceObj(Boolean consolidatedInvoiceObj) {
		this.consolidatedInvoiceObj = consolidatedInvoiceObj;
	}

	public Boolean getConsolidatedReportInvoiceObj() {
		return consolidatedReportInvoiceObj;
	}

	public void setConsolidatedReportInvoiceObj(Boolean consolidatedReportInvoiceObj) {
		this.consolidatedReportInvoiceObj = consolidatedReportInvoiceObj;
	}

	public Boolean getCorrectOverDeliveriesObj() {
		return correctOverDeliveriesObj;
	}

	public void setCorrectOverDeliveriesObj(Boolean correctOverDeliveriesObj) {
		this.correctOverDeliveriesObj = correctOverDeliveriesObj;
	}

	public Boolean getCorrectShortagesObj() {
		return correctShortagesObj;
	}

	public void setCorrectShortagesObj(Boolean correctShortagesObj) {
		this.correctShortagesObj = correctShortagesObj;
	}

	public Boolean getDeliveryNoteWithPricesObj() {
		return deliveryNoteWithPricesObj;
	}

	public void setDeliveryNoteWithPricesObj(Boolean deliveryNoteWithPricesObj) {
		this.deliveryNoteWithPricesObj = deliveryNoteWithPricesObj;
	}

	public Boolean getDirectInvCleanWeightsObj() {
		return directInvCleanWeightsObj;
	}

	public void setDirectInvCleanWeightsObj(Boolean directInvCleanWeightsObj) {
		this.directInvCleanWeightsObj = directInvCleanWeightsObj;
	}

	public Boolean getDirectInvDeliveriesObj() {
		return directInvDeliveriesObj;
	}

	public void setDirectInvDeliveriesObj(Boolean directInvDeliveriesObj) {
		this.directInvDeliveriesObj = directInvDeliveriesObj;
	}

	public Boolean getDirectInvSalesNotesObj() {
		return directInvSalesNotesObj;
	}

	public void setDirectInvSalesNotesObj(Boolean directInvSalesNotesObj) {
		this.directInvSalesNotesObj = directInvSalesNotesObj;
	}

	public Boolean getDirectInvSoilWeightsObj() {
		return directInvSoilWeightsObj;
	}

	public void setDirectInvSoilWeightsObj(Boolean directInvSoilWeightsObj) {
		this.directInvSoilWeightsObj = directInvSoilWeightsObj;
	}

	public Boolean getFlatRatedTypeChargeObj() {
		return flatRatedTypeChargeObj;
	}

	public void setFlatRatedTypeChargeObj(Boolean flatRatedTypeChargeObj) {
		this.flatRatedTypeChargeObj = flatRatedTypeChargeObj;
	}

	/**
	 * May return null. Callers that compare or format it must handle that case.
	 */
	public String getIlnNumberObj() {
		return ilnNumberObj;
	}

	/**
	 * Stored exactly as passed, including null or an empty string.
	 */
	public void setIlnNumberObj(String ilnNumberObj) {
		this.ilnNumberObj = ilnNumberObj;
	}

	public Boolean getImportOccupancyHHTObj() {
		return importOccupancyHHTObj;
	}

	public void setImportOccupancyHHTObj(Boolean importOccupancyHHTObj) {
		this.importOccupancyHHTObj = importOccupancyHHTObj;
	}

	public Boolean getInheritMAPriceListObj() {
		return inheritMAPriceListObj;
	}

	public void setInheritMAPriceListObj(Boolean inheritMAPriceListObj) {
		this.inheritMAPriceListObj = inheritMAPriceListObj;
	}

	public Boolean getInscanBasedForecastObj() {
		return inscanBasedForecastObj;
	}

	public void setInscanBasedForecastObj(Boolean inscanBasedForecastObj) {
		this.inscanBasedForecastObj = inscanBasedForecastObj;
	}

	public Boolean getInternetOrderingObj() {
		return internetOrderingObj;
	}

	public void setInternetOrderingObj(Boolean internetOrderingObj) {
		this.internetOrderingObj = internetOrderingObj;
	}

	/**
	 * Returns a Boolean that may be null. Contrast getNonGarmentChargeLossChargeObj, which returns
	 * a primitive boolean.
	 */
	public Boolean getNonGarmentChargeResidualValueObj() {
		return nonGarmentChargeResidualValueObj;
	}

	public void setNonGarmentChargeResidualValueObj(Boolean nonGarmentChargeResidualValueObj) {
		this.nonGarmentChargeResidualValueObj = nonGarmentChargeResidualValueObj;
	}

	public Boolean getPasserByCustomerObj() {
		return passerByCustomerObj;
	}

	public void setPasserByCustomerObj(Boolean passerByCustomerObj) {
		this.passerByCustomerObj = passerByCustomerObj;
	}

	public Boolean getRestrictOnMAProductsObj() {
		return restrictOnMAProductsObj;
	}

	public void setRestrictOnMAProductsObj(Boolean restrictOnMAProductsObj) {
		this.restrictOnMAProductsObj = restrictOnMAProductsObj;
	}

	public Boolean getSeasonAutoflagAllowedObj() {
		return seasonAutoflagAllowedObj;
	}

	public void setSeasonAutoflagAllowedObj(Boolean seasonAutoflagAllowedObj) {
		this.seasonAutoflagAllowedObj = seasonAutoflagAllowedObj;
	}

	public Boolean getSignatureRequiredObj() {
		return signatureRequiredObj;
	}

	public void setSignatureRequiredObj(Boolean signatureRequiredObj) {
		this.signatureRequiredObj = signatureRequiredObj;
	}

	/**
	 * Returns the stored int, 0 when never set.
	 */
	public int getSoilCountObj() {
		return soilCountObj;
	}

	/**
	 * Stores any int with no range check.
	 */
	public void setSoilCountObj(int soilCountObj) {
		this.soilCountObj = soilCountObj;
	}

	public Boolean getSplitInvoicesPerActivityObj() {
		return splitInvoicesPerActivityObj;
	}

	public void setSplitInvoicesPerActivityObj(Boolean splitInvoicesPerActivityObj) {
		this.splitInvoicesPerActivityObj = splitInvoicesPerActivityObj;
	}

	public Boolean getStatementPerCustomerObj() {
		return statementPerCustomerObj;
	}

	public void setStatementPerCustomerObj(Boolean statementPerCustomerObj) {
		this.statementPerCustomerObj = statementPerCustomerObj;
	}

	public Boolean getSuppressPrintDelNoteBatchObj() {
		return suppressPrintDelNoteBatchObj;
	}

	public void setSuppressPrintDelNoteBatchObj(Boolean suppressPrintDelNoteBatchObj) {
		this.suppressPrintDelNoteBatchObj = suppressPrintDelNoteBatchObj;
	}

	public Boolean getSuppressPrintDelNoteObj() {
		return suppressPrintDelNoteObj;
	}

	public void setSuppressPrintDelNoteObj(Boolean suppressPrintDelNoteObj) {
		this.suppressPrintDelNoteObj = suppressPrintDelNoteObj;
	}

	public Boolean getSwingSuitDeliveryObj() {
		return swingSuitDeliveryObj;
	}

	public void setSwingSuitDeliveryObj(Boolean swingSuitDeliveryObj) {
		this.swingSuitDeliveryObj = swingSuitDeliveryObj;
	}

	public Boolean getTaxableObj() {
		return taxableObj;
	}

	/**
	 * Accepts null, which makes later reads of the flag return null rather than false.
	 */
	public void setTaxableObj(Boolean taxableObj) {
		this.taxableObj = taxableObj;
	}

	public Boolean getUseCoverPageObj() {
		return useCoverPageObj;
	}

	public void setUseCoverPageObj(Boolean useCoverPageObj) {
		this.useCoverPageObj = useCoverPageObj;
	}

	public Boolean getUseLockerObligatedObj() {
		return useLockerObligatedObj;
	}

	public void setUseLockerObligatedObj(Boolean useLockerObligatedObj) {
		this.useLockerObligatedObj = useLockerObligatedObj;
	}

	public Boolean getUsesBundlesObj() {
		return usesBundlesObj;
	}

	public void setUsesBundlesObj(Boolean usesBundlesObj) {
		this.usesBundlesObj = usesBundlesObj;
	}

	/**
	 * May return null, like the other Boolean getters in this class.
	 */
	public Boolean getUsesGarmentDispenserObj() {
		return usesGarmentDispenserObj;
	}

	public void setUsesGarmentDispenserObj(Boolean usesGarmentDispenserObj) {
		this.usesGarmentDispenserObj = usesGarmentDispenserObj;
	}

	/**
	 * Returns a primitive double, 0.0 on a new object.
	 */
	public double getWeeklyMinInvAmountObj() {
		return weeklyMinInvAmountObj;
	}

	/**
	 * Stores the value as given, negatives included.
	 */
	public void setWeeklyMinInvAmountObj(double weeklyMinInvAmountObj) {
		this.weeklyMinInvAmountObj = weeklyMinInvAmountObj;
	}

}
