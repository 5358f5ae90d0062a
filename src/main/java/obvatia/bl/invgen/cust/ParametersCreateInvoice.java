/*
 * Collects everything needed to build one customer invoice in a single object: flags, counts and
 * dates from an InvoiceParametersForCustomerDTO, plus the document and line collections held in
 * the generator's ProcessedCustomerCollections. setDefaultParameters fills almost all fields in
 * one pass, and the rest of the class is plain accessors. Each setter stores the reference it
 * receives and each getter returns that same reference, so the object holds the caller's
 * collections rather than copies. Four fields are never set by setDefaultParameters and stay null
 * until their own setters are called: the cost center list, the delivery note copy, the visit
 * dates and the delivery dates without corresponding tickets.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.bl.customer.OveruseHistory;
import obvatia.bl.customer.containerbilling.ContainerRentDetails;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.DTOGarmentSalesHistory;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * With prototype scope, Spring creates a new instance each time this bean is requested, so the
 * per-invoice state in the fields below is not shared between callers that obtain the bean
 * separately.
 */
@Service
@Scope("prototype")
public class ParametersCreateInvoice implements MethodObject {

	/**
	 * Before setDefaultParameters runs, the primitive fields hold Java defaults (0 or false) and
	 * every reference field is null. The invoice type is copied unchanged from the DTO, and no
	 * range check is done here.
	 */
	int invoiceType;
	/**
	 * Only the single default cost center comes from the DTO. The costCenter list below is never
	 * filled by setDefaultParameters, so getCostCenter returns null unless setCostCenter was
	 * called.
	 */
	CostCenter defaultCostCenter;
	ArrayList<CostCenter> costCenter;
	ArrayList<PackingNote> deliveryNote;
	/**
	 * The raw ArrayList fields are not typed by element, so their getters hand back Object
	 * elements. Callers must cast each element, and a list holding the wrong type fails only at
	 * that cast, not when it is stored.
	 */
	ArrayList ccSoilTickets;
	ArrayList ccCleanTickets;
	ArrayList salesHistoryLines;
	ArrayList repairLines;
	ArrayList outOfCircLines;
	ArrayList restockingLines;
	ArrayList issueLines;
	ArrayList miscLines;
	ArrayList sqLeaseItemsLines;
	ArrayList sqStockChargeLines;
	ArrayList printLabelLines;
	ArrayList helperDates;
	/**
	 * Copied as-is from the DTO. Zero or negative values are not rejected here.
	 */
	int noOfDeliveries;
	boolean direct;
	ArrayList transferDeliveryNotes;
	/**
	 * Because this is a HashSet, a date given twice is stored once, and the iteration order is not
	 * defined. Code that needs the dates in order must sort them itself.
	 */
	HashSet deliveryDates;
	ArrayList salesAndCreditNotesInvoiced;
	boolean createSpecialChargeLines;
	boolean createMinInvAmountLines;
	boolean createTaxInvoiceLines;
	ArrayList processedLossWINVLines;
	ArrayList processedWINVCredits;
	ArrayList financeCharges;
	ArrayList cdNotes;
	ArrayList processedCDNLines;
	ArrayList printResidentialLabelLines;
	/**
	 * Neither this field nor visitDates is set by setDefaultParameters. Both stay null until their
	 * setters are called.
	 */
	ArrayList deliveryNotesCopy;
	ArrayList visitDates;
	ArrayList processedWINVLinesR;
	ArrayList processedDecreaseWINV;
	ArrayList clientDelNoteSpCharges;
	ArrayList emblemHistories;
	boolean alwaysAttachTaxes;
	/**
	 * Not filled by setDefaultParameters, so it is null unless setDeliveryDatesNoCorrTickets was
	 * called.
	 */
	HashMap deliveryDatesNoCorrTickets;
	ArrayList onSiteInventoryForUpdate;
	/**
	 * This is a Boolean wrapper, not a primitive, so it is null until set. Using
	 * getIsEndOfYearInvoicing() directly in a condition while the value is still null throws a
	 * NullPointerException on unboxing.
	 */
	Boolean isEndOfYearInvoicing;
	boolean createTransactions;
	boolean generateRevenueInvoices;
	ArrayList uiLOSSPOOL;
	ArrayList uiLOSSCREDIT;
	ArrayList<DTOGarmentSalesHistory> gshForSalesOrderLinesInvoiced;
	ArrayList<DTOGarmentSalesHistory> gshForSalesOrderLineEmblemsInvoiced;
	ArrayList deliveryNotesWihoutLines;
	ArrayList<CustomerDownPaymentInvLine> allCdnpInvLines;
	ArrayList<OveruseHistory> overuseHistories;
	/**
	 * Unlike the package-private fields above, this field is private. Classes in the same package
	 * can read and write the other fields directly, but this one only through its accessors.
	 */
	private boolean excludeSPforSplitByReference;
	/**
	 * Declared as List rather than ArrayList, so any List implementation returned by the processed
	 * collections can be stored.
	 */
	private List<ContainerRentDetails> containerRentDetailsList;

	/**
	 * Resolves the processed collections through
	 * customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities(). It then copies
	 * each flag and value from invparam and each collection reference from those processed
	 * collections into the matching field. Calling it a second time replaces every field it sets
	 * with the current source values. The four fields it does not touch keep whatever they held
	 * before.
	 */
	public void setDefaultParameters(
			AbstractCustomerInvoiceGenerator customerInvoiceGenerator,
			InvoiceParametersForCustomerDTO invparam) {
		// If getInvoiceEntities() or getProcessedInvoiceEntities() returns null, this line throws
		// a NullPointerException before any field is written. A null invparam likewise fails on
		// the next statement before any assignment.
		ProcessedCustomerCollections processEntity = customerInvoiceGenerator
				.getInvoiceEntities().getProcessedInvoiceEntities();

		setInvoiceType(invparam.getInvoiceType());
		setDefaultCostCenter(invparam.getDefaultCostCenter());
		setDeliveryNote(processEntity.getProcessedDeliveryNotes());
		setCcSoilTickets(processEntity.getProcessedSoilTickets());
		setCcCleanTickets(processEntity.getProcessedCleanTickets());
		setSalesHistoryLines(processEntity.getSalesHistoryLines());
		setRepairLines(processEntity.getRepairLines());
		setOutOfCircLines(processEntity.getOutOfCircLines());
		setRestockingLines(processEntity.getRestockingLines());
		// The issue lines are taken from the processed issue histories. Search for
		// getIssueHistories when tracing where they come from.
		setIssueLines(processEntity.getIssueHistories());
		setMiscLines(processEntity.getMiscLines());
		setSqLeaseItemsLines(processEntity.getSqLeaseItemsLines());
		setSqStockChargeLines(processEntity.getSqStockChargeLines());
		setPrintLabelLines(processEntity.getPrintLabelLines());
		setHelperDates(invparam.getHelperDates());
		setNoOfDeliveries(invparam.getNoOfDeliveries());
		setDirect(invparam.isDirect());
		setTransferDeliveryNotes(processEntity.getTransferDeliveryNotes());
		setDeliveryDates(invparam.getDeliveryDates());
		setSalesAndCreditNotesInvoiced(processEntity
				.getSalesAndCreditNotesInvoiced());
		setCreateSpecialChargeLines(invparam.isCreateSpecialChargeLines());
		setCreateMinInvAmountLines(invparam.isCreateMinInvAmountLines());
		setCreateTaxInvoiceLines(invparam.isCreateTaxInvoiceLines());
		// Loss wearer-inventory lines, their R variant and the decrease lines come from three
		// separate getters on the processed collections. They are stored in three independent
		// fields.
		setProcessedLossWINVLines(processEntity
				.getProcessedLossWearerInventories());
		setProcessedWINVCredits(processEntity.getProcessedWICredits());
		setCreateTransactions(invparam.isCreateTransactions());
		setFinanceCharges(processEntity.getFinanceCharges());
		// The cdNotes field receives the processed collection returned by getProcessedCDN. The
		// individual lines from getProcessedCDNLines go into processedCDNLines.
		setCdNotes(processEntity.getProcessedCDN());
		setProcessedCDNLines(processEntity.getProcessedCDNLines());
		setPrintResidentialLabelLines(processEntity
				.getProcessedLabelResidential());
		setProcessedWINVLinesR(processEntity
				.getProcessedLossWearerInventoriesR());
		setProcessedDecreaseWINV(processEntity
				.getProcessedLossDecreaseWearerInventories());
		setClientDelNoteSpCharges(processEntity.getProcessedCDNSPCharges());
		setEmblemHistories(processEntity.getEmblemHistories());
		setOnSiteInventoryForUpdate(processEntity
				.getOnSiteInventoryAdjustment());
		setUiLOSSPOOL(processEntity.getUiLossForPool());
		setUiLOSSCREDIT(processEntity.getUiLossCredit());
		setGshForSalesOrderLinesInvoiced(processEntity
				.getGshForSalesOrderLinesInvoiced());
		setGshForSalesOrderLineEmblemsInvoiced(processEntity
				.getGshForSalesOrderLineEmblemsInvoiced());
		setDeliveryNotesWihoutLines(processEntity
				.getDeliveryNotesWihoutLines());
		// The source getter is named getAllCdpInvLines, while the field and its accessors use the
		// Cdnp spelling.
		setAllCdnpInvLines(processEntity.getAllCdpInvLines());
		setAlwaysAttachTaxes(invparam.isAlwaysAttachTaxes());
		setGenerateRevenueInvoices(invparam.isGenerateRevenueInvoices());
		// Whatever invparam returns is stored through the Boolean setter. After this call the
		// field holds the DTO's value instead of its default null, provided the DTO itself does
		// not return null.
		setIsEndOfYearInvoicing(invparam.isEndOfYearInvoicing());
		setInvoiceType(invparam.getInvoiceType());
		setOveruseHistories(processEntity.getProcessedOveruseHistory());
		// This is a flag copied straight from the DTO. It does not change any other field here.
		setExcludeSPforSplitByReference(invparam.isExcludeSPforSplitByReference());
		// The field is assigned directly rather than through setContainerRentDetailsList. The
		// effect is the same, because that setter only stores the reference.
		containerRentDetailsList = processEntity.getContainerRentDetailsList();
	}

	public boolean isExcludeSPforSplitByReference() {
		return excludeSPforSplitByReference;
	}

	public void setExcludeSPforSplitByReference(boolean excludeSPforSplitByReference) {
		this.excludeSPforSplitByReference = excludeSPforSplitByReference;
	}

	public CostCenter getDefaultCostCenter() {
		return defaultCostCenter;
	}

	public void setDefaultCostCenter(CostCenter defaultCostCenter) {
		this.defaultCostCenter = defaultCostCenter;
	}

	public int getInvoiceType() {
		return invoiceType;
	}

	public void setInvoiceType(int invoiceType) {
		this.invoiceType = invoiceType;
	}

	/**
	 * Returns null unless setCostCenter was called, because setDefaultParameters fills only the
	 * default cost center.
	 */
	public ArrayList<CostCenter> getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(ArrayList<CostCenter> costCenter) {
		this.costCenter = costCenter;
	}

	public ArrayList<PackingNote> getDeliveryNote() {
		return deliveryNote;
	}

	public void setDeliveryNote(ArrayList<PackingNote> deliveryNote) {
		this.deliveryNote = deliveryNote;
	}

	public ArrayList getCcSoilTickets() {
		return ccSoilTickets;
	}

	public void setCcSoilTickets(ArrayList ccSoilTickets) {
		this.ccSoilTickets = ccSoilTickets;
	}

	public ArrayList getCcCleanTickets() {
		return ccCleanTickets;
	}

	public void setCcCleanTickets(ArrayList ccCleanTickets) {
		this.ccCleanTickets = ccCleanTickets;
	}

	public ArrayList getSalesHistoryLines() {
		return salesHistoryLines;
	}

	public void setSalesHistoryLines(ArrayList salesHistoryLines) {
		this.salesHistoryLines = salesHistoryLines;
	}

	public ArrayList getRepairLines() {
		return repairLines;
	}

	public void setRepairLines(ArrayList repairLines) {
		this.repairLines = repairLines;
	}

	public ArrayList getOutOfCircLines() {
		return outOfCircLines;
	}

	public void setOutOfCircLines(ArrayList outOfCircLines) {
		this.outOfCircLines = outOfCircLines;
	}

	public ArrayList getRestockingLines() {
		return restockingLines;
	}

	public void setRestockingLines(ArrayList restockingLines) {
		this.restockingLines = restockingLines;
	}

	public ArrayList getIssueLines() {
		return issueLines;
	}

	public void setIssueLines(ArrayList issueLines) {
		this.issueLines = issueLines;
	}

	public ArrayList getMiscLines() {
		return miscLines;
	}

	public void setMiscLines(ArrayList miscLines) {
		this.miscLines = miscLines;
	}

	public ArrayList getSqLeaseItemsLines() {
		return sqLeaseItemsLines;
	}

	public void setSqLeaseItemsLines(ArrayList sqLeaseItemsLines) {
		this.sqLeaseItemsLines = sqLeaseItemsLines;
	}

	public ArrayList getSqStockChargeLines() {
		return sqStockChargeLines;
	}

	public void setSqStockChargeLines(ArrayList sqStockChargeLines) {
		this.sqStockChargeLines = sqStockChargeLines;
	}

	public ArrayList getPrintLabelLines() {
		return printLabelLines;
	}

	public void setPrintLabelLines(ArrayList printLabelLines) {
		this.printLabelLines = printLabelLines;
	}

	public ArrayList getHelperDates() {
		return helperDates;
	}

	public void setHelperDates(ArrayList helperDates) {
		this.helperDates = helperDates;
	}

	public int getNoOfDeliveries() {
		return noOfDeliveries;
	}

	public void setNoOfDeliveries(int noOfDeliveries) {
		this.noOfDeliveries = noOfDeliveries;
	}

	public boolean isDirect() {
		return direct;
	}

	public void setDirect(boolean direct) {
		this.direct = direct;
	}

	public ArrayList getTransferDeliveryNotes() {
		return transferDeliveryNotes;
	}

	public void setTransferDeliveryNotes(ArrayList transferDeliveryNotes) {
		this.transferDeliveryNotes = transferDeliveryNotes;
	}

	/**
	 * Returns the set itself, so adding to or removing from it changes this object's delivery
	 * dates.
	 */
	public HashSet getDeliveryDates() {
		return deliveryDates;
	}

	public void setDeliveryDates(HashSet deliveryDates) {
		this.deliveryDates = deliveryDates;
	}

	public ArrayList getSalesAndCreditNotesInvoiced() {
		return salesAndCreditNotesInvoiced;
	}

	public void setSalesAndCreditNotesInvoiced(
			ArrayList salesAndCreditNotesInvoiced) {
		this.salesAndCreditNotesInvoiced = salesAndCreditNotesInvoiced;
	}

	public boolean isCreateSpecialChargeLines() {
		return createSpecialChargeLines;
	}

	public void setCreateSpecialChargeLines(boolean createSpecialChargeLines) {
		this.createSpecialChargeLines = createSpecialChargeLines;
	}

	public boolean isCreateMinInvAmountLines() {
		return createMinInvAmountLines;
	}

	public void setCreateMinInvAmountLines(boolean createMinInvAmountLines) {
		this.createMinInvAmountLines = createMinInvAmountLines;
	}

	public boolean isCreateTaxInvoiceLines() {
		return createTaxInvoiceLines;
	}

	public void setCreateTaxInvoiceLines(boolean createTaxInvoiceLines) {
		this.createTaxInvoiceLines = createTaxInvoiceLines;
	}

	public ArrayList getProcessedLossWINVLines() {
		return processedLossWINVLines;
	}

	public void setProcessedLossWINVLines(ArrayList processedWINVLines) {
		this.processedLossWINVLines = processedWINVLines;
	}

	public ArrayList getProcessedWINVCredits() {
		return processedWINVCredits;
	}

	public void setProcessedWINVCredits(ArrayList processedWINVCredits) {
		this.processedWINVCredits = processedWINVCredits;
	}

	public ArrayList getFinanceCharges() {
		return financeCharges;
	}

	public void setFinanceCharges(ArrayList financeCharges) {
		this.financeCharges = financeCharges;
	}

	public ArrayList getCdNotes() {
		return cdNotes;
	}

	public void setCdNotes(ArrayList cdNotes) {
		this.cdNotes = cdNotes;
	}

	public ArrayList getProcessedCDNLines() {
		return processedCDNLines;
	}

	public void setProcessedCDNLines(ArrayList processedCDNLines) {
		this.processedCDNLines = processedCDNLines;
	}

	public ArrayList getPrintResidentialLabelLines() {
		return printResidentialLabelLines;
	}

	public void setPrintResidentialLabelLines(
			ArrayList printResidentialLabelLines) {
		this.printResidentialLabelLines = printResidentialLabelLines;
	}

	/**
	 * Returns null unless setDeliveryNotesCopy was called, because setDefaultParameters does not
	 * fill this field.
	 */
	public ArrayList getDeliveryNotesCopy() {
		return deliveryNotesCopy;
	}

	public void setDeliveryNotesCopy(ArrayList deliveryNotesCopy) {
		this.deliveryNotesCopy = deliveryNotesCopy;
	}

	public ArrayList getVisitDates() {
		return visitDates;
	}

	public void setVisitDates(ArrayList visitDates) {
		this.visitDates = visitDates;
	}

	public ArrayList getProcessedWINVLinesR() {
		return processedWINVLinesR;
	}

	public void setProcessedWINVLinesR(ArrayList processedWINVLinesR) {
		this.processedWINVLinesR = processedWINVLinesR;
	}

	public ArrayList getProcessedDecreaseWINV() {
		return processedDecreaseWINV;
	}

	public void setProcessedDecreaseWINV(ArrayList processedDecreaseWINV) {
		this.processedDecreaseWINV = processedDecreaseWINV;
	}

	public ArrayList getClientDelNoteSpCharges() {
		return clientDelNoteSpCharges;
	}

	public void setClientDelNoteSpCharges(ArrayList clientDelNoteSpCharges) {
		this.clientDelNoteSpCharges = clientDelNoteSpCharges;
	}

	public ArrayList getEmblemHistories() {
		return emblemHistories;
	}

	public void setEmblemHistories(ArrayList emblemHistories) {
		this.emblemHistories = emblemHistories;
	}

	public boolean isAlwaysAttachTaxes() {
		return alwaysAttachTaxes;
	}

	public void setAlwaysAttachTaxes(boolean alwaysAttachTaxes) {
		this.alwaysAttachTaxes = alwaysAttachTaxes;
	}

	/**
	 * Returns null unless setDeliveryDatesNoCorrTickets was called. Callers must handle that case
	 * before looking up keys.
	 */
	public HashMap getDeliveryDatesNoCorrTickets() {
		return deliveryDatesNoCorrTickets;
	}

	public void setDeliveryDatesNoCorrTickets(
			HashMap deliveryDatesNoCorrTickets) {
		this.deliveryDatesNoCorrTickets = deliveryDatesNoCorrTickets;
	}

	public ArrayList getOnSiteInventoryForUpdate() {
		return onSiteInventoryForUpdate;
	}

	public void setOnSiteInventoryForUpdate(
			ArrayList onSiteInventoryForUpdate) {
		this.onSiteInventoryForUpdate = onSiteInventoryForUpdate;
	}

	/**
	 * Can return null, either before setDefaultParameters runs or after a null is set. Compare it
	 * with Boolean.TRUE.equals(...) or check it for null before unboxing.
	 */
	public Boolean getIsEndOfYearInvoicing() {
		return isEndOfYearInvoicing;
	}

	public void setIsEndOfYearInvoicing(Boolean isEndOfYearInvoicing) {
		this.isEndOfYearInvoicing = isEndOfYearInvoicing;
	}

	public boolean isCreateTransactions() {
		return createTransactions;
	}

	public void setCreateTransactions(boolean createTransactions) {
		this.createTransactions = createTransactions;
	}

	public boolean isGenerateRevenueInvoices() {
		return generateRevenueInvoices;
	}

	public void setGenerateRevenueInvoices(boolean generateRevenueInvoices) {
		this.generateRevenueInvoices = generateRevenueInvoices;
	}

	public ArrayList getUiLOSSPOOL() {
		return uiLOSSPOOL;
	}

	public void setUiLOSSPOOL(ArrayList uiLOSSPOOL) {
		this.uiLOSSPOOL = uiLOSSPOOL;
	}

	public ArrayList getUiLOSSCREDIT() {
		return uiLOSSCREDIT;
	}

	public void setUiLOSSCREDIT(ArrayList uiLOSSCREDIT) {
		this.uiLOSSCREDIT = uiLOSSCREDIT;
	}

	public ArrayList<DTOGarmentSalesHistory> getGshForSalesOrderLinesInvoiced() {
		return gshForSalesOrderLinesInvoiced;
	}

	public void setGshForSalesOrderLinesInvoiced(
			ArrayList<DTOGarmentSalesHistory> gshForSalesOrderLinesInvoiced) {
		this.gshForSalesOrderLinesInvoiced = gshForSalesOrderLinesInvoiced;
	}

	/**
	 * The getter returns a raw list and the setter accepts one, even though the field is typed for
	 * DTOGarmentSalesHistory. Elements are therefore not checked when stored, and a wrong element
	 * type surfaces as a ClassCastException only where a caller reads it with that type.
	 */
	public ArrayList getGshForSalesOrderLineEmblemsInvoiced() {
		return gshForSalesOrderLineEmblemsInvoiced;
	}

	public void setGshForSalesOrderLineEmblemsInvoiced(
			ArrayList gshForSalesOrderLineEmblemsInvoiced) {
		this.gshForSalesOrderLineEmblemsInvoiced = gshForSalesOrderLineEmblemsInvoiced;
	}

	public ArrayList getDeliveryNotesWihoutLines() {
		return deliveryNotesWihoutLines;
	}

	public void setDeliveryNotesWihoutLines(ArrayList deliveryNotesWihoutLines) {
		this.deliveryNotesWihoutLines = deliveryNotesWihoutLines;
	}

	public ArrayList<CustomerDownPaymentInvLine> getAllCdnpInvLines() {
		return allCdnpInvLines;
	}

	public void setAllCdnpInvLines(
			ArrayList<CustomerDownPaymentInvLine> allCdnpInvLines) {
		this.allCdnpInvLines = allCdnpInvLines;
	}

	public ArrayList<OveruseHistory> getOveruseHistories() {
		return overuseHistories;
	}

	public void setOveruseHistories(ArrayList<OveruseHistory> overuseHistories) {
		this.overuseHistories = overuseHistories;
	}

	/**
	 * Returns the exact list obtained from the processed collections during setDefaultParameters,
	 * or the one set later. It may be null if the source returned null.
	 */
	public List<ContainerRentDetails> getContainerRentDetailsList() {
		return containerRentDetailsList;
	}

	public void setContainerRentDetailsList(List<ContainerRentDetails> containerRentDetailsList) {
		this.containerRentDetailsList = containerRentDetailsList;
	}

}
