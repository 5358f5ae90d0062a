/*
 * Builds one consignment-type invoice for a customer from a chosen set of sales and credit notes,
 * which are work orders. collect fetches the invoiceable lines of those notes, and
 * createInvoiceHeaderObject makes a header dated on the global invoice date.
 * doGenerateInvoiceLines adds the note lines and then tax group lines to the header held in the
 * shared invoiceHeader field. saveInvoiceHeaderAndLines reattaches the fetched lines to their work
 * orders, books stock transactions for qualifying notes and persists the invoice, in that order.
 * updateProcessedCustomerCollection marks the notes' lines invoiced against the header.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.StockTransaction;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderStockTransaction;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceGenerationException;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.line.InvoiceLineTaxes;
import obvatia.bl.invgen.line.sales.InvoiceLineSalesFromWO;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDWorkOrderStockTransaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorSalesNoteUS extends AbstractCustomerInvoiceGenerator {

	/**
	 * Persistence and stock-service collaborators; within this class they are used only by
	 * createStockTransactionsForSalesNotes.
	 */
	IPDStockRoomLocation pdStockRoomLocation;
	IPDStockQuantity pdStockQuantity;
	IPDStockTransaction pdStockTransaction;
	StockRoomService stockRoomService;
	IPDWorkOrderStockTransaction pdWorkOrderStockTransaction;

	@Override
	protected void updateProcessedCustomerCollection(InvoiceHeader invoiceHeader,
			ProcessedCustomerCollections processedInvoiceEntities) throws ServerArchipelException {

		// Marks the lines of every processed note as invoiced on this header, then has the
		// header's number set using the "SEQ_CONSIGNMENT_" sequence prefix.
		pdWorkOrder.setLinesToInvoiced(processedInvoiceEntities.getSalesAndCreditNotesInvoiced(), invoiceHeader);
		pdInvoiceHeader.updateInvoiceNumber(invoiceHeader, "SEQ_CONSIGNMENT_");
	}

	@Override
	protected void resetInvoiceEntities() {
		getInvoiceEntities().resetInvoiceEntitiesForCustomer();
	}

	@Override
	protected void createAnOtherInvoiceHeader_for_CREDIT_LOSS() throws ServerArchipelException {
		// doesn't need at sales notes

	}

	@Override
	protected InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities,
			InvoiceParametersForCustomerDTO parameters) throws ServerArchipelException {
		InvoiceHeaderAndLinesCreator ihc = Main.getBean(InvoiceHeaderAndLinesCreator.class);
		// A header without lines stops the customer: the same message is written to the process
		// log and thrown, so no stock transactions are booked and nothing is persisted.
		if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0) {
			write_processLOG(
					res.getString("Customer") + " " + invoiceHeader.getCustomer().getNumber() + "," + res.getString("no_invoice_created") + "," + res.getString("nothing_found_to"));
			throw new InvoiceGenerationException(
					res.getString("Customer") + " " + invoiceHeader.getCustomer().getNumber() + "," + res.getString("no_invoice_created") + "," + res.getString("nothing_found_to"));
		} else {
			// Must run before the stock step, which iterates each work order's line list;
			// relinking is what fills those lists from the fetched lines.
			relinkWorkOrderLines();
			ArrayList salesAndCreditNotesInvoiced = getInvoiceEntities().getProcessedInvoiceEntities().getSalesAndCreditNotesInvoiced();
			// Stock transactions are booked on the invoice date before createInvoiceUS runs, and
			// the header returned by createInvoiceUS replaces the field.
			createStockTransactionsForSalesNotes(salesAndCreditNotesInvoiced, getGlobalParam().getInvoiceDate());
			invoiceHeader = ihc.createInvoiceUS(invoiceHeader, invoiceEntities);
			
			
		// The route control is stored only when the created header carries one.
		if (invoiceHeader.getRouteControl() != null){
			pdRouteControl.store(invoiceHeader.getRouteControl());
		}
			// Logs every selected note; origin 6 is labelled as a sales note and any other origin
			// as a credit note.
			Iterator<WorkOrder> it = parameters.getWorkOrders().iterator();
			while (it.hasNext()) {
				WorkOrder wo = it.next();
				write_processLOG((wo.getOrigin() == 6 ? "Sales note: " : "Credit note: ") + wo.getWorkOrderNumber());
			}
			return invoiceHeader;
		}
	}

	@Override
	protected void doGenerateInvoiceLines(PersistentObject po) throws ServerArchipelException {
		// Note lines are generated first, and tax group lines are then added over the same header.
		InvoiceLineSalesFromWO lineSalesNotes = Main.getBean(InvoiceLineSalesFromWO.class);
		lineSalesNotes.doGenerateDirectLines(invoiceHeader);

		InvoiceLineTaxes lineTax = Main.getBean(InvoiceLineTaxes.class);
		lineTax.addTaxGroupLines(invoiceHeader);
	}

	@Override
	protected InvoiceHeader createInvoiceHeaderObject(InvoiceParametersForCustomerDTO parameters, Customer customer,
			InvoiceHeaderCreator invoiceHeaderCreator) throws ServerArchipelException {
		// The dates come from the global parameters: start and end are both the invoice date, so
		// the range covers that single day.
		InvoiceHeaderCreator ich = Main.getBean(InvoiceHeaderCreator.class);
		ich.setInvoiceDate(getGlobalParam().getInvoiceDate());
		parameters.setStartDate(getGlobalParam().getInvoiceDate());
		parameters.setEndDate(getGlobalParam().getInvoiceDate());
		invoiceHeader = ich.createInvoiceHeaderObject(this, customer, parameters, invoiceEntities.getDirectInvoiceFrequency());
		invoiceHeader.setInvoiceType(4 /* CONSIGNMENT */);
		// Status is looked up in the invoice status map under the key "1".
		invoiceHeader.setStatus(invoiceEntities.getStatusInvoice().get("1"));

		return invoiceHeader;
	}

	@Override
	protected Collection<?> collect(CustomerCollection name) throws ServerArchipelException {
		InvoiceParametersForCustomerDTO param = getParam();
		switch (name) {
			case SALES_CREDIT_NOTELINES:
				// Lines are restricted to the selected work orders, the invoice business unit and
				// the header's customer; the flag is true only when the emblems-on-sales-note
				// setting equals 1.
				List salesAndCreditNotesLines = pdWorkOrderLine.getLinesToInvoiceForSalesCreditNotes(param.getInvoiceBU(), invoiceHeader.getCustomer(), param.getWorkOrders(),
						getSettingOrModule().getSettingEmblemsOnSalesNote() == 1);
				// Null or empty results are logged and returned as null, just as any other
				// collection name returns null.
				if (salesAndCreditNotesLines == null || salesAndCreditNotesLines.isEmpty()) {
					write_processLOG("No invoice generated for customer " + invoiceHeader.getCustomer().getNumber() + "; no proper sales/credit note line found among selected notes");
					return null;
				}
				return salesAndCreditNotesLines;
			default:
				return null;
		}
	}

	/**
	 * Groups the fetched lines under their work order objects in the processed list, so each note
	 * holds the lines being invoiced. Each call appends again, so it must run once per invoice.
	 */
	protected void relinkWorkOrderLines() throws ServerArchipelException {
		ArrayList salesAndCreditNotesLines = getInitialCollection(CustomerCollection.SALES_CREDIT_NOTELINES);
		ArrayList salesAndCreditNotesInvoiced = getInvoiceEntities().getProcessedInvoiceEntities().getSalesAndCreditNotesInvoiced();
		if (salesAndCreditNotesInvoiced == null || salesAndCreditNotesLines == null) {
			return;
		}

		Iterator itLines = salesAndCreditNotesLines.iterator();
		while (itLines.hasNext()) {

			WorkOrderLine wol = (WorkOrderLine) itLines.next();
			// Matching relies on WorkOrder.equals; a line whose work order is not in the processed
			// list is skipped.
			int idx = salesAndCreditNotesInvoiced.indexOf(wol.getWorkOrder());
			if (idx >= 0) {
				WorkOrder wo = (WorkOrder) salesAndCreditNotesInvoiced.get(idx);
				// The line list is created on first use so notes that had none can receive lines.
				if (wo.getAllWorkOrderLines() == null) {
					wo.setAllWorkOrderLines(new ArrayList());
				}
				wo.getAllWorkOrderLines().add(wol);
			}
		}

	}

	/**
	 * 
	 * Method that creates stock transactions for the lines of driver sales notes and of sales notes from a truck load.
	 * When passive truck stock is recorded, the quantity is also decreased on the truck stock room location.
	 * 
	 * @param workOrders
	 * @param invoiceDate
	 *            - the value date of application
	 * @throws ServerArchipelException
	 */
	protected void createStockTransactionsForSalesNotes(ArrayList workOrders, Date invoiceDate) throws ServerArchipelException {
		if (workOrders == null) {
			return;
		}

		Iterator it = workOrders.iterator();
		while (it.hasNext()) {
			WorkOrder wo = (WorkOrder) it.next();
			// Only driver sales notes, or origin-6 notes without a mounting order that the work
			// order store reports as coming from a truck load, produce stock transactions; every
			// other note is skipped.
			if (!(wo.isDriverSales() || (wo.getOrigin() == 6 && wo.getMountingOrder() == null && pdWorkOrder.isSalesNoteFromTruckLoad(wo.getID())))) {
				continue;
			}

			// find truck stock room position, if passive truck stock is
			// recorded, else just make plain sales transaction on a stock room

			StockRoomLocation truckLocation = null;
			// A truck location is used only when the note has a route control and passive truck
			// stock is recorded; otherwise it stays null and the transaction carries location -1.
			if (wo.getRouteControl() != null && getSettingOrModule().isRecordPassiveTruckStock()) {
				truckLocation = pdStockRoomLocation.getStockRoomLocationForRouteControl(wo.getRouteControl().getID());
			}

			Iterator itLines = wo.getAllWorkOrderLines().iterator();
			while (itLines.hasNext()) {
				WorkOrderLine wol = (WorkOrderLine) itLines.next();
				StockReservationPerGrade srpg = null;

				// Holds pairs of [reservation ID as Long, quantity as Integer], read back with
				// those casts below. Without a processing stock room the list stays empty and the
				// line books nothing.
				ArrayList srpgIDs = new ArrayList();
				if (wo.getProcessingStockRoom() != null) {
					// A picked note whose product is flagged 1 for delivery from the pick list
					// takes its reservations and quantities from the pick list, so one line can
					// map to several reservations.
					if (wo.isWorkOrderPicked() && wol.getProduct().getDeliverFromOnPickListRSCSN() == 1) {
						srpgIDs = pdWorkOrderLine.getSRGForPickedSN(wol.getID());

					} else {
						// Otherwise one reservation is sought by stock room, product, size and
						// requested grade, and the line's filled quantity is booked against it.
						srpg = stockRoomService.findStockReservationPerGrade(wo.getProcessingStockRoom().getID(), wol.getProduct().getID(), wol.getSizeDefinition().getID(),
								wol.getRequestedGrade().getID(), false);
						long srpgId = 0;
						if (srpg == null) {
							// must create the SRPG without decreasing the
							// stock quantity, just to reserve for the
							// correct reason code
							long sdpiID = stockRoomService.createOrGetStockDefinitionPerItem(wo.getProcessingStockRoom().getID(), wol.getProduct().getID(), wol.getSizeDefinition().getID(),
									0, false, true);
							srpgId = stockRoomService.createOrGetStockReservationPerGrade(sdpiID, wol.getRequestedGrade().getID(), true);
						} else {
							srpgId = srpg.getID();
						}
						ArrayList srpgAR = new ArrayList(2);
						srpgAR.add(srpgId);
						srpgAR.add(wol.getQuantityFilled());
						srpgIDs.add(srpgAR);
					}

				}

				// One transaction and one link are written per reservation pair.
				for (int j = 0; j < srpgIDs.size(); j++) {
					ArrayList srpgAR = (ArrayList) srpgIDs.get(j);
					long srpgID = ((Long) srpgAR.get(0)).longValue();
					int qty = ((Integer) srpgAR.get(1)).intValue();
					if (getSettingOrModule().isRecordPassiveTruckStock() && truckLocation != null) {
						// Truck stock is decreased at the truck location by the pair's quantity
						// before the sale transaction is booked.
						pdStockQuantity.decreaseQtyUniqueOrNotUnique(srpgID, truckLocation.getID(), qty, wol.isCodeUniquely());
					}

					// Code 50 is used only for a note that is not driver sales and has no truck
					// location; otherwise 450. Example: a driver sales note with no route control
					// still gets 450.
					long soldFromTruckStockID = 450, soldFromStockID = 50;
					// The quantity is negated, so a pair of 5 books -5; the timestamp is the
					// invoice date combined with the current system time.
					long stockTransID = stockRoomService.createOrStoreStockTransaction(srpgID, wol.getReasonCode().getID(), -qty, wol.isCodeUniquely(),
							!wo.isDriverSales() && truckLocation == null ? soldFromStockID : soldFromTruckStockID, false, invoiceDate,
							ABSDateUtils.getTimestampForDateWithSystemTime(invoiceDate), truckLocation != null ? truckLocation.getID() : -1, -1, -1, "");
					// update Remark of stock transaction with WO number
					pdStockTransaction.updateStockTransaction(stockTransID, !wo.isDriverSales() && truckLocation == null ? soldFromStockID : soldFromTruckStockID, srpgID,
							wo.getWorkOrderNumber(), 6);
					// The link stores the quantity of this reservation, so links for a split line
					// add up to the line quantity.
					WorkOrderStockTransaction wost = new WorkOrderStockTransaction();
					// The link references the transaction by ID only and ties it to the work order
					// line.
					wost.setStockTransaction(new StockTransaction(stockTransID));
					wost.setWorkOrderLine(wol);
					wost.setQuantity(qty);
					pdWorkOrderStockTransaction.create(wost);
				}

			}

		}

	}

	private void saveCustomerInitialCollectionIntoProcessedInvoiceEntities() throws ServerArchipelException {
		ProcessedCustomerCollections processedInvoiceEntities = getInvoiceEntities().getProcessedInvoiceEntities();
		((ArrayList) processedInvoiceEntities.getSalesAndCreditNotesInvoiced()).addAll(getInitialCollection(CustomerCollection.SALES_CREDIT_NOTELINES));
	}

}
