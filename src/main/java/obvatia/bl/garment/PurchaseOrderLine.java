/*
 * Holds one purchase order line: product, size and quality grade, up to three Modification slots,
 * supplier codes and terms, a tax code, prewash text, a purchase price, ordered, received and
 * cancelled quantities with direct-issue variants, and links to the owning PurchaseOrderHeader and
 * to its PurchaseOrderLineDetail list. Each accessor stores or returns one field unchecked;
 * nothing here computes a total, an open quantity or a price, so those rules live with the
 * callers.
 */
package obvatia.bl.garment;

import obvatia.bl.product.Modification;
import obvatia.bl.product.AggSupplierOrderingTerms;

import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.AggSupplierPriceTerms;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Data of a PurchaseOrderLine.
 */
public class PurchaseOrderLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set and shared by reference with the caller; setting it does not fill each
	 * detail's purchaseOrderLine back-link.
	 */
	private List<PurchaseOrderLineDetail> allPurchaseOrderLineDetail;
	private MarketSegment marketSegment;
	/**
	 * Not kept in step with the header's allPurchaseOrderLines list; adding this line to that list
	 * and setting this field are separate steps.
	 */
	private PurchaseOrderHeader purchaseOrderHeader;
	private String taxCode;
	private boolean uniqueitem;
	/**
	 * Three independent slots that may each stay null; nothing packs them, so slot 3 can be set
	 * while 1 and 2 are empty.
	 */
	private Modification modification1;
	private Modification modification2;
	private Modification modification3;
	private String prewashBySupplier;
	private Product product;
	/**
	 * The line has no currency field of its own; PurchaseOrderHeader carries a Currency.
	 */
	private double purchasePrice;
	private QualityGrade qualityGrade;
	/**
	 * The quantities never adjust each other: ordered 10, received 4 and cancelled 2 stay exactly
	 * as set, and no remaining 4 is derived here.
	 */
	private int quantityCancelled;
	private int quantityOrdered;
	/**
	 * The field and its accessors spell "Dirrect" while quantityReceivedDirectIssue spells
	 * "Direct", so a name search for one misses the other.
	 */
	private int quantityOrderedDirrectIssue;
	private int quantityReceived;
	private int quantityReceivedDirectIssue;
	private SizeDefinition sizeDefinition;
	/**
	 * Supplier codes are free strings, not derived from product or sizeDefinition, so they can
	 * disagree with them.
	 */
	private String supplierProductCode;
	private String supplierSizeCode;

	public PurchaseOrderLine() {
	}

	public PurchaseOrderLine(long id) {
		setID(id);
	}

	/**
	 * Empty; a new line starts with null references, uniqueitem false, and 0 quantities and price.
	 */
	public void fillDefaultValues() {
	}

	public List<PurchaseOrderLineDetail> getAllPurchaseOrderLineDetail() {
		return allPurchaseOrderLineDetail;
	}

	public void setAllPurchaseOrderLineDetail(List<PurchaseOrderLineDetail> allPurchaseOrderLineDetail) {
		this.allPurchaseOrderLineDetail = allPurchaseOrderLineDetail;
	}

	public MarketSegment getMarketSegment() {
		return marketSegment;
	}

	public void setMarketSegment(MarketSegment marketSegment) {
		this.marketSegment = marketSegment;
	}

	public PurchaseOrderHeader getPurchaseOrderHeader() {
		return purchaseOrderHeader;
	}

	public void setPurchaseOrderHeader(PurchaseOrderHeader purchaseOrderHeader) {
		this.purchaseOrderHeader = purchaseOrderHeader;
	}

	public String getTaxCode() {
		return taxCode;
	}

	public void setTaxCode(String taxCode) {
		this.taxCode = taxCode;
	}

	public boolean isUniqueitem() {
		return uniqueitem;
	}

	public void setUniqueitem(boolean uniqueitem) {
		this.uniqueitem = uniqueitem;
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

	public String getPrewashBySupplier() {
		return prewashBySupplier;
	}

	public void setPrewashBySupplier(String prewashBySupplier) {
		this.prewashBySupplier = prewashBySupplier;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public double getPurchasePrice() {
		return purchasePrice;
	}

	public void setPurchasePrice(double purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public int getQuantityCancelled() {
		return quantityCancelled;
	}

	public void setQuantityCancelled(int quantityCancelled) {
		this.quantityCancelled = quantityCancelled;
	}

	public int getQuantityOrdered() {
		return quantityOrdered;
	}

	public void setQuantityOrdered(int quantityOrdered) {
		this.quantityOrdered = quantityOrdered;
	}

	public int getQuantityOrderedDirrectIssue() {
		return quantityOrderedDirrectIssue;
	}

	public void setQuantityOrderedDirrectIssue(int quantityOrderedDirrectIssue) {
		this.quantityOrderedDirrectIssue = quantityOrderedDirrectIssue;
	}

	public int getQuantityReceived() {
		return quantityReceived;
	}

	public void setQuantityReceived(int quantityReceived) {
		this.quantityReceived = quantityReceived;
	}

	public int getQuantityReceivedDirectIssue() {
		return quantityReceivedDirectIssue;
	}

	public void setQuantityReceivedDirectIssue(int quantityReceivedDirectIssue) {
		this.quantityReceivedDirectIssue = quantityReceivedDirectIssue;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public String getSupplierProductCode() {
		return supplierProductCode;
	}

	public void setSupplierProductCode(String supplierProductCode) {
		this.supplierProductCode = supplierProductCode;
	}

	public String getSupplierSizeCode() {
		return supplierSizeCode;
	}

	public void setSupplierSizeCode(String supplierSizeCode) {
		this.supplierSizeCode = supplierSizeCode;
	}

	/**
	 * Declared after the accessors above; with no initializers this order has no effect, and the
	 * three Agg references start null.
	 */
	private AggSupplierProductSize aggSupplierProductSize;
	public AggSupplierProductSize getAggSupplierProductSize() {
		return aggSupplierProductSize;
	}

	public void setAggSupplierProductSize(AggSupplierProductSize aggSupplierProductSize) {
		this.aggSupplierProductSize = aggSupplierProductSize;
	}

	private AggSupplierOrderingTerms supplierOrderingTerms;
	public AggSupplierOrderingTerms getSupplierOrderingTerms() {
		return supplierOrderingTerms;
	}

	public void setSupplierOrderingTerms(AggSupplierOrderingTerms supplierOrderingTerms) {
		this.supplierOrderingTerms = supplierOrderingTerms;
	}

	private AggSupplierPriceTerms supplierPriceTerms;
	public AggSupplierPriceTerms getSupplierPriceTerms() {
		return supplierPriceTerms;
	}

	public void setSupplierPriceTerms(AggSupplierPriceTerms supplierPriceTerms) {
		this.supplierPriceTerms = supplierPriceTerms;
	}

	/**
	 * Spelled supplierDeliveryDays here but supplierdeliverydays in PurchaseRequisition, so code
	 * copying between them must use both accessor names.
	 */
	private int supplierDeliveryDays;
	public int getSupplierDeliveryDays() {
		return supplierDeliveryDays;
	}

	public void setSupplierDeliveryDays(int supplierDeliveryDays) {
		this.supplierDeliveryDays = supplierDeliveryDays;
	}

}
