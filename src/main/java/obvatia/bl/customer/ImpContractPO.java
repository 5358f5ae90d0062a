/*
 * Flat record of one contract line keyed by a poNumber. The business unit, contract, customer,
 * product, size and finishing method appear as code strings or numbers, not as linked objects. It
 * also holds quantity, price, dates, limits, a status, a message and a processing timestamp, and
 * its members only store and return values.
 */
package obvatia.bl.customer;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * Persistent object: imp contract po record, with the fields its persistence delegate reads and writes.
 */
public class ImpContractPO extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The codes are plain Strings. Nothing here resolves them to objects, and each stays null
	 * until set.
	 */
	private String businessUnitCode;
	/**
	 * closeAction, lineType, status and value are bare ints whose meanings are not defined in this
	 * class. Each starts at 0.
	 */
	private int closeAction;
	private String contractCode;
	private String customerLegacyCode;
	/**
	 * customerNumber is a long and customerLegacyCode is a String, so a customer can be named in
	 * two ways. The setters keep the two independent.
	 */
	private long customerNumber;
	/**
	 * expirationDate and startDate are day-only java.sql.Date values. No check here keeps
	 * startDate before expirationDate.
	 */
	private Date expirationDate;
	private String finishingMethodCode;
	private int lineNumber;
	private int lineType;
	private boolean manualPO;
	/**
	 * maxPercentage and warnLevel are doubles stored as given, with no range check.
	 */
	private double maxPercentage;
	private String message;
	private String poNumber;
	private double price;
	/**
	 * Read and written through getProcessingTimestmap and setProcessingTimestmap, spelled as the
	 * field is.
	 */
	private Timestamp processingTimestmap;
	private String productCode;
	/**
	 * quantity, lineNumber and wearerNumber are ints with no bound check.
	 */
	private int quantity;
	private String sizeCode;
	private Date startDate;
	private int status;
	private int value;
	private double warnLevel;
	private int wearerNumber;

	public ImpContractPO() {
		super();
	}

	public ImpContractPO(long id) {
		super(id);
	}

	/**
	 * Empty, so no field gets a default from it.
	 */
	public void fillDefaultValues() {
	}

	public String getBusinessUnitCode() {
		return businessUnitCode;
	}

	public void setBusinessUnitCode(String businessUnitCode) {
		this.businessUnitCode = businessUnitCode;
	}

	public int getCloseAction() {
		return closeAction;
	}

	public void setCloseAction(int closeAction) {
		this.closeAction = closeAction;
	}

	public String getContractCode() {
		return contractCode;
	}

	public void setContractCode(String contractCode) {
		this.contractCode = contractCode;
	}

	public String getCustomerLegacyCode() {
		return customerLegacyCode;
	}

	public void setCustomerLegacyCode(String customerLegacyCode) {
		this.customerLegacyCode = customerLegacyCode;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public int getLineType() {
		return lineType;
	}

	public void setLineType(int lineType) {
		this.lineType = lineType;
	}

	public boolean isManualPO() {
		return manualPO;
	}

	public void setManualPO(boolean manualPO) {
		this.manualPO = manualPO;
	}

	public double getMaxPercentage() {
		return maxPercentage;
	}

	public void setMaxPercentage(double maxPercentage) {
		this.maxPercentage = maxPercentage;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPoNumber() {
		return poNumber;
	}

	public void setPoNumber(String poNumber) {
		this.poNumber = poNumber;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public Timestamp getProcessingTimestmap() {
		return processingTimestmap;
	}

	public void setProcessingTimestmap(Timestamp processingTimestmap) {
		this.processingTimestmap = processingTimestmap;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public double getWarnLevel() {
		return warnLevel;
	}

	public void setWarnLevel(double warnLevel) {
		this.warnLevel = warnLevel;
	}

	public int getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(int wearerNumber) {
		this.wearerNumber = wearerNumber;
	}
}
