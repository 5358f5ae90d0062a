/*
 * Turns a list of purchase requisitions into persisted purchase order headers, lines and line
 * details. Each requisition is merged into a matching existing header, line or detail, and one is
 * created only when no match is found. generatePurchaseOrdersFromPRequisions drives the loop: it
 * picks a priority and status, finds or creates the header through createPurchaseOrder, applies
 * aggregate pricing, then uses the get/create pairs for the line and the detail, moves back-order
 * links onto the detail and removes the requisition. The marketSegment field is filled at the
 * start of a run and read by createPurchaseOrderLine. Only headers newly created in the run with
 * purchase order type 1 are returned.
 */
package obvatia.dal.garment;

import obvatia.bl.ABSModules;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.PurchaseOrderLineDetail;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDMarketSegment;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.product.IPDSupplier;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class GeneratePurchaseOrdersFromPurchaseRequisitions implements MethodObject
{
	private IPDOrderPriority pdOrderPriority;
	private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
	private IPDPurchaseOrderLine pdPurchaseOrderLine;
	private IPDMarketSegment pdMarketSegment; 
	private IPDBackOrderRequisitionWOL pdBackOrderRequisitionWOL;
	private IPDBackOrderRequisitionWOLE pdBackOrderRequisitionWOLE;
	private IPDPurchaseOrderLineDetail pdPurchaseOrderLineDetail;
	private IPDBackOrderPurchaseOrderWOL pdBackOrderPurchaseOrderWOL;
	private IPDBackOrderPurchaseOrderWOLE pdBackOrderPurchaseOrderWOLE;
	private IPDPurchaseRequisition pdPurchaseRequisition;
	private IPDSupplier pdSupplier;
	private IPDBusinessUnit pdBusinessUnit;
	
	/**
	 * Captured once when the instance is built, and prototype scope gives a new instance per
	 * container lookup. Its locale, user profile and current business unit feed the status
	 * lookups, header creation and the AUTOMPROCINTPO setting.
	 */
	private Session session = AppServer.getCurrentSession();
	/**
	 * Set only when the ERPINTEGRATION module is present and a default internal-PO segment ID
	 * above 0 exists; otherwise it keeps its previous value, which is null on a fresh instance.
	 * createPurchaseOrderLine copies it onto type-1 lines.
	 */
	private MarketSegment marketSegment;
	
	/**
	 * Follows the same rule as the main loop: when combination is allowed, category 1's default
	 * priority is used whatever the requisition's category.
	 */
	public OrderPriority getOrderPriorityForPurchaseOrderCategory(boolean allowCombinationOfPurchaseCategories, int purchaseRequisitionPurchaseCategory) throws ServerArchipelException
	{
		OrderPriority orderPriority;

		if (allowCombinationOfPurchaseCategories)
			orderPriority = pdOrderPriority.getDefaultPriorityForPurchaseOrderCategory(1);
		else
			orderPriority = pdOrderPriority.getDefaultPriorityForPurchaseOrderCategory(purchaseRequisitionPurchaseCategory);
		
		return orderPriority;
	}	

	public ArrayList<PurchaseOrderHeader> generatePurchaseOrdersFromPRequisions(ArrayList<PurchaseRequisition> preqList, boolean allowCombinationOfPurchaseCategories) throws ServerArchipelException
	{
		// Both statuses are resolved once per call in the session locale. Code "10" is used when
		// the AUTOMPROCINTPO setting is 2 and the supplier type is 1, and code "05" otherwise.
		long statusWaitingForApproval=AppServer.getInstance().getStatusID("PO", "05",session.getLocale());
		long statusNew=AppServer.getInstance().getStatusID("PO", "10",session.getLocale());
		ArrayList<PurchaseOrderHeader> internalPOHList = new ArrayList<PurchaseOrderHeader>();
		long statusID = -1L;
		try
		{
			// Must run before the loop, because createPurchaseOrderLine reads the marketSegment
			// field this sets.
			if (hasERPINTEGRATION())
			{
				long marketSegmentID = pdMarketSegment.getDefaultMarketSegmentForInternalPO();
				if (marketSegmentID > 0)
					marketSegment = new MarketSegment(marketSegmentID);
			}	
			
			int purchaseCategory = 1;
			OrderPriority orderPriority = null;
			// Without combination, the caller's list is sorted in place by category, so
			// requisitions of one category are adjacent and the priority is looked up only when
			// the category changes. The -1 forces a lookup on the first requisition. Example:
			// categories 2,1,2 become 1,2,2, giving two lookups. With combination, one category-1
			// priority serves every requisition.
			if (!allowCombinationOfPurchaseCategories)
			{
				Collections.sort(preqList, new MyPurchaseRequisitionsComparator());
				purchaseCategory = -1;
			}
			else
			{
				orderPriority = pdOrderPriority.getDefaultPriorityForPurchaseOrderCategory(purchaseCategory);
			}
			
			Iterator<PurchaseRequisition> itPreq = preqList.iterator();
			while (itPreq.hasNext())
			{
				PurchaseRequisition preq = itPreq.next();
				if (!allowCombinationOfPurchaseCategories && purchaseCategory!= preq.getPurchaseCategory())
				{
					purchaseCategory = preq.getPurchaseCategory();
					orderPriority = pdOrderPriority.getDefaultPriorityForPurchaseOrderCategory(purchaseCategory);
				}

				Supplier supplier = preq.getSupplier();
				// Loads the supplier before its type is read below and before createPurchaseOrder
				// copies its currency, shipment type and supplying stock room.
				pdSupplier.loadInfo(supplier);
				
				// The setting is re-read for each requisition.
				if ( getUseAutomProcIntPO() == 2 && supplier.getSupplierType() == 1)
				{
					statusID=statusNew;
				}
				else
				{
					statusID=statusWaitingForApproval;
				}
				
				// Returns an existing header matching this requisition, priority and status, or
				// null when a new one is needed.
				PurchaseOrderHeader poh = pdPurchaseOrderHeader.getPOHForPurchaseRequisition(preq, orderPriority,statusID);
				
				// Recorded before poh is replaced, since poh is never null afterwards. It decides
				// whether ORDERAMOUNT is increased below; new headers already got their amount in
				// createPurchaseOrder.
				boolean pohAlreadyExists = (poh != null);
				if (poh == null)
				{
					poh = createPurchaseOrder(preq, orderPriority, statusID);	
					// Only headers created in this call, and only those of type 1, reach the
					// returned list.
					if (poh.getPurchaseorderType() == 1)
					{
						internalPOHList.add(poh);
					}
				}	
				
				List<PurchaseOrderLine> poLines = poh.getAllPurchaseOrderLines();
				// A header without a loaded line list gets an empty one, so the add after
				// createPurchaseOrderLine has a list to extend.
				if (poLines == null)
				{	
					poLines = new ArrayList<PurchaseOrderLine>();
					poh.setAllPurchaseOrderLines(poLines);
				}	
				
				int aggregateQtySum = 0;				
				// The quantity is summed over the whole input list, including requisitions handled
				// in earlier iterations, that match supplier, ordering terms and delivery days and
				// are flagged 2. Example: three such requisitions of 10, 20 and 30 each get a
				// price computed for 60. A positive aggregate price then replaces the purchase
				// price, so a line created below takes it.
				if (preq.getSupplierOrderingTerms() != null)
				{	
					for (PurchaseRequisition pr  : preqList )
					{		
						if (pr.getSupplier().getID() == preq.getSupplier().getID() 
								&& pr.getSupplierOrderingTerms() != null
								&& pr.getSupplierOrderingTerms().getID() == preq.getSupplierOrderingTerms().getID()
								&& pr.getRecalcNeeded() ==  2  //AGGREGATE 
								&& pr.getSupplierdeliverydays() == preq.getSupplierdeliverydays())
						{
							aggregateQtySum  +=  pr.getQtyToOrder();
						}
					}
				
					IPurchaseRequisitionPriceFinder priceFinder = PurchaseRequisitionPriceFinderFactory.getDefaultPriceFinder();

					priceFinder.recalculatePrice(aggregateQtySum, preq);
					
					if (preq.getAggregatePrice() > 0)
					{	
						preq.setPurchasePrice(preq.getAggregatePrice());
					}
				}	
				
				// An existing matching line gets this requisition's quantity added both to its
				// database row and in memory, which keeps the two in step for later matches in the
				// same run.
				PurchaseOrderLine pol = getPurchaseOrderLine(poLines, preq);
				if (pol == null)
				{
					pol = createPurchaseOrderLine(preq, poh);
					poh.getAllPurchaseOrderLines().add(pol);
				}	
				else
				{
					pdPurchaseOrderLine.updateByAddingToColumn("PURCHASEORDERLINE", "PURCHASEORDERLINE_ID", pol.getID(), "QUANTITYORDERED", preq.getQtyToOrder());			
					pol.setQuantityOrdered(preq.getQtyToOrder() + pol.getQuantityOrdered());
				}
				
				if (pohAlreadyExists)
				{	
					double amount = pol.getQuantityOrdered() * (preq.getAggregatePrice()> 0 ? preq.getAggregatePrice() : preq.getPurchasePrice());
					pdPurchaseOrderHeader.updateByAddingToColumn("PURCHASEORDERHEADER", "PURCHASEORDERHEADER_ID", poh.getID(), "ORDERAMOUNT", amount);
				}
				
				// Details are reloaded from the database for every requisition and replace the
				// line's in-memory list, so details created for earlier requisitions on the same
				// line can be matched.
				List<PurchaseOrderLineDetail> poldLines = pdPurchaseOrderLineDetail.loadAll(pol.getID()); 
				pol.setAllPurchaseOrderLineDetail(poldLines);
				PurchaseOrderLineDetail pold = getPurchaseOrderLineDetail(poldLines, preq);
				if (pold == null)
				{
					pold = createPurchaseOrderLineDetail(preq, pol);
					pol.getAllPurchaseOrderLineDetail().add(pold);					
				}	
				else
				{
					// A matching detail has its database QUANTITYORDERED increased by this
					// requisition's quantity.
					pdPurchaseOrderLineDetail.updateByAddingToColumn("PURCHASEORDERLINEDETAIL", "PURCHASEORDERLINEDETAIL_ID", pold.getID(), "QUANTITYORDERED", preq.getQtyToOrder());
				}
				
				//Process Backorderrequisitions
				ArrayList<Long> backOrderExecutionWOLIDList = pdBackOrderRequisitionWOL.getBackOrderExecutionWOLIDs(preq.getID());
				// The back-order WOL and WOLE links recorded for the requisition are recreated
				// against the detail's ID. The detail must therefore be persisted first, and this
				// must run before the requisition is removed.
				pdBackOrderPurchaseOrderWOL.createBackOrderPurchaseWOLForPreqExecutionList(pold.getID(), backOrderExecutionWOLIDList);
				
				ArrayList<Long> backOrderExecutionWOLEIDList = pdBackOrderRequisitionWOLE.getBackOrderExecutionWOLEIDs(preq.getID());
				pdBackOrderPurchaseOrderWOLE.createBackOrderPurchaseWOLEForPreqExecutionList(pold.getID(), backOrderExecutionWOLEIDList);
				
				//Delete purchase requisition
				pdPurchaseRequisition.remove(preq.getID());
			}
		}
		catch (Exception e)
		{
			// Any exception stops the remaining requisitions and goes to
			// ExceptionHandlerServer.handle. If that returns, the headers gathered so far are
			// returned.
			ExceptionHandlerServer.handle(e);
		}
		
		return internalPOHList;		
	}
	
	/**
	 * Builds and persists a new header from the requisition and its supplier, with origin 6, order
	 * type 0 and ERP export on. The status is set last, just before create.
	 */
	private PurchaseOrderHeader createPurchaseOrder(PurchaseRequisition preq, OrderPriority orderPriority, long statusID) throws ServerArchipelException
	{
		Date currentDate=new Date(System.currentTimeMillis());
		Supplier supplier = preq.getSupplier();
		// Clears the order form remark on the supplier object itself, which the requisition and
		// the new header share.
		supplier.setOrderFormRemark(null);
		PurchaseOrderHeader poh=new PurchaseOrderHeader();
		poh.setStockRoom(preq.getStockRoom());
		poh.setSupplier(supplier);
		poh.setShipTo(preq.getShipTo());
		poh.setDeliveryPointLinkId(preq.getDeliveryPoint());
		poh.setOrderPriority(orderPriority);
		poh.setOrigin(6);
		// Takes the business unit that manages the requisition's stock room; its ID selects the
		// order-number sequence below.
		poh.setBusinessUnit(preq.getStockRoom().getManagedByBU());		
		poh.setOrderDate(currentDate);
		poh.setOrderUser_id(session.getSysUserProfile().getID());
		poh.setRequestedDate(preq.getExpectedDeliveryDate());
		poh.setOrdertype(0);
		poh.setCurrency(supplier.getCurrency());
		// The supplier type becomes the purchase order type, which decides membership of the
		// caller's returned list and automatic numbering below.
		poh.setPurchaseorderType(supplier.getSupplierType());
		poh.setSupplyingStockroom(supplier.getSupplyingStockroom());
		poh.setErpExport(true);
		poh.setShipToStockroom(preq.getShipToStockroom());
		poh.setBillToCompany(preq.getBillToCompany());
		// Uses the requisition's purchase price as it stands when this method is called.
		double amount = getPurchaseRequisitionAmount(preq);		
		poh.setOrderAmount(amount);
		poh.setLegalEntity(preq.getLegalEntity());
		poh.setShipmentType(supplier.getShipmentType());
		
		// With AUTOMPROCINTPO set to 2, type-1 headers are approved at creation and numbered from
		// a per-business-unit sequence; for example, code A1 reads SEQ_PURCHASEORDER_A1.
		if (getUseAutomProcIntPO() == 2 && poh.getPurchaseorderType() == 1)
		{
			BusinessUnit bu = pdBusinessUnit.getBusinessUnitCodeAndDesc(poh.getBusinessUnit().getID());

			poh.setApprovalDate(new Date(System.currentTimeMillis()));
			
			try
			{
				poh.setPurchaseOrderNumber(pdPurchaseOrderHeader.getSequenceNextVal("SEQ_PURCHASEORDER_"+bu.getCode()));
			}
			catch (Exception e)
			{
				// If numbering fails and the handler returns, the header is still created, without
				// a number.
				ExceptionHandlerServer.handle(e);
			}
		}
		
		poh.setStatus(new Status(statusID));
		pdPurchaseOrderHeader.create(poh);
		
		return poh;
	}
	
	/**
	 * Orders requisitions by ascending purchase category only. Collections.sort is stable, so
	 * requisitions within one category keep their input order.
	 */
	public static class MyPurchaseRequisitionsComparator implements Comparator<PurchaseRequisition>
	{
		@Override
		public int compare(PurchaseRequisition preq1, PurchaseRequisition preq2)
		{
			int result = 0;
			if (preq1.getPurchaseCategory() > preq2.getPurchaseCategory())
				result = 1;
			else if (preq1.getPurchaseCategory() < preq2.getPurchaseCategory())
				result = -1;
			
			return result;
		}		
	}
	
	/**
	 * Returns the first line that matches the requisition on product, size, grade, uniqueness
	 * flag, prewash-by-supplier and all three modifications, or null when none matches.
	 */
	private PurchaseOrderLine getPurchaseOrderLine(List<PurchaseOrderLine> poLines, PurchaseRequisition preq)
	{
		Iterator<PurchaseOrderLine> itPoline = poLines.iterator();
		PurchaseOrderLine pol = null;
		PurchaseOrderLineDetail pold = null;
		boolean lineFound = false;
		// Only a value of 1 counts as coded uniquely by the supplier; any other value matches
		// lines with the flag off.
		boolean preqCodeUniquelyBySupplier = (preq.getCodeUniquelyBySupplier() == 1);
		
		while (itPoline.hasNext() && !lineFound)
		{
			PurchaseOrderLine line = itPoline.next();
			lineFound = (preq.getProduct().getID() == line.getProduct().getID());
			lineFound = lineFound && (preq.getSizeDefinition().getID() == line.getSizeDefinition().getID());	
			lineFound = lineFound && (preq.getRequestedGrade().getID() == line.getQualityGrade().getID());	
			lineFound = lineFound && (preqCodeUniquelyBySupplier == line.isUniqueitem());			
			lineFound = lineFound && (preq.getPreWashBySupplier() == line.getPrewashBySupplier());
			// A modification matches when both sides are null, or both are set with equal IDs; a
			// null on one side only is a mismatch.
			lineFound = lineFound && (
										(preq.getModification1() == null  && line.getModification1() == null)
										||
										(preq.getModification1() != null  && line.getModification1() != null &&
										 preq.getModification1().getID() == line.getModification1().getID())
									);
			lineFound = lineFound && (
										(preq.getModification2() == null  && line.getModification2() == null)
										||
										(preq.getModification2() != null  && line.getModification2() != null &&
										 preq.getModification2().getID() == line.getModification2().getID())
									);
			lineFound = lineFound && (
										(preq.getModification3() == null  && line.getModification3() == null)
										||
										(preq.getModification3() != null  && line.getModification3() != null &&
										 preq.getModification3().getID() == line.getModification3().getID())
									);
			
			if (lineFound)
				pol = line;
		}		
		
		return pol;
	}

	/**
	 * Copies the requisition's matching keys and ordering data onto a new line and persists it. If
	 * create throws and the handler returns, the line comes back without an ID.
	 */
	private PurchaseOrderLine createPurchaseOrderLine(PurchaseRequisition preq, PurchaseOrderHeader poh) throws ServerArchipelException
	{
		PurchaseOrderLine pol = new PurchaseOrderLine();
		try
		{
			pol.setPurchaseOrderHeader(poh);
			pol.setProduct(preq.getProduct());			
			pol.setSizeDefinition(preq.getSizeDefinition());			
			pol.setQualityGrade(preq.getRequestedGrade());		
	        boolean codeUniquelyBySupplier = (preq.getCodeUniquelyBySupplier() == 1);
	        pol.setUniqueitem(codeUniquelyBySupplier);							
			pol.setPrewashBySupplier(preq.getPreWashBySupplier());
			pol.setModification1(preq.getModification1());
			pol.setModification2(preq.getModification2());
			pol.setModification3(preq.getModification3());
			pol.setAggSupplierProductSize(preq.getAggSupplierProductSize());
			// Supplier codes come from the aggregate supplier product size when present. Failing
			// that, type-1 orders reuse the product's and size's own codes, and other orders leave
			// them unset.
			if (preq.getAggSupplierProductSize() != null)		
			{
				AggSupplierProduct aggSuppProduct = preq.getAggSupplierProductSize().getAggSupplierProduct(); 
				pol.setSupplierProductCode(aggSuppProduct.getCode());
				pol.setSupplierSizeCode(preq.getAggSupplierProductSize().getSize().getCode());
			}	
			else if (poh.getPurchaseorderType() == 1)
			{
				pol.setSupplierProductCode(preq.getProduct().getCode());
				pol.setSupplierSizeCode(preq.getSizeDefinition().getCode());
			}	
			pol.setSupplierOrderingTerms(preq.getSupplierOrderingTerms());
			pol.setSupplierPriceTerms(preq.getSupplierPriceTerms());
			pol.setSupplierDeliveryDays(preq.getSupplierdeliverydays());
			pol.setQuantityOrdered(preq.getQtyToOrder());		
			// Already holds any positive aggregate price set by the caller before this line was
			// created.
			pol.setPurchasePrice(preq.getPurchasePrice());
			
			if (hasFININTERFACEPOS())
			{	
				pol.setTaxCode("T");
			}	
			
			// Type-1 lines get the run's market segment, which may be null when no default segment
			// exists.
			if (hasERPINTEGRATION() && poh.getPurchaseorderType() == 1)
			{
				pol.setMarketSegment(marketSegment);
			}
			
			long polID = pdPurchaseOrderLine.create(pol);
			pol.setID(polID);
		}	
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}	
		
		return pol;
	}
	
	/**
	 * Returns the first detail with the same customer (customer ID equal to the customer link ID,
	 * or both absent), customer-owned flag and prewash. Only details of origin 0 are candidates,
	 * so details of any other origin are never merged into.
	 */
	private PurchaseOrderLineDetail getPurchaseOrderLineDetail(List<PurchaseOrderLineDetail> polDetails, PurchaseRequisition preq)
	{
		Iterator<PurchaseOrderLineDetail> itPolDetail = polDetails.iterator();
		PurchaseOrderLineDetail pold = null;
		boolean lineFound = false;
		
		while (itPolDetail.hasNext() && !lineFound)
		{
			PurchaseOrderLineDetail lineDetail = itPolDetail.next();
			lineFound = (
							(preq.getCustomer() == null && lineDetail.getCustomerLink() == null)
							||   
							(preq.getCustomer() != null && lineDetail.getCustomerLink() != null &&
						     preq.getCustomer().getID() == lineDetail.getCustomerLink().getID())
					    );
			
			lineFound = lineFound && (preq.isCustomerOwned() == lineDetail.isCustomerOwned());
			lineFound = lineFound && (preq.getPreWash() == lineDetail.getPrewash());
			lineFound = lineFound && (lineDetail.getOrigin() == 0);
			
			if (lineFound)
				pold = lineDetail;
		}		
		
		return pold;
	}
		
	/**
	 * Persists a detail with origin 0 for this requisition's quantity, so that later requisitions
	 * can match it. The customer link is set only when the requisition has a customer.
	 */
	private PurchaseOrderLineDetail createPurchaseOrderLineDetail(PurchaseRequisition preq, PurchaseOrderLine pol) throws ServerArchipelException
	{
		PurchaseOrderLineDetail pold = new PurchaseOrderLineDetail();
		try
		{
			pold.setPurchaseOrderLine(pol);
			if (preq.getCustomer() != null)
			{
				pold.setCustomerLink(new CustomerLink(preq.getCustomer().getID()));
			}	
			pold.setCustomerOwned(preq.isCustomerOwned());
			pold.setPrewash(preq.getPreWash());
			pold.setQuantityOrdered(preq.getQtyToOrder());
			pold.setOrigin(0);
			
			long poldID = pdPurchaseOrderLineDetail.create(pold);
			pold.setID(poldID);	
		}	
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}	
		
		return pold;
	}
	
	/**
	 * Quantity times purchase price, rounded to the invoice-amount decimals of the supplier's
	 * currency.
	 */
	private double getPurchaseRequisitionAmount(PurchaseRequisition preq)
	{
		double amount =  preq.getQtyToOrder()* preq.getPurchasePrice();
		amount = ABSNumberUtils.round(amount, preq.getSupplier().getCurrency().getInvoiceAmountDecimals());
		
		return amount;
	}
	
	private boolean hasERPINTEGRATION()
	{
		return AppServer.getInstance().hasModule(ABSModules.ERPINTEGRATION);
	}
	
	private boolean hasFININTERFACEPOS()
	{
		return AppServer.getInstance().hasModule(ABSModules.FININTERFACEPOS);
	}	
	
	/**
	 * Reads AUTOMPROCINTPO for the plant of the session's current business unit. On any failure
	 * the error is only logged and 0 is returned, which callers treat like any value other than 2.
	 */
	private int getUseAutomProcIntPO() {		
		int useAutomProcIntPO = 0;
		try {
			useAutomProcIntPO = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "AUTOMPROCINTPO");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		
		return useAutomProcIntPO;
	}
}
