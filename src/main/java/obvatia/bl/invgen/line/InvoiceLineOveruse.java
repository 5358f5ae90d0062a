/*
 * Builds budget protection product lines for one customer item: a material maintenance line (type
 * 0) and a material loss line (type 7), both of invoice line type 11. doProcess stores the bill
 * quantity and rent price in fields, checks each line's module and percentage conditions, and
 * calls createBudgetProtectionLine for each line that qualifies. That method resolves the rent
 * price and the percentage, prices the line, and adds the type 11 special charges. It then numbers
 * the line and returns it for doProcess to add to the header. The direct-line hook is empty, so
 * lines come only through doProcess.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Budget protection lines (material maintenance and material loss)
 */
@Service
@Scope(value="prototype")
public class InvoiceLineOveruse extends AbstractInvoiceLineGenerator_PLPCbased {
	/**
	 * Per-call state written by doProcess and read by createBudgetProtectionLine.
	 */
	int billQuantity;
	double plpcRentPrice;
	
	/**
	 * Passes 11, the same line type that createBudgetProtectionLine checks before building a line.
	 */
	public InvoiceLineOveruse()  { super(   11, 0); }
	

	public void doProcess(AbstractCustomerInvoiceGenerator customerInvoiceGenerator,
			InvoiceHeader invoiceHeader, 
			InvoiceEntities invoiceEntities, 
			ProductListPerCustomer plpc, 
			int billQuantity,
			double plpcRentPrice) throws ServerArchipelException {
		this.billQuantity = billQuantity;
		this.plpcRentPrice = plpcRentPrice;
		
		// Material maintenance line (type 0): needs the module, a positive customer percentage and
		// a positive item percentage or the -999.0 marker for the customer percentage.
		if(settingsAndModules.isModuleBudgetProtection()
		&& invoiceHeader.getCustomer().getCustomerBudgetProtection().getMaterialMaintenancePercentage() > 0
		&& (plpc.getPlpcBudgetProtection().getMmpSpecificPercentage() > 0
			|| plpc.getPlpcBudgetProtection().getMmpSpecificPercentage() == -999.0)) {
			InvoiceLineProduct invLineProduct = createBudgetProtectionLine(customerInvoiceGenerator, 
					invoiceEntities,
					invoiceHeader, 
					invoiceEntities.getSpecialCharges(customerInvoiceGenerator, invoiceHeader, plpc), 
					invoiceEntities.getCustSpecChargeAmounts(invoiceHeader.getCustomer()), 
					plpc, 
					0);
			if(invLineProduct != null) {	
				invoiceHeader.getInvoiceLines().add(invLineProduct);
			}
		}
		// The loss line has no -999.0 fallback: both the customer loss percentage and the item
		// loss percentage must be positive.
		if(settingsAndModules.isModuleBudgetProtectionMLP()
		&& invoiceHeader.getCustomer().getCustomerBudgetProtection().getMaterialLossPercentage() > 0
		&& plpc.getPlpcBudgetProtection().getMlpSpecificPercentage() > 0) {
			// Runs after the maintenance line, so if that line resolved the rent price into the
			// field, this call reuses the resolved value.
			InvoiceLineProduct invLineProduct = createBudgetProtectionLine(customerInvoiceGenerator, 
					invoiceEntities,
					invoiceHeader,  
					invoiceEntities.getSpecialCharges(customerInvoiceGenerator, invoiceHeader, plpc), 
					invoiceEntities.getCustSpecChargeAmounts(invoiceHeader.getCustomer()), 
					plpc,
					7);
			if(invLineProduct != null) {	
				invoiceHeader.getInvoiceLines().add(invLineProduct);
			}
			
		}
	}

	
	/**
	 * Returns null without numbering anything when line type 11 is undefined; any other
	 * budgetProtectionType than 0 is priced as a loss line.
	 */
	protected InvoiceLineProduct createBudgetProtectionLine(AbstractCustomerInvoiceGenerator customerInvoiceGenerator,
			InvoiceEntities invoiceEntities,
			InvoiceHeader invoiceHeader, 
			List specialCharges,
			Map<SpecialCharge, Double> map, 
			ProductListPerCustomer plpc, 
			int budgetProtectionType) throws ServerArchipelException {
		if(!customerInvoiceGenerator.isInvoiceLineTypeDefined(11)) return null;

		// The stored bill quantity is used for both quantity arguments of the new line.
		int invInCirc = billQuantity;
		// -999.0 marks a rent price that was not passed in
		if(plpcRentPrice == -999.0) {
			// The field itself is overwritten, so later calls in the same doProcess skip this
			// lookup. A first per-week change price replaces it when the merchandise type and
			// billing method are both 1.
			plpcRentPrice = plpc.getCurrentPriceValue(2);
			if(plpc.getProduct().getTypeOfMerchandise() == 1
			&& plpc.getBillingMethod() == 1
			&& plpc.getAllChangePerWeekCurrentPrices() != null
			&& !plpc.getAllChangePerWeekCurrentPrices().isEmpty()) {
				plpcRentPrice = ((GenericPrice) plpc.getAllChangePerWeekCurrentPrices().get(0)).getPrice();
			}
		} 
		double percentage =  getBudgetProtectionPercentage(plpc, budgetProtectionType);
		// The price is a percentage of the rent price; for example, rent 12.50 at 8 percent gives
		// 1.00 after rounding to the currency's decimals.
		Double price = getBudgetProtectionPrice(invoiceHeader, percentage, plpcRentPrice);
		// The insurance info for the protection type supplies the line subtype set on the line at
		// the end.
		InfoForInsuranceLineDTO infoForInsuranceLine = invoiceLineUtilityBean.getInfoForInsurance(invoiceEntities, customerInvoiceGenerator, invoiceHeader.getCustomer().getLanguage(), budgetProtectionType, 0);
		int invLineSubType = infoForInsuranceLine.getInvLineSubType();
		
		customerInvoiceGenerator.write_debugMessage(3,
				"Create invLineSubType " + invLineSubType
				+ " line, qty =" + invInCirc
				+ ", plpcRentPrice =" + plpcRentPrice);
		
		// Reads the inherited customer field rather than invoiceHeader.getCustomer(); type 11
		// charges are merged in only when that map has an entry for 11.
		Map<Integer,ArrayList<SpecialCharge>> custSpecialChargeRent = invoiceEntities.getInvLineTypeCustSpecCharges(customer);
		if(custSpecialChargeRent != null && custSpecialChargeRent.get(11) != null) {
			specialCharges = PersistentObject.union(specialCharges, custSpecialChargeRent.get(11));
		}
		TaxGroup taxGroup = invoiceLineUtilityBean.getTaxGroup(customerInvoiceGenerator, 
				invoiceEntities,
				invoiceHeader.getCustomer(), 
				2, 
				plpc.getProduct().getID());
		InvoiceLineProduct invLineProduct = createProductInvoiceLineUS( invoiceHeader, plpc.getProduct(),  
				plpc.getSizeDefinition(),  plpc.getFinishingMethod(), 
				plpc.getCustomCode(),  plpc.getCustomDescription(), 
				plpc.getBillingMethod(), 
				0, price, 0,0, invInCirc, invInCirc, true, taxGroup, 
				specialCharges, map, 0, true, plpc.getProcessBU_ID(), plpc, false);
		// The line is numbered here but added to the invoice header by the caller.
		invLineProduct.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
		invLineProduct.setInvoiceLineSubType(invLineSubType);
		return invLineProduct;
	}

	private Double getBudgetProtectionPrice(InvoiceHeader invoiceHeader, 
			double percentage, 
			double plpcRentPrice) {
		// -999.0 stays the result when the rent price was never resolved, so the marker passes on
		// as the line price.
		Double price =   -999.0;
		if(plpcRentPrice != -999.0) {
			price =   plpcRentPrice * percentage/100.0;
			price = ABSNumberUtils.round(price, invoiceHeader.getCurrency().getDecimals());
		}
		return price;
	}

	
	/**
	 * For maintenance, the item marker -999.0 selects the customer's maintenance percentage: item
	 * -999.0 with customer 4.0 gives 4.0, and item 6.0 gives 6.0.
	 */
	private Double getBudgetProtectionPercentage(ProductListPerCustomer plpc, int budgetProtectionType) {
		double percentage = 0.0;
		if(budgetProtectionType == 0) {
			if(plpc.getPlpcBudgetProtection().getMmpSpecificPercentage() == -999.0) {
				percentage = customer.getCustomerBudgetProtection().getMaterialMaintenancePercentage();
			} else {
				percentage = plpc.getPlpcBudgetProtection().getMmpSpecificPercentage();
			}
		} else {
			percentage = plpc.getPlpcBudgetProtection().getMlpSpecificPercentage();
		}
		return percentage;
	}



	@Override
	protected String getClassName() { return "OVERUSE";		}

	/**
	 * Intentionally produces nothing; these lines are created through doProcess.
	 */
	@Override
	protected	void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {}
	
	

}
