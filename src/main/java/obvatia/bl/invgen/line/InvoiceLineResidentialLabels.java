/*
 * Builds residential label invoice lines (type 27) from print queue residential items, for both
 * the direct per-client run and the periodical run. Both entry points feed
 * createResidentialLabelInvoiceLine, which walks the items once per label layout, prices them,
 * sorts them into charged, non-charged and patched groups and accumulates cost center reports,
 * cost center invoice lines and business unit activities for each group.
 * processInvoiceLinesPerCostCenter turns each group into one line, or into one line per cost
 * center when the customer split setting is 2, with subtype 31, 32 or 33.
 * processPrintQueueResidential then links every item to its line and fills per-client info, and
 * the items are appended to the processed collection held by the invoice entities.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineClient;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.ClientInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.pwb.InventoryCategory;
import obvatia.dal.customer.IPDCustomerLabelLayoutPrice;
import obvatia.dal.garment.IPDLabelLayoutPrice;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * This class is responsible for the creation of the Invoice Line of type:
 * RESIDENTIAL LABEL - 27.
 * 
 * Direct lines are created by doGenerateDirectLines, periodical lines by
 * doGeneratePeriodicalLines.
 *
 */
@Service
@Scope("prototype")
public class InvoiceLineResidentialLabels extends AbstractInvoiceLineGenerator {
	/**
	 * Per-layout price lookup, consulted only when the customer has no customer-level label price.
	 */
	private IPDLabelLayoutPrice pdLabelLayoutPrice;
	/**
	 * Customer-level price lookup; queried with category 3 for the label price and 5 for the
	 * patching price.
	 */
	private IPDCustomerLabelLayoutPrice pdCustomerLabelLayoutPrice;

	/**
	 * Hands 27, the invoice line type built here, and 0 to the parent; the prototype scope gives
	 * each Spring lookup a fresh instance.
	 */
	InvoiceLineResidentialLabels() {
		super(27, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * obvatia.bl.invgen.line.AbstractInvoiceLineGenerator#doGenerateDirectLines
	 * (obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator,
	 * obvatia.bl.invgen.cust.ClientInvoiceGenerator,
	 * obvatia.bl.billing.InvoiceHeader)
	 */
	@Override
	public void doGenerateDirectLines(AbstractCustomerInvoiceGenerator custInvGenerator,
			ClientInvoiceGenerator clientInvoiceGenerator, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// The generator is registered first, then the invoice entities are read through
		// custInvGen.
		setCustomerInvoiceGenerator(custInvGenerator);
		InvoiceEntities invoiceEntities = custInvGen.getInvoiceEntities();

		// When type 27 is suppressed nothing is built and the processed collections are left
		// unchanged.
		if (!isInvoiceLineTypeDefined(27)) {
			return;// This invoice line type is supressed - no line to generate
		}

		// custInvGen is assigned the passed generator again, so debug output and line building
		// below use it.
		custInvGen = custInvGenerator;
		custInvGen.write_debugMessage(1, "Create RESIDENTIAL LABEL Invoice Lines");
		// Direct runs take their items from the client parameters; the raw list is expected to
		// hold PrintQueueResidentialItem objects.
		ArrayList printLabelLines = clientInvoiceGenerator.getInvoiceParametersForClientDTO()
				.getPrintResidentialLabelLines();

		// Passing the client generator lets lines receive a temporary dummy ID and supplies the
		// client category for the inventory category lookup.
		createResidentialLabelInvoiceLine(clientInvoiceGenerator, invoiceHeader, printLabelLines, invoiceEntities);
	}

	private void createResidentialLabelInvoiceLine(ClientInvoiceGenerator clientInvoiceGenerator,
			InvoiceHeader invoiceHeader, ArrayList printLabelLines, InvoiceEntities invoiceEntities)
			throws ServerArchipelException {
		// A null or empty item list produces no lines.
		if (printLabelLines == null || printLabelLines.isEmpty()) {
			return;
		}

		custInvGen.write_debugMessage(1, "Number of print residential label lines =" + printLabelLines.size());

		// Distinct layouts in first-seen order; each one triggers a full scan of the item list.
		ArrayList<LabelLayout> labelLayouts = getLabelLayouts(printLabelLines);
		// Accumulates across all layouts, so a later layout also iterates cost centers met
		// earlier; in split mode those produce nothing because extraction finds no entries and
		// they are skipped.
		ArrayList distinctCostCenters = new ArrayList<CostCenter>();

		// Fetched once per call; when present it prices every layout and the per-layout lookup is
		// never made.
		IPOPrice poPrice = pdCustomerLabelLayoutPrice.getActualPrice(invoiceHeader.getCustomer().getID(),
				invoiceHeader.getEndDate(), 3);
		if (poPrice == null) {
			custInvGen.write_debugMessage(2, "CustomerLabelLayoutPrice not defined for PWB");
		}
		// <<<<START - actions performed for each LabelLayout
		for (LabelLayout ll : labelLayouts) {

			// --Customize Price
			IPOPrice cpoPrice = poPrice;
			// Fallback to the layout's own price as of the invoice end date.
			if (cpoPrice == null) {
				cpoPrice = pdLabelLayoutPrice.getActualPrice(ll.getID(), invoiceHeader.getEndDate());
				if (cpoPrice == null) {
					custInvGen.write_debugMessage(2, "LabelLayoutPrice not defined for label layout " + ll.getCode());
				}
			}
			// -999 marks a missing price; chargeable items then get a null price, which counts as
			// 0 in their amount.
			double price = (cpoPrice == null ? -999 : cpoPrice.getPrice());

			// --Customize Price Patching
			IPOPrice poPricePaching = pdCustomerLabelLayoutPrice.getActualPrice(invoiceHeader.getCustomer().getID(),
					invoiceHeader.getEndDate(), 5);
			// The patching price exists only at customer level with no layout fallback, and is
			// fetched again for each layout although it does not depend on the layout.
			if (poPricePaching == null) {
				custInvGen.write_debugMessage(2, "CustomerLabelLayoutPrice not defined for patching PWB");
			}
			// Same -999 marker; patched items then get a null patch price.
			double pricePaching = (poPricePaching == null ? -999 : poPricePaching.getPrice());

			// Cost center reports and invoice lines, chargeable and not chargeable
			ArrayList costCenterReportLinesCharge = new ArrayList<CostCenterReport>();
			// Three parallel groups are kept per layout: charged, non-charged and patched, each
			// with report lines, invoice lines and business unit activities.
			ArrayList costCenterInvoiceLinesCharge = new ArrayList<CostCenterInvoiceLine>();
			ArrayList costCenterReportLinesNoCharge = new ArrayList<CostCenterReport>();
			ArrayList costCenterInvoiceLinesNoCharge = new ArrayList<CostCenterInvoiceLine>();
			ArrayList invoiceLineActivitiesPerProcBUCharge = new ArrayList<InvoiceLineActivity>(); // related
																									// invoice
																									// line
																									// activities
																									// (contains
																									// process
																									// info)
			ArrayList invoiceLineActivitiesPerProcBUNoCharge = new ArrayList<InvoiceLineActivity>(); // related
																									// invoice
																									// line
																									// activities
																									// (contains
																									// process
																									// info)
			// Holds the related CC for this reports patching
			ArrayList costCenterReportLinesPatching = new ArrayList<CostCenterReport>();
			// Holds the related CC for this reports patching
			ArrayList costCenterInvoiceLinesPatching = new ArrayList<CostCenterInvoiceLine>();
			// The patching group receives only chargeable items whose patching flag is 1.
			ArrayList invoiceLineActivitiesPerProcBUPatching = new ArrayList<InvoiceLineActivity>(); // related
																									// invoice
																									// line
																									// activities
																									// patches
																									// (contains
																									// process
																									// info)
			// Holds the processed PQRs of the current LabelLayout
			ArrayList processedPQRCharge = new ArrayList<PrintQueueResidentialItem>();
			// Items are kept apart by chargeability so each group can be linked to its own invoice
			// lines later; patched items sit in the charged list.
			ArrayList processedPQRNoCharge = new ArrayList<PrintQueueResidentialItem>();
			// Resolved from the first matching item only; its arguments do not depend on the item,
			// so one lookup covers the whole layout.
			InventoryCategory ic = null;

			// <<<<START: All reports lines for current LabelLayout ========
			// search the report lines for this LabelLayout
			Iterator itLines = printLabelLines.iterator();
			// -1 means no item seen yet; each group keeps the business unit of its first item.
			long processBU_ID_Charge = -1;
			long processBU_ID_NoCharge = -1;
			long processBU_ID_Patching = -1;
			// These locals serve only this method; the other methods use the inherited ccrp, ccil
			// and ilap.
			CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
			CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
			InvoiceLineActivityProcess invLineActivity = Main.getBean(InvoiceLineActivityProcess.class);
			// The capped-client-invoice module flag and the client category below select the
			// inventory category.
			boolean customerIsCappedClientInvoice = hasModule(ABSModules.CAPPEDCLIENTINVOICES);
			// The periodical run has no client generator, so the category is -1.
			long clientCategoryID = (clientInvoiceGenerator != null) ? clientInvoiceGenerator
					.getInvoiceParametersForClientDTO().getClientCategoryID() : -1;
			while (itLines.hasNext()) {
				PrintQueueResidentialItem printQueue = (PrintQueueResidentialItem) itLines.next();
				// Matching is by layout ID; items of other layouts are skipped, so the work grows
				// with layouts times items.
				if (printQueue.getLabelLayout().getID() == ll.getID()) {
					// Found
					printQueue.setPrice(Double.valueOf(0));// Price defaults to 0
					// Customize according to clients charging policy
					if (printQueue.isChargeable()) {
						// A missing price leaves the chargeable item with a null price rather than
						// -999.
						printQueue.setPrice(price == -999 ? null : price);
					}

					// Cost center is extracted from dip
					CostCenter cc = null;
					// Assumes each client resolves to a distribution point carrying a cost center;
					// a null at either step stops the run with an exception.
					DistributionPoint dp = pdClient.getDipAndCC(printQueue.getClient().getID());
					cc = dp.getCostCenter();
					printQueue.setCostCenter(cc);

					// Deduplicated by cost center ID, not by object.
					if (!existsCostCenter(distinctCostCenters, cc.getID())) {
						distinctCostCenters.add(cc);
					}

					if (ic == null) {
						ic = invoiceLineUtilityBean.getInventoryCategory(invoiceEntities.getAllInventoryCategory(), -1,
								clientCategoryID, customerIsCappedClientInvoice, 2);
					}

					// The creation timestamp is cut to a SQL date so report entries are dated by
					// day.
					Date date = new java.sql.Date(printQueue.getCreationDate().getTime());
					if (printQueue.isChargeable()) {
						// Charged items add their quantity under their cost center to the charged
						// report and invoice lists.
						ccrp.insertOrUpdateCostCenterReport(costCenterReportLinesCharge, printQueue.getCostCenter(),
								date, printQueue.getQuantity());
						ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLinesCharge, printQueue.getCostCenter(),
								printQueue.getQuantity());

						if (processBU_ID_Charge == -1)
							processBU_ID_Charge = printQueue.getBusinessUnit().getID();
						// The cost center is passed only when the split setting is 2, so
						// activities can later be extracted per cost center; otherwise they are
						// held per business unit alone.
						invLineActivity.insertOrUpdateInvoiceLineActivitiesPerProcBU(
								invoiceLineActivitiesPerProcBUCharge, printQueue.getBusinessUnit(),
								(invoiceHeader.getCustomer().getSplitInvoices() != 2) ? null
										: cc, date, printQueue.getQuantity());
					} else {
						ccrp.insertOrUpdateCostCenterReport(costCenterReportLinesNoCharge, printQueue.getCostCenter(),
								date, printQueue.getQuantity());
						ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLinesNoCharge, printQueue.getCostCenter(),
								printQueue.getQuantity());

						if (processBU_ID_NoCharge == -1)
							processBU_ID_NoCharge = printQueue.getBusinessUnit().getID();
						// Same accumulation as the charged branch, into the non-charged lists.
						invLineActivity.insertOrUpdateInvoiceLineActivitiesPerProcBU(
								invoiceLineActivitiesPerProcBUNoCharge, printQueue.getBusinessUnit(),
								(invoiceHeader.getCustomer().getSplitInvoices() != 2) ? null
										: cc, date, printQueue.getQuantity());
					}

					// For patches
					if ((printQueue.getPatching() == 1) && printQueue.isChargeable()) {
						// A patched item is also counted in the charged group, so it ends up on
						// both a charge line and a patch line; the per-client patch quantity
						// recorded next later fills the patch line's client info.
						ccrp.insertOrUpdateCostCenterReport(costCenterReportLinesPatching, printQueue.getCostCenter(),
								date, printQueue.getQuantity());
						ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLinesPatching, printQueue.getCostCenter(),
								printQueue.getQuantity());
						ccrp.insertOrUpdatePatchesPerClient(costCenterReportLinesPatching, printQueue.getCostCenter(),
								printQueue.getClient().getID(), date, printQueue.getQuantity());

						if (processBU_ID_Patching == -1)
							processBU_ID_Patching = printQueue.getBusinessUnit().getID();
						invLineActivity.insertOrUpdateInvoiceLineActivitiesPerProcBU(
								invoiceLineActivitiesPerProcBUPatching, printQueue.getBusinessUnit(),
								(invoiceHeader.getCustomer().getSplitInvoices() != 2) ? null
										: cc, date, printQueue.getQuantity());

						// Amount is price plus patch price, nulls as 0, rounded to the currency's
						// decimals; e.g. 1.50 and 0.25 give 1.75, and a non-patched item with no
						// price gives 0.
						printQueue.setPatchPrice(pricePaching == -999 ? null : pricePaching);
					}
					// Set amount
					printQueue
							.setAmount(ABSNumberUtils.round(
									((printQueue.getPrice() == null ? 0 : printQueue.getPrice())
											+ (printQueue.getPatchPrice() == null ? 0 : printQueue.getPatchPrice())),
									invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					// Mark as processed

					if (printQueue.isChargeable()) {
						// Charged items, patched ones included, are linked to charged lines later;
						// the rest go to non-charged lines.
						processedPQRCharge.add(printQueue);
					} else {
						processedPQRNoCharge.add(printQueue);
					}
				}
			}

			// Stays null when no item was charged, and the charged items are then left without an
			// invoice line.
			ArrayList<InvoiceLine> invLinesCharge = null;
			if (!costCenterReportLinesCharge.isEmpty()) {
				// Charged lines use the resolved label price and subtype 31.
				invLinesCharge = processInvoiceLinesPerCostCenter(clientInvoiceGenerator, invoiceHeader,
						distinctCostCenters, ll, price, costCenterReportLinesCharge, costCenterInvoiceLinesCharge,
						invoiceLineActivitiesPerProcBUCharge, ic, processBU_ID_Charge,
						31);
			}

			// Shared collection on the invoice entities; items of every layout are appended to it.
			ArrayList<PrintQueueResidentialItem> processedLabelResidential = invoiceEntities
					.getProcessedInvoiceEntities().getProcessedLabelResidential();

			ArrayList<InvoiceLine> invLinesPatching = null;

			if (!costCenterReportLinesPatching.isEmpty()) {
				// Patch lines use the patching price and subtype 33 and are built before linking,
				// so charged items can receive their patch line in the same pass.
				invLinesPatching = processInvoiceLinesPerCostCenter(clientInvoiceGenerator, invoiceHeader,
						distinctCostCenters, ll, pricePaching, costCenterReportLinesPatching,
						costCenterInvoiceLinesPatching, invoiceLineActivitiesPerProcBUPatching, ic,
						processBU_ID_Patching, 33);

			}

			// Links charged items to both their charge line and, where patched, the patch line.
			processedLabelResidential.addAll(processPrintQueueResidential(processedPQRCharge, invLinesCharge,
					invLinesPatching));

			ArrayList<InvoiceLine> invLinesNoCharge = null;
			if (!costCenterReportLinesNoCharge.isEmpty()) {
				// Non-charged lines are priced at 0 with subtype 32.
				invLinesNoCharge = processInvoiceLinesPerCostCenter(clientInvoiceGenerator, invoiceHeader,
						distinctCostCenters, ll, 0.0d, costCenterReportLinesNoCharge, costCenterInvoiceLinesNoCharge,
						invoiceLineActivitiesPerProcBUNoCharge, ic, processBU_ID_NoCharge,
						32);

			}

			// No patching list is passed, so non-charged items never get a patch line.
			processedLabelResidential.addAll(processPrintQueueResidential(processedPQRNoCharge, invLinesNoCharge,
					null));
			// Stores the accumulated collection back on the invoice entities after each layout.
			invoiceEntities.getProcessedInvoiceEntities().setProcessedLabelResidential(processedLabelResidential);
		}
		// END>>>
	}

	/**
	 * Fill the InvoiceLine property for the PrintQueueResidential
	 * 
	 * @param processed
	 * @param invLineCharge
	 * @param invLinesPatching
	 */
	private ArrayList<PrintQueueResidentialItem> processPrintQueueResidential(ArrayList processed,
			ArrayList<InvoiceLine> invLineCharge, ArrayList<InvoiceLine> invLinesPatching)
			throws ServerArchipelException {
		// Returns the items in input order after setting their invoice line and, for patched
		// chargeable items, their patch line.
		ArrayList<PrintQueueResidentialItem> processedLabelResidential = new ArrayList<PrintQueueResidentialItem>();
		Iterator itLines = processed.iterator();
		// Cost center ID to invoice line cache, so each cost center's line is searched for and
		// filled with client info only once.
		HashMap<Long, InvoiceLine> pqrCC = new HashMap<Long, InvoiceLine>();
		InvoiceLine il = null;
		while (itLines.hasNext()) {
			PrintQueueResidentialItem pqr = (PrintQueueResidentialItem) itLines.next();
			// With no charged lines the items are returned with no invoice line set.
			if (invLineCharge != null && !invLineCharge.isEmpty()) {
				// A single line (non-split, or one cost center) is shared by all items; its client
				// info is filled once after the loop.
				if (invLineCharge.size() == 1) {
					il = invLineCharge.get(0);
					pqr.setInvoiceLine(il);
				} else {
					// Later items of an already handled cost center reuse the cached line.
					if (pqr.getCostCenter() != null && pqrCC.containsKey(pqr.getCostCenter().getID())) {
						pqr.setInvoiceLine(pqrCC.get(pqr.getCostCenter().getID()));
					} else {
						// Split lines each carry the invoice entries of one cost center, so the
						// line whose first entry has the item's cost center is the match.
						Optional<InvoiceLine> optional = invLineCharge
								.stream()
								.filter(s -> s.getAllCostCenterInvoiceLines() != null
										&& !s.getAllCostCenterInvoiceLines().isEmpty()
										&& s.getAllCostCenterInvoiceLines().get(0)
												.getCostCenter() != null
										&& pqr.getCostCenter() != null
										&& s.getAllCostCenterInvoiceLines().get(0)
												.getCostCenter().getID() == pqr.getCostCenter().getID()).findFirst();
						// With no match the item gets a null line and nothing is cached, so its
						// later items of the same cost center search again.
						il = (optional.isPresent()) ? optional.get() : null;
						pqr.setInvoiceLine(il);

						if (il != null) {
							ArrayList allInvoiceLineClients = new ArrayList();
							// Client info is filled only from the processed items of this cost
							// center.
							ArrayList<PrintQueueResidentialItem> ccItems = new ArrayList<PrintQueueResidentialItem>();
							// Only items of the same cost center feed the client info, so the
							// client quantities add up to that line alone.
							for (Object o : processed) {
								PrintQueueResidentialItem p = (PrintQueueResidentialItem) o;
								if (p.getCostCenter() != null && p.getCostCenter().getID() == pqr.getCostCenter().getID()) {
									ccItems.add(p);
								}
							}
							setIlCInfo(il, ccItems, allInvoiceLineClients);
							il.setAllInvoiceLineClients(allInvoiceLineClients);
							// The filter above required a non-null cost center, so this key is
							// always available here.
							pqrCC.put(pqr.getCostCenter().getID(), il);
						}
					}
				}
			}

			// Patched chargeable items always get the first patch line, even when several
			// per-cost-center patch lines exist.
			if (invLinesPatching != null && !invLinesPatching.isEmpty() && pqr.isChargeable()
					&& (pqr.getPatching() == 1)) {
				// Mark patching
				pqr.setPatchInvoiceLine(invLinesPatching.get(0));
			}
			processedLabelResidential.add(pqr);
		}

		// In the single-line case the client info covers every processed item; a non-null il means
		// charged lines were present.
		if (il != null && invLineCharge.size() == 1) {
			ArrayList allInvoiceLineClients = new ArrayList();
			setIlCInfo(il, processed, allInvoiceLineClients);
			il.setAllInvoiceLineClients(allInvoiceLineClients);
		}
		return processedLabelResidential;
	}

	/**
	 * Handle invoice lines per cost center
	 * 
	 * @param clientInvoiceGenerator
	 * @param invoiceHeader
	 * @param distinctCostCenters
	 * @param ll
	 * @param price
	 * @param costCenterReportLines
	 * @param costCenterInvoiceLines
	 * @param invoiceLineActivitiesPerProcBU
	 * @param ic
	 * @param processBU_ID
	 * @param subType
	 * @return
	 * @throws ServerArchipelException
	 */
	private ArrayList<InvoiceLine> processInvoiceLinesPerCostCenter(ClientInvoiceGenerator clientInvoiceGenerator,
			InvoiceHeader invoiceHeader, ArrayList distinctCostCenters, LabelLayout ll, double price,
			ArrayList costCenterReportLines, ArrayList costCenterInvoiceLines,
			ArrayList invoiceLineActivitiesPerProcBU, InventoryCategory ic, long processBU_ID, int subType)
			throws ServerArchipelException {

		// Any split setting other than 2 yields one line covering all cost centers of the group.
		if (invoiceHeader.getCustomer().getSplitInvoices() != 2) {
			InvoiceLine inv = processSplitInvoiceLinesPerCostCenter(clientInvoiceGenerator, costCenterReportLines,
					costCenterInvoiceLines, invoiceLineActivitiesPerProcBU, ic, price, invoiceHeader, processBU_ID, ll,
					subType);
			if (inv != null) {
				ArrayList allInvoiceLineClients = new ArrayList();
				// Client info comes from the per-client patch quantities; charged and non-charged
				// lines have this list replaced in processPrintQueueResidential, while patch lines
				// keep it.
				setIlCInfoForPatches(inv, costCenterReportLines, allInvoiceLineClients);
				inv.setAllInvoiceLineClients(allInvoiceLineClients);
			}
			// null means nothing was billed, which callers treat like an empty list.
			return (inv != null) ? new ArrayList<InvoiceLine>(Arrays.asList(inv)) : null;
		}

		// on Split
		Iterator itCC = distinctCostCenters.iterator();
		// Split mode builds one line for each distinct cost center that has entries in this group.
		ArrayList<InvoiceLine> invlines = new ArrayList<InvoiceLine>();
		while (itCC.hasNext()) {
			// For each Cost Center
			CostCenter costCenter = (CostCenter) itCC.next();
			// Filter: keep only the lines that have current costCenter as
			// parent
			List<CostCenterReport> costCenterReportLinesSplitCode = ccrp.extractCostCenterReport(costCenterReportLines,
					costCenter.getID());
			List<CostCenterInvoiceLine> costCenterInvoiceLinesSplitCode = ccil.extractCostCenterInvoice(
					costCenterInvoiceLines, costCenter.getID());
			List<InvoiceLineActivity> invoiceLineActivitiesPerProcBUSplitCode = ilap
					.extractILABasedOnCostCenter(invoiceLineActivitiesPerProcBU, costCenter.getID());

			// Cost centers with no entries in this group, for instance those seen only for another
			// layout, are skipped.
			if (costCenterReportLinesSplitCode == null || costCenterReportLinesSplitCode.isEmpty()
					|| costCenterInvoiceLinesSplitCode == null || costCenterInvoiceLinesSplitCode.isEmpty()) {
				// Nothing to process for this cost center
				continue;
			}
			InvoiceLine inv = processSplitInvoiceLinesPerCostCenter(clientInvoiceGenerator,
					costCenterReportLinesSplitCode, costCenterInvoiceLinesSplitCode,
					invoiceLineActivitiesPerProcBUSplitCode, ic, price, invoiceHeader, processBU_ID, ll, subType);
			if (inv != null) {
				invlines.add(inv);
				ArrayList allInvoiceLineClients = new ArrayList();
				setIlCInfoForPatches(inv, costCenterReportLinesSplitCode, allInvoiceLineClients);
				inv.setAllInvoiceLineClients(allInvoiceLineClients);
			}
		}
		// May be empty rather than null; callers check for both.
		return invlines;
	}

	private InvoiceLine processSplitInvoiceLinesPerCostCenter(ClientInvoiceGenerator clientInvoiceGenerator,
			List costCenterReportLines, List costCenterInvoiceLines, List invoiceLineActivitiesPerProcBU,
			InventoryCategory ic, double price, InvoiceHeader invoiceHeader, long processBU_ID, LabelLayout ll,
			long subType) throws ServerArchipelException {
		// Quantity and amount are computed with two extra decimals over the currency, e.g. 4 for a
		// 2-decimal currency; the quantity is truncated to an int.
		int billQty = (int) ccrp.processCostCenterReport(costCenterReportLines, price, 0D,
				invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);
		// A billed quantity of 0 yields no line, even when an amount was computed.
		double amount = ccil.processCostCenterInvoice(costCenterInvoiceLines, price, 0D,
				invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1, 1);
		// Nothing billed, no line
		if (billQty == 0)
			return null;

		// The layout code identifies the line; the description uses the customer's language and
		// the plant language.
		InvoiceLine invLine = createVariousInvoiceLine(invoiceHeader, ll.getCode(), getInvLineDescription(
				invoiceHeader.getCustomer().getLanguage(), custInvGen.getInvoiceEntities().getPlantLanguage()),
				billQty, 0d, (double) 0, amount, price, processBU_ID, "", 0D, (double) 0, (byte) 0, 0d);
		// Subtype distinguishes charged (31), non-charged (32) and patch (33) lines built by this
		// class.
		invLine.setInvoiceLineSubType(subType);
		invLine.setPrice(price);
		invLine.setAllCostCenterReportLines(costCenterReportLines);
		invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		// Activities are attached only when more than one business unit contributed.
		boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
		// Insert invoice line activity
		if (hasMoreBU)
			ilap.createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invLine);

		if (clientInvoiceGenerator != null) {
			// Only the direct run assigns temporary dummy IDs; the periodical run passes no client
			// generator.
			invLine.setTemporarDummyID(clientInvoiceGenerator.incrementCrtTemporarDummyID());
		}

		// Without an inventory category the line keeps its default category fields.
		if (ic != null) {
			invLine.setInventoryCategoryCode(ic.getCategoryCode());
			invLine.setInventoryCategoryID(ic.getID());
		}
		return invLine;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * obvatia.bl.invgen.line.AbstractInvoiceLineGenerator#doGeneratePeriodicalLines
	 * (obvatia.bl.billing.InvoiceHeader)
	 */
	@Override
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Relies on custInvGen already being set for this run; the entities are read before the
		// suppression check.
		InvoiceEntities invoiceEntities = custInvGen.getInvoiceEntities();

		if (!isInvoiceLineTypeDefined(27)) {
			return;// This invoice line type is supressed - no line to generate
		}
		// Only when PWB is selected
		InvoiceParametersForPeriodicalInvoiceDTO globalParam = (InvoiceParametersForPeriodicalInvoiceDTO) custInvGen
				.getGlobalParam();
		// Only PWB selection 1 or 2 includes residential labels; any other value skips this type.
		boolean includePWB = globalParam.getPwbSelection() == 1
				|| globalParam.getPwbSelection() == 2;

		if (!includePWB) {
			return;
		}

		custInvGen.write_debugMessage(1, "Create RESIDENTIAL LABEL Invoice Lines");
		// Periodical runs take their items from the customer's initial collection instead of
		// client parameters.
		ArrayList printResidentialLabelLines = custInvGen
				.getInitialCollection(CustomerCollection.PRINTRESIDENTIALLABELS);

		// A null client generator means client category -1 and no temporary dummy IDs.
		createResidentialLabelInvoiceLine(null, invoiceHeader, printResidentialLabelLines, invoiceEntities);

	}

	/**
	 * Fill invoice line client info
	 * 
	 * @param invLine
	 * @param printQueueRes
	 * @param allInvoiceLineClients
	 * @throws ServerArchipelException
	 */
	private void setIlCInfo(InvoiceLine invLine, ArrayList<PrintQueueResidentialItem> printQueueRes,
			ArrayList<InvoiceLineClient> allInvoiceLineClients) throws ServerArchipelException {

		// One client info entry per item, with the item's quantity and client ID; the same client
		// may therefore be passed several times.
		Iterator<PrintQueueResidentialItem> it = printQueueRes.iterator();
		while (it.hasNext()) {
			PrintQueueResidentialItem pqr = it.next();
			fillInvoiceLineClientInfo(invLine, allInvoiceLineClients, pqr.getQuantity(), pqr.getClient().getID(),
					(double) 0);
		}
	}

	/**
	 * Fill patches per client
	 * 
	 * @param invLine
	 * @param costCenterReportLines
	 * @param allInvoiceLineClients
	 * @throws ServerArchipelException
	 */
	private void setIlCInfoForPatches(InvoiceLine invLine, List<CostCenterReport> costCenterReportLines,
			List<InvoiceLineClient> allInvoiceLineClients) throws ServerArchipelException {

		for (CostCenterReport ccr : costCenterReportLines) {
			// Each report line contributes its recorded client-to-patch-quantity pairs; lines with
			// an empty map add nothing.
			for (Map.Entry<Long, Double> entry : ccr.getPatchesPerClient().entrySet()) {
				Long clientID = entry.getKey();
				Double quantity = entry.getValue();
				fillInvoiceLineClientInfo(invLine, allInvoiceLineClients, quantity, clientID, (double) 0);
			}
		}
	}

	private ArrayList<LabelLayout> getLabelLayouts(ArrayList printLabelLines) {
		ArrayList<LabelLayout> labelLayouts = new ArrayList<LabelLayout>();

		Iterator it = printLabelLines.iterator();
		while (it.hasNext()) {
			PrintQueueResidentialItem pqri = (PrintQueueResidentialItem) it.next();
			// Duplicates are dropped with LabelLayout.equals, whereas items are matched to layouts
			// by ID in the main loop.
			if (!labelLayouts.contains(pqri.getLabelLayout())) {
				labelLayouts.add(pqri.getLabelLayout());
			}
		}
		return labelLayouts;
	}
}
