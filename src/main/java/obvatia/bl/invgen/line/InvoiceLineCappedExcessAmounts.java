/*
 * Builds invoice lines of line type 29 for client excess amounts in two ways.
 * doGenerateDirectLines takes the excess-amount entries the run supplies and merges neighbouring
 * entries that share a client, an EDI method and an accounting string. Each group becomes one
 * negated various line, and these lines replace the header's lines and set its period.
 * createCreditLine instead sums a resident client's extended lines per inventory category and tax
 * group. It compares each sum with the capped amount that the client category sets for that
 * inventory category, and builds excess-amount lines through createExcessAmountInvoiceLine.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineExcessAmount;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.pwb.ClientCategoryInventory;
import obvatia.bl.pwb.ClientResident;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSServerUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes the Spring container create a new instance each time this bean is
 * requested.
 */
@Service
@Scope("prototype")
public class InvoiceLineCappedExcessAmounts extends AbstractInvoiceLineGenerator {
	/**
	 * The 29 passed to the base class is the same line type number that both generating methods
	 * check before doing any work.
	 */
	InvoiceLineCappedExcessAmounts () {
		super(29,0);
	}
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException{
		if(!isInvoiceLineTypeDefined(29))
			return;
		ArrayList<InvoiceHeader> ihList = invoiceEntities.getInvoicesForClientExcessAmounts();
		// A customer without open excess amounts (none in the run's map) gets no line.
		if(ihList == null || ihList.isEmpty())
			return;
		// Grouping only merges neighbours, so the list order decides the groups: equal keys
		// separated by a different key produce two lines.
		Iterator it =  ihList.iterator();
		InvoiceHeader ih;
		long clientNumber = -1;
		long clientNumberPrev = -1;
		boolean clientNumberChanged = false;
		int invoiceLineSubType = -1, invoiceLineSubTypePrev = -1;
		ArrayList<InvoiceLine> invoiceLines = new ArrayList<InvoiceLine>();
		ArrayList<Long> invoiceLinesExcessAmountToBeUpdated = new ArrayList<Long>();
		InvoiceLineVarious invoiceLine;
		String taxGroupCode = "";
		String taxGroupCodePrev = "";
		boolean taxGroupCodeChanged = false ;
		double amount = 0.0;
		// firstTime stops a line from being emitted on the first entry, when no previous group
		// exists yet.
		boolean firstTime = true;
		InvoiceHeader ihPrev = null;
		Date startDate = null, endDate = null;
		while(it.hasNext()){
			ih = (InvoiceHeader) it.next();
			try {
				
				// The header period widens to the earliest start and the latest end over all
				// entries. A failure here is printed, and the entry still counts toward its group.
				startDate = startDate == null ? ih.getStartDate() : ABSServerUtils.getMinDate(startDate,ih.getStartDate());
				endDate = endDate == null ? ih.getEndDate() : ABSDateUtils.getMaxDate(endDate,ih.getEndDate());
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			clientNumber = ih.getInvoiceHeaderClient().getClient().getClientNumber();
			
			
			invoiceLineSubType = ih.getEDIMethod();
			
			taxGroupCode = ih.getAccountingString();
			clientNumberChanged = clientNumber != clientNumberPrev;
			boolean invoiceLineSubTypeChanged = invoiceLineSubType != invoiceLineSubTypePrev;
			// A null accounting string leaves taxGroupCodeChanged at its value from the previous
			// entry.
			if(taxGroupCode != null)
				taxGroupCodeChanged = !taxGroupCode.equals(taxGroupCodePrev);
			
			// Example: entries for client 7 with amounts 10 and 5, followed by one for client 8,
			// emit a line of -15 for client 7 when client 8 is reached.
			if(!firstTime && (clientNumberChanged || invoiceLineSubTypeChanged || taxGroupCodeChanged )){
				invoiceLine  = createVariousInvoiceLine(invoiceHeader, String.valueOf(ihPrev.getInvoiceHeaderClient().getClient().getClientNumber()), ihPrev.getInvoiceHeaderClient().getClient().getName(), -1.0 * amount, 0, true,null, null,null, 0, null, null,session.getCurrentBusinessUnit().getID(),0,0);
				// EDI method 0 maps to subtype 2, and any other value maps to 3.
				if(ihPrev.getEDIMethod() == 0)
					invoiceLine.setInvoiceLineSubType(2L);
				else
					invoiceLine.setInvoiceLineSubType(3L);
				// The tax group is looked up by the finished group's accounting string and its
				// debtor's country, and the found group is given that code.
				TaxGroup tg = pdTaxGroup.getTaxGroupForCode(taxGroupCodePrev, ihPrev.getDebtor().getCountry().getID());
				if(tg != null)
					tg.setCode(taxGroupCodePrev);
				invoiceLine.setTaxGroup(tg);
				invoiceLine.setAllAdjustments(invoiceLinesExcessAmountToBeUpdated);
				invoiceLines.add(invoiceLine);
				amount = 0.0;
				// A fresh list is started for the next group instead of clearing the one just
				// handed to the line.
				invoiceLinesExcessAmountToBeUpdated = new ArrayList<Long>();
			}
			clientNumberPrev = ih.getInvoiceHeaderClient().getClient().getClientNumber();
			invoiceLineSubTypePrev = ih.getEDIMethod();
			taxGroupCodePrev = taxGroupCode;
			ihPrev = ih;
			// Each entry carries the ID of its client invoice line in SystemUserID (see
			// PDCustomer.getInvoicesPerCustomerForClientExcessAmount); it is collected here so the
			// emitted line can mark the matching excess-amount lines invoiced.
			invoiceLinesExcessAmountToBeUpdated.add(ih.getSystemUserID());
			// Each entry adds its summed line amounts to the running group total and advances the
			// progress bar once.
			amount+= ih.getSumInvoiceLineAmounts();
			custInvGen.incrementProgressBar();
			firstTime = false;
		}
		// This closes the last group after the loop; the list is not empty, so ihPrev is set.
		invoiceLine  = createVariousInvoiceLine(invoiceHeader, String.valueOf(ihPrev.getInvoiceHeaderClient().getClient().getClientNumber()), ihPrev.getInvoiceHeaderClient().getClient().getName(), -1.0 * amount, 0, true,null, null,null, 0, null, null,session.getCurrentBusinessUnit().getID(),0,0);
		if(ihPrev.getEDIMethod() == 0)
			invoiceLine.setInvoiceLineSubType(2L);
		else
			invoiceLine.setInvoiceLineSubType(3L);
		// For the last group, the country comes from the invoice header's customer rather than
		// from the entry's debtor as in the loop.
		TaxGroup tg = pdTaxGroup.getTaxGroupForCode(taxGroupCodePrev,invoiceHeader.getCustomer().getCountry().getID() );
		if(tg != null)
			tg.setCode(taxGroupCodePrev);
		invoiceLine.setTaxGroup(tg);
		invoiceLine.setAllAdjustments(invoiceLinesExcessAmountToBeUpdated);
		invoiceLines.add(invoiceLine);
		// The header's lines are replaced by the built list, and every period field comes from the
		// min and max dates gathered in the loop.
		invoiceHeader.setInvoiceLines(invoiceLines);
		invoiceHeader.setStartDate(startDate);
		invoiceHeader.setEndDate(endDate);
		invoiceHeader.setStartWeek(ABSDateUtils.getWeekNumber(startDate));
		invoiceHeader.setEndWeek(ABSDateUtils.getWeekNumber(endDate));
		invoiceHeader.setStartMonth(ABSDateUtils.getMonthNumber(startDate));
		invoiceHeader.setEndMonth(ABSDateUtils.getMonthNumber(endDate));
		invoiceHeader.setStartYear(ABSDateUtils.getYearNumberOfWeek(startDate));
		invoiceHeader.setEndYear(ABSDateUtils.getYearNumberOfWeek(endDate));
	}	
	
	
	public void createCreditLine(InvoiceHeader invoiceHeader) throws ServerArchipelException {		
		// Either of the two modules enables capped excess lines.
		boolean customerIsCappedClientInvoice = custInvGen.hasModule(ABSModules.CAPPEDCLIENTINVOICES) ||  custInvGen.hasModule(ABSModules.CLIENTCEILINGAMOUNT);
		if(!isInvoiceLineTypeDefined(29) || !customerIsCappedClientInvoice){
			return;
		}
		// Only headers that already have lines and a resident client qualify. The inner test also
		// needs capped client invoicing set to 1 on the customer and invoiceTo 2 on the client's
		// invoice category.
		if (invoiceHeader.getInvoiceLines() != null && !invoiceHeader.getInvoiceLines().isEmpty() && invoiceHeader.getInvoiceHeaderClient().getClient() instanceof ClientResident) {
			if (invoiceHeader.getCustomer().getCustomerResidentialSettings() != null && invoiceHeader.getCustomer().getCustomerResidentialSettings().getCappedClientInvoice() == 1 && 
					invoiceHeader.getInvoiceHeaderClient().getClient().getBillingInfo().getInvoiceCategory().getInvoiceTo() == 2){
				custInvGen.write_debugMessage(1, "Create CAPPED EXCESS AMOUNTS Invoice Lines based on Inventory Category");
				Client client = invoiceEntities.getClient();
				InvoiceLine invoiceLine = null;
				long customerID = invoiceHeader.getCustomer().getID();
				// Iterate over all Invoice Lines of the current Invoice Header and
				// build a Hashtable with "Inventory Category ID" + "Inventory Category Code" + "Tax Group ID" + "Tax Group Code" as keys and 
				// corresponding invoice amount as value  
				Iterator itLines = invoiceHeader.getInvoiceLines().iterator();
				Hashtable invLinesPerICAndTGCode = new Hashtable();
				String key = "";
				while(itLines.hasNext()){
					InvoiceLine il = (InvoiceLine) itLines.next();
					// Only extended lines with a positive inventory category count, and a line
					// without a tax group uses -1 and an empty code in its key. Example: category
					// 4 with code A and tax group 9 with code H gives the key 4*A*9*H, and two
					// such lines of 30 and 50 sum to 80.
					if(il.isExtend() && il.getInventoryCategoryID() > 0){
						key = il.getInventoryCategoryID() + "*" + il.getInventoryCategoryCode() + "*"+ 
							  (il.getTaxGroup() == null ? -1 : il.getTaxGroup().getID()) + "*" + (il.getTaxGroup() == null ? "" : il.getTaxGroup().getCode());
						if(invLinesPerICAndTGCode.get(key) != null){
							invLinesPerICAndTGCode.put(key, (Double)invLinesPerICAndTGCode.get(key) + il.getAmount());
						}
						else{
							invLinesPerICAndTGCode.put(key, il.getAmount());
						}
					}
				}
				
				Iterator it = invLinesPerICAndTGCode.keySet().iterator();
				int invoiceTo = 0;
				Iterator itCCI;
				ClientCategoryInventory cci;
				double amount = 0.0;
				double cappedAmount = 0.0;
				
				long inventoryCategoryID = -1;
				String inventoryCategoryCode = "";			
				long taxGroupID = -1;
				String taxGroupCode = ""; 
				StringTokenizer st ; 
				double invLineAmount = 0;
				while (it.hasNext()){
					key = (String) it.next();
					// The key is split on '*' to recover the category ID, category code, tax group
					// ID and tax group code for this sum.
					st = new StringTokenizer(key, "*");
					if(st.hasMoreTokens())
						inventoryCategoryID = Long.parseLong(st.nextToken());
					if(st.hasMoreTokens())
						inventoryCategoryCode = st.nextToken();
					if(st.hasMoreTokens())
						taxGroupID = Long.parseLong(st.nextToken());
					if(st.hasMoreTokens())
						taxGroupCode = st.nextToken();
					
					// look up invoiceTo and capped amount of the client category for this inventory category
					invoiceTo = 0;
					// Both values are reset for each key, so a category with no matching
					// client-category inventory keeps invoiceTo 0 and gets no line below.
					cappedAmount = 0;
					if(((ClientResident)client).getClientCategory().getAllInventories() != null){
						itCCI = ((ClientResident)client).getClientCategory().getAllInventories().iterator();
						while (itCCI.hasNext()){
							cci = (ClientCategoryInventory) itCCI.next();
							if(cci.getInventoryCategory().getID() == inventoryCategoryID){
								invoiceTo = cci.getInvoiceTo();
								cappedAmount = cci.getCappedAmount();
								break;
							}
						}
					}
					amount = (Double)invLinesPerICAndTGCode.get(key);
					// The line amount is the part of the sum above the cap, rounded to the
					// currency's invoice decimals and negated, or 0 when the sum does not exceed
					// the cap. Example: a sum of 120 with a cap of 100 gives -20.
					invLineAmount = amount > cappedAmount ? (ABSNumberUtils.round( (amount - cappedAmount) , invoiceHeader.getCurrency().getInvoiceAmountDecimals())* -1 ) : 0;
					// A line is built only for a category billed with invoiceTo 2 whose sum is
					// positive.
					if (invoiceTo == 2 && amount > 0){
						invoiceLine = createExcessAmountInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(29), invoiceHeader,
							inventoryCategoryCode,getInvLineDescription(invoiceHeader.getCustomer().getLanguage(),
										custInvGen.getInvoiceEntities().getPlantLanguage()),
							session.getCurrentBusinessUnit().getID(), client.getBillingInfo(),cappedAmount, customerID , invLineAmount);
						invoiceLine.setInvoiceLineSubType(1L);
						// A sum within the cap yields a zero-amount line that is already flagged
						// as invoiced to the customer.
						if(amount <= cappedAmount)
							((InvoiceLineExcessAmount)invoiceLine).setInvoicedToCustomer(true);
						invoiceLine.setTaxGroup(new TaxGroup(taxGroupID));
						invoiceLine.getTaxGroup().setCode(taxGroupCode);
						invoiceLine.setInventoryCategoryID(inventoryCategoryID);
						invoiceLine.setInventoryCategoryCode(inventoryCategoryCode);
					}
				}
			}
		}
	}
	
	/**
	 * Builds an excess-amount line of the given type, passing invLineAmount, three zero values and
	 * the count 1 to fillInvoiceLine, and starts it as not invoiced to the customer with the given
	 * cap and processing business unit.
	 */
	protected InvoiceLineExcessAmount createExcessAmountInvoiceLine(InvoiceLineType il, InvoiceHeader invoiceHeader, 
			String code, String description, long processBUid, ClientBillingInfo cbi, double cappedAmount, long customerID, double invLineAmount ){

		InvoiceLineExcessAmount invoiceLooper  = new InvoiceLineExcessAmount();
		invoiceLooper.setInvoiceLineType(il);
		fillInvoiceLine(invoiceLooper, il, invoiceHeader, code, description, 0.0, 0.0, 0.0, invLineAmount,1, "");		
		invoiceLooper.setInvoiceTo(cbi.getInvoiceAppendExcessAmounts());
		// The billing info's append setting is also stored as invoiceTo. When it is 0 the line
		// bills the given customer, and any other value bills the client's insurance company.
		invoiceLooper.setInvoiceCustomer(new Customer(cbi.getInvoiceAppendExcessAmounts() == 0 ? customerID : cbi.getInsuranceCompany().getID()));
		invoiceLooper.setInsurancePolicyNumber(cbi.getInsurancePolicyNumber());
		invoiceLooper.setCustomerInvoiceLineID(-999);
		invoiceLooper.setInvoicedToCustomer(false);
		invoiceLooper.setCappedAmount(cappedAmount);
		invoiceLooper.setProcessingBusinessUnit(new BusinessUnit(processBUid));
		return invoiceLooper;
	}

}
