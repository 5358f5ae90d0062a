/*
 * Persistent record of one average-purchase-price valuation step. It keeps previous and current
 * stock quantity and average purchase price, the purchase price with its currency and exchange
 * rate, and a piece value. It links by object reference to the stock transaction, reason code,
 * stock room, quality grade, customer link, product link and size definition link, but keeps the
 * purchase order as a plain number. Nothing here computes the average, so callers must keep the
 * previous and current values consistent.
 */
package obvatia.bl.garment;

import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.ProductLink;
import obvatia.bl.customer.CustomerLink;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;

/**
 * Data of a StockValueAvgpp.
 */
public class StockValueAvgpp extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A long, while the quantity of the step is an int; both are stored as given with no range
	 * check.
	 */
	private long actualStockQuantity;
	private double avgPurchasePrice;
	private boolean customerOwned;
	/**
	 * Kept as a plain double next to purchaseCurrency and stockValueCurrency; no conversion
	 * happens here, so a caller that needs converted values must apply the rate itself.
	 */
	private double exchangeRate;
	private int origin;
	private double pieceValue;
	private double prevAvgPurchasePrice;
	private long prevStockQty;
	private Currency purchaseCurrency;
	private double purchasePrice;
	private int quantity;
	private String remark;
	/**
	 * A Timestamp carrying time of day, unlike the java.sql.Date that StockTransaction and
	 * StockValueFifo use for their transaction dates.
	 */
	private Timestamp transactionDate;
	/**
	 * An int code, whereas StockTransaction keeps its transaction type as a long id.
	 */
	private int transactionType;

	public StockValueAvgpp() {
	}

	public StockValueAvgpp(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public long getActualStockQuantity() {
		return actualStockQuantity;
	}

	public void setActualStockQuantity(long actualStockQuantity) {
		this.actualStockQuantity = actualStockQuantity;
	}

	public double getAvgPurchasePrice() {
		return avgPurchasePrice;
	}

	public void setAvgPurchasePrice(double avgPurchasePrice) {
		this.avgPurchasePrice = avgPurchasePrice;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public double getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public double getPieceValue() {
		return pieceValue;
	}

	public void setPieceValue(double pieceValue) {
		this.pieceValue = pieceValue;
	}

	public double getPrevAvgPurchasePrice() {
		return prevAvgPurchasePrice;
	}

	public void setPrevAvgPurchasePrice(double prevAvgPurchasePrice) {
		this.prevAvgPurchasePrice = prevAvgPurchasePrice;
	}

	public long getPrevStockQty() {
		return prevStockQty;
	}

	public void setPrevStockQty(long prevStockQty) {
		this.prevStockQty = prevStockQty;
	}

	public Currency getPurchaseCurrency() {
		return purchaseCurrency;
	}

	public void setPurchaseCurrency(Currency purchaseCurrency) {
		this.purchaseCurrency = purchaseCurrency;
	}

	public double getPurchasePrice() {
		return purchasePrice;
	}

	public void setPurchasePrice(double purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Timestamp getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(Timestamp transactionDate) {
		this.transactionDate = transactionDate;
	}

	public int getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}

	private QualityGrade qualityGrade;
	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	private CustomerLink customerLink;
	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	private StockRoom stockRoom;
	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	private Currency stockValueCurrency;
	public Currency getStockValueCurrency() {
		return stockValueCurrency;
	}

	public void setStockValueCurrency(Currency stockValueCurrency) {
		this.stockValueCurrency = stockValueCurrency;
	}

	private ReasonCode reasonCode;
	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	/**
	 * Held as an object, whereas StockTransaction itself points to its grade reservation only by
	 * id.
	 */
	private StockTransaction stockTransaction;
	public StockTransaction getStockTransaction() {
		return stockTransaction;
	}

	public void setStockTransaction(StockTransaction stockTransaction) {
		this.stockTransaction = stockTransaction;
	}

	/**
	 * Primitive long that reads 0 when no order was set, whereas StockValueFifo keeps its purchase
	 * order number as a nullable Long.
	 */
	private long purchaseOrderNumber;
	public long getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public void setPurchaseOrderNumber(long purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	private ProductLink productLink;
	public ProductLink getProductLink() {
		return productLink;
	}

	public void setProductLink(ProductLink productLink) {
		this.productLink = productLink;
	}

	private SizeDefinitionLink sizeDefinitionLink;
	public SizeDefinitionLink getSizeDefinitionLink() {
		return sizeDefinitionLink;
	}

	public void setSizeDefinitionLink(SizeDefinitionLink sizeDefinitionLink) {
		this.sizeDefinitionLink = sizeDefinitionLink;
	}

}
