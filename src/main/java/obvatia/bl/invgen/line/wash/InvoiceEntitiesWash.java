/*
 * Holds the working state of one wash invoice generation run: lazily loaded price lists, price
 * lists keyed by week-end date, and groups of maps and lists that collect cost center report
 * lines, invoice lines and activities for each line kind. The getters hand out the live
 * collections, so this object and its callers share and mutate the same maps and lists. Most
 * groups have an initialize method that allocates fresh containers and a reset method that empties
 * the current ones in place, and their getters return null until the initialize method has run.
 * initializeSalesWashPriceDates builds the list of price determination dates and fills the WASH
 * and SALES price-list-per-date maps through InvoiceLineWashUtilityBean, either with per-date
 * lookups or with the cached end-date lists, depending on the price determination method and
 * invoice frequency.
 */
package obvatia.bl.invgen.line.wash;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.ObjectKeyValueForSDL;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.OveruseHistory;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSServerUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class InvoiceEntitiesWash {

	// for INVGENR
	private ArrayList washPriceList;
	/**
	 * These caches, like washPriceList above, stay null until their getter first loads them, and
	 * each getter loads only while its field is still null.
	 */
	private ArrayList washDiscountPriceList;
	private ArrayList salesPriceList;
	private ArrayList rentPriceList;
	private ArrayList rentDiscountPriceList;

	// for PLPC
	private HashMap<Date, ArrayList<?>> allActiveWASHPricesPerDate;
	/**
	 * initializeSalesWashPriceDates fills the two ...PriceListsPerDate maps, while the two
	 * ...PricesPerDate maps are only created here, empty, by resetInvoiceEntitiesWASHFor_PLPC and
	 * resetInvoiceEntitiesSALESFor_PLPC.
	 */
	private HashMap<Date, ArrayList<?>> allActiveSALESPricesPerDate;
	private HashMap<Date, ArrayList<?>> allActiveWASHPriceListsPerDate;
	private HashMap<Date, ArrayList<?>> allActiveSALESPriceListsPerDate;
	/**
	 * Built by initializeSalesWashPriceDates; its entries become the keys of the two
	 * ...PriceListsPerDate maps.
	 */
	private ArrayList salesWashPriceDates;

	// for WASH-LOG

	/**
	 * WASH : Data structure that holds the cost center lines that have to be
	 * reported with respect to prices and sizes the costCenterReportLines.
	 * Key: ObjectKeyValueForSDL Value: Hashmap (key=invoicePrice,
	 * value=(key=costCenter, value=Hashmap(key=size,
	 * value=costCenterReportLine))
	 */
	private HashMap costCenterReportLinesPerPricePerSize;

	/**
	 * WASH : Data structure that holds the cost center lines overuse
	 */
	private HashMap costCenterReportLinesOveruse;
	
	// Manage costcenter and the invoice lines per price per size (PERPRICE &
	// SIZE)
	private HashMap costCenterInvoiceLinesPerPricePerSize;
	/**
	 * Each line kind (overuse, COG, heavy soil, sold, free clean charge, per price and size) uses
	 * a report-line map, an invoice-line map and an activity map, which one initialize method
	 * creates together and one reset method empties together.
	 */
	private HashMap costCenterInvoiceLinesOveruse;
	private HashMap costCenterReportLinesCOGPerPrice;
	private HashMap costCenterInvoiceLinesCOGPerPrice;
	private HashMap costCenterReportLinesHeavySoilPerPrice;
	private HashMap costCenterInvoiceLinesHeavySoilPerPrice;

	// SOLD
	private HashMap costCenterReportLinesSoldPerPrice;
	private HashMap costCenterInvoiceLinesSoldPerPrice;

	// FREE_CLEAN_CHARGE
	private HashMap costCenterReportLinesFreeCleanChange;
	private HashMap costCenterInvoiceLinesFreeCleanChange;

	private HashMap costCenterReportLinesPerPrice2;
	private HashMap costCenterInvoiceLinesPerPrice2;

	// main reports and lines(only for PERPRICE & SIZE)(can be used also on SDL
	// calculation)

	private HashMap invoicelineActivitiesPerProcBU_COGPerPrice;
	private HashMap invoicelineActivitiesPerProcBU_HeavySoilPerPrice;

	// SOLD
	private HashMap invoicelineActivitiesPerProcBU_SoldPerPrice;

	/**
	 * The only activity map with a typed key: each ObjectKeyValueForSDL maps to a raw HashMap
	 * whose inner layout this class does not fix.
	 */
	private HashMap<ObjectKeyValueForSDL, HashMap> invoicelineActivitiesPerProcBU_PerPricePerSize;
	private HashMap invoicelineActivitiesPerProcBU_FreeCleanChange;
	private HashMap invoicelineActivitiesPerProcBUOveruse;

	/**
	 * Both lists start null and are created empty by initializecProcessedCDNLines and
	 * initializeArrayKeyValueForSDL; only getters expose them, so callers add entries through the
	 * returned list.
	 */
	private ArrayList cProcessedCDNLines;
	private ArrayList arrayKeyValueForSDL;

	private ArrayList<CostCenter> distinctCostCenters;

	// On-site inventory
	// true when we have to produce invoice lines based on soil
	private boolean invoiceLineBasedOnSoil;
	private ArrayList<OnSiteInventoryAdjustment> onSiteInventoryForUpdate;
	// true when an invoice line has been created
	private boolean invoiceLineCreated;

	private boolean createWashCOGLine;
	private boolean checkFreeOfCharge;
	private ArrayList<PackingNote> deliveryNotes;

	private ArrayList cdnLines;
	private ArrayList custActivities;

	// Weekly on-site inventory allocation
	private boolean checkDeliveryDate;
	private boolean createWashNoDelivery;
	private long processBU_ID;

	private boolean createWashLOGLine;
	private int qtySoiled;
	private int deliveredQty;
	/**
	 * Stored by reference from setAllOveruseHistory; this class never creates or clears it.
	 */
	private HashMap<Long,OveruseHistory> allOveruseHistory;

	/**
	 * @return Returns the processBU_ID.
	 */
	public long getProcessBU_ID() {
		return processBU_ID;
	}

	/**
	 * @param processBUID
	 *            The processBU_ID to set.
	 */
	public void setProcessBU_ID(long processBUID) {
		processBU_ID = processBUID;
	}

	/**
	 * @return Returns the createWashNoDelivery.
	 */
	public boolean isCreateWashNoDelivery() {
		return createWashNoDelivery;
	}

	/**
	 * @param createWashNoDelivery
	 *            The createWashNoDelivery to set.
	 */
	public void setCreateWashNoDelivery(boolean createWashNoDelivery) {
		this.createWashNoDelivery = createWashNoDelivery;
	}

	/**
	 * @return Returns the checkDeliveryDate.
	 */
	public boolean isCheckDeliveryDate() {
		return checkDeliveryDate;
	}

	/**
	 * @param checkDeliveryDate
	 *            The checkDeliveryDate to set.
	 */
	public void setCheckDeliveryDate(boolean checkDeliveryDate) {
		this.checkDeliveryDate = checkDeliveryDate;
	}

	/**
	 * @return Returns the custActivities.
	 */
	public ArrayList getCustActivities() {
		return custActivities;
	}

	/**
	 * @param custActivities
	 *            The custActivities to set.
	 */
	public void setCustActivities(ArrayList custActivities) {
		this.custActivities = custActivities;
	}

	/**
	 * @return Returns the cdnLines.
	 */
	public ArrayList getCdnLines() {
		return cdnLines;
	}

	/**
	 * @param cdnLines
	 *            The cdnLines to set.
	 */
	public void setCdnLines(ArrayList cdnLines) {
		this.cdnLines = cdnLines;
	}

	/**
	 * @param deliveryNotes
	 *            The deliveryNotes to set.
	 */
	public void setDeliveryNotes(ArrayList<PackingNote> deliveryNotes) {
		this.deliveryNotes = deliveryNotes;
	}

	/**
	 * @return Returns the checkFreeOfCharge.
	 */
	public boolean isCheckFreeOfCharge() {
		return checkFreeOfCharge;
	}

	/**
	 * @param checkFreeOfCharge
	 *            The checkFreeOfCharge to set.
	 */
	public void setCheckFreeOfCharge(boolean checkFreeOfCharge) {
		this.checkFreeOfCharge = checkFreeOfCharge;
	}

	/**
	 * @return Returns the deliveryNotes.
	 */
	public ArrayList getDeliveryNotes() {
		return deliveryNotes;
	}

	/**
	 * @return Returns the qtySoiled.
	 */
	public int getQtySoiled() {
		return qtySoiled;
	}

	/**
	 * @param qtySoiled
	 *            The qtySoiled to set.
	 */
	public void setQtySoiled(int qtySoiled) {
		this.qtySoiled = qtySoiled;
	}

	/**
	 * @return Returns the deliveredQty.
	 */
	public int getDeliveredQty() {
		return deliveredQty;
	}

	/**
	 * @param deliveredQty
	 *            The deliveredQty to set.
	 */
	public void setDeliveredQty(int deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	/**
	 * @return Returns the createWashLOGLine.
	 */
	public boolean isCreateWashLOGLine() {
		return createWashLOGLine;
	}

	/**
	 * @param createWashLOGLine
	 *            The createWashLOGLine to set.
	 */
	public void setCreateWashLOGLine(boolean createWashLOGLine) {
		this.createWashLOGLine = createWashLOGLine;
	}

	/**
	 * @return Returns the createWashCOGLine.
	 */
	public boolean isCreateWashCOGLine() {
		return createWashCOGLine;
	}

	/**
	 * @param createWashCOGLine
	 *            The createWashCOGLine to set.
	 */
	public void setCreateWashCOGLine(boolean createWashCOGLine) {
		this.createWashCOGLine = createWashCOGLine;
	}

	public void initializeDistinctCostCenters() {
		// Replaces the list rather than clearing it, so a list obtained earlier from
		// getDistinctCostCenters keeps its entries and no longer receives additions made through
		// this object.
		distinctCostCenters = new ArrayList();
	}

	/**
	 * @return Returns the distinctCostCenters.
	 */
	public ArrayList<CostCenter> getDistinctCostCenters() {
		return distinctCostCenters;
	}

	/**
	 * @param distinctCostCenters
	 *            The distinctCostCenters to set.
	 */
	public void setDistinctCostCenters(
			ArrayList<CostCenter> distinctCostCenters) {
		this.distinctCostCenters = distinctCostCenters;
	}

	/**
	 * @return Returns the invoiceLineBasedOnSoil.
	 */
	public boolean isInvoiceLineBasedOnSoil() {
		return invoiceLineBasedOnSoil;
	}

	/**
	 * @param invoiceLineBasedOnSoil
	 *            The invoiceLineBasedOnSoil to set.
	 */
	public void setInvoiceLineBasedOnSoil(boolean invoiceLineBasedOnSoil) {
		this.invoiceLineBasedOnSoil = invoiceLineBasedOnSoil;
	}

	/**
	 * @return Returns the onSiteInventoryForUpdate.
	 */
	public ArrayList<OnSiteInventoryAdjustment> getOnSiteInventoryForUpdate() {
		return onSiteInventoryForUpdate;
	}

	/**
	 * @param onSiteInventoryForUpdate
	 *            The onSiteInventoryForUpdate to set.
	 */
	public void setOnSiteInventoryForUpdate(
			ArrayList<OnSiteInventoryAdjustment> onSiteInventoryForUpdate) {
		this.onSiteInventoryForUpdate = onSiteInventoryForUpdate;
	}

	/**
	 * @return Returns the invoiceLineCreated.
	 */
	public boolean isInvoiceLineCreated() {
		return invoiceLineCreated;
	}

	/**
	 * @param invoiceLineCreated
	 *            The invoiceLineCreated to set.
	 */
	public void setInvoiceLineCreated(boolean invoiceLineCreated) {
		this.invoiceLineCreated = invoiceLineCreated;
	}

	/**
	 * @return the arrayKeyValueForSDL
	 */
	public ArrayList getArrayKeyValueForSDL() {
		return arrayKeyValueForSDL;
	}

	/**
	 * @return Returns the cProcessedCDNLines.
	 */
	public ArrayList getcProcessedCDNLines() {
		return cProcessedCDNLines;
	}

	/**
	 * This and initializeArrayKeyValueForSDL also swap in new empty lists; references taken
	 * earlier from the getters still point at the old lists.
	 */
	public void initializecProcessedCDNLines() {
		cProcessedCDNLines = new ArrayList();
	}

	public void initializeArrayKeyValueForSDL() {
		arrayKeyValueForSDL = new ArrayList();
	}

	/**
	 * These getters return the live maps, not copies, so entries callers add land directly in this
	 * object's state; each returns null until the matching initialize method has run.
	 */
	public HashMap getCostCenterReportLinesPerPricePerSize() {
		return costCenterReportLinesPerPricePerSize;
	}

	public HashMap getCostCenterInvoiceLinesPerPricePerSize() {
		return costCenterInvoiceLinesPerPricePerSize;
	}

	public HashMap getCostCenterReportLinesCOGPerPrice() {
		return costCenterReportLinesCOGPerPrice;
	}

	public HashMap getCostCenterInvoiceLinesCOGPerPrice() {
		return costCenterInvoiceLinesCOGPerPrice;
	}

	public HashMap getCostCenterReportLinesHeavySoilPerPrice() {
		return costCenterReportLinesHeavySoilPerPrice;
	}

	public HashMap getCostCenterInvoiceLinesHeavySoilPerPrice() {
		return costCenterInvoiceLinesHeavySoilPerPrice;
	}

	// SOLD
	public HashMap getCostCenterReportLinesSoldPerPrice() {
		return costCenterReportLinesSoldPerPrice;
	}

	public HashMap getCostCenterInvoiceLinesSoldPerPrice() {
		return costCenterInvoiceLinesSoldPerPrice;
	}

	// FREE_CLEAN_CHARGE
	public HashMap getCostCenterReportLinesFreeCleanChange() {
		return costCenterReportLinesFreeCleanChange;
	}

	// FREE_CLEAN_CHARGE
	public HashMap getCostCenterInvoiceLinesFreeCleanChange() {
		return costCenterInvoiceLinesFreeCleanChange;
	}

	public HashMap getInvoicelineActivitiesPerProcBU_COGPerPrice() {
		return invoicelineActivitiesPerProcBU_COGPerPrice;
	}

	public HashMap getInvoicelineActivitiesPerProcBU_HeavySoilPerPrice() {
		return invoicelineActivitiesPerProcBU_HeavySoilPerPrice;
	}

	// SOLD
	public HashMap getInvoicelineActivitiesPerProcBU_SoldPerPrice() {
		return invoicelineActivitiesPerProcBU_SoldPerPrice;
	}

	public HashMap<ObjectKeyValueForSDL, HashMap> getInvoicelineActivitiesPerProcBU_PerPricePerSize() {
		return invoicelineActivitiesPerProcBU_PerPricePerSize;
	}

	// FREE_CLEAN_CHARGE
	public HashMap getInvoicelineActivitiesPerProcBU_FreeCleanChange() {
		return invoicelineActivitiesPerProcBU_FreeCleanChange;
	}

	public HashMap getInvoicelineActivitiesPerProcBUOveruse() {
		return invoicelineActivitiesPerProcBUOveruse;
	}

	public HashMap getCostCenterReportLinesPerPrice2() {
		return costCenterReportLinesPerPrice2;
	}

	public HashMap getCostCenterInvoiceLinesPerPrice2() {
		return costCenterInvoiceLinesPerPrice2;
	}

	public HashMap getAllActiveWASHPriceListsPerDate() {
		return allActiveWASHPriceListsPerDate;
	}

	public HashMap getAllActiveSALESPriceListsPerDate() {
		return allActiveSALESPriceListsPerDate;
	}

	/**
	 * Initialize methods allocate new maps and leave any map a caller already holds untouched,
	 * whereas the reset methods below empty the current maps in place, which empties them for
	 * every holder.
	 */
	public void initializePerPricePerSizeHashMaps() {
		costCenterReportLinesPerPricePerSize = new HashMap();
		costCenterInvoiceLinesPerPricePerSize = new HashMap();
		invoicelineActivitiesPerProcBU_PerPricePerSize = new HashMap();
	}

	public void initializeHeavySoilHashMaps() {
		costCenterReportLinesHeavySoilPerPrice = new HashMap();
		costCenterInvoiceLinesHeavySoilPerPrice = new HashMap();
		invoicelineActivitiesPerProcBU_HeavySoilPerPrice = new HashMap();
	}

	public void initializeFreeCleanChangeHashMaps() {
		costCenterReportLinesFreeCleanChange = new HashMap();
		costCenterInvoiceLinesFreeCleanChange = new HashMap();
		invoicelineActivitiesPerProcBU_FreeCleanChange = new HashMap();
	}

	public void initializeOnSiteInventoryForUpdate() {
		onSiteInventoryForUpdate = new ArrayList();
	}

	public void initializeCOGHashMaps() {
		costCenterReportLinesCOGPerPrice = new HashMap();
		costCenterInvoiceLinesCOGPerPrice = new HashMap();
		invoicelineActivitiesPerProcBU_COGPerPrice = new HashMap();
	}

	public void initializeSoldHashMaps() {
		costCenterReportLinesSoldPerPrice = new HashMap();
		costCenterInvoiceLinesSoldPerPrice = new HashMap();
		invoicelineActivitiesPerProcBU_SoldPerPrice = new HashMap();
	}

	// for PLPC
	public void resetAllPriceListFor_PLPC() {

		// reset all prices
		if (allActiveWASHPriceListsPerDate != null)
			allActiveWASHPriceListsPerDate.clear();
		// The map is cleared before the field is dropped so that a caller still holding it from a
		// getter sees it empty; afterwards the ...PriceListsPerDate maps and the date list stay
		// null until initializeSalesWashPriceDates runs, and the ...PricesPerDate maps stay null
		// until their reset...For_PLPC methods run.
		allActiveWASHPriceListsPerDate = null;

		if (allActiveSALESPriceListsPerDate != null) {
			allActiveSALESPriceListsPerDate.clear();
		}
		allActiveSALESPriceListsPerDate = null;

		if (allActiveWASHPricesPerDate != null) {
			allActiveWASHPricesPerDate.clear();
		}
		allActiveWASHPricesPerDate = null;
		if (allActiveSALESPricesPerDate != null) {
			allActiveSALESPricesPerDate.clear();
		}
		allActiveSALESPricesPerDate = null;

		salesWashPriceDates = null;
	}

	public void resetInvoiceEntitiesWASHFor_PLPC() {

		if (allActiveWASHPricesPerDate != null) {
			allActiveWASHPricesPerDate.clear();
			allActiveWASHPricesPerDate = null;
		}
		// Whatever was held before, the field ends as a new empty map, and the previous map, if
		// any, was emptied first so earlier holders find no leftover prices.
		allActiveWASHPricesPerDate = new HashMap();

	}

	public void resetInvoiceEntitiesSALESFor_PLPC() {

		if (allActiveSALESPricesPerDate != null) {
			allActiveSALESPricesPerDate.clear();
			allActiveSALESPricesPerDate = null;
		}
		// Same pattern as the WASH reset above, applied to the SALES prices.
		allActiveSALESPricesPerDate = new HashMap();

	}

	public HashMap getAllActiveWASHPricesPerDate() {
		return allActiveWASHPricesPerDate;
	}

	public HashMap getAllActiveSALESPricesPerDate() {
		return allActiveSALESPricesPerDate;
	}

	public void resetCostCenterHeavySoil() {
		// Each reset skips fields that were never initialized, so calling it early does nothing;
		// it keeps the map objects and only removes their entries.
		if (costCenterReportLinesHeavySoilPerPrice != null) {
			costCenterReportLinesHeavySoilPerPrice.clear();
		}
		if (costCenterInvoiceLinesHeavySoilPerPrice != null) {
			costCenterInvoiceLinesHeavySoilPerPrice.clear();
		}
		if (invoicelineActivitiesPerProcBU_HeavySoilPerPrice != null) {
			invoicelineActivitiesPerProcBU_HeavySoilPerPrice.clear();
		}

	}

	// SOLD
	public void resetCostCenterSold() {
		if (costCenterReportLinesSoldPerPrice != null) {
			costCenterReportLinesSoldPerPrice.clear();
		}
		if (costCenterInvoiceLinesSoldPerPrice != null) {
			costCenterInvoiceLinesSoldPerPrice.clear();
		}
		if (invoicelineActivitiesPerProcBU_SoldPerPrice != null) {
			invoicelineActivitiesPerProcBU_SoldPerPrice.clear();
		}

	}

	// FREE_CLEAN_CHARGE
	public void resetCostCenterFreeCleanCharge() {
		if (costCenterReportLinesFreeCleanChange != null) {
			costCenterReportLinesFreeCleanChange.clear();
		}
		if (costCenterInvoiceLinesFreeCleanChange != null) {
			costCenterInvoiceLinesFreeCleanChange.clear();
		}
		if (invoicelineActivitiesPerProcBU_FreeCleanChange != null) {
			invoicelineActivitiesPerProcBU_FreeCleanChange.clear();
		}

	}

	public void resetCostCenterCOG() {
		if (costCenterReportLinesCOGPerPrice != null) {
			costCenterReportLinesCOGPerPrice.clear();
		}
		if (costCenterInvoiceLinesCOGPerPrice != null) {
			costCenterInvoiceLinesCOGPerPrice.clear();
		}
		if (invoicelineActivitiesPerProcBU_COGPerPrice != null) {
			invoicelineActivitiesPerProcBU_COGPerPrice.clear();
		}

	}

	public void resetOnSiteInventoryForUpdate() {
		// Clears in place, so a list handed to setOnSiteInventoryForUpdate is emptied for its
		// owner too.
		if (onSiteInventoryForUpdate != null) {
			onSiteInventoryForUpdate.clear();
		}
	}

	public void resetCostCenterLOG() {
		// Empties the per-price-per-size group, the same three maps that
		// initializePerPricePerSizeHashMaps creates.
		if (costCenterReportLinesPerPricePerSize != null) {
			costCenterReportLinesPerPricePerSize.clear();
		}
		if (costCenterInvoiceLinesPerPricePerSize != null) {
			costCenterInvoiceLinesPerPricePerSize.clear();
		}
		if (invoicelineActivitiesPerProcBU_PerPricePerSize != null) {
			invoicelineActivitiesPerProcBU_PerPricePerSize.clear();
		}
	}

	/**
	 * Loads once: only a null field triggers the lookup with code 1, the invoice end date and
	 * true, so later calls return the cached list whatever header they pass, while a null result
	 * leaves the field null and the next call queries again.
	 */
	public ArrayList getWashPriceList(InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
		if (washPriceList == null) {
			InvoiceLineWashUtilityBean utilityBean = Main
					.getBean(InvoiceLineWashUtilityBean.class);
			washPriceList = utilityBean.getAllActivePriceLists(invoiceHeader,
					1, invoiceHeader.getEndDate(), true);
		}

		return washPriceList;
	}

	/**
	 * Same lookup as getWashPriceList except for false as the last argument, cached in its own
	 * field.
	 */
	public ArrayList getWashDiscountPriceList(InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
		if (washDiscountPriceList == null) {
			InvoiceLineWashUtilityBean utilityBean = Main
					.getBean(InvoiceLineWashUtilityBean.class);
			washDiscountPriceList = utilityBean.getAllActivePriceLists(
					invoiceHeader, 1,
					invoiceHeader.getEndDate(), false);
		}

		return washDiscountPriceList;
	}

	/**
	 * Code 4 here matches the code initializeSalesWashPriceDates uses when it fills the SALES
	 * per-date map.
	 */
	public ArrayList getSalesPriceList(InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
		if (salesPriceList == null) {
			InvoiceLineWashUtilityBean utilityBean = Main
					.getBean(InvoiceLineWashUtilityBean.class);
			salesPriceList = utilityBean.getAllActivePriceLists(invoiceHeader,
					4, invoiceHeader.getEndDate(), true);
		}

		return salesPriceList;
	}

	/**
	 * Code 2 is used only by the two rent getters, which differ solely in the final flag.
	 */
	public ArrayList getRentPriceList(InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
		if (rentPriceList == null) {
			InvoiceLineWashUtilityBean utilityBean = Main
					.getBean(InvoiceLineWashUtilityBean.class);
			rentPriceList = utilityBean.getAllActivePriceLists(invoiceHeader,
					2, invoiceHeader.getEndDate(), true);
		}

		return rentPriceList;
	}

	public ArrayList getRentDiscountPriceList(InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
		if (rentDiscountPriceList == null) {
			InvoiceLineWashUtilityBean utilityBean = Main
					.getBean(InvoiceLineWashUtilityBean.class);
			rentDiscountPriceList = utilityBean.getAllActivePriceLists(
					invoiceHeader, 2,
					invoiceHeader.getEndDate(), false);
		}

		return rentDiscountPriceList;
	}

	/**
	 * Rebuilds the price determination dates and both ...PriceListsPerDate maps for one invoice;
	 * the maps are replaced by new ones first, so entries from an earlier call never carry over.
	 */
	public void initializeSalesWashPriceDates(ArrayList plpcLines,
			InvoiceSettingAndModulesReader settings,
			InvoiceHeader invoiceHeader, ArrayList deliveryNotes,
			ArrayList cdnLines, boolean directInvoiceAllServices)
			throws ServerArchipelException {
		Iterator it1, it4;
		// The method value decides whether delivery dates are added and how the maps are filled;
		// the LLG flag moves the invoice's end-of-week date back one day.
		int invoicePriceDeterminationMethod = settings
				.getInvoicePriceDeterminationMethod();
		boolean forCompanyLLG = settings.isForCompanyLLG();
		Date lastDayOfWeek;
		ArrayList activePriceLists;

		allActiveWASHPriceListsPerDate = new HashMap();
		allActiveSALESPriceListsPerDate = new HashMap();

		// in this hashMap we keep price lists per sales price determination
		// date

		// all allActivePriceLists are for the whole invoice period.
		// So we have to separate the allActivePriceLists per sales price
		// determination
		// date where we write, in the allActivePriceLists HashMap, the
		// activePriceLists that correspond to this date.
		// the salesPriceDates are the distinct dates where we ask for new
		// activePriceLists
		// these dates depend on Invoice Price Determination Method

		InvoiceLineWashUtilityBean ilUtility = Main
				.getBean(InvoiceLineWashUtilityBean.class);
		// The returned list must be non-null and mutable, because the code below adds to it, sorts
		// it and reverses it in place.
		salesWashPriceDates = ilUtility.getDistinctEndOfWeeksDeliveryDates(
				deliveryNotes, cdnLines, settings);

		// On-site inventory
		if (plpcLines != null && !plpcLines.isEmpty()) {
			// Only entries with isInvWashBasedOnSoil true and billing method 3 contribute
			// adjustment dates; every other entry is skipped.
			it1 = plpcLines.iterator();
			while (it1.hasNext()) {
				ProductListPerCustomer plpc = (ProductListPerCustomer) it1
						.next();
				// include the end of the week of every on-site inventory
				// adjustment date
				if (plpc.isInvWashBasedOnSoil()
						&& plpc.getBillingMethod() == 3) {
					ArrayList onSiteInventoryAdjustments = plpc
							.getOnSiteInventoryAdjustmentLines();
					if (onSiteInventoryAdjustments != null
							&& !onSiteInventoryAdjustments.isEmpty()) {
						it4 = onSiteInventoryAdjustments.iterator();
						while (it4.hasNext()) {
							Date dateReceiving = ((OnSiteInventoryAdjustment) it4
									.next()).getInventoryDate();

							// Each adjustment counts by the last day of its week, and the contains
							// check keeps duplicates out, so two adjustments in the same week add
							// a single date.
							Date endOfWeekDateReceiving = ABSDateUtils
									.getDateLastDayOfWeek(dateReceiving);

							if (!salesWashPriceDates
									.contains(endOfWeekDateReceiving)) {
								salesWashPriceDates
										.add(endOfWeekDateReceiving);
							}

						}
					}
				}
			}
		}

		// Runs only for method 2 with a non-zero frequency ID; the date list itself is passed and
		// the return value ignored, so any dates this step contributes reach the list only through
		// that argument.
		if (invoicePriceDeterminationMethod == 2
				&& invoiceHeader.getInvoiceFrequency().getID() != 0) {
			ilUtility.getDistinctDeliveryDates(deliveryNotes, cdnLines,
					salesWashPriceDates);
		}

		Collections.sort(salesWashPriceDates);
		// Example: for an invoice ending on the 10th whose week ends on the 13th, the 13th is
		// added, and since 13 differs from 10 the date seven days earlier, the 6th, is added as
		// well. With forCompanyLLG the 13th becomes the 12th, which also differs from 10, so the
		// 5th follows. When the end date is the week's last day and forCompanyLLG is false, the
		// comparison is equal and only one date is added.
		Date endOfWeek = ABSDateUtils.getDateLastDayOfWeek(invoiceHeader
				.getEndDate());
		if (forCompanyLLG) {
			endOfWeek = ABSDateUtils.getDatePlusDays(endOfWeek, -1);
		}
		if (!salesWashPriceDates.contains(endOfWeek)) {
			salesWashPriceDates.add(endOfWeek);
		}
		// if the invoice does not end on the end of its week, also add the
		// end of the previous week
		if (ABSDateUtils.compareSQLDates(endOfWeek, invoiceHeader.getEndDate()) != 0)
			endOfWeek = ABSServerUtils.getDateClear(ABSDateUtils
					.getDatePlusDays(endOfWeek, -7));

		if (!salesWashPriceDates.contains(endOfWeek)) {
			salesWashPriceDates.add(endOfWeek);
		}
		// Sorting happened before the end-of-week dates were appended, so a sorted list [a, b, c]
		// plus the appended 13th and 6th becomes [6th, 13th, c, b, a]: appended dates first, then
		// the rest newest first.
		Collections.reverse(salesWashPriceDates);

		if (invoicePriceDeterminationMethod == 0
				|| invoiceHeader.getInvoiceFrequency().getID() == 115
				|| (invoiceHeader.getInvoiceFrequency().getID() == 0 && !directInvoiceAllServices)) {
			// use the price lists of the invoice end date for every date
			if (!salesWashPriceDates.isEmpty()) {
				it4 = salesWashPriceDates.iterator();
				while (it4.hasNext()) {
					lastDayOfWeek = (Date) it4.next();
					// Every date maps to the very same list objects, cached by getWashPriceList
					// and getSalesPriceList for the invoice end date, so only the first date can
					// trigger a lookup.
					allActiveWASHPriceListsPerDate.put(lastDayOfWeek,
							getWashPriceList(invoiceHeader));
					allActiveSALESPriceListsPerDate.put(lastDayOfWeek,
							getSalesPriceList(invoiceHeader));
				}
			}
		} else {
			// look up the active price lists for every date
			it4 = salesWashPriceDates.iterator();
			while (it4.hasNext()) {
				Date salesWashPriceDate = ((Date) it4.next());

				// Here each date gets its own lookups with codes 1 and 4 at that date; a null
				// result leaves the date out of that map, so a date present in salesWashPriceDates
				// can have no entry in either map.
				activePriceLists = ilUtility.getAllActivePriceLists(
						invoiceHeader, 1,
						salesWashPriceDate, true);
				if (activePriceLists != null)
					allActiveWASHPriceListsPerDate.put(salesWashPriceDate,
							activePriceLists);

				activePriceLists = ilUtility.getAllActivePriceLists(
						invoiceHeader, 4,
						salesWashPriceDate, true);
				if (activePriceLists != null)
					allActiveSALESPriceListsPerDate.put(salesWashPriceDate,
							activePriceLists);
			}
		}

	}

	/**
	 * Like the other group getters, these return the live overuse maps and null before
	 * initializeOveruseHashMaps.
	 */
	public HashMap getCostCenterReportLinesOveruse() {
		return costCenterReportLinesOveruse;
	}

	public HashMap getCostCenterInvoiceLinesOveruse() {
		return costCenterInvoiceLinesOveruse;
	}

	public HashMap<Long,OveruseHistory> getAllOveruseHistory() {
		return allOveruseHistory;
	}

	public void setAllOveruseHistory(HashMap<Long,OveruseHistory> allOveruseHistory) {
		this.allOveruseHistory = allOveruseHistory;
	}

	// OVERUSE
	public void resetCostCenterOveruse() {
		// Same null-tolerant, in-place clearing as the other resets, applied to the overuse
		// report, invoice and activity maps.
		if (costCenterReportLinesOveruse != null) {
			costCenterReportLinesOveruse.clear();
		}
		if (costCenterInvoiceLinesOveruse != null) {
			costCenterInvoiceLinesOveruse.clear();
		}
		if (invoicelineActivitiesPerProcBUOveruse != null) {
			invoicelineActivitiesPerProcBUOveruse.clear();
		}

	}

	/*
	 * OVERUSE
	 */
	public void initializeOveruseHashMaps() {
		// Until this runs, the overuse getters return null and resetCostCenterOveruse does
		// nothing.
		costCenterReportLinesOveruse = new HashMap();
		costCenterInvoiceLinesOveruse = new HashMap();
		invoicelineActivitiesPerProcBUOveruse = new HashMap();
	}

}
