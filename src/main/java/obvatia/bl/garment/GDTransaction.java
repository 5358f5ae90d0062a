/*
 * Carries one garment dispenser transaction as a persistent object. Each field is stored and
 * returned through its getter and setter with no checks or conversion. The id constructor sets
 * only the inherited ID. A new instance keeps every int field at 0, every boolean at false and
 * every object field at null until it is set.
 */
package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;

/**
 * Data of a GDTransaction.
 */
public class GDTransaction extends PersistentObject {

	/**
	 * A fixed serialization version keeps serialized instances readable after compatible field
	 * changes. Fields added later come back at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every date field is a java.sql.Date. Getters return the stored object itself, so a caller
	 * that changes a returned date also changes this transaction.
	 */
	private Date exportDate;
	private GarmentDispenserMessage garmentDispenserMessage;
	private Status status;
	private Date batchDate;
	/**
	 * The int fields, such as batchNumber, credit, departmentNumber, gdTransactionType,
	 * numberOfWashings and wearerNumber, cannot be null. An unset value reads 0, which is
	 * indistinguishable from a real 0.
	 */
	private int batchNumber;
	private BusinessUnit businessUnit;
	/**
	 * String fields such as cardNumber, costCenterCode, productCode and sizeCode are kept exactly
	 * as set, including leading zeros, spaces or null.
	 */
	private String cardNumber;
	private String costCenterCode;
	private Date creationDate;
	private int credit;
	private Customer customer;
	private int departmentNumber;
	private String functionCode;
	private String garmentDispenserCode;
	private int gdTransactionType;
	private Date lastIssueDate;
	private int numberOfWashings;
	/**
	 * Unlike the int fields, this is a Long, so a missing primaryID stays null instead of reading
	 * 0.
	 */
	private Long primaryID;
	private String productCode;
	private String productDescription;
	private String secondaryID;
	private String sex;
	private String sizeCode;
	private Date wearerDateActive;
	private Date wearerDateInactive;
	private String wearerFirstName;
	private String wearerName;
	private int wearerNumber;
	/**
	 * customerOwned and personalizedItem are primitive booleans and read false when never set.
	 */
	private boolean customerOwned;
	/**
	 * This boxed Boolean has three states: true, false, and null when never set.
	 */
	private Boolean dummyForPool;
	private boolean personalizedItem;

	/**
	 * Leaves every field at its Java default and the inherited ID as the parent initialises it.
	 */
	public GDTransaction() {
	}

	/**
	 * Only the inherited ID is set. All other fields keep their defaults.
	 */
	public GDTransaction(long id) {
		setID(id);
	}

	/**
	 * The body is empty, so calling it changes no field.
	 */
	public void fillDefaultValues() {
	}

	public Date getExportDate() {
		return exportDate;
	}

	public void setExportDate(Date exportDate) {
		this.exportDate = exportDate;
	}

	public GarmentDispenserMessage getGarmentDispenserMessage() {
		return garmentDispenserMessage;
	}

	public void setGarmentDispenserMessage(GarmentDispenserMessage garmentDispenserMessage) {
		this.garmentDispenserMessage = garmentDispenserMessage;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Date getBatchDate() {
		return batchDate;
	}

	public void setBatchDate(Date batchDate) {
		this.batchDate = batchDate;
	}

	public int getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(int batchNumber) {
		this.batchNumber = batchNumber;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getCostCenterCode() {
		return costCenterCode;
	}

	public void setCostCenterCode(String costCenterCode) {
		this.costCenterCode = costCenterCode;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public int getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(int departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public String getFunctionCode() {
		return functionCode;
	}

	public void setFunctionCode(String functionCode) {
		this.functionCode = functionCode;
	}

	public String getGarmentDispenserCode() {
		return garmentDispenserCode;
	}

	public void setGarmentDispenserCode(String garmentDispenserCode) {
		this.garmentDispenserCode = garmentDispenserCode;
	}

	public int getGdTransactionType() {
		return gdTransactionType;
	}

	public void setGdTransactionType(int gdTransactionType) {
		this.gdTransactionType = gdTransactionType;
	}

	public Date getLastIssueDate() {
		return lastIssueDate;
	}

	public void setLastIssueDate(Date lastIssueDate) {
		this.lastIssueDate = lastIssueDate;
	}

	public int getNumberOfWashings() {
		return numberOfWashings;
	}

	public void setNumberOfWashings(int numberOfWashings) {
		this.numberOfWashings = numberOfWashings;
	}

	public Long getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(Long primaryID) {
		this.primaryID = primaryID;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public String getSecondaryID() {
		return secondaryID;
	}

	public void setSecondaryID(String secondaryID) {
		this.secondaryID = secondaryID;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public Date getWearerDateActive() {
		return wearerDateActive;
	}

	public void setWearerDateActive(Date wearerDateActive) {
		this.wearerDateActive = wearerDateActive;
	}

	public Date getWearerDateInactive() {
		return wearerDateInactive;
	}

	public void setWearerDateInactive(Date wearerDateInactive) {
		this.wearerDateInactive = wearerDateInactive;
	}

	public String getWearerFirstName() {
		return wearerFirstName;
	}

	public void setWearerFirstName(String wearerFirstName) {
		this.wearerFirstName = wearerFirstName;
	}

	public String getWearerName() {
		return wearerName;
	}

	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}

	public int getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(int wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	/**
	 * Returns the boxed value as stored. Assigning a null result to a primitive boolean throws
	 * NullPointerException on unboxing.
	 */
	public Boolean isDummyForPool() {
		return dummyForPool;
	}

	public void setDummyForPool(Boolean dummyForPool) {
		this.dummyForPool = dummyForPool;
	}

	public boolean isPersonalizedItem() {
		return personalizedItem;
	}

	public void setPersonalizedItem(boolean personalizedItem) {
		this.personalizedItem = personalizedItem;
	}

	/**
	 * adminNr is held as a String with no parsing, so its value survives exactly as given,
	 * including leading zeros or letters.
	 */
	private String adminNr;
	public String getAdminNr() {
		return adminNr;
	}

	public void setAdminNr(String adminNr) {
		this.adminNr = adminNr;
	}


	/** The file the transaction was exported in. */
	private String exportFileName;

	public String getExportFileName() {
		return exportFileName;
	}

	/**
	 * Stored independently of exportDate. Setting one never sets or checks the other.
	 */
	public void setExportFileName(String exportFileName) {
		this.exportFileName = exportFileName;
	}
}
