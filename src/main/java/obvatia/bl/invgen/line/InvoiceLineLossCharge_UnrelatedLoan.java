/*
 * Creates loss charge product lines for loans the customer has not returned, one line per loan
 * found for the customer and invoice date. Each loan is priced by building a temporary customer
 * product entry from the loan's product, its size and the product's first finishing method, then
 * matching it against the customer's active price lists. The number of whole weeks since the loan
 * started is compared with the configured warning period. That comparison decides whether the line
 * is extended and which remark it gets: either that the merchandise is unreturned or how many
 * weeks remain before the charge is billed.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.bl.product.FinishingMethod;
import obvatia.dal.delivery.IPDUnrelatedLoan;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * This class represents the loss charge invoice line for unrelated loan.
 */
@Service
@Scope("prototype")
public class InvoiceLineLossCharge_UnrelatedLoan extends AbstractInvoiceLineGenerator {
	/**
	 * Source of the loans that qualify for loss charges.
	 */
	IPDUnrelatedLoan					pdUnrelatedLoan;

	InvoiceLineLossCharge_UnrelatedLoan() {
		// 9 matches the invoice line type checked before generating and used to pick the customer
		// special charges below.
		super(9, 1);
	}

	/**
	 * Generates Loss charge invoice lines.
	 */
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Skips the run when line type 9 is not defined, or when the buyout charge module is
		// active and the customer's extra info turns the buyout charge off; a customer without
		// extra info is still charged.
		if(!isInvoiceLineTypeDefined(9) ||
				(settingsAndModules.hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE) && invoiceHeader.getCustomer().getCustomerExtraInfo() != null && !invoiceHeader.getCustomer().getCustomerExtraInfo().isMerchandiseBuyoutCharge()))
			return;
			    
		Customer customer = invoiceHeader.getCustomer();
		List unrelatedLoans = pdUnrelatedLoan.getCollectionForLossCharges(customer.getID(), invoiceHeader.getInvoiceDate());
		if(unrelatedLoans == null || unrelatedLoans.isEmpty())
			return;
	    
		UnrelatedLoan ul;
		// Price lists are loaded once and reused for every loan.
		ArrayList priceLists = pdPrices.getAllActivePriceLists(customer,3,invoiceHeader.getInvoiceDate(),true);
		Iterator it = unrelatedLoans.iterator();
		while(it.hasNext()) {
		  ul = (UnrelatedLoan) it.next();	
		  // Loads product and size into the shared invoice entities and sets their descriptions in
		  // the customer's language before they go on a line.
		  invoiceEntities.getProductFromList(ul.getProduct());
		  invoiceLineUtilityBean.updateStrDescription(ul.getProduct(), customer.getLanguage(), invoiceEntities);
		  invoiceEntities.getSizeDefinitionFromList(ul.getSizeDefinition());
		  invoiceLineUtilityBean.updateStrDescription(ul.getSizeDefinition(), customer.getLanguage(), invoiceEntities);
		  List prodFinMeths = pdProductFinishingMethod.loadAll(ul.getProduct().getID());
		  // A product without finishing methods cannot be priced, so the loan is logged as a
		  // warning and skipped.
		  if(prodFinMeths == null || prodFinMeths.isEmpty()) {
			  custInvGen.write_warningLOG("\t\tCustomer "+customer.getNumber() +": Product "+(ul.getProduct().getCode()) +" without finishing methods");
			  continue;
		  }
		  custInvGen.write_debugMessage(3, "Process loan "+(ul.getProduct().getCode()) +", "+ul.getSizeDefinition().getCode());

		  // TaxGroups are defined on product level
		  TaxGroup taxGroup = invoiceLineUtilityBean.getTaxGroup(custInvGen, invoiceEntities,customer,2, ul.getProduct().getID());
		  int replaceLineNumber = 0;     
		  boolean extend = true;
		  List specialCharges = null;
		  
		  // Only the first finishing method is used, both for pricing and on the line.
		  FinishingMethod fm = (FinishingMethod) prodFinMeths.get(0);
		  invoiceEntities.getFinishingMethodFromList(fm);
		  invoiceLineUtilityBean.updateStrDescription(fm, customer.getLanguage(), invoiceEntities);
		  // Temporary entry used only to find the price and to carry product, size and finishing
		  // method into the line; it is not stored in any list here.
		  ProductListPerCustomer dummyPlpc = new ProductListPerCustomer();
		  dummyPlpc.setCustomer(customer);
		  dummyPlpc.setProduct(ul.getProduct());
		  dummyPlpc.setSizeDefinition(ul.getSizeDefinition());
		  dummyPlpc.setFinishingMethod(fm);
		  dummyPlpc.setBillingMethod(1);
		  GenericPrice gPrice = pdPrices.findPrice(3,priceLists,dummyPlpc,invoiceHeader.getInvoiceDate());
	    	    
		  // Whole weeks, truncated. A loan started 20 days before the invoice date gives 2 weeks;
		  // with a warning period of 4 the line is not extended and its remark says it is billed
		  // in 2 weeks. At 30 days the result is 4 weeks, giving extension and the unreturned
		  // remark.
		  int noOfWeeks = ABSDateUtils.getNoDaysInBetween(ul.getStartDate(), invoiceHeader.getInvoiceDate())/7;
		  int weeksWarnLossCharge = settingsAndModules.getWeeksWarnLossCharge();
		  extend = noOfWeeks >= weeksWarnLossCharge;
	    	    
		  // A missing price is passed as -999.0; when the check fails, the loan gets no line.
		  if(!invoiceLineUtilityBean.checkInvoiceLineData(custInvGen, dummyPlpc.getProduct(), dummyPlpc.getSizeDefinition(), dummyPlpc.getFinishingMethod(), (gPrice == null ? -999.0 : gPrice.getPrice()), ul.getDeliveredQty(), "Loss charges", customer.getNumber())) {
			  continue;
		  }
		  HashMap<SpecialCharge, Double> custSpecChargeAmounts = invoiceEntities.getCustSpecChargeAmounts(customer);

		  // The delivered quantity is used for both quantity arguments, and the customer special
		  // charges defined for line type 9 are attached.
		  InvoiceLineProduct lossInvoiceLine = createProductInvoiceLineUS(
				  invoiceHeader,dummyPlpc.getProduct(), 
				  dummyPlpc.getSizeDefinition(), 
				  dummyPlpc.getFinishingMethod(), 
				  null, null, 9, 0, (gPrice == null ? -999.0 : gPrice.getPrice()), 
				  0.0D,0.0D, ul.getDeliveredQty(), ul.getDeliveredQty(), extend, 
				  taxGroup,
				  PersistentObject.union(specialCharges,(List)invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(Integer.valueOf(9))), custSpecChargeAmounts,
				  (gPrice == null ? -999.0 : gPrice.getPrice()),true, dummyPlpc.getProcessBU_ID(), null, false);

		  if(noOfWeeks >= weeksWarnLossCharge) {
			  lossInvoiceLine.setRemark(res.getString("msgUnreturnedMerch"));
		  }
		  else {
			  lossInvoiceLine.setRemark(res.getString("msgLossChargesBilledIn") +" " +(weeksWarnLossCharge-noOfWeeks)+ " " + res.getString("msgWeeks"));
		  }
		  // sub type depends on the type of merchandise
		  lossInvoiceLine.setInvoiceLineSubType(ul.getProduct().getTypeOfMerchandise() == 1 ? 0L : 1L);
		  // Never negative: once the warning period has passed, this stays 0.
		  lossInvoiceLine.setLossWeeksToGo(Math.max(weeksWarnLossCharge-noOfWeeks, 0));
		  lossInvoiceLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));
		  lossInvoiceLine.setDelayedEvenExchange(0);
		  lossInvoiceLine.setRelatedProduct(2);
		  // Takes the next number from the counter held by the invoice entities, then advances it.
		  lossInvoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
		  invoiceHeader.getInvoiceLines().add(lossInvoiceLine);
		}   		
	}
}
