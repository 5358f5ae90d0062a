/*
 * Holds the settings and running figures for one customer's garment dispenser: pool flags and
 * ordering, import and export switches, in- and outscan processing flags, import reason
 * references, wearer options, counts of transactions and errors, and the last import, last export
 * and start dates. Every value lives in its own field with an accessor pair, and the class adds no
 * checks or derived values. Two extra accessors at the end read fields that already have one.
 */
package obvatia.bl.garment;

import obvatia.bl.scan.RagReason;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

/**
 * Data of a CustomerGarmentDispenser.
 */
public class CustomerGarmentDispenser extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean customerRelatedPool;
	private boolean enhanced;
	private boolean exportToGD;
	private boolean generalPool;
	/**
	 * An int with no range check; 0 until set.
	 */
	private int generalPoolOrdering;
	private boolean importGarmTrans;
	/**
	 * An int with no range check here; it starts at 0.
	 */
	private int importIDCodeLength;
	/**
	 * Two separate reason references from different packages, RagReason from obvatia.bl.scan and
	 * ReasonCode from this package; both start null and are set independently.
	 */
	private RagReason importRagReason;
	private ReasonCode importReasonCode;
	private boolean importWearerTrans;
	private int interfaceI;
	/**
	 * The three java.sql.Date fields are stored by reference, so a caller that later mutates the
	 * Date it passed in also changes what this object holds; all three start null.
	 */
	private Date lastExport;
	private Date lastImport;
	/**
	 * The three outscan figures (overall, customer pool, general pool) are independent ints; no
	 * relation among them is enforced here.
	 */
	private int noRegularOutscan;
	private int noRegularOutscanCustPool;
	private int noRegularOutscanGenPool;
	/**
	 * The error and transaction counts are only stored by this class, never incremented, so any
	 * counting happens in callers.
	 */
	private int numberErrors;
	private int numberTransExported;
	private int numberTransImported;
	private boolean processInscan;
	private boolean processOutscan;
	private String remark;
	private Date startInterface;
	private boolean tempAssignmentToWearer;
	private boolean useDispenserObligated;
	/**
	 * Held as an int rather than a boolean; the class attaches no meaning to its values.
	 */
	private int useWearerIDField;
	private Customer customer;

	public CustomerGarmentDispenser() {
	}

	/**
	 * Sets only the inherited ID; all flags start false, all ints at 0 and all references null.
	 */
	public CustomerGarmentDispenser(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public boolean isCustomerRelatedPool() {
		return customerRelatedPool;
	}

	public void setCustomerRelatedPool(boolean customerRelatedPool) {
		this.customerRelatedPool = customerRelatedPool;
	}

	public boolean isEnhanced() {
		return enhanced;
	}

	public void setEnhanced(boolean enhanced) {
		this.enhanced = enhanced;
	}

	public boolean isExportToGD() {
		return exportToGD;
	}

	public void setExportToGD(boolean exportToGD) {
		this.exportToGD = exportToGD;
	}

	public boolean isGeneralPool() {
		return generalPool;
	}

	public void setGeneralPool(boolean generalPool) {
		this.generalPool = generalPool;
	}

	public int getGeneralPoolOrdering() {
		return generalPoolOrdering;
	}

	public void setGeneralPoolOrdering(int generalPoolOrdering) {
		this.generalPoolOrdering = generalPoolOrdering;
	}

	public boolean isImportGarmTrans() {
		return importGarmTrans;
	}

	public void setImportGarmTrans(boolean importGarmTrans) {
		this.importGarmTrans = importGarmTrans;
	}

	public int getImportIDCodeLength() {
		return importIDCodeLength;
	}

	public void setImportIDCodeLength(int importIDCodeLength) {
		this.importIDCodeLength = importIDCodeLength;
	}

	public RagReason getImportRagReason() {
		return importRagReason;
	}

	public void setImportRagReason(RagReason importRagReason) {
		this.importRagReason = importRagReason;
	}

	public ReasonCode getImportReasonCode() {
		return importReasonCode;
	}

	public void setImportReasonCode(ReasonCode importReasonCode) {
		this.importReasonCode = importReasonCode;
	}

	public boolean isImportWearerTrans() {
		return importWearerTrans;
	}

	public void setImportWearerTrans(boolean importWearerTrans) {
		this.importWearerTrans = importWearerTrans;
	}

	public int getInterfaceI() {
		return interfaceI;
	}

	public void setInterfaceI(int interfaceI) {
		this.interfaceI = interfaceI;
	}

	public Date getLastExport() {
		return lastExport;
	}

	public void setLastExport(Date lastExport) {
		this.lastExport = lastExport;
	}

	public Date getLastImport() {
		return lastImport;
	}

	public void setLastImport(Date lastImport) {
		this.lastImport = lastImport;
	}

	public int getNoRegularOutscan() {
		return noRegularOutscan;
	}

	public void setNoRegularOutscan(int noRegularOutscan) {
		this.noRegularOutscan = noRegularOutscan;
	}

	public int getNoRegularOutscanCustPool() {
		return noRegularOutscanCustPool;
	}

	public void setNoRegularOutscanCustPool(int noRegularOutscanCustPool) {
		this.noRegularOutscanCustPool = noRegularOutscanCustPool;
	}

	public int getNoRegularOutscanGenPool() {
		return noRegularOutscanGenPool;
	}

	public void setNoRegularOutscanGenPool(int noRegularOutscanGenPool) {
		this.noRegularOutscanGenPool = noRegularOutscanGenPool;
	}

	public int getNumberErrors() {
		return numberErrors;
	}

	public void setNumberErrors(int numberErrors) {
		this.numberErrors = numberErrors;
	}

	public int getNumberTransExported() {
		return numberTransExported;
	}

	public void setNumberTransExported(int numberTransExported) {
		this.numberTransExported = numberTransExported;
	}

	public int getNumberTransImported() {
		return numberTransImported;
	}

	public void setNumberTransImported(int numberTransImported) {
		this.numberTransImported = numberTransImported;
	}

	public boolean isProcessInscan() {
		return processInscan;
	}

	public void setProcessInscan(boolean processInscan) {
		this.processInscan = processInscan;
	}

	public boolean isProcessOutscan() {
		return processOutscan;
	}

	public void setProcessOutscan(boolean processOutscan) {
		this.processOutscan = processOutscan;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getStartInterface() {
		return startInterface;
	}

	public void setStartInterface(Date startInterface) {
		this.startInterface = startInterface;
	}

	public boolean isTempAssignmentToWearer() {
		return tempAssignmentToWearer;
	}

	public void setTempAssignmentToWearer(boolean tempAssignmentToWearer) {
		this.tempAssignmentToWearer = tempAssignmentToWearer;
	}

	public boolean isUseDispenserObligated() {
		return useDispenserObligated;
	}

	public void setUseDispenserObligated(boolean useDispenserObligated) {
		this.useDispenserObligated = useDispenserObligated;
	}

	public int getUseWearerIDField() {
		return useWearerIDField;
	}

	public void setUseWearerIDField(int useWearerIDField) {
		this.useWearerIDField = useWearerIDField;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	/**
	 * Returns the same int field as getNoRegularOutscan, under an is- name.
	 */
	public int isNoRegularOutscan() {
		return noRegularOutscan;
	}

	/**
	 * Reads the same field as isTempAssignmentToWearer, offering a get- form of that accessor.
	 */
	public boolean getTempAssignmentToWearer() {
		return tempAssignmentToWearer;
	}

}
