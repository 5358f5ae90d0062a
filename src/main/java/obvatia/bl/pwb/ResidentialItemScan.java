/*
 * One scan of a residential item: which item it is, the transaction type and time, the batch and
 * client delivery note line it belongs to, and context fields such as customer, business unit,
 * product, size, finishing method, status, room, route, stay and rag reason.
 * PWBProcedures.makeResidentialItemScan builds one, either through the item's own makeScan or by
 * setting the item, type and time directly. It then adds the note line, batch, batch number and
 * note number before creating the scan through the data layer. The shown code sets no other field.
 */
package obvatia.bl.pwb;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Product;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.garment.Stay;
import obvatia.bl.delivery.Status;
import obvatia.bl.customer.Customer;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.scan.ScanFlag;
import obvatia.bl.scan.TransactionType;

/**
 * Data of a ResidentialItemScan.
 */
public class ResidentialItemScan extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set; the setter keeps the caller's list, not a copy.
	 */
	private ArrayList<ScanFlag> allFlags;
	private Batch batch;
	/**
	 * A boxed Long, so a scan that never gets this value holds null; makeResidentialItemScan
	 * writes 0 when it has no batch.
	 */
	private Long batchNumber;
	private ClientDeliveryNoteLine clientDeliveryNoteLine;
	/**
	 * Also a boxed Long: makeResidentialItemScan stores the note's number here, or 0 when there is
	 * no note.
	 */
	private Long clientDeliveryNoteNumber;
	/**
	 * dayNo, week and year are plain ints and are 0 until set; nothing here derives them from
	 * scanTimestamp.
	 */
	private int dayNo;
	private int employeeNumber;
	private ReasonCode ragReasonCode;
	private Route route;
	private String scanStation;
	/**
	 * For an item that is not a UniqueResidentialItemProduct, makeResidentialItemScan sets this to
	 * the current time; otherwise the item's makeScan decides it.
	 */
	private Timestamp scanTimestamp;
	/**
	 * makeResidentialItemScan wraps the given transaction type ID in a new TransactionType, for
	 * example the inscan type 1 that simulateInscan uses.
	 */
	private TransactionType transactionType;
	private int week;
	private int year;

	public ResidentialItemScan() {
	}

	public ResidentialItemScan(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public ArrayList<ScanFlag> getAllFlags() {
		return allFlags;
	}

	public void setAllFlags(ArrayList<ScanFlag> allFlags) {
		this.allFlags = allFlags;
	}

	public Batch getBatch() {
		return batch;
	}

	public void setBatch(Batch batch) {
		this.batch = batch;
	}

	public Long getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(Long batchNumber) {
		this.batchNumber = batchNumber;
	}

	public ClientDeliveryNoteLine getClientDeliveryNoteLine() {
		return clientDeliveryNoteLine;
	}

	public void setClientDeliveryNoteLine(ClientDeliveryNoteLine clientDeliveryNoteLine) {
		this.clientDeliveryNoteLine = clientDeliveryNoteLine;
	}

	public Long getClientDeliveryNoteNumber() {
		return clientDeliveryNoteNumber;
	}

	public void setClientDeliveryNoteNumber(Long clientDeliveryNoteNumber) {
		this.clientDeliveryNoteNumber = clientDeliveryNoteNumber;
	}

	public int getDayNo() {
		return dayNo;
	}

	public void setDayNo(int dayNo) {
		this.dayNo = dayNo;
	}

	public int getEmployeeNumber() {
		return employeeNumber;
	}

	public void setEmployeeNumber(int employeeNumber) {
		this.employeeNumber = employeeNumber;
	}

	public ReasonCode getRagReasonCode() {
		return ragReasonCode;
	}

	public void setRagReasonCode(ReasonCode ragReasonCode) {
		this.ragReasonCode = ragReasonCode;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public String getScanStation() {
		return scanStation;
	}

	public void setScanStation(String scanStation) {
		this.scanStation = scanStation;
	}

	public Timestamp getScanTimestamp() {
		return scanTimestamp;
	}

	public void setScanTimestamp(Timestamp scanTimestamp) {
		this.scanTimestamp = scanTimestamp;
	}

	public TransactionType getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(TransactionType transactionType) {
		this.transactionType = transactionType;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	/**
	 * The fields from here on are declared next to their accessors; all are references and are
	 * null until set.
	 */
	private Stay stay;
	public Stay getStay() {
		return stay;
	}

	public void setStay(Stay stay) {
		this.stay = stay;
	}

	private BusinessUnit businessUnit;
	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	private String primaryID;
	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	private Customer customer;
	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	private DepartmentRoom departmentRoom;
	public DepartmentRoom getDepartmentRoom() {
		return departmentRoom;
	}

	public void setDepartmentRoom(DepartmentRoom departmentRoom) {
		this.departmentRoom = departmentRoom;
	}

	/**
	 * Product, size and finishing method are the same three values by which
	 * createUpdateClientDeliveryNoteLineForOutscan picks a note line; this scan holds them apart
	 * from its note line.
	 */
	private Product product;
	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	private SizeDefinition sizeDefinition;
	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	private FinishingMethod finishingMethod;
	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	private Status status;
	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * Can hold any UniqueResidentialItem, including a plain one that is not a
	 * UniqueResidentialItemProduct; in that case makeResidentialItemScan sets it directly.
	 */
	private UniqueResidentialItem uniqueResidentialItem;

	public UniqueResidentialItem getUniqueResidentialItem() {
		return uniqueResidentialItem;
	}

	public void setUniqueResidentialItem(UniqueResidentialItem uniqueResidentialItem) {
		this.uniqueResidentialItem = uniqueResidentialItem;
	}
}
