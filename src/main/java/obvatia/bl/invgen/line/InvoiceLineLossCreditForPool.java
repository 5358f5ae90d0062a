/*
 * Creates pool loss and pool credit invoice lines of line type 9, subtype 37 from the
 * UILOSSFORPOOL collection and 38 from UICREDITFORPOOL. In periodical mode each collection becomes
 * a single aggregated product line: every item adds quantity 1 and its amount to cost-center
 * invoice, cost-center report and activity lists, which are then attached to the line. In direct
 * mode each item DTO is matched to a pool product-list entry by product and size, with the star
 * size as fallback; pdUniqueItemLoss groups the matches into invoicing info, and one US product
 * line per group is appended to the invoice header. Both modes store the handled items on the
 * processed invoice entities and require line type 9, the LOSSFORPOOL module and the customer's
 * chargeLossForPoolItems set to 1.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.UniqueItemLoss;
import obvatia.dal.billing.IPDInvoiceLineSubType;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemLoss;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSSystemUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineLossCreditForPool extends AbstractInvoiceLineGenerator {

	/**
	 * Supplies the language-specific description used for the periodical line of each subtype.
	 */
	IPDInvoiceLineSubType pdInvoiceLineSubType;

	/**
	 * Turns the matched item-to-entry map into the grouped invoicing info used for direct lines.
	 */
	IPDUniqueItemLoss pdUniqueItemLoss;

	/**
	 * Source of the star size id used as the fallback size when matching items to entries.
	 */
	IPDSizeDefinition pdSizeDefinition;

	/**
	 * Only used to print an item's primary or secondary id when an item is skipped.
	 */
	IPDUniqueItem pdUniqueItem;

	/**
	 * The 9 is the line type checked by both the periodical and direct gates.
	 */
	InvoiceLineLossCreditForPool() {
		super(9, 0);
	}

	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		boolean hasLossForPool = this.settingsAndModules.hasModule(ABSModules.LOSSFORPOOL);

		if (custInvGen.isInvoiceLineTypeDefined(9) && hasLossForPool
				&& invoiceHeader.getCustomer().getChargeLossForPoolItems() == 1) {
			// Unlike the direct path, the periodical path stops when the buyout-charge module is
			// on and the customer's extra info exists with buyout charging off.
			if (settingsAndModules.hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE)
					&& invoiceHeader.getCustomer().getCustomerExtraInfo() != null
					&& !invoiceHeader.getCustomer().getCustomerExtraInfo().isMerchandiseBuyoutCharge()) {
				return;
			}
			@SuppressWarnings("unchecked")
			ArrayList<UniqueItemLoss> uiCreditForPool = (ArrayList<UniqueItemLoss>) custInvGen
					.getInitialCollection(CustomerCollection.UICREDITFORPOOL);
			@SuppressWarnings("unchecked")
			ArrayList<UniqueItemLoss> uiLossForPool = (ArrayList<UniqueItemLoss>) custInvGen
					.getInitialCollection(CustomerCollection.UILOSSFORPOOL);

			// Loss is handled before credit here, whereas the direct path creates credit lines
			// first.
			if (!ABSSystemUtils.isEmpty(uiLossForPool)) {
				custInvGen.write_debugMessage(1, "Create loss for POOL INVOICE");
				createLossCreditForPoolInvoiceLine(invoiceHeader, uiLossForPool,
						37);
				custInvGen.getInvoiceEntities().getProcessedInvoiceEntities().setUiLossForPool(uiLossForPool);
			}
			if (!ABSSystemUtils.isEmpty(uiCreditForPool)) {
				custInvGen.write_debugMessage(1, "Create loss CREDIT for POOL INVOICE");
				createLossCreditForPoolInvoiceLine(invoiceHeader, uiCreditForPool,
						38);
				custInvGen.getInvoiceEntities().getProcessedInvoiceEntities().setUiLossCredit(uiCreditForPool);
			}
		}
	}

	/**
	 * The list is raw and each element is cast to UniqueItemLoss, so it must hold only those;
	 * subtype 37 selects loss amounts, anything else credit amounts.
	 */
	protected void createLossCreditForPoolInvoiceLine(InvoiceHeader invoiceHeader, ArrayList uiLossCredit, int subtype)
			throws ServerArchipelException {
		String description = this.pdInvoiceLineSubType.getDescription(subtype, 9L,
				this.session.getCurrentLanguage().getID());

		Iterator it = uiLossCredit.iterator();

		double amount = 0;
		int billQty = 0;
		ArrayList<CostCenterReport> costCenterReportLines = new ArrayList<CostCenterReport>();
		ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<CostCenterInvoiceLine>();
		ArrayList<InvoiceLineActivity> invoiceLineActivities = new ArrayList<InvoiceLineActivity>();
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		InvoiceLineActivityProcess ila = Main.getBean(InvoiceLineActivityProcess.class);
		int lossForPoolMethod = this.settingsAndModules.getLossForPoolMethod();
		BusinessUnit bu = invoiceHeader.getInvoiceBusinessUnit();
		while (it.hasNext()) {
			UniqueItemLoss uil = (UniqueItemLoss) it.next();
			// Every item is given loss status 1 as it is aggregated.
			uil.setLossStatus(1);
			amount = subtype == 37 ? uil.getLossAmount() : uil.getCreditAmount();
			billQty = 1;
			// The business unit is replaced per item, so the finished line carries the business
			// unit of the last item iterated.
			bu = new BusinessUnit(uil.getProcessBuID());

			CostCenter cc = new CostCenter(uil.getCostCenterID());

			// Loss for pool method 1: use the end date of the loss period when there is one
			Date periodEndDate = lossForPoolMethod == 1
					&& uil.getLossPeriods() != null ? uil.getLossPeriods().getPeriodEndDate()
							: invoiceHeader.getEndDate();

			ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, cc, billQty, amount);
			ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, cc,
					ABSDateUtils.getYearNumber(periodEndDate),
					ABSDateUtils.getWeekNumber(periodEndDate), billQty, amount);
			ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivities, bu, cc,
					ABSDateUtils.getYearNumber(periodEndDate),
					ABSDateUtils.getWeekNumber(periodEndDate), billQty, amount);
		}

		// The unrounded total over the report lines becomes the line amount, while the quantity
		// comes from processing the report lines with one decimal more than the currency's invoice
		// amount decimals.
		double notRoundAmount = ccrp.getTotalAmountCostCenterReport(costCenterReportLines);

		double billQuantity = ccrp.processCostCenterReport(costCenterReportLines, 0, 0,
				invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 1);
		InvoiceLineProduct invLine = createProductInvoiceLine(invoiceHeader, null, null, null, null, description, 0, 0, 0,
				0, billQuantity, 0, 0, notRoundAmount, bu.getID(),
				0, "", null, 0, 0);

		// The three aggregation lists are attached to the line after creation, and the subtype is
		// set last.
		setAllRelatedInfo(costCenterReportLines, costCenterInvoiceLines, invoiceLineActivities, invLine);
		invLine.setInvoiceLineSubType(subtype);
	}

	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!canGenerateLossForPoolLineDirectInvoice(invoiceHeader.getCustomer())) {
			return;
		}
		// The same collection keys as in periodical mode are read here as lists of direct-invoice
		// DTOs through unchecked casts.
		ArrayList<ProductListPerCustomer> plpcListForPool = (ArrayList<ProductListPerCustomer>) custInvGen
				.getInitialCollection(CustomerCollection.PLPCFORLOSSPOOL);

		ArrayList<DTOUniqueItemPoolLossForDirectInvoice> dtoUICreditForPoolList = (ArrayList<DTOUniqueItemPoolLossForDirectInvoice>) custInvGen
				.getInitialCollection(CustomerCollection.UICREDITFORPOOL);
		ArrayList<DTOUniqueItemPoolLossForDirectInvoice> dtoUILossForPoolList = (ArrayList<DTOUniqueItemPoolLossForDirectInvoice>) custInvGen
				.getInitialCollection(CustomerCollection.UILOSSFORPOOL);

		// Read once and shared by both matching passes.
		long sizeStarId = pdSizeDefinition.getSizeStarID();

		ArrayList<ProductListPerCustomer> plpcListForPoolToProcess = getPLPCListToProcess(invoiceHeader,
				plpcListForPool);

		// Items without a matching entry are absent from these maps, so they get no line and are
		// not recorded as processed.
		Map<UniqueItemLoss, ProductListPerCustomer> uniqueItemChargeCreditAndCorrespondingPLPC = getUniqueItemLossAndCorrespondingPLPC(
				dtoUICreditForPoolList, sizeStarId, plpcListForPoolToProcess);

		Map<UniqueItemLoss, ProductListPerCustomer> uniqueItemChargeLossAndCorrespondingPLPC = getUniqueItemLossAndCorrespondingPLPC(
				dtoUILossForPoolList, sizeStarId, plpcListForPoolToProcess);

		if (!uniqueItemChargeCreditAndCorrespondingPLPC.isEmpty()) {
			custInvGen.write_debugMessage(1, "Create CREDIT for POOL INVOICE");

			// Credit lines are created first, so they receive the lower line numbers from
			// getAndIncrementLastLineNumber.
			invoiceHeader.getInvoiceLines()
					.addAll(createLossCreditForPoolDirectInvoiceLine(invoiceHeader,
							uniqueItemChargeCreditAndCorrespondingPLPC, 38));

			// The processed-item list is rebuilt from the map keys, holding only matched items.
			custInvGen.getInvoiceEntities().getProcessedInvoiceEntities().setUiLossCredit(
					(ArrayList) uniqueItemChargeCreditAndCorrespondingPLPC.keySet().stream().collect(Collectors.toList()));
		}
		if (!uniqueItemChargeLossAndCorrespondingPLPC.isEmpty()) {
			custInvGen.write_debugMessage(1, "Create LOSS for POOL INVOICE");

			invoiceHeader.getInvoiceLines()
					.addAll(createLossCreditForPoolDirectInvoiceLine(invoiceHeader,
							uniqueItemChargeLossAndCorrespondingPLPC, 37));

			custInvGen.getInvoiceEntities().getProcessedInvoiceEntities().setUiLossForPool(
					(ArrayList) uniqueItemChargeLossAndCorrespondingPLPC.keySet().stream().collect(Collectors.toList()));
		}
	}

	/**
	 * Matches each DTO against the filtered entries: first exact product and size, then the same
	 * product with the star size; findAny means that when several entries match, which one is used
	 * is not fixed, and unmatched items are only logged at level 6.
	 */
	private Map<UniqueItemLoss, ProductListPerCustomer> getUniqueItemLossAndCorrespondingPLPC(
			ArrayList<DTOUniqueItemPoolLossForDirectInvoice> dtoUILossForPoolList, long sizeStarId,
			ArrayList<ProductListPerCustomer> plpcListForPoolToProcess) throws ServerArchipelException {
		Optional<ProductListPerCustomer> plpcLoss;
		Map<UniqueItemLoss, ProductListPerCustomer> uniqueItemLossAndCorrespondingPLPC = new HashMap<UniqueItemLoss, ProductListPerCustomer>();

		for (DTOUniqueItemPoolLossForDirectInvoice dtoUILossForPool : dtoUILossForPoolList) {

			plpcLoss = plpcListForPoolToProcess.stream()
					.filter(plpc -> plpc.getProduct().getID() == dtoUILossForPool.getProductId()
							&& plpc.getSizeDefinition().getID() == dtoUILossForPool.getSizeDefinitionId())
					.findAny();
			if (plpcLoss.isEmpty()) {
				// fall back to the product's star size
				plpcLoss = plpcListForPoolToProcess.stream().filter(plpc -> plpc.getProduct().getID() == dtoUILossForPool
						.getProductId() && plpc.getSizeDefinition().getID() == sizeStarId).findAny();
			}
			if (plpcLoss.isPresent()) {
				uniqueItemLossAndCorrespondingPLPC.put(dtoUILossForPool.getUniqueItemLoss(), plpcLoss.get());
			} else {
				custInvGen.write_debugMessage(6, "Unique Item "
						+ pdUniqueItem.getPrimaryOrSecondaryID(dtoUILossForPool.getUniqueItemLoss().getID(), true)
						+ " skipped because of missing invoiceable Product List per Customer");
			}
		}
		return uniqueItemLossAndCorrespondingPLPC;
	}

	/**
	 * With US delivery days and handling-charge setting 1 entries are filtered by merchandise type
	 * and skip flags, with any other non-zero setting by billing on the invoice date; otherwise
	 * the input list itself is returned unfiltered.
	 */
	private ArrayList<ProductListPerCustomer> getPLPCListToProcess(InvoiceHeader invoiceHeader,
			ArrayList<ProductListPerCustomer> plpcListForPool) {
		ArrayList<ProductListPerCustomer> plpcListForPoolToProcess = null;
		if (this.settingsAndModules.isDeliveryDaysUS() && this.settingsAndModules.getDirectInvoiceHandlingCharges() != 0) {
			if (this.settingsAndModules.getDirectInvoiceHandlingCharges() == 1) {
				plpcListForPoolToProcess = (ArrayList) plpcListForPool.stream()
						.filter(plpc -> this.shouldProcessPlpcWhenDirectInvoiceHandlingCharges1(plpc))
						.collect(Collectors.toList());
			} else {
				plpcListForPoolToProcess = (ArrayList) plpcListForPool.stream()
						.filter(plpc -> plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()))
						.collect(Collectors.toList());
			}
		} else {
			plpcListForPoolToProcess = plpcListForPool;
		}
		return plpcListForPoolToProcess;
	}

	/**
	 * Returns the lines without adding them to the header, which the caller does; each gets
	 * subtype, parent line type from key 1, the next line number and the info's total amount,
	 * which overwrites the amount set at creation.
	 */
	public List<InvoiceLineProduct> createLossCreditForPoolDirectInvoiceLine(InvoiceHeader invoiceHeader,
			Map<UniqueItemLoss, ProductListPerCustomer> uniqueItemLossForInvoice, int subtype)
			throws ServerArchipelException {
		List<InvoiceLineProduct> lossInvoiceLineList = new ArrayList<>();
		List<DTOUniqeItemPoolLossInvoicingInfo> uniqueItemPoolLossInvoicingInfoList = pdUniqueItemLoss
				.getUniqueItemLossInfoToDirectInvoice(uniqueItemLossForInvoice,
						subtype == 37);
		for (DTOUniqeItemPoolLossInvoicingInfo uiPoolInfo : uniqueItemPoolLossInvoicingInfoList) {
			ProductListPerCustomer plpc = uiPoolInfo.getPlpc();
			// Item count is passed for both quantity arguments; the tax group is looked up with 2
			// and the product id, and customer-specific charges come from line type 9's entry.
			InvoiceLineProduct lossInvoiceLine = createProductInvoiceLineUS(invoiceHeader, plpc.getProduct(),
					plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
					plpc.getCustomDescription(), plpc.getBillingMethod(), 0, 0.0, 0.0, 0.0,
					uiPoolInfo.getNumberOfItems(), uiPoolInfo.getNumberOfItems(), true,
					invoiceLineUtilityBean.getTaxGroup(custInvGen, invoiceEntities, invoiceHeader.getCustomer(), 2, plpc.getProduct().getID()),
					(List) invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer())
							.get(Integer.valueOf(9)),
					(HashMap) invoiceEntities.getCustSpecChargeAmounts(invoiceHeader.getCustomer()), 0, false,
					uiPoolInfo.getBusinessUnitId(), plpc, false);
			lossInvoiceLine.setInvoiceLineSubType(subtype);
			lossInvoiceLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));
			lossInvoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
			lossInvoiceLine.setAmount(uiPoolInfo.getTotalAmount());
			lossInvoiceLineList.add(lossInvoiceLine);
		}

		return lossInvoiceLineList;
	}

	/**
	 * Same gate as the periodical path, without its buyout-charge check.
	 */
	private boolean canGenerateLossForPoolLineDirectInvoice(Customer customer) throws ServerArchipelException {
		return custInvGen.isInvoiceLineTypeDefined(9)
				&& this.settingsAndModules.hasModule(ABSModules.LOSSFORPOOL)
				&& customer.getChargeLossForPoolItems() == 1;
	}

	/**
	 * Merchandise type 1 passes unless the linen skip flag is set, type 2 unless the garment skip
	 * flag is set; any other type is excluded.
	 */
	private boolean shouldProcessPlpcWhenDirectInvoiceHandlingCharges1(ProductListPerCustomer plpc) {
		return (plpc.getProduct().getTypeOfMerchandise() == 1
				&& !invoiceEntities.isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen())
				|| (plpc.getProduct().getTypeOfMerchandise() == 2
						&& !invoiceEntities.isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm());
	}

}
