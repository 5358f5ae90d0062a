package obvatia.dal.garment;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.garment.StockTransaction;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.BufferedWriter;
import java.sql.Date;
import java.util.ArrayList;

/**
 * Stock transactions (STOCKTRANSACTION), their links to purchase order lines and packing note
 * lines, and the export of stock transactions to the accounting (one CSV line a transaction).
 */
public interface IPDStockTransaction extends IPersistenceDelegate<StockTransaction> {

	/** The business units of the plant (BusinessUnit with id and code), ordered by code. */
	ArrayList getBusinessUnitsForExport(Plant plant) throws ServerArchipelException;

	/** Sets transaction type and grade reservation of a transaction. */
	void updateStockTransaction(long stockTransactionID, long transactionTypeID, long stockReservationPerGradeID) throws ServerArchipelException;

	/**
	 * As above, and the document the transaction comes from; transactionTypeID -999 keeps the
	 * transaction type.
	 */
	void updateStockTransaction(long stockTransactionID, long transactionTypeID, long stockReservationPerGradeID, long documentNumber,
			int documentType) throws ServerArchipelException;

	/**
	 * Links the stock transaction, given by id, to a purchase order line, with the quantity and
	 * the supplier's delivery note number.
	 */
	void createPurchaseOrderStockTransaction(long stockTransactionID, long purchaseOrderLineID, int quantity, String supplierDelNoteNumber)
			throws ServerArchipelException;

	/**
	 * The packing note counterpart of createPurchaseOrderStockTransaction. It carries no delivery
	 * note number.
	 */
	void createPackingNoteStockTransaction(long stockTransactionID, long packingNoteLineID, int quantity) throws ServerArchipelException;

	/**
	 * Writes the purchase order receipts of the business unit between the dates; returns the lines
	 * written. Receipts whose price differs from the purchase price get a price difference line on
	 * the account expExactPriceDiff.
	 */
	long exportPOTransaction(Plant plant, Date startDate, Date endDate, ABSResourceBundle res, BufferedWriter buf,
			ScheduledProcessLogFile logFailed, String exportFilePath, boolean manual, ProxyCallbackProgressListener proxyPL,
			long expExactPriceDiff, long expExactPO, long businessUnitID) throws ServerArchipelException;

	/** Writes the other stock transactions of the business unit, each on the account of its kind. */
	long exportOtherTransaction(Plant plant, Date startDate, Date endDate, ABSResourceBundle res, BufferedWriter buf,
			ScheduledProcessLogFile logFailed, String exportFilePath, boolean manual, ProxyCallbackProgressListener proxyPL,
			long expExactStockCorrection, long expExactReceive, long expExactSales, long expExactIssue, long expExactReturnToStock,
			long expExactMoveStock, long expExactRagFromStock, long businessUnitID) throws ServerArchipelException;

	/** Writes the average purchase price changes since startDate of the business unit's stock. */
	long exportPriceChangeTransaction(Date startDate, ABSResourceBundle res, BufferedWriter buf, ScheduledProcessLogFile logFailed,
			String exportFilePath, Plant plant, String expExactPriceChange, long businessUnitID) throws ServerArchipelException;
}
