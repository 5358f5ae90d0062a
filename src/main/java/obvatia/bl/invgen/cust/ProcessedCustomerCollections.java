/*
 * Collects, for one run of customer processing, many separate lists of domain records and exposes
 * each through a getter and, for most, a setter. The class holds no logic linking one list to
 * another. Getters come in two kinds: lazy ones create an empty list on first call and keep it, so
 * callers can append straight to the result, while plain ones return whatever the field holds,
 * which is null until a setter runs. Setters store the caller's list reference and getters hand
 * out the live list, so changes made through either side are seen by both.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.bl.billing.FinanceCharge;
import obvatia.bl.billing.MiscellaneousCharge;
import obvatia.bl.billing.NotChargedInvoiceLine;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.bl.customer.OveruseHistory;
import obvatia.bl.customer.containerbilling.ContainerRentDetails;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.garment.DTOGarmentSalesHistory;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.SQLease;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.ClientDeliveryNoteSpecCharge;
import obvatia.bl.scan.EmblemHistory;
import obvatia.bl.scan.IssueHistory;
import obvatia.bl.scan.NonGarmentMBYO;
import obvatia.bl.scan.NonUniqueItemMBYO;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.bl.scan.RepairHistory;
import obvatia.bl.scan.UniqueItemLoss;
import obvatia.bl.scan.UniqueItemMBYO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * No field has an initializer and the constructor sets none, so each starts null; whether a caller
 * then sees null or an empty list depends on which getter it uses.
 */
public class ProcessedCustomerCollections {
	
	/**
	 * The WearerInventory lists here share one element type but are separate instances, so adding
	 * a record to one leaves the others unchanged, and nothing stops the same record being added
	 * to several.
	 */
	private ArrayList<WearerInventory> processedWearerInventoriesForDeliveredQty;
	private ArrayList<WearerInventory> processedWearerInventories;
	private ArrayList<WearerInventory> processedLossWearerInventories;
	private ArrayList<WearerInventory> processedLossWearerInventoriesBasedOnMax;
	private ArrayList<WearerInventory> processedLossDecreaseWearerInventories;
	private ArrayList<WearerInventory> processedLossWearerInventoriesR;
	/**
	 * One of the lazily created lists; its getter below never returns null.
	 */
	private ArrayList<WearerInventoryCredit> processedWICredits;
	
	/**
	 * Key and value types are wildcards and the getter returns a raw HashMap, so readers must cast
	 * what they take out; no default map is created, so the getter yields null until the setter
	 * has run.
	 */
	private HashMap<?, ?> allProcessingBUPerActivity;
	private ArrayList<PackingNote> processedDeliveryNotes;
	/**
	 * Soil and clean tickets share the WeighingTicket type but are kept in two lists with two lazy
	 * getters, so a caller picks the list by which getter it calls.
	 */
	private ArrayList<WeighingTicket> processedSoilTickets;
	private ArrayList<WeighingTicket> processedCleanTickets;
	private ArrayList<GarmentSalesHistory> salesHistoryLines;
	private ArrayList<MiscellaneousCharge> miscLines;
	private ArrayList<IssueHistory> issueHistories;
	/**
	 * Three IssueHistory lists are kept apart; each has its own lazy getter and setter, so filling
	 * one does not fill the other two.
	 */
	private ArrayList<IssueHistory> issueHistoriesForSpecialSizeCharge;
	private ArrayList<IssueHistory> issueHistoriesForExchangeCharge;
	private ArrayList<EmblemHistory> emblemHistories;
	private ArrayList<OutOfCirculationHistory> outOfCircLines;
	private ArrayList<CustomerDownPaymentInvLine> allCdpInvLines;
	private ArrayList<OnSiteInventoryAdjustment> onSiteInventoryAdjustment;
	/**
	 * Unlike most lists here, this one has no default: its getter returns null until a setter
	 * supplies a list.
	 */
	private ArrayList<PackingNote> deliveryNotesWihoutLines;
	private ArrayList<OveruseHistory> processedOveruseHistory;

	/**
	 * These two share the OutOfCirculationHistory type with outOfCircLines, but only these two are
	 * created on demand by their getters.
	 */
	private ArrayList<OutOfCirculationHistory> restockingLines;
	private ArrayList<OutOfCirculationHistory> remainingValueLines;
	private ArrayList<SQLease> sqLeaseItemsLines;
	private ArrayList<RepairHistory> repairLines;
	
	
	private ArrayList<WorkOrder> salesAndCreditNotesInvoiced;
	private ArrayList<Batch> batches;
	private ArrayList<ClientDeliveryNoteLine> processedCDNLines;
	private ArrayList<PrintQueueResidentialItem> processedLabelResidential;
	private ArrayList<ClientDeliveryNoteSpecCharge> processedCDNSPCharges;
	private ArrayList<PrintQueue> printLabelLines;
	private ArrayList<UniqueItemLoss> uiLossCredit;
	private ArrayList<UniqueItemLoss> uiLossForPool;
	
	/**
	 * Holds Long values rather than note objects; both this list and deliveryNotesIDs are returned
	 * as stored, null until set.
	 */
	private ArrayList<Long> transferDeliveryNotes;
	
	/**
	 * Declared as a raw ArrayList, so its element type is not checked when adding and callers must
	 * cast each element they read.
	 */
	private ArrayList sqStockChargeLines;
	
	private ArrayList<FinanceCharge> financeCharges;
	private ArrayList<ClientDeliveryNote> processedCDN;
	/**
	 * Nothing in this class copies data into this list; it is exactly the list reference last
	 * given to the setter.
	 */
	private ArrayList<PackingNote> deliveryNotesCopy;
	private ArrayList<Long> deliveryNotesIDs;
	
	private ArrayList<CustomerActivities> custActivitiesGroups;
	
	private ArrayList<DTOGarmentSalesHistory> gshForSalesOrderLinesInvoiced; 
	private ArrayList<DTOGarmentSalesHistory> gshForSalesOrderLineEmblemsInvoiced;
	
	/**
	 * These three lists have lazy getters but no setters, so they can only be filled by adding to
	 * the list a getter returns, and they cannot be replaced once created.
	 */
	private ArrayList<UniqueItemMBYO> processedUniqueItemMBYO;
	private ArrayList<NonUniqueItemMBYO> processedNonUniqueItemMBYO;
	private ArrayList<NonGarmentMBYO> processedNonGarmentItemMBYO;
	
	private ArrayList<NotChargedInvoiceLine> notChargedInvoiceLineCollection; 
	/**
	 * Typed as List rather than ArrayList, so the setter accepts any List implementation while the
	 * getter's default is an ArrayList.
	 */
	private List<ContainerRentDetails> containerRentDetailsList;
	
	
	/**
	 * super() only runs Object's constructor, so construction leaves all fields null and allocates
	 * no lists up front.
	 */
	public ProcessedCustomerCollections() {
		super();
	}

	/**
	 * Plain getter: returns the stored reference, null if setDeliveryNotesWihoutLines was never
	 * called.
	 */
	public ArrayList<PackingNote> getDeliveryNotesWihoutLines() {
		return deliveryNotesWihoutLines;
	}

	public void setDeliveryNotesWihoutLines(
			ArrayList<PackingNote> deliveryNotesWihoutLines) {
		this.deliveryNotesWihoutLines = deliveryNotesWihoutLines;
	}

	/**
	 * Lazy getter: the first call stores a new empty list and later calls return that same
	 * instance, so for a new holder getOnSiteInventoryAdjustment().add(a) followed by
	 * getOnSiteInventoryAdjustment().size() gives 1.
	 */
	public ArrayList<OnSiteInventoryAdjustment> getOnSiteInventoryAdjustment() {
		if (this.onSiteInventoryAdjustment == null)
			this.onSiteInventoryAdjustment = new ArrayList<OnSiteInventoryAdjustment>();
		return onSiteInventoryAdjustment;
	}

	/**
	 * Stores the reference as given; passing null makes the next getter call create a fresh empty
	 * list, dropping the old contents from this holder.
	 */
	public void setOnSiteInventoryAdjustment(
			ArrayList<OnSiteInventoryAdjustment> onSiteInventoryAdjustment) {
		this.onSiteInventoryAdjustment = onSiteInventoryAdjustment;
	}

	/**
	 * Returns null until set, unlike getRestockingLines and getRemainingValueLines, which hold the
	 * same element type but never return null.
	 */
	public ArrayList<OutOfCirculationHistory> getOutOfCircLines() {
		return outOfCircLines;
	}

	public void setOutOfCircLines(ArrayList<OutOfCirculationHistory> outOfCircLines) {
		this.outOfCircLines = outOfCircLines;
	}

	/**
	 * No lazy default, so callers must handle null when no finance charges were set.
	 */
	public ArrayList<FinanceCharge> getFinanceCharges() {
		return financeCharges;
	}

	public void setFinanceCharges(ArrayList<FinanceCharge> financeCharges) {
		this.financeCharges = financeCharges;
	}
	
	

	/**
	 * Raw list: the compiler cannot tell callers what the elements are, so each read needs a cast
	 * that fails at run time if the element is of another type.
	 */
	public ArrayList getSqStockChargeLines() {
		return sqStockChargeLines;
	}

	public void setSqStockChargeLines(ArrayList sqStockChargeLines) {
		this.sqStockChargeLines = sqStockChargeLines;
	}



	/**
	 * Returns the stored list of Long values as is; null until setTransferDeliveryNotes runs.
	 */
	public ArrayList<Long> getTransferDeliveryNotes() {
		return transferDeliveryNotes;
	}

	public void setTransferDeliveryNotes(ArrayList<Long> transferDeliveryNotes) {
		this.transferDeliveryNotes = transferDeliveryNotes;
	}

	/**
	 * Loss credits and loss-for-pool records are separate UniqueItemLoss lists; neither getter
	 * creates a default.
	 */
	public ArrayList<UniqueItemLoss> getUiLossCredit() {
		return uiLossCredit;
	}

	public void setUiLossCredit(ArrayList<UniqueItemLoss> uiLossCredit) {
		this.uiLossCredit = uiLossCredit;
	}

	public ArrayList<UniqueItemLoss> getUiLossForPool() {
		return uiLossForPool;
	}

	public void setUiLossForPool(ArrayList<UniqueItemLoss> uiLossForPool) {
		this.uiLossForPool = uiLossForPool;
	}

	/**
	 * Plain getter of PrintQueue entries; distinct from getProcessedLabelResidential, which holds
	 * PrintQueueResidentialItem records and is lazy.
	 */
	public ArrayList<PrintQueue> getPrintLabelLines() {
		return printLabelLines;
	}

	public void setPrintLabelLines(ArrayList<PrintQueue> printLabelLines) {
		this.printLabelLines = printLabelLines;
	}

	/**
	 * Lazy getter with no matching setter, so this list is filled only through the returned
	 * reference and, once created, stays the same instance for the holder's lifetime.
	 */
	public ArrayList<CustomerDownPaymentInvLine> getAllCdpInvLines() {
		if (this.allCdpInvLines == null)
			this.allCdpInvLines = new ArrayList<CustomerDownPaymentInvLine>();
		return allCdpInvLines;
	}
	
	/**
	 * Returns the stored list or null; there is no default.
	 */
	public ArrayList<CustomerActivities> getCustActivitiesGroups() {
		return custActivitiesGroups;
	}

	public void setCustActivitiesGroups(
			ArrayList<CustomerActivities> custActivitiesGroups) {
		this.custActivitiesGroups = custActivitiesGroups;
	}

	/**
	 * Plain getter: null until setDeliveryNotesIDs is called.
	 */
	public ArrayList<Long> getDeliveryNotesIDs() {
		return deliveryNotesIDs;
	}

	public void setDeliveryNotesIDs(ArrayList<Long> deliveryNotesIDs) {
		this.deliveryNotesIDs = deliveryNotesIDs;
	}

	/**
	 * Returns the reference last set; the list is shared with whoever passed it in, so changes
	 * made by either side are seen by both.
	 */
	public ArrayList<PackingNote> getDeliveryNotesCopy() {
		return deliveryNotesCopy;
	}

	public void setDeliveryNotesCopy(ArrayList<PackingNote> deliveryNotesCopy) {
		this.deliveryNotesCopy = deliveryNotesCopy;
	}
	
	/**
	 * The two DTOGarmentSalesHistory lists are stored and returned as given, with no default, and
	 * are independent of the GarmentSalesHistory list behind getSalesHistoryLines.
	 */
	public ArrayList<DTOGarmentSalesHistory> getGshForSalesOrderLinesInvoiced() {
		return gshForSalesOrderLinesInvoiced;
	}

	public void setGshForSalesOrderLinesInvoiced(
			ArrayList<DTOGarmentSalesHistory> gshForSalesOrderLinesInvoiced) {
		this.gshForSalesOrderLinesInvoiced = gshForSalesOrderLinesInvoiced;
	}

	public ArrayList<DTOGarmentSalesHistory> getGshForSalesOrderLineEmblemsInvoiced() {
		return gshForSalesOrderLineEmblemsInvoiced;
	}

	public void setGshForSalesOrderLineEmblemsInvoiced(
			ArrayList<DTOGarmentSalesHistory> gshForSalesOrderLineEmblemsInvoiced) {
		this.gshForSalesOrderLineEmblemsInvoiced = gshForSalesOrderLineEmblemsInvoiced;
	}

	/**
	 * A null field is replaced by a new empty list, which is kept and returned on later calls.
	 */
	public ArrayList<WeighingTicket> getProcessedCleanTickets() {
		if (this.processedCleanTickets == null) {
			this.processedCleanTickets = new ArrayList<WeighingTicket>();
		}
		return processedCleanTickets;
	}

	public void setProcessedCleanTickets(
			ArrayList<WeighingTicket> processedCleanTickets) {
		this.processedCleanTickets = processedCleanTickets;
	}
	
	/**
	 * This setter sits apart from its getter, getProcessedDeliveryNotes, which is lazy, so setting
	 * null here only means the next read gets a new empty list.
	 */
	public void setProcessedDeliveryNotes(
			ArrayList<PackingNote> processedDeliveryNotes) {
		this.processedDeliveryNotes = processedDeliveryNotes;
	}

	public ArrayList<WeighingTicket> getProcessedSoilTickets() {
		if (this.processedSoilTickets == null) {
			this.processedSoilTickets = new ArrayList<WeighingTicket>();
		}
		return processedSoilTickets;
	}

	public void setProcessedSoilTickets(
			ArrayList<WeighingTicket> processedSoilTickets) {
		this.processedSoilTickets = processedSoilTickets;
	}

	/**
	 * Creates the sales history list on first access, so appending via the result never hits a
	 * null.
	 */
	public ArrayList<GarmentSalesHistory> getSalesHistoryLines() {
		if (this.salesHistoryLines == null) {
			this.salesHistoryLines = new ArrayList<GarmentSalesHistory>();
		}
		return salesHistoryLines;
	}

	public void setSalesHistoryLines(
			ArrayList<GarmentSalesHistory> salesHistoryLines) {
		this.salesHistoryLines = salesHistoryLines;
	}

	/**
	 * Lazily created; the setter may swap in a caller's list, after which additions through this
	 * getter go into that list.
	 */
	public ArrayList<MiscellaneousCharge> getMiscLines() {
		if (this.miscLines == null) {
			this.miscLines = new ArrayList<MiscellaneousCharge>();
		}
		return miscLines;
	}

	public void setMiscLines(ArrayList<MiscellaneousCharge> miscLines) {
		this.miscLines = miscLines;
	}

	public ArrayList<IssueHistory> getIssueHistories() {
		if (this.issueHistories == null) {
			this.issueHistories = new ArrayList<IssueHistory>();
		}
		return issueHistories;
	}

	public void setIssueHistories(ArrayList<IssueHistory> issueHistories) {
		this.issueHistories = issueHistories;
	}
	
	public ArrayList<IssueHistory> getIssueHistoriesForSpecialSizeCharge() {
		if (this.issueHistoriesForSpecialSizeCharge == null) {
			this.issueHistoriesForSpecialSizeCharge = new ArrayList<IssueHistory>();
		}
		return issueHistoriesForSpecialSizeCharge;
	}

	public void setIssueHistoriesForSpecialSizeCharge(
			ArrayList<IssueHistory> issueHistoriesForSpecialSizeCharge) {
		this.issueHistoriesForSpecialSizeCharge = issueHistoriesForSpecialSizeCharge;
	}

	public ArrayList<EmblemHistory> getEmblemHistories() {
		if (this.emblemHistories == null) {
			this.emblemHistories = new ArrayList<EmblemHistory>();
		}
		return emblemHistories;
	}

	public void setEmblemHistories(ArrayList<EmblemHistory> emblemHistories) {
		this.emblemHistories = emblemHistories;
	}

	/**
	 * Created on first call; a record added here is not added to outOfCircLines or to the
	 * remaining-value list.
	 */
	public ArrayList<OutOfCirculationHistory> getRestockingLines() {
		if (this.restockingLines == null) {
			this.restockingLines = new ArrayList<OutOfCirculationHistory>();
		}
		return restockingLines;
	}

	public void setRestockingLines(ArrayList<OutOfCirculationHistory> restockingLines) {
		this.restockingLines = restockingLines;
	}

	public ArrayList<OutOfCirculationHistory> getRemainingValueLines() {
		if (this.remainingValueLines == null) {
			this.remainingValueLines = new ArrayList<OutOfCirculationHistory>();
		}
		return remainingValueLines;
	}

	public void setRemainingValueLines(
			ArrayList<OutOfCirculationHistory> remainingValueLines) {
		this.remainingValueLines = remainingValueLines;
	}

	/**
	 * Lazy getter for the SQLease list; an empty result cannot tell a caller whether the list was
	 * ever set or added to.
	 */
	public ArrayList<SQLease> getSqLeaseItemsLines() {
		if (this.sqLeaseItemsLines == null) {
			this.sqLeaseItemsLines = new ArrayList<SQLease>();
		}
		return sqLeaseItemsLines;
	}

	public void setSqLeaseItemsLines(ArrayList<SQLease> sqLeaseItemsLines) {
		this.sqLeaseItemsLines = sqLeaseItemsLines;
	}

	public ArrayList<RepairHistory> getRepairLines() {
		if (this.repairLines == null) {
			this.repairLines = new ArrayList<RepairHistory>();
		}
		return repairLines;
	}

	public void setRepairLines(ArrayList<RepairHistory> repairLines) {
		this.repairLines = repairLines;
	}

	/**
	 * Lazy getter for WorkOrder records; the list is created on the first call, even if the caller
	 * only reads it.
	 */
	public ArrayList<WorkOrder> getSalesAndCreditNotesInvoiced() {
		if (this.salesAndCreditNotesInvoiced == null) {
			this.salesAndCreditNotesInvoiced = new ArrayList<WorkOrder>();
		}
		return salesAndCreditNotesInvoiced;
	}

	public void setSalesAndCreditNotesInvoiced(
			ArrayList<WorkOrder> salesAndCreditNotesInvoiced) {
		this.salesAndCreditNotesInvoiced = salesAndCreditNotesInvoiced;
	}

	public ArrayList<WearerInventoryCredit> getProcessedWICredits() {
		if (this.processedWICredits == null) {
			this.processedWICredits = new ArrayList<WearerInventoryCredit>();
		}
		return processedWICredits;
	}
	
	public void setProcessedWICredits(ArrayList<WearerInventoryCredit> processedWICredits) {
		this.processedWICredits = processedWICredits;
	}
	
	/**
	 * Lazy getter; its setter appears further down, and a null passed there is replaced on the
	 * next call here.
	 */
	public ArrayList<WearerInventory> getProcessedLossWearerInventoriesR() {
		if (processedLossWearerInventoriesR == null) {
			processedLossWearerInventoriesR = new ArrayList<WearerInventory>();
		}
		return processedLossWearerInventoriesR;
	}

	public ArrayList<ClientDeliveryNoteLine> getProcessedCDNLines() {
		if (processedCDNLines == null) {
			processedCDNLines = new ArrayList<ClientDeliveryNoteLine>();
		}
		return processedCDNLines;
	}

	public void setProcessedCDNLines(
			ArrayList<ClientDeliveryNoteLine> processedCDNLines) {
		this.processedCDNLines = processedCDNLines;
	}

	public void setProcessedLossWearerInventoriesR(
			ArrayList<WearerInventory> processedLossWearerInventoriesR) {
		this.processedLossWearerInventoriesR = processedLossWearerInventoriesR;
	}

	public ArrayList<WearerInventory> getProcessedLossDecreaseWearerInventories() {
		if (processedLossDecreaseWearerInventories == null) {
			processedLossDecreaseWearerInventories = new ArrayList<WearerInventory>();
		}
		return processedLossDecreaseWearerInventories;
	}

	public void setProcessedLossDecreaseWearerInventories(
			ArrayList<WearerInventory> processedLossDecreaseWearerInventories) {
		this.processedLossDecreaseWearerInventories = processedLossDecreaseWearerInventories;
	}

	public ArrayList<WearerInventory> getProcessedLossWearerInventories() { 
		if (processedLossWearerInventories == null) {
			processedLossWearerInventories = new ArrayList<WearerInventory>();
		}
		return processedLossWearerInventories;
	}

	public void setProcessedLossWearerInventories(
			ArrayList<WearerInventory> processedLossWearerInventories) {
		this.processedLossWearerInventories = processedLossWearerInventories;
	}

	/**
	 * The null check reads the field without this and the assignment uses this, but both name the
	 * same field, so behaviour matches the other lazy getters.
	 */
	public ArrayList<WearerInventory> getProcessedWearerInventories() {
		if (processedWearerInventories == null) {
			this.processedWearerInventories = new ArrayList<WearerInventory>();
		}
		return processedWearerInventories;
	}

	public void setProcessedWearerInventories(
			ArrayList<WearerInventory> processedWearerInventories) {
		this.processedWearerInventories = processedWearerInventories;
	}

	public ArrayList<WearerInventory> getProcessedWearerInventoriesForDeliveredQty() {
		if (processedWearerInventoriesForDeliveredQty == null) {
			processedWearerInventoriesForDeliveredQty = new ArrayList<WearerInventory>();
		}
		return processedWearerInventoriesForDeliveredQty;
	}

	public void setProcessedWearerInventoriesForDeliveredQty(
			ArrayList<WearerInventory> processedWearerInventoriesForDeliveredQty) {
		this.processedWearerInventoriesForDeliveredQty = processedWearerInventoriesForDeliveredQty;
	}

	/**
	 * Lazy getter whose setter sits higher up; callers that only read still cause an empty list to
	 * be created and kept.
	 */
	public ArrayList<PackingNote> getProcessedDeliveryNotes() {
		if (processedDeliveryNotes == null) {
			processedDeliveryNotes = new ArrayList<PackingNote>();
		}
		return processedDeliveryNotes;
	}

	/**
	 * Batches have no default: returns null until setBatches runs.
	 */
	public ArrayList<Batch> getBatches() {
		return batches;
	}

	public void setBatches(ArrayList<Batch> batches) {
		this.batches = batches;
	}
	
	public ArrayList<PrintQueueResidentialItem> getProcessedLabelResidential() {
		if (processedLabelResidential == null) {
			processedLabelResidential = new ArrayList<PrintQueueResidentialItem>();
		}
		return processedLabelResidential;
	}

	public void setProcessedLabelResidential(
			ArrayList<PrintQueueResidentialItem> processedLabelResidential) {
		this.processedLabelResidential = processedLabelResidential;
	}

	
	public ArrayList<ClientDeliveryNote> getProcessedCDN() {
		if (processedCDN == null) {
			processedCDN = new ArrayList<ClientDeliveryNote>();
		}
		return processedCDN;
	}

	public void setProcessedCDN(
			ArrayList<ClientDeliveryNote> processedCDN) {
		this.processedCDN = processedCDN;
	}
	
	public ArrayList<ClientDeliveryNoteSpecCharge> getProcessedCDNSPCharges() {
		if (processedCDNSPCharges == null) {
			processedCDNSPCharges = new ArrayList<ClientDeliveryNoteSpecCharge>();
		}
		return processedCDNSPCharges;
	}

	public void setProcessedCDNSPCharges(
			ArrayList<ClientDeliveryNoteSpecCharge> processedCDNSPCharges) {
		this.processedCDNSPCharges = processedCDNSPCharges;
	}
	
	/**
	 * Returns the map through a raw HashMap type, so entries read out are Object and need casts;
	 * null if never set.
	 */
	public HashMap getAllProcessingBUPerActivity() {
		return allProcessingBUPerActivity;
	}

	/**
	 * Accepts a map of any key and value types and stores that reference, not a copy.
	 */
	public void setAllProcessingBUPerActivity(
			HashMap<?, ?> allProcessingBUPerActivity) {
		this.allProcessingBUPerActivity = allProcessingBUPerActivity;
	}
	
	public ArrayList<OveruseHistory> getProcessedOveruseHistory() {
		if (processedOveruseHistory == null) {
			processedOveruseHistory = new ArrayList<OveruseHistory>();
		}
		return processedOveruseHistory;
	}

	public void setProcessedOveruseHistory(
			ArrayList<OveruseHistory> processedOveruseHistory) {
		this.processedOveruseHistory = processedOveruseHistory;
	}
	
	/**
	 * The first call after construction creates the list; without a setter, it can only be emptied
	 * by removing elements from the returned list.
	 */
	public ArrayList<UniqueItemMBYO> getProcessedUniqueItemMBYO() {
		if (processedUniqueItemMBYO == null) {
			processedUniqueItemMBYO = new ArrayList<UniqueItemMBYO>();
		}
		return processedUniqueItemMBYO;
	}

	public ArrayList<NonUniqueItemMBYO> getProcessedNonUniqueItemMBYO() {
		if (processedNonUniqueItemMBYO == null) {
			processedNonUniqueItemMBYO = new ArrayList<NonUniqueItemMBYO>();
		}
		return processedNonUniqueItemMBYO;
	}

	public ArrayList<NonGarmentMBYO> getProcessedNonGarmentItemMBYO() {
		if (processedNonGarmentItemMBYO == null) {
			processedNonGarmentItemMBYO = new ArrayList<NonGarmentMBYO>();
		}
		return processedNonGarmentItemMBYO;
	}
	
	/**
	 * Lazy getter, separate from getProcessedLossWearerInventories even though both hold
	 * WearerInventory records.
	 */
	public ArrayList<WearerInventory> getProcessedLossWearerInventoriesBasedOnMax() {
		if (processedLossWearerInventoriesBasedOnMax == null) {
			processedLossWearerInventoriesBasedOnMax = new ArrayList<WearerInventory>();
		}
		return processedLossWearerInventoriesBasedOnMax;
	}

	public void setProcessedLossWearerInventoriesBasedOnMax(
			ArrayList<WearerInventory> processedLossWearerInventoriesBasedOnMax) {
		this.processedLossWearerInventoriesBasedOnMax = processedLossWearerInventoriesBasedOnMax;
	}
	
	public ArrayList<IssueHistory> getIssueHistoriesForExchangeCharge() {
		if (this.issueHistoriesForExchangeCharge == null) {
			this.issueHistoriesForExchangeCharge = new ArrayList<IssueHistory>();
		}
		return issueHistoriesForExchangeCharge;
	}

	public void setIssueHistoriesForExchangeCharge(
			ArrayList<IssueHistory> issueHistoriesForExchangeCharge) {
		this.issueHistoriesForExchangeCharge = issueHistoriesForExchangeCharge;
	}

	/**
	 * Without braces the if covers only the assignment, so the return always runs and yields the
	 * existing or newly made list.
	 */
	public ArrayList<NotChargedInvoiceLine> getNotChargedInvoiceLineCollection() {
		if(notChargedInvoiceLineCollection == null)
			notChargedInvoiceLineCollection = new ArrayList<NotChargedInvoiceLine>();
		return notChargedInvoiceLineCollection;
	}
 
	public void setNotChargedInvoiceLineCollection(ArrayList<NotChargedInvoiceLine> notChargedInvoiceLineCollection) {
		this.notChargedInvoiceLineCollection = notChargedInvoiceLineCollection;
	}
 
	/**
	 * The reversed null == check behaves the same as the other lazy getters: the field is filled
	 * with a new ArrayList once and then reused.
	 */
	public List<ContainerRentDetails> getContainerRentDetailsList() {
		if (null == containerRentDetailsList) {
			containerRentDetailsList = new ArrayList<ContainerRentDetails>();
		}
		return containerRentDetailsList;
	}
 
	/**
	 * Stores any List implementation; a later getter call returns it as stored, or a new ArrayList
	 * if null was passed.
	 */
	public void setContainerRentDetailsList(List<ContainerRentDetails> containerRentDetailsList) {
		this.containerRentDetailsList = containerRentDetailsList;
	}
	
}
