/*
 * Builds a packing note under an existing consignment note and saves it through the data-access
 * objects held in the fields. The main path is addPackingNoteForConsignmentNote. It picks the
 * invoice and internal-processing business units from the first product, falling back to the
 * session's current business unit. It then creates the packing note header, one line per product
 * and an optional container record, in that order. The header takes its plant department and
 * transport article from the distribution point's standard delivery when one exists. Other public
 * methods create or store a consignment note and reload it, or list the packing notes linked to
 * one.
 */
package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.delivery.IPDConsignmentNote;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteContainer;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.product.IPDPlantProductSettings;
import obvatia.dal.product.IPDProduct;
import obvatia.dto.product.DTOProductForConsNote;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ConsignmentNoteProcessing implements MethodObject {
	
	/**
	 * Taken once when the instance is constructed, not on each call. With prototype scope, each
	 * instance obtained from the Spring container gets its own reference. The current business
	 * unit, locale and workstation used below all come from it.
	 */
	private Session session = AppServer.getCurrentSession();
	private IPDPackingNote pdPackingNote;
	private IPDPackingNoteLine pdPackingNoteLine;
	private IPDConsignmentNote pdConsignmentNote;
	private IPDStandardDelivery pdStandardDelivery;
	private IPDPlantDepartment pdPlantDepartment;
	private IPDTransportArticle pdTransportArticle;
	private IPDPlantProductSettings pdPlantProductSett;
	private IPDPackingNoteContainer pdPackingNoteContainer;
	private IPDProduct pdProduct;
	private IPDStop pdStop;
	
	/**
	 * Creates and then loads into the same object it was given, so the returned instance reflects
	 * the stored record rather than only the caller's input.
	 */
	public ConsignmentNote createAndGetConsignmentNote(ConsignmentNote consNote) throws ServerArchipelException {
		pdConsignmentNote.create(consNote);
		pdConsignmentNote.load(consNote);
		return consNote;
	}
	
	/**
	 * Same store-then-reload pattern as createAndGetConsignmentNote; the argument itself is
	 * returned after load fills it.
	 */
	public ConsignmentNote storeAndGetConsignmentNote(ConsignmentNote consNote) throws ServerArchipelException {
		pdConsignmentNote.store(consNote);
		pdConsignmentNote.load(consNote);
		return consNote;
	}

	/**
	 * Both business units are derived from the first product only; later products never change
	 * them. An empty list still creates a header, plus a container record if one is given, with
	 * the session's current business unit for both.
	 */
	public void addPackingNoteForConsignmentNote(ConsignmentNote consignmentNote, Container container,
			DistributionPoint distributionPoint, long deliveryPointID, List<DTOProductForConsNote> products) throws ServerArchipelException {
		// These defaults stand when products is empty or when a lookup below returns null.
		BusinessUnit invBU = session.getCurrentBusinessUnit();
		BusinessUnit internalBU = session.getCurrentBusinessUnit();
		
		if(!products.isEmpty()) {
			//get the businessUnit of the invoice that will be used for the new packingNote
			invBU = pdProduct.getInvoiceBusinessUnit(consignmentNote.getCustomer().getID(), products.get(0).getID());
			
			if(invBU == null) {
				invBU = session.getCurrentBusinessUnit();
			}
			
			// Unlike the invoice lookup, this one is also keyed on the session's current business
			// unit.
			internalBU = pdProduct.getInternalProcessingBusinessUnitForProduct(session.getCurrentBusinessUnit().getID(), consignmentNote.getCustomer().getID(), products.get(0).getID());
			
			if(internalBU == null) {
				internalBU = session.getCurrentBusinessUnit();
			}
		}
		
		// The header must exist first: each line references this PackingNote and the container
		// record needs the ID that create returned.
		PackingNote packingNote = createPackingNote(consignmentNote, distributionPoint, deliveryPointID, invBU, internalBU);
		for(DTOProductForConsNote dtoProd : products) {
			createPackingNoteLine(packingNote, dtoProd);
		}
		
		createPackingNoteContainer(packingNote.getID(), container);
		
		// A consignment note with status code "10" moves to "20" once a packing note is added; any
		// other status is left as it is and not re-stored.
		if("10".equals(consignmentNote.getStatus().getCode())) {
			consignmentNote.setStatus(new Status(AppServer.getInstance().getStatusID("CN", "20", session.getLocale())));
			pdConsignmentNote.storeInfo(consignmentNote);
		}
	}
	
	/**
	 * A null container means no container record is written and nothing else happens.
	 */
	private void createPackingNoteContainer(long packingNoteID, Container container) throws ServerArchipelException {
		if(container != null) {
			PackingNoteContainer packingNoteContainer = new PackingNoteContainer();
			packingNoteContainer.setPackingNoteID(packingNoteID);
			packingNoteContainer.setContainerType(container.getContainerType());
			packingNoteContainer.setContainer(container);
			packingNoteContainer.setTareWeight(container.getTareWeight());
			// The int setting is stored as a short; the string round trip throws
			// NumberFormatException for values outside the short range, e.g. 40000.
			int decimals = AppServer.getIntSettingValue("WEIGHTDECIMALSMANUALINPUT");
			packingNoteContainer.setWeightDecimals(Short.valueOf(String.valueOf(decimals)));
			packingNoteContainer.setCreateContainerScanAfterStore(true);
			
			pdPackingNoteContainer.create(packingNoteContainer);
		}
	}

	/**
	 * Delivered and to-be-delivered amounts both equal regular plus cog quantity, e.g. 12 and 3
	 * give 15 for both, while 3 is also kept on its own as the cog quantity.
	 */
	private void createPackingNoteLine(PackingNote packingNote, DTOProductForConsNote dtoProd) throws ServerArchipelException {
		PackingNoteLine pnl = new PackingNoteLine();
		pnl.setPackingNote(packingNote);
		pnl.setProduct(new Product(dtoProd.getID()));
		pnl.setSizeDefinition(dtoProd.getSizeDefinition());
		pnl.setFinishingMethod(dtoProd.getFinishingMethod());
		pnl.setVariationAmount(0);
		pnl.setDeliveredAmount(dtoProd.getDeliveredQty() + dtoProd.getDeliveredCogQty());
		pnl.setToBeDeliveredAmount(dtoProd.getDeliveredQty() + dtoProd.getDeliveredCogQty());
		pnl.setDeliveredCogQty(dtoProd.getDeliveredCogQty());
		pnl.setOrigin(1);
		pnl.setPackingSequence(dtoProd.getProductPackingSeq());
		pnl.setPutUpType(getPutUpType(dtoProd));
		pnl.setCustomCode(dtoProd.getPlpcCustomCode());
		pnl.setCustomDesc(dtoProd.getPlpcCustomDesc());
		
		pdPackingNoteLine.create(pnl);
	}

	/**
	 * Delivery, original and end-for-use dates all copy the consignment note's delivery date,
	 * while the production date is today on the server's default time zone. distributionPoint is
	 * dereferenced, so it must not be null.
	 */
	protected PackingNote createPackingNote(ConsignmentNote consignmentNote, DistributionPoint distributionPoint, long deliveryPointID, BusinessUnit invoiceBU, BusinessUnit internalBU) throws ServerArchipelException {
		PackingNote packingNote = new PackingNote();
		packingNote.setEmployee(consignmentNote.getEmployee());
		packingNote.setRemark(consignmentNote.getRemark());
		packingNote.setDeliveryDate(consignmentNote.getDeliveryDate());
		packingNote.setOriginalDate(consignmentNote.getDeliveryDate());
		packingNote.setEndDateForUse(consignmentNote.getDeliveryDate());
		packingNote.setRoute(consignmentNote.getRoute());
		packingNote.setStopNumber(consignmentNote.getStopNumber());
		packingNote.setProductionDate(Date.valueOf(LocalDate.now()));
		packingNote.setStatus(new Status(AppServer.getInstance().getStatusID("PN", "20", session.getLocale())));
		packingNote.setPnRemark(distributionPoint.getRemarkOnPackingNote());
		packingNote.setDistributionPoint(distributionPoint);
		
		packingNote.setDeliveryPoint(new DeliveryPoint(deliveryPointID));
		
		// stdDelivery is null when the distribution point has no standard delivery, and both uses
		// below allow for that.
		StandardDelivery stdDelivery = getStandardDelivery(distributionPoint.getID());
		PlantDepartment plantDep = getPlantDepartment(stdDelivery);
		packingNote.setPlantDepartment(plantDep);
		
		if(stdDelivery != null) {
			packingNote.setTransportArticle(stdDelivery.getTransportArticle());
		}else {
			packingNote.setTransportArticle(pdTransportArticle.getDefaultTransportArticle());
		}
		
		packingNote.setProcessBU(session.getCurrentBusinessUnit());
		packingNote.setInvoiceBU(invoiceBU);
		packingNote.setInternalProcessingBU(internalBU);
		packingNote.setCleanReturn(false);
		packingNote.setSequenceNumber((byte) 1);
		packingNote.setOrigin(1);
		// True only when the customer suppresses batch printing of delivery notes and the database
		// code equals "BDE", ignoring case.
		packingNote.setShowOnInvoiceAppendix(consignmentNote.getCustomer().isSuppressPrintDelNoteBatch() && "BDE".equalsIgnoreCase(AppServer.getInstance().getDatabaseCode()));
		packingNote.setConsignmentNoteID(consignmentNote.getID());
		
		// Stop and route control are looked up only for notes with a route, keyed by customer,
		// route, delivery date and delivery point.
		if(consignmentNote.getRoute() != null) {
			Stop stop = pdStop.getStopForCustomerForRoute(consignmentNote.getCustomer().getID(), 
					consignmentNote.getRoute().getID(), consignmentNote.getDeliveryDate(), deliveryPointID);
			packingNote.setRouteControl(stop.getRouteControl());
			packingNote.setStop(stop);
		}
		
		// create returns the new ID. Writing it back lets callers such as
		// addPackingNoteForConsignmentNote use packingNote.getID().
		packingNote.setID(pdPackingNote.create(packingNote));
		
		return packingNote;
	}
	
	/**
	 * The workstation's department wins even when the standard delivery also names one; a null
	 * stdDelivery skips the second step.
	 */
	protected PlantDepartment getPlantDepartment(StandardDelivery stdDelivery) throws ServerArchipelException {
		//get the plant department from the workstation
		PlantDepartment plantDep = session.getWorkstation().getPlantDepartment();
		
		//if there is no plantDep from workstation try from StandardDelivery
		if (plantDep == null && stdDelivery != null) {
			plantDep = stdDelivery.getPlantDepartment();
		}
		
		//if there is still no plantDep then get a default one
		if (plantDep == null) {
			// The default comes from the plant of the session's current business unit, not from
			// the invoice or internal business unit chosen for the note.
			plantDep = pdPlantDepartment.getDefaultPlantDepartment(session.getCurrentBusinessUnit().getPlant().getID());
		}
		
		return plantDep;
	}
	
	/**
	 * Returns null when the lookup yields 0 or a negative ID; otherwise returns a new
	 * StandardDelivery filled by loadInfo.
	 */
	protected StandardDelivery getStandardDelivery(long distributionPointID) throws ServerArchipelException {
		StandardDelivery stdDelivery = null;
		
		long standardDeliveryID = 0;
		standardDeliveryID = pdStandardDelivery.getDeliveryStandardForDistributionPoint(distributionPointID);
		
		//load the standard delivery only when the distribution point has one
		if (standardDeliveryID > 0) {
			stdDelivery = new StandardDelivery(standardDeliveryID);
			pdStandardDelivery.loadInfo(stdDelivery);
		}
		
		return stdDelivery;
	}
	
	/**
	 * A positive plpc-specific value wins; otherwise a positive value from the plant settings for
	 * this plant and product; otherwise the product's own put-up type, returned even if zero or
	 * negative. Example: specific 0, plant settings 4 gives 4; specific 0, no settings, product 2
	 * gives 2.
	 */
	protected int getPutUpType(DTOProductForConsNote dtoProd) throws ServerArchipelException {
		int putUpType = dtoProd.getPlpcSpecificPutUpType();
		
		if (putUpType <= 0) {
			PlantProductSettings pps = pdPlantProductSett.getUnique(session.getCurrentBusinessUnit().getPlant().getID(), dtoProd.getID());
			
			if (pps != null && pps.getPutUpType() > 0) {
				putUpType = pps.getPutUpType();
			} else {
				putUpType = dtoProd.getProductPutUpType();
			}
		}
		
		return putUpType;
	}

	/**
	 * Both conditions are ANDed: the consignment note ID must match and the status code must be
	 * "10" or "20"; notes with any other status code are left out.
	 */
	public List<PackingNote> getPackingNotesLinkedToConsignmentNote(long consNoteId) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CONSIGNMENTNOTEID", SelectionCriteria.EQUAL, consNoteId, SelectionCriteria.AND);
		List<String> statusList = new ArrayList<String>();
		statusList.add("10");
		statusList.add("20");
		sc.addCondition("statuscode", SelectionCriteria.IN, statusList, SelectionCriteria.AND);
		return pdPackingNote.getCollection(sc);
	}

}
