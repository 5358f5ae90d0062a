/*
 * Records one receipt of items into a stockroom: what came in (product, size, quality grade,
 * quantity, unique item), what it came against (purchase order, supplier delivery note, lot) and
 * where it went (business unit, stockroom, row, location, area). The two booking constructors fill
 * the core booking data in one call; the longer one delegates to the shorter and then adds the
 * workstation code. All other fields, such as receiveDate, the location and reservation IDs and
 * the two status flags, stay at their defaults until their setters are called.
 */
package obvatia.bl.garment;

import java.sql.Timestamp;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Data of a ReceiveInStockHistory.
 */
public class ReceiveInStockHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String lotNumber;
	private String supplierDelNoteNumber;
	private Product product;
	private PurchaseOrderHeader purchaseOrderHeader;
	private long purchaseOrderNumber;
	private QualityGrade qualityGrade;
	private SizeDefinition sizeDefinition;

	public ReceiveInStockHistory() {
	}

	/**
	 * Sets only the ID; every other field stays null, 0 or false.
	 */
	public ReceiveInStockHistory(long id) {
		setID(id);
	}

	/**
	 * Empty, so it sets no defaults: a record built by the no-argument constructor has null
	 * references, zeros and false everywhere.
	 */
	public void fillDefaultValues() {
	}

	/** One receipt into stock, as booked when items are received into a stockroom. */
	public ReceiveInStockHistory(obvatia.bl.plant.BusinessUnit businessUnit, StockRoom stockRoom, ReasonCode reasonCode,
			obvatia.bl.customer.Customer customer, Product product, SizeDefinition sizeDefinition, QualityGrade qualityGrade,
			boolean customerOwned, int ageInWeeks, int noOfWashes, int quantity, long purchaseOrderNumber) {
		// Values go through the setters rather than straight into the fields, so a subclass that
		// overrides a setter also sees these values. References are stored as given, null
		// included.
		setBusinessUnit(businessUnit);
		setStockRoom(stockRoom);
		setReasonCode(reasonCode);
		setCustomer(customer);
		setProduct(product);
		setSizeDefinition(sizeDefinition);
		setQualityGrade(qualityGrade);
		setCustomerOwned(customerOwned);
		setAgeInWeeks(ageInWeeks);
		setNoOfWashes(noOfWashes);
		setQuantity(quantity);
		// Only the number is set here; purchaseOrderHeader stays null, and this class does not
		// link the two.
		setPurchaseOrderNumber(purchaseOrderNumber);
	}

	/** A receipt as above, booked from the given workstation. */
	public ReceiveInStockHistory(obvatia.bl.plant.BusinessUnit businessUnit, StockRoom stockRoom, ReasonCode reasonCode,
			obvatia.bl.customer.Customer customer, Product product, SizeDefinition sizeDefinition, QualityGrade qualityGrade,
			boolean customerOwned, int ageInWeeks, int noOfWashes, int quantity, long purchaseOrderNumber, String workstationCode) {
		// Delegates first, so all twelve core values are set exactly as the shorter constructor
		// sets them; the workstation code is the only addition.
		this(businessUnit, stockRoom, reasonCode, customer, product, sizeDefinition, qualityGrade, customerOwned, ageInWeeks,
				noOfWashes, quantity, purchaseOrderNumber);
		setWorkstationCode(workstationCode);
	}


	public String getLotNumber() {
		return lotNumber;
	}

	public void setLotNumber(String lotNumber) {
		this.lotNumber = lotNumber;
	}

	public String getSupplierDelNoteNumber() {
		return supplierDelNoteNumber;
	}

	public void setSupplierDelNoteNumber(String supplierDelNoteNumber) {
		this.supplierDelNoteNumber = supplierDelNoteNumber;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public PurchaseOrderHeader getPurchaseOrderHeader() {
		return purchaseOrderHeader;
	}

	public void setPurchaseOrderHeader(PurchaseOrderHeader purchaseOrderHeader) {
		this.purchaseOrderHeader = purchaseOrderHeader;
	}

	public long getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public void setPurchaseOrderNumber(long purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	private String workstationCode;
	public String getWorkstationCode() {
		return workstationCode;
	}

	public void setWorkstationCode(String workstationCode) {
		this.workstationCode = workstationCode;
	}

	/**
	 * Row, location and area codes are plain strings, kept apart from stockRoomLocationID; nothing
	 * in this class keeps them consistent with it.
	 */
	private String rowCode;
	public String getRowCode() {
		return rowCode;
	}

	public void setRowCode(String rowCode) {
		this.rowCode = rowCode;
	}

	private String locationCode;
	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	private String areaCode;
	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	private obvatia.bl.plant.BusinessUnit businessUnit;

	public obvatia.bl.plant.BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(obvatia.bl.plant.BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	private StockRoom stockRoom;

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	private ReasonCode reasonCode;

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	private obvatia.bl.customer.Customer customer;

	public obvatia.bl.customer.Customer getCustomer() {
		return customer;
	}

	public void setCustomer(obvatia.bl.customer.Customer customer) {
		this.customer = customer;
	}

	private boolean customerOwned;

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	/**
	 * ageInWeeks and noOfWashes are ints stored exactly as the booking constructor receives them,
	 * with no unit conversion or check here.
	 */
	private int ageInWeeks;

	public int getAgeInWeeks() {
		return ageInWeeks;
	}

	public void setAgeInWeeks(int ageInWeeks) {
		this.ageInWeeks = ageInWeeks;
	}

	private int noOfWashes;

	public int getNoOfWashes() {
		return noOfWashes;
	}

	public void setNoOfWashes(int noOfWashes) {
		this.noOfWashes = noOfWashes;
	}

	/**
	 * An int with no range check, so zero or negative quantities are stored as given.
	 */
	private int quantity;

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * Stays 0 until set, because neither booking constructor fills it.
	 */
	private long stockRoomLocationID;

	/** Location the items went to. */
	public long getStockRoomLocationID() {
		return stockRoomLocationID;
	}

	public void setStockRoomLocationID(long stockRoomLocationID) {
		this.stockRoomLocationID = stockRoomLocationID;
	}

	/**
	 * Like the location ID, both booking constructors leave it at 0.
	 */
	private long stockReservationPerGradeID;

	/** Grade reservation the items were booked on. */
	public long getStockReservationPerGradeID() {
		return stockReservationPerGradeID;
	}

	public void setStockReservationPerGradeID(long stockReservationPerGradeID) {
		this.stockReservationPerGradeID = stockReservationPerGradeID;
	}

	/**
	 * Neither booking constructor sets it, so a receipt built through them reads as non-unique
	 * until setUniqueItemID is called.
	 */
	private long uniqueItemID;

	/** The garment, for unique items; 0 for non-unique quantity. */
	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	/**
	 * Neither constructor sets it; a null here means the date was never filled in on this object.
	 */
	private Timestamp receiveDate;

	/** When the items were received. */
	public Timestamp getReceiveDate() {
		return receiveDate;
	}

	public void setReceiveDate(Timestamp receiveDate) {
		this.receiveDate = receiveDate;
	}

	/**
	 * Starts false, and only its setter changes it.
	 */
	private boolean exportedKardexShuttle;

	/** Whether the receipt was sent to the Kardex Shuttle. */
	public boolean isExportedKardexShuttle() {
		return exportedKardexShuttle;
	}

	public void setExportedKardexShuttle(boolean exportedKardexShuttle) {
		this.exportedKardexShuttle = exportedKardexShuttle;
	}

	/**
	 * Like the export flag, it starts false and changes only through its setter; the class never
	 * compares it with quantity.
	 */
	private boolean checkedOutCompletely;

	/** Whether the received quantity has left the location again. */
	public boolean isCheckedOutCompletely() {
		return checkedOutCompletely;
	}

	public void setCheckedOutCompletely(boolean checkedOutCompletely) {
		this.checkedOutCompletely = checkedOutCompletely;
	}
}
