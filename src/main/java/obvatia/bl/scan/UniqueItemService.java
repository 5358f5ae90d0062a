/*
 * Builds pool unique items from one packing note line. Each unit of the line's variation amount
 * gets a fresh id code, its own fixed info, a stored item and a delivery scan, in that order. Each
 * step logs its own failures and returns null or nothing rather than throwing, so the loop skips
 * the later steps for that unit. One helper DTO is filled per line and reused for all units; only
 * its primary id code changes between iterations.
 */
package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.sql.Timestamp;

import org.springframework.stereotype.Service;

@Service
public class UniqueItemService extends GenericService {

	//Persistence delegates
    private IPDReasonCode pdReasonCode;
    private IPDUniqueItem pdUniqueItem;
	
	/**
	 * buildUniqueItemFixedInfo
	 * @param dtoHelper
	 * @return UniqueItemFixedInfo
	 */
	public UniqueItemFixedInfo buildUniqueItemFixedInfo(DTOUniqueItemServiceCreateHelper dtoHelper){
		UniqueItemFixedInfo uif = null;
		// Replaced at 405 before fixed info is built; if the lookup throws, the method returns
		// null and this default is never returned.
		ReasonCode reasonCode = new ReasonCode(-1);
		
		try {
			// The reason code is configured per plant, taken from the business unit of the current
			// session, so items created under different plants can carry different reason codes.
			String ssREASONCODEFORCREATESBC =  AppServer.getInstance().getStringSettingValue(AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant(), 
			            "REASONCODEFORCREATESBC");
			
			reasonCode = pdReasonCode.getReasonCodeForCode(ssREASONCODEFORCREATESBC);
			
			//Fill uif fields
			uif = new UniqueItemFixedInfo();
			// Purchase and first issue are both stamped with today's date, matching the issue
			// count of one below.
			uif.setPurchaseDate(new Date(System.currentTimeMillis()));
			uif.setFirstIssueDate(new Date(System.currentTimeMillis()));
			uif.setNumberOfIssues(1);
			uif.setSupplier(dtoHelper.getSupplier());
			uif.setCurrency(dtoHelper.getCurrency());
			uif.setReasonCode(reasonCode);
			uif.setTemporaryID(false);
			uif.setLossChargeDate(null);
			uif.setLossChargeInvoiceLine(null);
			uif.setWearerInventoryCreditID(0);
			uif.setRemark(dtoHelper.getRemark());
			// The full-rent end date is pushed to the system maximum date, so a new item has no
			// full-rent end.
			uif.setEndDateFullRent(ABSDateUtils.getABSMaxDate());
		} catch (Exception ex) {
			// Any exception yields null; the caller treats null as "skip this unit" and creates no
			// item or scan for it.
			uif = null;
			
			ExceptionHandlerServer.handleWithLogOnly(ex, "An exception has occurred when build uniqueItemFixedInfo for cabinet, for packingNote or routeTransaction"+ dtoHelper.getUisForElementId() + " for line: " + dtoHelper.getUisForSubElementId());
		}
		
		return uif;
		
	}
	
	
	/**
	 * 
	 * @param dtoHelper
	 * @param uif
	 * @return UniqueItem
	 */
	public UniqueItem createUniqueItem(DTOUniqueItemServiceCreateHelper dtoHelper, UniqueItemFixedInfo uif){
		UniqueItem ui = null;

		try {
			// Items built here are always pool items, with the pool flag set explicitly to 1
			// alongside the pool subclass.
			ui = new UniqueItemPool();
			ui.setPoolItem(1);
			
			// Status and stay ids are resolved through the application server for the session
			// locale, not taken from the helper.
			long statusUIAssignedID = AppServer.getInstance().getStatusID("UI", "30", AppServer.getCurrentSession().getLocale());
			long stayId = AppServer.getInstance().getStayID(2, 20, AppServer.getCurrentSession().getLocale());
			
			ui.setPrimaryID(dtoHelper.getPrimaryIdCode());
			ui.setIdCodeSequenceNumber(1);
			ui.setStatusChangeDate(new Timestamp(System.currentTimeMillis()));
			ui.setStayChangeDate(new Timestamp(System.currentTimeMillis()));
			ui.setCustomerOwned(false);
			
			ui.setBusinessUnit(dtoHelper.getBusinessUnit());
			
			ui.setStatus(new Status(statusUIAssignedID));
			ui.setStay(new Stay(stayId));
			ui.setProduct(dtoHelper.getProduct());
			ui.setSizeDefinition(dtoHelper.getSizeDefinition());
			ui.setFinishingMethod(dtoHelper.getFinishingMethod());
			ui.setRelatedCustomer(dtoHelper.getCustomer());
			//Add uif to the ui
			ui.setUniqueItemFixedInfo(uif);
			// If create throws, the fields set above are discarded and null is returned, so no
			// delivery scan is made for this unit.
			pdUniqueItem.create(ui);
		}catch(Exception ex){
			ui = null;
			ExceptionHandlerServer.handleWithLogOnly(ex, "An exception has occurred when create unique item for cabinet, for packing note "+ dtoHelper.getUisForElementId() + " for line: " + dtoHelper.getUisForSubElementId());
		}
		
		return ui;
	}
	
	
	/**
	 * Create a DeliveryScan instance
	 * @param packingNote
	 * @param packingNoteLine
	 * @param ui - the UniqueItem that has been created for the PackingNoteLine quantity
	 */
	public void createDeliveryScan(PackingNote packingNote, PackingNoteLine packingNoteLine, UniqueItem ui){
		try {
			DeliveryScan delScan = new DeliveryScan();
			
			// Business unit precedence is internal processing BU, then process BU, then invoice
			// BU. For example, a note with no internal BU and no process BU falls through to its
			// invoice BU.
			BusinessUnit buInvoiceOrProcessed = (packingNote.getProcessBU() == null) ? packingNote.getInvoiceBU() : packingNote.getProcessBU();
			 
			BusinessUnit bu = (packingNote.getInternalProcessingBU() == null)?buInvoiceOrProcessed:packingNote.getInternalProcessingBU();
			
			// This must match the business unit that populateDTOUISCreateHelper gives the item,
			// since both apply the same precedence independently.
			delScan.setBusinessUnit(bu);
			//Unique Item link for this created Unique Item
			delScan.setUniqueItemLink(new UniqueItemLink(ui.getID()));
			//Scan Timestamp
			delScan.setScanTimeStamp(new Timestamp(System.currentTimeMillis()));
			//Customer Link
			delScan.setCustomerLink(new CustomerLink(packingNote.getCustomer().getID()));
			//Wearer
			delScan.setWearerEmploymentLink(null);
			//Distribution Point Link
			delScan.setDistributionPointLink(new DistributionPointLink(packingNote.getDistributionPoint().getID()));
			//Delivery Point Link
			delScan.setDeliveryPointLink(new DeliveryPointLink(packingNote.getDeliveryPoint().getID()));
			//Product Link
			delScan.setProductLink(new ProductLink(packingNoteLine.getProduct().getID()));
			//Size Definition Link
			delScan.setSizeDefinitionLink(new SizeDefinitionLink(packingNoteLine.getSizeDefinition().getID()));
			//FinishingMethod
			delScan.setFinishingMethod(packingNoteLine.getFinishingMethod());
			//RouteControl
			delScan.setRouteControl(null);
			//PackingNote 
			delScan.setPackingNote(packingNote);
			//FromStock
			delScan.setFromStock(false);
			//PreviousStay
			delScan.setPreviousStay(null);
			//PlantDepartment
			delScan.setPlantDepartment(packingNote.getPlantDepartment());
			//Charge Washing
			delScan.setChargeWashing(false);
			//OutScanNoDelivery
			delScan.setOutScanNoDelivery(4);
			//Generic create method
			genericCreate(delScan);
		} catch (ServerArchipelException ex) {
			// Only ServerArchipelException is caught here; a runtime exception, such as a null
			// customer, propagates to createUniqueItemForUniqItemService and ends its loop.
			ExceptionHandlerServer.handleWithLogOnly(ex, "An exception has occurred when create delivery scan for cabinet, for packing note "+ packingNote.getBulkPackingNoteID() + " for line: " + packingNoteLine.getID());
		}
	}
	
	/**
	 * 
	 * @param packingNote
	 * @param packingNoteLine
	 * @return DTOUniqueItemServiceCreateHelper
	 */
	private DTOUniqueItemServiceCreateHelper populateDTOUISCreateHelper(PackingNote packingNote, PackingNoteLine packingNoteLine){
		DTOUniqueItemServiceCreateHelper dtoHelper = new DTOUniqueItemServiceCreateHelper();
		// A product without a supplier gets a supplier with id -1 rather than null.
		dtoHelper.setSupplier(packingNoteLine.getProduct().getSupplier() == null ? new Supplier(-1L):new Supplier(packingNoteLine.getProduct().getSupplier().getID()));
		dtoHelper.setCurrency(new Currency(packingNote.getCustomer().getCurrency().getID()));
		dtoHelper.setRemark(packingNoteLine.getProduct().getDescription());
		
		dtoHelper.setUisForElementId(packingNote.getBulkPackingNoteID());
		dtoHelper.setUisForSubElementId(packingNoteLine.getID());
		
		//BU
		BusinessUnit buInvoiceOrProcessed = (packingNote.getProcessBU() == null) ? packingNote.getInvoiceBU() : packingNote.getProcessBU();
		// Same precedence as in createDeliveryScan; a change to one rule must be made in both
		// places.
		dtoHelper.setBusinessUnit((packingNote.getInternalProcessingBU() == null)? buInvoiceOrProcessed : packingNote.getInternalProcessingBU());
		
		dtoHelper.setProduct(packingNoteLine.getProduct());
		dtoHelper.setSizeDefinition(packingNoteLine.getSizeDefinition());
		dtoHelper.setFinishingMethod(packingNoteLine.getFinishingMethod());
		dtoHelper.setCustomer(packingNote.getCustomer());
		
		return dtoHelper;
	}
	
	
	/**
	 * Creates a unique item and delivery scan per variation amount of the packing note line
	 * @param packingNote
	 * @param packingNoteLine
	 */
	public void createUniqueItemForUniqItemService(PackingNote packingNote, PackingNoteLine packingNoteLine){
		try {
			DTOUniqueItemServiceCreateHelper dtoHelper = populateDTOUISCreateHelper(packingNote, packingNoteLine);

			// A variation amount of zero or less creates nothing. An amount of 3 runs three
			// iterations, each with its own generated id code, fixed info, item and scan.
			for (int i = 0; i < packingNoteLine.getVariationAmount(); i++){
				//generate idcode
				dtoHelper.setPrimaryIdCode(scanService.generateIdCode(1));
				
				//UniqueItemFixedInfo uif
				UniqueItemFixedInfo uif = buildUniqueItemFixedInfo(dtoHelper);
				
				// The null checks carry the failures of the two builder methods, which log instead
				// of throwing.
				if (uif != null) {
					//UniqueItem ui
					UniqueItem ui = createUniqueItem(dtoHelper, uif);
					if (ui != null) {
						//DeliveryScan
						createDeliveryScan(packingNote, packingNoteLine, ui);
					}
				}
			}
			
		} catch (Exception ex) {
			// An exception that reaches this catch, for instance from id code generation, stops
			// the remaining units; items and scans already created earlier in the loop stay in
			// place.
			ExceptionHandlerServer.handleWithLogOnly(ex, "An exception has occurred when create unique item for cabinet, for packing note "+ packingNote.getBulkPackingNoteID() + " for line: " + packingNoteLine.getID());
		}
	}
	

}
