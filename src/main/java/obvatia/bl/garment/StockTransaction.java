/*
 * Persistent record of one stock movement that refers to related rows by numeric id rather than by
 * object reference. Two value constructors build it: the short one sets identity, dates, locations
 * and quantity, and marks the unique-item link as unset with -1. The long one delegates to the
 * short one and then adds document, valuation and lot data. All other changes go through plain
 * getters and setters with no checks, so callers own ranges and consistency between fields.
 */
package obvatia.bl.garment;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * One movement of stock of a grade reservation (STOCKTRANSACTION): quantity in (positive) or out (negative) of a stockroom location, with its reason, transaction type, document and valuation.
 */
public class StockTransaction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long stockReservationPerGradeID;
	private Date transactionDate;
	private long reasonCodeID;
	private long transactionTypeID;
	private boolean forUnique;
	private Timestamp transactionTimestamp;
	private long stockRoomLocationID;
	private long otherStockRoomLocationID;
	private int quantity;
	private int documentType;
	private String documentNumber;
	private String documentNumberPrefix;
	private int stockValuationMethod;
	private double calculationPrice;
	private String lotNumber;
	private long uniqueItemLinkID;
	private boolean customerOwned;

	public StockTransaction() {
	}

	/**
	 * Passes the id to the PersistentObject constructor instead of calling setID. Like the
	 * no-argument constructor, it does not apply the -1 marker, so uniqueItemLinkID stays 0 here.
	 */
	public StockTransaction(long id) {
		super(id);
	}

	/**
	 * Leaves documentType, stockValuationMethod and calculationPrice at 0, the document strings
	 * and lot number null, and customerOwned false. Setting the unique-item link to -1 makes an
	 * instance built here differ from the 0 left by the no-argument and id constructors.
	 */
	public StockTransaction(long stockReservationPerGradeID, Date transactionDate, long reasonCodeID, long transactionTypeID,
			boolean forUnique, Timestamp transactionTimestamp, long stockRoomLocationID, long otherStockRoomLocationID, int quantity) {
		this.stockReservationPerGradeID = stockReservationPerGradeID;
		this.transactionDate = transactionDate;
		this.reasonCodeID = reasonCodeID;
		this.transactionTypeID = transactionTypeID;
		this.forUnique = forUnique;
		this.transactionTimestamp = transactionTimestamp;
		this.stockRoomLocationID = stockRoomLocationID;
		this.otherStockRoomLocationID = otherStockRoomLocationID;
		this.quantity = quantity;
		this.uniqueItemLinkID = -1;
	}

	/**
	 * Chains to the nine-argument constructor first, so uniqueItemLinkID is -1 here too. Quantity
	 * is the last parameter here but the ninth in the other signature, so arguments must be
	 * reordered when switching between the two.
	 */
	public StockTransaction(long stockReservationPerGradeID, Date transactionDate, long reasonCodeID, long transactionTypeID,
			boolean forUnique, Timestamp transactionTimestamp, long stockRoomLocationID, long otherStockRoomLocationID,
			int documentType, long documentNumber, String documentNumberPrefix, int stockValuationMethod, double calculationPrice,
			String lotNumber, int quantity) {
		this(stockReservationPerGradeID, transactionDate, reasonCodeID, transactionTypeID, forUnique, transactionTimestamp,
				stockRoomLocationID, otherStockRoomLocationID, quantity);
		this.documentType = documentType;
		// The document number arrives as a long but is kept as its decimal text, e.g. 4711 becomes
		// "4711" and -5 becomes "-5". setDocumentNumber accepts any String, so the stored value is
		// not guaranteed to be numeric.
		this.documentNumber = String.valueOf(documentNumber);
		this.documentNumberPrefix = documentNumberPrefix;
		this.stockValuationMethod = stockValuationMethod;
		this.calculationPrice = calculationPrice;
		this.lotNumber = lotNumber;
	}

	public long getStockReservationPerGradeID() {
		return stockReservationPerGradeID;
	}

	public void setStockReservationPerGradeID(long stockReservationPerGradeID) {
		this.stockReservationPerGradeID = stockReservationPerGradeID;
	}

	public Date getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}

	public long getReasonCodeID() {
		return reasonCodeID;
	}

	public void setReasonCodeID(long reasonCodeID) {
		this.reasonCodeID = reasonCodeID;
	}

	public long getTransactionTypeID() {
		return transactionTypeID;
	}

	public void setTransactionTypeID(long transactionTypeID) {
		this.transactionTypeID = transactionTypeID;
	}

	public boolean isForUnique() {
		return forUnique;
	}

	public void setForUnique(boolean forUnique) {
		this.forUnique = forUnique;
	}

	public Timestamp getTransactionTimestamp() {
		return transactionTimestamp;
	}

	public void setTransactionTimestamp(Timestamp transactionTimestamp) {
		this.transactionTimestamp = transactionTimestamp;
	}

	public long getStockRoomLocationID() {
		return stockRoomLocationID;
	}

	public void setStockRoomLocationID(long stockRoomLocationID) {
		this.stockRoomLocationID = stockRoomLocationID;
	}

	public long getOtherStockRoomLocationID() {
		return otherStockRoomLocationID;
	}

	public void setOtherStockRoomLocationID(long otherStockRoomLocationID) {
		this.otherStockRoomLocationID = otherStockRoomLocationID;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getDocumentType() {
		return documentType;
	}

	public void setDocumentType(int documentType) {
		this.documentType = documentType;
	}

	public String getDocumentNumber() {
		return documentNumber;
	}

	public void setDocumentNumber(String documentNumber) {
		this.documentNumber = documentNumber;
	}

	public String getDocumentNumberPrefix() {
		return documentNumberPrefix;
	}

	public void setDocumentNumberPrefix(String documentNumberPrefix) {
		this.documentNumberPrefix = documentNumberPrefix;
	}

	public int getStockValuationMethod() {
		return stockValuationMethod;
	}

	public void setStockValuationMethod(int stockValuationMethod) {
		this.stockValuationMethod = stockValuationMethod;
	}

	public double getCalculationPrice() {
		return calculationPrice;
	}

	public void setCalculationPrice(double calculationPrice) {
		this.calculationPrice = calculationPrice;
	}

	public String getLotNumber() {
		return lotNumber;
	}

	public void setLotNumber(String lotNumber) {
		this.lotNumber = lotNumber;
	}

	public long getUniqueItemLinkID() {
		return uniqueItemLinkID;
	}

	/**
	 * Stores any value as given, including 0 or -1; nothing here checks it against the -1 that the
	 * value constructors set.
	 */
	public void setUniqueItemLinkID(long uniqueItemLinkID) {
		this.uniqueItemLinkID = uniqueItemLinkID;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

}
