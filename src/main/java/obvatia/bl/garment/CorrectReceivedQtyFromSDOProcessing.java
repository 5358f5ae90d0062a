/*
 * Books a correction of received quantity for each given stock transaction line. For each line it
 * adjusts the non-unique stock quantity at the line's stock room location, writes a new stock
 * transaction, and links that transaction to the correction DTO's ID. Where FIFO valuation
 * applies, it also records a FIFO stock value entry. The HTS stock transactions and FIFO valuation
 * module flags are read once in the post-construct initializer; they decide the transaction's
 * document prefix and whether FIFO entries are made. Every line is corrected by the same
 * qtyToCorrect, whose sign decides whether the location is the transaction's source or its target.
 */
package obvatia.bl.garment;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.garment.IPDStockDefinitionPerItem;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dto.garment.DTOCorrectReceivedQtySDO;
import obvatia.dto.garment.DTOStockTransaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class CorrectReceivedQtyFromSDOProcessing implements MethodObject{

	private Session 						session = AppServer.getCurrentSession();
	private StockRoomService				stockRoomService;
	private IPDStockQuantity				pdStockQuantity;
	private IPDStockDefinitionPerItem 		pdStockDefinitionPerItem;
	private boolean 						hasHTSSTOCKTRANSACTIONS;
	private boolean 						hasModuleFifoValuation;

	@PostConstruct
	private void initialize(){
		hasHTSSTOCKTRANSACTIONS 	= AppServer.getInstance().hasModule(ABSModules.HTSSTOCKTRANSACTIONS);
		hasModuleFifoValuation		= AppServer.getInstance().hasModule(ABSModules.FIFOVALUATION);
	}
	
	public void processCorrection(DTOCorrectReceivedQtySDO dto, long reasonCodeID, int qtyToCorrect, List<DTOStockTransaction> lines) throws ServerArchipelException{
		
		if (lines.isEmpty()){
			return;
		}
		for (DTOStockTransaction line : lines) {
			StockRoomLocation slocation = stockRoomService.genericLoad(line.getStockRoomLocationID(), StockRoomLocation.class);
			// The stock quantity is adjusted before the grade is loaded and the transaction is
			// written, so the quantity change is made even when only the later steps fail.
			createOrStoreStockQuantity(line.getStockReservationPerGradeID(), slocation, qtyToCorrect);
			StockReservationPerGrade srg = stockRoomService.genericLoadInfo(line.getStockReservationPerGradeID(), StockReservationPerGrade.class);
			QualityGrade qualityGrade = stockRoomService.genericLoadInfo(srg.getQualityGrade().getID(), QualityGrade.class);
			long transactionTypeID = -1;
			// The grade checks run in order, so a grade flagged as a new garment gets 1030 even if
			// it is also a defect item. A grade that is neither gets 1031, and only the remaining
			// defect grades get 1032.
			if (qualityGrade.isNewGarment()){
				transactionTypeID = 1030;
			} else if (!qualityGrade.isDefectItem()){
				transactionTypeID = 1031;
			} else {// hasDefectItemQuantity
				transactionTypeID = 1032;
			}
			StockTransaction stockTransaction = createStockTransaction(line.getDocumentNumber(),reasonCodeID,slocation,qtyToCorrect, line.getStockReservationPerGradeID(),qualityGrade,transactionTypeID, line.getCalculationPrice());
			stockRoomService.createOrStoreWorkOrderStockTransaction(stockTransaction.getID(), dto.getID(), qtyToCorrect);
			// Corrections are always passed as not customer owned with PO number 0, and the piece
			// value is taken from the transaction just created.
			processingForFIFOValuation(false, qtyToCorrect, 0, stockTransaction.getCalculationPrice(),		
					srg, qualityGrade);

		}
	}


	/**
	 * Creates a FIFO value entry only when the FIFO module is active, the stock is not customer
	 * owned, the grade's valuation method is 1 and the grade is a new garment; in every other case
	 * it does nothing.
	 */
	public void processingForFIFOValuation(boolean isCustomerOwned, int quantityPerStockRoomLocation,
			long poNumber, double pieceValue, StockReservationPerGrade stockReservationPerGrade, QualityGrade qualityGrade) throws ServerArchipelException {

		// negative quantity is booked as transaction type 2, otherwise as type 1

		if (hasModuleFifoValuation && !isCustomerOwned && qualityGrade.getStockValuationMethod() == 1
				&& qualityGrade.isNewGarment()) {

			int transType;
			int origin;

			// Examples: -3 gives type 2, while 5 or 0 gives type 1.
			transType = (quantityPerStockRoomLocation < 0) ? 2
					: 1;

			// both transaction types use the same origin
			origin = (transType == 2) ? 4
					: 4;

			// The same quantity is passed for both quantity arguments, along with the PO number
			// and the piece value.
			StockValueFifo stockValueFifo = new StockValueFifo(stockReservationPerGrade, transType,
					origin, pieceValue, quantityPerStockRoomLocation,
					quantityPerStockRoomLocation, poNumber, null, null);

			stockRoomService.createOrStoreStockValueFifo(stockValueFifo); 
		}
	}

	/**
	 * Builds and persists a transaction with document type 9. The prefix is "C" when the HTS stock
	 * transactions module is active and null otherwise, and the date and timestamp come from the
	 * same clock reading.
	 */
	private StockTransaction createStockTransaction(long documentNumber, long reasonCodeID, StockRoomLocation location, int quantity,
			long stockResPerGradeID, QualityGrade qualityGrade,
			long transactionTypeID, double price) throws ServerArchipelException {
		
		long time = System.currentTimeMillis();
		int documentType = 9;
		String documentNumberPrefix = null;

		if (hasHTSSTOCKTRANSACTIONS)
			documentNumberPrefix = "C";

		long fromStockRoomLocationID = -1;
		long toStockRoomLocationID = -1;
		// Zero or a positive quantity makes the location the target; a negative quantity makes it
		// the source. The unused side stays -1, so quantity -2 at location 15 gives from 15 and to
		// -1.
		if (quantity >= 0) {
			toStockRoomLocationID = location.getID();
		} else {
			fromStockRoomLocationID = location.getID();
		}
		StockTransaction stockTransaction = new StockTransaction(stockResPerGradeID,
				new Date(time),reasonCodeID, transactionTypeID,
				false, new Timestamp(time), fromStockRoomLocationID,
				toStockRoomLocationID, documentType, documentNumber, documentNumberPrefix,
				qualityGrade.getStockValuationMethod(), price, null, quantity);

		// The transaction is persisted before it is returned, so the caller can use its ID to link
		// it to the DTO.
		stockRoomService.genericCreate(stockTransaction);

		return stockTransaction;
	}

	/**
	 * Looks up the existing QTYNONUNIQUE for the grade reservation and location pair, and treats
	 * any exception from the lookup as there being no row yet.
	 */
	private void createOrStoreStockQuantity(long stockResPerGradeID,StockRoomLocation location, int qtyNonUnique) throws ServerArchipelException {
		long existingStockQuantityNonUnique = 0;
		try {
			existingStockQuantityNonUnique = HelperService.getIDByCode("STOCKQUANTITY", "QTYNONUNIQUE",
					"STOCKRESERVATIONPERGRADE_ID", stockResPerGradeID,
					"STOCKROOMLOCATION_ID", location.getID());
		} catch (Exception ex) {
			// no stock quantity yet: create one for a positive quantity
			if (qtyNonUnique > 0) {
				// Without an existing row, only a positive quantity creates one. Zero or a
				// negative quantity leaves stock untouched.
				StockQuantity stockQuantity = new StockQuantity(stockResPerGradeID);
				stockQuantity.setStockReservationPerGrade(new StockReservationPerGrade(stockResPerGradeID));
				stockQuantity.setStockRoomLocation(location);
				stockQuantity.setQtyNonUnique(qtyNonUnique);
				pdStockQuantity.create(stockQuantity);
			}
			return;
		}

		// update existing stock qty
		if (existingStockQuantityNonUnique + qtyNonUnique > 0) {
			pdStockQuantity.updateQtyNONUniqueSQ(stockResPerGradeID, qtyNonUnique, location.getID(), true);
		} else {
			pdStockQuantity.updateQtyNONUniqueSQ(stockResPerGradeID, 0, location.getID(), false);
		}
	}
}
