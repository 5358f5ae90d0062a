/*
 * Carries out the stock writes behind a stock-room quantity REST call once the request's codes are
 * known as IDs. It finds the grade-level reservation for a stock room, product, size and quality
 * grade. It then stores the counted non-unique quantity at a location, either by updating the
 * existing record or by creating a new one. It books a stock transaction for the difference from
 * the earlier count, using the valuation that the stock room lookup returns. When no per-item
 * stock definition exists it creates one, together with a default grade reservation, and the
 * Spring prototype scope gives every lookup of this bean its own instance.
 */
package obvatia.bl.webservices.rest;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.garment.ProductSizeQuality;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.StockValueDTO;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDStockDefinitionPerItem;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.ReserveProductSizeGradeOnStock;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value="prototype")
public class StockRoomApiQuantityProcessor implements MethodObject{
	
	private IPDStockRoom pdStockRoom;
	private IPDStockQuantity pdStockQuantity;
	private StockRoomService stockRoomService;
	private IPDStockDefinitionPerItem pdStockDefinitionPerItem;
	private IPDStockReservationPerGrade pdStockReservationPerGrade;
	private IPDQualityGrade pdQualityGrade;
	
	/**
	 * Builds a new initialized reservation helper on every call and asks it for the reservation of
	 * the given grade, passing fixed false and -1 arguments as the other lookups here do.
	 */
	public StockReservationPerGrade getStockReservationPerGrade(long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID) throws ServerArchipelException {		
		ReserveProductSizeGradeOnStock reserveProductOnStock = getReserveProductSizeGradeOnStock();
		return reserveProductOnStock.getSRGForReservation(stockRoomID, productID, sizeDefinitionID, false, -1, qualityGradeID);
	}
	
	/**
	 * Needs an active session, since the helper is initialized with the plant of the session's
	 * current business unit before it is returned.
	 */
	public ReserveProductSizeGradeOnStock getReserveProductSizeGradeOnStock(){
		ReserveProductSizeGradeOnStock reserveProductOnStock = Main.getBean(ReserveProductSizeGradeOnStock.class);
		reserveProductOnStock.initialize(AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant());
		return reserveProductOnStock;
	}
	
	/**
	 * The result may be null, and createStockTransaction accepts a null record, so it can be read
	 * once and passed on.
	 */
	public StockQuantity getStockQuantity(long stockRoomLocationID, StockReservationPerGrade srg) throws ServerArchipelException {
		return pdStockQuantity.getStockQuantityPerLocation(stockRoomLocationID, srg.getID());
	}
	
	/**
	 * Returns OK when an existing record's non-unique quantity is overwritten and CREATED when a
	 * new record is built for the reservation and location.
	 */
	public RestApiStatusCode updateNonUniqueStockQuantity(long quantity, long stockRoomLocationID, StockReservationPerGrade srg, boolean updateExistingStockQuantity) throws ServerArchipelException {
		if (updateExistingStockQuantity){
			// The quantity is narrowed to int here; counts within the validator's 0 to 99999 range
			// fit without loss.
			pdStockQuantity.updateQtyNONUniqueSQ(srg.getID(), (int)quantity, stockRoomLocationID, false);
			return RestApiStatusCode.OK;
		} else {
			// The new record is built with the reservation ID and also linked to the reservation
			// object and to a location reference that holds only its ID.
			StockQuantity stockQuantity = new StockQuantity(srg.getID());
			stockQuantity.setStockReservationPerGrade(srg);
			stockQuantity.setStockRoomLocation(new StockRoomLocation(stockRoomLocationID));
			stockQuantity.setQtyNonUnique(quantity);
			pdStockQuantity.create(stockQuantity);
			return RestApiStatusCode.CREATED;
		}
	}
	
	/**
	 * Books only the change: with a stored count of 7 and a new count of 10 the transaction
	 * quantity is 3, and a new count of 4 gives -3.
	 */
	public void createStockTransaction(long quantity, long reasonCodeID, StockReservationPerGrade srg, StockQuantity stockQuantity) throws ServerArchipelException{
		
		// Fixed transaction type ID used for every transaction booked here.
		long transactionTypeID = 84L;
		
		// A missing record or a stored count of zero or less counts as 0, so the whole new count
		// is booked; passing a record that already holds the new count books 0.
		long existingStockQuantityNonUnique = ((stockQuantity != null) && stockQuantity.getQtyNonUnique() > 0) ? stockQuantity.getQtyNonUnique() : 0;
		
		long stockTransactionQty = quantity - existingStockQuantityNonUnique;
		
		// The valuation method and calculation price for the reservation come from this lookup and
		// are passed on unchanged to the transaction.
		StockValueDTO stockValueDTO = getStockValue(srg.getID());
		
		// The transaction date and timestamp both come from the current system time.
		stockRoomService.createOrStoreStockTransaction(srg.getID(), reasonCodeID, stockTransactionQty, 
				false, transactionTypeID, false, new Date(System.currentTimeMillis()), 
				new Timestamp(System.currentTimeMillis()), -1L, -1L, 0, 0L,
				null, stockValueDTO.getStockValuationMethod(), stockValueDTO.getCalculationPrice(), -1L, -1L, "");
	}
	
	/**
	 * Wraps the single reservation ID in a one-element product-size-quality list, since the stock
	 * room value lookup takes a list.
	 */
	public StockValueDTO getStockValue(long stockReservationPerGradeID) throws ServerArchipelException {
		ArrayList<ProductSizeQuality> productSizeQualities = new ArrayList<ProductSizeQuality>();
		ProductSizeQuality psq = new ProductSizeQuality();
		psq.setStockReservationPerGrade_ID(stockReservationPerGradeID);
		productSizeQualities.add(psq);
		return pdStockRoom.getProductValue(productSizeQualities, -1L, true);
	}
	
	/**
	 * Returns OK after updating the new-goods minimum on an existing definition. Returns CREATED
	 * after creating a definition with that minimum, a used minimum of 0, both maximums at 999 and
	 * no customer.
	 */
	public RestApiStatusCode processStockDefinitionPerItem(long stockRoomID, long productID, long sizeDefinitionID, long minimumStockQuantityNew) throws ServerArchipelException {
		
		StockDefinitionPerItem sdi = pdStockDefinitionPerItem.getStockDefinitionPerItem(stockRoomID, productID, sizeDefinitionID, false, -1);
		if (sdi != null){			
			pdStockDefinitionPerItem.updateMinQtyNew(sdi.getID(), minimumStockQuantityNew);
			return RestApiStatusCode.OK;
		} else {
			sdi = new StockDefinitionPerItem();
			sdi.setStockRoom(new StockRoom(stockRoomID));
			sdi.setProduct(new Product(productID));
			sdi.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
			sdi.setCustomer(null);
			sdi.setCustomerOwned(false);
			sdi.setMinQtyNew(minimumStockQuantityNew);
			sdi.setMinQtyUsed(0);
			sdi.setMaxQtyNew(999);
			sdi.setMaxQtyUsed(999);
			// With the advanced purchasing module the supplier stays empty; otherwise the data
			// layer fills in a default supplier before the definition is created.
			if(hasAdvancedPurchasing()){
				sdi.setDefaultSupplier(null);
			} else{
				pdStockDefinitionPerItem.putDefaultSupplier(sdi);
			}
			pdStockDefinitionPerItem.create(sdi);
			// Runs after the definition is created so the new grade reservation can point at the
			// stored definition.
			createSRG(stockRoomID, productID, sizeDefinitionID, sdi);
			return RestApiStatusCode.CREATED;
		}	
	}
		
	/**
	 * Makes sure a reservation exists for the high-priority quality grade. If one is already found
	 * nothing changes, and a newly created reservation is not returned to the caller.
	 */
	public void createSRG(long stockRoomID, long productID, long sizeDefinitionID, StockDefinitionPerItem sdi) throws ServerArchipelException {
		QualityGrade qualityGrade = pdQualityGrade.getQualityGradeForHighPriority(true, false); 
		StockReservationPerGrade srg = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(stockRoomID, productID, sizeDefinitionID, false, -1, qualityGrade.getID());
		if (srg == null){
			srg = new StockReservationPerGrade();
			srg.setStockDefinitionPerItem(sdi);
			srg.setQualityGrade(new QualityGrade(qualityGrade.getID()));
			long srgID = pdStockReservationPerGrade.create(srg);
			srg.setID(srgID);
		}
	}
	
	/**
	 * Checks the application server's module list for advanced purchasing.
	 */
	public boolean hasAdvancedPurchasing(){
		return AppServer.getInstance().hasModule(ABSModules.ADVANCEDPURCHASING);
	}

}
