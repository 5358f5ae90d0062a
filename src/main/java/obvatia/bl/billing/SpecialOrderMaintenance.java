/*
 * Creates and maintains special orders, where one manual invoice header is kept in step with one
 * packing note and, depending on settings, a soil ticket, unrelated loans and rental quantity
 * adjustments. createSpecialOrderAndCommitChanges writes the header, all its lines, the merged
 * packing note lines, the soil ticket and the loan records in a fixed order.
 * createSpecialOrderLine, updateSpecialOrderLine and deleteSpecialOrderLine then change one
 * invoice line and copy the effect onto the packing note line and soil ticket line with the same
 * product, size and finishing method, and onto the loans. The update paths check record timestamps
 * and rethrow RecordChangedException with a message naming the record that was changed. When the
 * packing note's status equals printedPNStatusID, the line methods and updateSpecialOrder leave
 * the packing note side untouched.
 */
package obvatia.bl.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Status;
import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineAdjust;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDSoilTicketLine;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDBagTag;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDUnrelatedLoan;
import obvatia.dal.garment.IPDStay;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSStringUtils;
import obvatia.util.HelperTools;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each bean lookup a new instance, so the session read in the field
 * initializer and the status IDs resolved in initialize belong to the caller that obtained this
 * instance.
 */
@Service
@Scope("prototype")
public class SpecialOrderMaintenance implements MethodObject {

	/**
	 * Read once when the instance is built; later calls take the locale, current business unit and
	 * workstation from this same session.
	 */
	private Session session = AppServer.getCurrentSession();
	private HelperService helperService;

	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDInvoiceLine pdInvoiceLine;
	private IPDSoilTicket pdSoilTicket;
	private IPDSoilTicketLine pdSoilTicketLine;
	private IPDPackingNote pdPackingNote;
	private IPDPackingNoteLine pdPackingNoteLine; 
	private IPDUnrelatedLoan pdUnrelatedLoan; 
	private IPDDistributionPoint pdDistributionPoint;
	private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	private IPDInvoiceLineAdjust pdInvoiceLineAdjust;
	private IPDPlantDepartment pdPlantDepartment;
	private IPricesPDHelper pdPrices;
	private IPDCustomerActivities pdCustomerActivities;
	private IPDBagTag pdBagTag;
	private IPDStay pdStay;
    private IPDProductListPerCustomer pdProductListPerCustomer;
	
	/**
	 * Resolved once in initialize for the session locale. cancelledIHStatusID is written to the
	 * invoice header when a packing note gets status code "40". specialOrderPNStatusID is given to
	 * every new special order packing note. printedPNStatusID is compared against the packing note
	 * status to decide whether packing note, soil ticket and loan records may still change.
	 */
	private long cancelledIHStatusID;
	private long specialOrderPNStatusID;
	private long printedPNStatusID;

	/**
	 * Runs after construction, once session is set. It looks up the price helper bean and turns
	 * the three status codes into IDs. A failure in getStatusID propagates as
	 * ServerArchipelException.
	 */
	@PostConstruct
	private void initialize() throws ServerArchipelException {

        pdPrices = Main.getBean(PricesPDHelper.class);

		cancelledIHStatusID = AppServer.getInstance().getStatusID("IN", "3",
				session.getLocale());
		specialOrderPNStatusID = AppServer.getInstance().getStatusID("PN", "5",
				session.getLocale());
		printedPNStatusID = AppServer.getInstance().getStatusID("PN", "30",
				session.getLocale());
	}

	/**
	 * Makes the unrelated loan for one product and size agree with what the packing note line now
	 * delivers. An existing loan is looked up by customer, product, size, delivery date and
	 * reference number. The packing note line data then decides the outcome: no loan and quantity
	 * 3 creates a loan with delivered quantity 3; an existing loan and quantity 5 gets quantity 5;
	 * an existing loan and quantity 0 is removed; no loan and quantity 0 does nothing.
	 */
	protected void createUnrelatedLoan(Product product,
			SizeDefinition sizeDefinition, PackingNote packingNote)
			throws ServerArchipelException {
		InvoiceHeader invoiceHeader = packingNote.getInvoiceHeaderShortCut();
		String referenceNumber = packingNote.getReferenceNumber();
		// A blank reference falls back to the invoice number. updateSpecialOrder and
		// updateSpecialOrderStatus use the same fallback, so all three build the same loan key.
		if (referenceNumber == null || "".equals(referenceNumber.trim()))
			referenceNumber = String.valueOf(invoiceHeader.getInvoiceNumber());
		String[] fieldNames = { "CUSTOMER_ID",
				"PRODUCT_ID",
				"SIZEDEFINITION_ID",
				"STARTDATE",
				"REFERENCENUMBER" };
		Object[] values = { invoiceHeader.getCustomer().getID(),
				product.getID(), sizeDefinition.getID(),
				packingNote.getDeliveryDate(), referenceNumber };
		// 0 means no existing loan. A lookup that finds no row throws ExhaustedResultSetException,
		// which is swallowed so idUN stays 0. Other exceptions go to
		// ExceptionHandlerServer.handle.
		long idUN = 0;
		try {
			idUN = HelperService.getIDByCode("UNRELATEDLOAN",
					"UNRELATEDLOAN_ID", 5, fieldNames, values);
		} catch (ExhaustedResultSetException erse) {
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}

		// Index 0 holds the delivered quantity and index 1 the packing note line ID. A null result
		// skips every branch below, so nothing is created, changed or removed.
		ArrayList loanData = pdPackingNoteLine.createUnrelatedLoan(packingNote
				.getID(), invoiceHeader.getID(), product, sizeDefinition);
		if (loanData != null) {
			long delivQty = (Long) (loanData.get(0));
			Long pnlID = (Long) (loanData.get(1));

			UnrelatedLoan unrelatedLoan = new UnrelatedLoan();
			if (idUN == 0L && delivQty > 0L) {
				unrelatedLoan.setCustomer(invoiceHeader.getCustomer());
				unrelatedLoan.setProduct(product);
				unrelatedLoan.setSizeDefinition(sizeDefinition);
				unrelatedLoan.setStartDate(packingNote.getDeliveryDate());
				unrelatedLoan.setReferenceNumber(referenceNumber);
				unrelatedLoan.setExpectedReturnDate(packingNote
						.getReturnDateLoan());
				unrelatedLoan.setPackingNoteLineID(pnlID);
				unrelatedLoan.setDeliveredQty((int) delivQty);
				pdUnrelatedLoan.create(unrelatedLoan);
			} else
				if (idUN > 0L && delivQty > 0L) {
				unrelatedLoan.setID(idUN);
				pdUnrelatedLoan.loadInfo(unrelatedLoan);
				unrelatedLoan.setExpectedReturnDate(packingNote
						.getReturnDateLoan());
				unrelatedLoan.setPackingNoteLineID(pnlID);
				unrelatedLoan.setDeliveredQty((int) delivQty);
				pdUnrelatedLoan.storeInfo(unrelatedLoan);
			} else
					if (idUN > 0L && delivQty <= 0L)
				pdUnrelatedLoan.remove(idUN);
		}
	
	}

	/**
	 * Makes the rental quantity adjustment for a related loan agree with the delivered quantity.
	 * It returns false only when the distribution point has no product list row for this product,
	 * size and finishing method, or when that lookup fails. Otherwise it returns true, even if
	 * nothing was written. An existing adjustment whose quantity has dropped to 0 is left as it
	 * is.
	 */
	protected boolean createRelatedLoan(long customerID, long productID, long sizeDefinitionID,
	        long finishingMethodID, PackingNote packingNote) throws ServerArchipelException {
		String[] fieldNames = { "DISTRIBUTIONPOINT_ID",
				"PRODUCT_ID", "SIZEDEFINITION_ID",
				"FINISHINGMETHOD_ID" };
		Object[] values = { packingNote.getDistributionPoint().getID(),
				productID, sizeDefinitionID, finishingMethodID };
		long plpDPID = 0;
		try {
			plpDPID = HelperService.getIDByCode("PRODUCTLISTPERDISTRIBPOINT",
					"PRODUCTLISTPERDISTRIBPOINT_ID", 4, fieldNames, values);
		} catch (ExhaustedResultSetException erse) {
			return false;// customer not having "related loan" product
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return false;
		}
		String[] fieldNames1 = { "PRODUCTLISTPERDISTRIBPOINT_ID",
				"ADJUSTMENTDATE",
				"ORIGIN" };
		// The search for an existing adjustment filters on origin 2, the same value set on new
		// adjustments below. So it only matches adjustments created by this method for that
		// product list row and delivery date.
		Object[] values1 = { plpDPID, packingNote.getDeliveryDate(),
				2 };
		long id = 0;
		try {
			id = HelperService.getIDByCode(
					"RENTALQTYADJUSTMENT",
					"RENTALQTYADJUSTMENT_ID", 2, fieldNames1, values1);
		} catch (ExhaustedResultSetException erse) {
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}

		// Index 0 is the delivered quantity, index 1 the reason code of the last delivery, and
		// index 2 the last packing note number. The last one goes into the remark, e.g. 4711 gives
		// "Special Order 4711".
		ArrayList<Long> loanData = pdPackingNoteLine.createRelatedLoan(
				packingNote.getDeliveryDate(), packingNote
						.getDistributionPoint().getID(), customerID, productID,
				sizeDefinitionID, finishingMethodID);
		if (loanData != null) {
			long delivQty = loanData.get(0);
			long lastReasonCodeID = loanData.get(1);
			long lastPNNumber = loanData.get(2);

			RentalQuantityAdjustment rentalQuantityAdjustment = new RentalQuantityAdjustment();
			if (id == 0L && delivQty > 0L) {

				rentalQuantityAdjustment
						.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(
								plpDPID));
				rentalQuantityAdjustment.setAdjustmentDate(packingNote
						.getDeliveryDate());
				rentalQuantityAdjustment.setDbFlag('I');
				rentalQuantityAdjustment.setDeliveryVariation(null);
				rentalQuantityAdjustment.setQuantity((int) delivQty);
				rentalQuantityAdjustment.setReasonCode(new ReasonCode(
						lastReasonCodeID));
				rentalQuantityAdjustment.setOrigin(2);
				rentalQuantityAdjustment
						.setRemark("Special Order " + lastPNNumber);
				pdRentalQuantityAdjustment.create(rentalQuantityAdjustment);
			} else
					if (id > 0L && delivQty > 0L) {
				// Loading the stored adjustment keeps its product list row, date and origin. Only
				// quantity, reason code and remark are replaced before store.
				rentalQuantityAdjustment.setID(id);
				pdRentalQuantityAdjustment.loadInfo(rentalQuantityAdjustment);
				rentalQuantityAdjustment.setDbFlag('U');
				rentalQuantityAdjustment.setQuantity((int) delivQty);
				rentalQuantityAdjustment.setReasonCode(new ReasonCode(
						lastReasonCodeID));
				rentalQuantityAdjustment
						.setRemark("Special Order " + lastPNNumber);

				pdRentalQuantityAdjustment.store(rentalQuantityAdjustment);
			}

		}
		return true;
	}

	/**
	 * These module switches are read from the application server on every call. hasPackers picks
	 * the put-up type of new packing note lines. hasImageCare decides whether type 11 invoice
	 * lines reach the packing note in the create-all, update and delete paths. hasBagTags enables
	 * the bag tag renumbering after a special order is created.
	 */
	private boolean hasBagTags() {
		return AppServer.getInstance().hasModule(ABSModules.BAGTAGS);
	}

	private boolean hasPackers() {
		return AppServer.getInstance().hasModule(ABSModules.PACKERS);
	}

	private boolean hasImageCare() {
		return AppServer.getInstance().hasModule(ABSModules.IMAGECARE);
	}

    /**
     * Builds a packing note line from an invoice line but does not save it. The invoice line's
     * delivered quantity becomes the variation and the to-be-delivered amount. The delivered
     * amount is forced to 0 for unique pool items. Example: 4 of a normal product gives 4/4/4,
     * while 4 of a pool item gives variation 4, delivered 0, to be delivered 4. Put-up type is 3
     * with the packers module and 1 without it.
     */
    protected PackingNoteLine createPNLFromIL(
	        PackingNote packingNote, InvoiceLineProduct invoiceLineProduct, InvoiceHeader invoiceHeader) {

        Product product = invoiceLineProduct.getProduct();
        var pnl = new PackingNoteLine();
        pnl.setDbFlag('I');
        pnl.setProduct(product);
        pnl.setPackingSequence(product.getPackingSequence());
        pnl
                .setVariationAmount((int) invoiceLineProduct
                .getDeliveredQty());
        pnl.setFinishingMethod(invoiceLineProduct.getFinishingMethod());
        pnl
                .setDeliveredAmount(product.isUniquePoolItem() ? 0 : pnl
                .getVariationAmount());
        pnl.setPrice((float) invoiceLineProduct.getPrice());
        pnl
                .setSizeDefinition(invoiceLineProduct
                .getSizeDefinition());
        pnl.setToBeDeliveredAmount(pnl.getVariationAmount());
        pnl.setOrigin(1);
        if (hasPackers())
            pnl.setPutUpType(3);
        else
            pnl.setPutUpType(1);
        pnl.setPackingNote(packingNote);
        pnl.setInvoiceHeader(invoiceHeader);
        return pnl;
    }
	
	/**
	 * Builds a soil ticket line from an invoice line but does not save it. The inventory quantity
	 * is taken from the invoice line, and the unrelated loan flag is true only for service 1.
	 * Callers decide whether to persist the line or only collect it.
	 */
	protected SoilTicketLine createSTLFromIL(SoilTicket soilTicket, InvoiceLineProduct invoiceLineProduct) {
	    var stl = new SoilTicketLine();
        stl.setSoilTicket(soilTicket);
        stl.setDbFlag('I');
        stl.setProduct(invoiceLineProduct.getProduct());
        stl.setSizeDefinition(invoiceLineProduct
                .getSizeDefinition());
        stl.setFinishingMethod(invoiceLineProduct.getFinishingMethod());
        stl.setDelayedEvenExchange(invoiceLineProduct.getDelayedEvenExchange());
        stl.setInventory((int) invoiceLineProduct.getInventoryQty());

        stl.setInvoiceLineNumber(invoiceLineProduct.getLineNumber());
        stl.setUnrelatedLoan(invoiceLineProduct.getService() == 1);
        return stl ;
	}

	/**
	 * Reads the plant-level setting SPECIALINVPRINTANDPROCESS, starting from 1. If reading it
	 * throws, the exception goes to the handler and, if that returns, 1 is returned. A value of 3
	 * makes createSpecialOrderAndCommitChanges copy an edited passer-by name onto the debtor as
	 * well.
	 */
	protected int getSS_SPECIALINVPRINTANDPROCESS()
			throws ServerArchipelException {
		int specialInvPrintAndProcess = 1;
		try {
			specialInvPrintAndProcess = AppServer.getInstance()
					.getIntSettingValue(
							session.getCurrentBusinessUnit().getPlant(),
							"SPECIALINVPRINTANDPROCESS");
		}catch (Exception e) {
			ExceptionHandlerServer.handle(e,
					"Error getting system setting SPECIALINVPRINTANDPROCESS ");
		}

		return specialInvPrintAndProcess;
	}

	/**
	 * Adds a soil ticket line unless the ticket's in-memory list already has one with the same
	 * ticket, product, size and finishing method. So repeated invoice lines for one item give a
	 * single soil ticket line. A non-null plpc overrides the delayed even exchange taken from the
	 * invoice line. createLine true saves the line at once. false only appends it to the ticket's
	 * list.
	 */
	private void addSoilTicketLine(SoilTicket st , InvoiceLine il , ProductListPerCustomer plpc , boolean createLine)
	throws ServerArchipelException {

		SoilTicketLine stl = createSTLFromIL(st , (InvoiceLineProduct)il);
		SoilTicketLine existingSTL = st.getAllSoilTicketsLines().stream().filter(
				elem -> elem.getSoilTicket().getID()==stl.getSoilTicket().getID() &&
						elem.getProduct().getID()==stl.getProduct().getID()  &&
						elem.getSizeDefinition().getID()==stl.getSizeDefinition().getID() &&
						elem.getFinishingMethod().getID()==stl.getFinishingMethod().getID()
                ).findFirst().orElse(null);
		if (existingSTL != null)
			return ;

		if(plpc!=null)
			stl.setDelayedEvenExchange(plpc.getDelayedEvenExchange());

		if(createLine)
			pdSoilTicketLine.create(stl);
		else
			st.getAllSoilTicketsLines().add(stl);

	}

	/**
	 * Creates a complete special order. The order of steps matters. The header is created first,
	 * because its ID and invoice number feed line numbers, the split-up description and the
	 * reference fallback. Lines are then written and merged into packing note lines, and the
	 * packing note is created with them. The soil ticket comes next, carrying the invoice number
	 * and date. Loans are built last, because they read the packing note's delivery date and
	 * reference. Rental adjustment failures are only logged, and the returned packing note holds
	 * its new ID and note number.
	 */
	public PackingNote createSpecialOrderAndCommitChanges(PackingNote packingNote, boolean updateForMinimumInvoiceAmount,
	        boolean updateSpecialCharges) throws ServerArchipelException {

        var invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
        InvoiceHeader invoiceHeader = packingNote.getInvoiceHeaderShortCut();
        var allPackingNoteLines = new ArrayList<PackingNoteLine>();
        String msgError = "";

        // save name and address for passer by customers. The name might have been edited
        // but the customer is used everywhere. Name must be saved and the invoice header updated;
        // invoice copies might have been edited as well.
        String savedName = null;
        Address savedAddress = null;
        String savedInvoiceComment = invoiceHeader.getInvoiceComments();
        int savedInvoiceCopies = 1;

        if(invoiceHeader.getCustomer().isPasserByCustomer()){
            savedName = invoiceHeader.getCustomer().getLegalName();
            savedAddress = invoiceHeader.getDeliveryAddress();
            savedInvoiceCopies = invoiceHeader.getInvoiceCopies();
        }

        // The header is refilled from the customer's stored data here. That is why the comment and
        // the passer-by values are written back right afterwards.
        invoiceManualMaintenance.refreshDBInfoForManualIH(invoiceHeader.getCustomer().getID());
        invoiceManualMaintenance.fillManualInvoiceHeaderInfo(invoiceHeader);
        if(invoiceHeader.getCustomer().getStates()!=null)
            invoiceManualMaintenance.loadStatesTaxGroup(invoiceHeader.getCustomer().getStates());
        // keep comments before saving
        invoiceHeader.setInvoiceComments(savedInvoiceComment);

        if(invoiceHeader.getCustomer().isPasserByCustomer()){
            invoiceHeader.getCustomer().setLegalName(savedName);
            invoiceHeader.setDeliveryAddress(savedAddress);
            invoiceHeader.setInvoiceCopies(savedInvoiceCopies);
            invoiceHeader.setAddress(savedAddress);

            // With setting value 3 the debtor also receives the edited passer-by name, not only
            // the customer.
            if(getSS_SPECIALINVPRINTANDPROCESS() == 3)
                invoiceHeader.getDebtor().setLegalName(savedName);
        }

        // document type special order
        invoiceHeader.setDocumentType(1);
        // Set original collection type = real collection type
        invoiceHeader.setOriginalCollectionType(invoiceHeader.getRealCollectionType());
        // set credit limit amount and percent to 0 for Special Order
        invoiceHeader.setCreditLimitPerc(0);
        invoiceHeader.setCreditLimitAmount(0);
        // Cluster, period dates and frequency are cleared. The end date is set to the delivery
        // date further down, before the special charge price lists are fetched with it.
        invoiceHeader.setCluster(null);
        invoiceHeader.setStartDate(null);
        invoiceHeader.setEndDate(null);
        invoiceHeader.setInvoiceFrequency(new InvoiceFrequency(0L));


        // selects the first non-zero invoice BU of the product lines
        long invoiceBU_ID=0;
        if (invoiceHeader.getInvoiceLines() != null) {
            Iterator itInvLines = invoiceHeader.getInvoiceLines().iterator();
            // The loop stops at the first product line whose lookup returns a nonzero business
            // unit. Example: lines returning 0, 7 and 9 select 7. If none is found, the header
            // keeps the filled value and the packing note later falls back to the session's
            // business unit.
            while (itInvLines.hasNext() && invoiceBU_ID == 0) {
                InvoiceLine invoiceLine = (InvoiceLine) itInvLines.next();
                if (invoiceLine instanceof InvoiceLineProduct) {
                    invoiceBU_ID = pdCustomerActivities.getInvoiceBUForProduct(
                            invoiceHeader.getCustomer().getID(),
                            ((InvoiceLineProduct) invoiceLine).getProduct().getID());
                }
            }
        }
        if (invoiceBU_ID > 0)
            invoiceHeader.setInvoiceBusinessUnit(new BusinessUnit(invoiceBU_ID));
        // A blank reference number leaves a blank split-up description here. After the header is
        // created, that is replaced with the generated invoice number.
        invoiceHeader.setSplitUpDesc(packingNote.getReferenceNumber());
        invoiceHeader.setSpecial(true);

        // The ticket is filled and later saved only when settlement is active. Import, export and
        // count dates all get the same fixed value from HelperTools.doubleToSQLDate.
        SoilTicket soilTicket = new SoilTicket();

        if (invoiceManualMaintenance.isSettlementActive()){
            soilTicket.setCustomer(invoiceHeader.getCustomer());
            soilTicket.setProcessBusinessUnit(session.getCurrentBusinessUnit());
            Date my128BirthDay = HelperTools.doubleToSQLDate(20991231d);
            soilTicket.setImportDate(my128BirthDay);
            soilTicket.setExportDate( my128BirthDay);
            soilTicket.setCountDate( my128BirthDay);
            soilTicket.setProcessed(false);
            soilTicket.setAllSoilTicketsLines(new ArrayList<>());
        }
        // The header ID comes from create. The header is then reloaded into dummyIH, because the
        // generated invoice number is only known after the insert.
        long id = pdInvoiceHeader.create(invoiceHeader);

        boolean updateTaxesLines = invoiceManualMaintenance.isTaxInvoiceLineTypeDefinedForPlant();

        invoiceHeader.setID(id);
        InvoiceHeader dummyIH = new InvoiceHeader(id);
        pdInvoiceHeader.loadInfo(dummyIH);
        // SplitUpDesc defaults to the invoice number.
        if (dummyIH.getSplitUpDesc() == null || "".equals(dummyIH.getSplitUpDesc().trim())) {
            dummyIH.setSplitUpDesc(String.valueOf(dummyIH.getInvoiceNumber()));
            pdInvoiceHeader.storeInfo(dummyIH);
        }
        // The reference number must be set before loans are built, because createUnrelatedLoan and
        // getSpecialOrderID use it as part of their key.
        if (packingNote.getReferenceNumber() == null || "".equals(packingNote.getReferenceNumber().trim()))
            packingNote.setReferenceNumber(String.valueOf(dummyIH.getInvoiceNumber()));

        // Loan lines are only collected during the line loop. Loans can only be built once the
        // packing note exists with its ID and final reference.
        ArrayList<PackingNoteLine> relatedLoanLines = new ArrayList<PackingNoteLine>();
        ArrayList<PackingNoteLine> unrelatedLoanLines = new ArrayList<PackingNoteLine>();

        invoiceHeader.setEndDate(packingNote.getDeliveryDate());
        // Price lists are fetched once with the delivery date as end date and reused for every
        // product and various line. They are also reused for the header-level special charge
        // updates after the loop.
        var specialChargePriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(),
                10, invoiceHeader.getEndDate(), true);

        // set PNL and IL within one loop
        if (invoiceHeader.getInvoiceLines() != null) {
            Iterator itInvLines = invoiceHeader.getInvoiceLines().iterator();
            while (itInvLines.hasNext()) {
                InvoiceLine invoiceLine = (InvoiceLine) itInvLines.next();
                if (invoiceLine instanceof InvoiceLineProduct) {
                    // The invoice line is saved before the packing note logic, so tax and special
                    // charge updates work on a line that already has an ID.
                    createInvoiceLineProduct(packingNote, (InvoiceLineProduct) invoiceLine, invoiceManualMaintenance);
                    if (updateTaxesLines)
                        invoiceManualMaintenance.updateTaxGroupLines(invoiceLine);
                    if (updateSpecialCharges)
                        invoiceManualMaintenance.updateSpecialChargesForInvoiceLine(invoiceLine, true, updateTaxesLines, specialChargePriceLists, false);

                    // Types 9, 6, 10 and 12 never produce a packing note line. Type 11 does so
                    // only with the image care module. Example: a type 11 line without that module
                    // is invoiced but never packed.
                    if (invoiceLine.getInvoiceLineType().getType() != 9 &&
                            invoiceLine.getInvoiceLineType().getType() != 6 &&
                            (invoiceLine.getInvoiceLineType().getType() != 11 || hasImageCare()) &&
                            invoiceLine.getInvoiceLineType().getType() != 10 &&
							invoiceLine.getInvoiceLineType().getType() != 12) {

                        // merge with an already collected line of the same product/size/finishing method
                        PackingNoteLine pnl = createPNLFromIL(packingNote, (InvoiceLineProduct) invoiceLine, invoiceHeader);
                        // Lines with the same product, size and finishing method are merged into
                        // one packing note line. Example: invoice lines of 2 and 3 give variation
                        // 5, delivered 5 (0 for a pool item), to be delivered 5. The loan lists
                        // receive the new line in either case, and they only read its product,
                        // size and finishing method.
                        PackingNoteLine pnlSame = allPackingNoteLines.stream().filter(
                                elem -> (elem).getProduct().getID() == pnl.getProduct().getID() &&
                                        (elem).getSizeDefinition().getID() == pnl.getSizeDefinition().getID() &&
                                        (elem).getFinishingMethod().getID() == pnl.getFinishingMethod().getID()
                        ).findFirst().orElse(null);
                        if (pnlSame != null) {
                            pnlSame.setVariationAmount(pnlSame.getVariationAmount() + pnl.getVariationAmount());
                            pnlSame.setDeliveredAmount(((InvoiceLineProduct) invoiceLine).getProduct().isUniquePoolItem() ? 0 : pnlSame.getDeliveredAmount() + pnl.getDeliveredAmount());
                            pnlSame.setToBeDeliveredAmount(pnlSame.getVariationAmount());
                        } else {
                            allPackingNoteLines.add(pnl);
                        }

                        if (invoiceLine.getService() == 1)
                            unrelatedLoanLines.add(pnl);
                        if (invoiceLine.getService() == 2)
                            relatedLoanLines.add(pnl);

                        // collect SOILTICKETLINES with data from il and pnl
                        ProductListPerCustomer plpc = getAdditionalPLPCInfoForSoilTicket(invoiceLine);
                        // A soil ticket line is skipped only when a plpc exists for a product with
                        // merchandise type 2 that is coded uniquely. Here no plpc is passed, so
                        // the invoice line's delayed even exchange is kept.
                        if (invoiceManualMaintenance.isSettlementActive() &&
                            (plpc == null || plpc.getProduct().getTypeOfMerchandise() != 2 || !plpc.isCodeUniquely())) {

                                addSoilTicketLine(soilTicket , (InvoiceLineProduct)invoiceLine , null , false);
                        }
                    }

                    // Cost center records are written only without settlement, and only for
                    // product lines that carry a cost center.
                    if (invoiceManualMaintenance.isSettlementActive() == false && invoiceLine.getCostCenter() != null)
                        invoiceManualMaintenance.createCostCenterRecords(invoiceLine);

                } else if (invoiceLine instanceof InvoiceLineVarious) {
                    invoiceLine.setInvoiceHeader(invoiceHeader);

                    int invoiceLineNumber = pdInvoiceLine.getMaxLineNumber(invoiceHeader.getID(), 0, 8000);
                    invoiceLine.setLineNumber(invoiceLineNumber);

                    // Service 8 lines get a blank code, take their minimum-amount flag from the
                    // line type, and get a US tax group filled with charge ID 0. All other various
                    // lines are priced from the special charge price found in the lists fetched
                    // above.
                    if (invoiceLine.getService() == 8) {
                        invoiceLine.setCode(" ");
                        invoiceLine.setSubjectToMinimum(invoiceLine.getInvoiceLineType().isIncludeInMinimumCalc());
                        if (invoiceManualMaintenance.isTaxDefinitionUS()) {
                            invoiceManualMaintenance.fillRelatedTaxGroup(invoiceLine, 0);
                        }
                    } else {
                        GenericSpecialChargePrice currentPrice = pdPrices.
                                findSpecialChargePrice(specialChargePriceLists, ((InvoiceLineVarious) invoiceLine).getSpecialCharge(), invoiceHeader.getCustomer(), invoiceHeader.getEndDate());
                        invoiceManualMaintenance.fillManualSpecialChargeInvoiceLineInfo((InvoiceLineVarious)invoiceLine, ((InvoiceLineVarious) invoiceLine).getSpecialCharge(),
                                invoiceHeader, null, null, null, currentPrice, true);
                    }

                    // This fills a US tax group only if none was set above, using the special
                    // charge ID or 0 when the line has no charge.
                    if (invoiceManualMaintenance.isTaxDefinitionUS() && invoiceLine.getTaxGroup()==null)
                    {
                        // in case the US tax group was not filled yet, fill it here
                        invoiceManualMaintenance.fillRelatedTaxGroup(invoiceLine,
                                ((InvoiceLineVarious) invoiceLine).getSpecialCharge()!=null? ((InvoiceLineVarious) invoiceLine).getSpecialCharge().getID():0);
                    }

                    invoiceLine.setID(pdInvoiceLine.createInfo(invoiceLine));
                    // create or update corresponding tax group lines
                    if (updateTaxesLines)
                        invoiceManualMaintenance.updateTaxGroupLines(invoiceLine);
                    if (updateSpecialCharges)
                        invoiceManualMaintenance.updateSpecialChargesForInvoiceLine(invoiceLine,true, updateTaxesLines, specialChargePriceLists, false);
                }
            }
        }
        // The header-level special charge updates run after the loop so that every line already
        // exists. The minimum invoice amount lines and then the header totals follow, and the
        // totals come last so they include all generated lines.
        if (updateSpecialCharges) {
            invoiceManualMaintenance.updateFixedAmountSpecialChargeLines(invoiceHeader, true, updateTaxesLines, specialChargePriceLists, true);
            invoiceManualMaintenance.updateSpChargeAppliedToSpecialChargeInvLine(invoiceHeader, true, updateTaxesLines, specialChargePriceLists, false);
            invoiceManualMaintenance.updateSpecialChargeInvoiceLineInvAmtDependent(invoiceHeader, true, updateTaxesLines, specialChargePriceLists);
        }
        if (updateForMinimumInvoiceAmount)
            invoiceManualMaintenance.updateMinimumInvoiceAmountLines(invoiceHeader, true, updateTaxesLines, false, true, null);
        pdInvoiceHeader.updateInvoiceHeaderAmounts(invoiceHeader, true, false, true, true);
        packingNote.setInvoiceHeaderShortCut(invoiceHeader);

        // placeholder note number, replaced by the real one once the packing note is created
        packingNote.setNoteNumber(-999L);
        packingNote.setProductionDate(packingNote.getDeliveryDate());
        packingNote.setStatus(new Status(specialOrderPNStatusID));
        // use the first distribution point of the customer
        DistributionPoint dip = pdDistributionPoint.getFirstDistributionPointOfCustomer(invoiceHeader.getCustomer().getID());
        packingNote.setDistributionPoint(dip);
        packingNote.setDeliveryPoint(dip.getDeliveryPoint());

        // The plant department comes from the workstation if it has one. Otherwise it is the first
        // department cached on the current plant, then the first loaded from the database. If
        // neither exists, creation stops with an exception.
        if (session.getWorkstation() != null && session.getWorkstation().getPlantDepartment() != null)
            packingNote.setPlantDepartment(session.getWorkstation().getPlantDepartment());
        else {
            //alternative, if the workstation has no plant department
            List<PlantDepartment> plantDepartments = session.getCurrentBusinessUnit().getPlant().getAllPlantDepartments();
            if (plantDepartments == null || plantDepartments.size() < 1) {
                plantDepartments = pdPlantDepartment.loadAll(session.getCurrentBusinessUnit().getPlant().getID());
            }
            if (plantDepartments == null || plantDepartments.size() < 1)
                throw new ServerArchipelException("Plant departments for current plant not defined! ");

            packingNote.setPlantDepartment(plantDepartments.get(0));
        }

        // set process and invoice BUs
        packingNote.setProcessBU(session.getCurrentBusinessUnit());
        // The business unit chosen from the product lines is used when one was found; otherwise
        // the session's current business unit is used.
        packingNote.setInvoiceBU((invoiceBU_ID > 0) ?
                new BusinessUnit(invoiceBU_ID) : session.getCurrentBusinessUnit());
        packingNote.setTransportArticle(new TransportArticle(helperService.getDefaultForTable("TRANSPORTARTICLE", session.getLocale())));
        packingNote.setSequenceNumber((byte) 1);
        packingNote.setOccupancy((short) 100);
        packingNote.setCleanReturn(false);
        // Origin 5 is the value getSpecialOrderID passes when it searches for special order
        // packing notes.
        packingNote.setOrigin(5);
        packingNote.setOriginalDate(packingNote.getDeliveryDate());
        packingNote.setEndDateForUse(packingNote.getDeliveryDate());
        packingNote.setDayNumber(ABSDateUtils.getABSDayOfWeek(packingNote.getDeliveryDate()));
        packingNote.setAllPackingNoteLines(allPackingNoteLines);

        // The packing note is created with the merged line list attached, and its returned ID is
        // set before the loans are built.
        packingNote.setID(pdPackingNote.create(packingNote));

        // create SOILTICKET with data from il and pnl
        if (invoiceManualMaintenance.isSettlementActive()){
            soilTicket.setInvoiceDate(invoiceHeader.getInvoiceDate());
            soilTicket.setInvoiceNumber(invoiceHeader.getInvoiceNumber());
            soilTicket.setID(pdSoilTicket.create(soilTicket));
        }


        if (unrelatedLoanLines != null) {
            Iterator<PackingNoteLine> it = unrelatedLoanLines.iterator();
            while (it.hasNext()) {
                PackingNoteLine pnll = it.next();
				Product product = pnll.getProduct();
				SizeDefinition sizeDefinition = pnll.getSizeDefinition();
				createUnrelatedLoan(product, sizeDefinition, packingNote);
            }

        }

        // A false result from createRelatedLoan does not stop the loop. A line naming product,
        // size and finishing method codes is added for each failure, and the combined text is
        // logged at the end.
        if (relatedLoanLines != null) {
            Iterator<PackingNoteLine> it = relatedLoanLines.iterator();
            StringBuilder sb = new StringBuilder();
            while (it.hasNext()) {
            	PackingNoteLine pnll = it.next();
				if (!createRelatedLoan(invoiceHeader.getCustomer().getID(), pnll
						.getProduct().getID(), pnll.getSizeDefinition()
						.getID(), pnll.getFinishingMethod().getID(),
						packingNote))
					ABSStringUtils
							.concatenateStringsToStringBuilder(
									sb,
									new String[]{"\nRental qty adjustment record not created for"
											+ " product/size/finishing method "
											+ pnll.getProduct().getCode()
											+ "/"
											+ pnll.getSizeDefinition().getCode()
											+ "/"
											+ pnll.getFinishingMethod().getCode()});
            }
            msgError = msgError + sb.toString();
        }

        // assign the real packing note number and bag tag for special orders
        if (packingNote.getNoteNumber() == -999L) {
            // The placeholder number is replaced with the next note number for the current
            // business unit code. With bag tags, the bag tag whose primary ID is the placeholder
            // followed by "00" is loaded and given the real number followed by "00". Example: note
            // 1234 gives "123400". Its priority is set to 0 and its stay comes from
            // pdStay.getStayID(6, 40).
            long noteNumber = pdPackingNote.getNoteNumber(session.getCurrentBusinessUnit().getCode());

            if (hasBagTags()) {
            	BagTag bt = new BagTag(HelperService.getIDByCode("bagtag",
						"primaryid", "bagtag_id", "-99900"));
				pdBagTag.loadInfo(bt);
                bt.setPrimaryID(noteNumber + "00");
                bt.setPriority(0);
                bt.setStay(new Stay(pdStay.getStayID(6, 40)));
				pdBagTag.store(bt);
            }
            packingNote.setNoteNumber(noteNumber);
            packingNote.setInvoiceStatus(2);
            pdPackingNote.storeInfo(packingNote);
        }

        // Rental adjustment failures only go to the log; the caller still receives the created
        // packing note.
        if (!"".equals(msgError))
            ExceptionHandlerServer.handleWithLogOnly(new Exception(), msgError);
        return packingNote;
    }

    /**
     * Uses the product list entry already on the invoice line when there is one. Otherwise it
     * looks it up by product, size, finishing method and the customer of the line's header. The
     * result can still be null, which callers treat as permission to write a soil ticket line.
     */
    private ProductListPerCustomer getAdditionalPLPCInfoForSoilTicket(InvoiceLine invoiceLine) throws ServerArchipelException {
        ProductListPerCustomer plpc = ((InvoiceLineProduct)invoiceLine).getProductListPerCustomer();
        if (plpc == null)
            plpc = pdProductListPerCustomer.getAdditionalInfoForSoilTicket(
                    ((InvoiceLineProduct)invoiceLine).getProduct().getID(),
                    ((InvoiceLineProduct)invoiceLine).getSizeDefinition().getID(),
                    ((InvoiceLineProduct)invoiceLine).getFinishingMethod().getID(),
                    ((InvoiceLineProduct)invoiceLine).getInvoiceHeader().getCustomer().getID());
        return plpc;
    }

    /**
     * Stores header-level edits of a special order, such as delivery date and reference number,
     * and carries them over to the packing note, soil ticket and unrelated loans. errorChangedMsg
     * is set just before each timestamp check and cleared after it. So a RecordChangedException is
     * rethrown with a message naming the record that failed. Other exceptions go to
     * ExceptionHandlerServer.handle.
     */
    public void updateSpecialOrder(PackingNote packingNote) throws ServerArchipelException {
        var invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
        InvoiceHeader invoiceHeader = packingNote.getInvoiceHeaderShortCut();
        String errorChangedMsg = "";
        try {

            invoiceManualMaintenance.refreshDBInfoForManualIH();
            PackingNote oldPN = new PackingNote(packingNote.getID());

            // For a printed packing note neither its timestamp is checked nor its stored copy
            // loaded. The whole packing note branch below is skipped as well.
            if(packingNote.getStatus().getID()!=printedPNStatusID){
                errorChangedMsg = "Packing note was changed by another user!";
                pdPackingNote.checkTimestamp(packingNote);
				pdPackingNote.loadInfo(oldPN);
            }

            errorChangedMsg = "Invoice was changed by another user!";
            pdInvoiceHeader.checkTimestamp(invoiceHeader);
            errorChangedMsg = "";

            // The header always takes the packing note's reference as split-up description and its
            // delivery date as invoice date, whether or not either changed.
            invoiceHeader.setOriginalCollectionType(invoiceHeader.getRealCollectionType());
            invoiceHeader.setSplitUpDesc(packingNote.getReferenceNumber());
            invoiceHeader.setInvoiceDate(packingNote.getDeliveryDate());

            pdInvoiceHeader.store(invoiceHeader);
            if (packingNote.getStatus().getID() != printedPNStatusID) {
            	SoilTicket soilTicket = null;
                // The soil ticket is found by invoice number and its timestamp checked, before
                // anything below writes to it.
                if ( invoiceManualMaintenance.isSettlementActive()){
                    long soilTicketID = HelperService.getIDByCode("SOILTICKET", "INVOICENUMBER", "SOILTICKET_ID", Long.valueOf(invoiceHeader.getInvoiceNumber()));
	            	soilTicket = new SoilTicket(soilTicketID);
	                pdSoilTicket.loadInfo(soilTicket);
	                soilTicket.setInvoiceDate(packingNote.getDeliveryDate());
	                errorChangedMsg = "Soil ticket was changed by another user!";
	                pdSoilTicket.checkTimestamp(soilTicket);
	                errorChangedMsg = "";
            	}
                // Both keys use the same invoice-number fallback as createUnrelatedLoan. Example:
                // old reference blank and invoice 5001 give old key "5001". A new reference "PO-7"
                // then differs, so the loans are moved.
                String oldReferenceNumber = oldPN.getReferenceNumber();
                if (oldReferenceNumber == null || "".equals(oldReferenceNumber.trim()))
                    oldReferenceNumber = String.valueOf(invoiceHeader.getInvoiceNumber());

                String newReferenceNumber = packingNote.getReferenceNumber();

                if (newReferenceNumber == null || "".equals(newReferenceNumber.trim()))
                    newReferenceNumber = String.valueOf(invoiceHeader.getInvoiceNumber());

                if (!packingNote.getDeliveryDate().equals(oldPN.getDeliveryDate()) ||
                        !newReferenceNumber.equals(oldReferenceNumber)) {

                    //if DD or 2nd reference number has changed, change all related packingNote info
                    packingNote.setProductionDate(packingNote.getDeliveryDate());
                    packingNote.setOriginalDate(packingNote.getDeliveryDate());
                    packingNote.setEndDateForUse(packingNote.getDeliveryDate());
                    packingNote.setDayNumber(ABSDateUtils.getABSDayOfWeek(packingNote.getDeliveryDate()));
                    pdPackingNote.storeInfo(packingNote);

                    if ( invoiceManualMaintenance.isSettlementActive())
                        pdSoilTicket.storeInfo( soilTicket);

                    // The loans filed under the old delivery date and reference are moved to the
                    // new ones, together with the packing note's return date.
                    pdUnrelatedLoan.moveUnrelatedLoans(packingNote.getReturnDateLoan(),
                            packingNote.getDeliveryDate(),
                            newReferenceNumber,
                            oldPN.getDeliveryDate(),
                            oldReferenceNumber,
                            invoiceHeader.getCustomer().getID());
                }
            }

        } catch (RecordChangedException ex) {
            throw new RecordChangedException(ex.getPOUpdateInfo(), errorChangedMsg);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }

    }


    /**
     * Saves one product line under the packing note's invoice header. Lines of type 12 skip the
     * product, size and finishing method fill. When a product list entry is present, the
     * replacement price is taken from its price of kind 3. Adjustments are stored only after
     * create, because they need the new line ID.
     */
    protected void createInvoiceLineProduct(PackingNote packingNote, InvoiceLineProduct invoiceLineProduct,
            InvoiceManualMaintenance invoiceManualMaintenance) throws ServerArchipelException {
        InvoiceHeader invoiceHeader = packingNote.getInvoiceHeaderShortCut();
        ProductListPerCustomer plpc = invoiceLineProduct.getPLPC();

        invoiceLineProduct.setInvoiceHeader(invoiceHeader);
        int invoiceLineNumber = pdInvoiceLine.getMaxLineNumber(invoiceHeader.getID(), 0, 8000);
        invoiceLineProduct.setLineNumber(invoiceLineNumber);
        // fill other fields depending on InvoiceLineType.
        if (invoiceLineProduct.getInvoiceLineType().getType() != 12)
            invoiceManualMaintenance.fillManualPSFMInvoiceLineInfo(invoiceLineProduct);

        if(plpc!=null)
            invoiceLineProduct.setReplacementPrice(plpc.getCurrentPriceValue(3));

        invoiceLineProduct.setID(pdInvoiceLine.create(invoiceLineProduct));
        // store newly created and deleted/updated invoiceLineAdjust records
        pdInvoiceLineAdjust.storeAll(invoiceLineProduct.getID(), invoiceLineProduct.getAllAdjustments());
    }


    /**
     * Adds one invoice line to an existing special order and returns it. The header timestamp is
     * checked first. Debtors with consolidated invoices disable the credit squeeze update and,
     * with it, tax line updates. Product lines outside types 9, 6, 10, 11 and 12 on an unprinted
     * packing note also update the packing note line, soil ticket line and loans. Only
     * record-changed and SeqNextValFailure exceptions are caught, and both are rethrown.
     */
    public InvoiceLine createSpecialOrderLine(PackingNote packingNote, InvoiceLine invoiceLine,
            boolean updateForMinimumInvoiceAmount, boolean updateSpecialCharges) throws ServerArchipelException {
        var invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
        String strChangedException = "";
        try {
            InvoiceHeader invoiceHeader = packingNote.getInvoiceHeaderShortCut();

            // find out whether credit squeeze amount should be updated
            boolean updateCreditSqueezeAmount = !invoiceHeader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice();
            strChangedException = "Invoice was changed by another user!";
            pdInvoiceHeader.checkTimestamp(invoiceHeader);
            strChangedException = "";

            // the states tax group is not loaded with the invoice header shortcut, so load it here
            invoiceManualMaintenance.refreshDBInfoForManualIH(invoiceHeader.getCustomer().getID());

            if(invoiceHeader.getCustomer().getStates()!=null)
                invoiceManualMaintenance.loadStatesTaxGroup(invoiceHeader.getCustomer().getStates());

            boolean updateTaxesLines = updateCreditSqueezeAmount && invoiceManualMaintenance.isTaxInvoiceLineTypeDefinedForPlant();
            String msgError = "";

            var specialChargePriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(),
                    10, invoiceHeader.getEndDate(), true);

            if (invoiceLine instanceof InvoiceLineProduct) {

                ProductListPerCustomer plpc = ((InvoiceLineProduct) invoiceLine).getPLPC();
                createInvoiceLineProduct(packingNote, (InvoiceLineProduct) invoiceLine, invoiceManualMaintenance);

                if (invoiceLine.getInvoiceLineType().getType() != 9 &&
                        invoiceLine.getInvoiceLineType().getType() != 6 &&
                        invoiceLine.getInvoiceLineType().getType() != 10 &&
                        invoiceLine.getInvoiceLineType().getType() != 11 &&
                        invoiceLine.getInvoiceLineType().getType() != 12 &&
                        packingNote.getStatus().getID() != printedPNStatusID) {
                    PackingNoteLine pnl = createPNLFromIL(packingNote, (InvoiceLineProduct) invoiceLine, invoiceHeader);
                    // check whether a similar pnl already exists on the packing note

                    PackingNoteLine pnlSame = packingNote.getAllPackingNoteLines().stream().filter(
                            elem -> elem.getProduct().getID() == pnl.getProduct().getID() &&
                                    elem.getSizeDefinition().getID() == pnl.getSizeDefinition().getID() &&
                                    elem.getFinishingMethod().getID() == pnl.getFinishingMethod().getID()
                    ).findFirst().orElse(null);
                    if (pnlSame != null) {
                        Product product = ((InvoiceLineProduct) invoiceLine).getProduct();
                        pdPackingNoteLine.loadInfo(pnlSame);
                        pnlSame.setDbFlag('U');
                        pnlSame.setVariationAmount(pnlSame.getVariationAmount() + pnl.getVariationAmount());
                        pnlSame.setDeliveredAmount(product.isUniquePoolItem() ? 0 : pnlSame.getDeliveredAmount() + pnl.getDeliveredAmount());
                        pnlSame.setToBeDeliveredAmount(pnlSame.getVariationAmount());
                        pdPackingNoteLine.store(pnlSame);


                    } else {
                      pdPackingNoteLine.create(pnl);
                    }


                    // create SOILTICKETLINES with data from il and pnl
                    plpc = getAdditionalPLPCInfoForSoilTicket(invoiceLine);
                    // The soil ticket is loaded by invoice number and the line is saved at once.
                    // This time plpc is passed, so its delayed even exchange is used.
                    if (invoiceManualMaintenance.isSettlementActive() &&
                            (plpc == null || plpc.getProduct().getTypeOfMerchandise() != 2 || !plpc.isCodeUniquely())) {
                        long soilTicketID = HelperService.getIDByCode("SOILTICKET", "INVOICENUMBER", "SOILTICKET_ID", Long.valueOf(invoiceHeader.getInvoiceNumber()));
                        SoilTicket sl = new SoilTicket(soilTicketID);
                        pdSoilTicket.load(sl);
                        addSoilTicketLine(sl, (InvoiceLineProduct)invoiceLine, plpc , true);
                    }
                    if (invoiceLine.getService() == 1) {
                        createUnrelatedLoan(((InvoiceLineProduct) invoiceLine).getProduct(),
                                ((InvoiceLineProduct) invoiceLine).getSizeDefinition(), packingNote);
                    } else {
                        if (invoiceLine.getService() == 2) {
                        	if (!createRelatedLoan(
                                invoiceHeader.getCustomer().getID(),
                                ((InvoiceLineProduct) invoiceLine).getProduct()
                                        .getID(),
                                ((InvoiceLineProduct) invoiceLine)
                                        .getSizeDefinition().getID(),
                                ((InvoiceLineProduct) invoiceLine)
                                        .getFinishingMethod().getID(),
                                        packingNote))
							msgError = msgError
									+ "Rental qty adjustment record not"
											+ " created for product/size/finishing method "
											+ ((InvoiceLineProduct) invoiceLine).getProduct()
                                    .getCode()
									+ "/"
									+ ((InvoiceLineProduct) invoiceLine)
											.getSizeDefinition().getCode()
									+ "/"
									+ ((InvoiceLineProduct) invoiceLine)
											.getFinishingMethod().getCode();
                        }
                    }
                }

            } else
                    if (invoiceLine instanceof InvoiceLineVarious) {
                    invoiceLine.setInvoiceHeader(invoiceHeader);
                    int invoiceLineNumber = pdInvoiceLine.getMaxLineNumber(invoiceHeader.getID(), 0, 8000);
                    invoiceLine.setLineNumber(invoiceLineNumber);

                    // Unlike the create-all path, a service 8 line here gets its related tax group
                    // filled with 0 whatever the tax definition.
                    if(invoiceLine.getService() == 8) {
                        invoiceLine.setCode(" ");
                        invoiceManualMaintenance.fillRelatedTaxGroup(invoiceLine, 0);
                    }
                    else
                    {
                        GenericSpecialChargePrice currentPrice = pdPrices.
                                findSpecialChargePrice(specialChargePriceLists, ((InvoiceLineVarious) invoiceLine).getSpecialCharge(), invoiceHeader.getCustomer(), invoiceHeader.getEndDate());
                        invoiceManualMaintenance.fillManualSpecialChargeInvoiceLineInfo((InvoiceLineVarious) invoiceLine, ((InvoiceLineVarious) invoiceLine).getSpecialCharge(),
                                invoiceHeader, null, null, null, currentPrice, true);
                        // for frequency 6 (per delivery) the billed quantity must be 1
                        if(((InvoiceLineVarious) invoiceLine).getSpecialCharge().getFrequency()== 6)
                            invoiceLine.setBilledQty(1);
                    }
                    invoiceLine.setID(pdInvoiceLine.createInfo(invoiceLine));
                }

            // Minimum invoice amount lines are updated before the tax and special charge lines,
            // and all of these before the header totals.
            if (updateForMinimumInvoiceAmount) {
                invoiceManualMaintenance.updateMinimumInvoiceAmountLines(invoiceHeader, true,  updateTaxesLines );
            }

            // create or update corresponding tax group lines
            if (updateTaxesLines)
                invoiceManualMaintenance.updateTaxGroupLines(invoiceLine);
            if (updateSpecialCharges)
            {
                invoiceManualMaintenance.updateSpecialChargesForInvoiceLine(invoiceLine, true, updateTaxesLines, specialChargePriceLists, false);
                invoiceManualMaintenance.updateSpChargeAppliedToSpecialChargeInvLine(invoiceHeader, true, updateTaxesLines, specialChargePriceLists, false);
            }

             // update amounts in invoice header
            pdInvoiceHeader.updateInvoiceHeaderAmounts(invoiceHeader,true,false,true, updateCreditSqueezeAmount);
            if (!"".equals(msgError))
                ExceptionHandlerServer.handleWithLogOnly(new Exception(), msgError);
            return invoiceLine;

        } catch (RecordChangedException rce) {
            throw new RecordChangedException(rce
                    .getPOUpdateInfo(), strChangedException);

        }catch (SeqNextValFailure snvfe) {
            throw snvfe;
        }
    }

    /**
     * For updating invoiceLine, which necessitate change
     * in related PackingNote and Line... too
     *
     * @param invoiceLine
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void updateSpecialOrderLine(PackingNote packingNote, InvoiceLine invoiceLine, boolean updateForMinimumInvoiceAmount,
                                       boolean updateSpecialCharges) throws ServerArchipelException {
        String msgError = "";
        String msgRecordChangedError = "";
        var invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);

        try {

            InvoiceHeader invoiceHeader = packingNote.getInvoiceHeaderShortCut();
            // find out whether credit squeeze amount should be updated
            boolean updateCreditSqueezeAmount = !invoiceHeader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice();
            // the states tax group is not loaded with the invoice header shortcut, so load it here
            invoiceManualMaintenance.refreshDBInfoForManualIH(invoiceHeader.getCustomer().getID());
            if(invoiceHeader.getCustomer().getStates()!=null)
                invoiceManualMaintenance.loadStatesTaxGroup(invoiceHeader.getCustomer().getStates());
            boolean updateTaxLines = updateCreditSqueezeAmount && invoiceManualMaintenance.isTaxInvoiceLineTypeDefinedForPlant();
            msgRecordChangedError = "Invoice was changed by another user!";
            pdInvoiceHeader.checkTimestamp(invoiceHeader);
            msgRecordChangedError = "";
            pdInvoiceLine.storeInfo(invoiceLine);
            // The stored packing note gets the current header attached, so createUnrelatedLoan can
            // read the customer and invoice number from it. Its stored delivery date, reference
            // and return date are then used for the loan key.
            PackingNote oldPackingNote = new PackingNote(packingNote.getID());
            pdPackingNote.loadInfo(oldPackingNote);
            oldPackingNote.setInvoiceHeaderShortCut(invoiceHeader);
            pdInvoiceLineAdjust.storeAll(invoiceLine.getID(),
			        invoiceLine.getAllAdjustments());

            if (invoiceLine instanceof InvoiceLineProduct &&
                    invoiceLine.getInvoiceLineType().getType() != 9 &&
                    (invoiceLine.getInvoiceLineType().getType() != 11 || hasImageCare()) &&
                            invoiceLine.getInvoiceLineType().getType() != 12 &&
                            packingNote.getStatus().getID() != printedPNStatusID) {
                Product product = ((InvoiceLineProduct) invoiceLine).getProduct();
                SizeDefinition sizeDefinition = ((InvoiceLineProduct) invoiceLine).getSizeDefinition();
                FinishingMethod finishingMethod = ((InvoiceLineProduct) invoiceLine).getFinishingMethod();
                // see if there was already data inserted on the packing note for this line
                String[] fieldNames = {"PACKINGNOTE_ID",
						"PRODUCT_ID",
						"SIZEDEFINITION_ID",
						"FINISHINGMETHOD_ID"};
                Object[] values = new Object[]{packingNote.getID(),
                        product.getID(),
                        sizeDefinition.getID(),
                        finishingMethod.getID()};
                // 0 means no packing note line on this packing note matches product, size and
                // finishing method, so a new one is created from the invoice line.
                long idpnl = 0;
                try {
                    idpnl = HelperService.getIDByCode(
									"PACKINGNOTELINE",
									"PACKINGNOTELINE_ID",4, fieldNames, values);
                } catch (ExhaustedResultSetException erse) {
                    //no packing note line with given data exists
                }
                if (idpnl == 0) {
                    PackingNoteLine pnl = createPNLFromIL(packingNote, (InvoiceLineProduct) invoiceLine, invoiceHeader);
                    pdPackingNoteLine.create(pnl);
                } else {
                    PackingNoteLine pnl = new PackingNoteLine(idpnl);
                    pdPackingNoteLine.loadInfo(pnl);
                    pnl.setDbFlag('U');
                    pnl.setVariationAmount((int) ((InvoiceLineProduct) invoiceLine).getDeliveredQty());
                    pnl.setDeliveredAmount(product.isUniquePoolItem() ? 0 : pnl.getVariationAmount());
                    pnl.setPrice((float) ((InvoiceLineProduct) invoiceLine).getPrice());
                    pnl.setToBeDeliveredAmount(pnl.getVariationAmount());
                    pdPackingNoteLine.store(pnl);
                }
                // update SOILTICKETLINE with data from il and pnl
                ProductListPerCustomer plpc = getAdditionalPLPCInfoForSoilTicket(invoiceLine);
                if (invoiceManualMaintenance.isSettlementActive() &&
                        (plpc == null || plpc.getProduct().getTypeOfMerchandise() != 2 || !plpc.isCodeUniquely())) {

                    long soilTicketID = HelperService.getIDByCode("SOILTICKET", "INVOICENUMBER", "SOILTICKET_ID", Long.valueOf(packingNote.getInvoiceHeaderShortCut().getInvoiceNumber()));
                    String[] fieldNames1 = {"SOILTICKET_ID",
                            "PRODUCT_ID",
                            "SIZEDEFINITION_ID",
                            "FINISHINGMETHOD_ID"};
                    Object[] values1 = new Object[]{soilTicketID,
                            product.getID(),
                            sizeDefinition.getID(),
                            finishingMethod.getID()};
                    long idSTL = 0;
                    try {
                        idSTL = HelperService.getIDByCode(
                                "SOILTICKETLINE",
                                "SOILTICKETLINE_ID", 4, fieldNames1, values1);
                    } catch (ExhaustedResultSetException erse) {
                        //no soiticket line with given data exists
                    }
                    if (idSTL == 0) {
                        var stl = createSTLFromIL((new SoilTicket(soilTicketID)), (InvoiceLineProduct) invoiceLine);
                        pdSoilTicketLine.create(stl);
                    } else {
                        SoilTicketLine stl = new SoilTicketLine(idSTL);
                        pdSoilTicketLine.loadInfo(stl);
                        stl.setDbFlag('U');
                        stl.setInventory((int) ((InvoiceLineProduct)invoiceLine).getInventoryQty());
                        pdSoilTicketLine.store(stl);
                    }
                }
                if (invoiceLine.getService() == 1)
                    createUnrelatedLoan(product, sizeDefinition, oldPackingNote);
                else
                    if (invoiceLine.getService() == 2)
                    if (!createRelatedLoan(
                            invoiceHeader.getCustomer().getID(),
                            product.getID(),
                            sizeDefinition.getID(),
                            ((InvoiceLineProduct) invoiceLine).getFinishingMethod().getID(),
                            packingNote))
						msgError = msgError
								+ "\nRental qty adjustment record not created"
										+ " for product/size/finishing method "
										+ product.getCode()
								+ "/"
								+ sizeDefinition.getCode()
								+ "/"
								+ ((InvoiceLineProduct) invoiceLine)
										.getFinishingMethod().getCode();
            }

            // The line's special charges are rebuilt from the stored collection before
            // recalculation, so charges computed from the old line values are replaced.
            if(updateSpecialCharges) {
                var specialChargePriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(),
                        10, invoiceHeader.getEndDate(), true);
                invoiceLine.setAllSpecialCharges(invoiceManualMaintenance.getSpecialChargeCollection(invoiceLine));
                invoiceManualMaintenance.updateSpecialChargesForInvoiceLine(invoiceLine, true, updateTaxLines, specialChargePriceLists, true);
                invoiceManualMaintenance.updateSpChargeAppliedToSpecialChargeInvLine(invoiceHeader, true, updateTaxLines, specialChargePriceLists, false);
            }

            if (updateForMinimumInvoiceAmount)
                invoiceManualMaintenance.updateMinimumInvoiceAmountLines(invoiceLine.getInvoiceHeader(), true, updateTaxLines);
            // Tax lines are updated after the special charge and minimum amount lines, and the
            // header totals after all of them.
            if (updateTaxLines)
                invoiceManualMaintenance.updateTaxGroupLines(invoiceLine);
          // update amounts in invoice header
            pdInvoiceHeader.updateInvoiceHeaderAmounts(invoiceLine.getInvoiceHeader(),true,false,true, updateCreditSqueezeAmount);

            if (!"".equals(msgError))
                ExceptionHandlerServer.handleWithLogOnly(new Exception(), msgError);

        } catch (RecordChangedException ex) {
            throw new RecordChangedException(ex.getPOUpdateInfo(), msgRecordChangedError);
        }catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
    }


    /**
     * Deletes one invoice line and its effects. The line is removed first, then the dependent
     * special charge, minimum amount and tax lines are recalculated. Only then is the header
     * timestamp checked and are the totals updated. Last, the packing note line is reduced or
     * removed, the soil ticket line removed, and the loans recalculated. Only record-changed
     * exceptions are caught here; others propagate to the caller.
     */
    public void deleteSpecialOrderLine(PackingNote packingNote, InvoiceLine invoiceLine, boolean updateSpecialCharges)
	        throws ServerArchipelException {

        var invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
        String errorChangeMsg = "";

        try {
            InvoiceHeader invoiceHeader = invoiceLine.getInvoiceHeader();
            // find out whether credit squeeze amount should be updated
            boolean updateCreditSqueezeAmount = !invoiceHeader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice();
            // the states tax group is not loaded with the invoice header shortcut, so load it here
            invoiceManualMaintenance.refreshDBInfoForManualIH(invoiceHeader.getCustomer().getID());
            if(invoiceHeader.getCustomer().getStates()!=null)
                invoiceManualMaintenance.loadStatesTaxGroup(invoiceHeader.getCustomer().getStates());

            // for converted invoices we should avoid recalculation (changing) of VAT Rate and VAT Amount
            boolean updateTaxLines = updateCreditSqueezeAmount && invoiceManualMaintenance.isTaxInvoiceLineTypeDefinedForPlant() && !invoiceHeader.isConvertedFromLegacy();
            pdInvoiceLine.remove(invoiceLine.getID());

            //updating special charges and minimum invoice amount lines when necessary
            if (updateSpecialCharges && invoiceManualMaintenance.isSpecialChargeInvoiceLineTypeDefinedForPlant())
            {
                var specialChargePriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(),
                        10, invoiceHeader.getEndDate(), true);
                invoiceManualMaintenance.updateSpecialChargesForInvoiceLine(invoiceLine, true, updateTaxLines, specialChargePriceLists, false);
                invoiceManualMaintenance.updateSpChargeAppliedToSpecialChargeInvLine(invoiceHeader, true, updateTaxLines, specialChargePriceLists, false);
            }

            // Deleting a type 17 line skips the minimum invoice amount update. Other deletions run
            // it only when the plant defines that line type.
            if (invoiceLine.getInvoiceLineType().getType() != 17 &&
                    invoiceManualMaintenance.isMinInvAmountInvoiceLineTypeDefinedForPlant()) {
                invoiceManualMaintenance.updateMinimumInvoiceAmountLines(invoiceHeader, false, updateTaxLines);
            }

            if (updateTaxLines)
            {
                //do not try to create TaxGroupLine when the line has no TaxGroup
                if (invoiceLine.getInvoiceLineType().getType() != 18 &&
                        invoiceLine.getTaxGroup() != null)
                    invoiceManualMaintenance.createOrUpdateTaxGroupLines(invoiceLine, false, !invoiceHeader.isConvertedFromLegacy());
            }

             // check timestamp after all child lines (i.e. min inv amount, spc charges, ...) were removed
            errorChangeMsg = "Invoice was changed by another user!";
            pdInvoiceHeader.checkTimestamp(invoiceHeader);
            errorChangeMsg = "";

          // update amounts in invoice header
            pdInvoiceHeader.updateInvoiceHeaderAmounts(invoiceLine.getInvoiceHeader(),true,false,true, updateCreditSqueezeAmount);

            if (invoiceLine instanceof InvoiceLineProduct &&
                    invoiceLine.getInvoiceLineType().getType() != 9 &&
                    invoiceLine.getInvoiceLineType().getType() != 12 &&
                    packingNote.getStatus().getID() != printedPNStatusID &&
                    (invoiceLine.getInvoiceLineType().getType() != 11 || hasImageCare())) {
                Product product = ((InvoiceLineProduct) invoiceLine).getProduct();
                SizeDefinition sizeDefinition = ((InvoiceLineProduct) invoiceLine).getSizeDefinition();
                FinishingMethod finishingMethod = ((InvoiceLineProduct) invoiceLine).getFinishingMethod();

                String[] fieldNames = {"PACKINGNOTE_ID",
						"PRODUCT_ID",
						"SIZEDEFINITION_ID",
						"FINISHINGMETHOD_ID"};
                Object[] values = new Object[]{packingNote.getID(), product.getID(), sizeDefinition.getID(),
                        finishingMethod.getID()};
                long idpnl = 0;
                try {
                    idpnl = HelperService.getIDByCode(
									"PACKINGNOTELINE",
									"PACKINGNOTELINE_ID",4, fieldNames, values);
                } catch (ExhaustedResultSetException erse) {
                }
                // A missing packing note line is ignored, and a failed lookup leaves idpnl at 0.
                if (idpnl > 0) {
                    PackingNoteLine pnl = new PackingNoteLine(idpnl);
                    pdPackingNoteLine.load(pnl);

                    // The deleted quantity is subtracted. Example: variation 5 minus 2 leaves 3 on
                    // the line, while 5 minus 5 removes the line.
                    if (pnl.getVariationAmount() - ((InvoiceLineProduct) invoiceLine).getDeliveredQty() <= 0)
                        pdPackingNoteLine.remove(idpnl);
                    else {
                        pnl.setVariationAmount((int) (pnl.getVariationAmount() - ((InvoiceLineProduct) invoiceLine)
                                .getDeliveredQty()));
                        pnl.setDeliveredAmount(((InvoiceLineProduct) invoiceLine).getProduct().isUniquePoolItem() ? 0 : pnl
                                .getVariationAmount());
                        pnl.setToBeDeliveredAmount(pnl.getVariationAmount());
                        pdPackingNoteLine.store(pnl);
                    }
                }

                // remove the matching SOILTICKETLINE
                if (invoiceManualMaintenance.isSettlementActive()) {
                    long soilTicketID = HelperService.getIDByCode("SOILTICKET", "INVOICENUMBER", "SOILTICKET_ID", Long.valueOf(packingNote.getInvoiceHeaderShortCut().getInvoiceNumber()));
                    String[] fieldNames1 = {"SOILTICKET_ID",
                            "PRODUCT_ID",
                            "SIZEDEFINITION_ID",
                            "FINISHINGMETHOD_ID"};
                    Object[] values1 = new Object[]{soilTicketID,
                            product.getID(),
                            sizeDefinition.getID(),
                            finishingMethod.getID()};
                    long idSTL = 0;
                    try {
                        idSTL = HelperService.getIDByCode(
                                "SOILTICKETLINE",
                                "SOILTICKETLINE_ID", 4, fieldNames1, values1);
                    } catch (ExhaustedResultSetException erse) {
                    }
                    if (idSTL > 0) {
                        pdSoilTicketLine.remove(idSTL);
                    }
                }

                // Loans are recalculated after the packing note line has changed.
                // createUnrelatedLoan removes the loan once the delivered quantity reaches 0. The
                // result of createRelatedLoan is not used here.
                if (invoiceLine.getService() == 1)
                    createUnrelatedLoan(product, sizeDefinition, packingNote);
                else
                    if (invoiceLine.getService() == 2)
                    createRelatedLoan(
                            invoiceHeader.getCustomer().getID(),
                            product.getID(),
                            sizeDefinition.getID(),
                            ((InvoiceLineProduct) invoiceLine).getFinishingMethod().getID(),
                            packingNote);

            }
        } catch (RecordChangedException ex) {
            throw new RecordChangedException(ex.getPOUpdateInfo(), errorChangeMsg);
        }
    }

    /**
     * Sets the packing note to the status for statusCode. Code "40" also sets the invoice header
     * to cancelledIHStatusID and updates its ROUTECONTROL_ID column with a null value. It also
     * deletes the customer's unrelated loans under this delivery date and reference, and
     * recalculates the route control amounts. Exceptions are handed to
     * ExceptionHandlerServer.handle.
     */
    public void updateSpecialOrderStatus(PackingNote packingNote, String statusCode)throws ServerArchipelException{
        try {
            InvoiceHeader invoiceHeader = packingNote.getInvoiceHeaderShortCut();
            long statusID = AppServer.getInstance().getStatusID("PN",statusCode,session.getLocale());
            pdPackingNote.updateStatus("PACKINGNOTE", packingNote.getID(), statusID);
            if(statusCode.equals("40")&&invoiceHeader!=null){
                pdInvoiceHeader.updateInvoiceHeaderStatus(invoiceHeader.getID(), cancelledIHStatusID);
                pdInvoiceHeader.updateColumn("INVOICEHEADER", "ROUTECONTROL_ID", invoiceHeader.getID(), null, 2) ;
                // when the packing note is cancelled,
                // all corresponding unrelated loans are deleted as well
                if(invoiceHeader.getCustomer()!=null){
                    String referenceNumber = packingNote.getReferenceNumber();
                    if (referenceNumber == null || "".equals(referenceNumber.trim()))
                        referenceNumber = String.valueOf(invoiceHeader.getInvoiceNumber());
                    pdUnrelatedLoan.deleteUnrelatedLoans(packingNote.getDeliveryDate(), referenceNumber, invoiceHeader.getCustomer().getID());
                }
                // Uses the route control still held on the in-memory header, so the amounts of the
                // route control linked before the column update are recalculated.
                updateRouteControlAllAmounts(invoiceHeader.getRouteControl());
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
    }

    /**
     * Finds a special order's packing note by the customer's first distribution point, delivery
     * date, reference number and origin 5. These are the same values
     * createSpecialOrderAndCommitChanges sets. Returns -1 if the lookup throws and the handler
     * returns.
     */
    public long getSpecialOrderID(long customerID, Date deliveryDate,
			String referenceNumber) throws ServerArchipelException {
        //find DP of selected customer
        DistributionPoint dip = pdDistributionPoint.getFirstDistributionPointOfCustomer(customerID);
        long pnID = -1;
        try {
            // referenceNumber is used instead of invoiceNumber, they are not necessarily the same
            pnID = pdPackingNote.getPackingNoteIDForSpecialOrders(dip.getID(), deliveryDate, referenceNumber, 5);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        return pnID;
    }

    /**
     * Updates both prebill and payThis amounts as well as the total amounts
     * of the given route control.
     * @param routeControl
     */
    public void updateRouteControlAllAmounts(RouteControl routeControl) throws ServerArchipelException {
        // A null route control is a no-op. Otherwise the prebill and pay-this amounts are updated
        // first. The totals call takes a list, so the single route control is wrapped in one.
        if(routeControl==null) return;
        var routeControls = new ArrayList<RouteControl>();
        routeControls.add(routeControl);
        pdInvoiceHeader.updateRCPrebillAndPayThisAmount(routeControl);
        pdInvoiceHeader.updateRouteControlTotalAmountsFromInvoiceHeader(routeControls);
    }


}
