/*
 * Declares the persistence operations for invoice lines on top of the generic IPersistenceDelegate
 * typed to InvoiceLine. These cover reads by invoice header id, line id, customer or contract;
 * sums of line and tax amounts; in-place amount updates; and bulk creation and deletion of records
 * tied to a header, such as cost-center lines, cost reports, additions, currencies and client
 * rents. Every method declares ServerArchipelException, so callers handle storage failures through
 * that single checked type. Several operations come as overload families whose variants take more
 * flags or inputs. Dates are java.sql.Date, and many collection results are raw ArrayList, whose
 * element type the caller must know.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineExcessAmount;
import obvatia.bl.billing.InvoiceLineExtraInfo;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxLinesInVertexDTO;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.customer.Language;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.billing.DTOLossChargesMonitor;
import obvatia.dto.ws.taxhu.DTOInvoiceLineRequest;
import obvatia.dto.ws.taxhu.DTOInvoiceVATSummary;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import com.freedompay.types.Item;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inherits the generic delegate operations typed to InvoiceLine. As interface members, all methods
 * here are implicitly public and abstract, whether or not those modifiers are written.
 */
public interface IPDInvoiceLine extends IPersistenceDelegate<InvoiceLine>{

	/**
	 * Returns the number for a new line of the header: one more than the highest line number
	 * already used in the range its callers pass (0 to 8000).
	 */
	public abstract int getMaxLineNumber(long invoiceHeaderId, int lineType, int subType)
			throws ServerArchipelException;

	/**
	 * Looks up the InvoiceLineType from a bare line id, for callers that hold only the id.
	 */
	public abstract InvoiceLineType getInvoiceLineTypeForInvoiceLine(long invoiceLineId)
			throws ServerArchipelException;

	/**
	 * Sums line amounts over whatever set the SelectionCriteria selects. The result is a double,
	 * so totals carry binary floating-point rounding.
	 */
	public abstract double getSumOfInvoiceLineAmounts(SelectionCriteria criteria)
			throws ServerArchipelException;

	/**
	 * Overwrites the amount of the line identified by idLigne, taking a plain double rather than
	 * an InvoiceLine object.
	 */
	public abstract void updateAmount(long idLigne, double amount)
			throws ServerArchipelException;

	/**
	 * First of three overloads that work a various-type line against a SpecialCharge. The wider
	 * forms add an article count, and then prices, a customer id and a forcePrice switch.
	 */
	public abstract void updateAmountForSpecialChargeInvoiceLine(
			InvoiceLineVarious invoiceLine, SpecialCharge specialCharge)
			throws ServerArchipelException;

	/**
	 * Same inputs as the two-argument form plus an int articleCount.
	 */
	public abstract void updateAmountForSpecialChargeInvoiceLine(
			InvoiceLineVarious invoiceLine, SpecialCharge specialCharge, int articleCount)
			throws ServerArchipelException;
	
	/**
	 * Widest overload, adding GenericSpecialChargePrice prices, a customerId and the boolean
	 * forcePrice, none of which the narrower forms can pass.
	 */
	public abstract void updateAmountForSpecialChargeInvoiceLine(
			InvoiceLineVarious invoiceLine, SpecialCharge specialCharge, int articleCount, GenericSpecialChargePrice prices, long customerId, boolean forcePrice)
			throws ServerArchipelException;

	/**
	 * Finds the various-type line for a special-charge code given as a String within one header.
	 */
	public InvoiceLineVarious getSpecialChargeInvoiceLine(String specialChargeCode,
			long invoiceHeaderId) throws ServerArchipelException ;
	
	/**
	 * The result is a raw ArrayList, so its element type is not fixed by the signature and callers
	 * cast each element.
	 */
	public abstract ArrayList getSoilCountInvLines(long invoiceHeaderId)
			throws ServerArchipelException;

	/**
	 * Header-id form; the overload below computes the same kind of sum for any set chosen by
	 * SelectionCriteria.
	 */
	public abstract double getSumOfAmountsOrAdjustments(long invoiceHeaderId)
			throws ServerArchipelException;

	public abstract double getSumOfAmountsOrAdjustments(
			SelectionCriteria criteria) throws ServerArchipelException;

	/**
	 * Answers with a boolean, given minInvAmount, the line and the isCustPaymentNone flag. The
	 * return type gives it no way to hand back a created line.
	 */
	public abstract boolean shouldAddMinInvAmountLine(double minInvAmount,
			InvoiceLine invoiceLine, boolean isCustPaymentNone)
			throws ServerArchipelException;

	/**
	 * Paired with the method below: both take one header id and return a double.
	 */
	public abstract double getSumOfInvoiceLinePlusAdjustments(long invoiceHeaderId)
			throws ServerArchipelException;

	public abstract double getSumOfInvoiceLineMinusAdjustments(long invoiceHeaderId)
			throws ServerArchipelException;

	/**
	 * Simplest getCollection overload, with criteria and one join flag. Most of the forms below
	 * keep this prefix and append more boolean flags.
	 */
	public abstract ArrayList getCollection(SelectionCriteria criteria,
			boolean joinsWithActService) throws ServerArchipelException;

	/**
	 * Adds isMobilePhone and getPOInfo after the two-argument prefix.
	 */
	public abstract ArrayList getCollection(SelectionCriteria criteria,
			boolean joinsWithActService, boolean isMobilePhone,
			boolean getPOInfo) throws ServerArchipelException;

	/**
	 * Adds readUncommited. The flags are positional booleans, so swapped arguments compile
	 * silently and the order must match the declaration exactly.
	 */
	public abstract ArrayList getCollection(SelectionCriteria criteria,
			boolean joinsWithActService, boolean isMobilePhone,
			boolean getPOInfo, boolean readUncommited)
			throws ServerArchipelException;

	/**
	 * Adds invLineAdjNeeded. Its second parameter is named helpPlantNeeded where the shorter forms
	 * say joinsWithActService, though it has the same position and type.
	 */
	public abstract ArrayList getCollection(SelectionCriteria criteria,
			boolean helpPlantNeeded, boolean isMobilePhone, boolean getPOInfo,
			boolean readUncommited, boolean invLineAdjNeeded)
			throws ServerArchipelException;

	/**
	 * Eight-argument form adding readOnlyJournal and costCenterNeeded, giving seven positional
	 * booleans after the criteria.
	 */
	public abstract ArrayList getCollection(SelectionCriteria criteria,
			boolean helpPlantNeeded, boolean isMobilePhone, boolean getPOInfo,
			boolean readUncommited, boolean invLineAdjNeeded, boolean readOnlyJournal,
			boolean costCenterNeeded)
			throws ServerArchipelException;

	/**
	 * Bulk-creates cost-center lines under one header from a raw List, whose element type the
	 * compiler does not check.
	 */
	public abstract void createCostCenterInvoiceLines(long invoiceHeaderId,
			List invoiceLinesForCostCenter) throws ServerArchipelException;
	
	/**
	 * Same bulk pattern for cost reports under one header.
	 */
	public abstract void createCostCenterReport(long invoiceHeaderId,
			List invoiceLinesForCostReport) throws ServerArchipelException;

	/**
	 * Same bulk pattern, here typed as ArrayList rather than List.
	 */
	public abstract void createInvoiceLineAddition(long invoiceHeaderId,
			ArrayList invoiceLinesForInvoiceLineAddition)
			throws ServerArchipelException;

	public abstract ArrayList getCostCenterReports(long invoiceHeaderId)
			throws ServerArchipelException;

	public abstract ArrayList getInvoiceLinesAddition(long invoiceHeaderId)
			throws ServerArchipelException;

	/**
	 * Keyed by a line id, unlike the two header-keyed reads above.
	 */
	public abstract ArrayList getCostCenterReportLines(long invoiceLineId)
			throws ServerArchipelException;

	/**
	 * Header-wide form; the overload below also takes a single costCenter id.
	 */
	public abstract void deleteCostCenterInfo(long invoiceHeaderId)
			throws ServerArchipelException;
	
	public abstract void deleteCostCenterInfo(long invoiceHeaderId,long costCenter)
	throws ServerArchipelException;

	/**
	 * Loads a CostCenter by its own id, with no header involved.
	 */
	public abstract CostCenter getCostCenter(long costCenterId)
			throws ServerArchipelException;

	/**
	 * Takes the tax-inclusive total, the tax sum and a regional percentage for one line, and
	 * returns a long.
	 */
	public abstract long updateAmountForTaxInvoiceLine(long invoiceLineId,
			double sumOfTotalAmountWithTaxes, double sumOfTax, double regionTaxPerc)
			throws ServerArchipelException;
	
	/**
	 * Takes a line id, the billing date, line type and subtype, and doBilnCredit, and returns a
	 * raw ArrayList.
	 */
	public abstract ArrayList processPossibleLossInvoiceLine(long invoiceLineId,
			Date billDate, int lineType, int lineSubType, boolean doBilnCredit)
			throws ServerArchipelException;
	
	
	/**
	 * Takes fifteen inputs, ending with the InvoiceHeader. Adjacent longs such as contractId,
	 * custId, articleId and wearerId can be swapped without a compile error, so argument order is
	 * the caller's responsibility.
	 */
	public abstract ArrayList processLossInvoiceLine(long contractId, long custId, long articleId, long wearerId, long smId, Date billDate, double holdAmount, long cmpId, 
			int isFixedPriceint, String text, int lineType, boolean doBilnCredit, boolean isPlpcLoss, long invneoId, InvoiceHeader iheader)throws ServerArchipelException;
	
	/**
	 * Returns void, so its result reaches the caller only through the passed InvoiceLine or stored
	 * data.
	 */
	public abstract void fillCustomerTurnoverGroupForInvoiceLine(
			InvoiceLine invLine, Customer cust, Currency invoiceCurrency,
			boolean addOffsetLines, boolean isCreditedInvoice) throws ServerArchipelException;
	
	
	/**
	 * Returns code and description as a List<String>. Nothing in the signature names the elements,
	 * so their order is the contract between implementation and caller.
	 */
	public abstract List<String> getInvoiceLineCodeAndDescription(
			int lineSubtypeSpecialCharge, long specialChargeSubType,
			long invoiceHeaderId, long locationId, long articleId) throws ServerArchipelException;
	
	/**
	 * Dated form returning a single int. The overload below swaps the three date inputs for a
	 * quotationId and returns a HashMap<Integer, Integer>.
	 */
	public abstract int getBilledAmountRentGenerated(long articleId, long costcenterId, long invoiceLineId, long invoiceHeaderId, Date invoiceDate, Date reqFromDate, boolean allowStartDate)
			throws ServerArchipelException;
	
	public abstract HashMap<Integer, Integer> getBilledAmountRentGenerated(long articleId, long costcenterId, long invoiceLineId, long invoiceHeaderId, int quotationId)
			throws ServerArchipelException;

	public abstract ArrayList getSpecChargeCodes(long invoiceHeaderId)throws ServerArchipelException;

	/**
	 * Unlike most reads here, the result is typed ArrayList<CostCenterInvoiceLine>.
	 */
	public ArrayList<CostCenterInvoiceLine> getCostCenterInvoiceLines(long invoiceHeaderId) throws ServerArchipelException;
	
	/**
	 * Methos returns cost center from cost center invoce line. If there is no ci created, no cost center wiil be 
	 * returned.
	 */
	public long getCostCenterIdFromCostCenterInvoiceLines(long invoiceHeaderId) throws ServerArchipelException;

	/**
	 * Three-argument getCollection taking helpPlantNeeded and joinWithArticle. It is written
	 * without modifiers but is implicitly public abstract.
	 */
	ArrayList getCollection(SelectionCriteria selectionCriteria,
			boolean helpPlantNeeded, boolean joinWithArticle
			) throws ServerArchipelException;

	/**
	 * First of four methods sharing one export suffix. They cover header lines, a residual product
	 * line, residual value lines for a line id, and a tax percentage over a date range.
	 */
	public ArrayList getLinesForEDIFaktSeeburger(InvoiceHeader iheader) throws ServerArchipelException;

	public InvoiceLineProduct getResidualLineForEDIFaktSeeburger(InvoiceHeader iheader) throws ServerArchipelException;

	public ArrayList getResValueLinesForEDIFaktSeeburger(InvoiceHeader iheader,long invoiceLineId) throws ServerArchipelException;

	public double getTaxPercForEDIFaktSeeburger(long invoiceHeaderId,Date startDate, Date endDate) throws ServerArchipelException;

	public abstract ArrayList getLinesForEDIFaktRipplinger(InvoiceHeader invoiceHeader) throws ServerArchipelException;

	/**
	 * Typed as ArrayList<Double>, selected by the int taxIndic and the String taxCode.
	 */
	public abstract ArrayList<Double> getAmountForTax(long invoiceHeaderId, int taxIndic, String taxCode) throws ServerArchipelException ;

	/**
	 * US variant narrowing by state and county ids; the EU variant below keys on a tax code
	 * description String.
	 */
	public abstract double getAmountForStatesForTaxUS(long invoiceHeaderId, int taxIndic, long stateId, long countyId) throws ServerArchipelException ;

	public abstract double getAmountForStatesForTaxEU(long invoiceHeaderId, String taxCodeDesc) throws ServerArchipelException ;

	/**
	 * Keyed by a soil ticket line id and returning a double. getDeliveredQtyForSoilTicketLine,
	 * further down, takes an invoice line id and returns an int.
	 */
	public abstract double getDeliveryQtyForSoilTicketLine(long soilTicketLineId) throws ServerArchipelException;

	/**
	 * Keyed by an order number String rather than a numeric id.
	 */
	public abstract boolean hasUnSettledInvoiceLine(String orderNo) throws ServerArchipelException;
	
	public abstract double getOverAmountForInvAmtDependentSpecialCharge(long invoiceHeaderId,String code) throws ServerArchipelException;
	
	/**
	 * Reads one cost-center line for a header and cost-center pair; the method below reads the
	 * matching CostCenterReport.
	 */
	public abstract CostCenterInvoiceLine getCostCenterInvoiceLine(long invoiceHeaderId, long costCenterId) throws ServerArchipelException;
	
	public CostCenterReport getCostCenterReportLine(long invoiceHeaderId, long costCenterId) throws ServerArchipelException;

	
	/**
	 * The longer overload adds regTaxType and an int language to the header, tax code and
	 * cost-center inputs.
	 */
	public abstract ArrayList getSumAmountAndQtyForTaxAndCostCenter(long invoiceHeaderId, String taxCode, long costCenterId, int regTaxType, int language) throws ServerArchipelException;

	public abstract ArrayList getSumAmountAndQtyForTaxAndCostCenter(long invoiceHeaderId, String taxCode, long costCenterId) throws ServerArchipelException;

	public abstract ArrayList getLinesToRecordLostCustomer(long invoiceHeaderId) throws ServerArchipelException;
	
	/**
	 * Export readers for normal, consolidated and layout-3 consolidated invoices take a Language
	 * object; the additions reader takes none.
	 */
	public ArrayList getLinesRotaformExport_NormalInvoice(long invoiceHeaderId, Language language)throws ServerArchipelException;

	public ArrayList getLinesRotaformExport_Additions(long invoiceHeaderId) throws ServerArchipelException;

	public ArrayList getLinesRotaformExport_ConsInvoice(long invoiceHeaderId, Language language)throws ServerArchipelException;

	public ArrayList getLinesRotaformExport_ConsInvoiceLayout3(	long invoiceHeaderId, Language language)	throws ServerArchipelException;
	
	/**
	 * One of three export readers sharing a suffix, each keyed by header id alone and returning a
	 * raw ArrayList.
	 */
	public ArrayList getAllLinesForConsolidatedVolvoExport(long invoiceHeaderId) throws ServerArchipelException ;

	public ArrayList getAllLinesForVolvoExport(long invoiceHeaderId) throws ServerArchipelException ;

	public ArrayList getAllTaxLinesForVolvoExport(long invoiceHeaderId) throws ServerArchipelException ;

	
	/**
	 * Returns the long id of a line, not the line itself.
	 */
	public abstract long getInvoiceLineForLossCharge(long invoiceHeaderId) throws ServerArchipelException;

	/**
	 * Takes the whole InvoiceHeader rather than its id.
	 */
	public ArrayList getInvoiceLinesCorrection(InvoiceHeader invoiceHeader) throws ServerArchipelException;

	/**
	 * Overloaded by argument count: a six-argument call resolves to the wearerId form below, and a
	 * seven-argument call to this one.
	 */
	public ArrayList getAllInvoiceLinesForStralforsExport(long invoiceHeaderId, long customerId, boolean isCustAcccounting, int productClassification, Language language, boolean sumAmount, boolean withAdditions)throws ServerArchipelException;
	public ArrayList getAllInvoiceLinesForStralforsExport(long invoiceHeaderId, long wearerId, boolean imageCare, int recModel, Language language, boolean fromSmallCustList)throws ServerArchipelException;
	/**
	 * Variant for cost reports, narrowing to one invoiceLineId and taking a separate
	 * deliveryLanguage.
	 */
	public ArrayList getAllInvoiceLinesForStralforsExportCostReport(long invoiceHeaderId, long invoiceLineId, Language deliveryLanguage)throws ServerArchipelException;
	public ArrayList getCummulatedInvoiceLineInfo(long invoiceHeaderId, Date billingDate)throws ServerArchipelException;
	/**
	 * Parameter named selectivityCriteria, with the same SelectionCriteria type as the
	 * getCollection family.
	 */
	public ArrayList getCollectionSimple(SelectionCriteria selectivityCriteria)throws ServerArchipelException;
	
	/**
	 * Two-argument form; the overload below also takes adjAmt.
	 */
	public abstract long updateAmountForStatesTaxInvoiceLine(
			InvoiceLineVarious invoiceLine, double amount) throws ServerArchipelException;

	// use for adjustments when tax is applied
	public abstract long updateAmountForStatesTaxInvoiceLine(
			InvoiceLineVarious invoiceLine, double amount, double adjAmt) throws ServerArchipelException;
	

	/**
	 * Attaches a raw ArrayList of details to the given line.
	 */
	public abstract void createInvoiceLineDetail(
			InvoiceLine invLine, ArrayList details) throws ServerArchipelException;

	/**
	 * This method returns total invoice amount, summing all invoice line corresponding to requested invoice header. It should ignore Percent special charge,
	 * because percent special charge isn't 'real' amount, but rate, which is applied to smaller amount (for example: percentage for LP)
	 * @param invHeaderId long - invoice header ID
	 * @return double - total sum of all invoice lines amount
	 * @throws ServerArchipelException
	 */
	public abstract double getTotalInvoiceAmount(long invHeaderId) throws ServerArchipelException;

	/**
	 * [PLPC Filtering] This method returns true, if PLPC was already billed within same week as requested date range, for same wearer inventory
	 * 
	 * @param startDate Date - request from date
	 * @param endDate Date - request to date
	 * @param wearerInventoryId long - wearer inventory id
	 * @param articleId long - article id
	 * @param excludeInvoiceLineId long - invoice line id which should be ignored during search (optional)
	 * @param excludeInvoiceHeaderId long - invoice header id which should be ignored during search (optional)
	 * @return boolean - true if already found, false otherwise
	 * @throws ServerArchipelException
	 */
	public abstract boolean isPlpcAlreadyInvoicedForImageCareInSameWeek(Date startDate, Date endDate, long wearerInventoryId, long articleId, long excludeInvoiceLineId, long excludeInvoiceHeaderId) throws ServerArchipelException;
	
	/**
	 * Despite the name, returns a CostCenter object rather than a line.
	 */
	public abstract CostCenter getFirstCostCenterInvLineForInvHeader(InvoiceHeader iheader)
	throws ServerArchipelException;
	
	/**
	 * Its first parameter is named invoiceLineHeaderId.
	 */
	public abstract void updateCostCenterInvLines(long invoiceLineHeaderId, long costCenterId)
	throws ServerArchipelException;
	
	public String getInvoiceLineSubTypeDescription(long invLineId) throws ServerArchipelException;
	
	/**
	 * Updates invoice line with reference to the invoice line which was created to credit it (with negative sign)
	 * 
	 * @param invLineId long - invoice line id to be updated
	 * @param invLineCreditId long - id of the invoice line which 'credits' first invoice line
	 * @throws ServerArchipelException
	 */
	public abstract void updateCreditInvoiceLine(long invLineId, long invLineCreditId) throws ServerArchipelException;
	
	/**
	 * Method returns invoice line product object which is used in settlement to create additional invoice lines for duration adjustment 
	 * 
	 * @param invoiceLineId long - invoice line id which may be replaced with / adjusted 
	 * @return InvoiceLineProduct
	 * 
	 * @throws ServerArchipelException
	 */
	public abstract InvoiceLineProduct getInvoiceLineProductForAdjustInSettlement(long invoiceLineId) throws ServerArchipelException;

	/**
	 * Works with updateCreditInvoiceLine above and removeCreditInvoiceLineIDFromOriginalLines
	 * below, all keyed by line ids.
	 */
	public abstract boolean isInvoiceLineCredited(long invoiceLineId) throws ServerArchipelException;


	/**
	 * Bulk-creates extra-info records under one header; the method below reads them back per line
	 * id.
	 */
	public abstract void createCostReportExtraInfo(long invoiceHeaderId, ArrayList invoiceLinesForCostReportExtraInfo) throws ServerArchipelException; 
	
	public abstract ArrayList getCostReportExtraInfoLines(long invoiceLineId) throws ServerArchipelException;

	/**
	 * Reads excess amounts by SelectionCriteria. The methods below read client rest amounts,
	 * update a raw List for a client, and return one InvoiceLineExcessAmount per line id.
	 */
	public abstract ArrayList getCollectionInvoiceLineExcessAmount(SelectionCriteria criteria) throws ServerArchipelException;
	
	public abstract ArrayList getCollectionForClientRestExcessAmounts(SelectionCriteria criteria) throws ServerArchipelException;
	
	public abstract void updateInvoiceLineExcessAmount(List invoiceLineExcessAmounts, long client) throws ServerArchipelException;
	
	public abstract InvoiceLineExcessAmount getInvoiceLineExcessAmountDummy(long invoiceLineId) throws ServerArchipelException;

	/**
	 * Takes three separate ids, lineId, inventoryId and invoiceLineId, all as long, so their order
	 * matters.
	 */
	public abstract ArrayList getWearerInventoriesToCreditLossChargeLine(long lineId,long inventoryId,long invoiceLineId) throws ServerArchipelException;

	public abstract void createInvoiceLineClientRents(long invoiceHeaderId,ArrayList invoiceLinesClientRents)throws ServerArchipelException;

	/**
	 * Typed List<InvoiceLineActivity>, unlike the raw ArrayList of the client-rents creator above.
	 */
	public abstract void createInvoiceLineActivitiesPerProcBU(long invoiceHeaderId, List<InvoiceLineActivity> invoiceLineActivities) throws ServerArchipelException;

	public int getDeliveredQtyForSoilTicketLine(long invoiceLineId) throws ServerArchipelException;

	/**
	 * Removes adjustments for a single line id.
	 */
	public abstract void removeAllInvoiceLineAdjustments(long invoiceLineId)throws ServerArchipelException;

	/**
	 * This method returns invoice line product object which is used to create replacement invoice lines for subtypes defined on contract
	 * 
	 * @param wearerArticleId long - wearer article id
	 * @param wearerRegionId long - wearer region id
	 * @param customerId long - customer id
	 * @param contractId long - contract id
	 * @param language int - language id
	 * @return InvoiceLineProduct
	 * 
	 * @throws ServerArchipelException
	 */
	public abstract InvoiceLineProduct getInvoiceLineProductTypeAutoReplacement(long wearerArticleId, long wearerRegionId, long customerId, long contractId, int language) throws ServerArchipelException;
	
	/**
	 * Mirrors the dated rent overload with an extra int subType after the header id.
	 */
	public abstract int getBilledAmountReplacementGenerated(long articleId, long costcenterId, long invoiceLineId, long invoiceHeaderId, int subType, Date invoiceDate, Date reqFromDate, boolean allowStartDate) throws ServerArchipelException;
	
    /**
     * Returns a java.sql.Date, with excludeInvoiceHeaderId leaving one header out of the search.
     */
    public abstract Date getLastInvoicedBillingDateForPLPC(long contractId,long articleId,long wearerInventoryId, long excludeInvoiceHeaderId)throws ServerArchipelException;

	public abstract boolean existsInvoiceLineForContractPOCustomer(long contractPO, long customerId) throws ServerArchipelException;
	
	public double getSumInvoiceLineAmountWithoutPO(long invoiceHeaderID)throws ServerArchipelException;

	/**
	 * Keyed by customer and cost center rather than by a header.
	 */
	public boolean existsInvoiceLineWithoutContractPO(long customerId,long costCenterId)throws ServerArchipelException;

	public boolean hasSpecialChargeLinePercForLoss(long invoiceHeaderId)throws ServerArchipelException;
	
	/** method returns wearer inventory id depending on whether contract is activated from wearer or soil ticket
	 * invoiceLineId - invoice line id
	 * 
	 * 
	*/
	public long getWearerInventoryIdForInvoiceLine(long invoiceLineId) throws ServerArchipelException;

	/** Persists currencies for invoice lines
	 * @param invoiceHeaderId
	 * @param idLignesCurrency
	 * @throws ServerArchipelException
	 */
	public abstract void createInvoiceLineCurrency(long invoiceHeaderId, ArrayList idLignesCurrency) throws ServerArchipelException;
			
	/**
	 * Same bulk pattern as the currency creator above, for various-type lines, taking a raw List.
	 */
	public abstract void createInvoiceLineVariousCurrency(long invoiceHeaderId,	List invoiceLinesForInvoiceLineVariousCurrency) throws ServerArchipelException;

	public List<DTOInvoiceLineRequest> getAllLinesForConsolidatedHUTaxExport(long invoiceHeaderId, long costCenterId) throws ServerArchipelException;
	
	public List<DTOInvoiceLineRequest> getAllLinesForRegularInvoicesHUTaxExport(long invoiceHeaderId, long costCenterId) throws ServerArchipelException;

	/**
	 * Adds creditInvoiceHeaderId to the header and cost-center ids of the two readers above.
	 */
	public List<DTOInvoiceLineRequest> getAllLinesForCreditedInvoicesHUTaxExport(long invoiceHeaderId, long costCenterId, long creditInvoiceHeaderId) throws ServerArchipelException;
	
	public double getInvoiceAmountForPO(long invoiceHeaderId, long contractId)throws ServerArchipelException;
	
	/*
	 * Change PO Overview
	 */
	public void changeContractPO(long customerId, long contractFrom, long contractTo)throws ServerArchipelException;
	/**
	 * Returns a single String for a contract PO and customer.
	 */
	public String getInvoiceLinesAndDescriptionConnectedToCPO(long contractPOId, long customerId)throws ServerArchipelException;
	public double getAmountOfInvoiceLinesWithNoAttachedPO(long invoiceHeaderId)throws ServerArchipelException;
	
	
	/**
	 * Typed List<DTOInvoiceVATSummary>, keyed by header id.
	 */
	public List<DTOInvoiceVATSummary> getAllTaxLinesforHUTaxExport(long invoiceHeaderId) throws ServerArchipelException ;
	
	public abstract boolean existsReplacementInvoicedForCustomer(long customerId) throws ServerArchipelException;
	
	/**
	 * Takes shop, article, region and supplier ids, a date and the int
	 * wearerLifeForAutomaticWFlag.
	 */
	public int sumOfDeliveredQtysForGarmentWash(long shopId, long articleId, long regionId, long supplierId, Date date,	int wearerLifeForAutomaticWFlag)throws ServerArchipelException;

	public void removeCreditInvoiceLineIDFromOriginalLines(long invoiceLineId)throws ServerArchipelException;

	public void createInvoiceLineClients(long invoiceHeaderId, ArrayList invoiceLinesForClients) throws ServerArchipelException;

	/**
	 * Keyed by java.sql.Date, so lookups depend on that type's equality.
	 */
	public Map<Date, Integer> countQuantitiesPerDeliveredDay(long billingArticleId, long smShopId, long customerId, long wearerInventoryId, Date startDate, Date endDate, long locationId) throws ServerArchipelException;

	/**
	 * Keyed by InvoiceLineProduct, so lookups depend on that type's equals and hashCode.
	 */
	public abstract Map<InvoiceLineProduct, DTOLossChargesMonitor> getInvLinesForLossChargesMonitor(long customerId, long customerIdwithRP, long customerIdwithLP, long contractPOsId, long groupAdmin, boolean isLangTransformationNeeded)throws ServerArchipelException;

	public boolean checkInvoiceLinkedToPo(long invHeaderId) throws ServerArchipelException ;

	/**
	 * Checks a String special-charge code over a java.sql.Date range within one header.
	 */
	public boolean isWeeklySpecialChargeAlreadyBilled(long invHeaderId, String specChargeCode, Date date, Date endDate) throws ServerArchipelException ;

	public InvoiceLine getInvoiceLine(long lineId) throws ServerArchipelException ;

	/**
	 * Takes netPrice, minAmountInvoice and an int roundingMethod, and is declared to throw like
	 * the storage methods.
	 */
	public double getRoundedAmount(double netPrice, double minAmountInvoice, int roundingMethod) throws ServerArchipelException ;

	public InvoiceLineVarious getInvoiceLineVariousForTeapps(
			long invoiceHeaderId, String chargeCode) throws ServerArchipelException;

	public List<InvoiceLine> getInvoiceLinesForTeapps(long invoiceHeaderId) throws ServerArchipelException;

	/**
	 * Returns void, so its result reaches the caller only through the freedompayItems list it is
	 * given or stored data. includeDetail and wearerInventoryIds shape that result.
	 */
	public void loadFreedompayInvoiceItems(long invoiceHeaderId, List<Item> freedompayItems, boolean includeDetail, List<Long> wearerInventoryIds) throws ServerArchipelException;

	public Date getInvoiceDateForCreditedLine(long invoiceLineId)  throws ServerArchipelException;
	
	public List<TaxLinesInVertexDTO> getDataForTaxLinesInVertex(long invoiceHeaderId) throws ServerArchipelException;
	
	public void deleteTaxLinesForInvoiceHeader(long invoiceHeaderId) throws ServerArchipelException;

	public double getSumOfTaxAmounts(SelectionCriteria criteria) throws ServerArchipelException;

	/**
	 * The overload takes a credited header id and a List<Long> of credit lines instead of
	 * SelectionCriteria.
	 */
	public double getSumOfTaxAmounts(long creditedInvoiceHeaderId, List<Long> creditInvoiceHeaderLinesSet) throws ServerArchipelException;

	public void storeTaxGroupAndType(InvoiceLine invoiceLine) throws ServerArchipelException;
	
	public InvoiceLineExtraInfo getInvoiceLineExtraInfoTaxAndCombinedTax(long invoiceLineId) throws ServerArchipelException;
	
	/**
	 * Returns the long id of the original line for a credited one.
	 */
	public long getOriginalInvoiceLineForCreditedLine(long invoiceLineId) throws ServerArchipelException;

	/**
	 * Takes a target contractPOId and lastSelectedPO, both long.
	 */
	public void updateInvoiceLinesWithNewContractPO(long contractPOId,long lastSelectedPO) throws ServerArchipelException;

}
