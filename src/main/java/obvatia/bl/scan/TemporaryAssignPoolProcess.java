package obvatia.bl.scan;

import obvatia.bl.ABSModules;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerTempAssignment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class TemporaryAssignPoolProcess extends GenericScanProcedures {

	private boolean guaranteedMinimumDelivery;
	
	private DeliveryLoadDetail dld;
	private Timestamp scanTimestamp;

	/**
	 * Returns 1 when the garment is sorted, 2 when it is back in the warehouse
	 * and 3 when the delivery load is complete.
	 */
	public int processTemporaryAssignPoolGarments(UniqueItemScanInfo uisi, WearerEmployment we, DeliveryLoad dl) throws ServerArchipelException {
		// Read on every call because this prototype bean holds the module state in a field that
		// later helpers (temp assignment date, finishing method, scan batch number) consult, so it
		// must be set before any of them run.
		guaranteedMinimumDelivery = AppServer.getInstance().hasModule(ABSModules.GUARANTEEDMINIMUMDELIVERY);
		UniqueItem ui = null;
		//Current uniqueitem information
		ui = loadUniqueItemInfo(uisi);
		//Get the wearer information
		pdWearerEmployment.load(we);
		Wearer wearer = we.getWearer();
		pdWearer.load(wearer);
		
		if (dl != null) {
			pdDeliveryLoad.loadInfo(dl);
		}
		
		//Create new Wearer temp assignment
		createWearerTempAssignment(ui, wearer.getWearerEmployments().get(0), dl);
        
		//Add Issue flag
		addAutomaticFlagToUniqueItem(ui, dl != null ? ABSDateUtils.fromLongToDate(dl.getDeliveryDate()) : null);
		
		// Must run after the flag is added, since the store persists the flag list together with
		// the new stay and finishing method.
		updateUniqueItem(ui, wearer);
		
		// One timestamp shared by the delivery scan, the load detail scan and the scan record, so
		// the rows of a single scan line up.
		scanTimestamp = new Timestamp(System.currentTimeMillis());
		
		if (guaranteedMinimumDelivery) {
			// With the module on, a delivery load is required; a null load fails here with a
			// NullPointerException.
			long deliveryLoadDetailID = dl.getID();
			// Throws if no wearer inventory matches the product and size, because the lookup
			// returns null.
			dld = pdDeliveryLoadDetail.getDeliveryLoadDetailForWearerInventory(deliveryLoadDetailID, getWearerInventoryForUniqueItem(ui, wearer).getID());
			
			createScanRecord(ui, wearer, dl);
			
			createDeliveryLoadDetailsScan(ui);
		
			//Remove loss
			updateUniqueItemLoss(ui);
			
			updateDeliveryLoadStatus(dl);

			createDeliveryScan(dl, ui, wearer);
			
			// A non-zero sort position means the item still has to be sorted, so the result is 2
			// even if the load is otherwise complete.
			if (dld.getSortPosition() != 0) {
				//Not ready to issue to wearer
				return 2;
			} else if (pdDeliveryLoad.isDeliveryLoadCompleted(dl.getID())) {
				//Delivery Load Completed
				return 3;
			} else {
				return 1;
			}
		} else {
			//Used Pool Garment
			createScanRecord(ui, wearer, dl);
			// Without the module no delivery bookkeeping is done and the garment always counts as
			// sorted.
			return 1;
		}
	}
	
	private UniqueItem loadUniqueItemInfo(UniqueItemScanInfo uisi) throws ServerArchipelException {
		UniqueItem ui;
		// Non-pool items need their extra non-pool data loaded before the common fields.
		if (uisi.isPoolItem()) {
			ui = new UniqueItemPool(uisi.getId());
		} else {
			ui = new UniqueItemNonPool(uisi.getId());
			pdUniqueItemNonPool.load((UniqueItemNonPool)ui);
		}
		pdUniqueItem.load(ui);
		
		return ui;
	}

	/**
	 * Update the delivery status if necessary
	 * @param dl
	 * @throws ServerArchipelException 
	 */
	private void updateDeliveryLoadStatus(DeliveryLoad dl) throws ServerArchipelException {
		pdDeliveryLoad.updateDeliveryLoadStatus(dl.getID());
	}

	/**
	 * create delivery scan record
	 * @param dl
	 * @param ui
	 * @param wearer 
	 * @throws ServerArchipelException 
	 */
	private void createDeliveryScan(DeliveryLoad dl, UniqueItem ui, Wearer wearer) throws ServerArchipelException {
		DeliveryScan ds = new DeliveryScan();
		//Business Unit
		ds.setBusinessUnit(getSession().getCurrentBusinessUnit());
		//ScanTimestamp
		ds.setScanTimeStamp(scanTimestamp);
		//UniqueItemLink
		ds.setUniqueItemLink(new UniqueItemLink(ui.getID()));
		//Delivery
		pdDeliveryPoint.loadInfo(dl.getDeliveryPoint());
		// Reads the customer from the delivery point just loaded above; the load must come first.
		ds.setCustomerLink(new CustomerLink(dl.getDeliveryPoint().getCustomer().getID()));
		//Wearer
		ds.setWearerEmploymentLink(new WearerEmploymentLink(wearer.getWearerEmployments().get(0).getID()));
		//Distribution Point
		ds.setDistributionPointLink(new DistributionPointLink(wearer.getWearerEmployments().get(0).getDistributionPoint().getID()));
		//Delivery Point
		ds.setDeliveryPointLink(new DeliveryPointLink(dl.getDeliveryPoint().getID()));
		//Product
		ds.setProductLink(new ProductLink(ui.getProduct().getID()));
		//Size Definition
		ds.setSizeDefinitionLink(new SizeDefinitionLink(ui.getSizeDefinition().getID()));
		//Finishing Method
		ds.setFinishingMethod(getWearerInventoryForUniqueItem(ui, wearer).getFinishingMethod());
		//From stock
		ds.setFromStock(ui.isDeliveryFromStock());
		//Prev Stay
		ds.setPreviousStay(ds.isFromStock() ? null : ui.getPrevStay());
		//Plant Department
		ds.setPlantDepartment(getSession().getWorkstation().getPlantDepartment());
		//Charge washing
		ds.setChargeWashing(true);
		//OutScanNoDelivery
		ds.setOutScanNoDelivery(0);
		//Scan Station
		ds.setScanStation(getSession().getWorkstationCode());
		//Locker
		ds.setLocker(wearer.getWearerEmployments().get(0).getLocker());
		//BatchNumber
		ds.setBatchNumber(dl.getCode().replace(" ", "").substring(0, 15));
		
		pdDeliveryScan.create(ds);
	}

	private void updateUniqueItemLoss(UniqueItem ui) throws ServerArchipelException {
		pdUniqueItemLoss.updateUniqueItemLossReturnedDate(ui.getID());
	}

	/**
	 * Creates a DeliveyLoadDetailScan
	 * @param ui
	 * @throws ServerArchipelException 
	 */
	private void createDeliveryLoadDetailsScan(UniqueItem ui) throws ServerArchipelException {
		DeliveryLoadDetailScan dlds = new DeliveryLoadDetailScan();
		//DeliveryLoadDetail
		dlds.setDeliveryLoadDetail(new DeliveryLoadDetail(dld.getID()));
		//UniqueItem
		dlds.setUniqueItem(ui);
		//ScanType
		dlds.setScanType(1);
		//scanTimestamp
		dlds.setScanTimestamp(ABSDateUtils.fromTimestampToLong(scanTimestamp));
		
		pdDeliveryLoadDetailScan.create(dlds);
	}

	
	private void createWearerTempAssignment(UniqueItem ui, WearerEmployment we, DeliveryLoad dl) throws ServerArchipelException {
		WearerTempAssignment wta = new WearerTempAssignment();				
		wta.setDistributionPoint(we.getDistributionPoint());
		wta.setWearerEmployment(we);
		wta.setUniqueItemLink(new UniqueItemLink(ui.getID()));
		// With the module on, the issue date is the delivery date of the load, so dl must not be
		// null; otherwise it is now.
		wta.setIssueToWearerDate(guaranteedMinimumDelivery ? new Timestamp(ABSDateUtils.fromLongToDate(dl.getDeliveryDate()).getTime()) : new Timestamp(System.currentTimeMillis()));
		// Origin 3 marks a pool scan assignment; origin 2 is used for issue to wearer below.
		wta.setOrigin(3);				
		pdWearerTempAssignment.create(wta);
	}

	
	/**
	 * Add Issue flag to UniqueItem 
	 * @param ui 
	 * @param flagStartDate 
	 */
	private void addAutomaticFlagToUniqueItem(UniqueItem ui, Date flagStartDate) {
		//Without a start date the flag starts today
		if (flagStartDate == null) {
			// Flag start date falls back to today when no delivery load is given.
			flagStartDate = new Date(System.currentTimeMillis());
		}
		Flag flag = getAutomaticFlag(31);
		UniqueItemFlag uif = new UniqueItemFlag(flag, flagStartDate, "");
		uif.setUniqueItemID(ui.getID());
		// 'I' marks the flag for insert when the item is stored.
		uif.setDbFlag('I');
		ui.getAllUniqueItemFlags().add(uif);
	}

	
	/**
	 * Update the uniqueitem
	 * @param ui
	 * @param wearer
	 * @throws ServerArchipelException 
	 */
	private void updateUniqueItem(UniqueItem ui, Wearer wearer) throws ServerArchipelException {
		// The current stay is saved as previous before it is replaced, so scan records can show
		// both.
		ui.setPrevStay(ui.getStay());
		ui.setStay(new Stay(AppServer.getInstance().getStayID(1, 23, getSession().getLocale())));
		ui.setStayChangeDate(new Timestamp(System.currentTimeMillis()));
		ui.setLastScanDate(new Timestamp(System.currentTimeMillis()));
		ui.setPlannedDeliveryDate(null);
		
		// -1 is the "no finishing method" value, also passed below when the item has none.
		long finishingMethodPLPC = -1L;
		if (guaranteedMinimumDelivery) {
			// Reloads the first employment so its wearer inventories are present for the lookup.
			pdWearerEmployment.load(wearer.getWearerEmployments().get(0));
			finishingMethodPLPC = getWearerInventoryForUniqueItem(ui, wearer).getFinishingMethod().getID();
		} else {
			//get FinishingMethod from CP level
			finishingMethodPLPC = pdProductListPerCustomer.getFinishingMethodForProductSizeFM(wearer.getCustomer().getID(), ui.getProduct().getID() , ui.getSizeDefinition().getID(), ui.getFinishingMethod() !=null? ui.getFinishingMethod().getID() :-1L);
		}
		ui.setFinishingMethod(new FinishingMethod(finishingMethodPLPC));
		
		pdUniqueItem.store(ui);
	}

	private void createScanRecord(UniqueItem uniqueItem, Wearer wearer, DeliveryLoad dl) throws ServerArchipelException {
		WearerEmployment we = wearer.getWearerEmployments().get(0);
		
		Scan scan = new Scan();
		//Business Unit
		scan.setBusinessUnit(new BusinessUnit(uniqueItem.getBusinessUnit().getID()));
		//primaryID 
		scan.setPrimaryID(uniqueItem.getPrimaryID());
		//Unique Item
		scan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
		//scanTimestamp
		scan.setScanTimestamp(new Timestamp(System.currentTimeMillis()));
		//secondary ID
		scan.setSecondaryID(uniqueItem.getSecondaryID());
		//Customer Link
		scan.setCustomerLink(new CustomerLink(wearer.getCustomer().getID()));
		//wearer
		scan.setWearerEmploymentLink(new WearerEmploymentLink(we.getID()));
		//distribution point link
		scan.setDistributionPointLink(new DistributionPointLink(we.getDistributionPoint().getID()));
		//Product Link
		scan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
		//Size Definition
		scan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
		//Stay 
		scan.setStay(uniqueItem.getStay());
		//Previous Stay
		scan.setPrevStay(uniqueItem.getPrevStay());
		//Scan Station
		scan.setScanStation(getSession().getWorkstationCode());
		//Status
		scan.setStatus(uniqueItem.getStatus());
		//IssueDate 
		scan.setIssueDate(uniqueItem.getUniqueItemFixedInfo().getLastIssueDate());
		//transactionType
		scan.setTransactionType(new TransactionType(71L));
		//Customer Owned
		scan.setCustomerOwned(uniqueItem.isCustomerOwned());
		//Year
		scan.setYear(ABSDateUtils.getYearNumber(new Date(System.currentTimeMillis())));
		//Week
		scan.setWeek(ABSDateUtils.getWeekNumber(new Date(System.currentTimeMillis())));
		//dayno
		scan.setDayNo(ABSDateUtils.getABSDayOfWeek(new Date(System.currentTimeMillis())));
		//DaysLate
		scan.setDaysLate(0);

		if (guaranteedMinimumDelivery) {
			// Throws when the code without spaces is shorter than 24 characters; also overrides
			// the timestamp with the shared one.
			scan.setBatchnumber(dl.getCode().replace(" ", "").substring(0, 24));
			scan.setScanTimestamp(scanTimestamp);
		}
		
		pdScan.create(scan);
	}

	/**
	 * getWearerInventory Based on product ID and sizedefinition ID
	 * @param ui
	 * @param wearer
	 * @return the matching wearer inventory or null
	 */
	private WearerInventory getWearerInventoryForUniqueItem(UniqueItem ui, Wearer wearer) {
		WearerInventory wiSelected = null;
		// Returns the first inventory whose product and size IDs both match; null when none do or
		// the list is empty.
		for (WearerInventory wi : wearer.getWearerEmployments().get(0).getWearerInventories()) {
			if (ui.getProduct().getID() == wi.getProduct().getID() &&
				wi.getSizeDefinition().getID() == ui.getSizeDefinition().getID()) {
				wiSelected = wi;
				break;
			}
		}
		
		return wiSelected;
	}

	/**
	 * Creates a temporary assignment for an item issued to a wearer.
	 * 
	 * @param distrPointID
	 * @param wearerEmploymentId
	 * @param uniqueItemID
	 * @throws ServerArchipelException 
	 */
	public void createTempAssignmentForIssueToWearer(long distrPointID, long wearerEmploymentId, long uniqueItemID) throws ServerArchipelException {
		WearerTempAssignment wta = new WearerTempAssignment();
		wta.setDistributionPoint(new DistributionPoint(distrPointID));
		wta.setWearerEmployment(new WearerEmployment(wearerEmploymentId));
		wta.setUniqueItemLink(new UniqueItemLink(uniqueItemID));
		wta.setIssueToWearerDate(Timestamp.valueOf(LocalDateTime.now()));
		wta.setOrigin(2);
		
		pdWearerTempAssignment.create(wta);
	}

	/**
	 * Update the current temp assignment of the item with a return date, if there is one
	 * @param uniqueItemID
	 * @throws ServerArchipelException 
	 */
	public void updateTempAssignmentForSoilScan(long uniqueItemID) throws ServerArchipelException {
		long wearerTempAssignID = pdWearerTempAssignment.getWearerTempAssignmentForSoilScan(uniqueItemID);
		// A non-positive ID means no open assignment exists, and nothing is updated.
		if (wearerTempAssignID > 0) {
			pdWearerTempAssignment.updateReturnFromWearerDate(wearerTempAssignID);
		}
	}

}
