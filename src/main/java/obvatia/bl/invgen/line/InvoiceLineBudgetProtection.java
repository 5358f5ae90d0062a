/*
 * Creates budget protection product lines for one product list entry when the module, the
 * customer's protection settings and the entry's own protection all exist and the entry is billed
 * on the invoice date. Linen (merchandise type 1) can get lines of types 0, 7 and 5, with
 * quantities summed from rental lines already on the header or read from a rental quantity lookup.
 * Garment (type 2) can get types 1 to 6, with quantities from wearer inventory, either per product
 * or per wearer. Each line is priced by getBudgetProtectionPrice, given its subtype and special
 * charges, numbered and appended to the header's lines.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DTORentAmountPLPCCustomerInput;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(ConfigurableListableBeanFactory.SCOPE_PROTOTYPE)
public class InvoiceLineBudgetProtection  extends AbstractInvoiceLineGenerator_PLPCbased   {

	/**
	 * Used only to read the linen rent quantity when it is not summed from existing rental lines.
	 */
	IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;

	/**
	 * Passes 11 and 0 to the base class; 11 is also the line type checked before generating and
	 * the key for customer-level special charges.
	 */
	public InvoiceLineBudgetProtection() {
		super(11,0);
	}

	@Override
	public void doGenerateDirectLines(ProductListPerCustomer plpc,InvoiceHeader invoiceHeader) throws ServerArchipelException  {

		final Customer customer = invoiceHeader.getCustomer();

		// If any of these conditions fails, no line is added and no error is raised.
		if (isInvoiceLineTypeDefined(11)) {
			if (settingsAndModules.isModuleBudgetProtection() && customer.getCustomerBudgetProtection() != null) {

				if (plpc.getPlpcBudgetProtection() != null && plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())) {
					createBudgetProtectionLines(customer, plpc, invoiceHeader, custSpecChargeAmounts);
				}
			}
		}
		
	}

	private void createBudgetProtectionLines(final Customer customer, final ProductListPerCustomer plpc, final InvoiceHeader invoiceHeader,
			final HashMap<SpecialCharge, Double> custSpecChargeAmounts) throws ServerArchipelException {
		// Merchandise types other than 1 and 2 get no budget protection line.
		if (plpc.getProduct().getTypeOfMerchandise() == 1) {

			createBudgetProtectionLinesForLinnen(customer, plpc, invoiceHeader, custSpecChargeAmounts);

		} else if (plpc.getProduct().getTypeOfMerchandise() == 2) {

			createBudgetProtectionLinesForGarment(customer, plpc, invoiceHeader, custSpecChargeAmounts);
		}
	}

	/**
	 * These are Material Maintenance = 0/ Merchandise Buyout = 5/ Material Loss = 7
	 */
	private void createBudgetProtectionLinesForLinnen(final Customer customer, final ProductListPerCustomer plpc, final InvoiceHeader invoiceHeader,
			final HashMap<SpecialCharge, Double> custSpecChargeAmounts) throws ServerArchipelException {

		// Material Maintenance
		if (customer.getCustomerBudgetProtection().getMaterialMaintenancePercentage() > 0 && plpc.getBillingMethod() != 1
				&& (plpc.getPlpcBudgetProtection().getMmpSpecificPercentage() == -999 || plpc.getPlpcBudgetProtection().getMmpSpecificPercentage() > 0)) {

			// Needs a positive customer percentage, a billing method other than 1, and a product
			// list percentage that is positive or -999; with -999, the customer's percentage sets
			// the price.
			final int qtyToBeBilled = getQtyToBeBilledForLinenBudgetProtection(customer, plpc, invoiceHeader, 
					0);
			// Only a zero quantity skips the line, so a negative quantity is still billed.
			if (qtyToBeBilled != 0) {
				createBudgetProtectionLine(null, qtyToBeBilled, customer, invoiceHeader, custSpecChargeAmounts, plpc, 0);
			}
		}

		// Material Loss
		if (settingsAndModules.isModuleBudgetProtectionMLP() 
				&& customer.getCustomerBudgetProtection().getMaterialLossPercentage() > 0 && plpc.getBillingMethod() != 1 
				&& plpc.getPlpcBudgetProtection().getMlpSpecificPercentage() > 0) {

			// Unlike maintenance, loss requires a positive product list percentage, because its
			// price uses only that percentage, with no customer fallback.
			final int qtyToBeBilled = getQtyToBeBilledForLinenBudgetProtection(customer, plpc, invoiceHeader, 7);
			if (qtyToBeBilled != 0) {
				createBudgetProtectionLine(null, qtyToBeBilled, customer, invoiceHeader, custSpecChargeAmounts, plpc, 7);
			}
		}

		// Merchandise buyout
		if (settingsAndModules.hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE) && invoiceHeader.getCustomer().getCustomerExtraInfo() != null
				&& invoiceHeader.getCustomer().getCustomerExtraInfo().isMerchandiseBuyoutCharge() && customer.getCustomerBudgetProtection().getMBYOPercentage() > 0
				&& plpc.getPlpcBudgetProtection().getMBYOPercentage() > 0) {

			// Type 5 falls outside the 0/7 branch of getBudgetProtectionPrice, so linen buyout is
			// priced from the stored protection price, not from the rent price.
			final int qtyToBeBilled = getQtyToBeBilledForLinenBudgetProtection(customer, plpc, invoiceHeader, 5);
			if (qtyToBeBilled != 0) {
				createBudgetProtectionLine(null, qtyToBeBilled, customer, invoiceHeader, custSpecChargeAmounts, plpc, 5);
			}
		}

	}

	/**
	 * Quantity to be billed for Linen Budget Protection.
	 */
	private int getQtyToBeBilledForLinenBudgetProtection(final Customer customer, final ProductListPerCustomer plpc, final InvoiceHeader invoiceHeader, int budgetProtectionType) throws ServerArchipelException {
		
		// With billing method 2, maintenance and loss quantities are the billed quantities of
		// line-type-1 product lines already on this header for the same product list ID; the int
		// cast truncates the double sum, e.g. 3.0 + 2.5 gives 5. Buyout, and every other billing
		// method, uses the lookup instead.
		int qtyToBeBilled = 0;
		// billing method 2 with Material Maintenance or Material Loss
		if (plpc.getBillingMethod() == 2 && 
				(budgetProtectionType == 0 || budgetProtectionType == 7)) {
			// we sum up the rental-lines created for the specific product list. 
			qtyToBeBilled =  (int) invoiceHeader.getInvoiceLines().stream().filter(ilp -> ilp instanceof InvoiceLineProduct)
			.filter(ilp -> ((InvoiceLineProduct) ilp).getInvoiceLineType().getType() == 1).
			filter(ilp -> ((InvoiceLineProduct) ilp).getProductListPerCustomer() != null).
			filter(ilp -> ((InvoiceLineProduct) ilp).getProductListPerCustomer().getID() ==  plpc.getID()).
			mapToDouble(ilp -> ((InvoiceLineProduct) ilp).getBilledQty()).sum();
		} else {
			// create DTO that will be used to extract the rent quantity 
			final DTORentAmountPLPCCustomerInput dtoRentAmountPLPCCustomerInput = new DTORentAmountPLPCCustomerInput();
			// The lookup is keyed by customer, product, size, finishing method and invoice date;
			// exactly one of the three calculate flags is true for each of types 0, 5 and 7.
			dtoRentAmountPLPCCustomerInput.setCustomerID(customer.getID());
			dtoRentAmountPLPCCustomerInput.setProductID(plpc.getProduct().getID());
			dtoRentAmountPLPCCustomerInput.setSizeDefinitionID(plpc.getSizeDefinition().getID());
			dtoRentAmountPLPCCustomerInput.setFinishingMethodID(plpc.getFinishingMethod().getID());
			dtoRentAmountPLPCCustomerInput.setDate(invoiceHeader.getInvoiceDate());
			dtoRentAmountPLPCCustomerInput.setDistributionPointID(-1);
			dtoRentAmountPLPCCustomerInput.setOrigin(-1);
			dtoRentAmountPLPCCustomerInput.setNoLoan(false);
			dtoRentAmountPLPCCustomerInput.setCheckSampleItem(true);
			dtoRentAmountPLPCCustomerInput.setCalculateMaterialMaintenance(budgetProtectionType == 0); 
			dtoRentAmountPLPCCustomerInput.setCalculateMBYO(budgetProtectionType == 5); 
			dtoRentAmountPLPCCustomerInput.setCalculateMaterialLoss(budgetProtectionType == 7);

			qtyToBeBilled = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer(dtoRentAmountPLPCCustomerInput);
	
		}
		
		return qtyToBeBilled;

	}

	/**
	 * These are Setup/ Maintenance/ Loss/ Repair/ Merchandise Buyout /Emblem 
	 */
	public void createBudgetProtectionLinesForGarment(Customer customer, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, Map<SpecialCharge, Double> custSpecChargeAmounts)
			throws ServerArchipelException {

		// Garment Maintenance/Setup/Loss/Repair

		for (int j = 1; j <= 6; j++) {

			// Types 1 to 6 are checked in ascending order, so lines are added in that order. Type
			// 5 needs a positive buyout percentage, and type 6 also needs the emblem protection
			// setting.
			if ((j == 2 && plpc.getPlpcBudgetProtection().isGarmentSetup())
					|| (j == 1 && plpc.getPlpcBudgetProtection().isGarmentMaintenance())
					|| (j == 3 && plpc.getPlpcBudgetProtection().isGarmentLoss())
					|| (j == 4 && plpc.getPlpcBudgetProtection().isGarmentRepair())
					|| (j == 5 && plpc.getPlpcBudgetProtection().getMBYOPercentage() > 0)
					|| (j == 6 && plpc.getPlpcBudgetProtection().isGarmentEmblem() && settingsAndModules.isBpGarmentEmblemProtection())) {

				// A garment rent specification of 1, 2 or 3 bills one line per wearer; any other
				// value bills a single line for the product, size and finishing method.
				if (customer.getGarmentRentSpecification() != 1 && customer.getGarmentRentSpecification() != 2
						&& customer.getGarmentRentSpecification() != 3) {
					createBudgetProtectionLinePerProduct(customer, plpc, invoiceHeader, custSpecChargeAmounts, j);
				} else {
					createBudgetProtectionLinePerWearerProduct(customer, plpc, invoiceHeader, custSpecChargeAmounts, j);
				}
			}
		}

	}

	private void createBudgetProtectionLinePerWearerProduct(final Customer customer, final ProductListPerCustomer plpc, final InvoiceHeader invoiceHeader,
			Map<SpecialCharge, Double> custSpecChargeAmounts, final int j) throws ServerArchipelException {

		// The per-wearer lookup also receives whether the insurance method is 2 and whether the
		// invoice type is 9.
		final Map<WearerInventory, Integer> inventoryPerWearers = pdWearerInventory.getWearerInventoryForBudgetProtection(customer.getID(), plpc.getProduct().getID(),
				plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), j, (settingsAndModules.getInvoiceInsuranceMethod() == 2),
				invoiceHeader.getInvoiceType() == 9);

		for (Map.Entry<WearerInventory, Integer> entry : inventoryPerWearers.entrySet()) {

			final WearerInventory wearerInv = entry.getKey();

			// Entries with a zero quantity are skipped; each other entry gets its own line.
			if (inventoryPerWearers.get(wearerInv) != 0) {
				createBudgetProtectionLine(wearerInv, inventoryPerWearers.get(wearerInv), customer, invoiceHeader, custSpecChargeAmounts, plpc, j);
			}
		}
	}

	private void createBudgetProtectionLinePerProduct(final Customer customer, final ProductListPerCustomer plpc, final InvoiceHeader invoiceHeader,
			final Map<SpecialCharge, Double> custSpecChargeAmounts, final int j) throws ServerArchipelException {
		final int inventory = pdWearerInventory.getInventoryForCustomerProductSizeFM(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
				invoiceHeader.getInvoiceDate(), (settingsAndModules.getInvoiceInsuranceMethod() == 2), true, j);

		// A zero inventory adds no line, while a negative one is still billed.
		if (inventory != 0) {
			createBudgetProtectionLine(null, inventory, customer, invoiceHeader, custSpecChargeAmounts, plpc, j);
		}
	}

	/**
	 * Create Invoice line for Budget Protection
	 */
	protected void createBudgetProtectionLine(WearerInventory wearerInv, int invInCirc, Customer customer, InvoiceHeader invoiceHeader, Map<SpecialCharge, Double> custSpecChargeAmounts, ProductListPerCustomer plpc, int i)
			throws ServerArchipelException {

		// The price can be -999 when no rent or protection price exists; it is passed to the line
		// unchanged.
		final Double price = getBudgetProtectionPrice(customer, invoiceHeader, plpc,i);
		// The subtype for type i comes from the insurance info lookup and is set on the line after
		// it is built.
		final InfoForInsuranceLineDTO infoForInsuranceLine = invoiceLineUtilityBean.getInfoForInsurance(invoiceEntities, custInvGen, invoiceHeader.getCustomer().getLanguage(),i, 0);
		final int invLineSubType = infoForInsuranceLine.getInvLineSubType();

		custInvGen.write_debugMessage(3, "Create invLineSubType " + invLineSubType + " line, qty =" + invInCirc);

		List<SpecialCharge> specialCharges = invoiceEntities.getSpecialCharges(custInvGen, invoiceHeader, plpc);

		final Map<Integer, ArrayList<SpecialCharge>> custSpecialChargeRent = invoiceEntities.getInvLineTypeCustSpecCharges(customer);
		// Customer-level special charges registered for line type 11 are merged with those found
		// for the product list.
		if (custSpecialChargeRent != null && custSpecialChargeRent.get(11) != null) {
			specialCharges = PersistentObject.union(specialCharges, custSpecialChargeRent.get(11));
		}

		// Billed and counted quantity are both the protection quantity; the line uses the
		// inherited tax group and the special charge amounts map passed in.
		final InvoiceLineProduct invLineProduct = createProductInvoiceLineUS(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
				plpc.getCustomDescription(), plpc.getBillingMethod(), 0, price, 0, 0, invInCirc, invInCirc, true, taxGroup, specialCharges, custSpecChargeAmounts, 0f, true, plpc.getProcessBU_ID(), plpc, false);

		// Per-wearer lines take the wearer's employment and size, which may differ from the
		// product list's size, and the description is refreshed for that size.
		if (wearerInv != null) {
			invLineProduct.setWearerEmployment(wearerInv.getWearerEmployment());
			invLineProduct.setSizeDefinition(wearerInv.getSizeDefinition());
			invoiceLineUtilityBean.updateStrDescription(wearerInv.getSizeDefinition(), invoiceHeader.getCustomer().getLanguage(), invoiceEntities);
		}
		// Each call takes the next number from the counter kept by invoiceEntities, so lines are
		// numbered in creation order.
		invLineProduct.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
		invLineProduct.setInvoiceLineSubType(invLineSubType);
		invoiceHeader.getInvoiceLines().add(invLineProduct);
	}

	public Double getBudgetProtectionPrice(Customer customer, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, int i) throws ServerArchipelException {

		// -999 is returned whenever no price is found; the else-if below is the exact complement
		// of this test, so one branch always runs.
		Double price = -999.0;

		/*
		 * We calculate the Budget Protection Price in case its type is
		 * Material Maintenance or Material Loss
		 */
		if (i == 0 || i == 7) {

			final double rentPrice = plpc.getCurrentPriceValue(2);
			// A missing rent price (-999) is returned at once, without a percentage or rounding.
			if (rentPrice == -999f) {
				return rentPrice;
			} else {
				// Material Maintenance
				if (i == 0) {
					// Maintenance uses the product list percentage unless it is -999, and then the
					// customer's; for example, a rent of 12.50 at 8 percent gives 1.00. Loss
					// always uses the product list percentage.
					if (plpc.getPlpcBudgetProtection().getMmpSpecificPercentage() == -999f) {
						price = (rentPrice * customer.getCustomerBudgetProtection().getMaterialMaintenancePercentage() / 100);
					} else {
						price = (rentPrice * plpc.getPlpcBudgetProtection().getMmpSpecificPercentage() / 100);
					}
				}
				// Material Loss
				else {
					price = (rentPrice * plpc.getPlpcBudgetProtection().getMlpSpecificPercentage() / 100);
				}
				// Rounds to the currency's decimals, not to its invoice amount decimals.
				price = ABSNumberUtils.round(price, invoiceHeader.getCurrency().getDecimals());
			}
		} 
		/**
		 * We calculate the Budget Protection Price in case its type is Setup/ Maintenance/ Loss/ Repair/Merchandise Buyout /Emblem
		 */
		else if (i != 0 && i != 7) {

			final GenericPrice gwp = pdPrices.findBudgetProtectionPrice(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), i, invoiceHeader.getInvoiceDate());

			// Types 1 to 6 read a stored price by customer, product, size, type and invoice date;
			// when none is stored, the price is -999.
			price = gwp == null ? -999.0 : gwp.getPrice();
		}
		return price;
	}
	

	@Override
	protected String getClassName() {
		// A fixed label, not the Java class name.
		return "Budget Protection";
	}
}
