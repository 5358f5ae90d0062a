/*
 * Holds the header of a purchase order: order, approval, confirmation, requested and first and
 * last receiving dates, supplier, customer, business unit, stock room and delivery point, text
 * fields such as shipTo and billToCompany, codes and flags for type, origin, status, priority and
 * export, an amount, and the list of its PurchaseOrderLine objects. Every accessor stores or
 * returns one field as is, with no checks and nothing computed, so any consistency between fields
 * is up to the callers.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.DeliveryPoint;
import java.sql.Date;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Supplier;

/**
 * Data of a PurchaseOrderHeader.
 */
public class PurchaseOrderHeader extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set; the getter returns the very list passed to the setter, so adding lines
	 * through either reference changes both. Setting the list does not set each line's
	 * purchaseOrderHeader, so that back-link must be assigned separately.
	 */
	private List<PurchaseOrderLine> allPurchaseOrderLines;
	private Date approvalDate;
	private boolean erpExport;
	private Date lastReceivingDate;
	/**
	 * Stored as given, not summed from the lines: with lines of 3 at 10.0 and 2 at 5.0 it still
	 * reads 0.0 until a caller sets 40.0.
	 */
	private double orderAmount;
	private Date orderDate;
	private OrderPriority orderPriority;
	/**
	 * ordertype and purchaseorderType are separate ints with separate accessors; changing one
	 * leaves the other untouched.
	 */
	private int ordertype;
	private int origin;
	private Status status;
	private Supplier supplier;
	private BusinessUnit businessUnit;
	/**
	 * Like the other java.sql.Date fields, null until set and returned as the stored mutable
	 * object.
	 */
	private Date confirmDate;
	private Currency currency;
	private Customer customer;
	private int exportBatchnumber;
	private Date firstReceivingDate;
	/**
	 * Separate from the inherited ID: the id constructor sets only the ID, leaving this number at
	 * 0.
	 */
	private long purchaseOrderNumber;
	private int purchaseorderType;
	private String remark;
	private Date requestedDate;

	public PurchaseOrderHeader() {
	}

	public PurchaseOrderHeader(long id) {
		setID(id);
	}

	/**
	 * Empty, so a new header has null references and dates, false flags, and 0 in every number.
	 */
	public void fillDefaultValues() {
	}

	public List<PurchaseOrderLine> getAllPurchaseOrderLines() {
		return allPurchaseOrderLines;
	}

	public void setAllPurchaseOrderLines(List<PurchaseOrderLine> allPurchaseOrderLines) {
		this.allPurchaseOrderLines = allPurchaseOrderLines;
	}

	public Date getApprovalDate() {
		return approvalDate;
	}

	public void setApprovalDate(Date approvalDate) {
		this.approvalDate = approvalDate;
	}

	public boolean isErpExport() {
		return erpExport;
	}

	public void setErpExport(boolean erpExport) {
		this.erpExport = erpExport;
	}

	public Date getLastReceivingDate() {
		return lastReceivingDate;
	}

	public void setLastReceivingDate(Date lastReceivingDate) {
		this.lastReceivingDate = lastReceivingDate;
	}

	public double getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(double orderAmount) {
		this.orderAmount = orderAmount;
	}

	public Date getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public OrderPriority getOrderPriority() {
		return orderPriority;
	}

	public void setOrderPriority(OrderPriority orderPriority) {
		this.orderPriority = orderPriority;
	}

	public int getOrdertype() {
		return ordertype;
	}

	public void setOrdertype(int ordertype) {
		this.ordertype = ordertype;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Date getConfirmDate() {
		return confirmDate;
	}

	public void setConfirmDate(Date confirmDate) {
		this.confirmDate = confirmDate;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public int getExportBatchnumber() {
		return exportBatchnumber;
	}

	public void setExportBatchnumber(int exportBatchnumber) {
		this.exportBatchnumber = exportBatchnumber;
	}

	public Date getFirstReceivingDate() {
		return firstReceivingDate;
	}

	public void setFirstReceivingDate(Date firstReceivingDate) {
		this.firstReceivingDate = firstReceivingDate;
	}

	public long getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public void setPurchaseOrderNumber(long purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public int getPurchaseorderType() {
		return purchaseorderType;
	}

	public void setPurchaseorderType(int purchaseorderType) {
		this.purchaseorderType = purchaseorderType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getRequestedDate() {
		return requestedDate;
	}

	public void setRequestedDate(Date requestedDate) {
		this.requestedDate = requestedDate;
	}

	/**
	 * Declared beside its accessors instead of with the fields above; with no initializer,
	 * placement changes nothing and it starts null like them.
	 */
	private StockRoom stockRoom;
	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	private String shipTo;
	public String getShipTo() {
		return shipTo;
	}

	public void setShipTo(String shipTo) {
		this.shipTo = shipTo;
	}

	/**
	 * Holds a DeliveryPoint object, not a numeric id, despite the name; the getter returns that
	 * object.
	 */
	private DeliveryPoint deliveryPointLinkId;
	public DeliveryPoint getDeliveryPointLinkId() {
		return deliveryPointLinkId;
	}

	public void setDeliveryPointLinkId(DeliveryPoint deliveryPointLinkId) {
		this.deliveryPointLinkId = deliveryPointLinkId;
	}

	/**
	 * A plain long starting at 0, not an object reference like supplier or customer.
	 */
	private long orderUser_id;
	public long getOrderUser_id() {
		return orderUser_id;
	}

	public void setOrderUser_id(long orderUser_id) {
		this.orderUser_id = orderUser_id;
	}

	/**
	 * shipToStockroom and supplyingStockroom are free strings, independent of the stockRoom
	 * object; none is derived from another.
	 */
	private String shipToStockroom;
	public String getShipToStockroom() {
		return shipToStockroom;
	}

	public void setShipToStockroom(String shipToStockroom) {
		this.shipToStockroom = shipToStockroom;
	}

	private String billToCompany;
	public String getBillToCompany() {
		return billToCompany;
	}

	public void setBillToCompany(String billToCompany) {
		this.billToCompany = billToCompany;
	}

	private String legalEntity;
	public String getLegalEntity() {
		return legalEntity;
	}

	public void setLegalEntity(String legalEntity) {
		this.legalEntity = legalEntity;
	}

	private String supplyingStockroom;
	public String getSupplyingStockroom() {
		return supplyingStockroom;
	}

	public void setSupplyingStockroom(String supplyingStockroom) {
		this.supplyingStockroom = supplyingStockroom;
	}

	/**
	 * Any int is accepted; no meaning is attached to its values in this class.
	 */
	private int shipmentType;
	public int getShipmentType() {
		return shipmentType;
	}

	public void setShipmentType(int shipmentType) {
		this.shipmentType = shipmentType;
	}

}
