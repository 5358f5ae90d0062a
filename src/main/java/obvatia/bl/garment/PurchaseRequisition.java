/*
 * Holds one purchase requisition as a flat bean: product, size, grade and three Modification
 * slots, a supplier with its Agg term objects and delivery days, customer, delivery point, stock
 * room, ship-to and billing strings, quantity to order, purchase and aggregate prices, an expected
 * delivery date and several int codes. Many field names match those on PurchaseOrderHeader,
 * PurchaseOrderLine and PurchaseOrderLineDetail, but no method here copies to or from them, and
 * every accessor stores or returns a single field unchecked.
 */
package obvatia.bl.garment;

import obvatia.bl.product.Modification;
import obvatia.bl.product.AggSupplierOrderingTerms;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;

/**
 * Data of a PurchaseRequisition.
 */
public class PurchaseRequisition extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * aggregatePrice and purchasePrice are both stored as given; neither is derived from the other
	 * or from qtyToOrder, so 5 units at 2.0 leave aggregatePrice at 0.0 until set.
	 */
	private double aggregatePrice;
	private int qtyToOrder;
	/**
	 * An int, not a boolean; any value is stored and nothing in this class acts on it.
	 */
	private int recalcNeeded;
	/**
	 * The Agg term objects are held by reference and start null.
	 */
	private AggSupplierPriceTerms supplierPriceTerms;
	private AggSupplierProductSize aggSupplierProductSize;
	private String billToCompany;
	/**
	 * Another int code; like purchaseCategory below it has no values defined here.
	 */
	private int codeUniquelyBySupplier;
	private Customer customer;
	/**
	 * Stored as a DeliveryPoint under this name; the matching field on PurchaseOrderHeader is
	 * called deliveryPointLinkId.
	 */
	private DeliveryPoint deliveryPoint;
	/**
	 * Mutable java.sql.Date returned as the stored object; null until set.
	 */
	private Date expectedDeliveryDate;
	private String legalEntity;
	private Modification modification1;
	private Modification modification2;
	private Modification modification3;
	/**
	 * preWash and preWashBySupplier use a capital W, unlike prewash on PurchaseOrderLineDetail and
	 * prewashBySupplier on PurchaseOrderLine, so accessor names differ when values are carried
	 * across.
	 */
	private String preWash;
	private String preWashBySupplier;
	private Product product;
	private int purchaseCategory;
	private double purchasePrice;
	/**
	 * Named requestedGrade here, while PurchaseOrderLine holds its QualityGrade as qualityGrade.
	 */
	private QualityGrade requestedGrade;
	private String shipTo;
	/**
	 * shipTo and shipToStockroom are strings kept apart from the stockRoom object; none is filled
	 * from another.
	 */
	private String shipToStockroom;
	private SizeDefinition sizeDefinition;
	private StockRoom stockRoom;
	private Supplier supplier;
	private AggSupplierOrderingTerms supplierOrderingTerms;
	/**
	 * Lower-case spelling; PurchaseOrderLine uses supplierDeliveryDays.
	 */
	private int supplierdeliverydays;
	/**
	 * Matches customerOwned on PurchaseOrderLineDetail by name only; the two are not linked.
	 */
	private boolean customerOwned;

	public PurchaseRequisition() {
	}

	/**
	 * Sets only the inherited ID, leaving every field at its Java default.
	 */
	public PurchaseRequisition(long id) {
		setID(id);
	}

	/**
	 * Empty, so a new requisition has null references and strings, 0 quantities and prices, and
	 * customerOwned false.
	 */
	public void fillDefaultValues() {
	}

	public double getAggregatePrice() {
		return aggregatePrice;
	}

	public void setAggregatePrice(double aggregatePrice) {
		this.aggregatePrice = aggregatePrice;
	}

	public int getQtyToOrder() {
		return qtyToOrder;
	}

	public void setQtyToOrder(int qtyToOrder) {
		this.qtyToOrder = qtyToOrder;
	}

	public int getRecalcNeeded() {
		return recalcNeeded;
	}

	public void setRecalcNeeded(int recalcNeeded) {
		this.recalcNeeded = recalcNeeded;
	}

	public AggSupplierPriceTerms getSupplierPriceTerms() {
		return supplierPriceTerms;
	}

	public void setSupplierPriceTerms(AggSupplierPriceTerms supplierPriceTerms) {
		this.supplierPriceTerms = supplierPriceTerms;
	}

	public AggSupplierProductSize getAggSupplierProductSize() {
		return aggSupplierProductSize;
	}

	public void setAggSupplierProductSize(AggSupplierProductSize aggSupplierProductSize) {
		this.aggSupplierProductSize = aggSupplierProductSize;
	}

	public String getBillToCompany() {
		return billToCompany;
	}

	public void setBillToCompany(String billToCompany) {
		this.billToCompany = billToCompany;
	}

	public int getCodeUniquelyBySupplier() {
		return codeUniquelyBySupplier;
	}

	public void setCodeUniquelyBySupplier(int codeUniquelyBySupplier) {
		this.codeUniquelyBySupplier = codeUniquelyBySupplier;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public Date getExpectedDeliveryDate() {
		return expectedDeliveryDate;
	}

	public void setExpectedDeliveryDate(Date expectedDeliveryDate) {
		this.expectedDeliveryDate = expectedDeliveryDate;
	}

	public String getLegalEntity() {
		return legalEntity;
	}

	public void setLegalEntity(String legalEntity) {
		this.legalEntity = legalEntity;
	}

	public Modification getModification1() {
		return modification1;
	}

	public void setModification1(Modification modification1) {
		this.modification1 = modification1;
	}

	public Modification getModification2() {
		return modification2;
	}

	public void setModification2(Modification modification2) {
		this.modification2 = modification2;
	}

	public Modification getModification3() {
		return modification3;
	}

	public void setModification3(Modification modification3) {
		this.modification3 = modification3;
	}

	public String getPreWash() {
		return preWash;
	}

	public void setPreWash(String preWash) {
		this.preWash = preWash;
	}

	public String getPreWashBySupplier() {
		return preWashBySupplier;
	}

	public void setPreWashBySupplier(String preWashBySupplier) {
		this.preWashBySupplier = preWashBySupplier;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getPurchaseCategory() {
		return purchaseCategory;
	}

	public void setPurchaseCategory(int purchaseCategory) {
		this.purchaseCategory = purchaseCategory;
	}

	public double getPurchasePrice() {
		return purchasePrice;
	}

	public void setPurchasePrice(double purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public QualityGrade getRequestedGrade() {
		return requestedGrade;
	}

	public void setRequestedGrade(QualityGrade requestedGrade) {
		this.requestedGrade = requestedGrade;
	}

	public String getShipTo() {
		return shipTo;
	}

	public void setShipTo(String shipTo) {
		this.shipTo = shipTo;
	}

	public String getShipToStockroom() {
		return shipToStockroom;
	}

	public void setShipToStockroom(String shipToStockroom) {
		this.shipToStockroom = shipToStockroom;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public AggSupplierOrderingTerms getSupplierOrderingTerms() {
		return supplierOrderingTerms;
	}

	public void setSupplierOrderingTerms(AggSupplierOrderingTerms supplierOrderingTerms) {
		this.supplierOrderingTerms = supplierOrderingTerms;
	}

	public int getSupplierdeliverydays() {
		return supplierdeliverydays;
	}

	public void setSupplierdeliverydays(int supplierdeliverydays) {
		this.supplierdeliverydays = supplierdeliverydays;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

}
