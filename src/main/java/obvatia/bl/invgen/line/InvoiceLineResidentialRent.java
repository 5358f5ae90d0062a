/*
 * Builds residential rent invoice lines from client rent adjustments, which come grouped by map
 * keys made of budget, product, size, finishing method and an optional business unit.
 * getClientRentAdjustments picks the adjustments either for the selected client or for the whole
 * customer. createResidentialRentInvoiceLines then walks each key, resolves the product objects,
 * inventory category and price, and sums each client's weekly quantities while feeding one cost
 * center report line and one cost center invoice line per week. It then creates one product
 * invoice line per budget code found in those cost center lines, carrying the client rent
 * quantities and client-level details. doGeneratePeriodicalLines is the entry point and runs only
 * when line type 30 is defined and the PWBRENT module is present.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineClient;
import obvatia.bl.billing.InvoiceLineClientRent;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.ClientInvoiceGenerator;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.pwb.InventoryCategory;
import obvatia.bl.pwb.ResidentialRent;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDClientRentAdjustment;
import obvatia.dal.pwb.IPDDepartmentRoom;
import obvatia.dal.pwb.IPDInventoryCategoryProduct;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineResidentialRent extends AbstractInvoiceLineGenerator {
	/**
	 * Supplies the nested map of rent adjustment quantities that getClientRentAdjustments returns.
	 */
	IPDClientRentAdjustment pdClientRentAdjustment;
	/**
	 * Used for the client's last rent date, for each client's cost center and for the client
	 * attached to each rent record.
	 */
	IPDClient pdClient;
	IPDDepartmentRoom pdDepartmentRoom;
	IPDInventoryCategoryProduct pdInventoryCategoryProduct;

	/**
	 * Passes 30, the same line type number that doGeneratePeriodicalLines checks with
	 * isInvoiceLineTypeDefined.
	 */
	InvoiceLineResidentialRent() {
		super(30, 0);
	}

	/**
	 * The adjustment map runs from key "budget*product*size*fm[*bu]" to client to yearWeek to
	 * quantity; a null or empty map means no lines are created.
	 */
	protected void createResidentialRentInvoiceLines(ClientInvoiceGenerator clientInvoiceGenerator, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// get the rental adjustment definition lines
		@SuppressWarnings("unchecked") final HashMap<String, HashMap<Client, HashMap<Long, Long>>> clientRentAdjustmentLines = getClientRentAdjustments(invoiceHeader);
		if ((clientRentAdjustmentLines == null) || clientRentAdjustmentLines.isEmpty()) {
			return;
		}
		// process BUs grouped per activity
		final HashMap<String, ArrayList<BusinessUnit>> allProcessingBUPerActivity = new HashMap();
		// Always false here, so the customer's default BU is never chosen as the process BU below.
		final boolean defaultBUisProcessBU = false;

		// now for each different combination product + size + finishing method
		// create a separate invoice line
		Iterator<String> itBudgetPSFM = clientRentAdjustmentLines.keySet().iterator();

		// These are declared outside the key loop, so a key with fewer tokens keeps the values
		// read from the previous key; for the first key they start as "" and -1.
		String budget = "";
		long productID = -1, sizeID = -1, fmID = -1, residentialRentBuId = -1;

		// Cost Center report and invoice lines PER IL (according the budget)
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		while (itBudgetPSFM.hasNext()) {
			String keyBudgetPSFM = itBudgetPSFM.next();
			// Example: "B1*10*20*30*40" gives budget B1, product 10, size 20, finishing method 30
			// and BU 40.
			StringTokenizer st = new StringTokenizer(keyBudgetPSFM, "*");
			// read the information about budget, product, size, finishing method and BU from the key
			
			
			if (st.hasMoreTokens()) {
				budget = st.nextToken().trim();
			}
			if (st.hasMoreTokens()) {
				productID = Long.parseLong(st.nextToken());
			}
			if (st.hasMoreTokens()) {
				sizeID = Long.parseLong(st.nextToken());
			}
			if (st.hasMoreTokens()) {
				fmID = Long.parseLong(st.nextToken());
			}
			if (st.hasMoreTokens()) {
				residentialRentBuId = Long.parseLong(st.nextToken());
			}

			InventoryCategory ic = null;
			ArrayList<InvoiceLineClientRent> invoiceLineClientRents = new ArrayList<InvoiceLineClientRent>();

			
			HashMap costCenterReportLinesBudget = new HashMap();
			HashMap costCenterInvoiceLinesBudget = new HashMap();
			// -999.0 marks that no price was found; it is passed on as is to
			// processCostCenterReport and the invoice line, and it blocks the cost center invoice
			// amount below.
			double price = -999.0;
			// get the combination product + size + finishing method
			final Product product = new Product(productID);
			final SizeDefinition sizeDef = new SizeDefinition(sizeID);
			final FinishingMethod fm = new FinishingMethod(fmID);
			// The objects hold only their ids until these loads fill in codes and details, which
			// the debug message and the price search rely on.
			invoiceLineUtilityBean.loadProductFromList(product);
			invoiceLineUtilityBean.loadSizeDefinitionFromList(sizeDef);
			invoiceLineUtilityBean.loadFinishingMethodFromList(fm);

			invoiceEntities.getProductGroupFromList(product.getProductGroup());

			custInvGen.write_debugMessage(2, "PROCESS " + product.getCode() + ", " + sizeDef.getCode() + ", " + fm.getCode());

			long clientCategoryID = -1;
			if (clientInvoiceGenerator != null) {
				clientCategoryID = clientInvoiceGenerator.getInvoiceParametersForClientDTO().getClientCategoryID();
			}
			// Either module sets the flag passed to getInventoryCategory, both here and in the
			// per-client lookup.
			final boolean customerIsCappedClientInvoice = this.hasModule(ABSModules.CAPPEDCLIENTINVOICES) || this.hasModule(ABSModules.CLIENTCEILINGAMOUNT);

			// get the applied inventory category for the product, client category and client
			if (invoiceHeader.getDocumentType() == 3 && (invoiceEntities.getClient() != null)) {
				if (invoiceEntities.getClient().getBillingInfo().getInvoiceCategory().getInvoiceTo() == 2) {
					ic = invoiceLineUtilityBean.getInventoryCategory(invoiceEntities.getAllInventoryCategory(), productID, clientCategoryID, customerIsCappedClientInvoice, 1);
				}
			}
			// skip this combination if the inventory category is invoiced to locker
			if ((ic != null) && (ic.getClientCategoryInventoryInvoiceTo() == 0)) {
				continue;
			}

			// get a residentialRent object which will be used for searching the price
			final ResidentialRent rr = new ResidentialRent();
			rr.setCustomer(invoiceHeader.getCustomer());
			rr.setProduct(product);
			rr.setSizedefinition(sizeDef);
			rr.setFinishingMethod(fm);

			invoiceLineUtilityBean.updateStrDescription(product, invoiceHeader.getCustomer().getLanguage(), invoiceEntities);

			// This map is never filled, so the lookup gives null and the size checks below are
			// skipped; without a BU in the key the id then stays -1.
			ArrayList<BusinessUnit> allProcessingBU = allProcessingBUPerActivity.get(product.getProductGroup().getActivity());

			// Because defaultBUisProcessBU is false, this yields the BU from the key when it is
			// positive and -1 otherwise.
			long processBU_ID = residentialRentBuId > 0 ? residentialRentBuId : (defaultBUisProcessBU ? invoiceHeader.getCustomer().getDefaultBU().getID() : -1);
			if (processBU_ID == -1 && allProcessingBU != null) {
				if (allProcessingBU.size() > 1) {
					// take the first process BU
					processBU_ID = allProcessingBU.get(0).getID();
				} else if (allProcessingBU.size() == 1)
					processBU_ID = allProcessingBU.get(0).getID();
			}
			// Search for the price
			GenericPrice gPrice = pdPrices.findPrice(106, rr, invoiceHeader.getEndDate(), true);
			if (gPrice != null) {
				price = gPrice.getPrice();
			}
			// all clients for the budget-PSFM combination
			final HashMap<Client, HashMap<Long, Long>> qtyPerYearWeekForClientsPerPSFM = clientRentAdjustmentLines.get(keyBudgetPSFM);
			Iterator<Client> itClients = qtyPerYearWeekForClientsPerPSFM.keySet().iterator();
			while (itClients.hasNext()) {
				final Client cl = itClients.next();

				// check Inventory Category set up for the client
				if (invoiceEntities.getClient() == null) {

					// Only a ClientResident carries a client category; other clients are looked up
					// with -1.
					if (cl instanceof ClientResident) {
						ClientResident cr = (ClientResident) cl;
						if (cr.getClientCategory() != null)
							clientCategoryID = cr.getClientCategory().getID();
						else
							clientCategoryID = -1;
					} else {
						clientCategoryID = -1;
					}
					if (cl.getBillingInfo().getInvoiceCategory().getInvoiceTo() == 2) {
						ic = invoiceLineUtilityBean.getInventoryCategory(invoiceEntities.getAllInventoryCategory(), productID, clientCategoryID, customerIsCappedClientInvoice, 1);
					}
					// skip monetary clients whose inventory category is not invoiced to locker
					if ((cl.getBillingInfo().getInvoiceCategory().getInvoiceTo() == 2) && (ic != null) && (ic.getClientCategoryInventoryInvoiceTo() != 0)) {
						continue;
					}
				}

				final HashMap<Long, Long> qtyPerYearWeek = qtyPerYearWeekForClientsPerPSFM.get(cl);

				final CostCenter costCenter = pdClient.getDipAndCC(cl.getID()).getCostCenter();

				double quantity = 0;
				// Example: weeks 123405 with 3 and 123406 with 2 give a quantity of 5, and each
				// week also adds its own quantity to the cost center lines for the key's budget.
				final Iterator<Long> itYearWeek = qtyPerYearWeek.keySet().iterator();
				while (itYearWeek.hasNext()) {
					Long yearWeek = itYearWeek.next();
					quantity += qtyPerYearWeek.get(yearWeek);
					// *********COST CENTER REPORT LINES******************
					// for each week in the period must be created a separate
					// cost center report line (for the selected
					// product + size + finishing method)
					ccrp.insertOrUpdateCostCenterReportBudget(costCenterReportLinesBudget, costCenter, (int) (yearWeek / 100), (int) (yearWeek % 100), qtyPerYearWeek.get(yearWeek), budget);
					ccil.insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesBudget, costCenter, qtyPerYearWeek.get(yearWeek), false, budget);
				}
				// The rent record holds the client reloaded by id together with the quantity
				// summed over all its weeks.
				InvoiceLineClientRent clr = new InvoiceLineClientRent();
				clr.setClient(pdClient.getClientByID(cl.getID()));
				clr.setQuantity(quantity);
				invoiceLineClientRents.add(clr);
			}
			// The report lines map is keyed by budget code, and each code yields its own invoice
			// line.
			if ((costCenterReportLinesBudget != null) && !costCenterReportLinesBudget.isEmpty()) {
				final Iterator<String> itCostCenterReportLinesPerBudget = costCenterReportLinesBudget.keySet().iterator();
				while (itCostCenterReportLinesPerBudget.hasNext()) {
					final String budgetCode = itCostCenterReportLinesPerBudget.next();
					final ArrayList costCenterReportLines = (ArrayList) costCenterReportLinesBudget.get(budgetCode);
					final ArrayList costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesBudget.get(budgetCode);
					// create the invoice line and set the price
					final double billQuantity = ccrp.processCostCenterReport(costCenterReportLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, 1, 1);
					double notRoundedAmount = 0;
					// ***********************************COST CENTER INVOICE LINES "where
					// used"*****************************
					if (price != -999.0) {
						// Without a found price the amount stays 0.
						notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1, 1);
					}
					final InvoiceLineProduct invLine = createProductInvoiceLine(invoiceHeader, product, sizeDef, fm, "", "", 0, 0, price, 0, billQuantity, 0, 0, notRoundedAmount, processBU_ID, 0, budgetCode, null, 0, 0);
					if (ic != null) {
						invLine.setInventoryCategoryID(ic.getID());
						invLine.setInventoryCategoryCode(ic.getCategoryCode());
					}
					invLine.setAllCostCenterReportLines(costCenterReportLines);
					invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
					// Every budget line of this key gets the same rent list, which holds all
					// clients processed for the key.
					invLine.setAllInvoiceLineClientRents(invoiceLineClientRents);
					// set up information on client level
					final ArrayList<InvoiceLineClient> allInvoiceLineClients = new ArrayList<InvoiceLineClient>();
					// The client-level entries are derived from the rent quantities, one per rent
					// record.
					setIlCInfo(invLine, invoiceLineClientRents, allInvoiceLineClients);
					invLine.setAllInvoiceLineClients(allInvoiceLineClients);

				}

			}
		}
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, HashMap<Client, HashMap<Long, Long>>> getClientRentAdjustments(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		HashMap<String, HashMap<Client, HashMap<Long, Long>>> clientRentAdjustmentLines = null;
		if ((invoiceEntities.getClient() != null) && (invoiceHeader.getCustomer().getCustomerResidentialSettings() != null) && ((invoiceHeader.getCustomer().getCustomerResidentialSettings().getRentForClients() == 1)) && (invoiceEntities.getClient().getBillingInfo().getInvoiceCategory().getInvoiceTo() != 0)) {
			Date lastClientRentdate = invoiceHeader.getStartDate();
			// For invoice type 4 the period starts the day after the client's last rent date
			// instead of at the header start date.
			if ((invoiceHeader.getInvoiceType() == 4)) {
				lastClientRentdate = ABSDateUtils.getDatePlusDays(pdClient.getLastClientRentdate(invoiceEntities.getClient().getID()), 1);
			}
			// Adjustments are read only when the start date is strictly before the end date; equal
			// dates give null.
			if (ABSDateUtils.compareSQLDates(lastClientRentdate, invoiceHeader.getEndDate()) < 0) {
				clientRentAdjustmentLines = pdClientRentAdjustment.getClientRentAdjustmentsForInvoicePerPSFMYearWeek(-1, invoiceEntities.getClient().getID(), lastClientRentdate, invoiceHeader.getEndDate(), invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate());
			}
		} else if (invoiceEntities.getClient() == null) {
			// no client selected: get the rent adjustments for the whole customer
			clientRentAdjustmentLines = pdClientRentAdjustment.getClientRentAdjustmentsForInvoicePerPSFMYearWeek(invoiceHeader.getCustomer().getID(), -1, invoiceHeader.getStartDate(), invoiceHeader.getEndDate(), invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate());
		}
		return clientRentAdjustmentLines;
	}

	public void doGeneratePeriodicalLines(ClientInvoiceGenerator clientInvoiceGenerator, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!this.isInvoiceLineTypeDefined(30) || !custInvGen.hasModule(ABSModules.PWBRENT)) {
			return;
		}
		custInvGen.write_debugMessage(1, "Create RESIDENTIAL RENT Invoice Lines");
		createResidentialRentInvoiceLines(clientInvoiceGenerator, invoiceHeader);

	}

	// fill the client level information of the invoice line
	private void setIlCInfo(InvoiceLine invLine, ArrayList<InvoiceLineClientRent> iLCR, ArrayList<InvoiceLineClient> allInvoiceLineClients) throws ServerArchipelException {
		// Each rent record adds one client entry with its quantity, its client id and 0 as the
		// last argument.
		for (InvoiceLineClientRent ilcr : iLCR) {
			fillInvoiceLineClientInfo(invLine, allInvoiceLineClients, ilcr.getQuantity(), ilcr.getClient().getID(), 0);
		}
	}
}
